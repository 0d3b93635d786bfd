package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.common.model.IDiagnostic;

/**
 * Interface that defines the methods required of nodes of the Page Flow tree.
 */
public interface ITreeNode
{
    /**
     * Gets the parent object of this node.  The parent can be either
     * a model object or a category node.
     */
    public Object getParent();
    
    /**
     * Gets the children of this node.  The children can be
     * model objects or category nodes.
     */
    public Object[] getChildren();
    
    /**
     * Gets a value indicating the most severe diagnostic level of this
     * node and its children.
     * @return The most severe diagnostic level, or null if no diagnostics.
     */
    public IDiagnostic.Level getDiagnosticLevel();
}
