/*
 * Category node for the command handlers in the backing file of a Faces page. It is keyed to a
 * page reference instead of a page flow model. Its base model and object type are therefore null,
 * and getChildren is replaced to go from the page reference's file to its page model and then to
 * the backing file.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.page.model.IBackingFile;
import com.bea.workshop.netui.core.page.model.ICommandHandler;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.PageManager;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.services.IconSvc;

import java.util.List;

/**
 * Faces command handlers category node.
 */
public class FacesCategoryCommandHandlers extends BaseCategory
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(
        FacesCategoryCommandHandlers.class);
    
    // The containing page reference.
    private IPageReference _facesPage;
    
    public FacesCategoryCommandHandlers(PageFlowExplorer explorer, IPageReference facesPage)
    {
        // The label is read from this class's resources under the key category-name. With a null
        // model, the inherited getChildren would fail its model assertion.
        super(explorer, null, _resourceLoader.resource("category-name", new Object[0]), null,
            IconSvc.get().getImage("folders/command-handler-folder-16.gif"));
        
        // The label is static for this category.
        _facesPage = facesPage;
        assert _facesPage != null;
        // The page must be a Faces page, but this check runs only when assertions are enabled.
        assert _facesPage.isFaces();
    }
    
    /**
     * Gets the command handlers child nodes.
     * @see com.bea.workshop.netui.ui.views.pageflow.BaseCategory#getChildren()
     */
    public Object[] getChildren()
    {
        IPageModel pageModel = PageManager.getPageModel(_facesPage.getFile());
        // A file with no page model, or a page with no backing file, gives an empty category.
        if (pageModel == null)
            return new Object[0];
        IBackingFile backingFile = pageModel.getBackingFile();
        if (backingFile == null)
            return new Object[0];
        List<ICommandHandler> commandHandlers = backingFile.getCommandHandlers();
        return convertModelObjectsToWrapperNodes(commandHandlers);
    }
    
    /**
     * Gets the page reference for this node.
     */
    public IPageReference getPageReference()
    {
        return _facesPage;
    }
}
