package com.velnenia.android.emul.java.awt.image;

/**
 * Raster over an int pixel buffer, one int per pixel in row-major order.
 */
public class WritableRaster extends Raster {

    public WritableRaster(SampleModel sampleModel, DataBuffer dataBuffer) {
        super(sampleModel, dataBuffer);
    }

    public Object getDataElements(int x, int y, Object outData) {
        // A caller's int[] is reused and only element 0 is written. Otherwise a new one-element
        // array is returned.
        int[] out = outData instanceof int[] ? (int[]) outData : new int[1];
        out[0] = ((DataBufferInt) dataBuffer).getData()[y * getWidth() + x];
        return out;
    }

    /**
     * Only element 0 of inData is read, and it must be an int[].
     */
    public void setDataElements(int x, int y, Object inData) {
        ((DataBufferInt) dataBuffer).getData()[y * getWidth() + x] = ((int[]) inData)[0];
    }

    /** Bulk read of a rectangle into a row-major array. */
    public int[] getPixels(int x, int y, int w, int h, int[] outData) {
        int[] data = ((DataBufferInt) dataBuffer).getData();
        if (outData == null) {
            // Without a caller array, one of w * h ints is allocated. A supplied array must hold
            // at least that many.
            outData = new int[w * h];
        }
        for (int row = 0; row < h; row++) {
            // Source rows use the raster width as stride and output rows use w. With width 10, x
            // 2, y 3, row 1 starts at 42.
            System.arraycopy(data, (y + row) * getWidth() + x, outData, row * w, w);
        }
        return outData;
    }

    /** Bulk write of a rectangle from a row-major array. */
    public void setPixels(int x, int y, int w, int h, int[] inData) {
        int[] data = ((DataBufferInt) dataBuffer).getData();
        for (int row = 0; row < h; row++) {
            System.arraycopy(inData, row * w, data, (y + row) * getWidth() + x, w);
        }
    }
}
