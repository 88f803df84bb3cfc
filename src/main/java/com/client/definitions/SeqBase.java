package com.client.definitions;

/**
 * A frame base (skeleton): slot i transforms the vertices (or, for type 5, the faces) of the
 * labels in groupLabels[i]. Types: 0 origin at the labels' centroid, 1 translate, 2 rotate
 * (2048 units a turn), 3 scale (128 = 1.0), 5 face alpha.
 */
public final class SeqBase {

    public int groupId;
    public int length;
    public int[] types;
    public int[][] groupLabels;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setTypes(int[] types) {
        this.types = types;
    }

    public int[] getTypes() {
        return types;
    }

    public void setGroupLabels(int[][] groupLabels) {
        this.groupLabels = groupLabels;
    }
}
