/*
 * Abstract point whose subclasses give its double coordinates.
 */
package com.velnenia.android.emul.java.awt.geom;

/**
 * emulates java.awt.geom.Point2D
 */
public abstract class Point2D {
  public abstract double getX();

  public abstract double getY();
}
