package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.Frame
 */
public class Frame extends Window {
  public Frame() {
    // The title stays the empty string that Window starts with.
  }

  public Frame(String title) {
    this.title = title;
  }
}
