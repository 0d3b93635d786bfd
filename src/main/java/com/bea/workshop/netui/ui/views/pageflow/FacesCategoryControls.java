/*
 * Category node for the control references declared in a Faces page's backing file. getChildren
 * goes from the page reference's file to its page model and backing file. It then wraps each
 * control reference in a BackingFileControlTreeNode so that the control can be expanded into its
 * methods.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.netui.core.page.model.IBackingFile;
import com.bea.workshop.netui.core.page.model.IBackingFileControlReference;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.PageManager;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.services.IconSvc;

import java.util.ArrayList;
import java.util.List;

/**
 * Faces page Controls category node.
 */
public class FacesCategoryControls extends BaseCategory
{
    // The containing page reference.
    private IPageReference _facesPage;
    
    public FacesCategoryControls(PageFlowExplorer explorer, IPageReference facesPage)
    {
        // The node uses the shared controls label. The model is null, so the inherited
        // getChildren, which asserts a model, is replaced below.
        super(explorer, null, PageFlowExplorerContentProvider.CONTROLS_LABEL, IControlReference.class,
            IconSvc.get().getImage("folders/control-folder-16.gif"));
        
        // The label is static for this category.
        _facesPage = facesPage;
        assert _facesPage != null;
    }
    
    /**
     * Gets the control references child nodes.
     * @see com.bea.workshop.netui.ui.views.pageflow.BaseCategory#getChildren()
     */
    public Object[] getChildren()
    {
        // A missing page model or backing file gives an empty array.
        IPageModel pageModel = PageManager.getPageModel(_facesPage.getFile());
        if (pageModel == null)
            return new Object[0];
        IBackingFile backingFile = pageModel.getBackingFile();
        if (backingFile == null)
            return new Object[0];
        List<IBackingFileControlReference> children = 
            backingFile.getControlReferences();
        List<BackingFileControlTreeNode> controlNodes = new ArrayList<BackingFileControlTreeNode>();
        // The child nodes are recreated on every call, in backing-file order and without sorting.
        // Each new node registers the project's control model with the explorer.
        for (IBackingFileControlReference controlRef : children)
            controlNodes.add(new BackingFileControlTreeNode(this, controlRef));
        return controlNodes.toArray();
    }
    
    /**
     * Gets the page reference for this node.
     */
    public IPageReference getFacesPageReference()
    {
        return _facesPage;
    }
}
