package com.client.definitions;

import com.client.Model;

import java.util.Arrays;
import java.util.Map;

/** A graphic (spot animation): the cache's defs/graphics.txt, plus those added at start-up. */
public final class GraphicsDefinition implements Cloneable {

    /** By graphic id; entries may be null. The add methods grow it. */
    public static GraphicsDefinition[] cache = load();

    public int id;
    public int modelId;
    public int animationId = -1;
    public SeqDefinition animationSequence;
    /** Scale in 128ths across and up. */
    public int resizeXY = 128;
    public int resizeZ = 128;
    public boolean drawUnder;
    public int modelBrightness;
    public int modelShadow;
    public int[] paintColours;
    public int paintMaterial = -1;
    public int[] recolorToFind = new int[0];
    public int[] recolorToReplace = new int[0];

    private static GraphicsDefinition[] load() {
        Map<Integer, Map<String, String>> table = CacheTable.load("graphics");
        GraphicsDefinition[] graphics = new GraphicsDefinition[table.keySet().stream().mapToInt(id -> id + 1).max().orElse(0)];
        table.forEach((id, row) -> {
            GraphicsDefinition def = new GraphicsDefinition();
            def.id = id;
            def.modelId = CacheTable.num(row, "model", -1);
            def.animationId = CacheTable.num(row, "anim", -1);
            def.animationSequence = sequence(def.animationId);
            def.resizeXY = CacheTable.num(row, "resizexy", 128);
            def.resizeZ = CacheTable.num(row, "resizez", 128);
            def.modelBrightness = CacheTable.num(row, "brightness", 0);
            def.modelShadow = CacheTable.num(row, "shadow", 0);
            def.recolorToFind = row.containsKey("find") ? CacheTable.nums(row, "find") : new int[0];
            def.recolorToReplace = row.containsKey("replace") ? CacheTable.nums(row, "replace") : new int[0];
            graphics[id] = def;
        });
        return graphics;
    }

    /** The registered sequence {@code id}, or null. */
    private static SeqDefinition sequence(int id) {
        SeqDefinition seq = SeqDefinition.get(id);
        return id >= 0 && seq.id == id ? seq : null;
    }

    public static GraphicsDefinition lookup(int id) {
        return id >= 0 && id < cache.length ? cache[id] : null;
    }

    private static void put(int id, GraphicsDefinition def) {
        if (id >= cache.length) {
            cache = Arrays.copyOf(cache, id + 1);
        }
        def.id = id;
        cache[id] = def;
    }

    /** A new graphic of that model playing that sequence (which must be registered already). */
    public static void addCustom(int id, int modelId, int sequenceId) {
        GraphicsDefinition def = new GraphicsDefinition();
        def.modelId = modelId;
        def.animationId = sequenceId;
        def.animationSequence = sequence(sequenceId);
        put(id, def);
    }

    /** A copy of graphic {@code sourceId} with new recolour tables; nothing when the source is missing. */
    public static void addRecoloured(int newId, int sourceId, int[] find, int[] replace) {
        GraphicsDefinition def = copyOf(sourceId);
        if (def != null) {
            def.recolorToFind = find;
            def.recolorToReplace = replace;
            put(newId, def);
        }
    }

    /** A copy of graphic {@code sourceId} at another scale; nothing when the source is missing. */
    public static void addScaled(int newId, int sourceId, int resizeXY, int resizeZ) {
        GraphicsDefinition def = copyOf(sourceId);
        if (def != null) {
            def.resizeXY = resizeXY;
            def.resizeZ = resizeZ;
            put(newId, def);
        }
    }

    private static GraphicsDefinition copyOf(int sourceId) {
        GraphicsDefinition source = lookup(sourceId);
        try {
            return source == null ? null : (GraphicsDefinition) source.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The graphic's model, recoloured and painted. */
    public Model getModel() {
        Model model = Model.getModel(modelId);
        if (model != null) {
            model.recolor(recolorToFind, recolorToReplace);
            model.paint(paintColours, paintMaterial);
        }
        return model;
    }
}
