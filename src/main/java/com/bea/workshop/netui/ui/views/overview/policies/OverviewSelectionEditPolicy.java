/*
 * Shows selection and focus for an overview edit part on its OverviewFigure, and reports primary
 * selection and deselection to the edit part's getOvreview object. GEF calls the show and hide
 * hooks on the host. Each hook gets the host as an OverviewEditPart through getOverviewEditPart
 * and then sets the figure's selected and focus flags. Secondary selection changes only the figure
 * and sends no notification.
 */
package com.bea.workshop.netui.ui.views.overview.policies;

import com.bea.workshop.netui.ui.views.overview.figures.OverviewFigure;
import com.bea.workshop.netui.ui.views.overview.parts.OverviewEditPart;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;

public class OverviewSelectionEditPolicy
    extends NonResizableEditPolicy
{
    /**
     * @see org.eclipse.gef.editpolicies.NonResizableEditPolicy#createDragSourceFeedbackFigure()
     */
    protected IFigure createDragSourceFeedbackFigure()
    {
        // An empty Figure is added to the feedback layer so GEF has a drag feedback object to
        // move, but the figure draws nothing of its own.
        IFigure fig = new Figure();
        addFeedback(fig);
        return fig;
    }
    
    /**
     * @see org.eclipse.gef.editpolicies.NonResizableEditPolicy#hideFocus()
     */
    protected void hideFocus()
    {
        final OverviewFigure overviewFig = getOverviewFigure();
        overviewFig.setFocus(false);
    }
    
    /**
     * @see org.eclipse.gef.editpolicies.NonResizableEditPolicy#hideSelection()
     */
    protected void hideSelection()
    {
        final OverviewEditPart editPart = getOverviewEditPart();
        editPart.getOverviewFigure().setSelectedAndFocusState(false, false);
        
        // Deselection is reported for every hidden selection, whether it was primary or secondary.
        editPart.getOvreview().deselectionOccurred(editPart);
    }
    
    /**
     * @see org.eclipse.gef.editpolicies.NonResizableEditPolicy#showFocus()
     */
    protected void showFocus()
    {
        final OverviewFigure overviewFig = getOverviewFigure();
        overviewFig.setFocus(true);
    }
    
    /**
     * @see org.eclipse.gef.editpolicies.NonResizableEditPolicy#showPrimarySelection()
     */
    protected void showPrimarySelection()
    {
        final OverviewEditPart editPart = getOverviewEditPart();
        editPart.getOverviewFigure().setSelectedAndFocusState(true, true);
        
        // Only primary selection notifies the overview; showSelection below changes the figure
        // alone.
        editPart.getOvreview().selectionOccurred(editPart);
    }
    
    /**
     * @see org.eclipse.gef.editpolicies.NonResizableEditPolicy#showSelection()
     */
    protected void showSelection()
    {
        final OverviewEditPart editPart = getOverviewEditPart();
        
        // For a secondary selection, focus is shown only while the viewer's SWT control has
        // keyboard focus. Primary selection always sets both flags to true.
        editPart.getOverviewFigure().setSelectedAndFocusState(true, editPart.getOvreview().getViewer().getControl().isFocusControl());
    }
    
    private OverviewEditPart getOverviewEditPart()
    {
        // The cast below relies on the host being an OverviewEditPart; with assertions disabled,
        // any other host fails with a ClassCastException.
        assert(getHost() instanceof OverviewEditPart);
        return ((OverviewEditPart) getHost());
    }
    
    private OverviewFigure getOverviewFigure()
    {
        final OverviewEditPart editPart = getOverviewEditPart();
        return editPart.getOverviewFigure();
    }
}
