package com.velnenia.android.emul.java.awt.event;

/**
 * emulates java.awt.event.WindowListener
 *
 * <p>Headless: there are no window events, so the listener declares none.
 */
public interface WindowListener {
}
