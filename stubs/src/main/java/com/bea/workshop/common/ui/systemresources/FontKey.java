/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.systemresources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Names a font by its font data; the font itself is shared by all keys of the same data and lives
 * as long as the display.
 */
public class FontKey {

    private static final Map<FontData, Font> _fonts = new ConcurrentHashMap<FontData, Font>();

    private final FontData _data;

    public FontKey(FontData data) {
        _data = data;
    }

    public Font getFont() {
        return _fonts.computeIfAbsent(_data, data -> new Font(Display.getDefault(), data));
    }
}
