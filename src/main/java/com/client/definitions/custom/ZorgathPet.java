/*
 * Fills an NPC definition and an item definition with fixed values for one pet, and both use model
 * 61187 and NAME. applyNpc clears every recolour, retexture, paint, glow, config and
 * turn-animation field, so nothing carried over from the incoming definition stays. applyItem sets
 * the item's id, model and inventory view, and returns the same object it was given.
 */
package com.client.definitions.custom;

import com.client.definitions.ItemDefinition;
import com.client.definitions.NpcDefinition;

public final class ZorgathPet {
    public static final int ITEM_ID = 33631;
    public static final int NPC_ID = 14862;
    public static final String NAME = "Lil' Zor'Gath";

    private static final int SCALE = 24;

    private ZorgathPet() { }

    public static void applyNpc(NpcDefinition npc) {
        npc.name = NAME;
        npc.description = "A splinter of Dark Zor'Gath that decided to stay.";
        npc.combatLevel = 0;
        npc.size = 1;
        // This is the same model id that applyItem uses as the inventory model.
        npc.models = new int[] { 61187 };
        npc.chatheadModels = null;
        npc.headIcon = -1;
        npc.originalTextures = null;
        npc.newTextures = null;
        npc.originalColors = null;
        npc.newColors = null;
        npc.paintColours = null;
        npc.paintMaterial = -1;
        npc.glowColours = null;
        npc.glowMaterial = -1;
        npc.standingAnimation = 20030;
        npc.walkingAnimation = 20043;
        npc.rotate180AnimIndex = -1;
        npc.rotate90CWAnimIndex = -1;
        npc.rotate90CCWAnimIndex = -1;
        npc.rotationSpeed = 64;
        // The same SCALE value is used for both width and height, so the model is scaled evenly.
        npc.npcWidth = SCALE;
        npc.npcHeight = SCALE;
        npc.ambient = 10;
        npc.contrast = 0;
        npc.configs = null;
        npc.varbitId = -1;
        npc.varpIndex = -1;
        npc.onMinimap = false;
        npc.clickable = true;
        npc.actions = new String[] { "Talk-to", null, "Pick-Up", null, null };
    }

    public static ItemDefinition applyItem(ItemDefinition item) {
        item.id = ITEM_ID;
        item.name = NAME;
        item.InventoryModel = 61187;
        item.zoom2d = 22000;
        item.xan2d = 100;
        item.yan2d = 0;
        item.zan2d = 0;
        item.xOffset2d = 0;
        item.yOffset2d = 0;
        item.maleModel0 = -1;
        item.femaleModel0 = -1;
        item.stackable = false;
        // Only the fifth option slot is filled.
        item.interfaceOptions = new String[] { null, null, null, null, "Drop" };
        return item;
    }
}
