package com.velnenia.android.emul.java.awt.image;

/** The size of a raster; pixels are always one int each, in row-major order. */
public class SampleModel {

    private final int width;
    private final int height;

    public SampleModel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
