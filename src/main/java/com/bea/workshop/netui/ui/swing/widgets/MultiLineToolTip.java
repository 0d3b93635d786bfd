/*
 * Turns multi-line plain text into HTML when the text is set, so that Swing's tooltip renderer
 * breaks the lines. Single-line text, null and text that already starts with <html> pass through
 * unchanged.
 */
package com.bea.workshop.netui.ui.swing.widgets;

import java.awt.Color;

import javax.swing.JToolTip;

/**
 * A tooltip that shows each line of its text (lines split by '\n') on a line of its own.
 */
public class MultiLineToolTip extends JToolTip
{
    private static final long serialVersionUID = 1L;

    @Override
    public void setTipText(String tipText)
    {
        // Swing renders "<html>" text as HTML, so the line breaks become <br> after escaping.
        if (tipText != null && tipText.indexOf('\n') >= 0 && !tipText.startsWith("<html>"))
        {
            // The ampersand is escaped first so that the entities added after it are not escaped
            // twice; e.g. "a<b\nc" becomes "<html>a&lt;b<br>c</html>".
            tipText = "<html>" + tipText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\n", "<br>") + "</html>";
        }
        super.setTipText(tipText);
    }

    public void setBackgroundColor(Color color)
    {
        setBackground(color);
    }
}
