/*
 * Holds the sizing constants for the flow editor's navigator panes and paints their banded
 * background. From just below the top of the given bounds it stacks two opposite gradients, then a
 * solid band, then a closing border line.
 */
package com.bea.workshop.netui.ui.util;

import com.bea.workshop.netui.ui.views.floweditor.FlowEditorConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class NavigatorPaneUtil {
    public static final int PANE_PADDING = 9;
    /**
     * Integer division happens first, so this is 2 * (9 / 3) = 6.
     */
    public static final int FIGURE_PADDING = 2 * (PANE_PADDING / 3);

    public static final int DEFAULT_PANE_HEIGHT = PANE_PADDING + 13;

    public static final int DEFAULT_TOP_PANE_RECT_HEIGHT_1 = 8;
    public static final int DEFAULT_TOP_PANE_RECT_HEIGHT_2 = 10;

    public static final int DEFAULT_BOTTOM_PANE_RECT_HEIGHT_1 = 9;
    public static final int DEFAULT_BOTTOM_PANE_RECT_HEIGHT_2 = 8;


    /**
     * The gradients run between the Graphics' current foreground and background colors. The colors
     * are left changed on return, so callers should save and restore the Graphics state around
     * this call.
     */
    public static void paintGradient(Graphics g, Rectangle bounds,
                                     int height1, int height2, int height3) {
        int nextY = bounds.y + 1;
        g.fillGradient(bounds.x,
                nextY, bounds.width, height1,
                true);

        Color curBg = g.getBackgroundColor();

        // Swapping the two colors makes the second band run in the reverse direction from the
        // first.
        g.setBackgroundColor(g.getForegroundColor());
        g.setForegroundColor(curBg);

        nextY += height1;

        g.fillGradient(bounds.x,
                nextY, bounds.width, height2,
                true);

        g.setBackgroundColor(FlowEditorConstants.GREY_BLUE_BG_COLOR);

        nextY += height2;

        g.fillRectangle(
                bounds.x, nextY,
                bounds.width, height3);

        int lastX = bounds.x + bounds.width;

        nextY += height3;

        g.setForegroundColor(FlowEditorConstants.TOP_NAV_PANE_BOTTOM_BORDER_COLOR);
        g.drawLine(bounds.x, nextY, lastX, nextY);
    }
}
