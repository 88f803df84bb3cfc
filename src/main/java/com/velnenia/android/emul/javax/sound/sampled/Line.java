package com.velnenia.android.emul.javax.sound.sampled;

/** An audio line that can be opened, closed and asked for its controls. */
public interface Line {
    Line.Info getLineInfo();

    void open() throws LineUnavailableException;

    void close();

    boolean isOpen();

    Control[] getControls();

    boolean isControlSupported(Control.Type type);

    /** Throws IllegalArgumentException for a type the line does not support. */
    Control getControl(Control.Type type);

    /** Names the kind of line (Clip, SourceDataLine, ...) that is asked for. */
    public static class Info {
        /** The class is not kept. */
        public Info(Class<?> lineClass) {
        }
    }
}
