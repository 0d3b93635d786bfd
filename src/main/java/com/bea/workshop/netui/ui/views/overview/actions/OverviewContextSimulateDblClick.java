/*
 * Runs the double-click action that a single selected overview element's IMenuProvider adapter
 * offers, as if the element had been double-clicked. It does nothing when the overview is not open
 * in the active window, when zero or several elements are selected, or when the adapter or its
 * action is missing.
 */
package com.bea.workshop.netui.ui.views.overview.actions;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.netui.ui.actions.AbstractContextAction;
import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.views.overview.Overview;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class OverviewContextSimulateDblClick extends AbstractContextAction
{
    public void run( IAction action )
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if ( !Overview.isOpen( window ) )
            return;

        Overview overview = Overview.get();
        IModelObject[] objs = overview.getSelection();
        if ( (objs == null) || (objs.length != 1) )
            return;

        IMenuProvider menuProv = (IMenuProvider) objs[0].getAdapter( IMenuProvider.class );
        if ( menuProv != null )
        {
            IAction dblClick = menuProv.getDoubleClickAction( objs[0] );
            if ( dblClick != null )
                dblClick.run();
        }
    }
}
