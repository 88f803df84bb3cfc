/*
 * Integer polygon kept as parallel x/y arrays plus a count. Only the first npoints entries are
 * vertices; the arrays may be longer. addPoint grows the storage, getBounds scans the used
 * vertices, and contains applies an even-odd crossing test.
 */
package com.velnenia.android.emul.java.awt;

import java.util.Arrays;

/**
 * emulates java.awt.Polygon
 */
public class Polygon implements Shape {
  public int[] xpoints;
  public int[] ypoints;
  public int npoints;

  public Polygon() {
    this.xpoints = new int[4];
    this.ypoints = new int[4];
  }

  public Polygon(int[] xpoints, int[] ypoints, int npoints) {
    this.npoints = npoints;
    // Copies only the first npoints values, padding with zeros when the inputs are shorter.
    this.xpoints = Arrays.copyOf(xpoints, npoints);
    this.ypoints = Arrays.copyOf(ypoints, npoints);
  }

  public void addPoint(int x, int y) {
    if (npoints >= xpoints.length) {
      // Doubles the capacity, with a minimum of 4, so arrays of length 0 also grow.
      int grown = Math.max(4, npoints * 2);
      xpoints = Arrays.copyOf(xpoints, grown);
      ypoints = Arrays.copyOf(ypoints, grown);
    }
    xpoints[npoints] = x;
    ypoints[npoints] = y;
    npoints++;
  }

  public void translate(int dx, int dy) {
    for (int i = 0; i < npoints; i++) {
      xpoints[i] += dx;
      ypoints[i] += dy;
    }
  }

  public void reset() {
    // Capacity and old values stay; only the count drops.
    npoints = 0;
  }

  @Override
  public Rectangle getBounds() {
    if (npoints == 0) {
      return new Rectangle();
    }
    int minX = Integer.MAX_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int maxY = Integer.MIN_VALUE;
    for (int i = 0; i < npoints; i++) {
      minX = Math.min(minX, xpoints[i]);
      maxX = Math.max(maxX, xpoints[i]);
      minY = Math.min(minY, ypoints[i]);
      maxY = Math.max(maxY, ypoints[i]);
    }
    // Width is max-min with no extra pixel, so x values 2..7 give width 5.
    return new Rectangle(minX, minY, maxX - minX, maxY - minY);
  }

  public boolean contains(int x, int y) {
    return contains((double) x, (double) y);
  }

  public boolean contains(Point point) {
    return contains(point.x, point.y);
  }

  @Override
  public boolean contains(double x, double y) {
    // Even-odd ray casting (the standard PNPOLY crossing test).
    boolean inside = false;
    // j trails i, so each vertex pairs with the one before it and the first vertex pairs with the
    // last. The y test admits only edges whose ends straddle y, which also keeps the divisor
    // non-zero. Points exactly on an edge may come out either way.
    for (int i = 0, j = npoints - 1; i < npoints; j = i++) {
      if ((ypoints[i] > y) != (ypoints[j] > y)
          && x < (xpoints[j] - xpoints[i]) * (y - ypoints[i]) / (ypoints[j] - ypoints[i]) + xpoints[i]) {
        inside = !inside;
      }
    }
    return inside;
  }
}
