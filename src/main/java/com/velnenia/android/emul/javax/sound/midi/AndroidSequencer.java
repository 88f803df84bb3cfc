package com.velnenia.android.emul.javax.sound.midi;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.velnenia.android.emul.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The single emulated {@link Sequencer}.
 *
 * <p>Each {@code Sequence} carries the raw SMF bytes; {@link #start()} writes
 * them to a scratch file and plays that file through {@link MediaPlayer}.
 */
final class AndroidSequencer implements Sequencer {
    /**
     * Only stores the receiver; nothing in this class sends messages through it.
     */
    private final Transmitter transmitter = new Transmitter() {
        private Receiver receiver;
        @Override public void setReceiver(Receiver receiver) { this.receiver = receiver; }
        @Override public Receiver getReceiver() { return receiver; }
        @Override public void close() {}
    };

    /**
     * Applies channel-volume (controller 7) messages to the player's volume,
     * mapping the 0-127 range onto 0-1.
     */
    private final Receiver volume = new Receiver() {
        @Override public void send(MidiMessage message, long timestamp) {
            byte[] data = message.getMessage();
            // Status 0xB0-0xBF is a control change on any channel, and controller 7 is channel
            // volume; shorter messages are ignored. Example: value 64 gives 64 / 127, about 0.504.
            if (data.length >= 3 && (data[0] & 0xf0) == 0xb0 && data[1] == 7)
                setVolume((data[2] & 0x7f) / 127f);
        }
        @Override public void close() {}
    };

    /** Current player volume, from 0 to 1. */
    private float level = 1f;

    private boolean open;
    private boolean loop;
    private boolean paused;

    /** The current player, or null. */
    private MediaPlayer player;

    /** Whether the player must be started when playback is unpaused. */
    private boolean resume;

    /** The staged SMF, held until start() plays it. */
    private Sequence sequence;

    @Override
    public void setSequence(Sequence sequence) {
        synchronized (this) {
            this.sequence = sequence;
        }
    }

    /**
     * Applies the level to the whole sequence; MediaPlayer has no per-channel
     * volume, so the level follows the most recent message.
     */
    private synchronized void setVolume(float level) {
        this.level = level;
        if (player != null) player.setVolume(level, level);
    }

    @Override
    public synchronized void start() {
        // Dropping the old player first means an empty, unwritable or failing sequence leaves
        // silence rather than the previous music.
        release();
        if (sequence == null || sequence.data.length == 0) return;
        if (Host.tempDir == null) return;
        MediaPlayer newPlayer;

        try {
            // MediaPlayer reads from a file; alternate between two scratch files.
            File file = new File(Host.tempDir, "music" + (fileIndex++ & 1) + ".mid");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(sequence.data);
            }

            newPlayer = new MediaPlayer();
            newPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            newPlayer.setDataSource(file.getAbsolutePath());
            newPlayer.setLooping(loop);
        } catch (IOException | RuntimeException ignore) {
            release();
            return;
        }

        try {
            newPlayer.prepare();

            // The volume is set before start so the first audible sound already uses the latest
            // level.
            float level = this.level;
            newPlayer.setVolume(level, level);

            player = newPlayer;
            // While paused, the prepared player is held and resume is set, so pause(false) starts
            // it.
            if (paused) resume = true;
            else player.start();
        } catch (IOException | RuntimeException ignore) {
            if (player != newPlayer) newPlayer.release();
            release();
        }
    }

    /**
     * Stops and drops the current player, clearing the resume flag.
     */
    private void release() {
        // Clearing resume here keeps a dropped player's held start from carrying over to the next
        // one.
        resume = false;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignore) {
                // not in a stoppable state; release() covers it
            }
            player.release();
            player = null;
        }
    }

    @Override
    public synchronized void stop() {
        release();
    }

    /**
     * Pauses or resumes the music. A player started while paused is held
     * until playback is resumed.
     */
    synchronized void pause(boolean paused) {
        if (paused == this.paused) return;
        this.paused = paused;
        if (player == null) return;

        try {
            if (paused) {
                // Record whether it was playing, so unpausing restarts only music that was
                // actually playing.
                resume = player.isPlaying();
                if (resume) player.pause();
            } else {
                // Resume only what was playing or held back while paused
                if (resume) {
                    resume = false;
                    player.start();
                }
            }
        } catch (IllegalStateException ignore) {
            // player in an invalid state; leave it as it is
        }
    }

    @Override
    public synchronized boolean isRunning() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException ignore) {
            return false;
        }
    }

    @Override
    public synchronized void setLoopCount(int count) {
        // LOOP_CONTINUOUSLY (-1) and every positive count loop forever; the flag takes effect at
        // the next start().
        loop = count != 0;
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public synchronized void close() {
        release();
        open = false;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public Transmitter getTransmitter() {
        return transmitter;
    }

    @Override
    public Receiver getReceiver() {
        return volume;
    }

    /** Alternates between two scratch files. */
    private int fileIndex;
}
