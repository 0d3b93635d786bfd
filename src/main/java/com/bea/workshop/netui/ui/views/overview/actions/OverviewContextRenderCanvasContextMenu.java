package com.bea.workshop.netui.ui.views.overview.actions;

import com.bea.workshop.netui.ui.actions.AbstractContextAction;
import com.bea.workshop.netui.ui.views.overview.Overview;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Menu;

/**
 * A context action for displaying the canvas context menu for the overview pane.
 */
public class OverviewContextRenderCanvasContextMenu extends AbstractContextAction
{
    public void run( IAction action )
    {
        // Display a context menu to the user on request.
        Overview overview = Overview.get();
        Menu menu = overview.getCanvasContextMenu();
        // With no canvas menu, nothing is displayed.
        if ( menu != null )
        {
            // The menu appears at the overview's centre point, not at a mouse position.
            Point center = overview.getCenterPoint();
            overview.displayContextMenu( center.x, center.y, menu );
        }
    }
}
