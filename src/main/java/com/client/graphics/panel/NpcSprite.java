/*
 * Renders an NPC's model, posed in its standing animation where it has one, into a small Sprite
 * portrait. draw temporarily points the global Rasterizer2D and Rasterizer3D state at the sprite's
 * pixels, renders, and restores the saved state in a finally block. It then applies a shadow. get
 * memoizes render results per id and size; renderClose and renderModel are not cached and frame
 * the model from a steeper pitch, with renderClose narrowing the width term for a closer crop.
 */
package com.client.graphics.panel;

import com.client.Model;
import com.client.Rasterizer2D;
import com.client.Rasterizer3D;
import com.client.Sprite;
import com.client.definitions.NpcDefinition;
import com.client.definitions.SeqDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

/** Small in-engine NPC sprite portraits. */
public final class NpcSprite {

    /**
     * Access-ordered with removal once the map holds more than 24 entries, so it keeps the 24 most
     * recently used portraits.
     */
    private static final Map<Long, Sprite> CACHE = new LinkedHashMap<Long, Sprite>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Sprite> eldest) {
            return size() > 24;
        }
    };

    private NpcSprite() {
    }

    public static Sprite get(int npcId, int width, int height) {
        // The id is in the high 32 bits, the width in bits 16 to 31 and the height in the low 16
        // bits. Keys stay distinct while width and height are within 0..65535.
        long key = ((long)npcId << 32) | ((long)width << 16) | (long)height;
        Sprite sprite = CACHE.get(key);
        // A null render is cached as well. containsKey tells it apart from a missing entry, so a
        // failed NPC is not rendered again until it is evicted.
        if (sprite == null && !CACHE.containsKey(key)) {
            sprite = render(npcId, width, height);
            CACHE.put(key, sprite);
        }
        return sprite;
    }

    private static Model posed(NpcDefinition definition) {
        // Uses the skeletal pose when the standing animation is skeletal, otherwise its first
        // frame. Without a standing animation, or with one that has no frames, the model is
        // unposed.
        SeqDefinition stand = definition.standingAnimation >= 0 ? SeqDefinition.get(definition.standingAnimation) : null;
        if (stand != null && stand.isSkeletalAnimation()) {
            return definition.getAnimatedModelSkeletal(null, stand, 0, 0);
        }
        return stand != null && stand.getFrameIDs() != null && stand.getFrameIDs().length > 0
            ? definition.getAnimatedModel(-1, stand.getFrameIDs()[0], null)
            : definition.getAnimatedModel(-1, -1, null);
    }

    public static Sprite render(int npcId, int width, int height) {
        NpcDefinition definition = NpcDefinition.lookup(npcId);
        if (definition == null) {
            return null;
        }
        Model model = posed(definition);
        return model == null ? null : draw(model, width, height, 90, 0.86, 1.0);
    }

    public static Sprite renderClose(int npcId, int width, int height) {
        NpcDefinition definition = NpcDefinition.lookup(npcId);
        Model model = definition == null ? null : posed(definition);
        return model == null ? null : renderModel(model, width, height, true);
    }

    public static Sprite renderModel(Model model, int width, int height, boolean closeUp) {
        // Pitch 120 and scale 0.90. closeUp scales the width term by 0.60, so a wide model is
        // framed more by its height.
        return draw(model, width, height, 120, 0.90, closeUp ? 0.60 : 1.0);
    }

    private static Sprite draw(Model model, int width, int height, int pitch, double scale, double horizontalAspect) {
        model.calculateBoundsCylinder();
        // The height and width estimates are clamped to 1 so the zoom division never divides by
        // zero.
        int modelHeight = Math.max(1, model.modelBaseY + Math.max(0, model.maxY));
        int modelWidth = Math.max(1, model.diagonal2DAboveOrigin * 2);
        Sprite sprite = new Sprite(width, height);

        // Every global the render changes is saved first, because the same rasterizers draw the
        // main view.
        int originViewX = Rasterizer3D.originViewX;
        int originViewY = Rasterizer3D.originViewY;
        int[] scanOffsets = Rasterizer3D.scanOffsets;
        int[] pixels = Rasterizer2D.pixels;
        int drawingWidth = Rasterizer2D.width;
        int drawingHeight = Rasterizer2D.height;
        int drawingLeftX = Rasterizer2D.leftX;
        int drawingBottomX = Rasterizer2D.bottomX;
        int drawingTopY = Rasterizer2D.topY;
        int drawingBottomY = Rasterizer2D.bottomY;
        boolean world = Rasterizer3D.world;
        boolean texturesUseFieldOfView = Rasterizer3D.texturesUseFieldOfView;
        try {
            Rasterizer3D.world = false;
            Rasterizer3D.texturesUseFieldOfView = false;
            Rasterizer2D.initDrawingArea(height, width, sprite.myPixels);
            Rasterizer3D.useViewport();
            // Zoom comes from whichever of height and width needs more room, times 512. For
            // example, a 200-high model in a 40 px portrait at scale 0.86 gives 200/34.4 ≈ 5.81,
            // so a zoom of about 2976 when the width ratio is smaller.
            int zoom = (int)(Math.max(modelHeight / (height * scale), modelWidth / (width * scale) * horizontalAspect) * 512.0);
            // The camera offset comes from the pitch's SINE and COSINE values times zoom, shifted
            // down by 16. Half of modelBaseY minus maxY is added to the height.
            int drawHeight = (Rasterizer3D.SINE[pitch] * zoom >> 16) + (model.modelBaseY - Math.max(0, model.maxY)) / 2;
            int drawDepth = Rasterizer3D.COSINE[pitch] * zoom >> 16;
            Rasterizer3D.renderOnGpu = true;
            model.renderModel(0, 0, pitch, 0, drawHeight, drawDepth);
        } finally {
            // Runs even if the render throws. renderOnGpu is always left false afterwards rather
            // than restored to a saved value.
            Rasterizer3D.renderOnGpu = false;
            Rasterizer2D.initDrawingArea(drawingHeight, drawingWidth, pixels);
            Rasterizer2D.setDrawingArea(drawingBottomY, drawingLeftX, drawingBottomX, drawingTopY);
            Rasterizer3D.originViewX = originViewX;
            Rasterizer3D.originViewY = originViewY;
            Rasterizer3D.scanOffsets = scanOffsets;
            Rasterizer3D.texturesUseFieldOfView = texturesUseFieldOfView;
            Rasterizer3D.world = world;
        }
        // Applied after the globals are restored, on the finished portrait pixels.
        sprite.shadow(0x1A120B);
        return sprite;
    }
}
