package com.client;

import com.client.sign.Signlink;
import com.velnenia.android.emul.javax.sound.midi.MidiSystem;
import com.velnenia.android.emul.javax.sound.midi.Sequencer;
import com.velnenia.android.emul.javax.sound.sampled.AudioSystem;
import com.velnenia.android.emul.javax.sound.sampled.Clip;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Plays the songs and sound effects that the server asks for, read from the cache as
 * {@code songs/<id>.mid} and {@code sounds/<id>.wav}. A new song replaces the one playing; music
 * pauses and resumes with the app through MidiSystem.
 */
final class GameAudio {

	/** The one line that sounds play on; a new sound cuts off the one before it. */
	private static Clip line;

	private GameAudio() {}

	/** Plays song {@code id} in a loop. A missing or broken song is reported and leaves the last one playing. */
	static void playSong(int id) {
		try (InputStream in = new FileInputStream(Signlink.getCacheDirectory() + "songs/" + id + ".mid")) {
			Sequencer sequencer = MidiSystem.getSequencer();
			sequencer.setSequence(MidiSystem.getSequence(in));
			sequencer.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
			sequencer.start();
		} catch (Exception e) {
			System.err.println("Song " + id + ": " + e);
		}
	}

	/** Plays sound effect {@code id} once. */
	static void playSound(int id) {
		try {
			if (line == null) {
				line = AudioSystem.getClip();
			}
			line.open(AudioSystem.getAudioInputStream(new File(Signlink.getCacheDirectory() + "sounds/" + id + ".wav")));
			line.start();
		} catch (Exception e) {
			System.err.println("Sound " + id + ": " + e);
		}
	}
}
