/*
 * Recolours a model's untextured faces in place, according to a type code; type 0 or a model with
 * no colours is left unchanged. Each face colour is split into hue, saturation and lightness,
 * matching how hsl packs them. The face is then either repainted with a new colour or switched to
 * a texture through lava, which allocates the materials array the first time it is needed.
 */
package com.client.definitions.custom;

import com.client.Model;

import java.util.Arrays;

public final class WinterVisuals {
    public static final int ARMOUR = 1;
    public static final int WEAPON = 2;
    public static final int CLAWS = 3;

    private static final int ICE_HUE = 33;
    private static final int CLOTH_HUE = 35;

    private WinterVisuals() { }

    /**
     * Recolours the untextured faces of a model into a winter palette;
     * red tones (and purple ones on weapons) become a lava texture.
     */
    public static void apply(Model model, int type) {
        if (type == 0 || model.colors == null) {
            return;
        }
        // Faces that already have a material are skipped.
        for (int face = 0; face < model.trianglesCount; face++) {
            int material = model.materials == null ? -1 : model.materials[face];
            if (material >= 0) {
                continue;
            }

            short encoded = model.colors[face];
            // The colour is masked to 16 bits before splitting. For example, packed 4660 gives hue
            // 4, saturation 4 and lightness 52, which counts as red.
            int packed = encoded & 0xffff;
            int hue = packed >> 10;
            int saturation = packed >> 7 & 0x07;
            int lightness = encoded & 0x7f;
            boolean red = saturation >= 2 && hue >= 3 && hue <= 11;
            boolean purple = saturation >= 3 && (hue <= 2 || hue >= 58);

            // Claws are checked first, so the red and purple rules never apply to them. A
            // saturated face with lightness 52 becomes lightness clamp(26 + 70) = 96.
            if (type == CLAWS) {
                if (saturation >= 2) {
                    model.colors[face] = (short) hsl(32, 7, clamp(lightness / 2 + 70, 70, 110));
                } else if (lightness >= 18) {
                    lava(model, face);
                } else {
                    model.colors[face] = (short) hsl(36, 3, 14);
                }
                continue;
            }

            if (red || (purple && type == WEAPON)) {
                lava(model, face);
                continue;
            }
            if (purple) {
                // For example, lightness 30 gives 74, which is clamped down to 70.
                model.colors[face] = (short) hsl(CLOTH_HUE, 5, clamp(lightness * 2 + 14, 14, 70));
                continue;
            }

            if (saturation <= 1) {
                // For example, lightness 100 gives 75 + 48 = 123, which is clamped to 122;
                // lightness under 8 becomes the fixed dark colour.
                model.colors[face] = (short) (
                        lightness < 8
                                ? hsl(36, 3, 14)
                                : hsl(ICE_HUE, 1, clamp(lightness * 3 / 4 + 48, 48, 122)));
                continue;
            }

            model.colors[face] = (short) hsl(ICE_HUE, saturation, lightness);
        }
    }

    private static void lava(Model model, int face) {
        // A new materials array is filled with -1 so that every other face stays untextured.
        if (model.materials == null) {
            model.materials = new short[model.trianglesCount];
            Arrays.fill(model.materials, (short) -1);
        }
        model.materials[face] = 193;
        model.colors[face] = 127;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Packs hue, saturation and lightness into a 16-bit model colour. */
    private static int hsl(int hue, int saturation, int lightness) {
        return hue << 10 | saturation << 7 | lightness;
    }
}
