/*
 * Starts a rename from the explorer's context menu. The selected model object is routed to the
 * rename action that its menu provider supplies.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.views.pageflow.PageFlowExplorer;

import org.eclipse.jface.action.IAction;

public class PfViewContextRenameAction extends PfViewAbstractContextAction
{
    public void run(IAction action)
    {
        IMenuProvider menuProv = getMenuProviderForCurrentSelection();

        // With no provider for the current selection there is nothing to rename, so the action
        // does nothing.
        if (menuProv == null)
            return;

        // These should be asserted by the getMenuProviderForCurrentSelection()
        // implementation.
        assert _selectedTreeItem != null;
        assert _currentModelObject != null;

        // The explorer gets the object and tree item first, so the rename driver is set before the
        // rename action executes.
        PageFlowExplorer.get().setRenameDriver(_currentModelObject,
                _selectedTreeItem);
        IAction renameAction = menuProv.getRenameAction(_currentModelObject);

        if (renameAction != null && renameAction.isEnabled())
        {
            renameAction.run();
        }
    }
}
