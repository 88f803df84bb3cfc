package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.Component
 *
 * <p>Headless: a component only stands as a node of the tree (Host's root, an event's source).
 */
public class Component {
}
