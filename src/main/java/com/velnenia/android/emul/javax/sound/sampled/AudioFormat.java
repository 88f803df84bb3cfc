package com.velnenia.android.emul.javax.sound.sampled;

/** The layout of PCM audio data: encoding, rate, sample size, channels, frame size, byte order. */
public class AudioFormat {
    /**
     * Only these three encodings exist, so equals (identity) tells them apart.
     */
    public static class Encoding {
        public static final Encoding PCM_SIGNED = new Encoding();
        public static final Encoding PCM_UNSIGNED = new Encoding();
        public static final Encoding PCM_FLOAT = new Encoding();

        private Encoding() { }
    }

    private final Encoding encoding;
    private final float sampleRate;
    private final int sampleSizeInBits;
    private final int channels;
    private final int frameSize;
    private final float frameRate;
    private final boolean bigEndian;

    public AudioFormat(Encoding encoding, float sampleRate, int sampleSizeInBits, int channels,
            int frameSize, float frameRate, boolean bigEndian) {
        this.encoding = encoding;
        this.sampleRate = sampleRate;
        this.sampleSizeInBits = sampleSizeInBits;
        this.channels = channels;
        this.frameSize = frameSize;
        this.frameRate = frameRate;
        this.bigEndian = bigEndian;
    }

    public Encoding getEncoding() { return encoding; }

    public float getSampleRate() { return sampleRate; }

    public int getSampleSizeInBits() { return sampleSizeInBits; }

    public int getChannels() { return channels; }

    /** Bytes per frame, all channels together. */
    public int getFrameSize() { return frameSize; }

    public float getFrameRate() { return frameRate; }

    public boolean isBigEndian() { return bigEndian; }
}
