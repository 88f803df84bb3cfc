package com.velnenia.android.emul.javax.sound.midi;

/**
 * Stub of the JDK's {@code javax.sound.midi.MidiUnavailableException}, raised
 * when a MIDI device cannot be obtained.
 */
public class MidiUnavailableException extends Exception {
    /**
     * Creates an exception with no message.
     */
    public MidiUnavailableException() {}

    /**
     * Creates an exception with the given message.
     *
     * @param message the detail message
     */
    public MidiUnavailableException(String message) {
        // Nothing in the emulated MidiSystem throws this; the throws clauses keep JDK-style call
        // sites compiling.
        super(message);
    }
}
