package com.velnenia.android.emul.java.awt.event;

import com.velnenia.android.emul.java.awt.Component;

/**
 * emulates java.awt.event.KeyEvent
 */
public class KeyEvent {
  /**
   * The key char of a key that types nothing.
   */
  public static final char CHAR_UNDEFINED = '\uffff';

  private final int modifiers;
  private final int keyCode;
  private final char keyChar;

  /**
   * The source, id and time are not kept. Modifiers take either of the JDK's bit sets: SHIFT 1 or
   * 64, CTRL 2 or 128, ALT 8 or 512.
   */
  public KeyEvent(Component source, int id, long when, int modifiers, int keyCode, char keyChar) {
    this.modifiers = modifiers;
    this.keyCode = keyCode;
    this.keyChar = keyChar;
  }

  public int getKeyCode() {
    return keyCode;
  }

  public char getKeyChar() {
    return keyChar;
  }

  public boolean isShiftDown() {
    return (modifiers & (1 | 64)) != 0;
  }

  public boolean isControlDown() {
    return (modifiers & (2 | 128)) != 0;
  }

  public boolean isAltDown() {
    return (modifiers & (8 | 512)) != 0;
  }
}
