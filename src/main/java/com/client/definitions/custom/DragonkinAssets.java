/*
 * Produces the Dragonkin Warlord's client definitions. object(id) builds and caches the portal and
 * lava objects, applyNpc rewrites an NPC definition as the warlord, and applyTornado layers the
 * hazard NPC on top of it. Ids line up with DragonkinEffects, where effect e has sequence 20115 +
 * e and graphic 5000 + e: FIRE_GFX is dragonfire (e 0), BEAM_GFX is beam (e 9), and LAVA_ANIMATION
 * with LAVA_MODEL is floor_tile (e 7).
 */
package com.client.definitions.custom;

import com.client.definitions.NpcDefinition;
import com.client.definitions.ObjectDefinition;

public final class DragonkinAssets {
    public static final int NPC = 25000;
    public static final int TORNADO = 25001;
    static public final String NAME = "Dragonkin Warlord";
    public static final int MODEL = 61080;
    public static final int FIRE_MODEL = 61081;
    public static final int LAVA_MODEL = 61088;
    public static final int OBJ_LAVA = 65510;
    public static final int OBJ_PORTAL = 65509;
    public static final int PORTAL_SOURCE = 34947;
    public static final int FIRE_GFX = 5000;
    public static final int BEAM_GFX = 5009;

    /** Registers the warlord's effect graphics (see DragonkinEffects). */
    public static void registerGraphics() {
        com.client.definitions.custom.DragonkinEffects.graphics();
    }

    public static final int LAVA_ANIMATION = 20122;

    /**
     * Each is built on the first request for its id and returned from then on, so callers share
     * one instance; object returns null for any other id.
     */
    private static com.client.definitions.ObjectDefinition lava, portal;
    public static com.client.definitions.ObjectDefinition object(int id) {
        if (id == OBJ_PORTAL) {
            if (portal == null) {
            com.client.definitions.ObjectDefinition d = com.client.definitions.ObjectDefinition.copyOf(id, PORTAL_SOURCE);
            d.actions = new String[] { "Enter", null, null, null, null };
            // The portal starts as a copy of PORTAL_SOURCE under the new id. The clones give it
            // its own arrays, so these static tables stay as declared, and colourAlpha pairs each
            // replacement colour with the alpha at the same index.
            d.recoloured(PORTAL_FIND.clone(), PORTAL_REPLACE.clone());
            d.colourAlpha = new int[][] { PORTAL_REPLACE.clone(), PORTAL_ALPHA.clone() };
            portal = d;
        }
            return portal;
        }
        if (id == OBJ_LAVA) {
            if (lava == null) {
                com.client.definitions.ObjectDefinition d = com.client.definitions.ObjectDefinition.custom(
                    id, "Lava", "Molten rock. It burns to stand in.",
                    new int[] { LAVA_MODEL }, new int[] { 22 },
                    LAVA_ANIMATION, null, 1, 1, false);
                d.castsShadow = false;
                d.overlaysFloor = true;
                lava = d;
            }
            return lava;
        }
        return null;
    }
    private static final int[] PORTAL_FIND = {
        6435, 6315, 32995, 49705, 49829, 49953, 49948, 50072};
    private static final int[] PORTAL_REPLACE = {
        hsl(8, 2, 92), hsl(8, 2, 84), hsl(7, 6, 56), hsl(7, 4, 30),
        hsl(7, 4, 38), hsl(7, 5, 46), hsl(7, 5, 54), hsl(8, 6, 66)};
    private static final int[] PORTAL_ALPHA = {0, 0, 40, 60, 60, 60, 60, 60};

    /**
     * Packs by shifting with no masking, so s must stay in 0..7 and l in 0..127 or they spill into
     * the next field; hsl(8, 2, 92) gives 8192 + 256 + 92 = 8540.
     */
    static int hsl(int h, int s, int l) { return (h << 10) | (s << 7) | l; }

    /**
     * Sets every listed field, nulling recolours, textures and configs, so nothing from the
     * definition's earlier contents survives; all three turn animations reuse the walk animation
     * 20101.
     */
    public static void applyNpc(NpcDefinition d) {
        d.name = NAME;
        d.description = "An ancient Dragonkin warlord, in spectral aged gold, with ivory horns and ruby eyes.";
        d.models = new int[] { MODEL };
        d.chatheadModels = null;
        d.size = 3;
        d.combatLevel = 900;
        d.npcWidth = 128;
        d.npcHeight = 128;
        d.actions = new String[] { null, "Attack", null, null, null };
        d.standingAnimation = 20100;
        d.walkingAnimation = 20101;
        d.rotate180AnimIndex = 20101;
        d.rotate90CWAnimIndex = 20101;
        d.rotate90CCWAnimIndex = 20101;
        d.rotationSpeed = 24;
        d.clickable = true;
        d.onMinimap = true;
        d.headIcon = -1;
        d.ambient = 10;
        d.contrast = 0;
        d.originalTextures = null;
        d.newTextures = null;
        d.originalColors = null;
        d.newColors = null;
        d.paintColours = null;
        d.paintMaterial = -1;
        d.glowColours = null;
        d.glowMaterial = -1;
        d.superiorVisual = null;
        d.superiorShift = null;
        d.configs = null;
        d.varbitId = -1;
        d.varpIndex = -1;
    }

    public static void applyTornado(NpcDefinition d) {
        // Must come first: applyNpc resets the shared fields and the lines below override only
        // what differs, with model 61085 and sequence 20119 being the tornado effect (index 4) in
        // DragonkinEffects.
        applyNpc(d);
        d.name = "Spectral sand tornado";
        d.description = "A moving spectral sand and fire hazard.";
        d.models = new int[] { 61085 };
        d.size = 1;
        d.combatLevel = 0;
        // An all-null action array leaves no menu options, which fits clickable being false.
        d.actions = new String[5];
        d.standingAnimation = 20119;
        d.walkingAnimation = 20119;
        d.rotate180AnimIndex = 20119;
        d.rotate90CWAnimIndex = 20119;
        d.rotate90CCWAnimIndex = 20119;
        d.clickable = false;
        d.onMinimap = false;
        d.rotationSpeed = 0;
    }
}
