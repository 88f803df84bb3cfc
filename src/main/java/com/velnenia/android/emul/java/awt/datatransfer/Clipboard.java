package com.velnenia.android.emul.java.awt.datatransfer;

/**
 * emulates java.awt.datatransfer.Clipboard
 *
 * <p>The only clipboard made is Toolkit's system one; nothing is written to it.
 */
public class Clipboard {
  /**
   * The name is not kept.
   */
  public Clipboard(String name) {
  }
}
