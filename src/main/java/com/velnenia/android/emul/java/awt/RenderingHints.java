/*
 * Hint table as a HashMap from Key objects to plain string values. Keys compare by identity, so
 * only the shared constants declared here match themselves. Values are Strings, so any equal
 * string matches them when the map compares values.
 */
package com.velnenia.android.emul.java.awt;

import java.util.HashMap;

/**
 * emulates java.awt.RenderingHints
 */
public class RenderingHints extends HashMap<Object, Object> {
  public static class Key {
    private final int id;

    protected Key(int id) {
      this.id = id;
    }

    @Override
    public int hashCode() {
      // Hashes by id but equals by identity: two Keys built with the same id share a bucket and
      // stay separate entries.
      return id;
    } 
    
    @Override
    public boolean equals(Object o) {
      return this == o;
    }
  }

  /**
   * Each constant has its own id from 1 to 9, so no two of them share a hash bucket.
   */
  public static final Key KEY_ANTIALIASING = new Key(1);
  public static final Key KEY_RENDERING = new Key(2);
  public static final Key KEY_DITHERING = new Key(3);
  public static final Key KEY_TEXT_ANTIALIASING = new Key(4);
  public static final Key KEY_INTERPOLATION = new Key(5);
  public static final Key KEY_ALPHA_INTERPOLATION = new Key(6);
  public static final Key KEY_COLOR_RENDERING = new Key(7);
  public static final Key KEY_STROKE_CONTROL = new Key(8);
  public static final Key KEY_FRACTIONALMETRICS = new Key(9);

  public static final Object VALUE_ANTIALIAS_ON = "antialias-on";
  public static final Object VALUE_ANTIALIAS_OFF = "antialias-off";
  public static final Object VALUE_ANTIALIAS_DEFAULT = "antialias-default";
  public static final Object VALUE_RENDER_SPEED = "render-speed";
  public static final Object VALUE_RENDER_QUALITY = "render-quality";
  public static final Object VALUE_RENDER_DEFAULT = "render-default";
  public static final Object VALUE_TEXT_ANTIALIAS_ON = "text-antialias-on";
  public static final Object VALUE_TEXT_ANTIALIAS_OFF = "text-antialias-off";
  public static final Object VALUE_INTERPOLATION_NEAREST_NEIGHBOR = "nearest";
  public static final Object VALUE_INTERPOLATION_BILINEAR = "bilinear";
  public static final Object VALUE_INTERPOLATION_BICUBIC = "bicubic";
  public static final Object VALUE_STROKE_PURE = "stroke-pure";
  public static final Object VALUE_STROKE_NORMALIZE = "stroke-normalize";
  public static final Object VALUE_STROKE_DEFAULT = "stroke-default";
  public static final Object VALUE_COLOR_RENDER_QUALITY = "color-quality";
  public static final Object VALUE_ALPHA_INTERPOLATION_QUALITY = "alpha-quality";
  public static final Object VALUE_FRACTIONALMETRICS_ON = "fractional-on";

  public RenderingHints(Key key, Object value) {
    // A null key leaves the map empty.
    if (key != null) {
      put(key, value);
    }
  }
}
