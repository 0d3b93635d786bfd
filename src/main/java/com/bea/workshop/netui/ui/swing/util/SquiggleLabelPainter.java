package com.bea.workshop.netui.ui.swing.util;

import java.awt.Graphics;
import java.awt.Point;

public class SquiggleLabelPainter {

    private static int[] DEFAULT_SQUIGGLY_LINE_BUMPS = new int[]{0,1,2,1};

    public static void paintHorizontalBumpyLine(Graphics g, int x,  int y, int width) {
        paintHorizontalBumpyLine(g,x,y,width,DEFAULT_SQUIGGLY_LINE_BUMPS);
    }

    /**
     * Crude scribbly line painter...
     *
     * @param g the graphics to draw with
     * @param x starting x
     * @param y starting y
     * @param width width of line to draw
     * @param bumps bump heights; each x position uses the entry at that position modulo the number
     * of entries, so the values repeat along the line.
     */
    public static void paintHorizontalBumpyLine(Graphics g, int x,  int y, int width, int[] bumps) {
        Point p1 = new Point(x,y);
        Point p2;
        int bump;
        // Drawing starts one pixel right of x, clamped to 0 so the modulo index is never negative.
        // Bumps are chosen by absolute x, so separate calls keep the same phase.
        int xinc = Math.max(0,x+1);
        while (xinc <= (x+width)) {
            // bumps must be non-empty, because an empty array makes this modulo throw
            // ArithmeticException. With the default array, x 4 through 7 rise by 0, 1, 2 and 1
            // pixels above y.
            bump = bumps[ xinc % bumps.length ];
            p2 = new Point(xinc, y - bump);
            g.drawLine(p1.x,p1.y,p2.x,p2.y);
            p1 = p2;
            xinc++;
        }
    }
}
