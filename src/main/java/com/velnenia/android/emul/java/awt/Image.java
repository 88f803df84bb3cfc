/*
 * Abstract emulated image whose subclasses report its width and height, give a Graphics to draw on
 * it and an ImageProducer for its pixels.
 */
package com.velnenia.android.emul.java.awt;

import com.velnenia.android.emul.java.awt.image.ImageObserver;
import com.velnenia.android.emul.java.awt.image.ImageProducer;

/**
 * emulates java.awt.Image
 */
public abstract class Image {
  public abstract int getWidth(ImageObserver observer);

  public abstract int getHeight(ImageObserver observer);

  public abstract Graphics getGraphics();

  public abstract ImageProducer getSource();
}
