/*
 * Keeps a registry of 33 red variants of existing npcs, together with the colour constants and
 * model tweaks that go with them. A static block fills the map once when the class loads. Each
 * entry pairs a visual id with its base npc, a name, the BLOOD theme and an optional extra style.
 * forVisual, baseOf and isBlood only read the map, while ghost and bloodRed are separate helpers
 * for a model's triangle alphas and for a lightness value.
 */
package com.client.definitions.custom;

import com.client.Model;

import java.util.HashMap;
import java.util.Map;

/**
 * The blood family of superiors, keyed by visual npc id, plus the blood
 * colour themes.
 */
public final class BloodVisuals {
    private BloodVisuals() {}

    public static final int AMBIENT_BONUS = 10;

    /** Minimum triangle alpha applied by {@link #ghost}. */
    public static final int GHOST_ALPHA = 100;

    public static final int KNIGHT_NPC = 14815;

    public static final int KNIGHT_SHADE_ALPHA = 150;

    public static final SuperiorVisuals.Theme BLOOD =
            new SuperiorVisuals.Theme(0, 7, 14, 50, 0, 7, 40, 68, 90);

    public static final SuperiorVisuals.Theme BLOOD_ITEM =
            new SuperiorVisuals.Theme(0, 7, 16, 50, 0, 7, 48, 80, 104);

    public static final SuperiorVisuals.Theme DEMON_EMBLEM =
            new SuperiorVisuals.Theme(0, 1, 6, 26, 0, 7, 30, 62, 92);

    public static final SuperiorVisuals.Theme DRAGON_EMBLEM =
            new SuperiorVisuals.Theme(5, 7, 30, 66, 22, 6, 28, 58, 90);

    /** A dark, unsaturated grey. */
    public static final int KNIGHT_SHADE_COLOUR = SuperiorVisuals.pack(0, 0, 8);

    /**
     * Only register writes to this map, during class loading. The lookup methods below only read
     * it, and get returns null for an unknown id.
     */
    private static final Map<Integer, SuperiorVisuals.Superior> BLOODS = new HashMap<>();

    static {
        register(14816, 415, "Blood abyssal demon", null);
        register(14817, 7410, "Blood greater abyssal demon", SuperiorVisuals.HORNS_AND_BACK);
        register(14818, 4005, "Blood dark beast", null);
        register(14819, 7409, "Blood night beast", SuperiorVisuals.BACK_SHOULDERS);
        register(14820, 498, "Blood smoke devil", null);
        register(14821, 7406, "Blood nuclear smoke devil", SuperiorVisuals.RADIATING);
        // Two visual ids can share a name while pointing at different base npcs. This happens with
        // the two wyrms here and with the paired Vet'ion and Calvar'ion entries.
        register(14822, 8610, "Blood wyrm", null);
        register(14823, 8611, "Blood wyrm", null);
        register(14824, 10399, "Blood shadow wyrm", SuperiorVisuals.LONG_SPINES);
        register(14825, 6604, "Blood mammoth", null);
        register(14826, 6607, "Blood elder chaos druid", null);
        register(14827, 1672, "Blood Ahrim the Blighted", null);
        register(14828, 1673, "Blood Dharok the Wretched", null);
        register(14829, 1674, "Blood Guthan the Infested", null);
        register(14830, 1675, "Blood Karil the Tainted", null);
        register(14831, 1676, "Blood Torag the Corrupted", null);
        register(14832, 1677, "Blood Verac the Defiled", null);
        register(14833, 7881, "Blood revenant imp", null);
        register(14834, 7931, "Blood revenant goblin", null);
        register(14835, 7933, "Blood revenant hobgoblin", null);
        register(14836, 7939, "Blood revenant knight", null);
        register(14837, 7938, "Blood revenant dark beast", null);
        register(14838, 7937, "Blood revenant ork", null);
        register(14839, 7940, "Blood revenant dragon", null);
        register(14840, 8164, "Blood shadow of Araphel", null);
        register(14841, 6610, "Blood Venenatis", null);
        register(14842, 11998, "Blood Spindel", SuperiorVisuals.LONG_SPINES);
        register(14843, 6503, "Blood Callisto", null);
        register(14844, 11992, "Blood Artio", SuperiorVisuals.BACK_SHOULDERS);
        register(14845, 6611, "Blood Vet'ion", null);
        register(14846, 6612, "Blood Vet'ion", null);
        register(14847, 11993, "Blood Calvar'ion", SuperiorVisuals.HEAVY_BACK);
        register(14848, 11994, "Blood Calvar'ion", SuperiorVisuals.HEAVY_BACK);
    }

    /**
     * Every entry gets the BLOOD theme and true as its last argument. A repeated id would replace
     * the earlier entry, because HashMap.put overwrites.
     */
    private static void register(int id, int baseId, String name, SuperiorVisuals.Style style) {
        BLOODS.put(id, new SuperiorVisuals.Superior(id, baseId, name, BLOOD, style, true));
    }

    /**
     * Returns null for any id that is not registered, so callers must check the result before
     * using it.
     */
    public static SuperiorVisuals.Superior forVisual(int visualId) {
        return BLOODS.get(visualId);
    }

    /** The base npc of a family member, or the id itself if it is not one. */
    public static int baseOf(int visualId) {
        // Falls back to the id itself for a non-member. For example, baseOf(14816) is 415, and
        // baseOf(415) is also 415.
        SuperiorVisuals.Superior superior = BLOODS.get(visualId);
        return superior != null ? superior.baseId : visualId;
    }

    public static boolean isBlood(int visualId) {
        return BLOODS.containsKey(visualId);
    }

    /** Raises every triangle's alpha value to at least {@link #GHOST_ALPHA}. */
    public static void ghost(Model model) {
        // Does nothing for a null model or one with no triangles.
        if (model == null || model.trianglesCount <= 0) return;
        if (model.triangleAlpha == null) {
            // A missing alpha array is created full of zeros, and the loop below then raises every
            // entry, so each triangle ends at 100.
            model.triangleAlpha = new byte[model.trianglesCount];
        }
        for (int i = 0; i < model.trianglesCount; i++) {
            // Alpha is stored as a signed byte, so the mask reads it as 0-255. A stored 200 (byte
            // -56) is kept, while 40 is raised to 100. Without the mask, 200 would read as
            // negative and be lowered to 100.
            if ((model.triangleAlpha[i] & 0xFF) < GHOST_ALPHA) {
                model.triangleAlpha[i] = (byte) GHOST_ALPHA;
            }
        }
    }

    /** Scales a 0-127 lightness into the blood-red range. */
    public static int bloodRed(int light) {
        // Integer maths maps 0-127 onto 14-54 for the third argument. 0 gives 14, 64 gives
        // 2560/127 = 20, plus 14 = 34, and 127 gives 54. Inputs outside 0-127 are not clamped and
        // land outside that range.
        return SuperiorVisuals.pack(0, 7, light * 40 / 127 + 14);
    }
}
