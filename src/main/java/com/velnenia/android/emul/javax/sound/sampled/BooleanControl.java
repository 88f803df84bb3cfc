/*
 * Holds a boolean control value and runs an optional callback after every set, even when the value
 * is unchanged. Type supplies the mute and reverb keys.
 */
package com.velnenia.android.emul.javax.sound.sampled;

/** Mute and reverb toggle controls; the listener is notified on every change. */
public class BooleanControl extends Control {
    public static class Type extends Control.Type {
        public static final Type MUTE = new Type("Mute");
        public static final Type APPLY_REVERB = new Type("Apply Reverb");

        protected Type(String name) { super(name); }
    }

    private boolean value;
    private final Runnable listener;

    public BooleanControl(Control.Type type, boolean initial, Runnable listener) {
        super(type);
        this.value = initial;
        this.listener = listener;
    }

    public void setValue(boolean value) {
        this.value = value;
        // A null listener is allowed, and in that case the value is simply stored.
        if (listener != null) listener.run();
    }

    public boolean getValue() { return value; }
}
