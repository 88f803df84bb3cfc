/*
 * Supplies object definitions for three crystal ids, RED to YELLOW (65452–65454), which must stay
 * consecutive. Each definition is built on first request and cached in a three-slot array indexed
 * by id minus RED. colour maps both the object ids and the matching icon ids to one of three
 * colours.
 */
package com.client.definitions.custom;

import com.client.definitions.ObjectDefinition;

public final class WardenCrystalAssets {
    public static final int RED = 65452;
    public static final int BLUE = 65453;
    public static final int YELLOW = 65454;

    public static final int ICON_RED=33421;
    public static final int ICON_BLUE=33422;
    public static final int ICON_YELLOW=33423;

    public static final int MODEL = 37961;
    private static final int SPAWN_SEQ = 8105;
    private static final int AMBIENT = 30;
    public static final int BASE_COLOUR = 32995;
    public static final int RED_COLOUR = 0x03B6;
    public static final int BLUE_COLOUR = 0xABBA;
    public static final int YELLOW_COLOUR = 0x2BC0;

    /**
     * Holds one slot per crystal id; a slot stays null until that id is first requested.
     */
    private static final ObjectDefinition[] OBJECTS = new ObjectDefinition[3];

    private WardenCrystalAssets() { }

    /**
     * Returns null for ids outside RED..YELLOW. For example, BLUE gives index 65453 − 65452 = 1,
     * and repeated calls return the same cached instance.
     */
    public static ObjectDefinition object(int id) {
        if (id < RED || id > YELLOW) {
            return null;
        }
        int index = id - RED;
        ObjectDefinition definition = OBJECTS[index];
        if (definition == null) {
            definition = build(id);
            OBJECTS[index] = definition;
        }
        return definition;
    }

    private static ObjectDefinition build(int id) {
        // Any id that is neither RED nor BLUE gets the yellow name and description; only YELLOW
        // reaches that branch through object.
        String name =
                id == RED ? "Red crystal" :
                        id == BLUE ? "Blue crystal" :
                                "Yellow crystal";
        String description =
                id == RED
                        ? "Its power can make your hits land twice as hard."
                        : id == BLUE
                        ? "Its power can send an extra hit."
                        : "Its power shields you from all harm.";

        // All three crystals share one model, spawn sequence and action set. The recolour step
        // swaps BASE_COLOUR for the colour chosen per id, and the WIDTH, HEIGHT, LIFT and TILT
        // constants declared below feed the shaping and hover calls.
        return ObjectDefinition.custom(
                        id,
                        name,
                        description,
                        new int[]{MODEL},
                        null,
                        SPAWN_SEQ,
                        new String[]{"Absorb", null, null, null, null},
                        1,
                        1,
                        true)
                .recoloured(
                        new int[]{BASE_COLOUR},
                        new int[]{colour(id)})
                .shaped(
                        WIDTH,
                        HEIGHT,
                        LIFT,
                        AMBIENT)
                .hovering(
                        TILT);
    }
    private static final int WIDTH = 704;
    private static final int HEIGHT = 544;
    private static final int TILT = 512;
    private static final int LIFT = 70;
    /**
     * Any id outside the red and blue pairs, including unrelated ids, returns YELLOW_COLOUR.
     */
    public static int colour(int id) {
        if (id == RED || id == ICON_RED) {
            return RED_COLOUR;
        }
        if (id == BLUE || id == ICON_BLUE) {
            return BLUE_COLOUR;
        }
        return YELLOW_COLOUR;
    }
}
