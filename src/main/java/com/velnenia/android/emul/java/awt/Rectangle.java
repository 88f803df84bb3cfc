/*
 * Mutable integer rectangle with public fields; the no-argument form leaves all four at zero, the
 * other stores its arguments as given.
 */
package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.Rectangle
 */
public class Rectangle {
  public int x;
  public int y;
  public int width;
  public int height;

  public Rectangle() {
  }

  public Rectangle(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
