/*
 * Int-array storage. getData returns the array itself, so BufferedImage and WritableRaster write
 * straight into it.
 */
package com.velnenia.android.emul.java.awt.image;

public final class DataBufferInt extends DataBuffer {

    private final int[] data;

    /**
     * size is stored as given and is not compared with data.length.
     */
    public DataBufferInt(int[] data, int size) {
        super(size);
        this.data = data;
    }

    public DataBufferInt(int size) {
        this(new int[size], size);
    }

    public int[] getData() {
        return data;
    }

    @Override
    public int getElem(int i) {
        return data[i];
    }

    @Override
    public void setElem(int i, int val) {
        data[i] = val;
    }
}
