/*
 * Describes a pixel format only by its bit count and whether it carries alpha. getRGB uses that
 * flag to fill in an opaque alpha byte.
 */
package com.velnenia.android.emul.java.awt.image;

/** Minimal ARGB color model. */
public abstract class ColorModel {

    /**
     * Shared default, created on first request as a 32-bit model with an alpha mask.
     */
    private static ColorModel rgbDefault;

    protected final int pixelBits;
    protected final boolean hasAlpha;

    protected ColorModel(int pixelBits, boolean hasAlpha) {
        this.pixelBits = pixelBits;
        this.hasAlpha = hasAlpha;
    }

    public static ColorModel getRGBdefault() {
        if (rgbDefault == null) {
            rgbDefault = new DirectColorModel(32, 0xff0000, 0xff00, 0xff, 0xff000000);
        }
        return rgbDefault;
    }

    public boolean hasAlpha() {
        return hasAlpha;
    }

    public int getPixelSize() {
        return pixelBits;
    }

    public SampleModel createCompatibleSampleModel(int w, int h) {
        return new SampleModel(w, h);
    }

    /**
     * For an opaque model, 0x123456 becomes 0xFF123456.
     */
    public int getRGB(int pixel) {
        return hasAlpha ? pixel : (pixel | 0xff000000);
    }
}
