/*
 * Runs, from a context menu, the double-click action that the current selection's menu provider
 * offers for the selected model object.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.ui.services.IMenuProvider;

import org.eclipse.jface.action.IAction;

public class PfViewContextSimulateDblClick extends PfViewAbstractContextAction
{
    public void run(IAction action)
    {
        IMenuProvider menuProv = getMenuProviderForCurrentSelection();

        if (menuProv == null)
            return;

        // These should be asserted by the getMenuProviderForCurrentSelection()
        // implementation.
        assert _currentModelObject != null;
        
        IAction dblClick = menuProv.getDoubleClickAction(_currentModelObject);

        // A provider may return no action or a disabled one, and either case does nothing.
        if (dblClick != null && dblClick.isEnabled())
        {
            dblClick.run();
        }
    }
}
