/*
 * Builds client definitions for one encounter. applyNpc clears many fields of a passed NPC
 * definition and then sets the name, models, size and animations for the given id.
 * registerGraphics adds the fourteen graphics in the GRAPHICS table, then reads some of them back
 * from GraphicsDefinition.cache to recolour or resize them, and finally adds the lightning strike.
 * Because the reads come after the adds, the order inside that method matters. adjust recolours
 * the portal in place, object builds and caches the blood pool, and hsl packs every colour tone
 * the file uses.
 */
package com.client.definitions.custom;

import com.client.definitions.GraphicsDefinition;
import com.client.definitions.NpcDefinition;
import com.client.definitions.ObjectDefinition;

/**
 * Client-side definitions for the Dark Zor'Gath encounter: its NPCs, graphics, the blood pool
 * object and the portal.
 */
public final class HeartwoodAssets {

    private HeartwoodAssets() {
    }

    /**
     * The four NPC ids are consecutive, and isNpc checks them as a single range.
     */
    public static final int NPC_BOSS = 14851;
    public static final int NPC_MINI = 14852;
    public static final int NPC_PRISON = 14853;
    public static final int NPC_BOSS_CHARGING = 14854;

    public static final int MODEL_BOSS = 61187;
    public static final int MODEL_BOSS_RUBY = 61188;
    public static final int MODEL_RUBY_SPIKE = 61189;
    public static final int MODEL_PURPLE_SPIKE = 61190;
    public static final int MODEL_ROOT_ORB = 61191;
    public static final int MODEL_SIPHON_ORB = 61192;
    public static final int MODEL_BLOOD_BOLT = 61193;
    public static final int MODEL_BURST = 61194;
    public static final int MODEL_CHARGE_AURA = 61195;
    public static final int MODEL_SPAWN_DUST = 61196;
    public static final int MODEL_HEAL_PULSE = 61197;
    public static final int MODEL_PRISON = 61198;

    /**
     * Ids 4121 to 4135 cover fifteen graphics. Fourteen come from the GRAPHICS table; the
     * lightning strike (4132) is added separately through addRecoloured.
     */
    public static final int GFX_RUBY_SPIKE = 4121;
    public static final int GFX_RUBY_SPIKE_HIT = 4122;
    public static final int GFX_PURPLE_CHAIN_SPIKE = 4123;
    public static final int GFX_PURPLE_CHAIN_HIT = 4124;
    public static final int GFX_ROOT_ORB = 4125;
    public static final int GFX_ROOT_ORB_HIT = 4126;
    public static final int GFX_SIPHON_ORB = 4127;
    public static final int GFX_SIPHON_HIT = 4128;
    public static final int GFX_BLOOD_BOLT = 4129;
    public static final int GFX_BLOOD_BOLT_SPLASH = 4130;
    public static final int GFX_LIGHTNING_STRIKE = 4132;
    public static final int GFX_CHARGE_AURA = 4131;
    public static final int GFX_MINI_EXPLOSION = 4133;
    public static final int GFX_SPAWN_DUST = 4134;
    public static final int GFX_HEAL_PULSE = 4135;

    // Graphic the lightning strike is recoloured from.
    private static final int KHOPESH_LIGHTNING = 3032;
    /**
     * The same value is set on both resizeXY and resizeZ of the mini explosion, so it is scaled
     * evenly.
     */
    private static final int MINI_EXPLOSION_SCALE = 640;

    public static final int MODEL_BLOOD_POOL = 61199;

    public static final int OBJ_BLOOD_POOL = 65508;
    public static final int OBJ_PORTAL = 34947;
    public static final String NAME = "Dark Zor'Gath";

    private static ObjectDefinition bloodPool;

    /**
     * The two tone arrays are matched by index, four each. Example: hsl(0, 6, 22) = 0 | 768 | 22 =
     * 790, replaced by hsl(49, 6, 25) = 50176 | 768 | 25 = 50969.
     */
    private static final int[] RUBY_TONES = {hsl(0, 6, 22), hsl(0, 7, 52), hsl(0, 7, 82), hsl(0, 3, 112)};
    private static final int[] PURPLE_TONES = {hsl(49, 6, 25), hsl(49, 7, 58), hsl(49, 5, 94), hsl(49, 3, 112)};

    // Graphic id, model id, animation id.
    private static final int[][] GRAPHICS = {
            {GFX_RUBY_SPIKE, MODEL_RUBY_SPIKE, 20050},
            {GFX_RUBY_SPIKE_HIT, MODEL_BURST, 20054},
            {GFX_PURPLE_CHAIN_SPIKE, MODEL_PURPLE_SPIKE, 20051},
            {GFX_PURPLE_CHAIN_HIT, MODEL_BURST, 20054},
            {GFX_ROOT_ORB, MODEL_ROOT_ORB, 20052},
            {GFX_ROOT_ORB_HIT, MODEL_BURST, 20054},
            {GFX_SIPHON_ORB, MODEL_SIPHON_ORB, 20053},
            {GFX_SIPHON_HIT, MODEL_BURST, 20054},
            {GFX_BLOOD_BOLT, MODEL_BLOOD_BOLT, 20050},
            {GFX_BLOOD_BOLT_SPLASH, MODEL_BURST, 20054},
            {GFX_CHARGE_AURA, MODEL_CHARGE_AURA, 20055},
            {GFX_MINI_EXPLOSION, MODEL_BURST, 20054},
            {GFX_SPAWN_DUST, MODEL_SPAWN_DUST, 20054},
            {GFX_HEAL_PULSE, MODEL_HEAL_PULSE, 20056}};

    /**
     * The reset block clears colour, texture, varbit and rotation fields so that nothing already
     * in the passed definition carries over. The arrow switch does not fall through, so placing
     * default first does not change which branch runs.
     */
    public static void applyNpc(NpcDefinition npc, int id) {
        npc.chatheadModels = null;
        npc.clickable = true;
        npc.headIcon = -1;
        npc.originalTextures = null;
        npc.newTextures = null;
        npc.originalColors = null;
        npc.newColors = null;
        npc.paintColours = null;
        npc.paintMaterial = -1;
        npc.glowColours = null;
        npc.glowMaterial = -1;
        npc.superiorVisual = null;
        npc.superiorShift = null;
        npc.configs = null;
        npc.varbitId = -1;
        npc.varpIndex = -1;
        npc.rotate180AnimIndex = -1;
        npc.rotate90CWAnimIndex = -1;
        npc.rotate90CCWAnimIndex = -1;
        npc.rotationSpeed = 32;
        npc.onMinimap = true;
        npc.ambient = 10;
        npc.contrast = 0;
        npc.npcWidth = 128;
        npc.npcHeight = 128;
        // All three NPCs, the prison included, get "Attack" in menu slot 1.
        npc.actions = new String[]{null, "Attack", null, null, null};

        switch (id) {
            // The boss and its charging form; any other id is treated as the boss.
            default -> {
                npc.name = NAME;
                npc.description = "Rot-black bark, held together by a ruby heart.";
                npc.combatLevel = 1000;
                npc.size = 4;
                // Example: 14854 (charging) uses MODEL_BOSS_RUBY, while 14851 and any unmatched id
                // use MODEL_BOSS.
                npc.models = new int[]{id == NPC_BOSS_CHARGING ? MODEL_BOSS_RUBY : MODEL_BOSS};
                npc.standingAnimation = 20030;
                npc.walkingAnimation = 20031;
            }
            case NPC_MINI -> {
                npc.name = "Zor'Gath Spawn";
                npc.description = "A splinter of Zor'Gath. It hunts for a heartbeat.";
                npc.combatLevel = 200;
                npc.size = 1;
                npc.models = new int[]{MODEL_BOSS};
                // The spawn replaces the 128 width and height set above with 32.
                npc.npcWidth = 32;
                npc.npcHeight = 32;
                npc.standingAnimation = 20030;
                npc.walkingAnimation = 20043;
            }
            case NPC_PRISON -> {
                npc.name = "Bark prison";
                npc.description = "Corrupt bark, knotted shut around someone.";
                npc.combatLevel = 0;
                npc.size = 1;
                npc.models = new int[]{MODEL_PRISON};
                npc.standingAnimation = 20047;
                npc.walkingAnimation = 20047;
                // The prison is kept off the minimap and may share its tile with another entity.
                npc.onMinimap = false;
                npc.sharesTile = true;
            }
        }
    }

    /**
     * Inclusive range: 14851 to 14854 return true.
     */
    public static boolean isNpc(int id) {
        return id >= NPC_BOSS && id <= NPC_BOSS_CHARGING;
    }

    public static void registerGraphics() {
        for (int[] node : GRAPHICS) {
            GraphicsDefinition.addCustom(node[0], node[1], node[2]);
        }
        // The chain and root orb hits are the ruby burst recoloured purple.
        for (int id : new int[]{GFX_PURPLE_CHAIN_HIT, GFX_ROOT_ORB_HIT}) {
            // The entries are looked up after addCustom has run. A null entry is skipped rather
            // than recoloured.
            GraphicsDefinition def = GraphicsDefinition.cache[id];
            if (def != null) {
                // Each of the two entries gets its own cloned arrays, so they share no array.
                def.recolorToFind = RUBY_TONES.clone();
                def.recolorToReplace = PURPLE_TONES.clone();
            }
        }

        GraphicsDefinition driller = GraphicsDefinition.cache[GFX_MINI_EXPLOSION];
        if (driller != null) {
            driller.resizeXY = MINI_EXPLOSION_SCALE;
            driller.resizeZ = MINI_EXPLOSION_SCALE;
        }

        // A new graphic is made from KHOPESH_LIGHTNING, and each of its four find colours is
        // swapped for the hsl tone at the same index.
        GraphicsDefinition.addRecoloured(GFX_LIGHTNING_STRIKE, KHOPESH_LIGHTNING,
                new int[]{0x01BD, 0x01D4, 0x0027, 0x4F40},
                new int[]{hsl(0, 7, 34), hsl(0, 7, 56), hsl(63, 7, 26), hsl(0, 5, 90)});
    }

    // Packs hue, saturation and lightness into the cache's 16-bit colour.
    static int hsl(int h, int s, int l) {
        // Hue goes in bits 10 and above, saturation in bits 7 to 9 and lightness in bits 0 to 6,
        // with no masking. A saturation above 7 or a lightness above 127 would spill into the next
        // field. Example: hsl(63, 7, 26) = 64512 | 896 | 26 = 65434.
        return h << 10 | s << 7 | l;
    }

    // Portal recolour and alpha, matched by index.
    private static final int[] PORTAL_FIND =
            {6435, 6315, 32995, 49705, 49829, 49953, 49948, 50072};
    /**
     * PORTAL_REPLACE has eight entries, one per PORTAL_FIND colour and in the same order.
     */
    private static final int[] PORTAL_REPLACE =
            {hsl(0, 0, 8), hsl(0, 0, 5), hsl(0, 7, 64), hsl(0, 7, 52), hsl(0, 7, 45), hsl(0, 7, 39), hsl(0, 7, 33), hsl(0, 7, 27)};
    /**
     * PORTAL_ALPHA gives one alpha per replacement colour, again matched by index.
     */
    private static final int[] PORTAL_ALPHA = {80, 80, 40, 60, 60, 60, 60, 60};

    public static void adjust(ObjectDefinition object, int id) {
        if (id == OBJ_PORTAL) {
            object.actions = new String[]{"Enter", null, null, null, null};
            object.recoloured(PORTAL_FIND.clone(), PORTAL_REPLACE.clone());
            // colourAlpha row 0 holds the replacement colours and row 1 their alphas, paired by
            // index.
            object.colourAlpha = new int[][]{PORTAL_REPLACE.clone(), PORTAL_ALPHA.clone()};
        }
    }

    /**
     * Returns the blood pool object, built once and cached, or null for any other id.
     */
    public static ObjectDefinition object(int id) {
        if (id != OBJ_BLOOD_POOL) {
            return null;
        }
        if (bloodPool == null) {
            // The pool is built once from MODEL_BLOOD_POOL as a 1x1 object, then cached.
            bloodPool = ObjectDefinition.custom(OBJ_BLOOD_POOL, "Blood pool",
                    "It burns to stand in.", new int[]{MODEL_BLOOD_POOL}, new int[]{22},
                    20057, null, 1, 1, false);
            // overlaysFloor is set after construction, because the custom call takes no argument
            // for it.
            bloodPool.overlaysFloor = true;
        }
        return bloodPool;
    }
}
