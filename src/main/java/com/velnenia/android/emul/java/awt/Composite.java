package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.Composite
 */
public interface Composite {
}
