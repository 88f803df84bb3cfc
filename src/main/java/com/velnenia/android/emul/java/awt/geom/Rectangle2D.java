package com.velnenia.android.emul.java.awt.geom;

/**
 * emulates java.awt.geom.Rectangle2D
 *
 * <p>It does not implement Shape: the Shape defaults ask getBounds2D() for intersects and
 * getPathIterator, and a Rectangle2D is itself the bounds.
 */
public abstract class Rectangle2D {
  public abstract double getX();

  public abstract double getY();

  public abstract double getWidth();

  public abstract double getHeight();

  /**
   * As in the JDK, an empty rectangle on either side never intersects, and rectangles that only
   * share an edge do not intersect: (0,0,10,10) and (10,0,5,5) give false.
   */
  public boolean intersects(double x, double y, double width, double height) {
    double x0 = getX();
    double y0 = getY();
    return width > 0 && height > 0 && getWidth() > 0 && getHeight() > 0
        && x + width > x0 && y + height > y0 && x < x0 + getWidth() && y < y0 + getHeight();
  }

  /**
   * The outline runs clockwise from the top-left corner back to it, then closes; a negative
   * size gives no segments. The transform can only be the identity, so it is not applied.
   */
  public PathIterator getPathIterator(AffineTransform transform) {
    double x = getX();
    double y = getY();
    double r = x + getWidth();
    double b = y + getHeight();
    double[] points = {x, y, r, y, r, b, x, b, x, y};
    boolean empty = getWidth() < 0 || getHeight() < 0;
    return new PathIterator() {
      private int index = empty ? 6 : 0;

      @Override
      public boolean isDone() {
        return index > 5;
      }

      @Override
      public void next() {
        index++;
      }

      @Override
      public int currentSegment(double[] coords) {
        if (index == 5) {
          return SEG_CLOSE;
        }
        coords[0] = points[index * 2];
        coords[1] = points[index * 2 + 1];
        return index == 0 ? SEG_MOVETO : SEG_LINETO;
      }
    };
  }

  /**
   * emulates java.awt.geom.Rectangle2D.Double
   */
  public static class Double extends Rectangle2D {
    public double x;
    public double y;
    public double width;
    public double height;

    public Double(double x, double y, double width, double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }

    @Override
    public double getX() {
      return x;
    }

    @Override
    public double getY() {
      return y;
    }

    @Override
    public double getWidth() {
      return width;
    }

    @Override
    public double getHeight() {
      return height;
    }
  }
}
