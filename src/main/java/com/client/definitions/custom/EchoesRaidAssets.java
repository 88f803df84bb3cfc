/*
 * Supplies the raid's restart portal. object(id) returns null for any other id; otherwise it
 * builds, once, a copy of object 34947 with a new name and a Restart action. It recolours the same
 * source colours that DragonkinAssets uses for its portal, here all to hue 0.
 */
package com.client.definitions.custom;

import com.client.definitions.ObjectDefinition;

public final class EchoesRaidAssets {
    private EchoesRaidAssets() {}

    public static final int OBJ_RESTART_PORTAL = 65527;

    private static com.client.definitions.ObjectDefinition restartPortal;

    public static com.client.definitions.ObjectDefinition object(int id) {
        if (id != OBJ_RESTART_PORTAL) return null;
        if (restartPortal == null) {
            com.client.definitions.ObjectDefinition d = com.client.definitions.ObjectDefinition.copyOf(
                id, PORTAL_SOURCE);
            d.name = "Restart Raid";
            d.description = "A ruby rift that calls the echoes back for another run.";
            d.actions = new String[] { "Restart", null, null, null, null };
            // The clones keep the static tables unchanged, and the alpha values pair by index with
            // the replacement colours.
            d.recoloured(PORTAL_FIND.clone(), PORTAL_REPLACE.clone());
            d.colourAlpha = new int[][] { PORTAL_REPLACE.clone(), PORTAL_ALPHA.clone() };
            restartPortal = d;
        }
        return restartPortal;
    }

    public static final int PORTAL_SOURCE = 34947;

    private static final int[] PORTAL_FIND = {
        6435, 6315, 32995, 49705, 49829, 49953, 49948, 50072};
    private static final int[] PORTAL_REPLACE = {
        hsl(0, 0, 6), hsl(0, 0, 3), hsl(0, 7, 60), hsl(0, 7, 48),
        hsl(0, 7, 40), hsl(0, 6, 32), hsl(0, 7, 24), hsl(0, 5, 14)};
    private static final int[] PORTAL_ALPHA = {0, 0, 40, 60, 60, 60, 60, 60};

    /**
     * Uses the same unmasked packing as DragonkinAssets; hsl(0, 7, 60) = 896 + 60 = 956.
     */
    private static int hsl(int h, int s, int l) { return (h << 10) | (s << 7) | l; }
}
