package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.Cursor
 */
public class Cursor {
  private final int type;

  /**
   * -1 is a custom cursor, as Toolkit makes them.
   */
  public Cursor(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
