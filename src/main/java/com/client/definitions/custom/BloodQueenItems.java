/*
 * Builds the client-side definitions for eight red-recoloured items and maps each one to the
 * standard item it is based on. apply takes a definition from its caller and stamps it with the
 * id, name, recolour tables and right-click options for the given id, then returns the same
 * object. recolour copies the static find, replace and paint tables into that definition, and
 * concat joins two tables for the combined quiver max cape. baseOf and isBloodQueenItem answer
 * lookups by id without touching any definition.
 */
package com.client.definitions.custom;

import com.client.definitions.ItemDefinition;

/**
 * The Blood Queen item ids and their recolour tables: each item is its
 * standard sibling repainted in red.
 */
public final class BloodQueenItems {
    /**
     * All members are static, and the private constructor stops the class from being instantiated.
     */
    private BloodQueenItems() {}

    public static final int BLOOD_QUIVER = 33656;
    public static final int BLOOD_QUIVER_MAX_CAPE = 33657;

    public static final int BLOOD_VAMBRACES = 33658;
    public static final int BLOOD_INFERNAL_CAPE = 33659;
    public static final int BLOOD_INFERNAL_MAX_CAPE = 33661;
    public static final int BLOOD_INFERNAL_MAX_HOOD = 33662;

    public static final int FRACTURE_ORB = 33654;

    public static final int VAMBRACES_KIT = 33655;

    private static final int BLESSED_QUIVER = 28955;
    private static final int SANGUINE_KIT = 25744;
    private static final int DIZANA_MAX_CAPE_I = 28906;
    private static final int ZARYTE_VAMBRACES = 26235;
    private static final int INFERNAL_CAPE = 21295;

    private static final int INFERNAL_MAX_HOOD = 21282;
    private static final int INFERNAL_MAX_CAPE = 21285;

    private static final int UNPOWERED_ORB = 567;

    /**
     * Each FIND array pairs index by index with its REPLACE array, so entry i of one goes with
     * entry i of the other and both must keep the same length; here each has 14 entries.
     */
    private static final int[] QUIVER_FIND = {2452, 2454, 3484, 3491, 3608, 3974, 4647, 4657, 6978, 4267, 4275,
            4292, 4304, 63779};
    private static final int[] QUIVER_REPLACE = {
            BloodQueenAssets.hsl(0, 6, 10), BloodQueenAssets.hsl(0, 6, 12),
            BloodQueenAssets.hsl(0, 6, 18), BloodQueenAssets.hsl(0, 6, 22),
            BloodQueenAssets.hsl(0, 6, 14), BloodQueenAssets.hsl(0, 7, 4),
            BloodQueenAssets.hsl(0, 7, 46), BloodQueenAssets.hsl(0, 7, 54),
            BloodQueenAssets.hsl(0, 7, 58), BloodQueenAssets.hsl(0, 6, 13),
            BloodQueenAssets.hsl(0, 6, 16), BloodQueenAssets.hsl(0, 6, 21),
            BloodQueenAssets.hsl(0, 6, 26), BloodQueenAssets.hsl(0, 6, 17)};
    private static final int[] QUIVER_PAINT = {573, 801, 937};

    private static final int[] CAPE_FIND = {6323, 6340, 6348, 6356, 6371, 5683, 5708, 6837, 7081};
    /**
     * The last four entries equal the last four of CAPE_FIND, so those colours map to themselves
     * and stay as they are on the base model.
     */
    private static final int[] CAPE_REPLACE = {
            BloodQueenAssets.hsl(0, 6, 20), BloodQueenAssets.hsl(0, 6, 25),
            BloodQueenAssets.hsl(0, 6, 28), BloodQueenAssets.hsl(0, 6, 31),
            BloodQueenAssets.hsl(0, 6, 36), 5683, 5708, 6837, 7081};
    private static final int[] CAPE_PAINT = {573, 801, 937, 5683, 5708, 6837, 7081};

    private static final int[] VAMBRACE_FIND = {54294, 54302, 54307, 54313, 4550};
    private static final int[] VAMBRACE_REPLACE = {
            BloodQueenAssets.hsl(0, 5, 10), BloodQueenAssets.hsl(0, 5, 14),
            BloodQueenAssets.hsl(0, 5, 17), BloodQueenAssets.hsl(0, 5, 21),
            BloodQueenAssets.hsl(0, 7, 40)};
    private static final int[] VAMBRACE_PAINT = {53935, 53956};

    private static final int[] INFERNAL_FIND = {8, 12, 16, 20, 24, 28, 3005, 5056, 5066};
    private static final int[] INFERNAL_REPLACE = {
            BloodQueenAssets.hsl(0, 4, 6), BloodQueenAssets.hsl(0, 4, 9),
            BloodQueenAssets.hsl(0, 4, 12), BloodQueenAssets.hsl(0, 4, 15),
            BloodQueenAssets.hsl(0, 4, 18), BloodQueenAssets.hsl(0, 4, 21),
            BloodQueenAssets.hsl(0, 7, 44), BloodQueenAssets.hsl(0, 7, 50),
            BloodQueenAssets.hsl(0, 7, 58)};
    private static final int[] INFERNAL_PAINT = {924, 127};

    private static final int[] INFERNAL_MAX_FIND = {8, 12, 20, 24, 33, 41, 43057};
    private static final int[] INFERNAL_MAX_REPLACE = {
            BloodQueenAssets.hsl(0, 4, 6), BloodQueenAssets.hsl(0, 4, 9),
            BloodQueenAssets.hsl(0, 4, 14), BloodQueenAssets.hsl(0, 4, 17),
            BloodQueenAssets.hsl(0, 4, 22), BloodQueenAssets.hsl(0, 4, 27),
            BloodQueenAssets.hsl(0, 3, 34)};
    private static final int[] INFERNAL_MAX_PAINT = {127};

    private static final int[] HOOD_FIND = {16, 4820, 5458};
    private static final int[] HOOD_REPLACE = {
            BloodQueenAssets.hsl(0, 4, 12), BloodQueenAssets.hsl(0, 7, 60),
            BloodQueenAssets.hsl(0, 5, 62)};
    private static final int[] HOOD_PAINT = {5043};

    private static final int[] KIT_FIND = {6315};
    private static final int[] KIT_REPLACE = {BloodQueenAssets.hsl(0, 5, 26)};
    private static final int[] KIT_PAINT = {796};

    private static final int[] ORB_FIND = {61};
    private static final int[] ORB_REPLACE = {BloodQueenAssets.hsl(0, 7, 30)};
    private static final int[] ORB_PAINT = {43117};

    /**
     * Both max capes share this template. apply hands out clones, so changing one definition's
     * options never reaches this array or the other cape.
     */
    private static final String[] MAX_CAPE_OPTIONS = {null, "Wear", "Teleports", "Features", null};

    /**
     * Writes into the given definition and returns it rather than creating a new one. Every id is
     * made non-stackable and gets paint material 197 before the switch. Cases that break fall
     * through to the shared Wear/Drop options at the end. The max capes, kit and orb return early
     * with their own option arrays.
     */
    public static ItemDefinition apply(ItemDefinition d, int itemId) {
        d.id = itemId;
        d.stackable = false;
        d.paintMaterial = 197;
        switch (itemId) {
            case BLOOD_QUIVER:
                d.name = "Blood quiver";
                recolour(d, QUIVER_FIND, QUIVER_REPLACE, QUIVER_PAINT);
                break;
            case BLOOD_QUIVER_MAX_CAPE:
                d.name = "Blood quiver max cape";
                // Joins the quiver tables with the cape tables so that one definition recolours
                // both. That gives 14 + 9 = 23 find entries and 14 + 9 = 23 replace entries, and
                // the indices stay aligned because both concats put the quiver table first.
                recolour(d, concat(QUIVER_FIND, CAPE_FIND), concat(QUIVER_REPLACE, CAPE_REPLACE), CAPE_PAINT);
                // Slot 4 of the max cape options is null, so unlike the wearable items these capes
                // offer no Drop.
                d.interfaceOptions = MAX_CAPE_OPTIONS.clone();
                return d;
            case BLOOD_VAMBRACES:
                d.name = "Blood vambraces";
                recolour(d, VAMBRACE_FIND, VAMBRACE_REPLACE, VAMBRACE_PAINT);
                break;
            default:
                // any other id, including BLOOD_INFERNAL_CAPE, becomes the infernal cape
                d.name = "Blood infernal cape";
                recolour(d, INFERNAL_FIND, INFERNAL_REPLACE, INFERNAL_PAINT);
                break;
            // Cases placed after default still match their own ids, because Java chooses a case by
            // value and not by position. Only ids missing from every label reach the default.
            case BLOOD_INFERNAL_MAX_CAPE:
                d.name = "Blood infernal max cape";
                recolour(d, INFERNAL_MAX_FIND, INFERNAL_MAX_REPLACE, INFERNAL_MAX_PAINT);
                d.interfaceOptions = MAX_CAPE_OPTIONS.clone();
                return d;
            case BLOOD_INFERNAL_MAX_HOOD:
                d.name = "Blood infernal max hood";
                recolour(d, HOOD_FIND, HOOD_REPLACE, HOOD_PAINT);
                break;
            case VAMBRACES_KIT:
                d.name = "Blood vambraces ornament kit";
                recolour(d, KIT_FIND, KIT_REPLACE, KIT_PAINT);
                d.interfaceOptions = new String[]{null, null, null, null, "Drop"};
                return d;
            case FRACTURE_ORB:
                d.name = "Blood fracture orb";
                recolour(d, ORB_FIND, ORB_REPLACE, ORB_PAINT);
                d.interfaceOptions = new String[]{null, null, null, null, "Drop"};
                return d;
        }
        // Only the cases that break reach this line: quiver, vambraces, hood and the default
        // infernal cape.
        d.interfaceOptions = new String[]{null, "Wear", null, null, "Drop"};
        return d;
    }

    /**
     * Cloning gives the definition its own arrays, so later edits to them cannot change the shared
     * static tables used by the next call.
     */
    private static void recolour(ItemDefinition d, int[] find, int[] replace, int[] paint) {
        d.originalColours = find.clone();
        d.modifiedColours = replace.clone();
        d.paintColours = paint.clone();
    }

    /**
     * Returns a new array holding a followed by b. For lengths 14 and 9, a fills indices 0-13 and
     * b fills 14-22. Empty inputs work, and a null input throws when its length is read.
     */
    private static int[] concat(int[] a, int[] b) {
        int[] out = new int[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** The standard sibling a blood item is based on, or -1. */
    public static int baseOf(int itemId) {
        // Only the eight blood item ids have a base. Any other id, including the pet item 33660,
        // gets -1.
        switch (itemId) {
            case BLOOD_QUIVER: return BLESSED_QUIVER;
            case BLOOD_QUIVER_MAX_CAPE: return DIZANA_MAX_CAPE_I;
            case BLOOD_VAMBRACES: return ZARYTE_VAMBRACES;
            case BLOOD_INFERNAL_CAPE: return INFERNAL_CAPE;
            case BLOOD_INFERNAL_MAX_CAPE: return INFERNAL_MAX_CAPE;
            case BLOOD_INFERNAL_MAX_HOOD: return INFERNAL_MAX_HOOD;
            case VAMBRACES_KIT: return SANGUINE_KIT;
            case FRACTURE_ORB: return UNPOWERED_ORB;
        }
        return -1;
    }

    /** The set plus its crafting pieces. */
    public static boolean isBloodQueenItem(int id) {
        // Uses literal ids that match the constants. The range 33654-33659 covers the orb, kit,
        // quiver, quiver max cape, vambraces and infernal cape, and the two equality checks add
        // the infernal max cape and hood. 33660, the pet item in BloodQueenPet, falls in the gap
        // and returns false.
        return (id >= 33654 && id <= 33659) || id == 33661 || id == 33662;
    }
}
