package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.common.model.DiagnosticUtil;
import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.services.INetuiLabelProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Base model object category node tree node.
 * 
 * @see com.bea.workshop.netui.ui.views.pageflow.ITreeNode
 */
public class ModelObjectCategoryNode implements ITreeNode
{
    // The wrapped Page Flow model object.
    protected final IModelObject _modelObject;
    
    // The containing category node.
    protected final BaseCategory _parent;
    
    // child category nodes.
    protected List<BaseCategory> _children = new ArrayList<BaseCategory>();
    
    /**
     * Node wrapping a model object, with child categories added through addChild and addChildren.
     * Both arguments are required.
     */
    public ModelObjectCategoryNode(IModelObject pfmObj, BaseCategory parent)
    {
        assert pfmObj != null;
        assert parent != null;
        _modelObject = pfmObj;
        _parent = parent;
    }
    
    /**
     * Adds children nodes.
     * @param children List of children to add.
     */
    protected void addChildren(List<BaseCategory> children)
    {
        _children.addAll(children);
    }
    
    /**
     * Adds a child node.
     * @param child Child to add.
     */
    protected void addChild(BaseCategory child)
    {
        _children.add(child);
    }
    
    /**
     * @return The wrapped Page Flow model object.
     */
    public IModelObject getModelObject()
    {
        return _modelObject;
    }
    
    /**
     * Gets the category's children.
     * @return The list of child nodes.
     */
    public Object[] getChildren()
    {
        return _children.toArray();
    }
    
    /**
     * Gets the parent node.
     */
    public Object getParent()
    {
        return _parent;
    }
    
    /**
     * @see com.bea.workshop.netui.ui.views.pageflow.ITreeNode#getDiagnosticLevel()
     */
    public IDiagnostic.Level getDiagnosticLevel()
    {
        // Null means no diagnostics. Only an IPageFlowModelObject carries diagnostics of its own,
        // so other objects start at null.
        IDiagnostic.Level folderLevel = null;
        
        // Get the node's own level first.
        if (_modelObject instanceof IPageFlowModelObject)
            folderLevel = DiagnosticUtil.getMostSevereDiagnosticLevel(
                ((IPageFlowModelObject)_modelObject).getDiagnostics());
        
        // If we have our own error, return that without looking at children.
        if (folderLevel != IDiagnostic.Level.Error)
        {
            // Recurse all children looking for most severe error level.
            for (BaseCategory child : _children)
            {
                // Get the child's level and compare it with ours.
                IDiagnostic.Level childLevel = child.getDiagnosticLevel();
                // A child Error wins and ends the scan. Otherwise each child's level replaces the
                // current one until a Warning is held. Own null with children Info, Warning, null
                // gives Warning.
                if (childLevel == IDiagnostic.Level.Error)
                {
                    // Errors override everything.
                    folderLevel = childLevel;
                    break;
                }
                else
                {
                    // Otherwise, levels just overwrite unless a warning
                    // is already recorded.
                    if (folderLevel != IDiagnostic.Level.Warning)
                        folderLevel = childLevel;
                }
            }
        }

        return folderLevel;
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object compare)
    {
        // Equal when the wrapped model objects are equal. The parent is ignored.
        if (compare instanceof ModelObjectCategoryNode)
            return getModelObject().equals(((ModelObjectCategoryNode)compare).getModelObject());
        return super.equals(compare);
    }
    
    public int hashCode()
    {
        // The hash comes from the viewer's label text for this node, so the label provider must
        // return non-null text for it.
        INetuiLabelProvider lp = (INetuiLabelProvider)_parent._explorer.getViewer().getLabelProvider();
        String label = lp.getText(this);
        return label.hashCode();
    }
}
