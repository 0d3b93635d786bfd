package com.bea.workshop.netui.ui.swing.widgets;

import com.bea.workshop.netui.ui.swing.util.SquiggleLabelPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

/**
 * JLabel subclass that implements the squiggly under-line feature
 * used by the NetUI diagnostic tools on the palettes.  The intent is
 * that this looks like spell-checking feedback.
 */
public class SquiggleLabel extends JLabel {
    
    private static final long serialVersionUID = 1L;
	private Color _squiggleColor = Color.RED;
    private boolean _squiggleEnabled = false;

    public SquiggleLabel (String label) {
        super(label);
    }
    
    public void setSquiggleEnabled (boolean squiggleEnabled) {
        _squiggleEnabled = squiggleEnabled;
    }

    public boolean isSquiggleEnabled () {
        return _squiggleEnabled;
    }


    public void setSquiggleColor (Color color) {
        _squiggleColor = color;
    }

    public Color getSquiggleColor () {
        return _squiggleColor;
    }

    @Override
	public void paint (Graphics g) {
        super.paint(g);

        if (_squiggleEnabled) {
            Color oldColor = g.getColor();
            g.setColor(_squiggleColor);

            Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());

            Graphics2D g2d = (Graphics2D)g;
            int maxDescent = g2d.getFontMetrics().getMaxDescent();
            // This is the centred text's top plus its full height plus the max descent, less 2.
            // Height 20, font height 16, descent 4 gives 2 + 18 = 20.
            int height = ((getHeight() - g.getFontMetrics().getHeight()) / 2) +
                         (g.getFontMetrics().getHeight() + maxDescent - 2);

            Rectangle2D textRect =
                g.getFontMetrics().getStringBounds(getText(), g);

            // optimize if we can
            g2d.setRenderingHint
                (RenderingHints.KEY_ANTIALIASING,
                 RenderingHints.VALUE_ANTIALIAS_OFF);

            // if there's an icon adjust the x so we don't squiggle over it.
            int startX = (((getIcon() != null)) ? rect.x + 20 : rect.x);
                        
            SquiggleLabelPainter.paintHorizontalBumpyLine
                    (g, startX, rect.y + height, (int)textRect.getWidth());

            // The caller's colour is restored so later painting is unaffected.
            g.setColor(oldColor);
        }
    }
}
