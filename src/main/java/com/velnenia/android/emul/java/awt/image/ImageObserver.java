package com.velnenia.android.emul.java.awt.image;

/** Image loading observer; images here load at once, so nothing is ever reported to it. */
public interface ImageObserver {
}
