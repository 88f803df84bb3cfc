/*
 * Supplies the Blood Queen encounter's four NPC definitions, five graphics and six arena objects.
 * applyNpc resets a passed definition, borrows models, ambient and contrast from one of two
 * existing NPCs, and applies per-NPC recolours. registerGraphics derives each graphic from an
 * existing one by scaling or recolouring. object builds each arena object on first request and
 * caches it. In build, the tiles and sigil get a shared finish of no shadow and drawn over the
 * floor, which the portal, orb and crystal skip by returning early.
 */
package com.client.definitions.custom;

import com.client.definitions.GraphicsDefinition;
import com.client.definitions.NpcDefinition;
import com.client.definitions.ObjectDefinition;

/**
 * <p>Client-side definitions for the Blood Queen encounter: the Queen, her spiders and
 * crystal, their spot animations and the arena objects.</p>
 */
public final class BloodQueenAssets
{

    private BloodQueenAssets()
    {
    }

    /**
     * The four NPC ids run from 14875 to 14878 with no gaps, which is what isNpc relies on.
     */
    public static final int NPC_QUEEN = 14875;
    public static final int NPC_SPIDER_QUEEN = 14877;
    public static final int NPC_SPIDER = 14876;
    public static final int NPC_CRYSTAL = 14878;

    /**
     * Object ids 65511 to 65516 are consecutive; object maps them to slots 0 to 5 of OBJECTS.
     */
    public static final int OBJ_PORTAL = 65511;
    public static final int OBJ_ORANGE_TILE = 65512;
    public static final int OBJ_RED_TILE = 65513;
    public static final int OBJ_ORB = 65514;
    public static final int OBJ_CRYSTAL = 65515;
    public static final int OBJ_SIGIL = 65516;

    public static final int GFX_SHIELD = 5024;
    public static final int GFX_FRENZY = 5025;
    public static final int GFX_TETHER_BEAM = 5026;
    public static final int GFX_QUEEN_BOLT = 5027;
    public static final int GFX_QUEEN_SPLASH = 5028;

    /** Resize factors for the bolt and splash graphics. */
    private static final int QUEEN_BOLT_SCALE = 320;
    private static final int QUEEN_SPLASH_SCALE = 288;
    private static final int SIGIL_MODEL = 22769;
    private static final int SIGIL_ANIMATION = 5835;
    private static final int TILE_MODEL = 61182;
    private static final int ORB_ANIMATION = 8144;
    private static final int ORB_MODEL = 35400;
    private static final int SHIELD_SOURCE = 1597;
    /**
     * Same number as AngelOfDeathAssets.GFX_CHARGE_AURA, which that class registers through
     * addCustom.
     */
    private static final int FRENZY_SOURCE = 4115;

    private static final int[] SIGIL_FIND = {34254, 34386, 34390};
    private static final int[] SIGIL_REPLACE = {hsl(0, 2, 122), hsl(0, 7, 62), hsl(0, 6, 98)};

    /**
     * NPC ids whose definitions applyNpc looks up: MAIDEN for the Queen, and MATOMENOS for the
     * Spider Queen and the spider.
     */
    private static final int MAIDEN = 8360;
    private static final int MATOMENOS = 8366;

    /** Recolours applied to the Maiden model for the Queen. */
    private static final int[] QUEEN_FIND =
        {792, 794, 796, 798, 918, 924, 929, 931, 939, 945, 960, 962, 21522, 22464, 43030, 43043, 43049, 43059, 43063, 43067, 43074, 43080, 43086, 43092, 43096, 43105, 43109, 43111,
            43115, 43121, 43235, 43968, 60591, 60760};
    /**
     * Holds 34 entries, one for each QUEEN_FIND colour at the same index, so the two lengths must
     * match.
     */
    private static final int[] QUEEN_REPLACE =
        {137, 138, 138, 139, 137, 138, 139, 140, 141, 143, 146, 147, 9152, 9152, 657, 663, 665, 669, 671, 673, 676, 678, 681, 683, 685, 689, 690, 691, 693, 695, 690, 675, 10, 10};

    private static final int[] SPIDER_QUEEN_FIND =
        {798, 902, 906, 910, 939, 949, 953, 960, 962};
    private static final int[] SPIDER_QUEEN_REPLACE =
        {9138, 922, 926, 930, 906, 911, 913, 917, 918};

    /**
     * Eight colours paired by index with PORTAL_REPLACE and PORTAL_ALPHA. build uses the
     * replacements both for the recolour and as the colour row of colourAlpha.
     */
    private static final int[] PORTAL_FIND =
        {6435, 6315, 32995, 49705, 49829, 49953, 49948, 50072};
    private static final int[] PORTAL_REPLACE =
        {hsl(0, 4, 20), hsl(0, 4, 14), hsl(0, 6, 58), hsl(0, 7, 44), hsl(0, 7, 38), hsl(0, 7, 32), hsl(0, 7, 27), hsl(0, 7, 22)};
    private static final int[] PORTAL_ALPHA =
        {0, 0, 40, 60, 60, 60, 60, 60};

    private static final int[] TILE_FIND = {22368, 23336};
    private static final int[] ORANGE_TILE = {hsl(6, 7, 92), hsl(5, 7, 66)};
    private static final int[] RED_TILE = {hsl(0, 7, 62), hsl(0, 7, 24)};
    private static final int BLOOD_TONES[] = {hsl(0, 7, 24)};

    /**
     * Returns a copy, so callers can edit the result without changing the tables the Queen's
     * definition is built from.
     */
    public static int[] queenFind()
    {
        return QUEEN_FIND.clone();
    }

    public static int[] queenReplace()
    {
        return QUEEN_REPLACE.clone();
    }

    /**
     * Shared fields are reset before the switch so nothing from the definition's prior contents
     * survives. base is null only for the crystal. The Queen, Spider Queen and spider branches
     * dereference base.models, so those lookups must succeed. Any other id falls into the crystal
     * branch but still looks up MATOMENOS for ambient and contrast.
     */
    public static void applyNpc(NpcDefinition def, int id)
    {
        final NpcDefinition base = id == NPC_CRYSTAL ? null : NpcDefinition.lookup(id == NPC_QUEEN ? MAIDEN : MATOMENOS);
        def.chatheadModels = null;
        def.clickable = true;
        def.onMinimap = true;
        def.headIcon = -1;
        def.ambient = base == null ? 0 : base.ambient;
        def.contrast = base == null ? 0 : base.contrast;
        def.originalTextures = null;
        def.newTextures = null;
        def.originalColors = null;
        def.newColors = null;
        def.paintColours = null;
        def.paintMaterial = -1;
        def.glowColours = null;
        def.glowMaterial = -1;
        def.superiorVisual = null;
        def.superiorShift = null;
        def.configs = null;
        def.varbitId = -1;
        def.varpIndex = -1;
        def.rotate180AnimIndex = -1;
        def.rotate90CWAnimIndex = -1;
        def.rotate90CCWAnimIndex = -1;
        // Default scale; only the Spider Queen overrides it, to 192, one and a half times this
        // value.
        def.npcWidth = 128;
        def.npcHeight = 128;
        def.actions = new String[]{null, "Attack", null, null, null};

        switch (id)
        {
            case NPC_QUEEN:
                def.name = "Blood Queen";
                def.description = "A crimson queen, swollen with the blood of the fallen.";
                // The models and the find and replace tables are cloned, so later edits here leave
                // the Maiden definition and the static tables unchanged.
                def.models = base.models.clone();
                def.size = 6;
                def.combatLevel = 900;
                def.originalColors = QUEEN_FIND.clone();
                def.newColors = QUEEN_REPLACE.clone();
                def.standingAnimation = 8090;
                def.walkingAnimation = 8090;
                def.rotationSpeed = base.rotationSpeed;
                break;

            case NPC_SPIDER_QUEEN:
                def.name = "Spider Queen";
                def.description = "Mother of the blood spiders.";
                def.models = base.models.clone();
                def.size = 3;
                def.combatLevel = 250;
                def.npcWidth = 192;
                def.npcHeight = 192;
                def.originalColors = SPIDER_QUEEN_FIND.clone();
                def.newColors = SPIDER_QUEEN_REPLACE.clone();
                def.standingAnimation = 8096;
                def.walkingAnimation = 8095;
                def.rotationSpeed = 32;
                break;

            case NPC_SPIDER:
                def.name = "Blood spider";
                def.description = "It skitters towards you to bite and feed the Queen.";
                def.models = base.models.clone();
                def.size = 2;
                def.combatLevel = 80;
                // The spider keeps the base NPC's own recolours; either array may be null, in
                // which case it stays null.
                def.originalColors = base.originalColors == null ? null : base.originalColors.clone();
                def.newColors = base.newColors == null ? null : base.newColors.clone();
                def.standingAnimation = 8096;
                def.walkingAnimation = 8095;
                def.rotationSpeed = 32;
                break;

            case NPC_CRYSTAL:
            default:
                def.name = "Blood crystal";
                def.description = "It feeds the Queen's shield. Break it.";
                def.models = new int[]{30685};
                def.size = 2;
                def.combatLevel = 1;
                def.standingAnimation = -1;
                def.walkingAnimation = -1;
                def.rotationSpeed = 0;
                break;
        }
    }

    /**
     * Each graphic comes from an existing one. The bolt and splash are sources 1591 and 1592
     * scaled equally on both axes. The shield and frenzy swap two and four colours respectively,
     * paired by index, for red tones.
     */
    public static void registerGraphics()
    {
        GraphicsDefinition.addScaled(GFX_QUEEN_BOLT, 1591, QUEEN_BOLT_SCALE, QUEEN_BOLT_SCALE);
        GraphicsDefinition.addScaled(GFX_QUEEN_SPLASH, 1592, QUEEN_SPLASH_SCALE, QUEEN_SPLASH_SCALE);
        GraphicsDefinition.addRecoloured(GFX_SHIELD, SHIELD_SOURCE, new int[]{22426, 16320}, new int[]{hsl(0, 7, 30), hsl(0, 7, 44)});
        GraphicsDefinition.addRecoloured(GFX_FRENZY, FRENZY_SOURCE, new int[]{54900, 55254, 58998, 59352}, new int[]{hsl(0, 6, 64), hsl(0, 7, 40), hsl(0, 6, 70), hsl(0, 7, 46),});
    }

    private static final ObjectDefinition[] OBJECTS = new ObjectDefinition[6];

    /** Arena objects, built on first lookup and cached. */
    public static ObjectDefinition object(int id)
    {
        // Ids outside 65511 to 65516 give null. OBJ_CRYSTAL 65515 uses slot 4; the first call
        // builds it, and every later call returns that same instance.
        if (id < OBJ_PORTAL || id > OBJ_SIGIL)
        {
            return null;
        }
        final int slot = id - OBJ_PORTAL;
        if (OBJECTS[slot] == null)
        {
            OBJECTS[slot] = build(id);
        }
        return OBJECTS[slot];
    }

    /**
     * There are two ways out. The portal, orb and crystal return straight from their case. The
     * tiles and sigil assign definition and break, so the lines after the switch clear castsShadow
     * and set overlaysFloor for them. The default label shares the sigil branch, but object passes
     * only ids that have their own case.
     */
    private static ObjectDefinition build(int id)
    {
        final ObjectDefinition definition;
        switch (id)
        {
            case OBJ_PORTAL:
            {
                // copyOf(id, PORTAL_MODEL) supplies the base rather than custom; the name, Enter
                // action and recolour are applied on top.
                final ObjectDefinition def = ObjectDefinition.copyOf(id, PORTAL_MODEL);
                def.name = "Crimson portal";
                def.actions = new String[]{"Enter", null, null, null, null};
                def.recoloured(PORTAL_FIND.clone(), PORTAL_REPLACE.clone());
                // Pairs each replacement colour with PORTAL_ALPHA by index. For example, the third
                // replacement, hsl(0, 6, 58) = 768 + 58 = 826, gets 40.
                def.colourAlpha = new int[][]{PORTAL_REPLACE.clone(), PORTAL_ALPHA.clone()};
                return def;
            }

            case OBJ_ORANGE_TILE:
                definition = ObjectDefinition.custom(id, "Charging blood", "The blood here is about to boil.", new int[]{TILE_MODEL}, GROUND, -1, null, 1, 1, false).recoloured(TILE_FIND.clone(),
                    ORANGE_TILE.clone());
                break;

            case OBJ_RED_TILE:
                // The red tile is infused with BLOOD_TONES and material 197 before the same
                // two-colour tile recolour; the orange tile gets no infusion.
                definition = ObjectDefinition.custom(id, "Blood surge", "Boiling blood. Get off it.", new int[]{TILE_MODEL}, GROUND, -1, null, 1, 1, false).infused(BLOOD_TONES.clone(), 197).recoloured(
                    TILE_FIND.clone(), RED_TILE.clone());
                break;
            case OBJ_ORB:
            {
                final ObjectDefinition def = ObjectDefinition.custom(id, "Blood orb", "A pulsing orb of the Queen's blood.", new int[]{ORB_MODEL}, null, ORB_ANIMATION, new String[]{"Activate", null,
                        null, null, null}, 1, 1, false);
                // Set here because this branch returns before the shared finish; the orb passes
                // null where the props pass GROUND.
                def.castsShadow = false;
                def.loopsAnimation = true;
                return def;
            }

            case OBJ_CRYSTAL:
                // Uses CRYSTAL_MODEL, the same value as the crystal NPC's model. Because it
                // returns directly, castsShadow and overlaysFloor stay as custom left them.
                return ObjectDefinition.custom(id, "Blood crystal", "It feeds the Queen's shield.", new int[]{CRYSTAL_MODEL}, null, -1, new String[]{"Channel", null, null, null, null}, 1, 1, true).shaped(64, 0,
                    0);

            case OBJ_SIGIL:
            default:
                // loopsAnimation is set on the variable before the break, so the shared finish
                // still applies to the sigil.
                definition = ObjectDefinition.custom(id, "Blood sigil", "The Queen's mark.", new int[]{SIGIL_MODEL}, GROUND, SIGIL_ANIMATION, null, 1, 1, false).recoloured(SIGIL_FIND.clone(),
                    SIGIL_REPLACE.clone()).shaped(160, 0, 25);
                definition.loopsAnimation = true;
                break;
        }
        // Floor decals: no shadow, drawn over the floor.
        definition.castsShadow = false;
        definition.overlaysFloor = true;
        return definition;
    }

    private static final int PORTAL_MODEL = 34947;

    /**
     * Uses the same packing as the other encounter classes. With hue 0, hsl(0, 7, 24) = 7 * 128 +
     * 24 = 920.
     */
    public static int hsl(int hue, int saturation, int lightness)
    {
        return (hue << 10) | (saturation << 7) | lightness;
    }

    private static final int CRYSTAL_MODEL = 30685;

    /**
     * True for 14875 through 14878 inclusive. For example, 14877, the Spider Queen, passes, and
     * 14879 does not.
     */
    public static boolean isNpc(int id)
    {
        return id >= NPC_QUEEN && id <= NPC_CRYSTAL;
    }

    /**
     * Single-entry ground array passed to the two tiles and the sigil; the portal, orb and crystal
     * do not use it.
     */
    private static final int[] GROUND = {22};
}
