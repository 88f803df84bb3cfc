package com.velnenia.android.emul.javax.sound.sampled;

/** A setting of a line, such as its gain or mute, named by its type. */
public abstract class Control {
    /**
     * Types compare by identity; the name is what toString shows.
     */
    public static class Type {
        private final String name;

        protected Type(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }

    /** The type is not kept. */
    protected Control(Type type) {
    }
}
