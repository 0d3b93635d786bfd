package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.IconSvc;

import java.util.List;

public class GlobalForwardsCategory extends BaseCategory
{
    /**
     * Constructor.
     * @param explorer The explorer container.
     * @param model The Page Flow model of the category.
     * @param label The label for the category node.
     */
    public GlobalForwardsCategory(PageFlowExplorer explorer, IPageFlowModel model, String label)
    {
        super(explorer, model, label, IForward.class,
            IconSvc.get().getImage("folders/class-level-forward-folder-16.gif"));
    }
    
    /**
     * Gets global forwards child nodes.
     * @see com.bea.workshop.netui.ui.views.pageflow.ITreeNode#getChildren()
     */
    public Object[] getChildren()
    {
        assert _model != null;
        // Forwards are taken only from the controller, not by a model-wide lookup. A model without
        // a controller shows an empty folder.
        IController controller = _model.getController();
        if (controller == null)
            return new Object[0];
        List<IForward> forwards = controller.getForwards();
        return convertModelObjectsToWrapperNodes(forwards);
    }
}
