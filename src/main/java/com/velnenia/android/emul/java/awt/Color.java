package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.Color
 */
public class Color {
  public static final Color black = new Color(0);

  private final int argb;

  /**
   * The colour is opaque; the top byte of rgb is ignored. Example: 0x336699 gives 0xFF336699.
   */
  public Color(int rgb) {
    this.argb = 0xFF000000 | rgb;
  }

  public int getRGB() {
    return argb;
  }
}
