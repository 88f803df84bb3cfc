/*
 * Serves a fixed byte array of audio as an InputStream, tracking a read position and reporting the
 * frame count from the format's frame size.
 */
package com.velnenia.android.emul.javax.sound.sampled;

import java.io.InputStream;

/**
 * Stub of the JDK's {@code javax.sound.sampled.AudioInputStream}, reading
 * from an in-memory byte array of audio data in a given format.
 */
public class AudioInputStream extends InputStream {
    public AudioInputStream(AudioFormat format, byte[] data) {
        this.format = format;
        this.data = data;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public long getFrameLength() {
        // A frame size of zero or less counts bytes instead; otherwise 100 bytes at 4 bytes per
        // frame gives 25, and any partial frame is dropped.
        return format.getFrameSize() <= 0
                ? data.length : data.length / format.getFrameSize();
    }

    @Override
    public int read() {
        return position < data.length ? data[position++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (position >= data.length) return -1;
        // With 4 bytes left, a 10-byte request copies 4, and once the end is reached -1 is
        // returned instead.
        int n = Math.min(length, data.length - position);
        System.arraycopy(data, position, buffer, offset, n);
        position += n;
        return n;
    }

    @Override
    public int available() {
        return data.length - position;
    }

    @Override
    public void close() {
    }

    protected AudioFormat format;
    final byte[] data;
    private int position;
}
