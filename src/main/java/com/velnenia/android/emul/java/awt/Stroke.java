package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.Stroke
 */
public interface Stroke {
}
