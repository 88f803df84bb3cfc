/*
 * Holds a composite rule number and an extra alpha, neither checked; Graphics2D.alpha reads the
 * alpha.
 */
package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.AlphaComposite
 *
 * <p>Rule numbers are the JDK's: 1 CLEAR, 2 SRC, 3 SRC_OVER.
 */
public final class AlphaComposite implements Composite {
  private final int rule;
  private final float alpha;

  private AlphaComposite(int rule, float alpha) {
    this.rule = rule;
    this.alpha = alpha;
  }

  /**
   * Builds a new object on every call; nothing is cached or shared.
   */
  public static AlphaComposite getInstance(int rule, float alpha) {
    return new AlphaComposite(rule, alpha);
  }

  public int getRule() {
    return rule;
  }

  public float getAlpha() {
    return alpha;
  }
}
