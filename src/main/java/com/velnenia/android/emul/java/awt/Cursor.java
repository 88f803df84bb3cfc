package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.Cursor
 */
public class Cursor {
  /**
   * -1 is a custom cursor, as Toolkit makes them; the type is not kept.
   */
  public Cursor(int type) {
  }
}
