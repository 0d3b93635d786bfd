/*
 * Offers to detach the form bean from a page-flow action. It is enabled only when the action has a
 * form bean reference and its artifact exists. On confirmation it sets the action's form class to
 * null.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.jface.action.Action;

public class RemoveFormBeanAction extends Action
{
    private IAction _action;

    public RemoveFormBeanAction(IAction act)
    {
        assert (act != null);

        _action = act;
        setText(_resourceLoader.resource("text"));
        setEnabled(_action.getFormBeanReference() != null && _action.artifactExists());
    }

    public void run()
    {
        String msg = null;

        // The warning depends on the action's validatable properties. Any entries, even one,
        // select the "fb-with-val-props-msg" text. An empty collection selects the plain message.
        msg = _resourceLoader.resource(_action.getValidatableProperties().size() > 0
                ? "fb-with-val-props-msg" : "fb-without-val-props-msg");
        if (DialogService.showConfirmDialog(_resourceLoader.resource("fb-removal-title"), msg))
        {
            ViewStateUtility.disable();
            // Passing null as the form class is the request that removes the form bean from the
            // action.
            _action.requestSetFormClass(null);
        }

    }

    private static final ResourceLoader _resourceLoader = new ResourceLoader(
            RemoveFormBeanAction.class);

}
