/*
 * Maps an integer diagnostic code to a color: 0 gives the error code, 1 the warning code, 2 the
 * info code and any other value a pale tip color. For tooltips the chosen color keeps its hue but
 * gets fixed high saturation and luminance through HueLumSat.
 */
package com.bea.workshop.netui.ui.swing.util;

import java.awt.Color;

public class PrefsUtil {

    public static final String ERROR_COLOR_CODE = "#ff0000";
    public static final String WARNING_COLOR_CODE = "#96c896";
    public static final String INFO_COLOR_CODE = "#cc99bb";

    private static final Color REGULAR_TIP = new Color(0xFB, 0xF8, 0xDA);

    public static Color getDiagnosticColor(int compilerType) {
        return getDiagnosticColor(compilerType, false);
    }

    public static Color getDiagnosticColor(int compilerType, boolean isToolTip) {
        Color color;
        switch (compilerType) {
            case 0:
                color = Color.decode(ERROR_COLOR_CODE);
                break;
           case 1:
                color = Color.decode(WARNING_COLOR_CODE);
                break;
            case 2:
                color = Color.decode(INFO_COLOR_CODE);
                break;
            default:
                color = REGULAR_TIP;
        }

        // Saturation 220 and luminance 225 lighten the color, so error red comes back as
        // 250,200,200.
        if (isToolTip) {
            HueLumSat hls = new HueLumSat(color);
            hls.setSat(HueLumSat.SAT_MAX - 35);
            hls.setLum(HueLumSat.LUM_MAX - 30);
            color = hls.asColor();
        }

        return color;
    }
}
