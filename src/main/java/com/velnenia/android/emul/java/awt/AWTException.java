/*
 * A checked exception that only carries the message handed to Exception.
 */
package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.AWTException
 */
public class AWTException extends Exception {
  public AWTException(String message) {
    super(message);
  }
}
