/*
 * Shows text in blue with a one-pixel underline by installing a label UI whose enabled-text
 * painter draws the string and then a rule beneath it; disabled text keeps the base UI's painting.
 */
package com.bea.workshop.netui.ui.swing.widgets;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label with a colored and underlined text rendering style
 */
public class UnderlineTextLabel extends JLabel
{
    private static final long serialVersionUID = 1L;
	static final Color LABEL_COLOR = Color.blue;


    public UnderlineTextLabel (String text)
    {
        setUI(new UnderlineLabelUI()); // overide the paintText method in LabelUI
        setForeground(LABEL_COLOR);
        setText(text);
    }


    public static class UnderlineLabelUI extends BasicLabelUI
    {

        @Override
		protected void paintEnabledText(JLabel l, Graphics g,
                                    String s, int textX, int textY)
        {
            g.setColor(l.getForeground());
            g.drawString(s, textX, textY);
            FontMetrics fm = g.getFontMetrics();
            int underlineRectWidth = fm.stringWidth(s);
            int underlineRectHeight = 1;
            // The rule spans the measured string width and sits one pixel above the bottom of the
            // descent: with baseline 20 and descent 4 it fills row 23.
            g.fillRect(textX, textY + fm.getDescent() - 1,
                       underlineRectWidth, underlineRectHeight);
        }
    }

    
}
