/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.systemresources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Names a colour by its red, green and blue values; the colour itself is shared by all keys of the
 * same value and is never disposed by its users.
 */
public class ColorKey {

    private static final Map<RGB, Color> _colors = new ConcurrentHashMap<RGB, Color>();

    private final RGB _rgb;

    public ColorKey(int red, int green, int blue) {
        _rgb = new RGB(red, green, blue);
    }

    public Color getColor() {
        return _colors.computeIfAbsent(_rgb, Color::new);
    }
}
