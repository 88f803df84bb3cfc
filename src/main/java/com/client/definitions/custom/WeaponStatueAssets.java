/*
 * Supplies object definitions for four consecutive ids, the three statues and the brazier, each
 * built on first request and kept in a cache indexed by id minus OBJ_SEREN_GODBOW. The statues
 * share one examine text and the "Sacrifice" action, while the brazier has its own name, text and
 * "Enter" action. Every definition uses a single model, no animation (-1) and the same 2 and 2
 * values in the same argument positions.
 */
package com.client.definitions.custom;

import com.client.definitions.ObjectDefinition;

public final class WeaponStatueAssets {
    public static final int OBJ_SEREN_GODBOW = 65530;
    public static final int OBJ_HOLY_SCYTHE = 65531;
    public static final int OBJ_TUMEKENS_SHADOW = 65532;
    public static final int OBJ_BRAZIER = 65533;

    private static final String EXAMINE = "To Benefit From the Hall Of Fame, a Sacrifice has to be made!";

    /**
     * The same ACTIONS array instance is passed to all three statue definitions.
     */
    private static final String[] ACTIONS = {"Sacrifice", null, null, null, null};

    private static final int MODEL_SEREN_GODBOW = 63706;
    private static final int MODEL_HOLY_SCYTHE = 63707;
    private static final int MODEL_TUMEKENS_SHADOW = 63708;
    private static final int MODEL_BRAZIER = 63709;

    /**
     * The size is computed from the id range: 65533 − 65530 + 1 = 4 slots.
     */
    private static final ObjectDefinition[] CACHE = new ObjectDefinition[OBJ_BRAZIER - OBJ_SEREN_GODBOW + 1];

    private WeaponStatueAssets() {
    }

    /**
     * Returns null outside the id range. Otherwise, for example, OBJ_HOLY_SCYTHE maps to slot 1,
     * which is filled once and then reused.
     */
    public static ObjectDefinition object(int id) {
        if (id < OBJ_SEREN_GODBOW || id > OBJ_BRAZIER) {
            return null;
        }
        int index = id - OBJ_SEREN_GODBOW;
        ObjectDefinition definition = CACHE[index];
        if (definition == null) {
            definition = create(id);
            CACHE[index] = definition;
        }
        return definition;
    }

    private static ObjectDefinition create(int id) {
        return switch (id) {
            case OBJ_SEREN_GODBOW -> ObjectDefinition.custom(
                    id,
                    "Seren Godbow Statue",
                    EXAMINE,
                    new int[]{MODEL_SEREN_GODBOW},
                    null,
                    -1,
                    ACTIONS,
                    2,
                    2,
                    true);
            case OBJ_HOLY_SCYTHE -> ObjectDefinition.custom(
                    id,
                    "Holy Scythe Statue",
                    EXAMINE,
                    new int[]{MODEL_HOLY_SCYTHE},
                    null,
                    -1,
                    ACTIONS,
                    2,
                    2,
                    true);
            case OBJ_BRAZIER -> ObjectDefinition.custom(
                    id,
                    "Hall of Fame",
                    "It burns for those who made the sacrifice.",
                    new int[]{MODEL_BRAZIER},
                    null,
                    -1,
                    new String[]{"Enter", null, null, null, null},
                    2,
                    2,
                    true);
            // The default branch covers OBJ_TUMEKENS_SHADOW, the only id left once object has
            // filtered the range.
            default -> ObjectDefinition.custom(
                    id,
                    "Tumeken's Shadow Statue",
                    EXAMINE,
                    new int[]{MODEL_TUMEKENS_SHADOW},
                    null,
                    -1,
                    ACTIONS,
                    2,
                    2,
                    true);
        };
    }
}
