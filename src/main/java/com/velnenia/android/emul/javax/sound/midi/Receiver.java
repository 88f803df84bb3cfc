package com.velnenia.android.emul.javax.sound.midi;

/**
 * Stub of the JDK's {@code javax.sound.midi.Receiver}, the sink for MIDI messages.
 */
public interface Receiver extends AutoCloseable {
    /**
     * Sends a MIDI message to the receiver.
     *
     * @param message the MIDI message to deliver
     * @param timestamp the time stamp in microseconds
     */
    void send(MidiMessage message, long timestamp);

    /**
     * Closes the receiver.
     */
    void close();
}
