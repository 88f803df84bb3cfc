package com.velnenia.android.emul.javax.sound.sampled;

/** Interface for lines that carry data in an audio format. */
public interface DataLine extends Line {
    void drain();

    void flush();

    void start();

    void stop();

    int getBufferSize();

    int available();

    boolean isRunning();

    boolean isActive();

    AudioFormat getFormat();

    /** Playback position in microseconds. */
    long getMicrosecondPosition();

    float getLevel();

    /** {@code DataLine.Info} carrying the supported audio format. */
    public static class Info extends Line.Info {
        /**
         * May be null, as AudioSystem.getClip passes it.
         */
        private final AudioFormat format;

        public Info(Class<?> lineClass, AudioFormat format) {
            super(lineClass);
            this.format = format;
        }

        /**
         * bufferSize is discarded; only the class and format are recorded.
         */
        public Info(Class<?> lineClass, AudioFormat format, int bufferSize) {
            this(lineClass, format);
        }

        public AudioFormat getFormat() { return format; }
    }
}
