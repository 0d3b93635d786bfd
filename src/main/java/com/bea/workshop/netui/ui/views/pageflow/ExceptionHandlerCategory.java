/*
 * Category node for the page flow's IExceptionHandler objects; the inherited getChildren fetches
 * them by class and returns them as label-sorted wrapper nodes.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.IconSvc;

public class ExceptionHandlerCategory extends BaseCategory
{
    public ExceptionHandlerCategory(PageFlowExplorer explorer, IPageFlowModel model,
        String label)
    {
        super(explorer, model, label, IExceptionHandler.class,
            IconSvc.get().getImage("folders/exception-handler-folder-16.gif"));
    }
}
