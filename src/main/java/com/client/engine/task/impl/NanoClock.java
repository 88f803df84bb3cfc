/*
 * Paces the client loop and returns how many fixed-length ticks have passed. With unlocked FPS on
 * and game state at least 25, wait sleeps toward a nanosecond frame target; otherwise it sleeps
 * until the next tick deadline. Both paths move lastTimeNano forward by whole ticks and cap the
 * count at 10.
 */
package com.client.engine.task.impl;

import com.client.Client;
import com.client.engine.task.Clock;
import com.client.engine.task.TaskUtils;

import net.runelite.rs.api.RSNanoClock;

public class NanoClock extends Clock implements RSNanoClock {

    /**
     * Reference time for counting ticks; it moves only by whole tick lengths, so leftover time
     * carries into the next call.
     */
    long lastTimeNano = System.nanoTime();
    /**
     * Time of the previous unlocked-FPS frame, used to measure how much of the frame target
     * remains.
     */
    private long tmpNanoTime;

    @Override
    public void mark() {
        this.lastTimeNano = System.nanoTime();
    }

    @Override
    public int wait(int tickMillis, int minSleepMillis) {
        long currentSystemTime;
        long delta;
        long millisDelta;
        if (Client.instance.isUnlockedFps() && Client.instance.getRSGameState() >= 25) {
            currentSystemTime = System.nanoTime();
            if (currentSystemTime >= getLastTimeNano() && currentSystemTime >= this.tmpNanoTime) {
                if (Client.instance.getUnlockedFpsTarget() > 0L) {
                    delta = currentSystemTime - this.tmpNanoTime;
                    // The FPS target is in nanoseconds; subtracting the time since the last frame
                    // and dividing gives the milliseconds still to sleep.
                    millisDelta = (Client.instance.getUnlockedFpsTarget() - delta) / 1000000L;
                    if (millisDelta > 0L) {
                        try {
                            // A wait that is a whole multiple of 10 ms is split into a sleep one
                            // millisecond shorter followed by a 1 ms sleep; the total is
                            // unchanged.
                            if (millisDelta % 10L == 0L) {
                                Thread.sleep(millisDelta - 1L);
                                Thread.sleep(1L);
                            } else {
                                Thread.sleep(millisDelta);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        currentSystemTime = System.nanoTime();
                    }
                }

                this.tmpNanoTime = currentSystemTime;
                delta = tickMillis * 1000000L;
                // Example: tickMillis 20 and 45 ms elapsed give 2 ticks; lastTimeNano moves 40 ms,
                // keeping the 5 ms remainder, and 0 is returned if less than one tick has passed.
                millisDelta = (int) ((currentSystemTime - this.getLastTimeNano()) / delta);

                this.setLastTimeNano(this.getLastTimeNano() + millisDelta * delta);
                return millisDelta <= 10L ? (int) millisDelta : 10;
            }

            // Reached when now is earlier than either stored time, such as after the other path
            // set lastTimeNano ahead; both restart from now and one tick is reported.
            this.tmpNanoTime = currentSystemTime;
            this.setLastTimeNano(currentSystemTime);
            return 1;
        } else {
            long minSleepNanos = (long) minSleepMillis * 1000000L;
            long untilNextTick = lastTimeNano - System.nanoTime();

            if (untilNextTick < minSleepNanos) {
                untilNextTick = minSleepNanos;
            }

            TaskUtils.sleep(untilNextTick / 1000000L);

            long currentTime = System.nanoTime();
            int wait = 0;

            // At least one and at most 10 ticks are counted; with 20 ms ticks and currentTime 45
            // ms past the deadline, three steps leave the deadline 15 ms ahead and 3 is returned.
            while (wait < 10 && (wait < 1 || lastTimeNano < currentTime)) {
                ++wait;
                lastTimeNano += tickMillis * 1000000L;
            }

            // If ten ticks were not enough to catch up, the remaining backlog is dropped.
            if (lastTimeNano < currentTime) {
                lastTimeNano = currentTime;
            }

            return wait;
        }
    }

    @Override
    public long getLastTimeNano() {
        return lastTimeNano;
    }

    @Override
    public void setLastTimeNano(long lastTimeNano) {
        this.lastTimeNano = lastTimeNano;
    }

}
