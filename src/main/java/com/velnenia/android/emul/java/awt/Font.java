package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.Font
 */
public class Font {
  private final String name;
  private final int style;
  private final int size;

  /**
   * Style bits are the JDK's: 1 bold, 2 italic, so 3 is both.
   */
  public Font(String name, int style, int size) {
    this.name = name;
    this.style = style;
    this.size = size;
  }

  public String getName() {
    return name;
  }

  public boolean isBold() {
    return (style & 1) != 0;
  }

  public boolean isItalic() {
    return (style & 2) != 0;
  }

  public int getSize() {
    return size;
  }
}
