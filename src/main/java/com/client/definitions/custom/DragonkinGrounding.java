package com.client.definitions.custom;

/**
 * Per-frame ground offsets for the Dragonkin animations: Y[animation][frame] is added to the
 * root translation so the feet meet the ground. The offsets are measured on the posed Warlord
 * model (run with -Ddragonkin.bake=true to pose without them); the bundled cache holds only a
 * placeholder model for 61080, so there is nothing to correct and no row is set.
 */
public final class DragonkinGrounding {
    private DragonkinGrounding() {}

    static final int[][] Y = {};
}
