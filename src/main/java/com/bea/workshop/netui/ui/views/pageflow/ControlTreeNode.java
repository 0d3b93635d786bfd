/*
 * Tree node for a page flow control reference; its children are wrapper nodes for the referenced
 * control's methods. The constructor finds the control model of the project that owns the
 * reference's page flow model and registers it with the explorer. getChildren lists the methods
 * declared on the control's interface type first and the other methods after them, with each group
 * sorted by label.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.controls.core.model.ControlManager;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.controls.core.model.IControlModel;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Control category node.
 *
 * @see com.bea.workshop.netui.ui.views.pageflow.ITreeNode
 */
public class ControlTreeNode extends ModelObjectCategoryNode
{
    private IControlReference _controlRef;
    
    public ControlTreeNode(ControlsCategory parent, IControlReference controlRef)
    {
        super(controlRef, parent);
        _controlRef = controlRef;

        // Add a listener for changes to the control model for this control
        // reference's control.
        IControlModel controlModel = ControlManager.getControlModel(
            ((IPageFlowModel)controlRef.getModel()).getProject());
        assert controlModel != null;
        parent.getExplorer().addControlModelListener(controlModel);
    }
    
    /**
     * @see com.bea.workshop.netui.ui.views.pageflow.ITreeNode#getChildren()
     */
    public Object[] getChildren()
    {
        IControl control = _controlRef.getControl();
        // If the control cannot be resolved, the node returns an empty child array.
        if (control == null)
            return new Object[0];
        
        Collection<IControlMethod> controlMeths = _controlRef.getControl().getMethods();
        List<IControlMethod> sortedMeths = new ArrayList<IControlMethod>();
        List<IControlMethod> inheritedMeths = new ArrayList<IControlMethod>();
        for (IControlMethod method : controlMeths)
        {
            if (method.getDeclaringType().equals(method.getControl().getInterfaceType()))
                sortedMeths.add(method);
            else
                inheritedMeths.add(method);
        }
        BaseCategory.sortModelObjects(sortedMeths);
        BaseCategory.sortModelObjects(inheritedMeths);
        // Because the two lists are sorted before they are joined, the label order applies only
        // within each group. For example, own [run, init] and inherited [close] become init, run,
        // close.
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
