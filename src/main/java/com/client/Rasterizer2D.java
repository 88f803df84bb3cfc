package com.client;

/**
 * Draws into one int RGB pixel buffer inside a clip rectangle (left/top inclusive, right/bottom
 * exclusive). Every other drawer (sprites, text, interfaces, panels) writes through these fields.
 */
public final class Rasterizer2D {

    public static int[] pixels;
    public static int width;
    public static int height;
    public static int topY;
    public static int bottomY;
    public static int leftX;
    public static int bottomX;
    /** The last drawable column: bottomX - 1. */
    public static int lastX;

    private Rasterizer2D() {
    }

    public static void initDrawingArea(int height, int width, int[] pixels) {
        Rasterizer2D.pixels = pixels;
        Rasterizer2D.width = width;
        Rasterizer2D.height = height;
        setDrawingArea(height, 0, width, 0);
    }

    public static void defaultDrawingAreaSize() {
        setDrawingArea(height, 0, width, 0);
    }

    /** Sets the clip, cut to the buffer. */
    public static void setDrawingArea(int bottom, int left, int right, int top) {
        leftX = Math.max(left, 0);
        topY = Math.max(top, 0);
        bottomX = Math.min(right, width);
        bottomY = Math.min(bottom, height);
        lastX = bottomX - 1;
    }

    public static void clear() {
        java.util.Arrays.fill(pixels, 0, width * height, 0);
    }

    public static void drawBox(int x, int y, int w, int h, int rgb) {
        drawAlphaBox(x, y, w, h, rgb, 256);
    }

    /** Blends rgb over the box; alpha 0 leaves it, 256 (or more) paints it solid. */
    public static void drawAlphaBox(int x, int y, int w, int h, int rgb, int alpha) {
        int x0 = Math.max(x, leftX), y0 = Math.max(y, topY);
        int x1 = Math.min(x + w, bottomX), y1 = Math.min(y + h, bottomY);
        if (alpha <= 0 || x0 >= x1 || y0 >= y1) {
            return;
        }
        for (int row = y0; row < y1; row++) {
            for (int i = row * width + x0, end = row * width + x1; i < end; i++) {
                pixels[i] = alpha >= 256 ? rgb & 0xFFFFFF : blend(pixels[i], rgb, alpha);
            }
        }
    }

    public static void drawBoxOutline(int x, int y, int w, int h, int rgb) {
        drawAlphaBoxOutline(x, y, w, h, rgb, 256);
    }

    static void drawAlphaBoxOutline(int x, int y, int w, int h, int rgb, int alpha) {
        drawAlphaBox(x, y, w, 1, rgb, alpha);
        drawAlphaBox(x, y + h - 1, w, 1, rgb, alpha);
        drawAlphaBox(x, y + 1, 1, h - 2, rgb, alpha);
        drawAlphaBox(x + w - 1, y + 1, 1, h - 2, rgb, alpha);
    }

    /** dst blended toward src by alpha/256, per channel. */
    static int blend(int dst, int src, int alpha) {
        int inv = 256 - alpha;
        return ((((src & 0xFF00FF) * alpha + (dst & 0xFF00FF) * inv) & 0xFF00FF00)
                | (((src & 0xFF00) * alpha + (dst & 0xFF00) * inv) & 0xFF0000)) >>> 8;
    }
}
