package com.bea.workshop.netui.ui.views.overview.parts;

import com.bea.workshop.netui.ui.views.overview.figures.OverviewLinkFigure;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * The label layout algorithm for horizontally drawn links.
 */

public class LinkLabelHorizontalLayoutManager
    extends OverviewLabelLayoutManager
{
    // Label will first begin to get moved from the mid point of the link
    // to the east point until it finds a free spot.
    private final int MIDPOINT_ANALYZER = 0;
    private final int EASTWARD_ANALYZER = 1;
    private final int WESTWARD_ANALYZER = 2;

    public LinkLabelHorizontalLayoutManager()
    {
    }

    public Rectangle layoutLinkLabel(OverviewLinkFigure linkFigure, Label linkLabel)
    {
        // Drop this label's previous bounds first, so the label does not collide with its own old
        // position and can be laid out again in the same spot.
        if (_labelBounds.containsKey(linkLabel))
        {
            _labelBounds.remove(linkLabel);
        }
        PointList points = linkFigure.getPoints();
        Rectangle labelBounds = null;
        int npoints = points.size();
        // Picks the middle segment. For 2 points si=0 and ei=1; for 5 points si=1 and ei=2. A link
        // needs at least two points, or getPoint is called with -1.
        int si = (npoints/2)-1;
        int ei = si+1;

        // extend the selection of the middle segment over a horizontal section of
        // an n-point link (n >= 4)
        if (npoints > 2)
        {
            // Widen westward over neighbours that share the segment's y, so a label can use the
            // whole flat run.
            while (si > 0 &&
                    points.getPoint(si-1).y == points.getPoint(si).y)
            {
                si--;
            }

            // Widen eastward the same way, stopping at the last point.
            while (ei < (npoints-1) &&
                    points.getPoint(ei+1).y == points.getPoint(ei).y)
            {
                ei++;
            }
        }

        Point start = points.getPoint(si);
        Point end = points.getPoint(ei);

        // order the end points from west to east
        if (start.x > end.x)
        {
            Point temp = start;
            start = end;
            end = temp;
        }

        Point mid = new Point((start.x + end.x)/2, (start.y + end.y)/2);

        // label needs to be as long as possible and retract that length if
        // necessary
        Dimension labelSize = getLabelSize(linkLabel);
        // Only a straight two-point link reserves padding at both ends. For example, a 200 px span
        // allows 200 - 2*15 = 170 px of label.
        int allowedWidth = (end.x - start.x) - (points.size() > 2 ? 0 : (2 * ENDPOINT_PADDING));
        int labelWidth = Math.min(labelSize.width, allowedWidth);

        int labelHeight = labelSize.height;

        // rules must analyze a horizontal line or a diagonal line with steep
        // slope (top-left) < --- > (bottom-right)
        boolean vertical = (end.x == start.x);
        // When the segment is flat, y never changes while stepping. Otherwise y is recomputed from
        // x on the line.
        boolean horizontal = (end.y == start.y);
        float slope = 0;
        if (!vertical)
        {
            slope = (float)(end.y-start.y) / (float)(end.x - start.x);
        }

        // Search order: try the midpoint, then step east by INCREMENT up to the end, then step
        // west from just left of the midpoint down to the start. If no spot is free, narrow the
        // label by LABEL_WIDTH_DECREMENT and start over. The loop ends because the width keeps
        // shrinking.
        int state = MIDPOINT_ANALYZER;
        boolean placed = false;
        Point loc = new Point(mid);
        while (!placed)
        {
            // The candidate rectangle is always centred on loc.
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
                        loc.x=loc.x + INCREMENT;
                        if (!horizontal)
                        {
                            // increment x and compute y based on x on slope:
                            // (y-y1) = m(x-x1)
                            loc.y = (int)((loc.x-start.x)*slope + start.y);
                        }
                        state = EASTWARD_ANALYZER;
                    }
                    else
                    {
                        // found location for label at the midpoint
                        placed = true;
                    }
                    break;
                case EASTWARD_ANALYZER:
                    // East stop. The end padding is kept clear only on two-point links.
                    if (loc.x >= (end.x - (points.size() == 2 ? ENDPOINT_PADDING : 0)))
                    {
                        // Restart the westward pass one step left of the midpoint, because the
                        // midpoint itself was already tried.
                        loc.x = mid.x - INCREMENT;
                        if (!horizontal)
                        {
                            loc.y = (int)((loc.x-start.x)*slope + start.y);   // start + dx * slope
                        }
                        state = WESTWARD_ANALYZER;
                    }
                    else
                    {
                        if (intersectExistingLabelBounds(labelBounds) )
                        {
                            loc.x=loc.x + INCREMENT;
                            if (!horizontal)
                            {
                                loc.y = (int)((loc.x-start.x)*slope + start.y);   // start + dx * slope
                            }
                        }
                        else
                        {
                            placed = true;
                        }
                    }
                    break;
                case WESTWARD_ANALYZER:
                    // stop search;
                    if (loc.x <= (start.x + (points.size() == 2 ? BEGINPOINT_PADDING : 0)))
                    {
                        // Both directions are exhausted. For example, a 45 px label is tried at
                        // 35, 25, 15 and 5 px, then gives up at -5.
                        labelWidth = labelWidth - LABEL_WIDTH_DECREMENT;
                        if (labelWidth < 0)
                        {
                            labelBounds.width = 0;
                            // A zero-width result is returned without being recorded in
                            // _labelBounds or set on the label.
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
                            loc.x=loc.x - INCREMENT;
                            if (!horizontal)
                            {
                                loc.y = (int)((loc.x-start.x)*slope + start.y);   // start + dx * slope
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
        // Record the placed bounds so that labels laid out later avoid this one.
        _labelBounds.put(linkLabel, labelBounds);
        linkLabel.setBounds(labelBounds);
        return labelBounds;
    }
}
