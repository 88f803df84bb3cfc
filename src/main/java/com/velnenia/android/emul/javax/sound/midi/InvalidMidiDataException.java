package com.velnenia.android.emul.javax.sound.midi;

/**
 * Stub of the JDK's {@code javax.sound.midi.InvalidMidiDataException}, raised
 * when MIDI data cannot be represented.
 */
public class InvalidMidiDataException extends Exception {
    /**
     * Creates an exception with no message.
     */
    public InvalidMidiDataException() {}

    /**
     * Creates an exception with the given message.
     *
     * @param message the detail message
     */
    public InvalidMidiDataException(String message) {
        // The message becomes getMessage(); getSequence uses it when the SMF header is missing.
        super(message);
    }
}
