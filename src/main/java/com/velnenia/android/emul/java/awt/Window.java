package com.velnenia.android.emul.java.awt;

import com.velnenia.android.emul.java.awt.event.WindowListener;

import java.util.ArrayList;
import java.util.List;

/**
 * emulates java.awt.Window
 */
public class Window extends Container {
  final List<WindowListener> windowListeners = new ArrayList<>();

  String title = "";

  public void addWindowListener(WindowListener l) {
    // Duplicates are kept, and removal drops only the first match.
    windowListeners.add(l);
  }

  public void removeWindowListener(WindowListener l) {
    windowListeners.remove(l);
  }

  public List<Image> getIconImages() {
    // A fresh empty list is returned on each call, so changes to it have no effect.
    return new ArrayList<>();
  }

  public void dispose() {
    // No native peer to destroy.
  }

  public boolean isActive() {
    // Both isActive and isFocused always report true.
    return true;
  }

  public boolean isFocused() {
    return true;
  }

  public void pack() {
    // Headless: there is no native peer to size to its contents.
  }

  public void setAlwaysOnTop(boolean alwaysOnTop) {
    // Headless: there is no window stacking.
  }

  public void setIconImage(Image image) {
    // No window chrome, hence nothing to iconify.
  }

  public void setIconImages(List<? extends Image> icons) {
    // No window chrome, hence nothing to iconify.
  }

  public void setLocationRelativeTo(Component c) {
    // Headless: location relative to a specific component is not applicable.
  }

  public void toFront() {
    // There is no window-over-window stacking here.
  }
}
