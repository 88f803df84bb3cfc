package com.velnenia.android.emul.javax.sound.sampled;

import android.media.AudioAttributes;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A single emulated sound line, usable as a SourceDataLine or a Clip.
 *
 * <p>Data is converted to 16-bit PCM and played through a static
 * android.media.AudioTrack; playback state is estimated from the clip's
 * duration.</p>
 */
public class AndroidLine implements SourceDataLine, Clip {
    public AndroidLine(Line.Info info) {
        this.info = info;
    }

    private float linearGain() {
        if (mute.getValue()) return 0f;
        // Decibels to linear amplitude, 10^(dB/20): 0 dB gives 1.0, -6.02 dB about 0.5, -80 dB
        // 0.0001; positive gains are capped at 1.
        return (float) Math.min(1.0, Math.pow(10.0, gain.getValue() / 20.0));
    }

    private synchronized void applyGain() {
        // Reaches only the current track; a later track picks up the gain in play().
        if (track != null) track.setVolume(linearGain());
    }

    @Override public Line.Info getLineInfo() {
        return info;
    }

    /**
     * Marks the line open without a format.
     */
    @Override
    public void open() {
        open = true;
    }

    /**
     * Opens the line for streaming playback with a format and buffer size.
     *
     * @param format the audio format of the stream
     * @param bufferSize the requested buffer size in bytes, ignored
     */
    @Override
    public void open(AudioFormat format, int bufferSize) {
        // The buffer size is ignored; the format must be set, or play() drops everything written.
        this.format = format;
        open = true;
    }

    @Override public void open(AudioFormat format) {
        open(format, 0);
    }

    /**
     * Opens the line as a Clip from a stream, reading the entire stream into memory
     * as the clip's data.
     *
     * @param stream the stream to read the clip data from
     * @throws IOException if reading the stream fails
     */
    @Override
    public void open(AudioInputStream stream) throws IOException {
        this.format = stream.getFormat();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops on -1 and also on a zero-length read.
        for (int n; (n = stream.read(buffer, 0, buffer.length)) > 0;) {
            out.write(buffer, 0, n);
        }
        this.clipData = out.toByteArray();
        open = true;
    }

    @Override
    public void open(AudioFormat format, byte[] data, int offset, int length) {
        this.format = format;
        this.clipData = new byte[length];
        // The bytes are copied, so the caller may reuse its array; a bad offset or length throws
        // here.
        System.arraycopy(data, offset, clipData, 0, length);
        open = true;
    }

    /**
     * Stops and releases the current playback track, if any.
     */
    private synchronized void release() {
        if (track != null) {
            try {
                track.stop();
            } catch (IllegalStateException ignore) {
                // never started; release() covers it
            }
            track.release();
            track = null;
        }
    }

    @Override
    public synchronized void close() {
        release();
        open = false;
        running = false;
        // Data written but not yet drained is discarded.
        pending.reset();
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public Control[] getControls() {
        return new Control[]{gain, mute};
    }

    @Override public boolean isControlSupported(Control.Type type) {
        return type == FloatControl.Type.MASTER_GAIN || type == BooleanControl.Type.MUTE;
    }

    @Override
    public Control getControl(Control.Type type) {
        if (type == FloatControl.Type.MASTER_GAIN) return gain;
        if (type == BooleanControl.Type.MUTE) return mute;
        throw new IllegalArgumentException("Unsupported control type: " + type);
    }

    // The source data line surface.
    @Override
    public synchronized int write(byte[] data, int offset, int length) {
        // Writes are only buffered and always report the full length; nothing sounds until drain()
        // runs while the line is started.
        pending.write(data, offset, length);
        return length;
    }

    /**
     * Converts the data to 16-bit PCM and plays it once on a new static
     * AudioTrack, replacing any track already playing.
     *
     * @param data the PCM sample bytes in the line's format
     */
    private void play(byte[] data) {
        if (format == null || data.length == 0) return;
        float[][] samples = AudioSystem.toFloat(format, data);

        int rate = (int) format.getSampleRate();
        // Rates outside 4000-192000 fall back to 22050, which changes the pitch.
        if (rate < 4000 || rate > 192000) {
            rate = 22050;
        }
        // More than two source channels are cut to the first two.
        int channels = samples.length > 1 ? 2 : 1;
        int frames = samples[0].length;

        // Interleave, clamp and scale to 16-bit samples
        short[] pcm = new short[frames * channels];
        for (int f = 0; f < frames; f++) {
            for (int c = 0; c < channels; c++) {
                float s = Math.max(-1f, Math.min(1f, samples[c][f]));
                // Clamping keeps the product inside the short range; 0.5 becomes round(16383.5) =
                // 16384.
                pcm[f * channels + c] = (short) Math.round(s * 32767f);
            }
        }

        synchronized (this) {
            // Releasing first keeps at most one track per line, so a new sound cuts off the
            // previous one.
            release();
            try {
                track = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_GAME)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build())
                        .setAudioFormat(new android.media.AudioFormat.Builder()
                                .setEncoding(android.media.AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(rate)
                                .setChannelMask(channels == 2
                                        ? android.media.AudioFormat.CHANNEL_OUT_STEREO
                                        : android.media.AudioFormat.CHANNEL_OUT_MONO)
                                .build())
                        .setTransferMode(AudioTrack.MODE_STATIC)
                        .setBufferSizeInBytes(pcm.length * 2)
                        .build();
                // A static track needs its whole buffer written before play().
                track.write(pcm, 0, pcm.length);
                track.setVolume(linearGain());
                track.play();
                // End time is estimated from length: 22050 frames at 22050 Hz give 1000 ms.
                playingUntil = System.currentTimeMillis()
                        + (long) (frames * 1000.0 / rate);
            } catch (RuntimeException ignore) {
                // A failed build leaves the line silent, with isRunning() false.
                track = null;
                playingUntil = 0;
            }
        }
    }

    /**
     * Plays all buffered data if the line is running, then blocks until the
     * current playback is expected to have finished.
     */
    @Override
    public void drain() {
        byte[] data;
        synchronized (this) {
            data = pending.toByteArray();
            pending.reset();
        }
        // Data drained while the line is stopped is discarded, since pending was already cleared.
        if (running) play(data);
        // Waits even when nothing new was played, so a clip started earlier is also awaited.
        long wait = playingUntil - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException ignore) {
                // Restores the interrupt flag that sleep() cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public synchronized void flush() {
        pending.reset();
    }

    @Override
    public void start() {
        running = true;
        // A clip replays from the start on each call; a streaming line with no clip data only sets
        // running.
        if (clipData.length > 0) play(clipData);
    }

    @Override
    public void stop() {
        running = false;
        release();
        // Zeroing the end time makes isRunning() false at once and lets drain() return without
        // waiting.
        playingUntil = 0;
    }

    @Override public boolean isRunning() {
        // This follows the estimated end time, not the track's actual state.
        return running && System.currentTimeMillis() < playingUntil;
    }

    @Override public boolean isActive() {
        return isRunning();
    }

    @Override public AudioFormat getFormat() {
        return format;
    }

    @Override public int getFrameLength() {
        if (format != null && format.getFrameSize() > 0) {
            // Example: 44100 bytes at 4-byte frames give 11025 frames.
            return clipData.length / format.getFrameSize();
        }
        return 0;
    }

    @Override
    public long getMicrosecondLength() {
        if (format == null || format.getFrameRate() <= 0) return 0;
        // Example: 11025 frames at 44100 Hz give 250000 microseconds.
        return (long) (getFrameLength() * 1_000_000.0 / format.getFrameRate());
    }

    // Positioning is not supported.
    @Override public void setFramePosition(int frames) { }
    @Override public void setMicrosecondPosition(long microseconds) { }
    /**
     * Fixed values; write() buffers without limit, so callers are never held back.
     */
    @Override public int getBufferSize() { return 65536; }
    @Override public int available() { return 65536; }

    /** Level metering is not supported. */
    @Override
    public float getLevel() {
        return -1f;
    }

    @Override public long getMicrosecondPosition() {
        return 0;
    }

    @Override
    public void loop(int count) {
        // Loop counts are not supported; the clip plays once.
        start();
    }

    /**
     * Guarded by this; write, drain, flush and close touch it only while synchronized.
     */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final Line.Info info;
    private final FloatControl gain = new FloatControl(
            FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0f, this::applyGain);
    private final BooleanControl mute = new BooleanControl(
            BooleanControl.Type.MUTE, false, this::applyGain);
    private boolean open;
    private boolean running;
    private AudioFormat format;
    private byte[] clipData = new byte[0];
    private AudioTrack track;
    private long playingUntil;
}
