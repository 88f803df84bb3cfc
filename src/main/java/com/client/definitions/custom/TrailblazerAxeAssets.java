/*
 * Registers a chop animation whose fields are taken one by one from an existing axe chop sequence.
 * The only difference is the right-hand item shown during the animation. Arrays such as the
 * frames, delays and masks are assigned by reference, so the new sequence and its source point to
 * the same array objects.
 */
package com.client.definitions.custom;

import com.client.definitions.SeqDefinition;
import com.client.definitions.anims.defs.SeqDefs;

public final class TrailblazerAxeAssets {
    public static final int CHOP_SEQ = 20210;

    private static final int DRAGON_AXE_CHOP_SEQ = 2846;
    private static final int TRAILBLAZER_AXE = 25110;
    private static final int EQUIPMENT_ITEM_OFFSET = 512;

    private TrailblazerAxeAssets() { }

    public static void registerAnimations(SeqDefs animationDefinitions) {
        SeqDefinition source = animationDefinitions.get(DRAGON_AXE_CHOP_SEQ);
        // If the lookup returns a definition whose id does not match, nothing is registered.
        if (source.id != DRAGON_AXE_CHOP_SEQ) {
            return;
        }

        SeqDefinition trailblazerChop = new SeqDefinition();
        trailblazerChop.setId(CHOP_SEQ);
        trailblazerChop.frameCount = source.frameCount;
        trailblazerChop.frameIDs = source.frameIDs;
        trailblazerChop.secondaryFrameIds = source.secondaryFrameIds;
        trailblazerChop.delays = source.delays;
        trailblazerChop.frameStep = source.frameStep;
        trailblazerChop.masks = source.masks;
        trailblazerChop.booleanMasks = source.booleanMasks;
        trailblazerChop.stretches = source.stretches;
        trailblazerChop.isEmpty = source.isEmpty;
        trailblazerChop.forcedPriority = source.forcedPriority;
        trailblazerChop.leftHandItem = source.leftHandItem;
        // The held item is the item id plus EQUIPMENT_ITEM_OFFSET: 25110 + 512 = 25622.
        trailblazerChop.rightHandItem = TRAILBLAZER_AXE + EQUIPMENT_ITEM_OFFSET;
        trailblazerChop.loopCount = source.loopCount;
        trailblazerChop.moveStyle = source.moveStyle;
        trailblazerChop.idleStyle = source.idleStyle;
        trailblazerChop.replyMode = source.replyMode;
        trailblazerChop.chatFrameIds = source.chatFrameIds;
        trailblazerChop.soundEffects = source.soundEffects;
        trailblazerChop.skeletalId = source.skeletalId;
        trailblazerChop.rangeBegin = source.rangeBegin;
        trailblazerChop.rangeEnd = source.rangeEnd;
        trailblazerChop.maxLoops = source.maxLoops;
        trailblazerChop.verticalOffset = source.verticalOffset;
        // Sound data is moved through its getter and setter rather than by direct field access.
        trailblazerChop.setSoundRelated(source.getSoundRelated());
        animationDefinitions.register(trailblazerChop);
    }
}
