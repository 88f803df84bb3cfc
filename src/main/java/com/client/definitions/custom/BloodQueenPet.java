/*
 * Builds both the npc and the inventory item for a pet from another npc's models. maidenModels
 * looks up npc 8360 and copies its model ids. applyNpc fills an npc definition with those models,
 * the queen recolour tables, one animation for standing and walking, and width and height of 30.
 * applyItem fills an item definition with the same models and colours, and both methods overwrite
 * fields on the definition they are given.
 */
package com.client.definitions.custom;

import com.client.definitions.ItemDefinition;
import com.client.definitions.NpcDefinition;

/**
 * Lil' Blood Queen: a pet built from the maiden's models, scaled down and
 * recoloured.
 */
public final class BloodQueenPet {
    private BloodQueenPet() {}

    public static final int ITEM_ID = 33660;
    public static final int NPC_ID = 14879;
    public static final String NAME = "Lil' Blood Queen";

    /** The npc whose models the pet reuses. */
    private static final int MAIDEN = 8360;

    /** Used for both standing and walking. */
    private static final int IDLE = 8090;

    /** Width and height scale of the pet npc. */
    private static final int SCALE = 30;

    /**
     * Returns a copy, so the pet cannot change the source npc's array. If the lookup or its models
     * are null, it returns an empty array rather than null.
     */
    private static int[] maidenModels() {
        NpcDefinition maiden = NpcDefinition.lookup(MAIDEN);
        return maiden != null && maiden.models != null ? maiden.models.clone() : new int[0];
    }

    /**
     * Resets fields that could carry over from the definition passed in. Textures, paint, glow and
     * the superior fields are nulled, and the config, varbit and varp fields are cleared, so only
     * the recolour, animation and scale set here apply.
     */
    public static void applyNpc(NpcDefinition d) {
        d.name = NAME;
        d.description = "A tiny Blood Queen. She still expects to be served.";
        d.combatLevel = 0;
        d.size = 1;
        d.models = maidenModels();
        d.chatheadModels = null;
        d.headIcon = -1;
        d.originalTextures = null;
        d.newTextures = null;
        d.originalColors = BloodQueenAssets.queenFind();
        d.newColors = BloodQueenAssets.queenReplace();
        d.paintColours = null;
        d.paintMaterial = -1;
        d.glowColours = null;
        d.glowMaterial = -1;
        d.superiorVisual = null;
        d.superiorShift = null;
        d.standingAnimation = IDLE;
        d.walkingAnimation = IDLE;
        d.rotate180AnimIndex = -1;
        d.rotate90CWAnimIndex = -1;
        d.rotate90CCWAnimIndex = -1;
        d.rotationSpeed = 64;
        d.npcWidth = SCALE;
        d.npcHeight = SCALE;
        d.ambient = BloodVisuals.AMBIENT_BONUS;
        d.contrast = 0;
        d.configs = null;
        d.varbitId = -1;
        d.varpIndex = -1;
        d.onMinimap = false;
        d.clickable = true;
        // Action slots 0 and 2 are Talk-to and Pick-Up, and the other slots stay empty.
        d.actions = new String[]{"Talk-to", null, "Pick-Up", null, null};
    }

    public static ItemDefinition applyItem(ItemDefinition d) {
        d.id = ITEM_ID;
        d.name = NAME;
        d.inventoryModels = maidenModels();
        // When the model list is empty, the icon model becomes -1 instead of indexing past the
        // end.
        d.InventoryModel = d.inventoryModels.length > 0 ? d.inventoryModels[0] : -1;
        d.originalColours = BloodQueenAssets.queenFind();
        d.modifiedColours = BloodQueenAssets.queenReplace();
        d.zoom2d = 16000;
        d.xan2d = 100;
        d.yan2d = 0;
        d.zan2d = 0;
        d.xOffset2d = 0;
        d.yOffset2d = 0;
        // Both worn models are -1 and the options hold only Drop, so the item has no equipped
        // look.
        d.maleModel0 = -1;
        d.femaleModel0 = -1;
        d.stackable = false;
        d.interfaceOptions = new String[]{null, null, null, null, "Drop"};
        return d;
    }
}
