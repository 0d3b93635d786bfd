/*
 * Working replacement of the form wizard command of the maker's JSP tools plug-in, which the page
 * flow tools run to give a page a form that submits to an action. It adds the form to the page at
 * once, without the wizard's questions.
 */
package com.bea.workshop.netui.ui.jsp.commands;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;

import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.PageManager;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;

/**
 * Reads the action, its shared flow reference (or null) and the JSP file from the event's
 * parameters, adds to the page a form raising the action, and answers in the same map whether it did.
 */
public class CreateFormWizardHandler extends AbstractHandler {

    @SuppressWarnings("unchecked")
    public Object execute(ExecutionEvent event) {
        Map<Object, Object> parameters = event.getParameters();
        IAction action = (IAction) parameters.get("action");
        ISharedFlowReference sharedFlow = (ISharedFlowReference) parameters.get("key.shared.flow.reference");
        IPageModel page = PageManager.getPageModel((IFile) parameters.get("key.jsp.file"));
        if (page != null) {
            IFormBeanReference formBean = action.getFormBeanReference();
            page.getPage().requestAddRaisedAction((sharedFlow != null ? sharedFlow.getName() + "." : "") + action.getName(),
                    formBean != null ? formBean.getFullyQualifiedType() : null);
        }
        parameters.put("AbstractActionWithResult.KEY_RESULT", Boolean.valueOf(page != null));
        return null;
    }
}
