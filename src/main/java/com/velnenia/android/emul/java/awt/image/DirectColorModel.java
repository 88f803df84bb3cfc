/*
 * Builds color models from mask arguments, but keeps only the bit count and whether alpha is
 * present. Those two values decide how ColorModel.getRGB treats the alpha byte.
 */
package com.velnenia.android.emul.java.awt.image;

import com.velnenia.android.emul.java.awt.color.ColorSpace;

/** Constructible color model; the masks are ignored except whether an alpha mask is present. */
public class DirectColorModel extends ColorModel {

    /**
     * This form has no alpha mask, so the model is always opaque.
     */
    public DirectColorModel(int pixelBits, int redMask, int greenMask, int blueMask) {
        super(pixelBits, false);
    }

    public DirectColorModel(int pixelBits, int redMask, int greenMask, int blueMask,
                            int alphaMask) {
        // Any nonzero alpha mask makes the model carry alpha.
        super(pixelBits, alphaMask != 0);
    }

    public DirectColorModel(ColorSpace colorSpace, int pixelBits, int redMask,
                            int greenMask, int blueMask, int alphaMask, boolean isAlphaPremultiplied,
                            int transferType) {
        super(pixelBits, alphaMask != 0);
    }
}
