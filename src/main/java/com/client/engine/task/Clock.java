package com.client.engine.task;

/**
 * Paces the client's loop: {@link #wait(int, int)} sleeps until the next frame is due and returns
 * how many game cycles of {@code tickMillis} have passed since the last call.
 */
public abstract class Clock {

    /** Restarts the cycle count from now. */
    public abstract void mark();

    /** Sleeps at least {@code minSleepMillis}; returns the cycles due, at least one. */
    public abstract int wait(int tickMillis, int minSleepMillis);
}
