package com.client.definitions.custom;

/**
 * Dyed variants of base items. Each base item gets one id per dye, laid out
 * consecutively from FIRST_ID; the dye's theme and shift come from SuperiorVisuals.
 */
public final class DyedItems {
    private DyedItems() {}

    public static final int FIRST_ID = 39015;

    public static final int[] BASE_IDS = { 33156, 33157, 33158, 33153, 33154, 33155, 33150, 33151, 33152,
        27275, 33058, 25736 };
    public static final String[] DYE_NAMES = { "nature", "ocean", "vampyric" };
    public static final SuperiorVisuals.Theme[] DYE_THEMES = {
        SuperiorVisuals.NATURE, SuperiorVisuals.OCEAN, SuperiorVisuals.VAMPYRIC };
    public static final SuperiorVisuals.DyeShift[] DYE_SHIFTS = {
        SuperiorVisuals.NATURE_SHIFT, SuperiorVisuals.OCEAN_SHIFT, SuperiorVisuals.VAMPYRIC_SHIFT };

    /**
     * 12 bases times 3 dyes gives 36 ids, 39015 to 39050. Inserting a base shifts every later id,
     * so new bases go at the end.
     */
    public static final int LAST_ID = FIRST_ID + BASE_IDS.length * DYE_NAMES.length - 1;

    public static boolean isDyed(int id) {
        return id >= FIRST_ID && id <= LAST_ID;
    }

    /**
     * Valid only when isDyed holds. For example, 39020 is offset 5, which means base index 1 and
     * dye 2.
     */
    public static int baseOf(int dyedId) {
        return BASE_IDS[(dyedId - FIRST_ID) / DYE_NAMES.length];
    }

    public static int dyeIndex(int dyedId) {
        return (dyedId - FIRST_ID) % DYE_NAMES.length;
    }

    /**
     * dye must be below DYE_NAMES.length, or the id falls into the next base's block.
     */
    public static int dyedId(int baseIndex, int dye) {
        return FIRST_ID + baseIndex * DYE_NAMES.length + dye;
    }
}
