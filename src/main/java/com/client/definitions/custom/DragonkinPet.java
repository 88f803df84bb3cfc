/*
 * Turns loaded definitions into the Lil' Warlord pet. applyNpc rewrites an NPC definition and
 * applyItem rewrites an item definition, and both point at DragonkinAssets.MODEL, so the pet and
 * its item reuse the warlord's model.
 */
package com.client.definitions.custom;

import com.client.definitions.ItemDefinition;
import com.client.definitions.NpcDefinition;

/**
 * The Lil' Warlord pet: NPC 14863 and its pick-up item 33632, both using the
 * Dragonkin Warlord's model.
 */
public final class DragonkinPet {
    private DragonkinPet() {}

    public static final int NPC_ID = 14863;
    public static final int ITEM_ID = 33632;

    /** Width and height scale of the pet NPC. */
    private static final int SCALE = 28;

    public static final String NAME = "Lil' Warlord";

    public static void applyNpc(NpcDefinition d) {
        d.name = "Lil' Warlord";
        d.description = "A whelp of the Dragonkin Warlord, still cloaked in spectral gold.";
        d.combatLevel = 0;
        d.size = 1;
        d.models = new int[] { DragonkinAssets.MODEL };
        d.chatheadModels = null;
        d.headIcon = -1;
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
        d.standingAnimation = 20100;
        d.walkingAnimation = 20101;
        // Unlike the warlord, the pet has no turn animations.
        d.rotate180AnimIndex = -1;
        d.rotate90CWAnimIndex = -1;
        d.rotate90CCWAnimIndex = -1;
        d.rotationSpeed = 64;
        // The warlord itself uses 128, so the pet is drawn at 28/128 of its width and height.
        d.npcWidth = SCALE;
        d.npcHeight = SCALE;
        d.ambient = 10;
        d.contrast = 0;
        d.configs = null;
        d.varbitId = -1;
        d.varpIndex = -1;
        d.onMinimap = false;
        d.clickable = true;
        // Pick-Up sits in the third slot, after Talk-to.
        d.actions = new String[] { "Talk-to", null, "Pick-Up", null, null };
    }

    /**
     * Rewrites the given definition in place and returns the same object; it has no worn models
     * and only Drop, in the fifth interface option slot.
     */
    public static ItemDefinition applyItem(ItemDefinition d) {
        d.id = ITEM_ID;
        d.name = NAME;
        d.InventoryModel = DragonkinAssets.MODEL;
        d.zoom2d = 13000;
        d.xan2d = 100;
        d.yan2d = 0;
        d.zan2d = 0;
        d.xOffset2d = 0;
        d.yOffset2d = 0;
        d.maleModel0 = -1;
        d.femaleModel0 = -1;
        d.stackable = false;
        d.interfaceOptions = new String[] { null, null, null, null, "Drop" };
        return d;
    }
}
