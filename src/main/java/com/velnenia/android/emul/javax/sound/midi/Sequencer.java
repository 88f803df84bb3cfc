package com.velnenia.android.emul.javax.sound.midi;

/**
 * Stub of the JDK's {@code javax.sound.midi.Sequencer}.
 *
 * <p>The one implementation, {@link AndroidSequencer}, plays a
 * {@link Sequence} through the platform's MediaPlayer.
 */
public interface Sequencer extends MidiDevice {
    /**
     * Looping is on or off here: -1 and any other nonzero count loop forever.
     */
    int LOOP_CONTINUOUSLY = -1;

    boolean isRunning();

    /**
     * Sets the loop count for this sequencer; a count of {@code 0} plays once,
     * anything else loops.
     *
     * @param count the loop count, {@code 0} for no looping
     */
    void setLoopCount(int count);

    /**
     * Stages a Sequence to be played.
     *
     * @param sequence the sequence to play
     */
    void setSequence(Sequence sequence) throws InvalidMidiDataException;

    /**
     * Each start() restarts the staged sequence from the beginning, replacing current playback.
     */
    void start();
    void stop();
}
