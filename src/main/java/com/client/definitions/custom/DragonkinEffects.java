/*
 * Generates the Dragonkin Warlord's effect animations in code and exposes them as graphics. For
 * each of the eleven effects in the parallel NAMES, MODELS, LENGTHS and LOOPS arrays, register
 * builds one SeqBase, one computed SeqFrame per tick and a SeqDefinition with id 20115 + e. It
 * collects all the frames under GROUP in the frame map. graphics then binds graphic 5000 + e to
 * MODELS[e] and sequence 20115 + e.
 */
package com.client.definitions.custom;

import com.client.definitions.GraphicsDefinition;
import com.client.definitions.SeqBase;
import com.client.definitions.SeqDefinition;
import com.client.definitions.SeqFrame;
import com.client.definitions.anims.defs.SeqDefs;
import com.client.definitions.anims.defs.SeqFrameDefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

public final class DragonkinEffects {
    public static final int GROUP = 31011;
    public static final String[] NAMES = { "dragonfire", "claw_wave", "impact", "falling_fireball", "tornado", "stomp_dust", "tsunami", "floor_tile", "teleport", "beam", "floor_spawn" };
    public static final int[] MODELS = { 61081, 61082, 61083, 61084, 61085, 61086, 61087, 61088, 61089, 61090, 61088 };
    public static final int[] LENGTHS = { 20, 20, 20, 30, 40, 20, 30, 40, 20, 160, 10 };
    public static final boolean[] LOOPS = { true, true, false, false, true, false, true, true, false, false, false };

    public static void register(SeqDefs seqs, SeqFrameDefs frames) {
        Map<Integer, List<SeqFrame>> existing = frames.getDefinitions();
        // The group is added only after every effect has been built, so a repeat call returns here
        // before the occupied-id check below can throw on its own sequences.
        if (existing.containsKey(GROUP)) return;
        List<SeqFrame> generated = new ArrayList<>();
        // Labels 0..16 in one group, used as the final whole-model rotation.
        int[] passThrough = IntStream.range(0, 17).toArray();
        for (int e = 0; e < NAMES.length; e++) {
            int id = 20115 + e;
            if (seqs.get(id).id != -1) throw new IllegalStateException("Occupied effect sequence " + id);
            // One group per vertex label 0..16, then a whole-model origin and rotation.
            List<Integer> types = new ArrayList<>(); List<int[]> labels = new ArrayList<>();
            for (int i = 0; i < 17; i++) {
                // The beam (e 9) gives each label four groups of types 0, 2, 1 and 5 at indexes
                // 4i..4i+3, which makes n = 70. Every other effect gives two, type 1 at 2i and
                // type 5 at 2i+1, which makes n = 36.
                if (e == 9) { types.add(0); labels.add(new int[] { i }); types.add(2); labels.add(new int[] { i }); }
                types.add(1); labels.add(new int[] { i }); types.add(5); labels.add(new int[] { i });
            }
            types.add(0); labels.add(new int[] { 100 });
            types.add(2); labels.add(passThrough);
            SeqBase base = new SeqBase();
            base.setGroupId(GROUP);
            base.setLength(types.size());
            base.setTypes(types.stream().mapToInt(Integer::intValue).toArray());
            base.setGroupLabels(labels.toArray(new int[0][]));
            int count = LENGTHS[e]; int[] sequenceFrames = new int[count]; int[] delays = new int[count];
            int[] hidden = new int[count];
            Arrays.fill(delays, 3); Arrays.fill(hidden, -1);
            for (int f = 0; f < count; f++) {
                int n = types.size(); int[] x = new int[n], y = new int[n], z = new int[n], b = new int[n];
                // phase runs through one full sine cycle over the sequence's frame count.
                double phase = 2 * Math.PI * f / count;
                for (int i = 0; i < 17; i++) {
                    if (e == 9) {
                        // Each beam label except 0 turns eight full circles over the sequence;
                        // with count 160 and f 10 this gives 16384 * 10 / 160 = 1024. Its type-5
                        // value swings over 0..28 (0..24 for label 0) through 32 cycles, staggered
                        // by 1.3 rad per label.
                        x[4 * i + 1] = i == 0 ? 0 : (int) Math.round(f * 2048.0 * 8 / count) & 2047;
                        x[4 * i + 3] = (int) Math.round(i == 0
                            ? 12 + 12 * Math.sin(32 * phase)
                            : 14 + 14 * Math.sin(32 * phase + 1.3 * i));
                        continue;
                    }
                    double t = Math.sin(phase * (e == 9 ? 16 : 2) + .8 * i);
                    if (i > 0) {
                        // Label 0 is never translated, and the floor effects 7 and 10 translate no
                        // label. The other effects wobble by 5t, 7t and a cosine on z.
                        if (e == 7 || e == 10) x[2 * i] = y[2 * i] = 0;
                        else { x[2 * i] = (int) (5 * t); y[2 * i] = (int) (7 * t); }
                        z[2 * i] = e == 7 || e == 10 ? 0 : (int) (5 * Math.cos(2 * phase + i));
                    }
                    x[2 * i + 1] = (int) (3 * t);
                    if (e == 3) {
                        if (i == 0) {
                            // For the falling fireball (30 frames), label 0 rises to 657 by frame
                            // 20 and holds there. For every other label y is -4 * (f - 20), which
                            // is 80 at frame 0 and -36 at frame 29, and the type-5 value is 32
                            // until frame 20 and 2 * (f - 20) after it.
                            y[0] = Math.min(657, (int) Math.round(657 * f / 20.0));
                            x[1] = f < 20 ? 0 : 32;
                        } else {
                            x[2 * i + 1] = f < 20 ? 32 : 2 * (f - 20);
                            y[2 * i] = -4 * (f - 20);
                        }
                    }
                    if (e == 2 || e == 5 || e == 8) {
                        // Impact, stomp dust and teleport ramp the type-5 value from 0 to 22
                        // across count - 1 frames and subtract 2 * f from y; with count 20, frame
                        // 19 gives 22 and subtracts 38.
                        x[2 * i + 1] = (int) ((double) f / (count - 1) * 22);
                        y[2 * i] -= 2 * f;
                    }
                    // Floor spawn ramps the other way, from 28 at frame 0 down to 0 at frame 9.
                    if (e == 10) x[2 * i + 1] = (int) ((1 - (double) f / (count - 1)) * 28);
                }
                // Rotate the whole model for the tornado and the beam.
                y[n - 1] = e == 4 ? 2048 * f / count & 2047 : e == 9 ? (int) Math.round(2048 * f / (double) count) & 2047 : 0;
                // Each frame drives every group of the base, in order.
                for (int i = 0; i < n; i++) b[i] = i;
                SeqFrame fr = new SeqFrame();
                fr.setBase(base); fr.setBaseCount(n); fr.setBases(b); fr.setXModifier(x); fr.setYModifier(y);
                fr.setZModifier(z); fr.setFrameFileId(generated.size()); fr.setFrameCount(1);
                // The frame id packs GROUP into the high 16 bits and the frame's index in
                // generated into the low bits. That list spans all the effects, so the indexes run
                // on across them, 410 frames in total.
                sequenceFrames[f] = (GROUP << 16) | generated.size(); generated.add(fr);
            }
            SeqDefinition def = new SeqDefinition();
            def.setId(id); def.setFrameCount(count); def.setFrameIDs(sequenceFrames); def.setSecondaryFrameIds(hidden);
            def.setDelays(delays);
            def.frameStep = LOOPS[e] ? count : -1;
            def.maxLoops = LOOPS[e] ? 99 : 1; def.forcedPriority = 6;
            def.postDecode(); seqs.register(def);
        }
        frames.getDefinitions().put(GROUP, generated);
    }

    /**
     * Graphic 5000 + e pairs MODELS[e] with sequence 20115 + e; floor_tile and floor_spawn share
     * model 61088 but use different animations.
     */
    public static void graphics() {
        for (int e = 0; e < NAMES.length; e++) {
            int gfxIndex = 5000 + e;
            GraphicsDefinition.addCustom(gfxIndex, MODELS[e], 20115 + e);
            // Relies on addCustom having put the graphic into cache at this index, so it must run
            // first.
            GraphicsDefinition.cache[gfxIndex].modelBrightness = 30;
        }
    }
}
