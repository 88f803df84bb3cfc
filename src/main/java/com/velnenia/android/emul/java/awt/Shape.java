/*
 * Minimal shape contract: implementors supply integer bounds and a point test. Every other query
 * here is derived from those two.
 */
package com.velnenia.android.emul.java.awt;

import com.velnenia.android.emul.java.awt.geom.AffineTransform;
import com.velnenia.android.emul.java.awt.geom.PathIterator;
import com.velnenia.android.emul.java.awt.geom.Point2D;
import com.velnenia.android.emul.java.awt.geom.Rectangle2D;

/**
 * emulates java.awt.Shape
 */
public interface Shape {
  Rectangle getBounds();

  default Rectangle2D getBounds2D() {
    Rectangle bounds = getBounds();
    return new Rectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
  }

  boolean contains(double x, double y);

  default boolean contains(Point2D point) {
    return contains(point.getX(), point.getY());
  }

  /**
   * Containment of a rectangle is judged by its four corner points alone.
   */
  default boolean contains(double x, double y, double width, double height) {
    return contains(x, y) && contains(x + width, y)
        && contains(x, y + height) && contains(x + width, y + height);
  }

  default boolean contains(Rectangle2D rect) {
    return contains(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
  }

  /**
   * Uses the bounding box, so it can report an overlap where the shape itself has none.
   */
  default boolean intersects(double x, double y, double width, double height) {
    return getBounds2D().intersects(x, y, width, height);
  }

  default boolean intersects(Rectangle2D rect) {
    return intersects(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
  }

  default PathIterator getPathIterator(AffineTransform transform) {
    // The path traced is that of the bounding rectangle.
    return getBounds2D().getPathIterator(transform);
  }

  default PathIterator getPathIterator(AffineTransform transform, double flatness) {
    // Flatness is ignored.
    return getPathIterator(transform);
  }
}
