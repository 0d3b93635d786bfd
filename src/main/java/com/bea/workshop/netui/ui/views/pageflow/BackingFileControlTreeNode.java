/*
 * Tree node for a control reference declared in a page backing file; its children are the methods
 * of the referenced control. Construction registers the project's control model with the explorer
 * through addControlModelListener. getChildren splits the methods into those declared on the
 * control's interface type and all others, sorts each group by label, and returns wrapper nodes
 * with the interface's own methods first.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.controls.core.model.ControlManager;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.controls.core.model.IControlModel;
import com.bea.workshop.netui.core.page.model.IBackingFileControlReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Control reference category node.
 *
 * @see com.bea.workshop.netui.ui.views.pageflow.ITreeNode
 */
public class BackingFileControlTreeNode extends ModelObjectCategoryNode
{
    private IBackingFileControlReference _controlRef;
    
    public BackingFileControlTreeNode(BaseCategory parent,
        IBackingFileControlReference controlRef)
    {
        super(controlRef, parent);
        _controlRef = controlRef;
        
        // Add a listener for changes to the control model for this control
        // reference's control.
        PageFlowExplorer explorer = parent.getExplorer();
        IControlModel controlModel = ControlManager.getControlModel(
            explorer.getModel().getProject());
        assert controlModel != null;
        explorer.addControlModelListener(controlModel);
    }
    
    /**
     * @see com.bea.workshop.netui.ui.views.pageflow.ITreeNode#getChildren()
     */
    public Object[] getChildren()
    {
        IControl control = _controlRef.getControl();
        // If the reference's control cannot be resolved, the node has no children instead of
        // failing.
        if (control == null)
            return new Object[0];
        
        Collection<IControlMethod> controlMeths = _controlRef.getControl().getMethods();
        List<IControlMethod> sortedMeths = new ArrayList<IControlMethod>();
        List<IControlMethod> inheritedMeths = new ArrayList<IControlMethod>();
        for (IControlMethod method : controlMeths)
        {
            // A method counts as the control's own only when its declaring type equals the
            // control's interface type; every other method goes to the inherited list.
            if (method.getDeclaringType().equals(method.getControl().getInterfaceType()))
                sortedMeths.add(method);
            else
                inheritedMeths.add(method);
        }
        BaseCategory.sortModelObjects(sortedMeths);
        BaseCategory.sortModelObjects(inheritedMeths);
        // Each group is sorted separately before the lists are joined, so the label order holds
        // only within a group. For example, own [b, a] and inherited [c, a] end as a, b, a, c.
        sortedMeths.addAll(inheritedMeths);
        ModelObjectWrapperNode[] wrapperNodes = new ModelObjectWrapperNode[sortedMeths.size()];
        for (int i = 0; i < sortedMeths.size(); i++)
        {
            IControlMethod controlMeth = sortedMeths.get(i);
            wrapperNodes[i] = new ModelObjectWrapperNode(controlMeth, this);
        }
        return wrapperNodes;
    }
}
