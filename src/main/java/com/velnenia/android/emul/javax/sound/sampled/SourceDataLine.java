package com.velnenia.android.emul.javax.sound.sampled;

/** Interface for a line opened for streaming audio into the mixer. */
public interface SourceDataLine extends DataLine {
    void open(AudioFormat format) throws LineUnavailableException;

    /**
     * Like open(format), but with a requested buffer size in bytes.
     */
    void open(AudioFormat format, int bufferSize) throws LineUnavailableException;

    /** Streams PCM data. */
    int write(byte[] data, int offset, int length);
}
