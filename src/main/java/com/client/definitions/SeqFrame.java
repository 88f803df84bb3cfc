package com.client.definitions;

/**
 * One animation frame: transform k uses slot bases[k] of its base with the modifiers x, y and z
 * at index k. Frame ids are (group << 16) | index in the group's list of SeqFrameDefs.
 */
public final class SeqFrame {

    public SeqBase base;
    public int baseCount;
    public int[] bases;
    public int[] xModifier;
    public int[] yModifier;
    public int[] zModifier;
    public int frameFileId;
    public int frameCount;

    public static boolean noAnimationInProgress(int frame) {
        return frame == -1;
    }

    public void setBase(SeqBase base) {
        this.base = base;
    }

    public void setBaseCount(int baseCount) {
        this.baseCount = baseCount;
    }

    public void setBases(int[] bases) {
        this.bases = bases;
    }

    public void setXModifier(int[] xModifier) {
        this.xModifier = xModifier;
    }

    public void setYModifier(int[] yModifier) {
        this.yModifier = yModifier;
    }

    public void setZModifier(int[] zModifier) {
        this.zModifier = zModifier;
    }

    public void setFrameFileId(int frameFileId) {
        this.frameFileId = frameFileId;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }
}
