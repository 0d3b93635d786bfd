/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.util;

import org.eclipse.draw2d.Cursors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;

import com.bea.workshop.common.ui.systemresources.ColorKey;

/**
 * Cursors and colours of hyperlink-like labels.
 */
public interface LinkConstants {

    Cursor HAND_CURSOR = Cursors.HAND;

    Cursor ARROW_CURSOR = Cursors.ARROW;

    Color UN_VISISTED_LINK_COLOR = new ColorKey(0, 0, 0xee).getColor();

    Color VISISTED_LINK_COLOR = new ColorKey(0x55, 0x1a, 0x8b).getColor();
}
