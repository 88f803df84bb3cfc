/*
 * A single shared toolkit for a headless host. Images are loaded through Images.read and
 * BufferedImage.decode. Screen size comes from Host.screen(). The event queue and clipboard are
 * static objects handed out on every call. File and URL loads turn any exception into
 * BufferedImage.brokenImage(), while the byte-array overloads return whatever decode gives.
 */
package com.velnenia.android.emul.java.awt;

import com.velnenia.android.emul.Host;
import com.velnenia.android.emul.Images;
import com.velnenia.android.emul.java.awt.datatransfer.Clipboard;
import com.velnenia.android.emul.java.awt.image.BufferedImage;
import com.velnenia.android.emul.java.awt.image.ImageObserver;
import com.velnenia.android.emul.java.awt.image.ImageProducer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * emulates java.awt.Toolkit
 */
public class Toolkit {
  private static final Toolkit INSTANCE = new Toolkit();
  private static final EventQueue QUEUE = new EventQueue();
  private static final Clipboard CLIPBOARD = new Clipboard("System");

  protected Toolkit() {
    // Shared instance only.
  }

  public static Toolkit getDefaultToolkit() {
    return INSTANCE;
  }

  public Image getImage(String path) {
    try {
      // Any failure, a missing file included, yields the broken image rather than an exception.
      return BufferedImage.decode(Images.read(new File(path)));
    } catch (Exception e) {
      return BufferedImage.brokenImage();
    }
  }

  public Image getImage(URL url) {
    return createImage(url);
  }

  public Image createImage(String path) {
    return getImage(path);
  }

  public Image createImage(URL url) {
    // try-with-resources closes the stream whether decoding succeeds or throws.
    try (InputStream in = url.openStream()) {
      return BufferedImage.decode(Images.read(in));
    } catch (Exception e) {
      return BufferedImage.brokenImage();
    }
  }

  public Image createImage(byte[] imagedata) {
    return BufferedImage.decode(imagedata);
  }

  public Image createImage(byte[] imagedata, int imageoffset, int imagelength) {
    // Copies the slice out first. System.arraycopy throws when offset plus length runs past the
    // array, and a negative length fails at allocation.
    byte[] data = new byte[imagelength];
    System.arraycopy(imagedata, imageoffset, data, 0, imagelength);
    return BufferedImage.decode(data);
  }

  public Image createImage(ImageProducer producer) {
    return producer.produce();
  }

  public Clipboard getSystemClipboard() {
    return CLIPBOARD;
  }

  public EventQueue getSystemEventQueue() {
    return QUEUE;
  }

  public Dimension getScreenSize() {
    // Queries the host screen on each call, so the size follows the screen.
    return new Dimension(Host.screen().getWidth(), Host.screen().getHeight());
  }

  public Cursor createCustomCursor(Image cursor, Point hotSpot, String name) {
    // The image, hot spot and name are ignored.
    return new Cursor(-1);
  }

  public Dimension getBestCursorSize(int preferredWidth, int preferredHeight) {
    // Echoes the requested size back unchanged.
    return new Dimension(preferredWidth, preferredHeight);
  }

  public void beep() {
    // Headless: nothing to buzz.
  }

  public int checkImage(Image image, int width, int height, ImageObserver observer) {
    // Reports the image as fully loaded.
    return 32;
  }

  public boolean getLockingKeyState(int keyCode) {
    return false;
  }

  public int getScreenResolution() {
    return 96;
  }

  public boolean prepareImage(Image image, int width, int height, ImageObserver observer) {
    // Reports the image ready without preparing anything.
    return true;
  }

  public void sync() {
    // Nothing is ever lingering behind a device.
  }
}
