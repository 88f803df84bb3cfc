package com.velnenia.android.emul.javax.sound.sampled;

import java.io.IOException;

/** A preloaded clip that can be started from frame zero or looped. */
public interface Clip extends DataLine {
    /** Loop count meaning "loop forever". */
    static final int LOOP_CONTINUOUSLY = -1;

    /** Opens the clip with {@code bufferSize} bytes of {@code data} from {@code offset}. */
    void open(AudioFormat format, byte[] data, int offset, int bufferSize)
            throws LineUnavailableException;

    /**
     * Opens the clip from an already decoded stream, whose reading may throw IOException.
     */
    void open(AudioInputStream stream)
            throws LineUnavailableException, IOException;

    /** Number of frames in the clip. */
    int getFrameLength();

    /**
     * The clip length as time, the counterpart of getFrameLength.
     */
    long getMicrosecondLength();

    void setFramePosition(int frames);

    /**
     * Moves the playback position by time instead of by frame.
     */
    void setMicrosecondPosition(long microseconds);

    /** Starts playback and loops it {@code count} times (-1 = forever). */
    void loop(int count);
}
