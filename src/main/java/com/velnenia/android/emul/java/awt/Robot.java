package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.Robot (headless)
 */
public class Robot {
  public Robot() throws AWTException {
    // Headless host: there is no display to drive.
  }

  public Color getPixelColor(int x, int y) {
    // This is always black, whatever the coordinates.
    return Color.black;
  }

  public void delay(int milliseconds) {
    // No input device to keep in step with.
  }
  
  public void mouseMove(int x, int y) {
    // No input device to keep in step with.
  }  
}
