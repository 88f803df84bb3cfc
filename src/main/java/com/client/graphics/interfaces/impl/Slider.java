package com.client.graphics.interfaces.impl;

import com.client.Client;

import java.util.ArrayList;
import java.util.List;

/**
 * A value from min to max picked along a widget's width. The renderer places each slider it draws;
 * a press or drag on a placed slider moves its value to the point.
 */
public class Slider {

    private static final List<Slider> PLACED = new ArrayList<>();

    public final int min, max;
    private int value;
    private int x, y, width, placedCycle = -1;

    public Slider(int min, int max, int value) {
        this.min = min;
        this.max = max;
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(min, Math.min(max, value));
    }

    /** Called by the renderer each time it draws the slider's widget at (x, y). */
    public synchronized void place(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
        placedCycle = Client.loopCycle;
        synchronized (PLACED) {
            if (!PLACED.contains(this)) PLACED.add(this);
        }
    }

    /** Moves the slider under (x, y), one drawn within the last few cycles, to that point. */
    public static void handleSlider(int x, int y) {
        synchronized (PLACED) {
            for (Slider s : PLACED) {
                if (Client.loopCycle - s.placedCycle <= 5 && x >= s.x && x < s.x + s.width && y >= s.y - 4 && y < s.y + 16) {
                    s.setValue(s.min + (s.max - s.min) * (x - s.x) / Math.max(1, s.width - 1));
                }
            }
        }
    }
}
