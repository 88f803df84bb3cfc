package com.velnenia.android.emul.java.awt.event;

/**
 * emulates java.awt.event.MouseEvent
 */
public class MouseEvent {
  private final int button;
  private final int modifiersEx;

  /**
   * Buttons are 1 left, 2 middle, 3 right (0 none); the held buttons are the JDK's
   * BUTTON1/2/3_DOWN_MASK bits 0x400, 0x800 and 0x1000.
   */
  public MouseEvent(int button, int modifiersEx) {
    this.button = button;
    this.modifiersEx = modifiersEx;
  }

  public int getButton() {
    return button;
  }

  public int getModifiersEx() {
    return modifiersEx;
  }
}
