/*
 * Float helpers for distance, easing, clamping and range mapping, plus per-channel ARGB colour
 * blending.
 */
package com.client;

public class MathUtils {

    public static float dist(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(sq(x2 - x1) + sq(y2 - y1));
    }

    /**
     * Clamps x's position between min and max to 0..1, then eases it: x 5 in 0..10 gives t 0.5 and
     * result 0.5, while x 2 gives t 0.2 and result 0.104.
     */
    public static float smoothstep(float min, float max, float x) {
        float t = constrain((x - min) / (max - min), 0.0f, 1.0f);
        return t * t * (3 - 2 * t);
    }

    /**
     * Blends alpha, red, green and blue separately after clamping t; 0xFF000000 to 0xFFFFFFFF at
     * 0.5 rounds 127.5 up to give 0xFF808080.
     */
    public static int lerpColor(int c1, int c2, float t) {
        if (t < 0) t = 0;
        if (t > 1) t = 1;

        int a1 = (c1 >> 24) & 0xFF;
        int r1 = (c1 >> 16) & 0xFF;
        int g1 = (c1 >> 8) & 0xFF;
        int b1 = c1 & 0xFF;

        int a2 = (c2 >> 24) & 0xFF;
        int r2 = (c2 >> 16) & 0xFF;
        int g2 = (c2 >> 8) & 0xFF;
        int b2 = c2 & 0xFF;

        int a = Math.round(a1 + (a2 - a1) * t);
        int r = Math.round(r1 + (r2 - r1) * t);
        int g = Math.round(g1 + (g2 - g1) * t);
        int b = Math.round(b1 + (b2 - b1) * t);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    public static final float constrain(float amt, float low, float high) {
        return (amt < low) ? low : ((amt > high) ? high : amt);
    }

    /**
     * Not clamped: map(5, 0, 10, 100, 200) is 150, and a value of 20 extrapolates to 300.
     */
    public static float map(float value, float start1, float stop1, float start2, float stop2) {
        return start2 + (stop2 - start2) * ((value - start1) / (stop1 - start1));
    }

    public static float norm(float value, float start, float stop) {
        return (value - start) / (stop - start);
    }

    public static final float sq(float x) {
        return x * x;
    }

}
