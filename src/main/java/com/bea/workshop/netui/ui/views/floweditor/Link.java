package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.common.ui.systemresources.ColorKey;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.ui.services.IconSvc;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Polygon;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Represents a link in the FlowEditor's Diagram View to and from
 * UpstreamTreeNodes and Forwards (From Page or Action to Forward),
 * e.g. GlobalExceptionHandler-to-Forward.
 */
public class Link
    extends Polygon {
    //xOffsets numbers represent offsets from the right
    private static final int X_OFFSET_ZERO_MASK = 0x80000000;
    /**
     * These two sentinels stand for the fixed x values 0 and 1. They are matched by equality only,
     * never used as offsets.
     */
    private static final int X_OFFSET_ONE_MASK = 0x80000001;
    /**
     * yPoints and xOffsets are read pairwise by index and must keep the same length and order. The
     * 11 points run from the tail, around the arrow head, and back.
     */
    private static final int[] yPoints = {6,4,4,0,1,7,13,14,10,10,9};
    private static final int[] xOffsets = {
        X_OFFSET_ZERO_MASK,
        X_OFFSET_ONE_MASK,
        8,
        8,
        7,
        1, //At index ARROW_HEAD_POINT_INDEX...
        7,
        8,
        8,
        X_OFFSET_ONE_MASK,
        X_OFFSET_ZERO_MASK,
    };

    static final Color SHADOW1_COLOR = new ColorKey(185,192,198).getColor();
    static final Color SHADOW2_COLOR = new ColorKey(192,199,207).getColor();
    static final Color SHADOW3_COLOR = new ColorKey(204,211,219).getColor();

    /**
     * Must index the entry whose offset is 1 (y=7), which is the arrow's tip.
     */
    static final int ARROW_HEAD_POINT_INDEX = 5;

    //When not selected, a shadow is
    //painted for the line
    private boolean _isSelected = false;

    //The model object with which this
    //vis. element is associated
    private final ILink _linkPfm;
    private final boolean _requiresDataBadge;

    /**
     * Constructs a new Link object
     * @param linkPfm The model object with which this
     * vis. element is associated
     */
    public Link(ILink linkPfm, int width, boolean dataBadge) {
        _linkPfm = linkPfm;
        setOpaque(false);
        setFill(true);
        if (_linkPfm instanceof ICatch) {
            setBackgroundColor(FlowEditorConstants.CATCH_FILL_COLOR);
            setForegroundColor(FlowEditorConstants.CATCH_BORDER_COLOR);
        }
        else if ((_linkPfm instanceof IForward) &&
                 ((IForward)_linkPfm).isValidationErrorForward()) {
            setBackgroundColor(FlowEditorConstants.VAL_ERROR_FWD_FILL_COLOR);
            setForegroundColor(FlowEditorConstants.VAL_ERROR_FWD_BORDER_COLOR);
        }
        else {
            setForegroundColor(FlowEditorConstants.ARROW_BORDER_COLOR);
            setBackgroundColor(FlowEditorConstants.ARROW_FILL_COLOR);
        }

        setWidth(width);

        _requiresDataBadge = dataBadge;
    }

    /**
     * Updates this Link's bounds to accomodate a width of w
     * @param w The link's new width
     */
    public void setWidth(int w) {
        // Clears the old points first; otherwise each resize would append another 11 points.
        removeAllPoints();
        addPoints(w);
        this.repaint();
    }

    /**
     * Turns on selection for this Link
     */
    public void select() {
        _isSelected = true;
    }

    /**
     * Turns off selection for this Link
     */
    public void deselect() {
        _isSelected = false;
    }

    /**
     * Returns the model object associated with this Link
     * @return the model object associated with this Link
     */
    public ILink getModelObject() {
        return _linkPfm;
    }

    /**
     * Adds the new points to the Link's PointList needed to accomodate
     * the provided width
     *
     * @param w The width that the newly added points must accomodate
     */
    private void addPoints(int w) {
        // Regular offsets count back from w-3. For w=100 the tip sits at x=96 and the head's
        // shoulders at x=89 and x=90.
        int availableWidth = w-3;
        for (int i = 0; i < yPoints.length; i++) {
            int x;
            if (xOffsets[i] == X_OFFSET_ZERO_MASK) {
                x = 0;
            }
            else if (xOffsets[i] == X_OFFSET_ONE_MASK) {
                x = 1;
            }
            else {
                x = availableWidth-xOffsets[i];
            }

            Point p = new Point(x, yPoints[i]);
            addPoint(p);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void primTranslate(int dx, int dy) {
        // The outline is held as explicit points, so moving the figure means translating a copy
        // and installing it.
        PointList pl = getPoints().getCopy();
        removeAllPoints();
        pl.translate(dx, dy);
        setPoints(pl);
    }

    public void paint(Graphics g) {
        super.paint(g);

        Rectangle r = getBounds();

        // Three shadow passes step down one pixel and out one pixel each, growing lighter. The
        // caller's foreground color is restored afterwards.
        if (!_isSelected) {
            Color curFg = g.getForegroundColor();

            int shadowLineY = r.y + r.height - 4;

            //Find the x coord and y coord for the arrow's
            //head point; we will relate everything to these
            //coords
            Point p = getPoints().getPoint(ARROW_HEAD_POINT_INDEX);

            int startX = r.x + 1;
            int endX = p.x - 8;

            g.setForegroundColor(SHADOW1_COLOR);
            g.drawLine(startX, shadowLineY, endX, shadowLineY);
            g.drawLine(endX + 1, r.y + r.height, p.x + 1, p.y);
            g.drawLine(endX + 2, r.y, p.x + 1, p.y);
            shadowLineY++;

            g.setForegroundColor(SHADOW2_COLOR);
            g.drawLine(startX, shadowLineY, endX, shadowLineY);
            g.drawLine(endX + 2, r.y + r.height, p.x + 2, p.y);
            g.drawLine(endX + 3, r.y, p.x + 2, p.y);
            shadowLineY++;

            g.setForegroundColor(SHADOW3_COLOR);
            g.drawLine(startX + 1, shadowLineY, endX, shadowLineY);
            g.drawLine(endX + 3, r.y + r.height, p.x + 3, p.y);
            g.drawLine(endX + 4, r.y, p.x + 3, p.y);

            g.setForegroundColor(curFg);
        }


        if (_requiresDataBadge) {
            // The badge is drawn 33 pixels left of the right edge and 2 below the top, over any
            // shadow.
            int x = r.x + r.width - 33;
            g.drawImage(IconSvc.get().getImage("badges/databadge.png"), new Point(x, r.y + 2));
        }
    }
}
