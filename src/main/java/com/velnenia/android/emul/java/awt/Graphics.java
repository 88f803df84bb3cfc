package com.velnenia.android.emul.java.awt;

import com.velnenia.android.emul.java.awt.image.ImageObserver;

/**
 * emulates java.awt.Graphics
 */
public abstract class Graphics {
  public abstract Graphics create();

  public abstract void fillRect(int x, int y, int width, int height);

  public abstract void clearRect(int x, int y, int width, int height);

  public abstract void drawLine(int x1, int y1, int x2, int y2);

  /**
   * y is the baseline of the text.
   */
  public abstract void drawString(String text, int x, int y);

  /**
   * The image is scaled to width by height.
   */
  public abstract boolean drawImage(Image image, int x, int y, int width, int height,
      ImageObserver observer);
}
