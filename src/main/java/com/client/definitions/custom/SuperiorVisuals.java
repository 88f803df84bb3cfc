/*
 * Holds two lookups keyed by visual id: full restyles (a Theme plus a Style) and hue-only dye
 * shifts. apply runs recolour and then adorn. recolour and hueShift rewrite the packed face
 * colours of a Model in place, and both leave out textured, dark translucent, ground-level and
 * drawType-flagged faces. adorn calls buildSpikes, which picks vertices near the minY end,
 * possibly with mirrored partners. spikeShape, emitSpike and addFace then build each spike,
 * sharing a two-slot cursor for the next free vertex and face index. The result is merged with the
 * host into a new Model, and any failure returns the host model instead.
 */
package com.client.definitions.custom;

import com.client.Model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class SuperiorVisuals {

    /**
     * The scale helper rounds to the nearest whole unit: scale(100) gives (11800 + 50) / 100 =
     * 118, and scale(7) gives 876 / 100 = 8.
     */
    public static final int SCALE_PERCENT = 118;

    public static final int AMBIENT_BONUS = 15;

    public static final int CONTRAST_BONUS = 10;

    /**
     * Registry entry that pairs the lookup id with the base id, a display name, and the colour
     * theme and spike style that apply uses.
     */
    public static final class Superior {
        public final int visualId;

        public final int baseId;

        public final String name;

        public final Theme theme;

        public final Style style;

        /**
         * apply passes this to recolour as its glow flag, which lets dark translucent faces that
         * are saturated still be recoloured.
         */
        public final boolean tintTranslucent;

        Superior(int visualId, int baseId, String name, Theme theme, Style style) {

            this(visualId, baseId, name, theme, style, false);
        }

        Superior(int visualId, int baseId, String name, Theme theme, Style style, boolean tintTranslucent) {
            this.visualId = visualId;
            this.baseId = baseId;
            this.name = name;
            this.theme = theme;
            this.style = style;
            this.tintTranslucent = tintTranslucent;
        }
    }

    /**
     * Target colours for recolour and spike colouring. Primary values go to body faces, accent
     * values go to highlight faces and spike sides, and glow is the light used on spike tips.
     */
    public static final class Theme {
        public final int primaryHue;

        public final int primarySat;

        public final int primaryMin;

        public final int primaryMax;

        public final int accentHue;

        public final int accentSat;

        public final int accentMin;

        public final int accentMax;

        public final int glow;

        public Theme(int primaryHue, int primarySat, int primaryMin, int primaryMax,
                     int accentHue, int accentSat, int accentMin, int accentMax,
                     int glow) {
            // Hues are six bits (0-63) and saturation is three bits, matching the fields that pack
            // writes. Min and max are swapped if they are given in reverse, so Theme(..., 55, 12,
            // ...) keeps 12..55 and mapLight always sees an ascending target range.
            this.primaryHue = primaryHue & 0x3F;
            this.primarySat = clamp(primarySat, 0, 7);
            this.primaryMin = clamp(Math.min(primaryMin, primaryMax), 1, 127);
            this.primaryMax = clamp(Math.max(primaryMin, primaryMax), 1, 127);
            this.accentHue = accentHue & 0x3F;
            this.accentSat = clamp(accentSat, 0, 7);
            this.accentMin = clamp(Math.min(accentMin, accentMax), 1, 127);
            this.accentMax = clamp(Math.max(accentMin, accentMax), 1, 127);
            this.glow = clamp(glow, 1, 126);
        }
    }

    /**
     * Spike layout for buildSpikes. count is the spike budget, which includes mirrored partners
     * and is capped at 14. band, length, width and spacing are fractions of model height, and
     * outward sets how far the spike direction leans away from the axis.
     */
    public static final class Style {
        public final int count;

        public final double band;

        public final double length;

        public final double width;

        public final double outward;

        public final double spacing;

        public Style(int count, double band, double length, double width, double outward, double spacing) {
            this.count = count;
            this.band = band;
            this.length = length;
            this.width = width;
            this.outward = outward;
            this.spacing = spacing;
        }
    }

    /** Vertices per spike: six basal plus one apex. */
    private static final int VERTICES_PER_SPIKE = 7;

    /** Faces per spike: six around the lower band, three around the tip. */
    private static final int FACES_PER_SPIKE = 9;

    /**
     * This caps the spike count at MAX_FACES / FACES_PER_SPIKE = 126 / 9 = 14 spikes, so the
     * accessory never has more than 126 faces.
     */
    private static final int MAX_FACES = 126;

    /**
     * A face counts as ground when all three of its vertices have Y at or beyond the largest Y
     * minus this tolerance.
     */
    private static final int GROUND_TOLERANCE = 2;

    /**
     * In hueShift, hues within this wrapped distance of the anchor are kept as a family and
     * compressed by FAMILY_SPREAD. Hues farther away collapse to a single static hue.
     */
    private static final int FAMILY_RADIUS = 9;

    private static final double FAMILY_SPREAD = 0.6;

    /**
     * Faces with light at or below this value that also have a non-zero triangleAlpha entry are
     * treated as shadow and skipped, unless glow mode lets saturated ones through.
     */
    private static final int SHADOW_LIGHT = 6;

    /**
     * If the model's own anchor hue is already within this distance of the dye's body hue,
     * hueShift uses sameColourHue and a light scale of at most 0.85. This keeps the result
     * distinguishable from the unshifted model.
     */
    private static final int SAME_COLOUR_DISTANCE = 6;

    private static final double SAME_COLOUR_LIGHT_SCALE = 0.85;

    /**
     * Hue-only recolour parameters for hueShift. Unlike Theme, this keeps each face's relative hue
     * offsets and its own light value rather than remapping light ranges.
     */
    public static final class DyeShift {

        public final boolean recolourGround;
        public final int sameColourHue;
        public final int bodyHue;
        public final int glowHue;
        public final int satFloor;
        public final double lightScale;

        public DyeShift(int bodyHue, int glowHue, int satFloor, double lightScale, int sameColourHue) {
            this(bodyHue, glowHue, satFloor, lightScale, sameColourHue, false);
        }

        public DyeShift(int bodyHue, int glowHue, int satFloor, double lightScale, int sameColourHue, boolean recolourGround) {
            this.recolourGround = recolourGround;
            // All hues are masked to 0-63 so later comparisons with hueDistance and signedHueDelta
            // stay in the six-bit ring.
            this.sameColourHue = sameColourHue & 0x3F;
            this.bodyHue = bodyHue & 0x3F;
            this.glowHue = glowHue & 0x3F;
            this.satFloor = clamp(satFloor, 0, 7);
            this.lightScale = lightScale;
        }
    }

    /**
     * Registry entry for a dye-only variant. The visual id is used only as the map key and is not
     * stored here.
     */
    public static final class Dyed {

        public final int baseId;
        public final String name;

        public final DyeShift shift;

        Dyed(int baseId, String name, DyeShift shift) {
            this.baseId = baseId;
            this.name = name;
            this.shift = shift;
        }
    }

    public static final DyeShift NATURE_SHIFT = new DyeShift(22, 26, 3, 1.00, 27);

    public static final DyeShift OCEAN_SHIFT = new DyeShift(40, 33, 3, 1.00, 34);

    public static final DyeShift VAMPYRIC_SHIFT = new DyeShift(62, 2, 5, 0.72, 62);

    /**
     * recolourGround is true, so hueShift also recolours faces at ground level that recolour would
     * skip.
     */
    public static final DyeShift SPECTRAL_GREEN_SHIFT = new DyeShift(22, 22, 0, 1.00, 22, true);

    public static final DyeShift TICKET_VIOLET_SHIFT = new DyeShift(50, 46, 3, 1.00, 46, true);

    public static final Theme KREEARRA = new Theme(0, 6, 12, 55, 0, 0, 95, 122, 126);

    public static final Theme GRAARDOR = new Theme(0, 0, 25, 75, 21, 6, 30, 75, 96);

    public static final Theme ZILYANA = new Theme(0, 0, 78, 122, 0, 7, 30, 62, 84);

    public static final Theme WHITE_GOLD = new Theme(0, 0, 80, 122, 8, 6, 40, 85, 110);

    public static final Theme BARRELCHEST = new Theme(0, 0, 4, 32, 0, 0, 45, 80, 104);

    public static final Theme KING_BLACK_DRAGON = new Theme(0, 7, 15, 52, 0, 0, 3, 22, 40);

    public static final Theme DEMONIC_GORILLA = new Theme(0, 0, 60, 100, 22, 7, 45, 85, 108);

    public static final Theme LIZARDMAN_SHAMAN = new Theme(0, 0, 80, 118, 62, 7, 28, 60, 84);

    public static final Theme NATURE = new Theme(20, 5, 40, 82, 22, 6, 10, 35, 60);

    public static final Theme OCEAN = new Theme(36, 6, 50, 92, 0, 0, 100, 124, 126);

    public static final Theme VAMPYRIC = new Theme(0, 7, 35, 72, 0, 7, 8, 28, 50);

    public static final Theme SOUL_CRIMSON = new Theme(0, 7, 20, 55, 0, 0, 100, 124, 126);

    public static final Theme SOUL_ORANGE = new Theme(5, 7, 28, 66, 9, 6, 62, 102, 118);

    public static final Theme SOUL_GOLD = new Theme(8, 6, 40, 85, 0, 0, 100, 124, 126);

    public static final Theme SOUL_EMERALD = new Theme(24, 7, 22, 60, 0, 0, 100, 124, 126);

    public static final Theme SOUL_CYAN = new Theme(32, 6, 40, 80, 0, 0, 100, 124, 126);

    public static final Theme SOUL_ROYAL = new Theme(43, 7, 22, 60, 0, 0, 100, 124, 126);

    public static final Theme SOUL_VIOLET = new Theme(50, 6, 22, 60, 8, 6, 55, 100, 116);

    public static final Theme SOUL_NERVE = new Theme(49, 7, 10, 40, 9, 3, 95, 124, 126);

    public static final Theme ATTACHMENT_GOLD = new Theme(7, 7, 80, 118, 9, 5, 100, 124, 122);

    public static final Theme[] SOUL_FRAGMENTS = {
            SOUL_CRIMSON, SOUL_ORANGE, SOUL_GOLD, SOUL_EMERALD,
            SOUL_CYAN, SOUL_ROYAL, SOUL_VIOLET
    };

    public static final Style SWEPT_WINGS = new Style(13, 0.60, 0.26, 0.035, 0.80, 0.12);

    public static final Style HEAVY_BACK = new Style(10, 0.45, 0.20, 0.065, 0.60, 0.12);

    public static final Style CROWN = new Style(10, 0.30, 0.14, 0.025, 0.35, 0.10);

    public static final Style HORNS_AND_BACK = new Style(12, 0.45, 0.24, 0.050, 0.50, 0.12);

    public static final Style RADIATING = new Style(14, 0.80, 0.22, 0.025, 0.90, 0.10);

    public static final Style LONG_SPINES = new Style(14, 0.60, 0.22, 0.040, 0.55, 0.11);

    public static final Style BACK_SHOULDERS = new Style(10, 0.40, 0.18, 0.050, 0.60, 0.12);

    public static final Style FRILL = new Style(10, 0.40, 0.16, 0.035, 0.50, 0.12);

    /**
     * Lookup table keyed by visualId, filled once by the static block below. A repeated id would
     * replace the earlier entry.
     */
    private static final Map<Integer, Superior> SUPERIORS = new HashMap<Integer, Superior>();

    static {
        register(14790, 3162, "Superior Kree'arra", KREEARRA, SWEPT_WINGS);
        register(14791, 2215, "Superior General Graardor", GRAARDOR, HEAVY_BACK);
        register(14792, 2205, "Superior Commander Zilyana", ZILYANA, CROWN);
        register(14793, 3129, "Superior K'ril Tsutsaroth", WHITE_GOLD, HORNS_AND_BACK);
        register(14794, 499, "Superior Thermonuclear Smoke Devil", WHITE_GOLD, RADIATING);
        register(14795, 6342, "Superior Barrelchest", BARRELCHEST, HEAVY_BACK);
        register(14796, 239, "Superior King Black Dragon", KING_BLACK_DRAGON, LONG_SPINES);
        register(14797, 7144, "Superior Demonic Gorilla", DEMONIC_GORILLA, BACK_SHOULDERS);
        register(14798, 7145, "Superior Demonic Gorilla", DEMONIC_GORILLA, BACK_SHOULDERS);
        register(14799, 7146, "Superior Demonic Gorilla", DEMONIC_GORILLA, BACK_SHOULDERS);
        register(14800, 6766, "Superior Lizardman Shaman", LIZARDMAN_SHAMAN, FRILL);
        register(14801, 6767, "Superior Lizardman Shaman", LIZARDMAN_SHAMAN, FRILL);
    }

    /**
     * Lookup table keyed by visualId for dye-only variants, filled by dye calls in the next static
     * block.
     */
    private static final Map<Integer, Dyed> DYED = new HashMap<Integer, Dyed>();

    static {
        dye(14809, 1672, "Superior Ahrim the Blighted", SPECTRAL_GREEN_SHIFT);
        dye(14810, 1673, "Superior Dharok the Wretched", SPECTRAL_GREEN_SHIFT);
        dye(14811, 1674, "Superior Guthan the Infested", SPECTRAL_GREEN_SHIFT);
        dye(14812, 1675, "Superior Karil the Tainted", SPECTRAL_GREEN_SHIFT);
        dye(14813, 1676, "Superior Torag the Corrupted", SPECTRAL_GREEN_SHIFT);
        dye(14814, 1677, "Superior Verac the Defiled", SPECTRAL_GREEN_SHIFT);

    }

    private SuperiorVisuals() {
    }

    private static void register(int visualId, int baseId, String name, Theme theme, Style style) {
        SUPERIORS.put(visualId, new Superior(visualId, baseId, name, theme, style));
    }

    /**
     * Returns null for any id that was not registered. apply accepts that null and returns the
     * model unchanged.
     */
    public static Superior forVisual(int visualId) {
        return SUPERIORS.get(visualId);
    }

    private static void dye(int visualId, int baseId, String name, DyeShift shift) {
        DYED.put(visualId, new Dyed(baseId, name, shift));
    }

    /**
     * Returns null when the id has no dye entry.
     */
    public static Dyed dyedFor(int visualId) {
        return DYED.get(visualId);
    }

    public static int scale(int value) {
        return (value * SCALE_PERCENT + 50) / 100;
    }

    /**
     * Both steps work on the same model object. recolour changes its colours in place, and adorn
     * returns either that model or a new combined one. Recolouring runs first so that spike faces,
     * which already carry theme colours, do not feed into recolour's hue votes or light ranges.
     */
    public static Model apply(Model model, Superior superior) {
        if (model == null || superior == null) {
            return model;
        }

        Model result = recolour(model, superior.theme, superior.tintTranslucent);
        return adorn(result, superior.theme, superior.style);
    }

    /**
     * The packed layout is hue in bits 10-15, saturation in bits 7-9 and light in bits 0-6. For
     * example, pack(22, 6, 40) = 22528 + 768 + 40 = 23336. Light is clamped to 1..127 before
     * packing.
     */
    public static int pack(int hue, int sat, int light) {
        int encoded = ((hue & 0x3F) << 10) | ((sat & 0x7) << 7) | (clamp(light, 1, 127) & 0x7F);
        return encoded != 0 ? encoded : 1;
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    /**
     * Shortest distance around the 64-step hue ring. For hues 2 and 60 the raw gap is 58, so the
     * result is min(58, 6) = 6.
     */
    private static int hueDistance(int hueA, int hueB) {
        int distance = Math.abs(hueA - hueB) & 0x3F;
        return Math.min(distance, 64 - distance);
    }

    private static boolean isRecolourable(Model model, int tri, int groundY, boolean glow) {
        // Faces with a material entry other than -1 keep their colour, because the colour packing
        // rules do not apply to them.
        if (model.materials != null && tri < model.materials.length && model.materials[tri] != -1) {
            return false;
        }

        short rgb = model.colors[tri];
        // A dark face with a non-zero triangleAlpha entry is skipped. In glow mode it is allowed
        // through only if its saturation is at least 2.
        if ((rgb & 0x7F) <= SHADOW_LIGHT
                && model.triangleAlpha != null
                && tri < model.triangleAlpha.length
                && model.triangleAlpha[tri] != 0) {
            if (!glow || ((rgb & 0xFFFF) >> 7 & 0x7) < 2) {
                return false;
            }
        }

        // Passing Integer.MAX_VALUE as groundY effectively disables this ground test.
        if (model.verticesY[model.trianglesX[tri]] >= groundY
                && model.verticesY[model.trianglesY[tri]] >= groundY
                && model.verticesY[model.trianglesZ[tri]] >= groundY) {
            return false;
        }

        // Faces whose drawType has bit 0x2 set are excluded. A missing or shorter drawType array
        // counts as unflagged.
        return model.drawType == null
                || tri >= model.drawType.length
                || (model.drawType[tri] & 0x2) == 0;
    }

    /**
     * Linearly maps light from the source range onto the target range. For 40 in 20..60 onto
     * 12..55, the result is 12 + round(20 * 43 / 40) = 12 + round(21.5) = 34. An empty or
     * single-value source range maps to the target midpoint, which also covers a group with no
     * faces (lo 127, hi 0).
     */
    private static int mapLight(int light, int sourceMin, int sourceMax, int targetMin, int targetMax) {
        if (sourceMax <= sourceMin) {
            return (targetMin + targetMax) / 2;
        }

        return targetMin + (int) Math.round((double) (light - sourceMin) * (targetMax - targetMin) / (sourceMax - sourceMin));
    }

    public static Model recolour(Model model, Theme theme) {
        return recolour(model, theme, false);
    }

    public static Model recolour(Model model, Theme theme, boolean glow) {
        if (model == null || theme == null || model.colors == null) {
            return model;
        }

        try {
            // Only indices present in both the face count and the colours array are touched, so a
            // short colours array cannot be overrun here.
            int faceCount = Math.min(model.trianglesCount, model.colors.length);

            int maxY = Integer.MIN_VALUE;
            for (int vertex = 0; vertex < model.verticesCount; vertex++) {
                maxY = Math.max(maxY, model.verticesY[vertex]);
            }
            int groundY = maxY - GROUND_TOLERANCE;

            // The eligibility test runs once and its result is cached, because the later passes
            // must agree on which faces they read and rewrite.
            boolean[] eligible = new boolean[faceCount];
            int[] hueVotes = new int[64];
            int count = 0;
            for (int tri = 0; tri < faceCount; tri++) {
                if (!isRecolourable(model, tri, groundY, glow)) {
                    continue;
                }

                eligible[tri] = true;
                count++;
                int rgb = model.colors[tri] & 0xFFFF;
                // Only faces with saturation of at least 2 vote, so greys do not decide the body
                // hue.
                if ((rgb >> 7 & 0x7) >= 2) {
                    hueVotes[rgb >> 10 & 0x3F]++;
                }
            }
            if (count == 0) {
                return model;
            }

            int bodyHue = -1;
            int bestHueWeight = 0;
            // Each hue is scored by the votes in a nine-hue window (±4) that wraps around the
            // ring. Because the comparison is strict, a tie keeps the lowest hue. If no face
            // voted, bodyHue stays -1 and the hue test for accents is skipped.
            for (int hue = 0; hue < 64; hue++) {
                int weight = 0;
                for (int spread = -4; spread <= 4; spread++) {
                    weight += hueVotes[(hue + spread) & 0x3F];
                }
                if (weight > bestHueWeight) {
                    bestHueWeight = weight;
                    bodyHue = hue;
                }
            }

            int[] lights = new int[count];
            int n = 0;
            for (int tri = 0; tri < faceCount; tri++) {
                if (eligible[tri]) {
                    lights[n++] = model.colors[tri] & 0x7F;
                }
            }
            Arrays.sort(lights);
            // The highlight threshold is the light at the 88th percentile of eligible faces. With
            // 50 faces this is sorted index 44.
            int highlightLight = lights[Math.min(count - 1, (int) (count * 0.88))];
            int highlightCount = 0;
            for (int i = 0; i < count; i++) {
                if (lights[i] >= highlightLight) {
                    highlightCount++;
                }
            }
            // If faces at or above the threshold make up at most a fifth of all eligible faces,
            // faces equal to the threshold count as highlights. Otherwise only faces strictly
            // above it count. For example, with 50 faces and 12 at or above, 60 > 50, so ties are
            // excluded.
            boolean inclusiveHighlight = highlightCount * 5 <= count;

            boolean[] highlight = new boolean[faceCount];
            int primaryLo = 127;
            int primaryHi = 0;
            int accentLo = 127;
            int accentHi = 0;
            for (int tri = 0; tri < faceCount; tri++) {
                if (!eligible[tri]) {
                    continue;
                }

                int rgb = model.colors[tri] & 0xFFFF;
                int light = rgb & 0x7F;
                // A face is an accent if it is saturated and its hue is more than 4 steps from the
                // body hue, or if it passes the light threshold above.
                boolean isAccent = ((rgb >> 7 & 0x7) >= 2
                        && bodyHue >= 0
                        && hueDistance(rgb >> 10 & 0x3F, bodyHue) > 4)
                        || (inclusiveHighlight ? light >= highlightLight : light > highlightLight);
                highlight[tri] = isAccent;
                // Each group gets its own light range so that mapLight spreads that group's
                // original shading across its theme range.
                if (isAccent) {
                    accentLo = Math.min(accentLo, light);
                    accentHi = Math.max(accentHi, light);
                } else {
                    primaryLo = Math.min(primaryLo, light);
                    primaryHi = Math.max(primaryHi, light);
                }
            }

            for (int tri = 0; tri < faceCount; tri++) {
                if (!eligible[tri]) {
                    continue;
                }

                int light = model.colors[tri] & 0x7F;
                // Hue and saturation are replaced outright. Only the relative light inside each
                // group is kept.
                model.colors[tri] = highlight[tri]
                        ? (short) pack(theme.accentHue, theme.accentSat,
                        mapLight(light, accentLo, accentHi, theme.accentMin, theme.accentMax))
                        : (short) pack(theme.primaryHue, theme.primarySat,
                        mapLight(light, primaryLo, primaryHi, theme.primaryMin, theme.primaryMax));
            }
        } catch (Exception exception) {

        }

        return model;
    }

    /**
     * Returns the wrapped offset of hue from bodyHue in the range -31..32. For hue 2 and body 60,
     * (2 - 60) & 63 = 6. For hue 60 and body 2, 58 becomes -6.
     */
    private static int signedHueDelta(int hue, int bodyHue) {
        int delta = (hue - bodyHue) & 0x3F;
        return delta > 32 ? delta - 64 : delta;
    }

    public static Model hueShift(Model model, DyeShift shift) {
        if (model == null || shift == null || model.colors == null) {
            return model;
        }

        try {
            int faceCount = Math.min(model.trianglesCount, model.colors.length);

            int maxY = Integer.MIN_VALUE;
            for (int vertex = 0; vertex < model.verticesCount; vertex++) {
                maxY = Math.max(maxY, model.verticesY[vertex]);
            }
            int groundY = maxY - GROUND_TOLERANCE;

            boolean[] eligible = new boolean[faceCount];
            int[] votes = new int[64];
            // The ground limit is overridden after it is computed, so recolourGround dyes use
            // every face that passes the other eligibility tests.
            if (shift.recolourGround) {
                groundY = Integer.MAX_VALUE;
            }
            for (int tri = 0; tri < faceCount; tri++) {
                if (!isRecolourable(model, tri, groundY, false)) {
                    continue;
                }

                eligible[tri] = true;
                int rgb = model.colors[tri] & 0xFFFF;
                if ((rgb >> 7 & 0x7) >= 2) {
                    votes[rgb >> 10 & 0x3F]++;
                }
            }

            int bodyHue = -1;
            int heaviest = 0;
            // This uses an eleven-hue window (±5), wider than recolour's. If no eligible saturated
            // face exists, the method returns early and changes nothing.
            for (int hue = 0; hue < 64; hue++) {
                int weight = 0;
                for (int d = -5; d <= 5; d++) {
                    weight += votes[(hue + d) & 0x3F];
                }
                if (weight > heaviest) {
                    heaviest = weight;
                    bodyHue = hue;
                }
            }
            if (bodyHue < 0) {
                return model;
            }

            // The peak hue is refined to the vote-weighted mean within ±9 of it. For example, with
            // 10 votes at 20 and 5 at 24 around a peak of 20, sum is 20, total is 15, and the
            // anchor is 20 + round(1.33) = 21.
            double sum = 0;
            int total = 0;
            for (int delta = -9; delta <= 9; delta++) {
                int weight = votes[(bodyHue + delta) & 0x3F];
                sum += delta * weight;
                total += weight;
            }
            int anchor = (bodyHue + (int) Math.round(sum / Math.max(1, total))) & 0x3F;

            boolean sameColourNpc = hueDistance(anchor, shift.bodyHue) <= SAME_COLOUR_DISTANCE;

            double lightScale = sameColourNpc
                    ? Math.min(shift.lightScale, SAME_COLOUR_LIGHT_SCALE)
                    : shift.lightScale;
            int bandBase = sameColourNpc ? shift.sameColourHue : shift.bodyHue;
            // When the model already matches the dye and the dye's glow hue equals its
            // sameColourHue, out-of-family faces take the dye's body hue instead. This stops them
            // merging with the shifted band.
            int staticHue = sameColourNpc && shift.glowHue == shift.sameColourHue
                    ? shift.bodyHue
                    : shift.glowHue;

            for (int tri = 0; tri < faceCount; tri++) {
                if (!eligible[tri]) {
                    continue;
                }

                short rgb = model.colors[tri];
                int unpacked = rgb & 0xFFFF;
                int hue = unpacked >> 10 & 0x3F;
                int sat = unpacked >> 7 & 0x7;
                int light = rgb & 0x7F;

                // Faces with saturation 0 or 1 keep their colour, so greys and near-greys are
                // never tinted.
                if (sat <= 1) {
                    continue;
                }

                int newHue;
                if (hueDistance(hue, anchor) <= FAMILY_RADIUS) {
                    int along = signedHueDelta(hue, anchor);
                    // Family hues keep their order around the new base but are compressed. For
                    // example, hue 25 with anchor 21 gives along = 4, so the new hue is bandBase +
                    // round(2.4) = bandBase + 2.
                    newHue = bandBase + (int) Math.round(along * FAMILY_SPREAD);
                } else {
                    newHue = staticHue;
                }

                int newLight = clamp((int) Math.round(light * lightScale), 1, 127);
                // Saturation is only raised to the dye's floor and never lowered. Light is scaled
                // and then clamped to 1..127.
                model.colors[tri] = (short) pack(newHue & 0x3F, Math.max(sat, shift.satFloor), newLight);
            }
        } catch (Exception exception) {
        }

        return model;
    }

    public static Model adorn(Model model, Theme theme, Style style) {
        if (model == null || theme == null || style == null) {
            return model;
        }

        try {
            Model accessory = buildSpikes(model, theme, style);
            if (accessory == null) {
                return model;
            }

            // The merged model is used only if it has vertex and colour arrays and exactly the sum
            // of both face counts. Otherwise the unadorned model is returned.
            Model combined = new Model(2, new Model[]{model, accessory});
            if (combined.verticesX == null
                    || combined.colors == null
                    || combined.trianglesCount != model.trianglesCount + accessory.trianglesCount) {
                return model;
            }

            // textureTypes is copied from the host into the front of the combined array, up to the
            // shorter of the two lengths.
            if (model.textureTypes != null && combined.textureTypes != null) {
                System.arraycopy(model.textureTypes, 0, combined.textureTypes, 0,
                        Math.min(model.textureTypes.length, combined.textureTypes.length));
            }
            return combined;
        } catch (Throwable throwable) {

            return model;
        }
    }

    private static Model buildSpikes(Model model, Theme theme, Style style) {
        int vertexCount = model.verticesCount;
        int faceCount = model.trianglesCount;
        // Models with fewer than 4 vertices, no faces or missing geometry arrays get no spikes.
        if (vertexCount < 4 || faceCount < 1
                || model.verticesX == null || model.verticesY == null || model.verticesZ == null
                || model.trianglesX == null || model.colors == null) {
            return null;
        }

        int[] sx = model.verticesX;
        int[] sy = model.verticesY;
        int[] sz = model.verticesZ;

        boolean[] used = new boolean[vertexCount];
        int[] sourceFace = new int[vertexCount];
        Arrays.fill(sourceFace, -1);
        // Only vertices referenced by some face with an in-range index are used for bounds and
        // candidates. sourceFace records the first such face, and emitSpike later copies its
        // priority and triangleData.
        for (int tri = 0; tri < faceCount; tri++) {
            int[] corner = {model.trianglesX[tri], model.trianglesY[tri], model.trianglesZ[tri]};
            for (int v : corner) {
                if (v < 0 || v >= vertexCount) {
                    continue;
                }
                used[v] = true;
                if (sourceFace[v] == -1) {
                    sourceFace[v] = tri;
                }
            }
        }

        int maxX = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        for (int v = 0; v < vertexCount; v++) {
            if (!used[v]) {
                continue;
            }
            minX = Math.min(minX, sx[v]);
            maxX = Math.max(maxX, sx[v]);
            minY = Math.min(minY, sy[v]);
            maxY = Math.max(maxY, sy[v]);
            minZ = Math.min(minZ, sz[v]);
            maxZ = Math.max(maxZ, sz[v]);
        }

        int height = maxY - minY;
        // Models less than 16 units tall get no spikes.
        if (height < 16) {

            return null;
        }

        double axisX = (minX + maxX) / 2.0;
        double axisZ = (minZ + maxZ) / 2.0;
        // Candidate bases lie in the band from minY up to band × height. For example, a height of
        // 100 with band 0.45 gives minY..minY+45.
        double topY = minY + style.band * height;
        double bottomY = minY;
        double span = Math.max(1.0, topY - bottomY);

        // radius is the widest horizontal distance of any band vertex from the centre axis. It is
        // at least 1, so dividing by it is always safe and radial scores stay within 0..1.
        double radius = 1.0;
        for (int v = 0; v < vertexCount; v++) {
            if (used[v] && sy[v] <= topY) {
                radius = Math.max(radius, Math.hypot(sx[v] - axisX, sz[v] - axisZ));
            }
        }

        long[] ranking = new long[vertexCount];
        double[] sortScore = new double[vertexCount];
        int ranked = 0;
        for (int v = 0; v < vertexCount; v++) {
            // Only vertices with x at or above the axis are candidates. The other side is covered
            // by mirrored partners.
            if (!used[v] || sy[v] > topY || sx[v] < axisX) {

                continue;
            }
            double radial = Math.hypot(sx[v] - axisX, sz[v] - axisZ) / radius;
            double topward = (topY - sy[v]) / span;
            // Inner vertices (under 35% of radius) are kept only if they lie close to minY, with
            // topward of at least 0.8.
            if (radial < 0.35 && topward < 0.80) {
                continue;
            }
            double score = radial * 0.60 + topward * 0.40;
            sortScore[v] = score;
            // Each entry packs the score scaled by one million into the high bits and the vertex
            // index into the low 24 bits. Sorting the longs therefore orders vertices by score,
            // and the index is recovered with & 0xFFFFFF.
            ranking[ranked++] = ((long) (score * 1000000.0) << 24) | v;
        }
        if (ranked == 0) {
            return null;
        }
        Arrays.sort(ranking, 0, ranked);

        // Example: height 100 with HEAVY_BACK gives count = min(10, 14) = 10, minSeparation =
        // max(4, 12) = 12, and reach = max(3, 6) = 6.
        int count = Math.min(style.count, MAX_FACES / FACES_PER_SPIKE);
        double minSeparation = Math.max(4.0, style.spacing * height);
        double parallelTolerance = Math.max(2.0, (maxX - minX) * 0.03);

        int[] chosen = new int[count];
        int[] mirrorOf = new int[count];
        int chosenCount = 0;
        // Each accepted spike claims one or two vertices and adds the same number to emitted,
        // which never exceeds count. That means count × 2 slots is enough.
        int[] claimed = new int[count * 2];
        int claimedCount = 0;
        double topRank = sortScore[(int) (ranking[ranked - 1] & 0xFFFFFF)];
        double reach = Math.max(3.0, 0.06 * height);

        // The spike budget counts mirrored partners, so the limit is checked against emitted spikes.
        int emitted = 0;
        for (int i = ranked - 1; i >= 0 && emitted < count; i--) {
            int v = (int) (ranking[i] & 0xFFFFFF);
            if (tooClose(v, claimed, claimedCount, sx, sy, sz, minSeparation)) {
                continue;
            }

            // A vertex within the tolerance of the axis gets a single spike. Any other vertex
            // needs a mirror partner and two budget slots, or it is skipped.
            boolean centred = sx[v] - axisX <= parallelTolerance;
            int partner = -1;
            if (!centred) {
                if (emitted + 2 > count) {

                    continue;
                }

                // The partner is the used vertex nearest the reflection of v across the axis at
                // the same Y and Z. It is searched among all used vertices, not just candidates,
                // and must fall within reach.
                double targetX = 2.0 * axisX - sx[v];
                double bestMiss = Double.MAX_VALUE;
                for (int m = 0; m < vertexCount; m++) {
                    if (!used[m] || m == v) {
                        continue;
                    }
                    double dx = sx[m] - targetX;
                    double dy = sy[m] - sy[v];
                    double dz = sz[m] - sz[v];
                    double miss = dx * dx + dy * dy + dz * dz;
                    if (miss < bestMiss) {
                        bestMiss = miss;
                        partner = m;
                    }
                }
                if (partner < 0 || Math.sqrt(bestMiss) > reach) {

                    continue;
                }
            }

            // The partner also has to keep minSeparation from every claimed vertex and from v
            // itself.
            if (partner >= 0
                    && (tooClose(partner, claimed, claimedCount, sx, sy, sz, minSeparation)
                    || tooClose(partner, new int[]{v}, 1, sx, sy, sz, minSeparation))) {

                continue;
            }

            chosen[chosenCount] = v;
            mirrorOf[chosenCount] = partner;
            chosenCount++;
            claimed[claimedCount++] = v;
            if (partner >= 0) {
                claimed[claimedCount++] = partner;
            }
            emitted += partner >= 0 ? 2 : 1;
        }
        if (emitted == 0) {
            return null;
        }

        int outVertices = emitted * VERTICES_PER_SPIKE;
        int outFaces = emitted * FACES_PER_SPIKE;

        Model accessory = new Model();
        accessory.verticesCount = outVertices;
        accessory.verticesX = new int[outVertices];
        accessory.verticesY = new int[outVertices];
        accessory.verticesZ = new int[outVertices];
        accessory.vertexData = new int[outVertices];
        accessory.trianglesCount = outFaces;
        accessory.trianglesX = new int[outFaces];
        accessory.trianglesY = new int[outFaces];
        accessory.trianglesZ = new int[outFaces];
        accessory.colors = new short[outFaces];
        // The accessory copies the host's face priority, and it gets per-face priority,
        // triangleData and skeletal arrays only when the host has them. This keeps the two models
        // compatible for merging.
        accessory.facePriority = model.facePriority;
        accessory.texturesCount = 0;

        if (model.renderPriorities != null) {
            accessory.renderPriorities = new byte[outFaces];
        }
        if (model.triangleData != null) {
            accessory.triangleData = new int[outFaces];
        }

        if (model.skeletalBones != null) {
            accessory.skeletalBones = new int[outVertices][];
            accessory.skeletalScales = new int[outVertices][];
        }

        // Spike sides use the accent hue at the middle of the accent light range, and the tips use
        // the theme's glow light.
        short plainDark = (short) pack(theme.accentHue, theme.accentSat,
                (theme.accentMin + theme.accentMax) / 2);
        short litEdge = (short) pack(theme.accentHue, theme.accentSat, theme.glow);

        // cursor[0] is the next free vertex slot and cursor[1] is the next free face slot.
        // emitSpike and addFace advance them, so spikes are packed back to back.
        int[] cursor = new int[2];
        for (int s = 0; s < chosenCount; s++) {
            int v = chosen[s];
            // stagger is this vertex's score relative to the best score, so lower-ranked spikes
            // come out shorter. The partner reuses the same shape with x negated, which makes the
            // pair symmetric even when the partner's surroundings differ.
            double[][] shape = spikeShape(v, sx, sy, sz, axisX, axisZ, radius, height,
                    style, sortScore[v] / Math.max(0.0001, topRank));
            emitSpike(accessory, model, v, sourceFace, shape,
                    sx[v], sy[v], sz[v], false, plainDark, litEdge, cursor);
            if (mirrorOf[s] >= 0) {
                int m = mirrorOf[s];
                emitSpike(accessory, model, m, sourceFace, shape,
                        sx[m], sy[m], sz[m], true, plainDark, litEdge, cursor);
            }
        }
        return accessory;
    }

    private static boolean tooClose(int candidate, int[] others, int count,
                                    int[] sx, int[] sy, int[] sz, double minSeparation) {
        double threshold = minSeparation * minSeparation;
        for (int i = 0; i < count; i++) {
            int o = others[i];
            double dx = sx[o] - sx[candidate];
            double dy = sy[o] - sy[candidate];
            double dz = sz[o] - sz[candidate];
            // Distances are compared squared, so no square root is needed. A count of zero always
            // returns false.
            if (dx * dx + dy * dy + dz * dz < threshold) {
                return true;
            }
        }
        return false;
    }

    private static double[] normalise(double x, double y, double z) {
        double length = Math.sqrt(x * x + y * y + z * z);
        // Returns null for a near-zero vector. Callers substitute a fallback direction.
        if (length < 1e-6) {
            return null;
        }
        return new double[]{x / length, y / length, z / length};
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[]{
                a[1] * b[2] - a[2] * b[1],
                a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0]
        };
    }

    private static double[][] spikeShape(int vertex, int[] sx, int[] sy, int[] sz,
                                         double axisX, double axisZ, double radius, int height,
                                         Style style, double stagger) {
        double radialX = sx[vertex] - axisX;
        double radialZ = sz[vertex] - axisZ;
        double distance = Math.hypot(radialX, radialZ);
        // along sets how far the spike leans away from the axis, up to style.outward at the widest
        // radius. The rest of the direction points toward smaller Y, the same end as the band.
        double along = Math.min(1.0, distance / radius) * style.outward;

        double[] direction;
        if (distance < 1.0) {
            direction = new double[]{0, -1, 0};
        } else {
            // Example: with outward 0.8 at full radius, along is 0.8, so the unnormalised
            // direction is 0.8 along the radial axis and -0.2 in Y.
            direction = normalise(radialX / distance * along, -(1.0 - along), radialZ / distance * along);
            if (direction == null) {
                direction = new double[]{0, -1, 0};
            }
        }

        // The top-ranked spike gets the full length × height, and lower ones drop to 75% of it.
        // For example, height 100 with length 0.26 gives 26 down to 19.5.
        double spikeLength = style.length * height * (0.75 + Math.max(0.0, Math.min(1.0, stagger)) * 0.25);
        double baseRadius = Math.max(2.0, style.width * height);
        // The root is set back behind the vertex by 80% of the base radius, so the spike's base
        // sits inside the host surface.
        double setBack = baseRadius * 0.80;

        // The seed axis is chosen to avoid being nearly parallel to the direction. This keeps the
        // cross product large enough to give a usable perpendicular frame.
        double[] seed = (Math.abs(direction[2]) < 0.9) ? new double[]{0, 0, 1} : new double[]{1, 0, 0};
        double[] frameU = normalise(cross(direction, seed)[0], cross(direction, seed)[1], cross(direction, seed)[2]);
        if (frameU == null) {
            frameU = new double[]{1, 0, 0};
        }
        double[] frameV = cross(direction, frameU);

        double[] root = new double[]{-direction[0] * setBack, -direction[1] * setBack, -direction[2] * setBack};
        double[] tip = new double[]{direction[0] * spikeLength, direction[1] * spikeLength, direction[2] * spikeLength};
        double taper = 0.60;
        double[] waist = new double[]{
                root[0] + (tip[0] - root[0]) * taper,
                root[1] + (tip[1] - root[1]) * taper,
                root[2] + (tip[2] - root[2]) * taper
        };

        // Slots 0-2 hold the base triangle at full radius, slots 3-5 hold a narrower ring 60% of
        // the way to the tip, and slot 6 is the tip. Coordinates are offsets from the host vertex.
        double[][] shape = new double[VERTICES_PER_SPIKE][];
        int sides = 3;
        for (int i = 0; i < sides; i++) {
            double angle = 2 * Math.PI * i / sides;
            double cosine = Math.cos(angle);
            double sine = Math.sin(angle);
            double nx = frameU[0] * cosine + frameV[0] * sine;
            double ny = frameU[1] * cosine + frameV[1] * sine;
            double nz = frameU[2] * cosine + frameV[2] * sine;
            shape[i] = new double[]{root[0] + nx * baseRadius, root[1] + ny * baseRadius, root[2] + nz * baseRadius};
            shape[i + sides] = new double[]{
                    waist[0] + nx * baseRadius * 0.45,
                    waist[1] + ny * baseRadius * 0.45,
                    waist[2] + nz * baseRadius * 0.45
            };
        }
        shape[6] = tip;
        return shape;
    }

    private static void emitSpike(Model out, Model host, int vertex, int[] sourceFace,
                                  double[][] shape, int ox, int oy, int oz, boolean mirrored,
                                  short plainDark, short litEdge, int[] cursor) {
        int vertexBase = cursor[0];

        // Every spike vertex copies the host vertex's vertexData and skeletal bone and scale
        // entries. Missing host arrays give 0 or null.
        int treatment = host.vertexData != null && vertex < host.vertexData.length
                ? host.vertexData[vertex] : 0;
        int[] bones = null;
        int[] boneScales = null;
        if (host.skeletalBones != null && vertex < host.skeletalBones.length) {
            bones = host.skeletalBones[vertex];
            boneScales = host.skeletalScales != null && vertex < host.skeletalScales.length
                    ? host.skeletalScales[vertex] : null;
        }

        double cx = 0;
        double cy = 0;
        double cz = 0;
        for (int i = 0; i < VERTICES_PER_SPIKE; i++) {
            // Mirroring negates only the local x offset, so the partner's spike is reflected
            // across the axis.
            double x = mirrored ? -shape[i][0] : shape[i][0];
            int index = vertexBase + i;
            out.verticesX[index] = ox + (int) Math.round(x);
            out.verticesY[index] = oy + (int) Math.round(shape[i][1]);
            out.verticesZ[index] = oz + (int) Math.round(shape[i][2]);
            out.vertexData[index] = treatment;
            if (out.skeletalBones != null) {
                out.skeletalBones[index] = bones;
                out.skeletalScales[index] = boneScales;
            }
            // The spike's centroid is accumulated from the rounded positions. addFace uses it to
            // decide face winding.
            cx += out.verticesX[index];
            cy += out.verticesY[index];
            cz += out.verticesZ[index];
        }
        cursor[0] += VERTICES_PER_SPIKE;
        cx /= VERTICES_PER_SPIKE;
        cy /= VERTICES_PER_SPIKE;
        cz /= VERTICES_PER_SPIKE;

        int source = sourceFace[vertex];
        // Faces take their render priority and triangleData from the first host face that used
        // this vertex. If there is none, they fall back to the host facePriority and 0.
        byte priority = host.renderPriorities != null && source >= 0 && source < host.renderPriorities.length
                ? host.renderPriorities[source]
                : host.facePriority;
        int texturing = host.triangleData != null && source >= 0 && source < host.triangleData.length
                ? host.triangleData[source]
                : 0;

        int apex = vertexBase + 6;
        // Each of the three sides adds two faces bridging base and ring, plus one face from the
        // ring to the apex, for nine faces per spike.
        for (int side = 0; side < 3; side++) {
            int nextSide = (side + 1) % 3;
            int ringA = vertexBase + 3 + side;
            int ringB = vertexBase + 3 + nextSide;
            int baseA = vertexBase + side;
            int baseB = vertexBase + nextSide;

            addFace(out, baseA, baseB, ringB, plainDark, priority, texturing, cx, cy, cz, cursor);
            addFace(out, baseA, ringB, ringA, plainDark, priority, texturing, cx, cy, cz, cursor);
            addFace(out, ringA, ringB, apex, litEdge, priority, texturing, cx, cy, cz, cursor);
        }
    }

    private static void addFace(Model model, int a, int b, int c, short rgb,
                                byte priority, int texturing, double cx, double cy, double cz,
                                int[] cursor) {
        int index = cursor[1];
        cursor[1]++;

        double uX = model.verticesX[b] - model.verticesX[a];
        double uY = model.verticesY[b] - model.verticesY[a];
        double uZ = model.verticesZ[b] - model.verticesZ[a];
        double vX = model.verticesX[c] - model.verticesX[a];
        double vY = model.verticesY[c] - model.verticesY[a];
        double vZ = model.verticesZ[c] - model.verticesZ[a];

        double oX = (model.verticesX[a] + model.verticesX[b] + model.verticesX[c]) / 3.0 - cx;
        double oY = (model.verticesY[a] + model.verticesY[b] + model.verticesY[c]) / 3.0 - cy;
        double oZ = (model.verticesZ[a] + model.verticesZ[b] + model.verticesZ[c]) / 3.0 - cz;

        double normalX = uY * vZ - uZ * vY;
        double normalY = uZ * vX - uX * vZ;
        double normalZ = uX * vY - uY * vX;

        model.trianglesX[index] = a;
        // If the face normal points away from the spike centroid, the corner order is kept.
        // Otherwise b and c are swapped, so every face winds outward whatever order the caller
        // passed.
        if (normalX * oX + normalY * oY + normalZ * oZ >= 0) {
            model.trianglesY[index] = b;
            model.trianglesZ[index] = c;
        } else {
            model.trianglesY[index] = c;
            model.trianglesZ[index] = b;
        }

        model.colors[index] = rgb;
        if (model.renderPriorities != null) {
            model.renderPriorities[index] = priority;
        }
        if (model.triangleData != null) {
            model.triangleData[index] = texturing;
        }
    }
}
