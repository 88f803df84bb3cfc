package com.velnenia.android.emul.javax.sound.midi;

/**
 * Stub of the JDK's {@code javax.sound.midi.Sequence}, holding the raw bytes
 * of a standard MIDI file.
 */
public class Sequence {
    /**
     * Creates an empty sequence.
     */
    protected Sequence() {
        // Zero bytes, which start() skips without playing anything.
        this(new byte[0]);
    }

    /**
     * Wraps the complete SMF bytes.
     *
     * @param data the staged MIDI file bytes
     */
    Sequence(byte[] data) {
        // The array is stored without copying; changing it later changes what start() writes out.
        this.data = data;
    }

    /** The staged SMF bytes. */
    final byte[] data;
}
