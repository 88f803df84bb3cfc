/*
 * Fills an NPC definition and an item definition for a pet built from the Angel of Death's body
 * model 61167. It uses the boss's animations and its paint and glow tones, but is drawn at scale
 * 28.
 */
package com.client.definitions.custom;

import com.client.definitions.ItemDefinition;
import com.client.definitions.NpcDefinition;

/**
 * <p>The Deathling pet: a small copy of the Angel of Death model, as an NPC and as an item.</p>
 */
public final class AngelOfDeathPet
{

    private AngelOfDeathPet()
    {
    }

    public static final int NPC_ID = 14850;
    public static final int ITEM_ID = 33586;
    public static final String NAME = "Deathling";

    /** Same resting tints as the boss, carried at follower scale. */
    private static int[] paint()
    {
        // Returns a new array on each call, so the NPC and item definitions never share one.
        return new int[] {hsl(51, 6, 30), hsl(51, 3, 32), hsl(53, 7, 80)};
    }

    /**
     * Used for both width and height, which makes the pet 28 / 128, roughly 22% of the boss's
     * size.
     */
    private static final int SCALE = 28; // the boss is drawn at 128

    /**
     * Overwrites the definition in place. Unlike the boss, the pet has size 1 and level 0, stays
     * off the minimap, and offers Talk-to and Pick-Up in slots 0 and 2.
     */
    public static void applyNpc(NpcDefinition def)
    {
        def.name = NAME;
        def.description = "A sliver of the Angel of Death, still trailing shadow.";
        def.combatLevel = 0;
        def.size = 1;
        def.models = new int[] {61167};
        def.chatheadModels = null;
        def.headIcon = -1;
        def.originalTextures = null;
        def.newTextures = null;
        def.originalColors = null;
        def.newColors = null;
        def.standingAnimation = 20000;
        def.walkingAnimation = 20001;
        def.rotate180AnimIndex = -1;
        def.rotate90CWAnimIndex = -1;
        def.rotate90CCWAnimIndex = -1;
        def.rotationSpeed = 64;
        def.npcWidth = SCALE;
        def.npcHeight = SCALE;
        def.ambient = 20;
        def.contrast = 0;
        def.paintColours = paint();
        def.paintMaterial = 199;
        def.glowColours = new int[] {hsl(53, 6, 110), hsl(53, 5, 118),};
        def.glowMaterial = 195;
        def.configs = null;
        def.varbitId = -1;
        def.varpIndex = -1;
        def.onMinimap = false;
        def.clickable = true;
        def.actions = new String[] {"Talk-to", null, "Pick-Up", null, null};
    }

    /** Item form of the pet: the boss model with the same tints. */
    public static ItemDefinition applyItem(ItemDefinition def)
    {
        // Sets the id itself and returns the same object so the call can be chained. Only
        // inventory option slot 4, Drop, is set.
        def.id = ITEM_ID;
        def.name = NAME;
        def.InventoryModel = 61167;
        def.zoom2d = 17000;
        def.xan2d = 100;
        def.yan2d = 0;
        def.zan2d = 0;
        def.xOffset2d = 0;
        def.yOffset2d = 0;
        def.maleModel0 = -1;
        def.femaleModel0 = -1;
        def.stackable = false;
        def.paintColours = paint();
        def.paintMaterial = 199;
        def.interfaceOptions = new String[] {null, null, null, null, "Drop"};
        return def;
    }

    private static int hsl(int hue, int saturation, int lightness)
    {
        return (hue << 10) | (saturation << 7) | lightness;
    }

}
