/*
 * Builds client definitions for seven custom items and six custom objects. applyItem overwrites
 * the fields of an item definition the caller passes in, and the shard and stone helpers set its
 * recolour pairs. isItem and itemBase work only from the item id range. object builds the altar,
 * forge and three guardians on first request, keeps them in static fields and returns the same
 * instance on every later call. adjust instead edits the transmutation table definition it is
 * given, in place.
 */
package com.client.definitions.custom;

import com.client.definitions.ItemDefinition;
import com.client.definitions.ObjectDefinition;

/**
 * Client-side definitions for the Elementalist content: the shard and stone items, the altar,
 * the forge, the three guardians and the transmutation table.
 */
public final class ElementalistAssets {

    private ElementalistAssets() {
    }

    /**
     * The seven item ids run consecutively from 33663 to 33669, shards first and stones after.
     * isItem and itemBase rely on this order.
     */
    public static final int ELEMENTAL_SHARDS = 33663;
    public static final int SHARDS_OF_FIRE = 33664;
    public static final int SHARDS_OF_CHAOS = 33665;
    public static final int SHARDS_OF_LIFE = 33666;
    public static final int DORMANT_STONE = 33667;
    public static final int CRITICAL_STONE = 33668;
    public static final int LIFE_STONE = 33669;

    /**
     * The object ids are not consecutive, so each one is matched by its own case in object or by
     * the check in adjust.
     */
    public static final int OBJ_GUARDIAN_OF_LIFE = 65493;
    public static final int OBJ_GUARDIAN_OF_CHAOS = 65517;
    public static final int OBJ_GUARDIAN_OF_FIRE = 65518;
    public static final int OBJ_ALTAR = 65519;
    public static final int OBJ_FORGE = 65520;
    public static final int OBJ_TRANSMUTATION_TABLE = 65479;
    public static final int TRANSMUTATION_SOURCE = 54892;

    // Objects the custom objects are copied from.
    private static final int ALTAR_SOURCE = 40451;
    private static final int FORGE_SOURCE = 42966;
    private static final int FIRE_SOURCE = 43704;
    private static final int CHAOS_SOURCE = 43710;
    private static final int LIFE_SOURCE = 43711;

    // Items the shards and the stones are based on.
    private static final int SHARD_SOURCE = 24706;
    private static final int STONE_SOURCE = 26941;

    /**
     * SHARD_FIND has one colour and each shard passes one replacement. STONE_FIND has four and
     * each stone passes four, because the replacement at each index swaps the colour at the same
     * index.
     */
    private static final int[] SHARD_FIND = {32540};
    private static final int[] STONE_FIND = {28463, 28471, 28477, 45};

    /**
     * Each cache stays null until object is first called with its id; there is no locking around
     * the build.
     */
    private static ObjectDefinition forge;
    private static ObjectDefinition altar;
    private static ObjectDefinition fire;
    private static ObjectDefinition chaos;
    private static ObjectDefinition life;

    /**
     * Every item is made stackable and given only "Drop" in menu slot 4. Example: 33668 gets the
     * Critical Stone name, the colours {11186, 11194, 11202, 24}, "Toggle" in slot 0, and is
     * tradeable.
     */
    public static ItemDefinition applyItem(ItemDefinition def, int id) {
        def.id = id;
        def.stackable = true;
        def.interfaceOptions = new String[]{null, null, null, null, "Drop"};

        switch (id) {
            case ELEMENTAL_SHARDS -> {
                def.name = "Elemental Shards";
                shard(def, 50);
                def.tradeable = false;
            }
            case SHARDS_OF_FIRE -> {
                def.name = "Shards of Fire";
                shard(def, 948);
                def.tradeable = false;
            }
            case SHARDS_OF_CHAOS -> {
                def.name = "Shards of Chaos";
                shard(def, 11200);
                def.tradeable = false;
            }
            case SHARDS_OF_LIFE -> {
                def.name = "Shards of Life";
                shard(def, 22216);
                def.tradeable = false;
            }
            case DORMANT_STONE -> {
                def.name = "Dormant Elemental Stone";
                stone(def, 40, 48, 54, 20);
                def.tradeable = false;
            }
            case CRITICAL_STONE -> {
                def.name = "Elemental Critical Stone";
                stone(def, 11186, 11194, 11202, 24);
                def.interfaceOptions = new String[]{"Toggle", null, null, null, "Drop"};
                def.tradeable = true;
            }
            // This branch takes LIFE_STONE and also any id not matched above, so an id outside the
            // range still comes back named and coloured as the Life Stone.
            default -> {
                def.name = "Elemental Life Stone";
                stone(def, 22200, 22208, 22216, 24);
                def.interfaceOptions = new String[]{"Toggle", null, null, null, "Drop"};
                def.tradeable = true;
            }
        }
        return def;
    }

    private static void shard(ItemDefinition def, int icon) {
        // The clone gives each definition its own array, so a later edit to originalColours cannot
        // change the shared template.
        def.originalColours = SHARD_FIND.clone();
        def.modifiedColours = new int[]{icon};
    }

    /**
     * The varargs array is stored as given, so each call must pass exactly four colours to line up
     * with STONE_FIND.
     */
    private static void stone(ItemDefinition def, int... icon) {
        def.originalColours = STONE_FIND.clone();
        def.modifiedColours = icon;
    }

    /**
     * Returns the custom object for the given id, built once and cached, or null for any other id.
     */
    public static ObjectDefinition object(int id) {
        // A cached object is returned as the same instance, so any change a caller makes to it
        // persists for every later lookup of that id.
        switch (id) {
            case OBJ_ALTAR -> {
                if (altar == null) {
                    altar = ObjectDefinition.copyOf(id, ALTAR_SOURCE).scaled(256);
                    altar.name = "Elemental Altar";
                    altar.description = "Elemental Stones are crafted and weapons enchanted here.";
                    altar.actions = new String[]{"Craft", null, null, null, null};
                }
                return altar;
            }
            case OBJ_FORGE -> {
                if (forge == null) {
                    // FORGE_FIND and FORGE_REPLACE are declared lower in the file, but as static
                    // finals they are set when the class initialises, before any call can reach
                    // this line.
                    forge = ObjectDefinition.copyOf(id, FORGE_SOURCE)
                            .recoloured(FORGE_FIND.clone(), FORGE_REPLACE.clone());
                    forge.name = "Elemental Forge";
                    forge.description = "It turns Elemental Shards into Dormant Elemental Stones.";
                    forge.actions = new String[]{"Forge", null, null, null, null};
                }
                return forge;
            }
            case OBJ_GUARDIAN_OF_FIRE -> {
                if (fire == null) {
                    fire = guardian(id, FIRE_SOURCE, "Guardian of Fire",
                            "It turns Elemental Shards into Shards of Fire.");
                }
                return fire;
            }
            case OBJ_GUARDIAN_OF_CHAOS -> {
                if (chaos == null) {
                    chaos = guardian(id, CHAOS_SOURCE, "Guardian of Chaos",
                            "It turns Elemental Shards into Shards of Chaos.");
                }
                return chaos;
            }
            case OBJ_GUARDIAN_OF_LIFE -> {
                if (life == null) {
                    life = guardian(id, LIFE_SOURCE, "Guardian of Life",
                            "It turns Elemental Shards into Shards of Life.");
                }
                return life;
            }
            default -> {
                return null;
            }
        }
    }

    /**
     * Turns the transmutation table object into a usable 3x1 table; other ids are left alone.
     */
    public static void adjust(ObjectDefinition def, int id) {
        // Only the table id is changed; sizeX 3 and sizeY 1 make the table three tiles by one.
        if (id == OBJ_TRANSMUTATION_TABLE) {
            def.name = "Transmutation Table";
            def.description = "Transmutes raw materials and shards into the tier above.";
            def.actions = new String[]{"Use", null, null, null, null};
            def.isInteractive = true;
            def.interactType = true;
            def.sizeX = 3;
            def.sizeY = 1;
        }
    }

    /**
     * This is the shared builder for the three guardians. Cloning SIPHON gives each guardian its
     * own actions array.
     */
    private static ObjectDefinition guardian(int id, int graphics, String name, String description) {
        ObjectDefinition res = ObjectDefinition.copyOf(id, graphics);
        res.name = name;
        res.description = description;
        res.actions = SIPHON.clone();
        return res;
    }

    /**
     * Forge recolour, matched by index.
     */
    private static final int[] FORGE_FIND =
            {37925, 37929, 37933, 37937, 37941, 37945, 37949, 37954, 37970, 37978, 40008, 35994, 36056, 36133, 36147, 36153, 36155, 36157, 36172, 30829};
    /**
     * FORGE_REPLACE has twenty entries, the same as FORGE_FIND, and entry i replaces colour i.
     */
    private static final int[] FORGE_REPLACE =
            {2585, 2588, 2591, 2594, 2597, 2599, 2602, 2606, 2617, 2623, 2610, 2578, 2621, 2585, 2595, 2599, 2601, 2602, 2613, 18};

    /**
     * Menu options of the guardians.
     */
    private static final String[] SIPHON = {"Siphon", null, null, null, null};

    /**
     * Both ends are inclusive: 33663 and 33669 return true, 33670 returns false.
     */
    public static boolean isItem(int id) {
        return id >= ELEMENTAL_SHARDS && id <= LIFE_STONE;
    }

    /**
     * The id of the item a given item is based on: one base for the shards, another for the stones.
     */
    public static int itemBase(int id) {
        // Any id up to 33666 maps to the shard base, including ids below the item range. Example:
        // 33666 gives SHARD_SOURCE and 33667 gives STONE_SOURCE.
        return id <= SHARDS_OF_LIFE ? SHARD_SOURCE : STONE_SOURCE;
    }
}
