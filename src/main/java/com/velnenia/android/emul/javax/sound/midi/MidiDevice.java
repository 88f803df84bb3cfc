package com.velnenia.android.emul.javax.sound.midi;

/**
 * Stub of the JDK's {@code javax.sound.midi.MidiDevice}, the root of every MIDI
 * component.
 */
public interface MidiDevice extends AutoCloseable {
    /**
     * Declared without a checked exception, so try-with-resources on a device needs no catch.
     */
    void close();
    Receiver getReceiver() throws MidiUnavailableException;
    Transmitter getTransmitter() throws MidiUnavailableException;
    boolean isOpen();
    void open() throws MidiUnavailableException;
}
