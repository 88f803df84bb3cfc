/*
 * Single-method source of a BufferedImage, implemented by BufferedImage itself and by
 * FilteredImageSource.
 */
package com.velnenia.android.emul.java.awt.image;

/** Image source (java.awt.image.ImageProducer). */
public interface ImageProducer {

    BufferedImage produce();
}
