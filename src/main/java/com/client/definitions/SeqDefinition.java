package com.client.definitions;

import com.client.definitions.anims.defs.SeqDefs;

/** An animation sequence: frames with their delays in client ticks, and how it plays. */
public final class SeqDefinition {

    public int id = -1;
    public int frameCount;
    public int[] frameIDs;
    public int[] secondaryFrameIds;
    public int[] delays;
    /** Frames to step back when the sequence loops; -1 = none. */
    public int frameStep = -1;
    public int[] masks;
    public boolean[] booleanMasks;
    public boolean stretches;
    public boolean isEmpty;
    public int forcedPriority = 5;
    public int leftHandItem = -1;
    public int rightHandItem = -1;
    public int maxLoops = 99;
    public int loopCount = -1;
    public int moveStyle = -1;
    public int idleStyle = -1;
    public int replyMode = 2;
    public int[] chatFrameIds;
    public int[] soundEffects;
    public int skeletalId = -1;
    public int rangeBegin;
    public int rangeEnd;
    public int verticalOffset;
    private int[] soundRelated;

    /** Never null: an id that is not registered gives a definition whose id is -1. */
    public static SeqDefinition get(int id) {
        return SeqDefs.getInstance().get(id);
    }

    /**
     * Derives what the fields leave open: a sequence without frames gets one empty frame, and
     * the move and idle styles default to 0, or 2 when the sequence masks its frames.
     */
    public void postDecode() {
        if (frameCount == 0) {
            frameCount = 1;
            frameIDs = new int[] {-1};
            secondaryFrameIds = new int[] {-1};
            delays = new int[] {-1};
        }
        if (moveStyle == -1) {
            moveStyle = masks == null ? 0 : 2;
        }
        if (idleStyle == -1) {
            idleStyle = masks == null ? 0 : 2;
        }
    }

    public boolean isSkeletalAnimation() {
        return skeletalId >= 0;
    }

    public int[] getFrameIDs() {
        return frameIDs;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setFrameIDs(int[] frameIDs) {
        this.frameIDs = frameIDs;
    }

    public void setSecondaryFrameIds(int[] secondaryFrameIds) {
        this.secondaryFrameIds = secondaryFrameIds;
    }

    public void setDelays(int[] delays) {
        this.delays = delays;
    }

    public int[] getSoundRelated() {
        return soundRelated;
    }

    public void setSoundRelated(int[] soundRelated) {
        this.soundRelated = soundRelated;
    }
}
