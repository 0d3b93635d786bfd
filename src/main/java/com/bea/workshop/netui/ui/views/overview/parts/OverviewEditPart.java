/*
 * Contract shared by the overview's edit parts: neighborhood highlighting, focus, and access to
 * the owning overview, the page-flow model object and the overview figure.
 */
package com.bea.workshop.netui.ui.views.overview.parts;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.views.overview.Overview;
import com.bea.workshop.netui.ui.views.overview.figures.OverviewFigure;

public interface OverviewEditPart
{
    public void highlightNeighborhood(boolean highlight);
    public void setFigureIsWithinSelectedNeighborhood(boolean isNeighbor);
    public Overview getOvreview();
    public IPageFlowModelObject getPageFlowModelObject();
    public void setFigureFocus(boolean focus);
    public OverviewFigure getOverviewFigure();
}
