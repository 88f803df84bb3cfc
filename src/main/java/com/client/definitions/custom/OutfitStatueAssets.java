/*
 * Returns null for every id except the statue's, which is built once as a 2x2 object from its own
 * model with an "Open" action and then cached.
 */
package com.client.definitions.custom;

import com.client.definitions.ObjectDefinition;

/**
 * The Skilling Outfit Statue object, built from its own model.
 */
public final class OutfitStatueAssets {

    private OutfitStatueAssets() {
    }

    public static final int OBJ_STATUE = 65521;
    public static final int MODEL_STATUE = 63704;

    private static ObjectDefinition statue;

    public static ObjectDefinition object(int id) {
        if (id != OBJ_STATUE) {
            return null;
        }
        if (statue == null) {
            statue = ObjectDefinition.custom(OBJ_STATUE, "Skilling Outfit Statue",
                    "Skilling outfits left here keep their bonus.", new int[]{MODEL_STATUE}, null,
                    -1, new String[]{"Open", null, null, null, null}, 2, 2, true);
        }
        return statue;
    }
}
