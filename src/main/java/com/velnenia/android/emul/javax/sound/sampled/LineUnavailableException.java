package com.velnenia.android.emul.javax.sound.sampled;

/** Thrown when a requested line cannot be provided. */
public class LineUnavailableException extends Exception {
    /**
     * Both constructors only forward to Exception and take no cause.
     */
    public LineUnavailableException() { super(); }
    public LineUnavailableException(String message) { super(message); }
}
