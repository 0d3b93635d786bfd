package com.bea.workshop.netui.ui.swing;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * Border with a top edge only: the title text, followed by a one-pixel line that runs to the right
 * edge. The left, right and bottom insets are zero.
 */
public class TitledTopBorder extends AbstractBorder {
    private String _title;
    private Font _titleFont;
    private int _titleWidth;
    private int _titleHeight;
    private int _indent = 0;
    private int _lineYLocation;

    public TitledTopBorder(String title, int indent) {
        setTitle( title, true );
        _indent = indent;
    }

    public TitledTopBorder(String title, boolean bold ) {
        setTitle( title, bold );
    }

    public TitledTopBorder(String title) {
        this( title, 0 );
    }

    public void setTitle( String title, boolean bold ) {
        _title = title;
        // Fonts are measured with a new JLabel, so the size comes from the default label font and
        // not from the bordered component.
        JLabel label = new JLabel();
        Font font = label.getFont();
        if (bold) {
            font = new Font( font.getName(), Font.BOLD, font.getSize());
        } else {
            font = new Font( font.getName(), Font.PLAIN, font.getSize());
        }
        FontMetrics metrics = label.getFontMetrics( font );
        _titleWidth  = metrics.stringWidth( _title );
        _titleHeight = metrics.getHeight();
        // Places the line at half the ascent above the text baseline. For example, height 16,
        // leading 0 and ascent 12 give 16 - 0 - 6 = 10.
        _lineYLocation = _titleHeight - metrics.getLeading() - metrics.getAscent() / 2;
        _titleFont = font;
    }

    public void setTitle( String title ) {
        setTitle( title, true );
    }

    public String getTitle() {
        return _title;
    }

    /**
     * Paints the border for the specified component with the
     * specified position and size.
     * @param c the component for which this border is being painted
     * @param g the paint graphics
     * @param x the x position of the painted border
     * @param y the y position of the painted border
     * @param width the width of the painted border
     * @param height the height of the painted border
     */
    public void paintBorder( Component c, Graphics g, int x, int y, int width, int height ) {
        g.setColor( UIManager.getColor("Panel.foreground") );
        g.setFont( _titleFont );
        // The baseline sits at _titleHeight, so descenders fall into the extra 6 pixels of the top
        // inset.
        g.drawString( _title, x+_indent, y+_titleHeight );
        g.setColor( UIManager.getColor("MiniFrame.inactiveBorder") );
        // The line starts 4 pixels after the title, and its width is reduced by the same offset so
        // it ends at x + width.
        g.fillRect( x + _titleWidth + 4 + _indent, y + _lineYLocation, width-_titleWidth - 4 - _indent, 1 );
    }

    /**
     * Returns the insets of this border, which leave room for the title at the top.
     * @param c the component for which this border insets value applies
     * @return a new <code>Insets</code> object
     */
    public Insets getBorderInsets( Component c ) {
        return new Insets( _titleHeight+6, 0, 0, 0 );
    }

    public Insets getBorderInsets( Component c, Insets insets ) {
        insets.top = _titleHeight + 6;
        insets.bottom = 0;
        insets.right = 0;
        insets.left = 0;
        return insets;
    }
}
