package com.velnenia.android.emul.javax.sound.midi;

import com.velnenia.android.emul.Images;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stub of the JDK's {@code javax.sound.midi.MidiSystem}.
 *
 * <p>Every device lookup delegates to the one shared Sequencer, and
 * {@link #getSequence(java.io.InputStream)} does not parse the file beyond
 * its header.
 */
public final class MidiSystem {
    private MidiSystem() {}

    /**
     * Gets the shared sequencer's receiver, which applies channel-volume
     * messages to the music.
     *
     * @return the emulation-backed receiver
     * @throws MidiUnavailableException if no MIDI device is available
     */
    public static Receiver getReceiver() throws MidiUnavailableException {
        // Every caller gets the same volume receiver of the one shared sequencer.
        return SEQUENCER.getReceiver();
    }

    /**
     * Gets the one emulated sequencer shared for all playback.
     *
     * @return the shared sequencer
     * @throws MidiUnavailableException if no sequencer is available
     */
    public static Sequencer getSequencer() throws MidiUnavailableException {
        return SEQUENCER;
    }

    /**
     * Gets the shared sequencer.
     *
     * @param connected ignored by the emulation
     * @return the shared sequencer
     * @throws MidiUnavailableException if no sequencer is available
     */
    public static Sequencer getSequencer(boolean connected) throws MidiUnavailableException {
        return SEQUENCER;
    }

    /**
     * Pauses or resumes music playback.
     *
     * @param pause {@code true} to pause, {@code false} to resume
     */
    public static void pauseMusic(boolean pause) {
        // The pause state persists: music started while paused is held until pauseMusic(false).
        SEQUENCER.pause(pause);
    }

    /**
     * Reads a Sequence from an input stream; the MIDI bytes are read but not
     * parsed since the emulated sequencer plays them directly.
     *
     * @param stream the MIDI file stream to read
     * @return the sequence
     * @throws InvalidMidiDataException if the stream holds no SMF header
     * @throws IOException if reading the stream fails
     */
    public static Sequence getSequence(InputStream stream) throws InvalidMidiDataException, IOException {
        // Check the four-byte SMF header; the rest is not parsed
        byte[] data = Images.read(stream);
        // Only the 'MThd' magic is checked; a file damaged past it fails silently inside start()
        // instead of here.
        if (data.length < 4
                || data[0] != 'M' || data[1] != 'T' || data[2] != 'h' || data[3] != 'd') {
            throw new InvalidMidiDataException("Not a MIDI file");
        }
        return new Sequence(data);
    }

    /**
     * One instance serves every caller, so only one sequence plays at a time; each start()
     * replaces the previous music.
     */
    private static final AndroidSequencer SEQUENCER = new AndroidSequencer();

}
