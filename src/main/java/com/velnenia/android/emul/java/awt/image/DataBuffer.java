/*
 * Abstract pixel storage with a fixed element count and indexed reads and writes. The size is
 * recorded as passed.
 */
package com.velnenia.android.emul.java.awt.image;

/** Pixel storage. */
public abstract class DataBuffer {

    public static final int TYPE_BYTE = 0;
    public static final int TYPE_USHORT = 1;
    public static final int TYPE_SHORT = 2;
    public static final int TYPE_INT = 3;

    protected final int size;

    protected DataBuffer(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public abstract int getElem(int i);

    public abstract void setElem(int i, int val);
}
