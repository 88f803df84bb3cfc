/*
 * Builds object definitions and keeps them. The lookup method builds each non-negative id once,
 * stores it in a map and hands back that same instance on every later call, so any change made to
 * a returned definition lasts. The build method first asks the custom asset classes for a
 * ready-made definition. If none gives one, it copies a row of the shared object table, possibly
 * from another id, and lets four asset classes adjust the copy. Either way, options listed as
 * hidden are then blanked. The copyOf and custom methods create new instances, and the chained
 * setters change scale, colours, material and tilt in place.
 */
package com.client.definitions;

import com.client.definitions.custom.AngelOfDeathAssets;
import com.client.definitions.custom.BloodQueenAssets;
import com.client.definitions.custom.ChristmasQuestAssets;
import com.client.definitions.custom.DragonkinAssets;
import com.client.definitions.custom.EchoesRaidAssets;
import com.client.definitions.custom.ElementalistAssets;
import com.client.definitions.custom.HeartwoodAssets;
import com.client.definitions.custom.HiddenObjectOptions;
import com.client.definitions.custom.LimitedWardrobeAssets;
import com.client.definitions.custom.OutfitStatueAssets;
import com.client.definitions.custom.WardenCrystalAssets;
import com.client.definitions.custom.WeaponStatueAssets;
import com.client.definitions.custom.WinterVillageAssets;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/** An object type: the cache's defs/objects.txt with the custom objects applied. */
public final class ObjectDefinition {

    /**
     * Built definitions by id. The map is a plain HashMap, so it is read and written only inside
     * the synchronized lookup.
     */
    private static final Map<Integer, ObjectDefinition> CACHE = new HashMap<>();
    /**
     * The object table is loaded once, when the class is initialised, as one map of named fields
     * per object id. Both copyOf and build read it.
     */
    private static final Map<Integer, Map<String, String>> TABLE = CacheTable.load("objects");

    public int id;
    public String name;
    public String description;
    public int[] models;
    /** Model types; null = the default type 10, 22 = ground decoration. */
    public int[] modelTypes;
    public int animationId;
    public String[] actions;
    public int sizeX;
    public int sizeY;
    public boolean isInteractive;
    /** Solid: blocks movement. */
    public boolean interactType;
    public boolean blocksProjectile;
    public boolean contouredGround;
    public boolean castsShadow;
    public boolean overlaysFloor;
    public boolean loopsAnimation;
    /** [0] colours (after recolouring), [1] the face alpha for each. */
    public int[][] colourAlpha;
    public int[] originalColours;
    public int[] modifiedColours;
    /** Faces of these colours (after recolouring) get infusedMaterial. */
    public int[] infusedTones;
    /**
     * Stays -1 unless infused is called.
     */
    public int infusedMaterial = -1;
    /** Model scale in 128ths (x, height, y), vertical offset, lighting offset and tilt (2048 a turn). */
    public int scaleX = 128;
    public int scaleHeight = 128;
    public int scaleY = 128;
    public int lift;
    public int ambient;
    public int tilt;

    /** The definition of object {@code id}, built on first use; null for a negative id. */
    public static synchronized ObjectDefinition lookup(int id) {
        if (id < 0) {
            return null;
        }
        ObjectDefinition def = CACHE.get(id);
        if (def == null) {
            def = build(id);
            CACHE.put(id, def);
        }
        return def;
    }

    private static ObjectDefinition build(int id) {
        // Stream.of takes its arguments already evaluated, so all ten object(id) calls run every
        // time. findFirst then keeps the earliest non-null result in the listed order, so a class
        // earlier in the list wins when two of them define the same id.
        ObjectDefinition def = Stream.of(WardenCrystalAssets.object(id), ElementalistAssets.object(id),
                AngelOfDeathAssets.object(id), HeartwoodAssets.object(id), DragonkinAssets.object(id),
                BloodQueenAssets.object(id), OutfitStatueAssets.object(id), EchoesRaidAssets.object(id),
                LimitedWardrobeAssets.object(id), WeaponStatueAssets.object(id))
            .filter(Objects::nonNull).findFirst().orElse(null);
        // Only a definition copied from the table goes through the adjust hooks below. A
        // ready-made custom definition skips them.
        if (def == null) {
            // Picks which table row to copy. The transmutation table copies its fixed source, and
            // any other id takes the Christmas quest source. A negative source means the object
            // copies its own row, for example a source of -1 gives copyOf(id, id).
            int source = id == ElementalistAssets.OBJ_TRANSMUTATION_TABLE ? ElementalistAssets.TRANSMUTATION_SOURCE
                : ChristmasQuestAssets.source(id);
            def = copyOf(id, source >= 0 ? source : id);
            // The adjust calls run in this order on the same definition, so a later hook sees and
            // can override what an earlier one set.
            ChristmasQuestAssets.adjust(def, id);
            ElementalistAssets.adjust(def, id);
            WinterVillageAssets.adjust(def, id);
            HeartwoodAssets.adjust(def, id);
        }
        // The null check sits in the loop condition, so a definition with no actions skips the
        // pass. Each option the hidden-options rule names for this id becomes a null entry, while
        // the array keeps its length and the other options keep their positions.
        for (int i = 0; def.actions != null && i < def.actions.length; i++) {
            if (HiddenObjectOptions.hides(id, def.actions[i])) {
                def.actions[i] = null;
            }
        }
        return def;
    }

    /** A new definition {@code newId} holding the cache's object {@code sourceId}. */
    public static ObjectDefinition copyOf(int newId, int sourceId) {
        // A source id with no row gives an empty map, so every field comes from the fallbacks
        // passed here: no name, animation -1, size 1 by 1 and solid.
        Map<String, String> row = TABLE.getOrDefault(sourceId, Map.of());
        // The definition takes the new id but the name, models, animation, actions, size and
        // solidity of the source row.
        ObjectDefinition def = custom(newId, row.get("name"), row.get("examine"), CacheTable.nums(row, "models"),
            CacheTable.nums(row, "types"), CacheTable.num(row, "anim", -1), CacheTable.words(row, "actions"),
            CacheTable.num(row, "sizex", 1), CacheTable.num(row, "sizey", 1), CacheTable.flag(row, "solid", true));
        def.originalColours = CacheTable.nums(row, "find");
        def.modifiedColours = CacheTable.nums(row, "replace");
        // The custom method has already set isInteractive to whether actions exist, and that value
        // is the fallback here. An explicit interactive field in the row overrides it either way.
        def.isInteractive = CacheTable.flag(row, "interactive", def.isInteractive);
        return def;
    }

    /** A new definition; a solid one blocks movement and projectiles. */
    public static ObjectDefinition custom(int id, String name, String description, int[] models, int[] modelTypes,
            int animationId, String[] actions, int sizeX, int sizeY, boolean solid) {
        ObjectDefinition def = new ObjectDefinition();
        def.id = id;
        def.name = name;
        def.description = description;
        def.models = models;
        def.modelTypes = modelTypes;
        def.animationId = animationId;
        def.actions = actions;
        // Having any actions array, even an empty one, counts as interactive.
        def.isInteractive = actions != null;
        def.sizeX = sizeX;
        def.sizeY = sizeY;
        // A single flag sets both whether the object blocks movement and whether it blocks
        // projectiles.
        def.interactType = solid;
        def.blocksProjectile = solid;
        // Every new definition casts a shadow. Nothing else here clears it.
        def.castsShadow = true;
        return def;
    }

    /** Replaces the recolour tables of this object (in place) and returns it. */
    public ObjectDefinition recoloured(int[] find, int[] replace) {
        // The arrays are stored as given, not copied. Index i of find pairs with index i of
        // replace.
        originalColours = find;
        modifiedColours = replace;
        return this;
    }

    public ObjectDefinition infused(int[] tones, int material) {
        infusedTones = tones;
        infusedMaterial = material;
        return this;
    }

    public ObjectDefinition shaped(int width, int height, int lift, int ambient) {
        // The width goes to both horizontal axes, so the footprint scales evenly. In 128ths,
        // shaped(256, 128, 0, 0) doubles the width and depth and keeps the height.
        scaleX = scaleY = width;
        scaleHeight = height;
        this.lift = lift;
        this.ambient = ambient;
        return this;
    }

    /** Scaled the same on every axis. */
    public ObjectDefinition shaped(int scale, int lift, int ambient) {
        // Delegates with the same value for width and height. For example, shaped(64, 0, 0) halves
        // every axis and sets lift and ambient to 0.
        return shaped(scale, scale, lift, ambient);
    }

    public ObjectDefinition scaled(int scale) {
        // Unlike shaped, this leaves lift and ambient as they were.
        scaleX = scaleHeight = scaleY = scale;
        return this;
    }

    public ObjectDefinition hovering(int tilt) {
        this.tilt = tilt;
        return this;
    }
}
