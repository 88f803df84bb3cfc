/*
 * Maps a superior pet's item or NPC id to its base pet's id by offset from FIRST_ITEM_ID or
 * FIRST_NPC_ID, returning -1 outside the table.
 */
package com.client.definitions.custom;

/**
 * Superior pet variants. Item ids from FIRST_ITEM_ID and NPC ids from FIRST_NPC_ID map by
 * index to the base pet's item and NPC ids.
 */
public final class SuperiorPets {

    private SuperiorPets() {
    }

    public static final String SUFFIX = " (S)";

    public static final int FIRST_ITEM_ID = 39058;
    public static final int FIRST_NPC_ID = 13441;

    /**
     * Both tables hold 31 entries, so superior items run from 39058 to 39088 and NPCs from 13441
     * to 13471. The inline comments give the id of each row's first entry.
     */
    public static final int[] BASE_ITEM_IDS = {
        /* 39058 */ 22473, 20851, 21273, 26348, 21291, 22319, 23757, 23759, 24491, 23939,
        /* 39068 */ 25348, 25350, 10533, 33208, 8232, 22318, 12816, 28250, 28252, 28246,
        /* 39078 */ 28248, 33902, 28960, 27352, 30888, 29836, 8231, 33586, 33631, 33632,
        /* 39088 */ 33660
    };

    public static final int[] BASE_NPC_IDS = {
        /* 13441 */ 8337, 7519, 425, 11276, 7674, 8009, 8737, 8738, 9398, 1088,
        /* 13451 */ 2833, 3564, 2316, 3472, 2577, 8010, 388, 12155, 12156, 12157,
        /* 13461 */ 12158, 13419, 12767, 11812, 14203, 13681, 4630, 14850, 14862, 14863,
        /* 13471 */ 14879
    };

    /**
     * Example: 39060 gives index 2 and base item 21273. 39089 gives index 31 and returns -1, and
     * any id below 39058 gives a negative index and returns -1.
     */
    public static int baseItemOf(int item) {
        int i = item - FIRST_ITEM_ID;
        return i >= 0 && i < BASE_ITEM_IDS.length ? BASE_ITEM_IDS[i] : -1;
    }

    /**
     * Example: 13471 gives index 30 and base NPC 14879, while 13472 returns -1.
     */
    public static int baseNpcOf(int npc) {
        int i = npc - FIRST_NPC_ID;
        return i >= 0 && i < BASE_NPC_IDS.length ? BASE_NPC_IDS[i] : -1;
    }
}
