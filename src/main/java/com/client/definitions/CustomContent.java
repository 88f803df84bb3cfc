package com.client.definitions;

import com.client.definitions.anims.defs.SeqDefs;
import com.client.definitions.anims.defs.SeqFrameDefs;
import com.client.definitions.custom.AngelOfDeathAnimations;
import com.client.definitions.custom.AngelOfDeathAssets;
import com.client.definitions.custom.BloodQueenAssets;
import com.client.definitions.custom.DragonkinAnimations;
import com.client.definitions.custom.DragonkinAssets;
import com.client.definitions.custom.DragonkinEffects;
import com.client.definitions.custom.HeartwoodAnimations;
import com.client.definitions.custom.HeartwoodAssets;
import com.client.definitions.custom.ThunderAxeAssets;
import com.client.definitions.custom.TrailblazerAxeAssets;

/** Start-up registration of the custom animations and graphics. */
public final class CustomContent {

    private CustomContent() {
    }

    /**
     * Animations first, since the graphics resolve their sequences when added. The Blood Queen's
     * frenzy copies the Angel of Death's graphic 4115 and the thunder axe's star burst copies
     * Dragonkin graphic 5005, so those come after their sources. Running it again changes nothing.
     */
    public static void register() {
        SeqDefs seqs = SeqDefs.getInstance();
        SeqFrameDefs frames = SeqFrameDefs.getInstance();
        AngelOfDeathAnimations.register(seqs, frames);
        HeartwoodAnimations.register(seqs, frames);
        DragonkinAnimations.register(seqs, frames);
        DragonkinEffects.register(seqs, frames);
        ThunderAxeAssets.registerAnimations(seqs);
        TrailblazerAxeAssets.registerAnimations(seqs);
        AngelOfDeathAssets.registerGraphics();
        BloodQueenAssets.registerGraphics();
        DragonkinAssets.registerGraphics();
        ThunderAxeAssets.registerGraphics();
        HeartwoodAssets.registerGraphics();
    }
}
