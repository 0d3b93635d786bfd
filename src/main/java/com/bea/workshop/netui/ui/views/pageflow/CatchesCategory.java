/*
 * Category node for the class-level catches on the page flow's controller. It overrides
 * getChildren to read them from the controller instead of querying the model by class.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.IconSvc;

import java.util.List;

/**
 * @see com.bea.workshop.netui.ui.views.pageflow.ITreeNode
 */
public class CatchesCategory extends BaseCategory
{
    public CatchesCategory(PageFlowExplorer explorer, IPageFlowModel model,
        String label)
    {
        super(explorer, model, label, ICatch.class,
            IconSvc.get().getImage("folders/class-level-catch-folder-16.gif"));
    }

    public Object[] getChildren()
    {
        assert _model != null;
        IController controller = _model.getController();
        // A model with no controller has no class-level catches, so the category returns an empty
        // array.
        if (controller == null)
            return new Object[0];
        List<ICatch> catches = controller.getCatches();
        return convertModelObjectsToWrapperNodes(catches);
    }
}
