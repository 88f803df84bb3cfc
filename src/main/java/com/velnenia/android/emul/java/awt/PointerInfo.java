/*
 * Holds a pointer location fixed at construction and returns that same Point.
 */
package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.PointerInfo
 */
public class PointerInfo {
  private final Point location;

  PointerInfo(Point location) {
    this.location = location;
  }

  public Point getLocation() {
    return location;
  }
}
