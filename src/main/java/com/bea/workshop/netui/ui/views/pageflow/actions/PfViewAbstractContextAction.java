package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.netui.ui.actions.AbstractContextAction;
import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Abstract action for page flow context actions.
 */
public abstract class PfViewAbstractContextAction extends AbstractContextAction
{
    /**
     * Set by getMenuProviderForCurrentSelection and kept for subclasses to use afterwards.
     */
    protected TreeItem      _selectedTreeItem   = null;
    protected IModelObject  _currentModelObject = null;

    /**
     * For the current selection, get the menu provider adapted from the model object.
     * @return the menu provider, or null if there is none
     */
    protected IMenuProvider getMenuProviderForCurrentSelection( )
    {
        this.setSelectedTreeItem( );
        if ( this._selectedTreeItem == null )
        {
            return null;
        }
        // Null when the tree item has no model object, in which case there is no menu provider.
        this._currentModelObject = PageFlowExplorer.get( ).getModelObjectAssociatedWithTreeItem( this._selectedTreeItem );

        if ( this._currentModelObject == null )
        {
            return null;
        }
        // Null when the model object cannot adapt to a menu provider.
        IMenuProvider menuProv = ( IMenuProvider )this._currentModelObject.getAdapter( IMenuProvider.class );

        return menuProv;
    }

    /**
     * Set the tree item that has been selected in the page flow explorer.
     * The selection should be a single selection
     */
    protected void setSelectedTreeItem( )
    {
        TreeItem[] sels = PageFlowExplorer.get( ).getViewer( ).getTree( ).getSelection( );

        // Empty or multiple selections clear the recorded item; only a single selected item is recorded.
        if ( sels == null || sels.length != 1 )
        {
            this._selectedTreeItem = null;
            this._currentModelObject = null;
            return;
        }

        this._selectedTreeItem = sels[0];
    }
}
