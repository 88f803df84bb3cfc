package com.velnenia.android.emul.java.awt.color;

/**
 * emulates java.awt.color.ColorSpace
 */
public abstract class ColorSpace {
}
