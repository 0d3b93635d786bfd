/*
 * Converts colors between packed 0xRRGGBB values and an integer hue, luminance and saturation
 * triple, and blends two colors into a third. fromRGB derives the triple from the largest and
 * smallest channels and stores it through the clamping setters, and asRGB reverses this sector by
 * sector. Hue runs 0..191 around a circle of six 32-step sectors, with blue at 0, red at 64 and
 * green at 128. Luminance and saturation run 0..255.
 */
package com.bea.workshop.netui.ui.swing.util;

import java.awt.Color;

public class HueLumSat {
    
    public static final int LUM_MAX = 255;
    public static final int LUM_MIN = 0;
    public static final int SAT_MAX = 255;
    public static final int SAT_MIN = 0;
    public static final int HUE_RED = 64;
    public static final int HUE_GREEN = 128;
    public static final int HUE_BLUE = 0;
    public static final int HUE_BLUE2 = 192;
    /**
     * HUE_MOD is 192, the length of the hue circle. HUE_SIXTH is 32, one sector from a primary to
     * a secondary color.
     */
    public static final int HUE_MOD = HUE_BLUE2 - HUE_BLUE;
    public static final int HUE_SIXTH = HUE_MOD / 6;
    public static final int HUE_MAGENTA = HUE_SIXTH;
    public static final int HUE_YELLOW = 3 * HUE_SIXTH;
    public static final int HUE_CYAN = 5 * HUE_SIXTH;
    public static final int HUE_GRAY = 0;
    // color value across color circle (Hue), 
    // grayness of color (luminance), 
    // color saturation (non-gray-ness)
    protected int _hue;
    protected int _lum;
    protected int _sat;

    public HueLumSat() {
        _sat = 0;
        _lum = 0;
        _hue = 0;
    }

    public HueLumSat(byte h, byte l, byte s) {
        setHue(h);
        setLum(l);
        setSat(s);
    }

    public HueLumSat(Color color) {
        fromRGB(color.getRGB());
    }


    public HueLumSat(int rgb) {
        fromRGB(rgb);
    }

    public HueLumSat(HueLumSat hls) {
        _hue = hls._hue;
        _lum = hls._lum;
        _sat = hls._sat;
    }

    boolean equals(HueLumSat hls) {
        return _hue == hls._hue && _lum == hls._lum && _sat == hls._sat;
    }

    public void fromRGB(int r, int g, int b) {
        int dwLum, dwSat, dwHue, dwSatPoss, dwSatUse;
        int maxRGB = Math.max(Math.max(r, g), b);
        int minRGB = Math.min(Math.min(r, g), b);
        // Luminance is the midpoint of the largest and smallest channels. Saturation is the share
        // of the room between that midpoint and the nearer limit, 0 or 255, that the channels use,
        // scaled to 0..255.
        dwLum = (maxRGB + minRGB) / 2;

        if (dwLum >= 128) // Round off computation
        {
            dwSatUse = maxRGB - dwLum;
            dwSatPoss = 255 - dwLum;
            assert ((255 - maxRGB) <= minRGB);
        } else {
            dwSatUse = dwLum - minRGB;
            dwSatPoss = dwLum;
            assert ((255 - maxRGB) >= minRGB);
        }
        assert (dwSatUse <= dwSatPoss);

        // Black has luminance 0 and white has 255, so neither leaves any room. Saturation is set
        // to 255 here instead of dividing by zero.
        if (dwSatPoss == 0)
            dwSat = 255;
        else
            dwSat = (dwSatUse * 255) / dwSatPoss;

        // The smallest channel picks the part of the circle. Subtracting it leaves two offsets
        // whose ratio places the hue within a sector. Pure red, 255,0,0, takes this branch with b
        // at 0 and r at 255, which gives 64 - 0 = HUE_RED, luminance 127 and saturation 255. Equal
        // channels leave r at 0, so grays get hue 0.
        if (g == minRGB) {
            b -= g;
            r -= g;
            if (r == 0)
                dwHue = HUE_BLUE;
            else if (b >= r)
                dwHue = HUE_BLUE + (HUE_MAGENTA * r) / b;
            else
                dwHue = HUE_RED - (HUE_MAGENTA * b) / r;
        } else if (b == minRGB) {
            r -= b;
            g -= b;
            if (r >= g)
                dwHue = HUE_RED + (HUE_MAGENTA * g) / r;
            else
                dwHue = HUE_GREEN - (HUE_MAGENTA * r) / g;
        } else {
            b -= r;
            g -= r;
            if (g == 0)
                dwHue = HUE_BLUE;
            else if (g >= b)
                dwHue = HUE_GREEN + (HUE_MAGENTA * b) / g;
            else
                dwHue = HUE_BLUE2 - (HUE_MAGENTA * g) / b;
        }

        setHue(dwHue);
        setLum(dwLum);
        setSat(dwSat);
    }

    public void fromRGB(int rgb) {
        int r, g, b;
        r = (rgb >> 16) & 0xff;
        g = (rgb >> 8) & 0xff;
        b = rgb & 0xff;
        fromRGB(r, g, b);
    }

    public void fromRGB(Color color) {
        fromRGB(color.getRed(), color.getGreen(), color.getBlue());
    }

    public void set(int h, int l, int s) {
        setHue(h);
        setLum(l);
        setSat(s);
    }

    public void setHue(int dwH) {
        // Adding HUE_BLUE2 before the modulus wraps inputs from -192 upward into 0..191, so 192
        // becomes 0.
        _hue = (dwH + HUE_BLUE2) % HUE_MOD;
    }

    public void setLum(int dwL) {
        _lum = Math.min(Math.max(dwL, LUM_MIN), LUM_MAX);
    }

    public void setSat(int dwS) {
        _sat = Math.min(Math.max(dwS, SAT_MIN), SAT_MAX);
    }

    /**
     * The cast keeps only the low eight bits, so stored values above 127 come back negative; for
     * example, 200 becomes -56.
     */
    public byte hue() {
        return (byte) _hue;
    }

    public byte lum() {
        return (byte) _lum;
    }

    public byte sat() {
        return (byte) _sat;
    }

    public Color asColor() {
        int rgb = asRGB();
        return new Color(rgb);
    }

    public int asRGB() {
        int dwRed, dwGreen, dwBlue;
        int dwSatUsed, dwSatPoss;
        int dwLum = _lum, dwSat = _sat, dwHue = _hue;
        int dwMaxRGB, dwMinRGB;

        // The channels spread satUsed on either side of the luminance. The spread is capped by the
        // distance to the nearer of 0 and 255.
        dwSatPoss = Math.min(255 - dwLum, dwLum);
        dwSatUsed = Math.min(dwSatPoss, (dwSatPoss * dwSat) / 255);
        dwMaxRGB = dwLum + dwSatUsed;
        dwMinRGB = dwLum - dwSatUsed;
        // Each branch covers one 32-step sector. Two channels take the extremes and the third is
        // interpolated by how far the hue lies into the sector. For hue 64, luminance 127 and
        // saturation 255, the extremes are 254 and 0, and the second branch returns 254,0,0.
        if (dwHue <= HUE_SIXTH) {
            dwBlue = dwMaxRGB;
            dwGreen = dwMinRGB;
            dwRed = dwGreen + ((dwBlue - dwGreen) * (dwHue - HUE_BLUE))
                    / HUE_SIXTH;
        } else if (dwHue <= (2 * HUE_SIXTH)) {
            dwRed = dwMaxRGB;
            dwGreen = dwMinRGB;
            dwBlue = dwGreen + ((dwRed - dwGreen) * (HUE_RED - dwHue))
                    / HUE_SIXTH;
        } else if (dwHue <= (3 * HUE_SIXTH)) {
            dwRed = dwMaxRGB;
            dwBlue = dwMinRGB;
            dwGreen = dwBlue + ((dwRed - dwBlue) * (dwHue - HUE_RED))
                    / HUE_SIXTH;
        } else if (dwHue <= (4 * HUE_SIXTH)) {
            dwGreen = dwMaxRGB;
            dwBlue = dwMinRGB;
            dwRed = dwBlue + ((dwGreen - dwBlue) * (HUE_GREEN - dwHue))
                    / HUE_SIXTH;
        } else if (dwHue <= (5 * HUE_SIXTH)) {
            dwGreen = dwMaxRGB;
            dwRed = dwMinRGB;
            dwBlue = dwRed + ((dwGreen - dwRed) * (dwHue - HUE_GREEN))
                    / HUE_SIXTH;
        } else {
            dwBlue = dwMaxRGB;
            dwRed = dwMinRGB;
            dwGreen = dwRed + ((dwBlue - dwRed) * (HUE_BLUE2 - dwHue))
                    / HUE_SIXTH;
        }
        dwRed = Math.min(255, dwRed);
        dwGreen = Math.min(255, dwGreen);
        dwBlue = Math.min(255, dwBlue);

        // No alpha bits are set, so asColor yields an opaque Color.
        return (dwRed << 16) | (dwGreen << 8) | dwBlue;
    }

    /**
     * Averages saturation and luminance, and takes the hue at the middle of the longer arc between
     * the two hues. Red (64) and green (128) are 64 apart, so the wrap-around arc of 128 is used
     * and the hue becomes (128 + 64) % 192 = 0, which is blue.
     */
    public void makeThirdColor(HueLumSat hls1, HueLumSat hls2) {
        _sat = (hls1._sat + hls2._sat) / 2;
        _lum = (hls1._lum + hls2._lum) / 2;

        int h1 = hls1._hue;
        int h2 = hls2._hue;
        if (h1 > h2) {
            h1 = hls2._hue;
            h2 = hls1._hue;
        }
        int diff = (h2 - h1);
        if (diff >= HUE_MOD / 2)
            _hue = (h1 + diff / 2) % HUE_MOD;
        else {
            diff = HUE_MOD - diff;
            _hue = (h2 + diff / 2) % HUE_MOD;
        }
    }

    public static Color makeThirdColor(Color c1, Color c2) {
        HueLumSat hls1 = new HueLumSat(c1);
        HueLumSat hls2 = new HueLumSat(c2);
        HueLumSat hls3 = new HueLumSat();
        hls3.makeThirdColor(hls1, hls2);
        return hls3.asColor();
    }

}
