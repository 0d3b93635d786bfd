/*
 * Places a link's label on the middle segment of a vertically drawn link so that it overlaps no
 * label already recorded in the inherited bounds map. The search tries the segment's midpoint,
 * walks down along the segment, then walks up from just above the midpoint. If both walks reach
 * their limits, the label width is cut by 10 and the search restarts from the midpoint. A placed
 * label's bounds are stored in the map and set on the label, so each later call steers clear of
 * it.
 */
package com.bea.workshop.netui.ui.views.overview.parts;

import com.bea.workshop.netui.ui.views.overview.figures.OverviewLinkFigure;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * The label layout algorithm for vertically drawn links.
 */

public class LinkLabelVerticalLayoutManager
    extends OverviewLabelLayoutManager
{
    /**
     * States of the placement search in layoutLinkLabel: try the midpoint, then walk down, then
     * walk up from just above the midpoint.
     */
    private final int MIDPOINT_ANALYZER = 0;
    private final int DOWNWARD_ANALYZER = 1;
    private final int UPWARD_ANALYZER = 2;

    public LinkLabelVerticalLayoutManager()
    {
    }

    public Rectangle layoutLinkLabel(OverviewLinkFigure linkFigure, Label linkLabel)
    {
        // Drops this label's previous bounds first so the search does not collide with the label's
        // own old position.
        if (_labelBounds.containsKey(linkLabel))
        {
            _labelBounds.remove(linkLabel);
        }
        PointList points = linkFigure.getPoints();
        Rectangle labelBounds = null;
        int npoints = points.size();
        // Middle segment of the polyline: with 2 points it runs from point 0 to 1, with 5 points
        // from 1 to 2 (5/2-1 = 1).
        int si = (npoints/2)-1;
        int ei = si+1;

        Point start = points.getPoint(si);
        Point end = points.getPoint(ei);

        // order the end points from top to bottom
        if (start.y > end.y)
        {
            Point temp = start;
            start = end;
            end = temp;
        }
        Point mid = new Point((start.x + end.x)/2, (start.y + end.y)/2);
        Dimension labelSize = this.getLabelSize(linkLabel);
        int labelWidth = labelSize.width;
        int labelHeight = labelSize.height;

        // rules must analyze a vertical line or a diagonal line with steep
        // slope (top-right) < --- > (bottom-left)
        boolean vertical = (end.x == start.x);
        float slope = 0;
        if (!vertical)
        {
            // Slope dy/dx lets the search follow a diagonal segment: for start (100,40) and end
            // (150,140) it is 2, so at y = 92 the x is (92-40)/2+100 = 126.
            slope = (float)(end.y-start.y) / (float)(end.x - start.x);
        }
        int state = MIDPOINT_ANALYZER;
        boolean placed = false;
        Point loc = new Point(mid);
        while (!placed)
        {
            // The candidate rectangle is centered on loc as it stands at the top of the loop; each
            // state only decides whether to accept it or where to try next.
            labelBounds = new Rectangle(0, 0, 0, 0);
            labelBounds.x = loc.x - labelWidth/2;
            labelBounds.y = loc.y - labelHeight/2;
            labelBounds.height = labelHeight;
            labelBounds.width = labelWidth;
            switch (state)
            {
                case MIDPOINT_ANALYZER:
                    if (intersectExistingLabelBounds(labelBounds))
                    {
                        loc.y = loc.y + INCREMENT;
                        if (!vertical)
                        {
                            // increment y and compute x based on y on slope:
                            // (y-y1) = m(x-x1)
                            loc.x = (int)((loc.y-start.y)/slope + start.x);
                        }
                        state = DOWNWARD_ANALYZER;
                    }
                    else
                    {
                        // found location for label at the midpoint
                        placed = true;
                    }
                    break;
                case DOWNWARD_ANALYZER:
                    // On a 2-point link the downward walk stops 15 pixels short of the bottom end;
                    // the rectangle at that limit is not tested, and the search moves to 2 pixels
                    // above the midpoint.
                    if (loc.y >= (end.y - (points.size() == 2 ? ENDPOINT_PADDING : 0)))
                    {
                        loc.y = mid.y - INCREMENT;
                        if (!vertical)
                        {
                            loc.x = (int)((loc.y-start.y)/slope + start.x);  // x = start + dy / slope;
                        }
                        state = UPWARD_ANALYZER;
                    }
                    else
                    {
                        if (intersectExistingLabelBounds(labelBounds) )
                        {
                            loc.y=loc.y + INCREMENT;
                            if (!vertical)
                            {
                                loc.x = (int)((loc.y-start.y)/slope + start.x);  // x = start + dy / slope
                            }
                        }
                        else
                        {
                            placed = true;
                        }
                    }
                    break;
                case UPWARD_ANALYZER:
                    // stop search;
                    if (loc.y <= (start.y + (points.size() == 2 ? BEGINPOINT_PADDING : 0)))
                    {
                        // Both walks failed, so the width shrinks by 10 and the search restarts at
                        // the midpoint; a 25-pixel label tries 15 and 5, then at -5 returns a
                        // zero-width rectangle that is neither stored nor set on the label.
                        labelWidth = labelWidth - LABEL_WIDTH_DECREMENT;
                        if (labelWidth < 0)
                        {
                            labelBounds.width = 0;
                            return labelBounds;
                        }
                        // re-initialize to the try location from the midpoint
                        loc = new Point(mid);
                        state = MIDPOINT_ANALYZER;
                    }
                    else
                    {
                        if (intersectExistingLabelBounds(labelBounds) )
                        {
                            loc.y=loc.y - INCREMENT;
                            if (!vertical)
                            {
                                loc.x = (int)((loc.y-start.y)/slope + start.x);  // x = start + dy / slope;
                            }
                        }
                        else
                        {
                            placed = true;
                        }
                    }
                    break;
            }
        }
        _labelBounds.put(linkLabel, labelBounds);
        linkLabel.setBounds(labelBounds);
        return labelBounds;
    }
}
