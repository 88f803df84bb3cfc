/*
 * Builds item definitions on first lookup and keeps each one in a static map for reuse. build
 * picks a base item through the custom-content helpers. A derived item is a clone of the base's
 * definition, looked up recursively; any other item is decoded from the items table, which is read
 * when the class is first used. One custom change is then applied, chosen by the same tests in the
 * same order. getInventoryModel assembles and styles the model, and getSprite reduces it to a
 * 32x32 disc icon.
 */
package com.client.definitions;

import com.client.Model;
import com.client.Rasterizer3D;
import com.client.Sprite;
import com.client.definitions.custom.AngelOfDeathPet;
import com.client.definitions.custom.BloodQueenItems;
import com.client.definitions.custom.BloodQueenPet;
import com.client.definitions.custom.DragonkinPet;
import com.client.definitions.custom.DyedItems;
import com.client.definitions.custom.ElementalistAssets;
import com.client.definitions.custom.HeartwoodItems;
import com.client.definitions.custom.SuperiorPets;
import com.client.definitions.custom.SuperiorVisuals;
import com.client.definitions.custom.WardenCrystalAssets;
import com.client.definitions.custom.WinterVisuals;
import com.client.definitions.custom.ZorgathPet;

import java.util.HashMap;
import java.util.Map;

/** An item type: the cache's defs/items.txt with the custom items applied. */
public final class ItemDefinition implements Cloneable {

    /**
     * Definitions are never evicted and are shared, so a change to one returned object is seen by
     * every later lookup of that id.
     */
    private static final Map<Integer, ItemDefinition> CACHE = new HashMap<>();
    private static final Map<Integer, Map<String, String>> TABLE = CacheTable.load("items");

    /** One past the highest item id in the cache. */
    public static int totalItems = TABLE.keySet().stream().mapToInt(id -> id + 1).max().orElse(0);

    public int id;
    public String name;
    /** The examine text. */
    public String description;
    public int InventoryModel;
    /** When set, these models are merged for the inventory model instead of InventoryModel. */
    public int[] inventoryModels;
    /**
     * Defaults to 2000 when the table has no zoom. decode never reads zan2d or either offset, so
     * they stay 0 unless a custom change sets them.
     */
    public int zoom2d;
    public int xan2d;
    public int yan2d;
    public int zan2d;
    public int xOffset2d;
    public int yOffset2d;
    /** The worn model, -1 when not shown. */
    public int maleModel0;
    public int femaleModel0;
    public boolean stackable;
    /**
     * True unless the table says otherwise.
     */
    public boolean tradeable;
    /**
     * Both option lists have at least five slots with null for empty ones, or are null when the
     * table lacks the key.
     */
    public String[] interfaceOptions;
    public String[] equipActions;
    public int[] originalColours;
    public int[] modifiedColours;
    public int[] paintColours;
    public int paintMaterial;
    /** A sprite to show instead of the model's icon; none of this cache's items has one. */
    public String customSpriteLocation;
    public int noted_item_id;
    public int unnoted_item_id;
    /** WinterVisuals type of the model (0 = none) and dye index (-1 = none). */
    private int winter;
    private int dye = -1;

    /** The definition of item {@code id}, built on first use; null for a negative id. */
    public static synchronized ItemDefinition lookup(int id) {
        if (id < 0) {
            return null;
        }
        ItemDefinition def = CACHE.get(id);
        // Java monitors are reentrant, so build may call lookup for the base item while this lock
        // is held. computeIfAbsent would instead modify the map from inside its own call.
        if (def == null) {
            def = build(id);
            CACHE.put(id, def);
        }
        return def;
    }

    private static ItemDefinition build(int id) {
        // The first helper that claims the id gives the base; a negative result means the item is
        // decoded from the table.
        int base = BloodQueenItems.isBloodQueenItem(id) ? BloodQueenItems.baseOf(id)
            : ElementalistAssets.isItem(id) ? ElementalistAssets.itemBase(id)
            : DyedItems.isDyed(id) ? DyedItems.baseOf(id) : SuperiorPets.baseItemOf(id);
        // clone is shallow, so the copy shares the base's arrays; writing into them rather than
        // replacing them would change the base too.
        ItemDefinition def = base >= 0 ? lookup(base).copy(id) : decode(id);
        if (BloodQueenItems.isBloodQueenItem(id)) {
            BloodQueenItems.apply(def, id);
        } else if (ElementalistAssets.isItem(id)) {
            ElementalistAssets.applyItem(def, id);
        } else if (DyedItems.isDyed(id)) {
            def.dye = DyedItems.dyeIndex(id);
            // For example, a dyed item whose base is called "Cape", with dye index 2, becomes
            // "Cape (" + DYE_NAMES[2] + ")". A null name stays null.
            def.name = def.name == null ? null : def.name + " (" + DyedItems.DYE_NAMES[def.dye] + ")";
        } else if (base >= 0) {
            def.name = def.name == null ? null : def.name + SuperiorPets.SUFFIX;
        } else if (id == AngelOfDeathPet.ITEM_ID) {
            AngelOfDeathPet.applyItem(def);
        } else if (id == ZorgathPet.ITEM_ID) {
            ZorgathPet.applyItem(def);
        } else if (id == DragonkinPet.ITEM_ID) {
            DragonkinPet.applyItem(def);
        } else if (id == BloodQueenPet.ITEM_ID) {
            BloodQueenPet.applyItem(def);
        } else if (id >= WardenCrystalAssets.ICON_RED && id <= WardenCrystalAssets.ICON_YELLOW) {
            def.originalColours = new int[] {WardenCrystalAssets.BASE_COLOUR};
            def.modifiedColours = new int[] {WardenCrystalAssets.colour(id)};
        } else {
            // Changes only the Heartwood items and gives null for the others.
            HeartwoodItems.apply(def, id);
        }
        return def;
    }

    private static ItemDefinition decode(int id) {
        // An id with no row gets an empty row, so it still builds, with a null name and every
        // default.
        Map<String, String> row = TABLE.getOrDefault(id, Map.of());
        ItemDefinition def = new ItemDefinition();
        def.id = id;
        def.name = row.get("name");
        def.description = row.get("examine");
        def.InventoryModel = CacheTable.num(row, "model", -1);
        def.zoom2d = CacheTable.num(row, "zoom", 2000);
        def.xan2d = CacheTable.num(row, "xan", 0);
        def.yan2d = CacheTable.num(row, "yan", 0);
        def.maleModel0 = CacheTable.num(row, "male", -1);
        def.femaleModel0 = CacheTable.num(row, "female", -1);
        def.stackable = CacheTable.flag(row, "stackable", false);
        def.tradeable = CacheTable.flag(row, "tradeable", true);
        def.interfaceOptions = CacheTable.words(row, "options");
        def.equipActions = CacheTable.words(row, "equip");
        def.originalColours = CacheTable.nums(row, "find");
        def.modifiedColours = CacheTable.nums(row, "replace");
        def.paintMaterial = -1;
        def.noted_item_id = CacheTable.num(row, "noted", -1);
        def.unnoted_item_id = CacheTable.num(row, "unnoted", -1);
        def.winter = CacheTable.num(row, "winter", 0);
        return def;
    }

    private ItemDefinition copy(int id) {
        try {
            ItemDefinition def = (ItemDefinition) clone();
            def.id = id;
            return def;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The inventory model: recoloured, painted, dye-shifted and winter-styled; null without a model. */
    public Model getInventoryModel() {
        // When inventoryModels is set, InventoryModel is ignored; a negative id becomes a null
        // part.
        int[] ids = inventoryModels != null ? inventoryModels : new int[] {InventoryModel};
        Model[] parts = new Model[ids.length];
        for (int i = 0; i < ids.length; i++) {
            parts[i] = ids[i] < 0 ? null : Model.getModel(ids[i]);
        }
        Model model = parts.length == 1 ? parts[0] : new Model(parts.length, parts);
        // Also null when the merged or single model has no triangles.
        if (model == null || model.trianglesCount == 0) {
            return null;
        }
        // Order: colour swaps, then paint, then the dye hue shift, then the winter type.
        model.recolor(originalColours, modifiedColours);
        model.paint(paintColours, paintMaterial);
        if (dye >= 0) {
            SuperiorVisuals.hueShift(model, DyedItems.DYE_SHIFTS[dye]);
        }
        WinterVisuals.apply(model, winter);
        return model;
    }

    /**
     * The item's 32x32 icon. The 3D renderer is a stand-in, so the icon is a plain disc in the
     * colour that most of the inventory model's faces have (grey without a model), shadowed.
     */
    public static Sprite getSprite(int id, int amount, int border) {
        ItemDefinition def = lookup(id);
        if (def == null) {
            return null;
        }
        Model model = def.getInventoryModel();
        int rgb = 0x808080;
        if (model != null) {
            Map<Short, Integer> counts = new HashMap<>();
            for (short colour : model.colors) {
                counts.merge(colour, 1, Integer::sum);
            }
            // The colour on the most faces wins; a tie is settled by HashMap iteration order.
            short common = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
            // The mask turns the signed short into a table index from 0 to 65535.
            rgb = Rasterizer3D.hslToRgb[common & 0xFFFF];
        }
        Sprite sprite = new Sprite(32, 32);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                // A disc of radius 11 around (15,15): on row 15, x runs from 4 to 26, since 11
                // squared is 121.
                if ((x - 15) * (x - 15) + (y - 15) * (y - 15) <= 121) {
                    // Math.max stores a pure black pixel as 1 rather than 0.
                    sprite.myPixels[y * 32 + x] = Math.max(rgb, 1);
                }
            }
        }
        sprite.shadow(0x302020);
        return sprite;
    }
}
