/*
 * Fills an item definition the caller passes in for one of three ids and returns it, or returns
 * null for any other id without touching the definition. Each case sets the id, name, menu
 * options, inventory model and 2D view values. Only the gauntlet sets worn models, and only the
 * notes are recoloured and stackable. hsl packs colours the same way as the encounter's asset
 * class.
 */
package com.client.definitions.custom;

import com.client.definitions.ItemDefinition;

/**
 * Client-side definitions for the Zor'gath items: the grimoire, the gauntlet and the notes.
 */
public final class HeartwoodItems {

    private HeartwoodItems() {
    }

    /**
     * The three item ids are consecutive.
     */
    public static final int GRIMOIRE = 33587;
    public static final int GAUNTLET = 33588;
    public static final int NOTES = 33589;

    public static final int MODEL_GRIMOIRE = 63700;
    public static final int MODEL_GAUNTLET = 63701;
    public static final int MODEL_GAUNTLET_MALE = 63702;
    public static final int MODEL_GAUNTLET_FEMALE = 63703;

    // Notes recolour, matched by index.
    private static final int[] NOTES_FIND =
            {10425, 10436, 10545, 8076, 24};
    /**
     * NOTES_REPLACE has five tones matched by index to NOTES_FIND. Example: hsl(3, 3, 40) = 3072 |
     * 384 | 40 = 3496.
     */
    private static final int[] NOTES_REPLACE =
            {hsl(3, 3, 40), hsl(3, 3, 49), hsl(3, 3, 33), hsl(0, 7, 42), hsl(2, 4, 12)};

    public static ItemDefinition apply(ItemDefinition item, int id) {
        switch (id) {
            case GRIMOIRE -> {
                item.id = GRIMOIRE;
                item.name = "Zor'gath's Grimoire";
                item.interfaceOptions = new String[]{null, "Wear", "Check", null, "Drop"};
                // The worn grimoire offers "Check" in slot 2, the same slot as its inventory menu.
                item.equipActions = new String[]{"Remove", null, "Check", null, null};
                item.InventoryModel = MODEL_GRIMOIRE;
                item.zoom2d = 900;
                item.xan2d = 470;
                item.yan2d = 0;
                item.zan2d = 0;
                item.xOffset2d = 0;
                item.yOffset2d = 0;
                // The grimoire keeps -1 for both worn models, while the gauntlet sets its male and
                // female models.
                item.maleModel0 = -1;
                item.femaleModel0 = -1;
                item.stackable = false;
                return item;
            }
            case GAUNTLET -> {
                item.id = GAUNTLET;
                item.name = "Zor'gath's Gauntlet";
                item.interfaceOptions = new String[]{null, "Wear", null, null, "Drop"};
                item.InventoryModel = MODEL_GAUNTLET;
                item.zoom2d = 917;
                item.xan2d = 420;
                item.yan2d = 1082;
                item.zan2d = 0;
                item.xOffset2d = 0;
                item.yOffset2d = -1;
                item.maleModel0 = MODEL_GAUNTLET_MALE;
                item.femaleModel0 = MODEL_GAUNTLET_FEMALE;
                item.stackable = false;
                return item;
            }
            case NOTES -> {
                item.id = NOTES;
                item.name = "Zor'gath's Notes";
                item.interfaceOptions = new String[]{null, null, null, null, "Drop"};
                // MODEL_NOTES is declared at the bottom of the class, but as a compile-time
                // constant it is available here.
                item.InventoryModel = MODEL_NOTES;
                item.zoom2d = 2411;
                item.xan2d = 429;
                item.yan2d = 0;
                item.zan2d = 0;
                item.xOffset2d = 1;
                item.yOffset2d = -1;
                item.originalColours = NOTES_FIND.clone();
                item.modifiedColours = NOTES_REPLACE.clone();
                item.maleModel0 = -1;
                item.femaleModel0 = -1;
                // Only the notes stack; the grimoire and gauntlet do not.
                item.stackable = true;
                return item;
            }
            default -> {
                return null;
            }
        }
    }

    // Packs hue, saturation and lightness into the cache's 16-bit colour.
    private static int hsl(int h, int s, int l) {
        // Hue goes in bits 10 and above, saturation in bits 7 to 9 and lightness in bits 0 to 6,
        // with no masking.
        return h << 10 | s << 7 | l;
    }

    private static final int MODEL_NOTES = 220449;
}
