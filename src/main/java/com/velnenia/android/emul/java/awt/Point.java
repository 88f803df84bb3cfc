/*
 * Mutable integer point with public x and y, both zero until assigned.
 */
package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.Point
 */
public class Point {
  public int x;
  public int y;
}
