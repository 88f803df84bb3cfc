package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.LayoutManager
 */
public interface LayoutManager {
}
