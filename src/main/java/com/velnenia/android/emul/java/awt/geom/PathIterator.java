package com.velnenia.android.emul.java.awt.geom;

/**
 * emulates java.awt.geom.PathIterator
 */
public interface PathIterator {
  int SEG_MOVETO = 0;
  int SEG_LINETO = 1;
  int SEG_CLOSE = 4;

  boolean isDone();

  void next();

  /**
   * Writes the segment's end point into coords[0] and coords[1] (nothing for SEG_CLOSE) and
   * returns the segment type.
   */
  int currentSegment(double[] coords);
}
