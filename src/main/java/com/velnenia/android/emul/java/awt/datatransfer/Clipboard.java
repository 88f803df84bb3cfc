package com.velnenia.android.emul.java.awt.datatransfer;

import com.velnenia.android.emul.Host;

/**
 * emulates java.awt.datatransfer.Clipboard
 *
 * <p>The only clipboard made is Toolkit's system one, so every clipboard is the device's.
 */
public class Clipboard {
  /**
   * The name is not kept.
   */
  public Clipboard(String name) {
  }

  /**
   * The text goes to the device clipboard through Host; nothing is kept here.
   */
  public void setContents(String text) {
    Host.setClipboard(text);
  }
}
