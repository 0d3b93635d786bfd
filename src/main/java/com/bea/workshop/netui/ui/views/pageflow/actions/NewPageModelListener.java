/*
 * Waits for a page to be added to a page flow model, then starts a rename of that page in the page
 * flow explorer once the model update has finished. modelChanged keeps the page from the latest
 * matching Added event. run detaches the listener from that page's model and renames only when
 * exactly one tree item is selected and maps to the page. If the explorer is not open in the
 * active window at the ModelUpdateFinished event, the listener removes itself there instead.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.actions.RenameAction;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;
import com.bea.workshop.netui.ui.views.pageflow.event.IModelUpdateFinishedRunnable;

import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * After a new page is added to the model,
 * start the rename driver on the new page.
 */
public class NewPageModelListener implements IModelListener, IModelUpdateFinishedRunnable
{
    /**
     * Set by Added events whose source is a page reference; stays null otherwise, which makes run
     * return false.
     */
    private IPageReference _page;

    public NewPageModelListener( )
    {
        // Register to be run once the model update has finished.
        PageFlowExplorer.get( ).addModelUpdateFinishedRunnable( this );
    }

    public void modelChanged( ModelEvent pfe )
    {
        IModelObject source = pfe.getSource( );
        // A later page Added event replaces an earlier one, so only the last added page is
        // renamed.
        if ( pfe.getType( ).equals( ModelEvent.Type.Added ) && source instanceof IPageReference )
        {
            this._page = ( IPageReference )source;
        }

        if ( pfe.getType( ).equals( ModelEvent.Type.ModelUpdateFinished ) )
        {
            IWorkbenchWindow activeWindow = PlatformUI.getWorkbench( ).getActiveWorkbenchWindow( );

            // With the explorer open, the listener stays attached so that run can remove it after
            // checking the page.
            if ( !PageFlowExplorer.isOpen( activeWindow ) )
            {
                // Remove the listener once the model update is complete.
                pfe.getModel( ).removeListener( this );
            }
        }
    }

    public boolean run( )
    {
        // The model update has finished, so the listener is no longer needed.
        if ( this._page != null )
        {
            ( ( IPageFlowModel )this._page.getModel( ) ).removeListener( this );

            // Show the rename driver now.
            TreeItem[] items = PageFlowExplorer.get( ).getViewer( ).getTree( ).getSelection( );
            // Missing or multiple selections are only logged; no rename happens, but true is still
            // returned.
            if ( items == null )
            {
                LoggingService.logInfo( NetuiUIPlugin.getDefault( ), "Unable to find tree item associated with new page: " + this._page.getPath( ) );
            }
            else if ( items.length != 1 )
            {
                LoggingService.logInfo( NetuiUIPlugin.getDefault( ), "Expected a single page selection in page flow explorer: actual = " + items.length );
            }
            else
            {
                IModelObject mo = PageFlowExplorer.get( ).getModelObjectAssociatedWithTreeItem( items[0] );
                // Equality with the recorded page guards against renaming whatever other item
                // happens to be selected.
                if ( mo == null || !mo.equals( this._page ) )
                {
                    LoggingService.logInfo( NetuiUIPlugin.getDefault( ), "Expected the page " + this._page.getPath( ) + " to be selected in page flow explorer: actual = " + mo );
                }
                else
                {
                    // Assign the rename driver
                    PageFlowExplorer.get( ).setRenameDriver( this._page, items[0] );
                    // RenameAction runs only if it reports itself enabled, though the rename
                    // driver has already been set.
                    RenameAction ra = new RenameAction( this._page );
                    if ( ra.isEnabled( ) )
                    {
                        ra.run( );
                    }
                }
            }
            // Reached for every recorded page, whether or not the rename actually started.
            return true;
        }
        return false;
    }
}
