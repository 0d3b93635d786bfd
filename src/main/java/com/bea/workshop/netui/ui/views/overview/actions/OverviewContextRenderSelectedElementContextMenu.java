/*
 * Opens a context menu for the overview's current selection. A single selected element gets its
 * own page-flow element menu, placed at the centre of its figure. Several selected elements get
 * the shared multi-select menu at the overview's centre point. Nothing happens when the selection
 * is null or empty.
 */
package com.bea.workshop.netui.ui.views.overview.actions;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.actions.AbstractContextAction;
import com.bea.workshop.netui.ui.views.overview.Overview;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Menu;

/**
 * A context action for displaying the appropriate contextual menu to either the single selected node or multiple 
 * selected nodes.
 */
public class OverviewContextRenderSelectedElementContextMenu extends AbstractContextAction
{
    public void run( IAction action )
    {
        Overview overview = Overview.get();

        IModelObject[] objs = overview.getSelection();

        if ( (objs != null) && (objs.length != 0) )
        {
            Menu menu;
            Point menuLoc;

            // Display the appropriate context menu as a function of the
            // number of selected elements.
            if ( objs.length == 1 )
            {
                // The single model object must be an IPageFlowModelObject, or the cast fails.
                menu = overview.getPageFlowElementContextMenu( (IPageFlowModelObject) objs[0] );

                Point viewLoc = overview.getMainFigureCanvas().getViewport().getViewLocation();

                List selEditParts = overview.getViewer().getSelectedEditParts();
                assert( selEditParts != null && selEditParts.size() == 1 );

                // The position comes from the viewer's single selected edit part, which the assert
                // expects to correspond to the one selected model object.
                AbstractGraphicalEditPart editPart = (AbstractGraphicalEditPart) selEditParts.get( 0 );
                Rectangle figBounds = editPart.getFigure().getBounds();

                // Converts the figure's centre from canvas coordinates to viewport-relative ones
                // by subtracting the scroll position. Example: bounds x=300 and width=80 with view
                // location x=100 give 300 - 100 + 80/2 = 240. Odd sizes round down in the integer
                // division.
                menuLoc = new Point(figBounds.x - viewLoc.x + (figBounds.width / 2), figBounds.y - viewLoc.y
                        + (figBounds.height / 2));
            }
            else
            {
                menu = overview.getMultiSelectContextMenu();
                menuLoc = overview.getCenterPoint();
            }

            assert( menu != null );
            assert( menuLoc != null );

            overview.displayContextMenu( menuLoc.x, menuLoc.y, menu );
        }
    }
}
