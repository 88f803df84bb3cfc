/*
 * Registers custom animation and graphics definitions that are built from existing ones in the
 * shared definition stores. registerAnimations adds a copy of a source sequence with its first
 * frame removed. registerGraphics then adds four recoloured graphic clones: the crack, golden
 * mist, star burst and crater. The crack graphic is wired to the new sequence, and it is only set
 * up when looking up CRACK_SEQ returns a definition carrying that id. That check ties the crack
 * graphic to the animation registration having already succeeded.
 */
package com.client.definitions.custom;

import com.client.definitions.GraphicsDefinition;
import com.client.definitions.SeqDefinition;
import com.client.definitions.anims.defs.SeqDefs;

import java.util.Arrays;

public final class ThunderAxeAssets {
    public static final int CRACK_SEQ = 20200;
    public static final int GFX_CRACK = 5020;
    public static final int GFX_GOLDEN_MIST = 5021;
    public static final int GFX_STAR_BURST = 5022;
    public static final int GFX_CRATER=5023;

    private static final int SOURCE_CRACK_SEQ = 14700;
    private static final int SOURCE_MIST_GFX = 1292;
    /**
     * MIST_FIND and MIST_GOLD are paired by index, so each colour in the first array is replaced
     * by the colour at the same position in the second.
     */
    private static final int[] MIST_FIND = {685, 960};
    private static final int[] MIST_GOLD = {9020, 10202};
    private static final int SOURCE_STAR_GFX = 5005;
    private static final int SOURCE_CRATER_GFX = 4172;

    private static final int SOURCE_CRACK_GFX = 4169;
    /**
     * CRACK_SCALE is applied only to resizeXY, while STAR_SCALE is applied to both resizeXY and
     * resizeZ.
     */
    private static final int CRACK_SCALE = 64;
    private static final int STAR_SCALE = 72;

    private ThunderAxeAssets() { }

    /**
     * Registers a copy of the source crack animation with its first frame dropped,
     * played once.
     */
    public static void registerAnimations(SeqDefs animationDefinitions) {
        SeqDefinition source = animationDefinitions.get(SOURCE_CRACK_SEQ);
        // The lookup's result is checked by its id before use. With fewer than two frames, nothing
        // would be left once the first frame is dropped, so the method returns without registering
        // anything.
        if (source.id != SOURCE_CRACK_SEQ
                || source.frameIDs == null
                || source.frameIDs.length < 2) {
            return;
        }

        // For example, a 10-frame source yields 9 frames, copied from indices 1 to 9.
        int frameCount = source.frameIDs.length - 1;
        int[] secondaryFrameIds = new int[frameCount];
        // Slots stay -1 unless the source has at least frameCount + 1 secondary ids, which is
        // exactly what a copy starting at offset 1 needs to fit.
        Arrays.fill(secondaryFrameIds, -1);
        if (source.secondaryFrameIds != null
                && source.secondaryFrameIds.length > frameCount) {
            System.arraycopy(source.secondaryFrameIds, 1, secondaryFrameIds, 0, frameCount);
        }

        SeqDefinition crackSeq = new SeqDefinition();
        crackSeq.setId(CRACK_SEQ);
        crackSeq.setFrameCount(frameCount);
        crackSeq.setFrameIDs(Arrays.copyOfRange(source.frameIDs, 1, source.frameIDs.length));
        crackSeq.setSecondaryFrameIds(secondaryFrameIds);
        // The delays are shifted by the same one frame, so each delay stays aligned with its
        // frame.
        crackSeq.setDelays(Arrays.copyOfRange(source.delays, 1, source.delays.length));
        crackSeq.frameStep = -1;
        crackSeq.maxLoops = 1;
        crackSeq.forcedPriority = source.forcedPriority;
        // postDecode is called after every field is set, so it works on the trimmed arrays.
        crackSeq.postDecode();
        animationDefinitions.register(crackSeq);
    }

    /**
     * Each of the three cloned graphics (crack, stars, crater) is skipped if its source slot in
     * the cache is empty. The mist is registered with no check on its source.
     */
    public static void registerGraphics() {
        GraphicsDefinition sourceCrack = GraphicsDefinition.cache[SOURCE_CRACK_GFX];
        SeqDefinition crackSeq = SeqDefinition.get(CRACK_SEQ);
        if (sourceCrack != null && crackSeq.id == CRACK_SEQ) {
            // The source's recolour arrays are cloned, so later edits to them do not reach the new
            // definition.
            GraphicsDefinition.addRecoloured(
                    GFX_CRACK,
                    SOURCE_CRACK_GFX,
                    sourceCrack.recolorToFind.clone(),
                    sourceCrack.recolorToReplace.clone());
            // The definition created by addRecoloured is read back from the cache at GFX_CRACK,
            // and its animation, scale and draw order are then overridden.
            GraphicsDefinition crack = GraphicsDefinition.cache[GFX_CRACK];
            crack.animationId = CRACK_SEQ;
            crack.animationSequence = crackSeq;
            crack.resizeXY = CRACK_SCALE;
            crack.drawUnder = true;
        }

        GraphicsDefinition.addRecoloured(
                GFX_GOLDEN_MIST,
                SOURCE_MIST_GFX,
                MIST_FIND,
                MIST_GOLD);

        GraphicsDefinition sourceStars = GraphicsDefinition.cache[SOURCE_STAR_GFX];
        if (sourceStars != null) {
            GraphicsDefinition.addRecoloured(
                    GFX_STAR_BURST,
                    SOURCE_STAR_GFX,
                    sourceStars.recolorToFind.clone(),
                    sourceStars.recolorToReplace.clone());
            GraphicsDefinition.cache[GFX_STAR_BURST].resizeXY = STAR_SCALE;
            GraphicsDefinition.cache[GFX_STAR_BURST].resizeZ = STAR_SCALE;
            GraphicsDefinition.cache[GFX_STAR_BURST].drawUnder = true;
        }
        GraphicsDefinition sourceCrater = GraphicsDefinition.cache[SOURCE_CRATER_GFX];
        if (sourceCrater != null) {
            GraphicsDefinition.addRecoloured(
                    GFX_CRATER,
                    SOURCE_CRATER_GFX,
                    sourceCrater.recolorToFind.clone(),
                    sourceCrater.recolorToReplace.clone());
            GraphicsDefinition.cache[GFX_CRATER].drawUnder = true;
        }
    }
}
