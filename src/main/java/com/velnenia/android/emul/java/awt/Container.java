/*
 * A component that keeps its children in the order they were added.
 */
package com.velnenia.android.emul.java.awt;

import java.util.ArrayList;
import java.util.List;

/**
 * emulates java.awt.Container
 */
public class Container extends Component {
  private final List<Component> children = new ArrayList<>();

  /**
   * Appends with no null or duplicate check, and returns the same child that was passed in.
   */
  public Component add(Component child) {
    children.add(child);
    return child;
  }
}
