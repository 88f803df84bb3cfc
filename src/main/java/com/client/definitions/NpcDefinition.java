/*
 * Builds NPC definitions on first lookup and caches each one. build first resolves a base id from
 * the superior, dyed, blood or echo, and superior-pet helpers; a derived NPC is a clone of its
 * base with a new name, look, scale or lighting. Any other NPC is filled from the npcs table by
 * copyCacheDefinition and given at most one custom change, then passed through the Christmas and
 * winter village hooks. getAnimatedModel merges the parts and applies colours, materials, superior
 * styling, pose and scale in a fixed order. lookup and copyCacheDefinition are both static
 * synchronized, so they share the class lock.
 */
package com.client.definitions;

import com.client.Model;
import com.client.definitions.custom.AngelOfDeathAssets;
import com.client.definitions.custom.AngelOfDeathPet;
import com.client.definitions.custom.BloodQueenAssets;
import com.client.definitions.custom.BloodQueenPet;
import com.client.definitions.custom.BloodVisuals;
import com.client.definitions.custom.ChristmasQuestAssets;
import com.client.definitions.custom.DragonkinAssets;
import com.client.definitions.custom.DragonkinPet;
import com.client.definitions.custom.EchoVisuals;
import com.client.definitions.custom.HeartwoodAssets;
import com.client.definitions.custom.SuperiorPets;
import com.client.definitions.custom.SuperiorVisuals;
import com.client.definitions.custom.WinterVillageAssets;
import com.client.definitions.custom.ZorgathPet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

/** An NPC type: the cache's defs/npcs.txt with the custom NPCs applied. */
public final class NpcDefinition implements Cloneable {

    /**
     * Never cleared; every lookup of an id returns the same object.
     */
    private static final Map<Integer, NpcDefinition> CACHE = new HashMap<>();
    /**
     * Loaded on the first copyCacheDefinition call, under the class lock.
     */
    private static Map<Integer, Map<String, String>> table;

    public int npcId;
    public String name;
    public String description;
    public int combatLevel;
    public int size;
    /**
     * Null when the table row has no models, and getAnimatedModel then returns null.
     */
    public int[] models;
    public int[] chatheadModels;
    public int headIcon;
    /**
     * The texture arrays, configs, varbitId and varpIndex are never read from the table;
     * copyCacheDefinition resets them.
     */
    public short[] originalTextures;
    public short[] newTextures;
    public int[] originalColors;
    public int[] newColors;
    /** Faces of these colours get paintMaterial; glowColours likewise get glowMaterial. */
    public int[] paintColours;
    public int paintMaterial;
    public int[] glowColours;
    public int glowMaterial;
    /** The superior look (theme and spikes) and the dye hue shift that the model carries. */
    public SuperiorVisuals.Superior superiorVisual;
    public SuperiorVisuals.DyeShift superiorShift;
    /**
     * Animation ids default to -1 and rotationSpeed to 32.
     */
    public int standingAnimation;
    public int walkingAnimation;
    public int rotate180AnimIndex;
    public int rotate90CWAnimIndex;
    public int rotate90CCWAnimIndex;
    public int rotationSpeed;
    /** Scale in 128ths. */
    public int npcWidth;
    public int npcHeight;
    public int ambient;
    public int contrast;
    public int[] configs;
    public int varbitId;
    public int varpIndex;
    /**
     * onMinimap and clickable default to true, and sharesTile starts false.
     */
    public boolean onMinimap;
    public boolean clickable;
    public boolean sharesTile;
    public String[] actions;

    /** The definition of NPC {@code id}, built on first use; null for a negative id. */
    public static synchronized NpcDefinition lookup(int id) {
        if (id < 0) {
            return null;
        }
        NpcDefinition def = CACHE.get(id);
        // Java monitors are reentrant, so the nested lookup inside build does not block on this
        // lock.
        if (def == null) {
            // Not computeIfAbsent: building may look up other NPCs (the Blood Queen's base).
            def = build(id);
            CACHE.put(id, def);
        }
        return def;
    }

    private static NpcDefinition build(int id) {
        SuperiorVisuals.Superior superior = SuperiorVisuals.forVisual(id);
        SuperiorVisuals.Dyed dyed = SuperiorVisuals.dyedFor(id);
        SuperiorVisuals.Superior family = BloodVisuals.isBlood(id) ? BloodVisuals.forVisual(id) : EchoVisuals.forVisual(id);
        int pet = SuperiorPets.baseNpcOf(id);
        // Priority is superior, then dyed, then the blood or echo family, then pet; a negative
        // base means the NPC is not derived.
        int base = superior != null ? superior.baseId : dyed != null ? dyed.baseId : family != null ? family.baseId : pet;
        if (base >= 0) {
            // clone is shallow: the copy shares its base's arrays, so they must be replaced, not
            // written into, or the base changes too.
            NpcDefinition def = lookup(base).copy(id);
            // Tested before the superior branch, so an NPC with a family takes the family's name
            // and look.
            if (family != null) {
                def.name = family.name;
                def.superiorVisual = family;
                // Blood NPCs add BloodVisuals' ambient bonus and all others add EchoVisuals'.
                def.ambient += BloodVisuals.isBlood(id) ? BloodVisuals.AMBIENT_BONUS : EchoVisuals.AMBIENT_BONUS;
            } else if (superior != null || dyed != null) {
                def.name = superior != null ? superior.name : dyed.name;
                def.superiorVisual = superior;
                // A dyed-only NPC gets a null superiorVisual and keeps just the hue shift.
                def.superiorShift = dyed != null ? dyed.shift : null;
                // Both scales go through SuperiorVisuals.scale; the width is used for two axes
                // when the model is scaled.
                def.npcWidth = SuperiorVisuals.scale(def.npcWidth);
                def.npcHeight = SuperiorVisuals.scale(def.npcHeight);
                def.ambient += SuperiorVisuals.AMBIENT_BONUS;
                def.contrast += SuperiorVisuals.CONTRAST_BONUS;
            } else if (def.name != null) {
                // A pet without a name stays nameless rather than becoming just the suffix.
                def.name += SuperiorPets.SUFFIX;
            }
            // Derived NPCs return here, so they skip the custom branches and both holiday hooks
            // below.
            return def;
        }
        NpcDefinition def = new NpcDefinition();
        def.npcId = id;
        copyCacheDefinition(def, id);
        // Only the first matching id applies its change.
        if (id == AngelOfDeathAssets.NPC_ID) {
            AngelOfDeathAssets.applyNpc(def);
        } else if (id == AngelOfDeathPet.NPC_ID) {
            AngelOfDeathPet.applyNpc(def);
        } else if (HeartwoodAssets.isNpc(id)) {
            HeartwoodAssets.applyNpc(def, id);
        } else if (id == ZorgathPet.NPC_ID) {
            ZorgathPet.applyNpc(def);
        } else if (id == DragonkinPet.NPC_ID) {
            DragonkinPet.applyNpc(def);
        } else if (id == BloodQueenPet.NPC_ID) {
            BloodQueenPet.applyNpc(def);
        } else if (BloodQueenAssets.isNpc(id)) {
            BloodQueenAssets.applyNpc(def, id);
        } else if (id == DragonkinAssets.NPC) {
            DragonkinAssets.applyNpc(def);
        } else if (id == DragonkinAssets.TORNADO) {
            DragonkinAssets.applyTornado(def);
        }
        // These two run for every NPC that reaches this point, after any custom change, so they
        // see its result.
        ChristmasQuestAssets.npc(def, id);
        WinterVillageAssets.npc(def, id);
        return def;
    }

    /** Overwrites every field of {@code target} (but its id) with the cache's NPC {@code sourceId}. */
    public static synchronized void copyCacheDefinition(NpcDefinition target, int sourceId) {
        if (table == null) {
            table = CacheTable.load("npcs");
        }
        // An unknown id reads as an empty row, so every field takes its default. Fields the table
        // lacks are reset too, so a reused target keeps nothing of the NPC it held before.
        Map<String, String> row = table.getOrDefault(sourceId, Map.of());
        target.name = row.get("name");
        target.description = row.get("examine");
        target.combatLevel = CacheTable.num(row, "combat", -1);
        target.size = CacheTable.num(row, "size", 1);
        target.models = CacheTable.nums(row, "models");
        target.chatheadModels = CacheTable.nums(row, "heads");
        target.headIcon = CacheTable.num(row, "headicon", -1);
        target.originalTextures = null;
        target.newTextures = null;
        target.originalColors = CacheTable.nums(row, "find");
        target.newColors = CacheTable.nums(row, "replace");
        target.paintColours = null;
        target.paintMaterial = -1;
        target.glowColours = null;
        target.glowMaterial = -1;
        target.superiorVisual = null;
        target.superiorShift = null;
        target.standingAnimation = CacheTable.num(row, "standing", -1);
        target.walkingAnimation = CacheTable.num(row, "walking", -1);
        target.rotate180AnimIndex = CacheTable.num(row, "turn180", -1);
        target.rotate90CWAnimIndex = CacheTable.num(row, "turncw", -1);
        target.rotate90CCWAnimIndex = CacheTable.num(row, "turnccw", -1);
        target.rotationSpeed = CacheTable.num(row, "rotation", 32);
        target.npcWidth = CacheTable.num(row, "width", 128);
        target.npcHeight = CacheTable.num(row, "height", 128);
        target.ambient = CacheTable.num(row, "ambient", 0);
        target.contrast = CacheTable.num(row, "contrast", 0);
        target.configs = null;
        target.varbitId = -1;
        target.varpIndex = -1;
        target.onMinimap = CacheTable.flag(row, "minimap", true);
        target.clickable = CacheTable.flag(row, "clickable", true);
        target.sharesTile = false;
        target.actions = CacheTable.words(row, "actions");
    }

    /** The worn models of those equipment items (their male models). */
    public static int[] equipmentModels(int[] itemIds) {
        // Items whose male model is negative are dropped, so the result can be shorter than the
        // input.
        return Arrays.stream(itemIds).map(item -> ItemDefinition.lookup(item).maleModel0).filter(model -> model >= 0).toArray();
    }

    /** [0] the original colours and [1] their replacements, gathered from those items. */
    public static int[][] equipmentRecolours(int[] itemIds) {
        // Each item's arrays are appended in item order, keeping index i of [0] paired with index
        // i of [1]. For example, find {1,2} with replace {3,4}, followed by find {5} with replace
        // {6}, gives {1,2,5} and {3,4,6}. Items lacking either array add nothing.
        int[][] colours = {new int[0], new int[0]};
        for (int item : itemIds) {
            ItemDefinition def = ItemDefinition.lookup(item);
            if (def.originalColours != null && def.modifiedColours != null) {
                colours[0] = IntStream.concat(IntStream.of(colours[0]), IntStream.of(def.originalColours)).toArray();
                colours[1] = IntStream.concat(IntStream.of(colours[1]), IntStream.of(def.modifiedColours)).toArray();
            }
        }
        return colours;
    }

    private NpcDefinition copy(int id) {
        try {
            NpcDefinition def = (NpcDefinition) clone();
            def.npcId = id;
            return def;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The model posed by {@code frame} (-1 = unposed): the parts merged, recoloured, painted,
     * given the superior look and dye shift, then scaled. Secondary frames and masks are not
     * applied. Null when the NPC has no models.
     */
    public Model getAnimatedModel(int secondaryFrame, int frame, int[] masks) {
        // Null or empty models give no model at all.
        if (models == null || models.length == 0) {
            return null;
        }
        Model[] parts = new Model[models.length];
        for (int i = 0; i < models.length; i++) {
            parts[i] = Model.getModel(models[i]);
        }
        Model model = parts.length == 1 ? parts[0] : new Model(parts.length, parts);
        if (model == null) {
            return null;
        }
        // Recolour, then the two material passes, then the superior look, with the dye shift
        // applied to its result.
        model.recolor(originalColors, newColors);
        model.paint(paintColours, paintMaterial);
        model.paint(glowColours, glowMaterial);
        model = SuperiorVisuals.hueShift(SuperiorVisuals.apply(model, superiorVisual), superiorShift);
        // Frame -1 skips bone generation and interpolation, leaving the model unposed.
        if (frame != -1) {
            model.generateBones();
            model.interpolate(frame);
        }
        // Scaling comes after posing, and the bounds cylinder is recomputed last so it matches the
        // final size. npcWidth is passed for the first two axes and npcHeight for the third.
        model.scale(npcWidth, npcWidth, npcHeight);
        model.calculateBoundsCylinder();
        return model;
    }

    /** The bundled cache has no skeletal animations (no sequence has a skeleton), so the model stays unposed. */
    public Model getAnimatedModelSkeletal(SeqDefinition primary, SeqDefinition secondary, int frame, int secondaryFrame) {
        return getAnimatedModel(-1, -1, null);
    }
}
