/*
 * Category node whose children are ControlTreeNode objects, one for each IControlReference in the
 * page flow model, so each control can be expanded into its methods.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.IconSvc;

import java.util.ArrayList;
import java.util.List;

public class ControlsCategory extends BaseCategory
{
    public ControlsCategory(PageFlowExplorer explorer, IPageFlowModel model,
        String label)
    {
        super(explorer, model, label, IControlReference.class, 
            IconSvc.get().getImage("folders/control-folder-16.gif"));
    }
    
    public Object[] getChildren()
    {
        assert _model != null;
        List<IControlReference> children = 
            _model.getModelObjectsByClass(IControlReference.class);
        List<ControlTreeNode> controlNodes = new ArrayList<ControlTreeNode>();
        // The nodes are rebuilt on every call, in model order and without sorting. Each new node
        // registers the control model with the explorer again.
        for (IControlReference controlRef : children)
            controlNodes.add(new ControlTreeNode(this, controlRef));
        return controlNodes.toArray();
    }
}
