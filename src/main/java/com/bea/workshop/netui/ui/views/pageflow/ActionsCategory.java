/*
 * Category node for the page flow's IAction objects; the inherited getChildren fetches them from
 * the model by class and returns them as label-sorted wrapper nodes.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.IconSvc;

/**
 * @see com.bea.workshop.netui.ui.views.pageflow.ITreeNode
 */
public class ActionsCategory extends BaseCategory
{
    public ActionsCategory(PageFlowExplorer explorer, IPageFlowModel model,
        String label)
    {
        super(explorer, model, label, IAction.class, 
            IconSvc.get().getImage("folders/action-folder-16.gif"));
    }
}
