/*
 * Builds a set of skeletal animation sequences in code and registers them with the client's
 * sequence and frame tables. Each body sequence is a short list of keyframed Pose values. add()
 * samples these once per frame with smoothstep blending, frame() turns each sample into per-group
 * transform arrays against one shared base, and every frame is appended to a shared list whose
 * index becomes its frame id. Effect sequences follow the same path through makeFx() and a second,
 * smaller base. register() must build each base before the frames that point at it, and it
 * publishes the whole frame list under FRAME_GROUP as its last step.
 */
package com.client.definitions.custom;

import com.client.definitions.SeqBase;
import com.client.definitions.SeqDefinition;
import com.client.definitions.SeqFrame;
import com.client.definitions.anims.defs.SeqDefs;
import com.client.definitions.anims.defs.SeqFrameDefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AngelOfDeathAnimations {

    /**
     * Ids 20000 to 20012 are body sequences built from keyframes in add(); ids 20020 to 20026 are
     * effect sequences built per frame in addFx().
     */
    public static final int IDLE = 20000;
    public static final int GLIDE = 20001;
    public static final int CAST_SHADOW = 20002;
    public static final int THROW_GREEN_BOLT = 20003;
    public static final int THROW_SPREAD = 20004;
    public static final int THROW_VENGEANCE = 20005;
    public static final int TELEPORT_OUT = 20006;
    public static final int TELEPORT_IN = 20007;
    public static final int CHARGE = 20008;
    public static final int INFERNO_RELEASE = 20009;
    public static final int DPS_CHARGE = 20010;
    public static final int DEATH = 20011;
    public static final int BLOCK = 20012;
    public static final int FX_SPIN = 20020;
    public static final int FX_BURST = 20021;
    public static final int FX_FLICKER = 20022;
    public static final int FX_RISE = 20023;
    public static final int FX_AURA = 20024;
    public static final int FX_CHARGE = 20025;
    public static final int FX_PULSE = 20026;
    /**
     * Key under which register() stores the frame list in the frame table, and the group id set on
     * both bases.
     */
    public static final int FRAME_GROUP = 31000;

    /**
     * Shared by every builder: a frame's position here becomes its file id and the low bits of its
     * sequence frame id, so frames must be appended in the same order their ids are handed out.
     */
    private static final List<SeqFrame> frames = new ArrayList<>();
    /**
     * Set before any building starts, so later calls return at once even if this one is still
     * running.
     */
    private static boolean registered;
    private static SeqBase base;
    private static SeqBase fxBase;

    /**
     * Labels for the groups that get moved. L_EMBER0 plus up to 7 gives 15 to 22, which ends just
     * below L_FLOAT0, so the eight ember labels never overlap the float labels 23 to 31.
     */
    static final int
        L_ROOT = 0, L_BODY = 1, L_HEAD = 2, L_LUA = 3, L_LFA = 4, L_LHAND = 5,
        L_RUA = 6, L_RFA = 7, L_RHAND = 8, L_LWING_IN = 9, L_LWING_OUT = 10,
        L_RWING_IN = 11, L_RWING_OUT = 12, L_CLOAK_UP = 13, L_CLOAK_LOW = 14,
        L_EMBER0 = 15, L_FLOAT0 = 23;

    /**
     * Labels for the pivot groups (type 0) that sit just before each rotate group in the bases;
     * floatPoint(i) gives 70 to 78 for the nine float lanes.
     */
    static final int
        P_WAIST = 40, P_NECK = 41, P_LSH = 42, P_LEL = 43, P_LWR = 44,
        P_RSH = 45, P_REL = 46, P_RWR = 47, P_LWROOT = 48, P_LWMID = 49,
        P_RWROOT = 50, P_RWMID = 51, P_GROUND = 52, P_FLOAT0 = 70;

    /**
     * Indices into frame()'s dx/dy/dz arrays, one per group in the order buildBase() adds them: 0
     * ground pivot, 1 scale, 2 translate, then pivot and rotate pairs, so each rotate slot is odd
     * (T_LEAN is 4 only because waist pivots occupy 3 and 5). The float pairs start at 29 and the
     * ember pairs at 47.
     */
    static final int
        T_SCALE = 1, T_BOB = 2, T_LEAN = 4, T_SWAY = 6, T_HEAD = 8,
        T_LSH = 10, T_LEL = 12, T_LWR = 14, T_RSH = 16, T_REL = 18,
        T_RWR = 20, T_LWROOT = 22, T_LWMID = 24, T_RWROOT = 26,
        T_RWMID = 28, T_FLOAT = 29, T_EMBER = 47;

    /**
     * The values 0 to 8 double as float lane numbers for leftFloat(), floatPoint() and
     * FLOAT_OFFSET; lanes 0 to 3 are the feather lanes and 4 to 8 the robe lanes that frame()
     * swings differently.
     */
    static final int
        F_LFEATH_IN = 0, F_LFEATH_OUT = 1, F_RFEATH_IN = 2, F_RFEATH_OUT = 3,
        F_ROBE_FRONT = 4, F_ROBE_LEFT = 5, F_ROBE_RIGHT = 6, F_ROBE_BACK = 7,
        F_ROBE_TRAIL = 8, F_EMBER0 = 1;

    /**
     * Labels used only by buildFxBase() and makeFx(); they are a separate space from the body
     * labels above.
     */
    static final int
        FX_L_SPIN = 1, FX_L_BURST = 2, FX_L_FLICK = 3, FX_L_SPINZ = 4, FX_F_FADE = 1;
    static final int FX_P_ORIGIN = 60, FX_P_SPINZ = 61;

    /**
     * Measured in the same ticks as cycleClock; at 6 ticks per body frame, an ember completes one
     * rise every 28 frames.
     */
    static final int EMBER_PERIOD = 168;
    static final int EMBER_GROUPS = 8;
    static final int FLOAT_GROUPS = 9;
    static final int FRAME_CYCLES = 6;

    /**
     * Eight brightness-like multipliers read in order by the flicker and pulse effects and modulo
     * 8 by the longer ones; FX_FLICKER and FX_PULSE index it directly, which works only while
     * their length stays 8.
     */
    static final double[] FLICKER = {
        1.0, 1.22, 0.9, 1.15, 0.86, 1.28, 0.95, 1.12
    };

    /**
     * Per-lane phase offsets in whole cycles, one for each of the nine float lanes; bob() adds
     * them so lanes do not swing in step.
     */
    static final double[] FLOAT_OFFSET = {
        0.0, 0.18, 0.5, 0.68, 0.1, 0.35, 0.85, 0.6, 0.27
    };

    /**
     * Peak swing in degrees for the feather and robe float lanes before Pose.flow scales them.
     */
    static final double FEATHER_SWING = 5.0;
    static final double FEATHER_SPREAD = 3.0;
    static final double ROBE_SWING = 3.5;
    static final double ROBE_SIDE = 3.0;

    /**
     * Counts delay ticks across all body sequences in registration order, so ember phase carries
     * on from one sequence into the next rather than restarting.
     */
    private static int cycleClock;

    private AngelOfDeathAnimations() {
    }

    /**
     * Ignores null tables so a later call with both present can still register; the flag is set
     * before building so the work happens at most once.
     */
    public static synchronized void register(SeqDefs seqDefs, SeqFrameDefs frameDefs) {
        if (registered || seqDefs == null || frameDefs == null) {
            return;
        }
        registered = true;
        base = buildBase();
        // Emptied before use so the file ids handed out start at 0 and match positions in the list
        // that is stored at the end.
        frames.clear();
        cycleClock = 0;

        // The order of these calls fixes each frame's index and the ember clock each frame sees;
        // reordering them changes every frame id after the first moved sequence.
        add(seqDefs, IDLE, idle(), false);
        // GLIDE reuses the idle keys, so the two sequences get identical poses but separate frame
        // entries.
        add(seqDefs, GLIDE, idle(), false);
        add(seqDefs, CAST_SHADOW, castShadow(), false);
        add(seqDefs, THROW_GREEN_BOLT, throwGreenBolt(), false);
        add(seqDefs, THROW_SPREAD, throwSpread(), false);
        add(seqDefs, THROW_VENGEANCE, throwVengeance(), false);
        add(seqDefs, TELEPORT_OUT, teleportOut(), false);
        add(seqDefs, TELEPORT_IN, teleportIn(), false);
        // Only the two charge sequences loop; add() turns the flag into 99 loops instead of 1.
        add(seqDefs, CHARGE, charge(), true);
        add(seqDefs, INFERNO_RELEASE, inferno(), false);
        add(seqDefs, DPS_CHARGE, dpsCharge(), true);
        add(seqDefs, DEATH, death(), false);
        add(seqDefs, BLOCK, block(), false);

        // Must be built before the effect lambdas run, because makeFx() stores fxBase in every
        // frame it creates.
        fxBase = buildFxBase();
        // Spin steps 30 degrees a frame and reaches 330 on frame 11, so the loop wraps to 0
        // without a jump; the throb is one full sine period across the 12 frames.
        addFx(seqDefs, FX_SPIN, 12, true, i -> {
            double t = i / 12.0;
            double spin = t * 360.0;
            double throb = 1.0 + Math.sin(t * Math.PI * 2.0) * 0.12;
            return makeFx(spin, spin, throb, 1.0, 1.08, 0, 0);
        });
        // Scale grows from 0.35 to 1.35 over frames 0 to 11, the y stretch alternates 1.0 and 1.1,
        // and the burst value stays 0 until frame 5, then reaches round(7 × 3.6) = 25 on frame 11.
        addFx(seqDefs, FX_BURST, 12, false, i -> makeFx(
            i * 8, 0, 0.35 + (i / 11.0), 1.0, 1.0 + (i % 2) * 0.1, 0,
            i < 5 ? 0 : (i - 4) * 3.6));
        addFx(seqDefs, FX_FLICKER, 8, true, i -> makeFx(
            i * 6, 0, 1.0, 1.0, FLICKER[i], 0, 0));
        // Lift drops by 7 a frame to −91 on frame 13, while the burst value starts after frame 5
        // and reaches round(8 × 3.4) = 27.
        addFx(seqDefs, FX_RISE, 14, false, i -> makeFx(
            i * 26, 0, 1.0, 1.0, 1.0, -i * 7.0, i < 6 ? 0 : (i - 5) * 3.4));
        // Both spins advance 12 degrees a frame, and the scale sine runs three full periods over
        // the 30 frames (i / 30 × 6π).
        addFx(seqDefs, FX_CHARGE, 30, false, i -> makeFx(
            i * 12.0, i * 12.0, 1.0 + Math.sin(i / 30.0 * Math.PI * 6.0) * 0.08,
            1.0, FLICKER[i % FLICKER.length], 0, 0));
        addFx(seqDefs, FX_PULSE, 8, true, i -> makeFx(
            0, 0, 1.0, 1.0, FLICKER[i], 0, 0));
        // 48 steps of 7.5 degrees make exactly one full turn, so this looping effect repeats
        // without a seam.
        addFx(seqDefs, FX_AURA, 48, true, i -> makeFx(
            i * 7.5, 0, 1.0, 1.0, FLICKER[i % FLICKER.length], 0, 0));

        // Stores a copy of the list, so later changes to the static list do not reach the table.
        frameDefs.getDefinitions().put(FRAME_GROUP, new ArrayList<>(frames));
    }

    /**
     * Builds the effect skeleton as ten groups whose order defines makeFx()'s slots: pivot then
     * scale (slots 0 and 1), pivot then scale (2 and 3), pivot then rotate (4 and 5), pivot then
     * rotate (6 and 7), one translate over all four labels (8), and one type-5 group (9).
     */
    static SeqBase buildFxBase() {
        List<int[]> parts = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        addGroup(types, parts, 0, FX_P_ORIGIN);
        addGroup(types, parts, 3, FX_L_BURST);
        addGroup(types, parts, 0, FX_P_ORIGIN);
        addGroup(types, parts, 3, FX_L_FLICK);
        addGroup(types, parts, 0, FX_P_ORIGIN);
        addGroup(types, parts, 2, FX_L_SPIN);
        addGroup(types, parts, 0, FX_P_SPINZ);
        addGroup(types, parts, 2, FX_L_SPINZ);
        // The single translate group covers every effect label, so makeFx()'s lift moves the whole
        // effect at once.
        addGroup(types, parts, 1, FX_L_SPIN, FX_L_BURST, FX_L_FLICK, FX_L_SPINZ);
        addGroup(types, parts, 5, FX_F_FADE);
        int[][] labels = parts.toArray(new int[0][]);
        SeqBase out = new SeqBase();
        out.setGroupId(FRAME_GROUP);
        int[] typeArr = new int[types.size()];
        for (int i = 0; i < typeArr.length; i++) {
            typeArr[i] = types.get(i);
        }
        out.setTypes(typeArr);
        out.setGroupLabels(labels);
        out.setLength(typeArr.length);
        return out;
    }

    /**
     * Slots with no setting stay 0; the two scale slots take 128 as a factor of 1.0, so a frame
     * must set them or the effect collapses to nothing.
     */
    static SeqFrame makeFx(double spinDeg, double zSpinDeg, double scale, double xStretch,
            double yStretch, double lift, double burst) {
        int[] labels = new int[10];
        int[] dx = new int[10];
        int[] dy = new int[10];
        int[] dz = new int[10];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = i;
        }
        // Indices are transform slots of the fx base, in the order its groups were added.
        dx[1] = dy[1] = dz[1] = (int) Math.round(scale * 128.0);
        // Stretch is written to x and z alike, so xStretch widens the effect in both horizontal
        // directions while yStretch acts alone.
        dx[3] = (int) Math.round(xStretch * 128.0);
        dy[3] = (int) Math.round(yStretch * 128.0);
        dz[3] = dx[3];
        // Only the y axis of slot 5 and the z axis of slot 7 are set, giving one spin per rotate
        // group.
        dy[5] = units(spinDeg);
        dz[7] = units(zSpinDeg);
        // Translation and slot-9 values are plain rounded amounts, not scaled by 128 like the
        // scale slots.
        dy[8] = (int) Math.round(lift);
        dx[9] = (int) Math.round(burst);
        SeqFrame out = new SeqFrame();
        out.setBase(fxBase);
        out.setBaseCount(labels.length);
        out.setBases(labels);
        out.setXModifier(dx);
        out.setYModifier(dy);
        out.setZModifier(dz);
        // The frame has not been added yet, so the current list size is the index it will take in
        // addFx().
        out.setFrameFileId(frames.size());
        out.setFrameCount(1);
        return out;
    }

    /**
     * Lets each effect compute its frame from the frame index; called once per frame in order from
     * 0.
     */
    interface FxPose {
        SeqFrame at(int index);
    }

    /**
     * Effect frames wait 4 ticks each, and unlike add() this sets no forced priority and does not
     * advance cycleClock.
     */
    static void addFx(SeqDefs seqDefs, int id, int length, boolean loop, FxPose pose) {
        int[] frameIds = new int[length];
        int[] alpha = new int[length];
        int[] delay = new int[length];
        for (int i = 0; i < length; i++) {
            // Computed before the add so the id and the frame's own file id both hold the index
            // the frame is about to take.
            frameIds[i] = 0x791800 << 8 | frames.size();
            frames.add(pose.at(i));
            alpha[i] = -1;
            delay[i] = 4;
        }
        SeqDefinition def = new SeqDefinition();
        def.setId(id);
        def.setFrameCount(length);
        def.setFrameIDs(frameIds);
        def.setSecondaryFrameIds(alpha);
        def.setDelays(delay);
        def.maxLoops = loop ? 99 : 1;
        def.postDecode();
        seqDefs.register(def);
    }

    /**
     * Builds the body skeleton as pivot/transform groups; the order of addGroup calls must stay in
     * step with the T_ slot constants, which frame() uses to write each transform.
     */
    static SeqBase buildBase() {
        int[] feathers = new int[]{
            leftFloat(F_LFEATH_IN), leftFloat(F_LFEATH_OUT),
            leftFloat(F_RFEATH_IN), leftFloat(F_RFEATH_OUT),
            floatPoint(F_LFEATH_IN), floatPoint(F_LFEATH_OUT),
            floatPoint(F_RFEATH_IN), floatPoint(F_RFEATH_OUT)};
        int[] robe = new int[]{
            leftFloat(F_ROBE_FRONT), leftFloat(F_ROBE_LEFT),
            leftFloat(F_ROBE_RIGHT), leftFloat(F_ROBE_BACK),
            leftFloat(F_ROBE_TRAIL),
            floatPoint(F_ROBE_FRONT), floatPoint(F_ROBE_LEFT),
            floatPoint(F_ROBE_RIGHT), floatPoint(F_ROBE_BACK),
            floatPoint(F_ROBE_TRAIL)};
        // Rotated by lean: the upper body, arms, wings, upper cloak and feather lanes, but not the
        // lower cloak or robe lanes, which sway turns instead.
        int[] floatBlock = concat(new int[]{
            L_BODY, L_HEAD, L_LUA, L_LFA, L_LHAND, L_RUA, L_RFA,
            L_RHAND, L_LWING_IN, L_LWING_OUT, L_RWING_IN, L_RWING_OUT,
            L_CLOAK_UP, P_NECK, P_LSH, P_LEL, P_LWR,
            P_RSH, P_REL, P_RWR, P_LWROOT, P_LWMID, P_RWROOT, P_RWMID},
            feathers);
        // Every moving body label plus feathers and robe, used by the whole-body scale and
        // translate groups at slots 1 and 2.
        int[] all = concat(concat(new int[]{
            L_ROOT, L_BODY, L_HEAD, L_LUA, L_LFA, L_LHAND, L_RUA, L_RFA,
            L_RHAND, L_LWING_IN, L_LWING_OUT, L_RWING_IN, L_RWING_OUT,
            L_CLOAK_UP, L_CLOAK_LOW, P_WAIST, P_NECK, P_LSH, P_LEL, P_LWR,
            P_RSH, P_REL, P_RWR, P_LWROOT, P_LWMID, P_RWROOT, P_RWMID},
            feathers), robe);
        List<int[]> parts = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        // Pivot for the whole-body scale that follows, so scaling toward 0.05 in the teleports
        // shrinks the figure toward this point.
        addGroup(types, parts, 0, P_GROUND);
        addGroup(types, parts, 3, all);
        addGroup(types, parts, 1, all);
        addGroup(types, parts, 0, P_WAIST);
        addGroup(types, parts, 2, floatBlock);
        addGroup(types, parts, 0, P_WAIST);
        // Slot 6 is T_SWAY, rotating the lower cloak and robe lanes about the waist separately
        // from lean.
        addGroup(types, parts, 2, concat(new int[]{L_CLOAK_LOW}, robe));
        addGroup(types, parts, 0, P_NECK);
        addGroup(types, parts, 2, L_HEAD);
        addGroup(types, parts, 0, P_LSH);
        // Each arm joint pivots everything beyond it, including the later pivot labels, so
        // shoulder rotation also carries the elbow and wrist pivots.
        addGroup(types, parts, 2, L_LUA, L_LFA, L_LHAND, P_LEL, P_LWR);
        addGroup(types, parts, 0, P_LEL);
        addGroup(types, parts, 2, L_LFA, L_LHAND, P_LWR);
        addGroup(types, parts, 0, P_LWR);
        addGroup(types, parts, 2, L_LHAND);
        addGroup(types, parts, 0, P_RSH);
        addGroup(types, parts, 2, L_RUA, L_RFA, L_RHAND, P_REL, P_RWR);
        addGroup(types, parts, 0, P_REL);
        addGroup(types, parts, 2, L_RFA, L_RHAND, P_RWR);
        addGroup(types, parts, 0, P_RWR);
        addGroup(types, parts, 2, L_RHAND);
        addGroup(types, parts, 0, P_LWROOT);
        // Wing roots carry their feather lanes and the mid pivot, so feathers follow wing raise
        // and wrap as well as their own float swing.
        addGroup(types, parts, 2, L_LWING_IN, L_LWING_OUT, P_LWMID,
            leftFloat(F_LFEATH_IN), leftFloat(F_LFEATH_OUT),
            floatPoint(F_LFEATH_IN), floatPoint(F_LFEATH_OUT));
        addGroup(types, parts, 0, P_LWMID);
        addGroup(types, parts, 2, L_LWING_OUT, leftFloat(F_LFEATH_OUT),
            floatPoint(F_LFEATH_OUT));
        addGroup(types, parts, 0, P_RWROOT);
        addGroup(types, parts, 2, L_RWING_IN, L_RWING_OUT, P_RWMID,
            leftFloat(F_RFEATH_IN), leftFloat(F_RFEATH_OUT),
            floatPoint(F_RFEATH_IN), floatPoint(F_RFEATH_OUT));
        addGroup(types, parts, 0, P_RWMID);
        addGroup(types, parts, 2, L_RWING_OUT, leftFloat(F_RFEATH_OUT),
            floatPoint(F_RFEATH_OUT));
        // Nine pivot-then-rotate pairs filling slots 29 to 46; frame() writes only each odd rotate
        // slot at T_FLOAT + 1 + 2i.
        for (int i = 0; i < FLOAT_GROUPS; i++) {
            addGroup(types, parts, 0, floatPoint(i));
            addGroup(types, parts, 2, leftFloat(i));
        }
        // Eight translate and type-5 pairs filling slots 47 to 62, for a total of 63 groups, which
        // matches frame()'s array length of T_EMBER + EMBER_GROUPS × 2.
        for (int i = 0; i < EMBER_GROUPS; i++) {
            addGroup(types, parts, 1, L_EMBER0 + i);
            addGroup(types, parts, 5, F_EMBER0 + i);
        }
        int[][] labels = parts.toArray(new int[0][]);
        SeqBase out = new SeqBase();
        out.setGroupId(FRAME_GROUP);
        int[] typeArr = new int[types.size()];
        for (int i = 0; i < typeArr.length; i++) {
            typeArr[i] = types.get(i);
        }
        out.setTypes(typeArr);
        out.setGroupLabels(labels);
        out.setLength(typeArr.length);
        return out;
    }

    static int leftFloat(int index) {
        return L_FLOAT0 + index;
    }

    static int floatPoint(int index) {
        return P_FLOAT0 + index;
    }

    /**
     * Keeps the two lists in step: the i-th type belongs to the i-th label array.
     */
    static void addGroup(List<Integer> types, List<int[]> parts, int type, int... vertices) {
        types.add(type);
        parts.add(vertices);
    }

    /**
     * Returns a new array with the elements of a followed by those of b; neither input is changed.
     */
    static int[] concat(int[] a, int... b) {
        int[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * A pose pinned to a frame number; a sequence's key arrays must be in ascending frame order,
     * with the last key the latest.
     */
    static final class Key {
        final int frame;
        final Pose pose;

        Key(int frame, Pose pose) {
            this.frame = frame;
            this.pose = pose;
        }
    }

    static Key key(int frame, Pose pose) {
        return new Key(frame, pose);
    }

    /**
     * Sequence length is the last key's frame plus one, so frames 0 to that key are all sampled.
     */
    static void add(SeqDefs seqDefs, int id, Key[] keys, boolean loop) {
        int len = keys[keys.length - 1].frame + 1;
        int[] frameIds = new int[len];
        int[] alpha = new int[len];
        int[] delay = new int[len];
        // Number of whole float cycles the sequence spans, about one per 16 frames and at least
        // one. For example, idle has 28 frames, giving round(1.75) = 2. Because cycle runs from 0
        // up to just short of wing, a looping sequence's float motion lines up again at its seam.
        int wing = Math.max(1, (int) Math.round(len / 16.0));
        for (int i = 0; i < len; i++) {
            Pose pose = sample(keys, i);
            double cycle = (double) i / len * wing;
            SeqFrame frame = frame(pose, cycle);
            // Id and file id are both taken from the list size before the add, so they agree with
            // the frame's index.
            frameIds[i] = 0x791800 << 8 | frames.size();
            frames.add(frame);
            alpha[i] = -1;
            delay[i] = 6;
            // Advances by the same 6 ticks as the delay, so ember phase follows playback time
            // across all body frames.
            cycleClock += 6;
        }
        SeqDefinition def = new SeqDefinition();
        def.setId(id);
        def.setFrameCount(len);
        def.setFrameIDs(frameIds);
        def.setSecondaryFrameIds(alpha);
        def.setDelays(delay);
        // Idle and glide take priority 1, death 10, and every other body sequence 6.
        int wantPriority = 6;
        if (id == IDLE || id == GLIDE) {
            wantPriority = 1;
        } else if (id == DEATH) {
            wantPriority = 10;
        }
        def.forcedPriority = wantPriority;
        def.maxLoops = loop ? 99 : 1;
        def.postDecode();
        seqDefs.register(def);
    }

    /**
     * Frames at or before the first key get its pose as is; between keys the pose is blended, and
     * past the last key the last pose is returned.
     */
    static Pose sample(Key[] keys, int frame) {
        if (frame <= keys[0].frame) {
            return keys[0].pose;
        }
        // On reaching pair i, frame is already past keys[i].frame, so the divisor is positive; a
        // pair of keys on the same frame is skipped rather than dividing by zero.
        for (int i = 0; i < keys.length - 1; i++) {
            if (frame <= keys[i + 1].frame) {
                double t = (frame - keys[i].frame) / (double) (keys[i + 1].frame - keys[i].frame);
                return Pose.lerp(keys[i].pose, keys[i + 1].pose, t);
            }
        }
        return keys[keys.length - 1].pose;
    }

    /**
     * Converts degrees to a 2048-per-turn angle and masks negatives into range, e.g. −90 gives
     * −512, which becomes 1536, and 360 wraps to 0.
     */
    static int units(double degrees) {
        return (int) Math.round(degrees * 2048.0 / 360.0) & 2047;
    }

    /**
     * Gives a sine in −1..1 with the lane's phase added; an extra of 0.25 shifts it a quarter
     * cycle, so the second axis moves like a cosine of the first.
     */
    static double bob(double cycle, int lane, double extra) {
        return Math.sin((cycle + FLOAT_OFFSET[lane] + extra) * Math.PI * 2.0);
    }

    /**
     * Angles are in degrees and converted by frame(); bob and lunge are rounded straight into
     * translation, scale is a factor, flow multiplies the float swings, and flare and billow add
     * to the feather and robe angles.
     */
    public static final class Pose {
        double lean, sway, headPitch, headYaw;
        double lShX, lShZ, lShY, lEl, lWr;
        double rShX, rShZ, rShY, rEl, rWr;
        double lWingRaise, lWingWrap, lWingTip;
        double rWingRaise, rWingWrap, rWingTip;
        /**
         * Scale and flow default to 1, so a fresh Pose is unscaled and has normal float motion
         * rather than none.
         */
        double bob, scale = 1, lunge, flare, billow, flow = 1;

        /**
         * Needed before chaining setters onto an existing pose, because those setters change the
         * pose they are called on.
         */
        Pose copy() {
            Pose p = new Pose();
            p.lean = lean; p.sway = sway; p.headPitch = headPitch; p.headYaw = headYaw;
            p.lShX = lShX; p.lShZ = lShZ; p.lShY = lShY; p.lEl = lEl; p.lWr = lWr;
            p.rShX = rShX; p.rShZ = rShZ; p.rShY = rShY; p.rEl = rEl; p.rWr = rWr;
            p.lWingRaise = lWingRaise; p.lWingWrap = lWingWrap; p.lWingTip = lWingTip;
            p.rWingRaise = rWingRaise; p.rWingWrap = rWingWrap; p.rWingTip = rWingTip;
            p.bob = bob; p.scale = scale; p.lunge = lunge; p.flare = flare; p.billow = billow;
            p.flow = flow;
            return p;
        }

        /**
         * Blends every field with the eased t, so all limbs start and stop together.
         */
        static Pose lerp(Pose a, Pose b, double t) {
            // Smoothstep keeps 0, 0.5 and 1 fixed but slows the ends, e.g. t = 0.25 becomes 0.0625
            // × 2.5 = 0.15625.
            t = t * t * (3 - 2 * t);
            Pose p = new Pose();
            p.lean = mix(a.lean, b.lean, t); p.sway = mix(a.sway, b.sway, t);
            p.headPitch = mix(a.headPitch, b.headPitch, t);
            p.headYaw = mix(a.headYaw, b.headYaw, t);
            p.lShX = mix(a.lShX, b.lShX, t); p.lShZ = mix(a.lShZ, b.lShZ, t);
            p.lShY = mix(a.lShY, b.lShY, t); p.lEl = mix(a.lEl, b.lEl, t);
            p.lWr = mix(a.lWr, b.lWr, t);
            p.rShX = mix(a.rShX, b.rShX, t); p.rShZ = mix(a.rShZ, b.rShZ, t);
            p.rShY = mix(a.rShY, b.rShY, t); p.rEl = mix(a.rEl, b.rEl, t);
            p.rWr = mix(a.rWr, b.rWr, t);
            p.lWingRaise = mix(a.lWingRaise, b.lWingRaise, t);
            p.lWingWrap = mix(a.lWingWrap, b.lWingWrap, t);
            p.lWingTip = mix(a.lWingTip, b.lWingTip, t);
            p.rWingRaise = mix(a.rWingRaise, b.rWingRaise, t);
            p.rWingWrap = mix(a.rWingWrap, b.rWingWrap, t);
            p.rWingTip = mix(a.rWingTip, b.rWingTip, t);
            p.bob = mix(a.bob, b.bob, t); p.scale = mix(a.scale, b.scale, t);
            p.lunge = mix(a.lunge, b.lunge, t); p.flare = mix(a.flare, b.flare, t);
            p.billow = mix(a.billow, b.billow, t); p.flow = mix(a.flow, b.flow, t);
            return p;
        }

        static double mix(double a, double b, double t) {
            return a + (b - a) * t;
        }

        /**
         * Sets both wings to the same values; frame() negates the left side, so equal values give
         * mirrored motion.
         */
        Pose wings(double raise, double wrap, double tip) {
            lWingRaise = raise; rWingRaise = raise;
            lWingWrap = wrap; rWingWrap = wrap;
            lWingTip = tip; rWingTip = tip;
            return this;
        }

        /**
         * Arguments are shoulder x, z and y angles, then elbow and wrist; frame() negates the left
         * shoulder's z and y so a pose can use the same numbers for both arms.
         */
        Pose left(double shX, double shZ, double shY, double el, double wr) {
            lShX = shX; lShZ = shZ; lShY = shY; lEl = el; lWr = wr;
            return this;
        }

        Pose right(double shX, double shZ, double shY, double el, double wr) {
            rShX = shX; rShZ = shZ; rShY = shY; rEl = el; rWr = wr;
            return this;
        }

        Pose motion(double lunge, double flare, double billow) {
            this.lunge = lunge; this.flare = flare; this.billow = billow;
            return this;
        }

        Pose body(double lean, double headPitch, double bob) {
            this.lean = lean; this.headPitch = headPitch; this.bob = bob;
            return this;
        }
    }

    static Pose rest() {
        return new Pose();
    }

    static Key[] idle() {
        Pose neutral = rest()
            .body(0, 0, 0)
            .wings(0, 0, 0)
            .left(0, 0, 0, 0, 0)
            .right(0, 0, 0, 0, 0);
        // Copied so the lift pose does not change neutral, which both the first and last keys use.
        Pose lift = neutral.copy()
            .body(1.5, -2.0, -10.0)
            .wings(5, 3, 4)
            .left(-4, 3, 0, -4, 6)
            .right(-4, 3, 0, -4, 6);
        // Sway has no chained setter, so it is set directly; the loop returns to neutral on frame
        // 27 to close cleanly.
        lift.sway = 3.0;
        return new Key[]{
            key(0, neutral),
            key(13, lift),
            key(27, neutral)
        };
    }

    static Key[] castShadow() {
        Pose ready = rest();
        Pose gather = rest()
            .body(-9, -10, -8)
            .wings(16, -4, 12)
            .right(-24, 55, 24, -75, 30)
            .left(-16, 22, 0, -24, 6)
            .motion(12, -7, -4);
        Pose cast = rest()
            .body(15, 9, 2)
            .wings(-12, 16, -10)
            .right(-88, 8, -14, 0, -38)
            .left(-12, 26, 0, -22, 6)
            .motion(-28, 11, 11);
        // Starts from cast so the arms keep the cast position while the body, wings and motion
        // ease back.
        Pose settle = cast.copy().body(10, 6, 0).wings(-6, 10, -4).motion(-20, 6, 7);
        return new Key[]{
            key(0, ready), key(5, gather), key(7, cast), key(10, settle), key(15, ready)
        };
    }

    static Key[] throwGreenBolt() {
        Pose ready = rest();
        Pose load = rest()
            .body(-15, -22, -20)
            .wings(28, -10, 18)
            .left(-160, 26, 0, -32, 16)
            .right(-160, 26, 0, -32, 16)
            .motion(16, -9, -5);
        // Holds load's arms and body and only deepens wings and motion, so the two frames between
        // load and fire barely move the limbs.
        Pose fire = load.copy().wings(31, -12, 21).motion(18, -10, -6);
        Pose follow = rest()
            .body(19, 13, 4)
            .wings(-15, 18, -12)
            .left(-74, 10, 0, 0, -26)
            .right(-74, 10, 0, 0, -26)
            .motion(-34, 14, 14);
        Pose release = follow.copy().body(12, 8, 0).wings(-8, 12, -6).motion(-22, 8, 9);
        return new Key[]{
            key(0, ready), key(6, load), key(8, fire), key(10, follow), key(14, release), key(20, ready)
        };
    }

    static Key[] throwSpread() {
        Pose ready = rest();
        Pose guard = rest()
            .body(5, 2, -6)
            .wings(8, 10, 4)
            .left(-42, -34, 34, -64, 12)
            .right(-18, 20, 0, -20, 4)
            .motion(8, -5, -3);
        Pose widen = rest()
            .body(-4, -6, -4)
            .wings(14, -8, 10)
            .left(-64, 84, -24, -8, -24)
            .right(-22, 30, 0, -14, 8)
            .motion(-20, 11, 9);
        return new Key[]{key(0, ready), key(5, guard), key(8, widen), key(12, widen), key(16, ready)};
    }

    static Key[] throwVengeance() {
        Pose ready = rest();
        Pose draw = rest()
            .body(-14, -30, -20)
            .wings(30, -10, 20)
            .left(-22, 88, 0, -10, 22)
            .right(-22, 88, 0, -10, 22)
            .motion(12, -11, -6);
        Pose slam = rest()
            .body(13, 8, -4)
            .wings(4, 10, 0)
            .right(-92, 4, 0, 0, -12)
            .left(-22, 54, 0, -22, 10)
            .motion(-26, 12, 11);
        return new Key[]{
            key(0, ready), key(7, draw), key(11, draw), key(14, slam), key(18, slam), key(23, ready)
        };
    }

    static Key[] teleportOut() {
        Pose ready = rest();
        Pose spread = rest()
            .body(6, 10, -10)
            .wings(-18, 70, -20)
            .left(-40, -20, 30, -60, 0)
            .right(-40, -20, 30, -60, 0);
        // Keeps spread's limbs while shrinking to 0.05 scale and moving by 40, so the figure draws
        // in toward the ground pivot.
        Pose fade = spread.copy();
        fade.scale = 0.05;
        fade.bob = 40;
        return new Key[]{key(0, ready), key(6, spread), key(11, fade)};
    }

    static Key[] teleportIn() {
        Pose ready = rest();
        Pose returning = rest()
            .body(6, 10, -10)
            .wings(-18, 70, -20)
            .left(-40, -20, 30, -60, 0)
            .right(-40, -20, 30, -60, 0);
        Pose forming = returning.copy();
        forming.scale = 0.05;
        forming.bob = 40;
        Pose snap = rest()
            .body(-8, -14, -14)
            .wings(26, -10, 16)
            .left(-30, 70, 0, -10, 20)
            .right(-30, 70, 0, -10, 20);
        return new Key[]{
            key(0, forming), key(5, returning), key(10, snap), key(15, ready)
        };
    }

    /**
     * Loops from windup back to windup; flow 2.2 makes the feather and robe swing more than twice
     * as wide as at rest.
     */
    static Key[] charge() {
        Pose windup = rest()
            .body(-14, -24, -26)
            .wings(28, -8, 18)
            .left(-165, 12, 0, -20, 0)
            .right(-165, 12, 0, -20, 0)
            .motion(0, -6, -4);
        windup.flow = 2.2;
        Pose peak = windup.copy().body(-12, -22, -32).wings(30, -10, 20);
        peak.lShZ = 16;
        peak.rShZ = 16;
        return new Key[]{key(0, windup), key(5, peak), key(10, windup)};
    }

    static Key[] inferno() {
        Pose windup = rest()
            .body(-14, -24, -26)
            .wings(28, -8, 18)
            .left(-165, 12, 0, -20, 0)
            .right(-165, 12, 0, -20, 0)
            .motion(10, -10, -6);
        Pose load = rest()
            .body(20, 14, 12)
            .wings(-16, 20, -14)
            .left(-60, 60, 0, 0, -30)
            .right(-60, 60, 0, 0, -30)
            .motion(-24, 16, 16);
        Pose harvest = rest()
            .body(-6, -10, -6)
            .wings(34, -14, 24)
            .left(-10, 95, 0, -6, 30)
            .right(-10, 95, 0, -6, 30)
            .motion(4, -12, -8);
        return new Key[]{
            key(0, windup), key(3, load), key(7, load), key(12, harvest),
            key(16, harvest), key(21, rest())
        };
    }

    static Key[] dpsCharge() {
        Pose burst = rest()
            .body(8, 12, -4)
            .wings(-10, 40, -12)
            .left(-60, -40, 40, -80, 0)
            .right(-60, -40, 40, -80, 0);
        burst.flow = 2.2;
        Pose peak = burst.copy().wings(-8, 36, -10);
        peak.scale = 1.04;
        return new Key[]{key(0, burst), key(5, peak), key(10, burst)};
    }

    /**
     * Ends at 0.7 scale and a translation of 120 and does not return to rest, since death plays
     * once.
     */
    static Key[] death() {
        Pose ready = rest();
        Pose stagger = rest()
            .body(-16, -30, -14)
            .wings(26, -10, 18)
            .left(-30, 70, 0, -20, 20)
            .right(-30, 70, 0, -20, 20);
        Pose fall = rest()
            .body(34, 40, 60)
            .wings(-40, 30, -40)
            .left(-10, 20, 0, -30, 0)
            .right(-10, 20, 0, -30, 0);
        fall.sway = 12;
        Pose ground = fall.copy();
        ground.scale = 0.7;
        ground.bob = 120;
        return new Key[]{key(0, ready), key(6, stagger), key(16, fall), key(24, ground)};
    }

    static Key[] block() {
        Pose ready = rest();
        Pose raise = rest()
            .body(-9, -12, -4)
            .wings(8, 12, 6)
            .left(-30, 10, 0, -50, 0)
            .right(-30, 10, 0, -50, 0)
            .motion(14, -7, -7);
        return new Key[]{key(0, ready), key(3, raise), key(8, ready)};
    }

    /**
     * Fills one value per group of the body base; slots with no setting stay 0, which means no
     * motion for rotate and translate groups.
     */
    static SeqFrame frame(Pose pose, double cycle) {
        int[] labels = new int[T_EMBER + EMBER_GROUPS * 2];
        int[] dx = new int[labels.length];
        int[] dy = new int[labels.length];
        int[] dz = new int[labels.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = i;
        }
        // Scale uses 128 as a factor of 1.0, e.g. 0.05 gives round(6.4) = 6.
        dx[T_SCALE] = dy[T_SCALE] = dz[T_SCALE] = (int) Math.round(pose.scale * 128.0);
        dy[T_BOB] = (int) Math.round(pose.bob);
        dz[T_BOB] = (int) Math.round(pose.lunge);
        dx[T_LEAN] = units(pose.lean);
        dx[T_SWAY] = units(pose.sway);
        dx[T_HEAD] = units(pose.headPitch);
        dy[T_HEAD] = units(pose.headYaw);
        dx[T_LSH] = units(pose.lShX);
        // Left shoulder z and y are negated while the right's are not, so equal pose values
        // produce mirrored arms; wings follow the same rule below.
        dz[T_LSH] = units(-pose.lShZ);
        dy[T_LSH] = units(-pose.lShY);
        dx[T_LEL] = units(pose.lEl);
        dx[T_LWR] = units(pose.lWr);
        dx[T_RSH] = units(pose.rShX);
        dz[T_RSH] = units(pose.rShZ);
        dy[T_RSH] = units(pose.rShY);
        dx[T_REL] = units(pose.rEl);
        dx[T_RWR] = units(pose.rWr);
        dz[T_LWROOT] = units(-pose.lWingRaise);
        dy[T_LWROOT] = units(-pose.lWingWrap);
        dz[T_LWMID] = units(-pose.lWingTip);
        dz[T_RWROOT] = units(pose.rWingRaise);
        dy[T_RWROOT] = units(pose.rWingWrap);
        dz[T_RWMID] = units(pose.rWingTip);
        // Feather lanes 0 and 1 get a negative z sign and 2 and 3 a positive one, so both sides
        // spread outward together; flare adds to x in full and to z at 0.6.
        for (int i = 0; i < 4; i++) {
            int group = i < 2 ? -1 : 1;
            // Each float group has an origin slot followed by its rotation slot.
            int slot = T_FLOAT + 1 + i * 2;
            dx[slot] = units(pose.flow * FEATHER_SWING * bob(cycle, i, 0) + pose.flare);
            dz[slot] = units(group * (pose.flow * FEATHER_SPREAD * bob(cycle, i, 0.25) + pose.flare * 0.6));
        }
        for (int i = 4; i < FLOAT_GROUPS; i++) {
            int slot = T_FLOAT + 1 + i * 2;
            // Lanes 5 and 6 swing mainly sideways with opposite signs, while lanes 4, 7 and 8
            // swing mainly front to back; lane 8 takes 1.4 times the billow.
            if (i == 5 || i == 6) {
                double side = i == 5 ? -1 : 1;
                dz[slot] = units(side * (pose.flow * ROBE_SIDE * bob(cycle, i, 0) + pose.billow * 0.5));
                dx[slot] = units(pose.flow * ROBE_SWING * 0.5 * bob(cycle, i, 0.3) + pose.billow * 0.6);
            } else {
                dx[slot] = units(pose.flow * ROBE_SWING * bob(cycle, i, 0)
                    + pose.billow * (i == 8 ? 1.4 : 1.0));
                dz[slot] = units(pose.flow * (ROBE_SWING - 0.5) * 0.4 * bob(cycle, i, 0.3));
            }
        }
        for (int i = 0; i < EMBER_GROUPS; i++) {
            // Each ember is an eighth of a cycle behind the next. For example, a cycleClock of 84
            // gives ember 0 a loop value of 0.5, so y is −95 and the type-5 value is round(0.5^1.6
            // × 28) = 9.
            double loop = (cycleClock / (double) EMBER_PERIOD + i / (double) EMBER_GROUPS) % 1.0;
            int slot = T_EMBER + i * 2;
            dx[slot] = (int) Math.round(Math.sin((loop + i * 0.37) * Math.PI * 2.0) * 10.0);
            // Over one cycle, y moves linearly from 0 to −190 and then snaps back to 0 as loop
            // wraps.
            dy[slot] = (int) Math.round(-190.0 * loop);
            dz[slot] = 0;
            dx[slot + 1] = (int) Math.round(Math.pow(loop, 1.6) * 28.0);
        }
        SeqFrame out = new SeqFrame();
        out.setBase(base);
        out.setBaseCount(labels.length);
        out.setBases(labels);
        out.setXModifier(dx);
        out.setYModifier(dy);
        out.setZModifier(dz);
        // Called before add() appends the frame, so the list size is the index this frame is about
        // to take.
        out.setFrameFileId(frames.size());
        out.setFrameCount(1);
        return out;
    }
}
