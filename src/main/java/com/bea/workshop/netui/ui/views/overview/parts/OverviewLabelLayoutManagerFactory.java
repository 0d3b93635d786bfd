/*
 * Returns a new horizontal label layout manager for west-to-east links, otherwise a new vertical
 * one.
 */
package com.bea.workshop.netui.ui.views.overview.parts;

public class OverviewLabelLayoutManagerFactory
{
    static public OverviewLabelLayoutManager getOverviewLabelLayoutManager(boolean isWestToEast)
    {
        if (isWestToEast)
        {
            return new LinkLabelHorizontalLayoutManager();
        }
        return new LinkLabelVerticalLayoutManager();
    }
}
