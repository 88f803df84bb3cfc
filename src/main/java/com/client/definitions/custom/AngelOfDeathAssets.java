/*
 * Registers the Angel of Death's spot animations and fills in its NPC and arena-object
 * definitions. registerGraphics adds every GRAPHICS row and tints most of them with a tone set
 * picked through infusionFor and tonesFor. It then recolours the purple bolt and enlarges the
 * bleed hit; that step must follow the loop, because the loop also paints the purple bolt.
 * applyNpc overwrites a passed definition in place, and object builds each arena object once and
 * caches it.
 */
package com.client.definitions.custom;

import com.client.definitions.GraphicsDefinition;
import com.client.definitions.NpcDefinition;
import com.client.definitions.ObjectDefinition;

/**
 * <p>Client-side definitions for the Angel of Death encounter: the boss NPC, its
 * custom spot animations and its arena objects.</p>
 */
public final class AngelOfDeathAssets {

    private AngelOfDeathAssets()
    {
    }

    public static final int NPC_ID = 14849;

    public static final int GFX_SHADOW_BOLT = 4105;
    public static final int GFX_SHADOW_HIT = 4106;
    public static final int GFX_GREEN_BOLT = 4107;
    public static final int GFX_GREEN_BOLT_HIT = 4108;
    public static final int GFX_SPREAD_ORB = 4109;
    public static final int GFX_SPREAD_HIT = 4110;
    public static final int GFX_VENGEANCE_ORB = 4111;
    public static final int GFX_VENGEANCE_BURST = 4112;
    public static final int GFX_VENGEANCE_REFLECT = 4113;
    public static final int GFX_TELEPORT = 4114;
    public static final int GFX_CHARGE_AURA = 4115;
    public static final int GFX_INFERNO_BURST = 4116;
    public static final int GFX_BLEED_HIT = 4117;
    public static final int GFX_AURA = 4118;
    /** Khopesh lightning recoloured green. */
    public static final int GFX_GREEN_STRIKE = 4119;
    /**
     * Uses the same model and animation as GFX_GREEN_BOLT in GRAPHICS; registerGraphics later
     * swaps its paint for a hue recolour.
     */
    public static final int GFX_PURPLE_BOLT = 4120;

    /** Custom spot animations: graphic id, model id, animation id. */
    private static final int[][] GRAPHICS = {
        {GFX_SHADOW_BOLT,       61168, 20020},
        {GFX_SHADOW_HIT,        61169, 20021},
        {GFX_GREEN_BOLT,        61170, 20026},
        {GFX_PURPLE_BOLT,       61170, 20026},
        {GFX_GREEN_BOLT_HIT,    61171, 20021},
        {GFX_SPREAD_ORB,        61172, 20020},
        {GFX_SPREAD_HIT,        61173, 20023},
        {GFX_VENGEANCE_ORB,     61174, 20020},
        {GFX_VENGEANCE_BURST,   61175, 20021},
        {GFX_VENGEANCE_REFLECT, 61176, 20023},
        {GFX_TELEPORT,          61177, 20023},
        {GFX_CHARGE_AURA,       61178, 20025},
        {GFX_INFERNO_BURST,     61179, 20022},
        {GFX_BLEED_HIT,         61180, 20021},
        {GFX_AURA,              61186, 20024}
    };

    private static final int BLEED_SCALE = 230;
    public static final int MODEL_BODY = 61167;
    private static final int PORTAL_ANIMATION = 1908;
    private static final int KHOPESH_LIGHTNING = 3032;
    /**
     * Written into the hue field, bits 10 to 15, of each purple-bolt colour, so it must fit in six
     * bits.
     */
    private static final int VIOLET_HUE = 52;



    private static final int[] GREEN_BOLT_COLOURS = { 22134, 23484, 23502, 23522, 23319, 23489, 23482, 23310, 23509, 23466, 23314, 23316, 23510, 22246, 22252, 23306 };

    public static final int OBJ_SHADOW_POOL = 65502;
    public static final int OBJ_GREEN_TILE = 65503;
    public static final int OBJ_BLUE_TILE = 65504;
    public static final int OBJ_SAFE_ZONE = 65505;
    public static final int OBJ_INFERNO_FIRE = 65506;
    public static final int OBJ_LOBBY_PORTAL = 65507;

    /** Gate models, animated by PORTAL_ANIMATION. */
    private static final int[] PORTAL_MODELS = {6194, 6195};
    /**
     * Used both as the gate's infusion paint and as its last three recolour replacements; hsl(53,
     * 7, 26) packs to 53 * 1024 + 7 * 128 + 26 = 55194.
     */
    private static final int[] PORTAL_ENERGY = {
        hsl(53, 7, 26),
        hsl(53, 7, 38),
        hsl(53, 7, 46)
    };

    private static final int[] GROUND = {22};

    /** Tone sets picked by infusion material; violet is the default. */
    static final int[] VIOLET_TONES = {
        hsl(52, 7, 22), hsl(53, 7, 52), hsl(52, 7, 34)
    };

    static final int[] GREEN_TONES = {hsl(22, 7, 30), hsl(22, 7, 62), hsl(22, 6, 40), hsl(22, 5, 52)};

    static final int[] RED_TONES    = { hsl(0, 7, 24),   hsl(0, 7, 50) };
    static final int[] BLUE_TONES   = { hsl(40, 6, 54),  hsl(40, 6, 36) };

    /**
     * Lazy cache indexed by id - OBJ_SHADOW_POOL, with six slots for the consecutive ids 65502 to
     * 65507.
     */
    private static final ObjectDefinition[] OBJECTS = new ObjectDefinition[6];

    /**
     * 198 gives green, 197 red and 196 blue; any other value, including the 199 that most effects
     * use, gives violet. The shared static arrays are returned, so editing a result changes it for
     * every holder.
     */
    static int[] tonesFor(int infusion)
    {
        if (infusion == 198) return GREEN_TONES;
        if (infusion == 197) return RED_TONES;
        if (infusion == 196) return BLUE_TONES;
        return VIOLET_TONES;
    }

    public static void registerGraphics()
    {
        // Derived from the KHOPESH_LIGHTNING graphic with four colours replaced, index by index;
        // it is not in GRAPHICS, so the loop below never repaints it.
        GraphicsDefinition.addRecoloured(GFX_GREEN_STRIKE, KHOPESH_LIGHTNING, new int[] { 445, 468, 39, 20288 },
            new int[] { hsl(22, 7, 58), hsl(22, 7, 82), hsl(22, 7, 40), hsl(21, 5, 110) });
        // Each row is graphic, model, animation. The new entry is read back from the cache; a
        // missing entry and the four listed ids are left with no paint.
        for (int[] effect : GRAPHICS)
        {
            GraphicsDefinition.addCustom(effect[0], effect[1], effect[2]);
            final GraphicsDefinition definition = GraphicsDefinition.cache[effect[0]];
            if (definition == null || effect[0] == GFX_CHARGE_AURA || effect[0] == GFX_TELEPORT
                || effect[0] == GFX_VENGEANCE_REFLECT || effect[0] == GFX_AURA)
            {
                continue;
            }

            // Example: GFX_GREEN_BOLT_HIT maps to 198 and gets GREEN_TONES, while GFX_SHADOW_BOLT
            // falls through to 199 and the violet default.
            final int infusion = infusionFor(effect[0]);
            definition.paintColours = tonesFor(infusion);
            definition.paintMaterial = infusion;
        }

        // Shift the bolt's green hues to violet, keeping saturation and lightness.
        final GraphicsDefinition bolt = GraphicsDefinition.cache[GFX_PURPLE_BOLT];
        // The loop has already painted this bolt violet with material 199. Clearing that here
        // leaves only the recolour, so this block must stay after the loop.
        if (bolt != null)
        {
            final int[] find = GREEN_BOLT_COLOURS;
            final int[] replace = new int[find.length];
            for (int i = 0; i < find.length; i++)
            {
                // Keeps the low ten bits, which hold saturation and lightness, and replaces the
                // hue. For example, hsl(22, 7, 30) = 23454 keeps 926 and becomes 52 * 1024 + 926 =
                // 54174, which is hsl(52, 7, 30).
                replace[i] = (find[i] & 0x3ff) | (VIOLET_HUE << 10);
            }
            bolt.recolorToFind = find.clone();
            bolt.recolorToReplace = replace;
            bolt.paintColours = null;
            bolt.paintMaterial = -1;
        }

        final GraphicsDefinition bleed = GraphicsDefinition.cache[GFX_BLEED_HIT];
        if (bleed != null)
        {
            bleed.resizeXY = BLEED_SCALE;
            bleed.resizeZ = BLEED_SCALE;
        }
    }

    /**
     * Green-bolt graphics get 198, bleed and vengeance graphics get 197, and every other id gets
     * 199.
     */
    static int infusionFor(int graphicId)
    {
        if (graphicId == GFX_GREEN_BOLT || graphicId == GFX_GREEN_BOLT_HIT) return 198;
        if (graphicId == GFX_BLEED_HIT || graphicId == GFX_VENGEANCE_ORB || graphicId == GFX_VENGEANCE_BURST
            || graphicId == GFX_VENGEANCE_REFLECT) return 197;
        return 199;
    }

    /**
     * Writes into the given definition rather than creating one. Recolour, texture, chathead and
     * config fields are cleared so nothing from its earlier contents reaches MODEL_BODY. Only
     * action slot 1, Attack, is set.
     */
    public static void applyNpc(NpcDefinition def)
    {
        def.name = "Angel of Death";
        def.description = "Zaros' reaper of the faithless. Shadow pours from her wings.";
        def.combatLevel = 1000;
        def.size = 3;
        def.models = new int[] {MODEL_BODY};
        def.chatheadModels = null;
        def.clickable = true;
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
        def.npcWidth = 128;
        def.npcHeight = 128;
        def.ambient = 20;
        def.paintColours = new int[] { hsl(51, 6, 30), hsl(51, 3, 32), hsl(53, 7, 80)};
        def.glowColours = new int[] { hsl(53, 6, 110), hsl(53, 5, 118),};
        def.glowMaterial = 195;
        def.paintMaterial = 199;
        def.contrast = 0;
        def.configs = null;
        def.varbitId = -1;
        def.varpIndex = -1;
        def.onMinimap = true;
        def.actions = new String[] {null, "Attack", null, null, null};
    }

    /**
     * Ids outside 65502 to 65507 give null. OBJ_SAFE_ZONE 65505 maps to slot 3; the first call
     * builds it, and each later call returns that same instance.
     */
    public static ObjectDefinition object(int id)
    {
        if (id < OBJ_SHADOW_POOL || id > OBJ_LOBBY_PORTAL)
        {
            return null;
        }
        final int slot = id - OBJ_SHADOW_POOL;
        if (OBJECTS[slot] == null)
        {
            final ObjectDefinition def = build(id);
            def.overlaysFloor = id != OBJ_LOBBY_PORTAL; // flat props lie on the floor, the upright gate does not
            OBJECTS[slot] = def;
        }
        return OBJECTS[slot];
    }

    /**
     * Each of the five flat props passes one model, GROUND and the trailing arguments 1, 1, false,
     * then an infusion tone set and material. The gate passes both PORTAL_MODELS, an Enter action
     * and 3, 1, true. The default label shares the gate branch, but object passes only ids that
     * have their own case.
     */
    private static ObjectDefinition build(int id)
    {
        switch (id)
        {
            case OBJ_SHADOW_POOL:
                return ObjectDefinition.custom(id, "Shadow pool", "Molten shadow. It burns to stand in.", new int[]{61181}, GROUND, -1, null, 1, 1, false).infused(new int[]{hsl(52, 7, 22)}, 194);

            case OBJ_GREEN_TILE:
                return ObjectDefinition.custom(id, "Green sigil", "Stand here if you are marked green.", new int[]{61182}, GROUND, -1, null, 1, 1, false).infused(GREEN_TONES, 198);

            case OBJ_BLUE_TILE:
                return ObjectDefinition.custom(id, "Blue sigil", "Stand here if you are marked blue.", new int[]{61183}, GROUND, -1, null, 1, 1, false).infused(BLUE_TONES, 196);

            case OBJ_SAFE_ZONE:
                return ObjectDefinition.custom(id, "Sanctuary", "The only safe ground left.", new int[]{61184}, GROUND, 20020, null, 1, 1, false).infused(GREEN_TONES, 198);

            case OBJ_INFERNO_FIRE:
                return ObjectDefinition.custom(id, "Shadowflame", "Nothing survives this.", new int[]{61179}, GROUND, 20022, null, 1, 1, false).infused(VIOLET_TONES, 199);

            case OBJ_LOBBY_PORTAL:
            default:
            {
                final ObjectDefinition def = ObjectDefinition.custom(id, "Reaper's Gate", "A Zarosian gate. A full party of four may challenge the Angel of Death.",
                    PORTAL_MODELS, null, PORTAL_ANIMATION, new String[]{"Enter", null, null, null, null}, 3, 1, true);
                // Paired by index with the five find colours below: the first two become 20 and
                // 16, and the last three become the PORTAL_ENERGY tones.
                int[] replacements = {20, 16, PORTAL_ENERGY[0], PORTAL_ENERGY[1], PORTAL_ENERGY[2]};
                return def.infused(PORTAL_ENERGY, 199)
                    .recoloured(new int[] { 49,41,910,916, 784}, replacements);
            }
        }
    }

    /** Packs hue, saturation and lightness into a 16-bit HSL colour. */
    static int hsl(int hue, int saturation, int lightness)
    {
        // Hue fills bits 10 to 15, saturation bits 7 to 9 and lightness bits 0 to 6. Nothing is
        // masked, so lightness must stay in 0 to 127 and saturation in 0 to 7. For example,
        // hsl(52, 7, 22) = 53248 + 896 + 22 = 54166.
        return (hue << 10) | (saturation << 7) | lightness;
    }

}
