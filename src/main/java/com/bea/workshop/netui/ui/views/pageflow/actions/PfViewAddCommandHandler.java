/*
 * Adds a command handler, and is enabled only for an existing Faces page. selectionChanged
 * resolves the selected element to a page reference. It takes it directly from a Faces command
 * handlers category, or finds a page in the selected file's page flow model that has the file's
 * base name and any JSP extension. It then hands the page reference to the NewCommandHandlerAction
 * delegate.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.ui.actions.NewCommandHandlerAction;
import com.bea.workshop.netui.ui.views.pageflow.FacesCategoryCommandHandlers;
import com.bea.workshop.web.jsp.core.JSPCorePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Add new command handler.
 */
public class PfViewAddCommandHandler
        extends PfViewAddModelObject
{
    public PfViewAddCommandHandler()
    {
        super( new NewCommandHandlerAction() );
    }
    
    /**
     * An empty or non-structured selection returns at once and leaves the action's enablement
     * unchanged.
     */
    public void selectionChanged( IAction action, ISelection selection )
    {
        if ( !( selection instanceof IStructuredSelection ) || selection.isEmpty() )
        {
            return;
        }
        
        IPageReference pageReference = null;
        
        // Only the first selected element is considered.
        Object o = ( ( IStructuredSelection ) selection ).getFirstElement();
        
        if ( o instanceof FacesCategoryCommandHandlers )
        {
            pageReference = ( ( FacesCategoryCommandHandlers ) o ).getPageReference();
        }
        else if ( o instanceof IAdaptable )
        {
            IAdaptable adaptable = ( IAdaptable ) o;
            // Other elements count only if they adapt to a file that belongs to a page flow model.
            IFile file = ( IFile ) adaptable.getAdapter( IFile.class );
            
            if ( file != null )
            {
                IPageFlowModel model = PageFlowManager.getPageFlowModel( file );
                
                if ( model != null )
                {
                    // try and get the corresponding page reference
                    String fileName = file.getName();
                    // Tries the base name with each JSP extension in turn and keeps the first page
                    // reference found; for example "index.jsp" gives "index", tried as "index."
                    // plus each extension.
                    int lastDot = fileName.lastIndexOf( '.' );
                    String fileNoExtension = fileName.substring( 0, lastDot );
                    
                    for ( String nextExtension : JSPCorePlugin.ALL_JSP_EXTENSIONS )
                    {
                        String fileWithExtension = fileNoExtension + "." + nextExtension;
                        pageReference = model.getPageReference( fileWithExtension );
                        
                        if ( pageReference != null )
                        {
                            break;
                        }
                    }
                }
            }
        }
        
        // The page must exist and be a Faces page, otherwise the action is disabled; the cast
        // below holds because the constructor supplies a NewCommandHandlerAction.
        if ( pageReference != null && pageReference.artifactExists() && pageReference.isFaces() )
        {
            NewCommandHandlerAction nchAction = ( NewCommandHandlerAction ) _delegateAction;
            nchAction.setPageReference( pageReference );
        }
        else
        {
            action.setEnabled( false );
        }
    }
}
