package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.Panel
 */
public class Panel extends Container {
  public Panel() {
  }

  /**
   * The layout is not kept: headless, nothing is ever laid out.
   */
  public Panel(LayoutManager layout) {
  }
}
