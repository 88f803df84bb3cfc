/*
 * Returns null for every id except the wardrobe's. On the first matching call it copies
 * SOURCE_BOX, sets the name, description and "Open" action, recolours it and caches the result in
 * a static field. Every later call returns that same instance.
 */
package com.client.definitions.custom;

import com.client.definitions.ObjectDefinition;

/**
 * The Limited Wardrobe: a recoloured copy of an existing box object.
 */
public final class LimitedWardrobeAssets {

    private LimitedWardrobeAssets() {
    }

    public static final int OBJ_WARDROBE = 65529;

    private static final int SOURCE_BOX = 18808;

    /**
     * FIND and REPLACE hold five colours each; the colour at each index is replaced by the one at
     * the same index.
     */
    private static final int[] FIND = {4502, 4510, 4626, 49, 0};
    private static final int[] REPLACE = {45322, 45330, 9144, 9160, 9144};

    private static ObjectDefinition wardrobe;

    public static ObjectDefinition object(int id) {
        if (id != OBJ_WARDROBE) {
            return null;
        }
        if (wardrobe == null) {
            wardrobe = ObjectDefinition.copyOf(id, SOURCE_BOX);
            wardrobe.name = "Limited Wardrobe";
            wardrobe.description = "Limited outfits stored here add to your damage.";
            wardrobe.actions = new String[]{"Open", null, null, null, null};
            // The cache holds whatever recoloured returns, so the name and actions set above must
            // survive that call.
            wardrobe = wardrobe.recoloured(FIND.clone(), REPLACE.clone());
        }
        return wardrobe;
    }
}
