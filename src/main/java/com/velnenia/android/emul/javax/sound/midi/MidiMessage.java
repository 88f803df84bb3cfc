/*
 * Base for MIDI messages: it stores the raw bytes and their length, returns copies of them, and
 * reads the status from the first byte.
 */
package com.velnenia.android.emul.javax.sound.midi;

/**
 * Stub of the JDK's {@code javax.sound.midi.MidiMessage}.
 */
public abstract class MidiMessage implements Cloneable {
    protected byte[] data;
    protected int length;

    protected MidiMessage(byte[] data) {
        this.data = data;
        this.length = data == null ? 0 : data.length;
    }

    public byte[] getMessage() {
        byte[] copy = new byte[length];
        if (data != null) System.arraycopy(data, 0, copy, 0, length);
        return copy;
    }

    public int getStatus() {
        // Masking turns a signed byte such as -80 into status 176 (0xB0), and an empty message
        // reports 0.
        return length > 0 ? data[0] & 0xFF : 0;
    }

    public int getLength() {
        return length;
    }

    @Override
    public abstract Object clone();

}
