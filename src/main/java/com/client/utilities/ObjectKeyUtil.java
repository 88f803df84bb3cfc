package com.client.utilities;

/**
 * Each object uid packs several fields into one long: x in bits 0-6, y in bits 7-13, type in bits
 * 14-18, orientation in bits 20-21, opcode in bits 29-30 and the id in bits 32-62.
 */
public class ObjectKeyUtil {
    
    /**
     * Returns the object id for the object on this tile.
     * 
     * @param uid objectUid
     * @return the object id for the object on the tile
     */
    public static int getObjectId(long uid) {
        // The mask drops bit 63, so the id is never negative.
        return (int) ((uid >>> 32) & 0x7fffffff);
    }

    /**
     * The object opcode.
     * 
     * @param uid objectUid
     * @return the object opcode {@code 0-3}
     */
    public static int getObjectOpcode(long uid) {
        return ((int) (uid >> 29)) & 0x3;
    }

    /**
     * The object orientation.
     * 
     * @param uid objectUid
     * @return the orientation {@code 0-3}
     */
    public static int getObjectOrientation(long uid) {
        return ((int) (uid >> 20)) & 0x3;
    }

    /**
     * Gets the object type.
     * 
     * @param uid objectUid
     * @return the object type {@code 0-31}
     */
    public static int getObjectType(long uid) {
        return ((int) (uid >> 14)) & 0x1f;
    }

    /**
     * Gets the x position within the map chunk.
     * 
     * @param uid objectUid
     * @return x position within the chunk {@code 0-127}
     */
    public static int getObjectX(long uid) {
        return ((int) uid) & 0x7f;
    }

    /**
     * Gets the y position within the map chunk.
     * 
     * @param uid objectUid
     * @return y position within the chunk {@code 0-127}
     */
    public static int getObjectY(long uid) {
        // For example, low bits 389 give x = 389 & 127 = 5 and y = 389 >> 7 = 3.
        return ((int) (uid >> 7)) & 0x7f;
    }
}
