package com.velnenia.android.emul.javax.sound.sampled;

/** A control over a float range, such as gain in decibels; the listener is notified on every change. */
public class FloatControl extends Control {
    public static class Type extends Control.Type {
        public static final Type MASTER_GAIN = new Type("Master Gain");

        protected Type(String name) { super(name); }
    }

    private final float minimum;
    private final float maximum;
    private final Runnable listener;
    private float value;

    public FloatControl(Control.Type type, float minimum, float maximum, float initial,
            Runnable listener) {
        super(type);
        this.minimum = minimum;
        this.maximum = maximum;
        this.value = initial;
        this.listener = listener;
    }

    /**
     * As in the JDK, a value outside minimum..maximum throws IllegalArgumentException and changes
     * nothing. Otherwise the listener runs, even when the value is unchanged; it may be null.
     */
    public void setValue(float value) {
        if (value < minimum || value > maximum) {
            throw new IllegalArgumentException("Requested value " + value + " outside "
                    + minimum + ".." + maximum);
        }
        this.value = value;
        if (listener != null) listener.run();
    }

    public float getValue() { return value; }
}
