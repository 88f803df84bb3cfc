/*
 * Procedurally builds the Dragonkin's fifteen animation sequences and registers them with the
 * client's sequence and frame definition stores. pose() computes, for an animation index and a
 * tick, per-joint rotations in degrees plus a root offset, using the smooth and pulse easing
 * curves and the shared wings helper. register() builds one SeqBase whose groups mirror the PARENT
 * joint tree and samples pose() every 3 ticks. It converts the degrees with units(), then stores
 * the frames under FRAME_GROUP and one SeqDefinition per animation at IDLE plus its index. NAMES
 * and CYCLES are indexed by the same animation number that pose() takes.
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
import java.util.stream.IntStream;

public final class DragonkinAnimations {
    /**
     * Sequence ids: register assigns IDLE + index to every NAMES entry, so the ids run from 20100
     * to 20114, and FRAME_GROUP is the key of the frame list in the frame definition map.
     */
    public static final int IDLE = 20100, WALK = IDLE + 1, CLAW = IDLE + 2, SLAM = IDLE + 3, BREATH = IDLE + 4, SPECIAL = IDLE + 5, HIT = IDLE + 6, DEATH = IDLE + 7, FRAME_GROUP = 31010;
    public static final String[] NAMES = {"idle", "walk", "claw_swipe", "slam", "dragonfire_breath", "wing_spread", "hit", "death", "ranged_claw", "falling_fireball", "tornado_stomp", "tsunami_cast", "teleport_out", "teleport_in", "beam_spin"};
    /**
     * CYCLES is each animation's length in ticks; register samples it every 3 ticks, so idle's 120
     * gives 40 frames, and pose uses it as the period of the slow sine.
     */
    public static final int[] CYCLES = {120, 60, 90, 120, 120, 150, 24, 150, 120, 120, 120, 150, 60, 60, 480}, IMPACT = {-1, -1, 30, 60, 60, 90, -1, -1, 60, 60, 60, 90, 45, 15, 0};
    // Parent joint of each joint; -1 marks the root
    static final int[] PARENT = {-1, 0, 1, 2, 1, 4, 5, 0, 7, 8, 1, 10, 11, 1, 13, 14, 0, 16, 17, 1, 19, 20, 0, 0, 23, 24, 12, 12, 12, 12, 21, 21, 21, 21};
    static final int COUNT = PARENT.length;

    /**
     * True when ancestor is id itself or any joint on its chain of parents; the walk stops once it
     * steps past the root to -1.
     */
    static boolean child(int id, int ancestor) {
        for (; id >= 0; id = PARENT[id])
            if (id == ancestor) return true;
        return false;
    }

    /**
     * Every joint whose parent chain reaches root, root included; descendants(0) yields all COUNT
     * joints because every chain ends at joint 0.
     */
    static int[] descendants(int root) {
        return IntStream.range(0, COUNT).filter(i -> child(i, root)).toArray();
    }

    /**
     * Clamped smoothstep: the input is limited to 0..1 and eased, so 0.5 stays 0.5, 0.25 becomes
     * 0.15625, and anything past 1 stays at 1.
     */
    static double smooth(double value) {
        value = Math.max(0, Math.min(1, value));
        return value * value * (3 - 2 * value);
    }

    /**
     * Bell-shaped envelope: eases from 0 at start up to 1 at peak, then back down to 0 at end, and
     * holds 0 outside that span because smooth clamps. For pulse(11, 0, 22, 34) the rising half
     * gives smooth(0.5) = 0.5.
     */
    static double pulse(double t, double start, double peak, double end) {
        return t < peak ? smooth((t - start) / (peak - start)) : 1 - smooth((t - peak) / (end - peak));
    }

    /**
     * Poses the two three-joint wing chains, 10 to 12 on one side and 19 to 21 on the other, each
     * hanging from joint 1. Span scales the y and z rotations and is mirrored by the side sign,
     * while skew tilts only the first joint about x and is not mirrored.
     */
    static void wings(Pose pose, double span, double skew) {
        for (int side : new int[]{-1, 1}) {
            int base = side < 0 ? 10 : 19;
            double sign = side * span;
            pose.set(base, skew, 0.18 * sign, 0.35 * sign);
            pose.set(base + 1, 0, 0.10 * sign, 0.22 * sign);
            pose.set(base + 2, 0, 0, 0.43 * sign);
        }
    }

    /**
     * Builds the pose for an animation index at tick t, with angles in degrees. Pose.set replaces
     * whole joint rows, so a later set on a joint overrides an earlier one; animation 13 runs both
     * the 12-or-13 block and its own block, and its own values win for joints 1, 4, 13 and the
     * wings.
     */
    static Pose pose(int animation, double t) {
        Pose pose = new Pose();
        // slow completes one sine period over the animation's cycle, so for idle (120 ticks) it is
        // 1 at t = 30 and -1 at t = 90.
        double angle = t * Math.PI, phase = angle * 2, slow = Math.sin(phase / CYCLES[animation]);
        if (animation == 0) {
            pose.set(1, slow * 1.4, 0, 0).set(2, -slow, Math.sin(angle / 60) * 2, 0);
            pose.y = -2 * slow;
            wings(pose, 6 + 6 * slow, 4 * slow);
            pose.set(22, 4 * slow, 0, 0);
        }
        if (animation == 1) {
            for (int side : new int[]{-1, 1}) {
                int base = side < 0 ? 7 : 16;
                // The two legs are half a period apart; angle / 30 repeats every 60 ticks,
                // matching the walk cycle, so each leg steps once per loop.
                double stride = Math.sin(angle / 30 + (side < 0 ? 0 : Math.PI));
                pose.set(base, -22 * stride, 0, 0).set(base + 1, Math.max(0, stride) * 34, 0, 0).set(base + 2, 22 * stride - Math.max(0, stride) * 34, 0, 0);
                base = side < 0 ? 4 : 13;
                pose.set(base, 13 * stride, 0, 0).set(base + 1, -8 - 12 * Math.max(0, -stride), 0, 0);
            }
            // angle / 15 repeats every 30 ticks, so the body bobs twice per cycle, between 0 and
            // -6.
            pose.y = -3 * (1 - Math.cos(angle / 15));
            pose.set(1, 3, 3 * slow, 2 * slow).set(22, 8 * Math.sin(angle / 30 + 0.5), 0, 0);
            wings(pose, -4 + 4 * slow, 3.5 * slow);
        }
        if (animation == 2) {
            // draw peaks at tick 22 just as strike starts, so the wind-up hands over to the swing;
            // both terms add into the same joints.
            double draw = pulse(t, 0, 22, 34), strike = pulse(t, 22, 30, 75);
            pose.set(1, 5 * strike, -24 * draw + 30 * strike, 0).set(13, -35 * draw - 65 * strike, -45 * draw + 65 * strike, -20 * draw);
            pose.set(14, -55 * draw - 12 * strike, 0, 0).set(15, 0, 25 * strike, 20 * strike).set(4, -12 * strike, 0, -8 * strike);
            pose.set(2, 0, 18 * draw - 20 * strike, 0);
            wings(pose, 8 * draw, 0);
        }
        if (animation == 3) {
            // The windows overlap: stomp starts at tick 48 while raise is still falling, and peaks
            // at 60 just as raise reaches 0.
            double raise = pulse(t, 0, 43, 60), stomp = pulse(t, 48, 60, 112);
            for (int side : new int[]{4, 13}) {
                pose.set(side, -155 * raise - 56 * stomp, 0, side == 4 ? -12 * raise : 12 * raise).set(side + 1, -35 * raise, 0, 0);
            }
            pose.set(1, -8 * raise + 75 * stomp, 0, 0).set(2, -15 * stomp, 0, 0);
            for (int base : new int[]{7, 16}) pose.set(base, -50 * stomp, 0, 0).set(base + 1, 90 * stomp, 0, 0).set(base + 2, -40 * stomp, 0, 0);
            pose.y = 0;
            wings(pose, 30 * raise + 8 * stomp, -8 * raise);
        }
        if (animation == 4) {
            double flare = pulse(t, 0, 38, 65), breath = pulse(t, 35, 60, 112);
            pose.set(1, -8 * flare + 15 * breath, 0, 0).set(2, -18 * flare + 4 * breath, 0, 0).set(3, 32 * breath, 0, 0);
            pose.set(4, -15 * flare, 0, -12 * breath).set(13, -15 * flare, 0, 12 * breath);
            wings(pose, 33 * flare + 42 * breath, 4 * breath);
        }
        if (animation == 5) {
            double spread = pulse(t, 0, 60, 145), lift = pulse(t, 72, 90, 120);
            wings(pose, 80 * spread, 18 * lift);
            pose.set(1, -8 * spread + 15 * lift, 0, 0).set(2, -10 * spread, 0, 0).set(3, 20 * lift, 0, 0);
            pose.set(4, -15 * spread, 0, -35 * spread).set(13, -15 * spread, 0, 35 * spread);
            pose.y = -8 * spread + 8 * lift;
        }
        if (animation == 6) {
            double recoil = pulse(t, 0, 6, 24);
            pose.set(1, -13 * recoil, 0, -6 * recoil).set(2, -8 * recoil, 0, 3 * recoil).set(4, -22 * recoil, 0, 0);
            wings(pose, 12 * recoil, 0);
        }
        if (animation == 7) {
            // back eases in over ticks 0 to 48 and down over 40 to 105, and both then stay at 1,
            // so the last frames hold the collapsed pose.
            double back = smooth(t / 48), down = smooth((t - 40) / 65);
            pose.set(7, -40 * back, 0, 0).set(16, -40 * back, 0, 0).set(8, 68 * back, 0, 0).set(17, 68 * back, 0, 0).set(9, -28 * back, 0, 0).set(18, -28 * back, 0, 0);
            pose.set(1, 20 * back, 0, 0).set(0, 86 * down, 0, 8 * down).set(2, -12 * back, 0, 0).set(4, -35 * back + 35 * down, 0, -15 * down).set(13, -40 * back + 40 * down, 0, 15 * down);
            pose.set(5, -25 * back + 25 * down, 0, 0).set(14, -25 * back + 25 * down, 0, 0);
            pose.y = 50 * back;
            wings(pose, -12 * back - 22 * down, 12 * down);
        }
        if (animation == 8) {
            double brace = pulse(t, 0, 30, 60), launch = pulse(t, 30, 60, 117);
            pose.set(1, 0, -22 * brace + 26 * launch, 0);
            pose.set(13, -30 * brace - 75 * launch, -55 * brace + 65 * launch, 45 * brace);
            pose.set(14, -20 * brace - 15 * launch, 0, 0).set(15, 0, 10 * launch, 0);
            wings(pose, 15 * brace, 0);
        }
        if (animation == 9) {
            double gather = pulse(t, 0, 36, 72), release = pulse(t, 36, 60, 117);
            pose.set(13, -170 * gather - 50 * release, 0, 15 * gather).set(14, -15 * gather - 65 * release, 0, 0).set(2, -20 * gather, 0, 0).set(1, -7 * gather + 12 * release, 0, 0);
            wings(pose, 18 * gather, 0);
        }
        if (animation == 10) {
            double stamp = pulse(t, 0, 36, 60), sweep = pulse(t, 45, 60, 117);
            pose.set(16, -40 * stamp - 18 * sweep, 0, 0).set(17, 55 * stamp + 18 * sweep, 0, 0).set(18, -15 * stamp, 0, 0);
            pose.set(7, -18 * sweep, 0, 0).set(8, 36 * sweep, 0, 0).set(9, -18 * sweep, 0, 0);
            pose.set(1, -8 * stamp + 14 * sweep, 0, -7 * stamp).set(13, -22 * sweep, 0, 15 * stamp);
            wings(pose, 20 * stamp, 5 * sweep);
        }
        if (animation == 11) {
            double spin = pulse(t, 0, 60, 147);
            pose.set(16, -18 * spin, 0, 0).set(17, 18 * spin, 0, 0).set(13, -45 * spin, -30 * spin, 0).set(14, -45 * spin, 0, 0);
            pose.set(1, 4 * spin, -12 * spin, 0);
            wings(pose, 50 * spin, 12 * slow * spin);
        }
        if (animation == 12 || animation == 13) {
            // Animation 12 eases value up to 1 over 57 ticks and 13 eases it down from 1,
            // mirroring each other.
            double value = animation == 12 ? smooth(t / 57) : 1 - smooth(t / 57);
            pose.set(1, 10 * value, 0, 0).set(4, -30 * value, 0, -30 * value).set(13, -30 * value, 0, 30 * value);
            wings(pose, 65 * value, 0);
        }
        if (animation == 13) {
            double open = smooth(t / 57);
            pose.set(1, 0, 0, 0).set(4, 0, 0, -78 * open).set(13, 0, 0, 78 * open);
            wings(pose, 15 * open + 65, 0);
        }
        if (animation == 14) {
            pose.set(4, 0, 0, -78).set(13, 0, 0, 78).set(5, 0, 0, 0).set(14, 0, 0, 0);
            wings(pose, 80, 0);
            // Root yaw grows linearly; the last sampled tick 477 gives 360 * 477 / 480 = 357.75
            // degrees, so one play is almost a full turn.
            pose.set(0, 0, 360 * t / CYCLES[animation], 0);
        }
        // Joint 23 and its chain 24 to 25 hang from the root and are set for every animation: x
        // rotation only in walk, slam and tornado_stomp, plus a y sway from slow whose amplitude
        // depends on walk and death.
        pose.set(23, animation == 1 ? 25 : animation == 10 ? 35 * pulse(t, 45, 60, 117) : animation == 3 ? 60 * pulse(t, 48, 60, 112) : 0, (animation == 1 ? 10 : animation == 7 ? 3 : 8) * slow, 0);
        double sway = animation == 1 ? 14 : animation == 7 ? 4 : 11;
        // Each further segment lags by 0.6 and then 1.1 radians, so the sway travels down the
        // chain.
        pose.set(24, 0, sway * Math.sin(phase / CYCLES[animation] - 0.6), 0);
        pose.set(25, 0, (animation == 1 ? 18 : animation == 7 ? 5 : 14) * Math.sin(phase / CYCLES[animation] - 1.1), 0);
        // Joints 26 to 33 are two fans of four under the wing tips 12 and 21; the z rotation grows
        // by a quarter per segment and is mirrored by side, so the fourth segment gets the full
        // wave.
        for (int side = 0; side < 2; side++) for (int segment = 0; segment < 4; segment++) {
            double wave = animation == 7 ? 18 * smooth((t - 40) / 65) : animation == 5 ? -7 * pulse(t, 0, 60, 145) : 0.8 * slow;
            pose.set(26 + side * 4 + segment, 0.15 * wave, 0, (side == 0 ? -1 : 1) * wave * (segment + 1) / 4.0);
        }
        return pose;
    }

    /**
     * Converts degrees to a 2048-per-turn unit and wraps into 0..2047 with the mask, so 90 becomes
     * 512 and -90 becomes 1536.
     */
    static int units(double degrees) {
        return (int) Math.round(degrees * 2048 / 360) & 2047;
    }

    /**
     * Returns early if the frame group exists, so repeated calls do nothing; the frame list is
     * stored last, so this check only passes over an earlier run that finished.
     */
    public static void register(SeqDefs definitions, SeqFrameDefs frames) {
        if (frames.getDefinitions().containsKey(FRAME_GROUP)) return;
        // All 15 target ids must be unused, which the store reports as an id of -1; otherwise
        // registration stops before anything is added.
        for (int id = IDLE; id <= IDLE + 14; id++) {
            if (definitions.get(id).id != -1) throw new IllegalStateException("Occupied Dragonkin sequence " + id);
        }
        List<Integer> types = new ArrayList<>();
        List<int[]> labels = new ArrayList<>();
        // Joints go from the highest index down, each adding a type-0 group labelled joint + 100
        // and a type-2 group over its subtree; since every PARENT entry is lower than its child, a
        // joint's groups come before its parent's. Joint j's rotation group is at (COUNT - 1 - j)
        // * 2 + 1, e.g. joint 33 at 1 and joint 0 at 67.
        for (int joint = COUNT - 1; joint >= 0; joint--) {
            types.add(0);
            labels.add(new int[]{joint + 100});
            types.add(2);
            labels.add(descendants(joint));
        }
        // Two trailing groups: a type-1 group over all joints at size - 2, which takes the root
        // offset, and a type-5 group at size - 1, written only by the teleports; size is 34 * 2 +
        // 2 = 70.
        types.add(1);
        labels.add(descendants(0));
        types.add(5);
        labels.add(new int[]{0});
        SeqBase base = new SeqBase();
        base.setGroupId(FRAME_GROUP);
        base.setLength(types.size());
        base.setTypes(types.stream().mapToInt(i -> i).toArray());
        base.setGroupLabels(labels.toArray(new int[0][]));
        List<SeqFrame> definitionsFrames = new ArrayList<>();
        for (int animation = 0; animation < NAMES.length; animation++) {
            // One frame per 3 ticks, each held for 3 ticks, so playback covers the whole cycle;
            // the secondary frame ids are all -1.
            int count = CYCLES[animation] / 3;
            int[] ids = new int[count], durations = new int[count], chains = new int[count];
            Arrays.fill(durations, 3);
            Arrays.fill(chains, -1);
            for (int frame = 0; frame < count; frame++) {
                double time = frame * 3;
                Pose pose = pose(animation, time);
                int size = types.size();
                // Only the rotation groups and the two trailing groups receive values; the type-0
                // entries stay 0.
                int[] xs = new int[size], ys = new int[size], zs = new int[size], transforms = new int[size];
                for (int joint = COUNT - 1; joint >= 0; joint--) {
                    int group = (COUNT - 1 - joint) * 2 + 1;
                    xs[group] = units(pose.r[joint][0]);
                    ys[group] = units(pose.r[joint][1]);
                    zs[group] = units(pose.r[joint][2]);
                }
                int tail = size - 2;
                ys[tail] = (int) Math.round(pose.y);
                zs[tail] = (int) Math.round(pose.z);
                // Last-group values for the teleports: 12 rises from 0 before tick 15 to 32 from
                // tick 45 on, and 13 falls from 32 at tick 0 to 0 at tick 30; the int cast
                // truncates.
                if (animation == 12) xs[size - 1] = (int) (smooth((time - 15) / 30) * 32);
                if (animation == 13) xs[size - 1] = (int) ((1 - smooth(time / 30)) * 32);
                for (int i = 0; i < size; i++) transforms[i] = i;
                // Boolean.getBoolean is true only when the system property is set to true, so the
                // grounding offsets apply by default and are skipped when it is set; a row must
                // hold at least count entries.
                if (!Boolean.getBoolean("dragonkin.bake") && animation < DragonkinGrounding.Y.length && DragonkinGrounding.Y[animation] != null) {
                    // Per-frame grounding offset added to the root translation
                    ys[tail] += DragonkinGrounding.Y[animation][frame];
                }
                SeqFrame one = new SeqFrame();
                one.setBase(base);
                one.setBaseCount(size);
                one.setBases(transforms);
                one.setXModifier(xs);
                one.setYModifier(ys);
                one.setZModifier(zs);
                // Frames are numbered across all animations in one list, 648 in total, and the
                // same index serves as the file id and the low bits of the frame id.
                one.setFrameFileId(definitionsFrames.size());
                one.setFrameCount(1);
                ids[frame] = 0x79220000 | definitionsFrames.size();
                definitionsFrames.add(one);
            }
            SeqDefinition definition = new SeqDefinition();
            definition.setId(IDLE + animation);
            definition.setFrameCount(count);
            definition.setFrameIDs(ids);
            definition.setSecondaryFrameIds(chains);
            definition.setDelays(durations);
            // Idle and walk get the lowest priority and loop up to 99 times; death gets 10, hit 4,
            // and all others 6, and these play once.
            definition.forcedPriority = animation < 2 ? 1 : animation == 7 ? 10 : animation == 6 ? 4 : 6;
            definition.maxLoops = animation < 2 ? 99 : 1;
            definition.frameStep = animation < 2 ? count : -1;
            // postDecode runs on the filled definition before it is registered.
            definition.postDecode();
            definitions.register(definition);
        }
        frames.getDefinitions().put(FRAME_GROUP, definitionsFrames);
    }

    /**
     * Pose buffer: r holds x, y and z rotations in degrees per joint, starting at zero, and y and
     * z offset the root through the type-1 group; pose() never sets z, so it stays 0.
     */
    static final class Pose {
        final double[][] r = new double[COUNT][3];
        double y, z;

        /**
         * Replaces the joint's row instead of adding to it, and returns this for chaining.
         */
        Pose set(int joint, double x, double y, double z) {
            r[joint] = new double[]{x, y, z};
            return this;
        }
    }
}
