package com.client;

import com.velnenia.android.emul.Host;

/**
 * The client's frame buffer: everything is drawn into {@link #pixels} through
 * {@link Rasterizer2D}, and {@link #drawFull} copies the frame onto the host's screen.
 */
public final class RasterProvider {

    public final int[] pixels;
    public final int width;
    public final int height;

    public RasterProvider(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Makes this buffer the target of Rasterizer2D. */
    public void setRaster() {
        Rasterizer2D.initDrawingArea(height, width, pixels);
    }

    public int[] getPixels() {
        return pixels;
    }

    /** Copies the frame to the host's screen at (x, y). */
    public void drawFull(int x, int y) {
        Host.resize(width, height);
        int[] screen = Host.screen().pixels();
        int screenWidth = Host.screen().getWidth();
        int rows = Math.min(height, Host.screen().getHeight() - y);
        int columns = Math.min(width, screenWidth - x);
        for (int row = 0; row < rows; row++)
            System.arraycopy(pixels, row * width, screen, (row + y) * screenWidth + x, columns);
    }
}
