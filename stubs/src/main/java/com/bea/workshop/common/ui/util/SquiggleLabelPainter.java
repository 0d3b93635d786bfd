/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.util;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;

/**
 * Paints the wavy underline that marks a label with problems on draw2d figures.
 */
public class SquiggleLabelPainter {

    private static final int STEP = 2;

    /** Paints a zig-zag line two pixels high from (x, y) over the width, in the colour. */
    public static void paintHorizontalBumpyLine(Graphics graphics, int x, int y, int width, Color color) {
        int count = width / STEP + 1;
        int[] points = new int[count * 2];
        for (int i = 0; i < count; i++) {
            points[2 * i] = x + Math.min(i * STEP, width);
            points[2 * i + 1] = y + (i % 2 == 0 ? 0 : STEP);
        }
        graphics.pushState();
        graphics.setForegroundColor(color);
        graphics.setLineWidth(1);
        graphics.drawPolyline(points);
        graphics.popState();
    }
}
