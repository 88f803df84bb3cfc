/*
 * Pairs a DataBuffer with a SampleModel. Width and height are read from the sample model, not from
 * the buffer's size.
 */
package com.velnenia.android.emul.java.awt.image;

import com.velnenia.android.emul.java.awt.Point;

/** Holds a {@link DataBuffer} through a {@link SampleModel}. */
public class Raster {

    protected final SampleModel sampleModel;
    protected final DataBuffer dataBuffer;

    protected Raster(SampleModel sampleModel, DataBuffer dataBuffer) {
        this.sampleModel = sampleModel;
        this.dataBuffer = dataBuffer;
    }

    /**
     * The location is ignored, and the result is always a new WritableRaster over the given
     * buffer.
     */
    public static WritableRaster createWritableRaster(SampleModel sampleModel,
                                                      DataBuffer dataBuffer,
                                                      Point location) {
        return new WritableRaster(sampleModel, dataBuffer);
    }

    /**
     * The sample model's width is also the row stride that WritableRaster uses for indexing.
     */
    public final int getWidth() {
        return sampleModel.getWidth();
    }

    public final int getHeight() {
        return sampleModel.getHeight();
    }

    public DataBuffer getDataBuffer() {
        return dataBuffer;
    }

    public SampleModel getSampleModel() {
        return sampleModel;
    }
}
