package com.velnenia.android.emul.javax.sound.sampled;

/** Thrown when audio data cannot be parsed. */
public class UnsupportedAudioFileException extends Exception {
    /**
     * parse throws this for non-WAV data and unsupported encodings.
     */
    public UnsupportedAudioFileException() { super(); }
    public UnsupportedAudioFileException(String message) { super(message); }
}
