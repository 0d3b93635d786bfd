package com.bea.workshop.netui.ui.views.overview.parts;

import com.bea.workshop.common.ui.systemresources.FontKey;
import com.bea.workshop.netui.ui.views.overview.figures.OverviewLinkFigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * The goal of a label layout manager is to layout all of the labels without
 * overlap.
 */

public abstract class OverviewLabelLayoutManager
{
    // stores the (x,y) location and
    // (w,h) size of the label that are currently on the page.
    protected HashMap<Label, Rectangle> _labelBounds = new HashMap<Label, Rectangle>();
    protected final int LABEL_WIDTH_DECREMENT = 10;
    /**
     * Step in pixels between candidate label positions.
     */
    protected final int INCREMENT = 2;

    public static final int ENDPOINT_PADDING = 15;   // amount of space in pixels to pad the end point of the link
    public static final int BEGINPOINT_PADDING = 15;   // amount of space in pixels to pad the beginning point of the link

    private static Font _selectedLabelFont;

    public OverviewLabelLayoutManager()
    {
    }

    public void reset()
    {
        _labelBounds.clear();
    }

    /**
     * Bold variant of the system font, created once and shared by all managers.
     * Display.getCurrent() is null off the UI thread, so the first call must come from the UI
     * thread.
     */
    public static Font getSelectedLabelFont()
   {
       if (_selectedLabelFont == null)
       {
           Font defaultLabelFont =  Display.getCurrent().getSystemFont();
           /* make the font We wish to use for label*/
           FontData[] fontData = defaultLabelFont.getFontData();
           FontData fd = new FontData(fontData[0].getName(), fontData[0].getHeight(), fontData[0].getStyle() | SWT.BOLD);
           _selectedLabelFont  = new FontKey(fd).getFont();
       }
       return _selectedLabelFont;
   }

   abstract public Rectangle layoutLinkLabel(OverviewLinkFigure linkFigure, Label label);

   // ---------------------------------------------------------------
   //  Helper functions
   // ---------------------------------------------------------------

   protected Dimension getLabelSize(Label label)
   {
        String labelText = label.getText();
        Dimension d = FigureUtilities.getStringExtents(labelText, getSelectedLabelFont());
        return d;
    }

    /**
     * True if rect overlaps any recorded label. With nothing recorded it is always false.
     */
    protected boolean intersectExistingLabelBounds(Rectangle rect)
    {
        boolean intersect = false;
        if (_labelBounds.size() == 0)
        {
            return intersect;
        }
        for ( Map.Entry<Label, Rectangle> pair : _labelBounds.entrySet() )
        {
            if (rect.intersects(pair.getValue()) )
            {
                intersect = true;
                break;
            }
        }
        return intersect;
    }

    /**
     * Returns a new list, so callers cannot change the recorded bounds through it.
     */
    public ArrayList<Rectangle> getLabelBounds()
    {
        return new ArrayList<Rectangle>(_labelBounds.values());
    }

    public ArrayList<Label> getLinkLabels()
    {
        return new ArrayList<Label>(_labelBounds.keySet());
    }
}
