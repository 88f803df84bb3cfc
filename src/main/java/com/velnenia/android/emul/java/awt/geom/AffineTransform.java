package com.velnenia.android.emul.java.awt.geom;

/**
 * emulates java.awt.geom.AffineTransform
 *
 * <p>Nothing here sets a transform, so every instance is the identity.
 */
public class AffineTransform {
}
