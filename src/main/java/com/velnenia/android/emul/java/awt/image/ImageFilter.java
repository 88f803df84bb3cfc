package com.velnenia.android.emul.java.awt.image;

/** Whole-image filter pass; the default returns the image unchanged. */
public class ImageFilter {

    /**
     * Callers must accept either the same instance or a new image.
     */
    public BufferedImage filter(BufferedImage image) {
        return image;
    }
}
