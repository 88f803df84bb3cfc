package com.velnenia.android.emul.javax.sound.midi;

/**
 * Stub of the JDK's {@code javax.sound.midi.Transmitter}, the source half
 * of a MIDI connection.
 */
public interface Transmitter extends AutoCloseable {
    void setReceiver(Receiver receiver);
    Receiver getReceiver();
    /**
     * Declared without a checked exception, so closing needs no catch.
     */
    void close();
}
