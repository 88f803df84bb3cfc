/*
 * Builds creature and effect animations in code, one frame per sampled tick, and registers them as
 * sequence definitions. A Pose holds 64 channels of angles, offsets and scale factors. Clips make
 * poses either from formulas of time or by Hermite interpolation of keyed poses through track and
 * curve; hands then derives the finger, thumb and wrist channels, and clamp limits every channel
 * to its range. buildBase lays out the transform slots and records in ops which pose channels feed
 * each slot, so frame can turn a pose into integer x, y and z modifiers. register must build all
 * three bases before any frame is made, then fills the shared frame lists and stores them under
 * two group ids.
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

/**
 * Procedurally built animation sequences and frames, registered into the client's sequence
 * and frame definitions. Body sequences share one {@link SeqBase} ({@link #FRAME_GROUP});
 * the effect and prison sequences use {@link #FX_FRAME_GROUP}.
 */
public final class HeartwoodAnimations {

    /**
     * Channel indices into Pose.v. Triples such as BX/BY/BZ, LA/LE/LW or TL/KL/FL sit at
     * consecutive indices because Pose.set writes b, b + 1 and b + 2. LA, LE and LW are 7, 8 and
     * 9, and hands addresses them by those numbers during the siphon clip. The P_ values are not
     * channels but label groups that buildBase gives to single-group type 0 slots.
     */
    static final int
            SIZE = 64, BX = 0, BY = 1, BZ = 2, HX = 3, HY = 4, HZ = 5, JAW = 6, LA = 7, LW = 9,
            LE = 8, LSZ = 10, RA = 11, RW = 13, RE = 12, RSZ = 14, TL = 15, KL = 16, FL = 17,
            TLZ = 38, TRZ = 39, TR = 18, KR = 19, FR = 20, CL1 = 21, CR1 = 24, CLZ = 42, CRZ = 45,
            RD = 51, SHELL = 31, BACK = 32, LSY = 34, RSY = 35, LWZ = 36, RWZ = 37, TX = 27,
            TY = 28, TZ = 29, CORE = 30, FADE = 33,
            RX = 40, RZ = 41, LD = 48, LTH = 54, RTH = 57, LWY = 60, RWY = 61, LEY = 62, REY = 63,
            P_WAIST = 40, P_GROUND = 52, P_HEART = 92, P_SHELL = 93;
    /**
     * Both group ids fill the high 16 bits of every frame id; for example, body frame index 5
     * becomes (31001 << 16) | 5 = 2,031,681,541. They are also the keys under which the frame
     * lists are stored.
     */
    public static final int FRAME_GROUP = 31001, FX_FRAME_GROUP = 31002;
    /**
     * Sequence ids passed to SeqDefinition.setId; finger and hands also compare against
     * RUBY_SPIKE, POINT, SIPHON and DEATH to apply hand adjustments for those clips.
     */
    public static final int
            IDLE = 20030, RUBY_SPIKE = 20032, WALK = 20031, POINT = 20033, SIPHON = 20034,
            CHARGE_ENTRY = 20035, CHARGE_HOLD = 20036, RELEASE = 20037, ENRAGE_HOLD = 20038,
            ENRAGE_HEAL = 20039, HIT = 20040, DEATH = 20041, EMERGE = 20042,
            MINI_WALK = 20043, MINI_EXPLODE = 20044, BLOCK = 20045, PRISON_RISE = 20046,
            PRISON_IDLE = 20047, PRISON_BREAK = 20048, FX_SPIN = 20050, FX_PURPLE_SPIN = 20051,
            FX_ORB = 20052, FX_SIPHON = 20053, FX_BURST = 20054, FX_AURA = 20055, FX_RISE = 20056,
            FX_POOL = 20057, FX_AURA_ENRAGE = 20058, FX_AURA_RING = 20059;
    /**
     * FADE_STEPS equals the 27 that frame multiplies the FADE channel by. RAGE_INTRO plus
     * RAGE_LOOP is the 32-frame length of ENRAGE_HOLD: a 12-frame blend followed by a 20-frame
     * loop, the same literals rageHold and register use.
     */
    static final int SAMPLE_CYCLES = 3, FADE_STEPS = 27, RAGE_INTRO = 12, RAGE_LOOP = 20;

    /**
     * One row per rotating bone, read by buildBase. Index 1 is the group of the row's type 0 slot,
     * and indices 2 to 4 are the pose channels for x, y and z rotation, where -1 leaves that axis
     * at 0. Index 5 onward lists the groups the rotation applies to. For example, the row starting
     * 5, 44 puts a type 0 slot on group 44, then rotates groups 5, 15, 16, 17, 25, 26, 27 and 31
     * by LW, LWY and LWZ.
     */
    static final int[][] BONES = {
            {25, 96, 48, -1, -1, 25}, {26, 97, 49, -1, -1, 26}, {27, 98, 50, -1, -1, 27},
            {28, 99, 51, -1, -1, 28}, {29, 100, 52, -1, -1, 29}, {30, 101, 53, -1, -1, 30},
            {31, 102, 54, 55, 56, 31}, {32, 103, 57, 58, 59, 32},
            {15, 86, 21, -1, 42, 15, 25}, {16, 87, 22, -1, 43, 16, 26}, {17, 88, 23, -1, 44, 17, 27},
            {18, 89, 24, -1, 45, 18, 28}, {19, 90, 25, -1, 46, 19, 29}, {20, 91, 26, -1, 47, 20, 30},
            {5, 44, 9, 60, 36, 5, 15, 16, 17, 25, 26, 27, 31},
            {4, 43, 8, 62, -1, 4, 5, 15, 16, 17, 25, 26, 27, 31},
            {3, 42, 7, 34, 10, 3, 4, 5, 15, 16, 17, 25, 26, 27, 31},
            {8, 47, 13, 61, 37, 8, 18, 19, 20, 28, 29, 30, 32},
            {7, 46, 12, 63, -1, 7, 8, 18, 19, 20, 28, 29, 30, 32},
            {6, 45, 11, 35, 14, 6, 7, 8, 18, 19, 20, 28, 29, 30, 32},
            {11, 82, 17, -1, -1, 11}, {10, 81, 16, -1, -1, 10, 11}, {9, 80, 15, -1, 38, 9, 10, 11},
            {14, 85, 20, -1, -1, 14}, {13, 84, 19, -1, -1, 13, 14}, {12, 83, 18, -1, 39, 12, 13, 14},
            {23, 94, 6, -1, -1, 23}, {2, 41, 3, 4, 5, 2, 23}, {24, 95, 32, -1, -1, 24}
    };
    /**
     * Groups moved by the waist rotation (BX, BY, BZ); ALL, every label 0 to 32, is used by the
     * ground rotation and the body translation.
     */
    static final int[] UPPER = {1, 2, 3, 4, 5, 6, 7, 8, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
            26, 27, 28, 29, 30, 31, 32};
    static final int[] ALL = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21,
            22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32};

    /**
     * Per-channel lower and upper limits for Pose.clamp, and the per-channel lag in ticks for
     * track; the static block below gives each of the 64 channels an entry.
     */
    static final double[] LO = new double[SIZE], HI = new double[SIZE], LAG = new double[SIZE];

    static void range(int j, double lo, double hi, double lag) {
        LO[j] = lo; HI[j] = hi; LAG[j] = lag;
    }

    static {
        // Body and leg channels get lag 0, so they follow the keys exactly, while head, arm and
        // wrist channels trail by one to five ticks inside track.
        range(BX, -65, 20, 0);
        range(BY, -25, 25, 0);
        range(BZ, -12, 12, 0);
        range(HX, -25, 30, 3);
        range(HY, -45, 45, 4);
        range(HZ, -10, 10, 3);
        range(JAW, -25, 0, 2);
        range(LA, -25, 180, 1);
        range(LE, 0, 110, 3);
        range(LW, -40, 70, 5);
        range(LSZ, -35, 20, 1);
        range(RA, -25, 180, 1);
        range(RE, 0, 110, 3);
        range(RW, -40, 70, 5);
        range(RSZ, -20, 35, 1);
        range(TL, -35, 45, 0);
        range(KL, -80, 0, 0);
        range(FL, -30, 40, 1);
        range(TR, -35, 45, 0);
        range(KR, -80, 0, 0);
        range(FR, -30, 40, 1);
        // Finger lags run 2, 4, 6 on the left and 6, 4, 2 on the right, so keyed finger motion
        // ripples across the two hands in opposite directions.
        for (int i = 0; i < 3; i++) {
            range(CL1 + i, 0, 65, 2 + i * 2);
            range(CR1 + i, 0, 65, 6 - i * 2);
            range(CLZ + i, -8, 8, 0);
            range(CRZ + i, -8, 8, 0);
        }
        for (int f = 0; f < 3; f++) {
            range(LD + f, 0, 70, 0);
            range(RD + f, 0, 70, 0);
        }
        // 54 + 1 and 54 + 2 are the two thumb channels after LTH, and 57 + 1 and 57 + 2 the two
        // after RTH.
        range(LTH, -12, 30, 0);
        range(RTH, -12, 30, 0);
        range(54 + 1, -35, 35, 0);
        range(57 + 1, -35, 35, 0);
        range(54 + 2, -25, 25, 0);
        range(57 + 2, -25, 25, 0);
        range(LWY, -90, 90, 0);
        range(RWY, -90, 90, 0);
        range(LEY, -55, 55, 0);
        range(REY, -55, 55, 0);
        range(TX, -24, 24, 0);
        // TY reaches down to -220 so emerge can start the body far below rest; frame negates this
        // channel when writing it.
        range(TY, -220, 12, 0);
        range(TZ, -24, 24, 0);
        // CORE and SHELL are factors around 1, not angles; scale turns 1.12 into 143.
        range(CORE, 0.85, 1.12, 1);
        range(SHELL, 0.90, 1.18, 4);
        range(BACK, -8, 12, 5);
        // FADE is a 0 to 1 fraction that frame expands to 0 to 27.
        range(FADE, 0, 1, 0);
        range(LSY, -60, 60, 2);
        range(RSY, -60, 60, 2);
        range(LWZ, -30, 30, 5);
        range(RWZ, -30, 30, 5);
        range(TLZ, -10, 10, 0);
        range(TRZ, -10, 10, 0);
        range(RX, -10, 10, 0);
        range(RZ, -8, 8, 0);
    }


    // ---------------- ops + frame registry ----------------

    private static final List<int[]> ops = new ArrayList<>();
    /**
     * Body frames in creation order. An entry's index is both the low 16 bits of its frame id and
     * its frameFileId, so add computes the id from the list size just before appending.
     */
    private static final List<SeqFrame> frames = new ArrayList<>();
    /**
     * The body SeqBase, whose slot count frame reads. buildBase rebuilds it together with ops,
     * which holds one {type, x, y, z channel} entry per slot in the same order, so buildBase must
     * run before frame.
     */
    private static SeqBase base;
    /**
     * Set before anything is built, so only the first call with both definition tables present
     * does any work.
     */
    private static boolean registered;

    private HeartwoodAnimations() {}

    /**
     * A clip as a function from tick time to pose. stagger, keys and the lambdas in register all
     * produce one, and hands calls it many times per output frame at times shifted back a few
     * ticks.
     */
    interface Anim { Pose at(double t); }

    /**
     * A mutable set of 64 channel values. The builder methods change this pose in place and return
     * it, so a pose already stored in a Key must be copy()'d before it is varied.
     */
    static final class Pose {
        final double[] v = new double[SIZE];

        /**
         * CORE and SHELL start at 1 because frame feeds them to type 3 scale slots, where 1
         * becomes 128; every other channel starts at 0 as an offset.
         */
        Pose() { v[CORE] = 1; v[SHELL] = 1; }

        Pose copy() { Pose p = new Pose(); System.arraycopy(v, 0, p.v, 0, SIZE); return p; }

        /**
         * Writes three consecutive channels, so b must be the first of a triple; B, H, L, R, legL,
         * legR, CL, CR and T all go through it.
         */
        Pose set(int b, double x, double y, double z) {
            v[b] = x; v[b + 1] = y; v[b + 2] = z; return this;
        }

        Pose add(int j, double o) { v[j] += o; return this; }

        Pose B(double x, double y, double z) { return set(BX, x, y, z); }
        Pose H(double x, double y, double z) { return set(HX, x, y, z); }
        Pose J(double x) { v[JAW] = x; return this; }
        Pose L(double x, double y, double z) { return set(LA, x, y, z); }
        Pose R(double x, double y, double z) { return set(RA, x, y, z); }
        Pose LSz(double x) { v[LSZ] = x; return this; }
        Pose RSz(double x) { v[RSZ] = x; return this; }
        Pose SY(double l, double r) { v[LSY] = l; v[RSY] = r; return this; }
        Pose WZ(double l, double r) { v[LWZ] = l; v[RWZ] = r; return this; }
        Pose legL(double x, double y, double z) { return set(TL, x, y, z); }
        Pose legR(double x, double y, double z) { return set(TR, x, y, z); }
        Pose spread(double l, double r) { v[TLZ] = l; v[TRZ] = r; return this; }
        /**
         * Gives both legs the same hip, knee and foot values.
         */
        Pose legs(double h, double k, double f) { return legL(h, k, f).legR(h, k, f); }
        Pose CL(double a, double b, double c) { return set(CL1, a, b, c); }
        Pose CR(double a, double b, double c) { return set(CR1, a, b, c); }
        Pose T(double x, double y, double z) { return set(TX, x, y, z); }
        Pose root(double x, double y) { v[RX] = x; v[RZ] = y; return this; }
        Pose C(double x) { v[CORE] = x; return this; }
        Pose S(double x) { v[SHELL] = x; return this; }
        Pose BP(double x) { v[BACK] = x; return this; }
        Pose fade(double x) { v[FADE] = x; return this; }

        /**
         * Limits each channel to LO..HI. For example, a knee value of 12 becomes 0 because KL and
         * KR only allow -80 to 0. add calls this on every body pose right before frame.
         */
        Pose clamp() {
            for (int i = 0; i < SIZE; i++) v[i] = Math.max(LO[i], Math.min(HI[i], v[i]));
            return this;
        }
    }

    /**
     * Smoothstep: clamps x to 0..1 and returns 3x² - 2x³, with zero slope at both ends;
     * smooth(0.5) = 0.5 and smooth(0.25) = 0.15625.
     */
    static double smooth(double x) {
        double c = Math.max(0, Math.min(1, x));
        return c * c * (3 - 2 * c);
    }

    /**
     * Rises from 1 to 1 + amount at mid-period and falls back. p is the position within the
     * period, and (p or 1 - p) * 2 forms a triangle before smoothing. For example, pulse(15, 30,
     * 0.12) = 1.12 and pulse(7.5, 30, 0.12) = 1.06.
     */
    static double pulse(double t, double period, double amount) {
        double p = (t % period) / period;
        return 1 + amount * smooth((p < 0.5 ? p : 1 - p) * 2);
    }

    /**
     * A sine of period t1, shifted so it is exactly 0 at t = 0 whatever the phase. Clips that add
     * it to rest() therefore start on the rest pose, and any t1 that divides the clip length makes
     * the loop meet itself.
     */
    static double sineWave(double t, double t1, double phase) {
        return Math.sin(t / t1 * Math.PI * 2 + phase) - Math.sin(phase);
    }

    /**
     * Raised cosine over one period t1: 0 at t = 0, 1 at t1 / 2 and 0 again at t1; for example,
     * ease(15, 60) = 0.5.
     */
    static double ease(double t, double t1) {
        return 0.5 - Math.cos(t / t1 * Math.PI * 2) * 0.5;
    }

    /**
     * 0 outside (a, c), a smoothstep from 0 up to 1 between a and b, then back down to 0 between b
     * and c; for example, bump(5.5, 0, 3, 8) = 1 - smooth(0.5) = 0.5.
     */
    static double bump(double t, double a, double b, double c) {
        if (t <= a || t >= c) return 0;
        if (t < b) return smooth((t - a) / (b - a));
        return 1 - smooth((t - b) / (c - b));
    }

    /**
     * A double pulse each period: a full peak 3 ticks in and a 0.55 peak at 11, both finished by
     * 17. q is wrapped into 0..period even for negative t, which the calls with t - 2 or t - 4
     * rely on. A period shorter than 17 cuts the second pulse short.
     */
    static double beat(double t, double period) {
        double q = ((t % period) + period) % period;
        return bump(q, 0, 3, 8) + 0.55 * bump(q, 8, 11, 17);
    }

    /**
     * A pose pinned to a tick. Key arrays must be in ascending time order because curve scans
     * forward from the first key.
     */
    static final class Key {
        final double at;
        final Pose pose;

        Key(double a, Pose p) { at = a; pose = p; }
    }

    static Key newKey(double a, Pose p) {
        return new Key(a, p);
    }

    static Pose newPose() {
        return new Pose();
    }

    /**
     * The base stance every clip builds from, with small arm, finger, leg and jaw offsets.
     */
    static Pose rest() {
        return newPose()
                .L(4, 10, 4)
                .R(4, 10, 4)
                .CL(16, 18, 20)
                .CR(16, 18, 20)
                .legs(2, -4, 2)
                .J(-3);
    }

    /**
     * Stance with RA near its 180 limit and BACK, CORE and SHELL raised. It ends CHARGE_ENTRY,
     * starts RELEASE, is the base of CHARGE_HOLD and is the start of rageHold's blend.
     */
    static Pose up() {
        return rest()
                .R(172, 6, -22)
                .RSz(10)
                .CR(-12, -6, 0)
                .L(14, 52, -14)
                .LSz(-30)
                .SY(10, 0)
                .CL(64, 65, 65)
                .B(-5, 3, 1)
                .H(24, 6, 2)
                .J(-25)
                .legL(14, -34, 18)
                .legR(18, -38, 18)
                .spread(10, -10)
                .T(0, -16, 0)
                .C(1.08)
                .S(1.12)
                .BP(12);
    }

    /**
     * Stance with the right arm high, the left arm forward and every finger channel at -15. It is
     * the base of the ENRAGE_HOLD loop and the first key of enrageHeal.
     */
    static Pose rage() {
        return rest()
                .R(174, 4, -16)
                .RSz(12)
                .CR(-15, -15, -15)
                .L(80, 16, -24)
                .LSz(-35)
                .SY(25, 0)
                .CL(-15, -15, -15)
                .B(-7, 4, 0)
                .H(-14, -14, 4)
                .J(-25)
                .legL(26, -42, 16)
                .legR(-6, -28, 20)
                .spread(8, -8)
                .T(0, -20, -6)
                .C(1.1)
                .S(1.16)
                .BP(12);
    }

    // ---------------- key tables ----------------

    private static Key[] headLook;
    private static Key[] gait;

    /**
     * Looping head yaw and roll keys over 120 ticks, built on first use and then reused. The first
     * and last keys match because curve's looped slope treats them as one point.
     */
    static Key[] headLook() {
        if (headLook == null) headLook = new Key[]{
                newKey(0, newPose()), newKey(22, newPose().H(0, 14, 3)),
                newKey(46, newPose().H(0, 11, 2)), newKey(66, newPose().H(0, -9, -2)),
                newKey(92, newPose().H(0, -13, -3)), newKey(108, newPose().H(0, -3, 0)),
                newKey(120, newPose())
        };
        return headLook;
    }

    /**
     * One 60-tick step cycle for the left leg, plus body height on TY. walk reads the same keys 30
     * ticks later for the right leg, and the equal first and last keys let the loop wrap smoothly.
     */
    static Key[] gait() {
        if (gait == null) gait = new Key[]{
                newKey(0, newPose().legL(24, -4, -20).T(0, -2, 0)),
                newKey(8, newPose().legL(18, -12, -6).T(0, -6, 0)),
                newKey(20, newPose().legL(0, -6, 0).T(0, 3, 0)),
                newKey(30, newPose().legL(-22, -16, 24).T(0, -2, 0)),
                newKey(38, newPose().legL(-12, -48, 30).T(0, -6, 0)),
                newKey(48, newPose().legL(20, -40, 4).T(0, 3, 0)),
                newKey(55, newPose().legL(28, -10, -18).T(0, 0, 0)),
                newKey(60, newPose().legL(24, -4, -20).T(0, -2, 0))
        };
        return gait;
    }

    // ---------------- clips ----------------

    static Pose idle(double t) {
        // Layers motion on rest(). Every sine, ease and beat has period 120, 60 or 40, all
        // dividing the 120-frame IDLE loop, so the last frame leads back into the first without a
        // jump.
        Pose p = rest();
        p.add(BX, sineWave(t, 120, 0) * 2.6 + sineWave(t, 60, 0.7) * 0.6);
        p.add(BY, sineWave(t, 120, 0.9) * 2.5);
        p.add(BZ, sineWave(t, 120, 2.2) * 1.4);
        p.add(HX, sineWave(t, 120, -0.5) * -1.5 + sineWave(t, 40, 0.3) * 1.5);
        // Head yaw comes from the looped headLook keys. At t = 11 it lies between key 0 (value 0)
        // and key 22 (value 14). The wrapped slope at key 0 is 0.5 per tick, and key 22 is a local
        // peak with slope 0, which gives 8.375.
        p.add(HY, curve(headLook(), HY, t, 120, true));
        p.add(HZ, sineWave(t, 120, 1.4) * 2 + curve(headLook(), HZ, t, 120, true));
        p.add(JAW, ease(t, 60) * -5 * ease(t + 10, 120));
        p.add(LA, sineWave(t, 120, -0.4) * 4.5);
        p.add(RA, sineWave(t, 120, -0.8) * 4.5);
        p.add(LSZ, sineWave(t, 120, -0.3) * -3.5);
        p.add(RSZ, sineWave(t, 120, -0.5) * 3.5);
        p.add(LSY, sineWave(t, 120, 0.6) * 3);
        p.add(RSY, sineWave(t, 120, 1.3) * -3);
        p.add(LE, sineWave(t, 120, -1) * 5);
        p.add(RE, sineWave(t, 120, -1.4) * 5);
        p.add(LW, sineWave(t, 120, -1.5) * 6);
        p.add(RW, sineWave(t, 120, -1.9) * 6);
        p.add(LWZ, sineWave(t, 60, 0.2) * 4);
        p.add(RWZ, sineWave(t, 60, 1.1) * -4);
        for (int i = 0; i < 3; i++) {
            p.add(CL1 + i, sineWave(t, 120, -1.8 - i * 0.7) * 13 + sineWave(t, 40, i) * 5);
            p.add(CR1 + i, sineWave(t, 120, -2.8 - i * 0.7) * 13 + sineWave(t, 40, 2 + i) * 5);
        }
        // step drives the legs alternately: its positive half bends the right leg (swing) and its
        // negative half the left (plant), while breath bends both together.
        double breath = ease(t, 120);
        double step = sineWave(t, 120, 0.4);
        double swing = Math.max(0, step), plant = Math.max(0, -step);
        p.add(TL, 2 * breath + plant * 3);
        p.add(KL, -4 * breath - plant * 9);
        p.add(FL, 2 * breath + plant * 5);
        p.add(TR, 2 * breath + swing * 3);
        p.add(KR, -4 * breath - swing * 9);
        p.add(FR, 2 * breath + swing * 5);
        p.add(TX, -6 * step);
        p.add(TY, -2.5 * Math.abs(step));
        p.add(TLZ, 2.5 * step);
        p.add(TRZ, 2.5 * step);
        // BZ and BY receive a second offset here, with a different phase or period from their
        // earlier one.
        p.add(BZ, sineWave(t, 120, 0.9) * 3);
        p.add(BY, sineWave(t, 60, 1.6) * 2);
        p.add(LSZ, ease(t + 6, 60) * -2);
        p.add(RSZ, ease(t + 9, 60) * 2);
        p.add(BACK, sineWave(t, 120, -1.2) * 3.5 + sineWave(t, 40, 0.5) * 1.5);
        // CORE and SHELL throb on the 60-tick beat, with SHELL four ticks behind; beat peaks at 1,
        // so they reach about 1.05 and 1.07.
        p.add(CORE, beat(t, 60) * 0.05);
        p.add(SHELL, beat(t - 4, 60) * 0.07);
        return p;
    }

    static Pose walk(double clock, double speed) {
        // clock / speed rescales time. MINI_WALK passes 0.5, so its 30 frames cover t = 0 to 58 of
        // the 60-tick gait, while WALK covers the same cycle in 60 frames. w is the matching phase
        // in radians.
        double t = clock / speed, w = t / 60 * Math.PI * 2;
        Key[] g = gait();
        Pose p = rest();
        // The right leg copies the left-leg gait channels half a cycle later, keeping the legs in
        // antiphase.
        for (int i = 0; i < 3; i++) {
            p.v[TL + i] = curve(g, TL + i, t, 60, true);
            p.v[TR + i] = curve(g, TL + i, t + 30, 60, true);
        }
        p.v[TY] = curve(g, TY, t, 60, true);
        // The arms swing opposite each other through the shared cos(w), 16 either side of 6.
        p.v[LA] = 6 - Math.cos(w) * 16;
        p.v[RA] = 6 + Math.cos(w) * 16;
        p.v[LE] = 18 - Math.cos(w - 0.5) * 9;
        p.v[RE] = 18 + Math.cos(w - 0.5) * 9;
        p.v[LW] = 4 - Math.cos(w - 1.2) * 8;
        p.v[RW] = 4 + Math.cos(w - 1.2) * 8;
        p.v[LSZ] = -4 - Math.cos(w * 2 - 0.8) * 2;
        p.v[RSZ] = 4 + Math.cos(w * 2 - 0.8) * 2;
        p.v[LSY] = Math.sin(w - 0.4) * 4;
        p.v[RSY] = Math.sin(w - 0.4) * 4;
        for (int i = 0; i < 3; i++) {
            p.v[CL1 + i] = 22 + Math.sin(w * 2 - 1 - i * 0.5) * 10;
            p.v[CR1 + i] = 22 + Math.sin(w * 2 + 2 - i * 0.5) * 10;
        }
        p.v[BX] = -5 - Math.cos(w * 2 - 0.6) * 2;
        p.v[BY] = Math.cos(w - 0.2) * 5;
        p.v[BZ] = Math.sin(w - 0.5) * -1.5;
        p.v[RZ] = Math.sin(w) * 2.5;
        p.v[TLZ] = Math.sin(w) * 2;
        p.v[TRZ] = Math.sin(w) * 2;
        p.v[TX] = Math.sin(w - 0.3) * 4;
        p.v[HX] = 4 + Math.cos(w * 2 - 1.2) * 2;
        p.v[HY] = Math.cos(w - 0.6) * -3;
        p.v[HZ] = Math.sin(w - 0.8) * -1.5;
        p.v[JAW] = -4 - Math.cos(w * 2 - 1.5) * 2;
        p.v[BACK] = 4 + Math.cos(w * 2 - 1.4) * 4;
        // Only the positive half of each cosine adds, so CORE and SHELL swell twice per cycle and
        // rest at 1 in between.
        p.v[CORE] = 1 + Math.max(0, Math.cos(w * 2 - 0.3)) * 0.035;
        p.v[SHELL] = 1 + Math.max(0, Math.cos(w * 2 - 0.9)) * 0.05;
        return p;
    }

    /**
     * Keys spanning 0 to 150 ticks. Poses reused across keys are varied through copy(), so the
     * stored key pose stays intact. register plays this through spikeCycle, so 120 frames cover
     * all 150 ticks, and hands then overwrites both arms from CLAP.
     */
    static Key[] rubySpike() {
        Pose chargeHigh = rest()
                .B(12, 4, -2)
                .H(14, -4, 0)
                .J(-12)
                .L(78, 12, -14)
                .R(84, 16, -10)
                .LSz(-35)
                .RSz(35)
                .SY(25, -25)
                .CL(-15, -12, -10)
                .CR(-12, -15, -15)
                .legs(2, -6, 2)
                .T(0, 4, 0)
                .C(1.03)
                .S(1.05)
                .BP(10);
        Pose overhead = rest()
                .B(-16, -3, 1)
                .H(-16, 3, 0)
                .J(-3)
                .L(50, 44, 20)
                .R(46, 48, 18)
                .LSz(20)
                .RSz(-20)
                .SY(-25, 25)
                .CL(60, 62, 65)
                .CR(62, 60, 58)
                .legL(12, -32, 14)
                .legR(8, -26, 12)
                .T(0, -16, 4)
                .C(0.92)
                .S(0.94)
                .BP(-6);
        Pose recoil = rest()
                .B(6, 0, 0)
                .H(22, 0, 0)
                .J(-25)
                .L(-22, 22, -24)
                .R(-18, 18, -22)
                .LSz(-35)
                .RSz(35)
                .SY(25, -25)
                .CL(-15, -15, -15)
                .CR(-15, -15, -15)
                .legL(18, -22, 4)
                .legR(-8, -10, 10)
                .T(0, -4, -24)
                .C(1.12)
                .S(1.18)
                .BP(12);
        return new Key[]{newKey(0, rest()), newKey(9, rest()
                .B(-5, 2, 0)
                .H(-6, 0, 0)
                .L(14, 26, 4)
                .R(10, 28, 4).LSz(4)
                .RSz(-4)
                .CL(40, 42, 45)
                .CR(45, 42, 40)
                .legs(8, -16, 8)
                .T(0, -7, 0)
                .C(0.97)
                .S(0.98)
                .BP(-3)), newKey(24, chargeHigh), newKey(34, chargeHigh.copy().B(15, 6, -3)
                .H(18, -6, 0)
                .L(70, 6, -18)
                .R(76, 10, -16)
                .C(1.05)), newKey(46, overhead), newKey(54, overhead.copy().B(-18, -2, 1).T(0, -18, 6).C(0.9).S(0.92).J(-6)), newKey(60, recoil), newKey(68, recoil.copy().B(14, 0, 1).H(10, 0, 0).J(-18).L(-25, 34, -10).R(-22, 30, -12).T(0, -10, 10).legL(8, -26, 12).legR(-12, -20, 14).C(0.96).S(1.0).BP(4)), newKey(84, rest()
                .B(-7, -3, 0)
                .H(-4, 3, 0)
                .J(-8)
                .L(26, 32, 8)
                .R(22, 30, 6).LSz(-6)
                .RSz(6)
                .legs(6, -14, 6)
                .T(0, -6, 2)
                .BP(-4)), newKey(104, rest().B(2, 3, 2).H(2, -3, 0).L(6, 14, 2).R(8, 16, 4).legL(4, -8, 3).legR(0, -2, 1).T(3, -2, 0)), newKey(126, rest().B(-1, -1, -1).T(-1, -1, 0)), newKey(150, rest())
        };
    }

    /**
     * Keys over 75 ticks that raise the right arm to about 92 and hold it near there until tick
     * 40, then return to rest. register delays the L_ARM channels by 4 ticks, and finger
     * straightens the right hand's first finger between ticks 10 and 55.
     */
    static Key[] pointAt() {
        Pose aim = rest()
                .B(-10, 16, -2)
                .H(-18, -14, 3)
                .J(-25)
                .R(92, 2, -6)
                .RSz(-4)
                .CR(-15, 62, 65)
                .L(-25, 58, -18)
                .LSz(-16)
                .CL(55, 58, 60)
                .legL(-14, -14, 12)
                .legR(26, -34, 10)
                .T(0, -14, -16)
                .root(0, -2)
                .C(1.07)
                .S(1.12)
                .BP(8);
        return new Key[]{newKey(0, rest()), newKey(9, rest()
                .B(-4, -18, 2)
                .H(-6, 10, -2)
                .J(-6)
                .R(-22, 64, 22)
                .RSz(8)
                .CR(55, 58, 60)
                .L(28, 30, 4).LSz(-6)
                .legL(10, -18, 6)
                .legR(-10, -14, 8)
                .T(0, -8, 4)
                .C(0.96)
                .S(0.97)), newKey(20, aim.copy().B(-6, 22, -3)
                .R(76, 26, -14)
                .J(-16)
                .C(1.0)), newKey(30, aim), newKey(40, aim.copy().B(-8, 14, -2).H(-14, -12, 3).J(-22).R(96, 0, -4).C(1.04).S(1.08)), newKey(52, rest()
                .B(-3, 6, 0)
                .H(-4, -4, 0)
                .R(48, 30, 4)
                .L(-4, 28, 0)
                .legL(-6, -8, 6)
                .legR(14, -18, 6)
                .T(0, -6, -6)), newKey(64, rest().B(1, -3, 0).H(1, 2, 0).R(10, 14, 2).T(0, -1, -1)), newKey(75, rest())
        };
    }

    /**
     * Keys over 120 ticks. cast raises the left arm to 150 and beyond while the right arm stays
     * low, then drain pulls the body back. register delays the right-arm channels by 5 ticks, and
     * hands draws the left arm toward a fixed pose between ticks 54 and 92.
     */
    static Key[] siphonCast() {
        Pose cast = rest()
                .B(16, -8, -3)
                .H(24, 6, -2)
                .J(-18).L(150, 12, -34)
                .LSz(-12)
                .SY(4, 0)
                .CL(-15, -12, -10)
                .R(14, 46, 10).RSz(20)
                .CR(30, 35, 40)
                .legL(-6, -10, 8)
                .legR(8, -16, 8)
                .T(0, 2, 2)
                .C(1.05)
                .S(1.08)
                .BP(10);
        Pose drain = rest()
                .B(-16, -10, 2)
                .H(-12, 8, -2)
                .J(-25).L(96, 4, -40)
                .LSz(-8)
                .SY(8, 0)
                .CL(-15, -15, -15)
                .R(-18, 40, 12).RSz(16)
                .CR(55, 58, 60)
                .legL(28, -32, 10)
                .legR(-16, -12, 12)
                .T(0, -12, -18)
                .C(1.12)
                .S(1.18)
                .BP(-4);
        return new Key[]{newKey(0, rest()), newKey(12, rest()
                .B(-14, 4, 2)
                .H(-12, -4, 0)
                .J(-4)
                .L(-20, 40, 12)
                .LSz(-6)
                .CL(55, 58, 60)
                .R(20, 36, 4)
                .RSz(6)
                .legs(16, -40, 16)
                .T(0, -24, 2)
                .C(0.93)
                .S(0.94)
                .BP(-6)), newKey(30, cast), newKey(44, cast.copy().B(18, -10, -4).H(26, 8, -2).J(-10).L(160, 22, -30).CL(40, 50, 60).T(0, -4, 4).C(1.09).S(1.13)), newKey(54, cast.copy().B(20, -12, -4)
                .H(22, 6, -2)
                .J(-14)
                .L(168, 40, -36)
                .CL(55, 60, 65)
                .legL(-10, -22, 10)
                .legR(14, -30, 12)
                .T(0, -8, 6)
                .C(1.11)
                .S(1.16)
                .BP(12)), newKey(60, drain), newKey(70, drain.copy().B(-20, -12, 2).L(90, 0, -40).T(0, -14, -21).C(1.02).S(1.06)), newKey(86, rest().B(-8, -6, 0).H(-6, 4, 0).J(-10).L(76, 18, -22).LSz(-6)
                .R(2, 28, 6)
                .legL(16, -20, 6)
                .legR(-8, -8, 6)
                .T(0, -6, -12)), newKey(104, rest().B(-1, 2, 0).L(26, 24, 6).legL(4, -6, 2).T(0, -2, -3)), newKey(120, rest())
        };
    }

    /**
     * A 30-tick crouch and rise whose last two keys end on up(), the same stance CHARGE_HOLD takes
     * as its base; register plays it with lag scaled by 0.6.
     */
    static Key[] chargeEntry() {
        return new Key[]{newKey(0, rest()), newKey(9, rest()
                .B(-22, -4, 0)
                .H(-16, 4, 0).J(-4)
                .L(36, 84, 10)
                .R(40, 80, 12)
                .LSz(-20)
                .RSz(20)
                .SY(0, 0)
                .CL(64, 65, 65)
                .CR(64, 65, 65)
                .legs(26, -56, 28)
                .spread(6, -6)
                .T(0, -30, 2)
                .C(0.9)
                .S(0.92)
                .BP(-8)), newKey(21, up()
                .B(4, 6, 3)
                .H(30, 8, 2)
                .L(4, 34, -20)
                .LSz(-35)
                .R(178, 0, -26)
                .RSz(14)
                .CR(-15, -15, -15)
                .T(0, -8, 0)
                .C(1.12)
                .S(1.18)), newKey(30, up())
        };
    }

    /**
     * Layers beat throbs and sine shaking on a copy of base, so base itself is never changed.
     * clocks supplies four sine periods, and power scales the shaking. puff, bolt and pulse are
     * the same beat, offset by 0, 2 and 4 ticks.
     */
    static Pose chargeHold(double t, double per, int[] clocks, double power, Pose base) {
        Pose p = base.copy();
        double puff = beat(t, per), bolt = beat(t - 2, per), pulse = beat(t - 4, per);
        // ni steps by 3 each whole tick, so each tick uses its own three hash inputs and
        // fractional times within one tick share the same jitter.
        int ni = (int) Math.floor(t) * 3;
        double n1 = noise(ni + 1) - 0.5, n2 = noise(ni + 2) - 0.5, n3 = noise(ni + 3) - 0.5;
        p.add(CORE, 0.05 * puff);
        p.add(SHELL, 0.07 * pulse);
        p.add(BX, 3 * bolt + power * 1.5 * sineWave(t, clocks[2], 0));
        p.add(BZ, power * 1.2 * sineWave(t, clocks[1], 0.4));
        p.add(BY, power * 1.5 * sineWave(t, clocks[3], 1));
        p.add(TX, power * 2.5 * sineWave(t, clocks[0], 0.3) + power * 2.5 * n1);
        p.add(TZ, power * 2 * sineWave(t, clocks[1], 1.7) + power * 2 * n2);
        p.add(TY, -3 * bolt - ease(t, clocks[2]) * (power * 1.5));
        p.add(HX, 3 * pulse + power * 1.5 * sineWave(t, clocks[2], 0.9));
        p.add(HY, power * 4 * sineWave(t, clocks[2], 0.6) + power * 2 * n3);
        p.add(HZ, power * 2.5 * sineWave(t, clocks[1], 2));
        p.add(JAW, -6 * beat(t - 1, per) - ease(t, clocks[1]) * (power * 2));
        p.add(RA, power * 2 * sineWave(t, clocks[0], 0));
        p.add(RSZ, power * 1.5 * sineWave(t, clocks[1], 1.1));
        p.add(RE, power * 3 * sineWave(t, clocks[2], 0.5));
        p.add(RW, power * 6 * sineWave(t, clocks[3], 0.2));
        for (int i = 0; i < 3; i++) {
            p.add(CR1 + i, 20 * sineWave(t, clocks[3], -1.1 * i));
            p.add(CL1 + i, 8 * bolt + power * 6 * sineWave(t, clocks[0], i * 0.8));
        }
        p.add(LA, power * 4 * sineWave(t, clocks[2], 2) + 4 * puff);
        p.add(LE, power * 5 * sineWave(t, clocks[1], 0.5));
        p.add(LSZ, -power * 3 * sineWave(t, clocks[0], 1));
        p.add(LW, power * 6 * n1);
        p.add(KL, -power * 3 * ease(t, clocks[0]) - 3 * bolt);
        // Subtracting the ease(2, ...) term makes each right-leg term 0 at t = 0 even though it
        // runs 2 ticks ahead, so the hold starts on base's leg pose.
        p.add(KR, -power * 3 * ease(t + 2, clocks[0]) + power * 3 * ease(2, clocks[0]) - 3 * bolt);
        p.add(TL, power * 1.5 * ease(t, clocks[0]) + 1.5 * bolt);
        p.add(TR, power * 1.5 * ease(t + 2, clocks[0]) - power * 1.5 * ease(2, clocks[0]) + 1.5 * bolt);
        p.add(BACK, 4 * pulse + power * 2 * sineWave(t, clocks[1], 0.2));
        return p;
    }

    static Pose rageHold(double t) {
        // For t below 12, blends from up() toward the t = 0 rage hold with a smoothstep weight; at
        // t = 6 the weight is smooth(0.5) = 0.5. From t = 12 the hold runs with periods 4, 5, 10
        // and 20, all dividing the 20-tick cycle that register passes.
        int[] a = {4, 5, 10, 20};
        if (t < 12) {
            Pose from = up();
            Pose to = chargeHold(0, 20, a, 1.6, rage());
            double blend = smooth(t / 12);
            // from is a new pose from up(), so blending in place changes no shared pose; at t = 12
            // this meets the unblended hold exactly.
            for (int i = 0; i < SIZE; i++) from.v[i] += (to.v[i] - from.v[i]) * blend;
            return from;
        }
        return chargeHold(t - 12, 20, a, 1.6, rage());
    }

    /**
     * Starts on up(), the charge stance, then throws the body through three keys and settles to
     * rest by tick 60; register scales the lag by 0.8.
     */
    static Key[] release() {
        return new Key[]{newKey(0, up()), newKey(5, rest()
                .B(-30, 4, 0)
                .H(-14, 4, 0).J(-25)
                .R(60, 30, 25)
                .RSz(4)
                .CR(40, 45, 50)
                .L(40, 40, 10)
                .LSz(-14)
                .CL(50, 50, 50)
                .legs(30, -48, 20)
                .spread(8, -8)
                .T(0, -24, -12)
                .C(1.12)
                .S(1.18).BP(-8)), newKey(11, rest()
                .B(-40, 2, 1)
                .H(-6, 2, 0).J(-20)
                .R(16, 20, 30)
                .CR(-12, -10, -8)
                .L(24, 30, 26)
                .LSz(-10)
                .CL(-10, -8, -6)
                .legs(34, -60, 26)
                .spread(8, -8)
                .T(0, -34, -14)
                .C(0.9)
                .S(0.95).BP(12)), newKey(22, rest()
                .B(-20, -3, 0)
                .H(8, -3, 0).J(-10)
                .R(28, 40, 10)
                .L(16, 38, 8)
                .legL(20, -36, 14)
                .legR(16, -30, 12)
                .spread(4, -4)
                .T(0, -14, -6)
                .C(0.92)
                .S(0.94).BP(2)), newKey(38, rest().B(-5, 2, 1).H(2, 2, 0).R(12, 18, 4).L(6, 16, 4).legL(8, -12, 6).legR(4, -8, 4).T(1, -4, 0)), newKey(60, rest())
        };
    }

    /**
     * Starts on rage(), crouches with the arms together at tick 8, raises both arms to about 176
     * to 178 at tick 15, and settles to rest by tick 90.
     */
    static Key[] enrageHeal() {
        return new Key[]{newKey(0, rage()), newKey(8, rest()
                .B(-24, -4, 0)
                .H(-16, 4, 0).J(-6)
                .L(44, 96, 14)
                .R(48, 92, 16)
                .LSz(-20)
                .RSz(20)
                .SY(0, 0)
                .CL(64, 65, 65)
                .CR(64, 65, 65)
                .legs(24, -50, 24)
                .spread(6, -6)
                .T(0, -26, 0)
                .C(0.88)
                .S(0.9)
                .BP(-8)), newKey(15, rest().B(16, 0, 0).H(26, 0, 0).J(-25).R(178, 0, -28).RSz(30).L(176, 0, -28).LSz(-30).CR(-15, -15, -15).CL(-15, -15, -15).legs(4, -6, 4)
                .spread(10, -10)
                .T(0, 4, 0)
                .C(1.12)
                .S(1.18)
                .BP(12)), newKey(30, rest().B(-20, 0, 0).H(-14, 0, 0).J(-14).L(72, 95, 20).R(72, 95, 20).LSz(-4).RSz(4).CL(60, 60, 60).CR(60, 60, 60).legs(16, -28, 12)
                .T(0, -12, -4)
                .C(1.1)
                .S(1.16).BP(-6)), newKey(48, rest().B(-3, 4, 0).H(6, -4, 0).J(-18).L(45, 25, 0).R(45, 25, 0).LSz(-30).RSz(30).CL(-10, -10, -10).CR(-10, -10, -10).legs(8, -12, 6)
                .T(0, -4, 0)
                .C(1.08)
                .S(1.12)
                .BP(10)), newKey(70, rest().B(-2, -2, 0).L(14, 18, 4).R(14, 18, 4).C(1.02)), newKey(90, rest())
        };
    }

    /**
     * An 18-tick reaction: a sharp offset at tick 3, a smaller rebound at 9 and rest by 18.
     */
    static Key[] hit() {
        return new Key[]{newKey(0, rest()), newKey(3, rest()
                .B(9, -6, 3).H(-6, 5, -2).J(-14).L(16, 30, -10)
                .R(24, 42, -16)
                .LSz(-10)
                .RSz(10)
                .CL(-10, -10, -10)
                .CR(-10, -10, -10)
                .legs(-4, -8, 6)
                .T(0, 0, 8)
                .C(1.06)
                .S(1.1)
                .BP(10)), newKey(9, rest().B(-3, 3, -1).H(5, -2, 1).J(-8).L(2, 14, 6).R(2, 14, 6).T(0, -2, 2).BP(-3)), newKey(18, rest())
        };
    }

    static Key[] block() {
        // guard is stored as the tick-6 key and varied through copy() for tick 18, so the tick-6
        // key stays unchanged.
        Pose guard = rest().B(4, 0, 0).H(-8, 0, 0).L(66, 48, -16).R(64, 50, -16).LSz(6).RSz(-6).CL(50, 50, 50).CR(50, 50, 50).legs(8, -14, 6).T(0, -4, 0);
        return new Key[]{newKey(0, rest()), newKey(6, guard), newKey(11, rest().B(10, 5, -2)
                .H(-12, -4, 0)
                .J(-10)
                .L(70, 52, -18)
                .R(68, 54, -18).LSz(6)
                .RSz(-6)
                .CL(55, 55, 55)
                .CR(55, 55, 55)
                .legs(10, -20, 10)
                .T(0, -8, 10)
                .C(1.05)
                .S(1.08)
                .BP(8)), newKey(18, guard.copy().B(7, 0, 0).T(0, -4, 4)), newKey(30, rest())
        };
    }

    /**
     * Starts with TY at -220, the lowest its range allows, rises past rest to TY 6 at tick 30, and
     * settles at 45.
     */
    static Key[] emerge() {
        return new Key[]{newKey(0, rest()
                .T(0, -220, 0)
                .B(-30, 0, 0)
                .H(18, 0, 0)
                .J(-20).L(115, 40, -10)
                .R(125, 30, -10)
                .LSz(-28)
                .RSz(28)
                .CL(40, 40, 40)
                .CR(40, 40, 40)
                .legs(30, -60, 30)), newKey(16, rest().T(0, -80, 0).B(-14, 0, 0).H(10, 0, 0).J(-22).L(90, 50, 0).R(100, 45, 0).LSz(-24)
                .RSz(24)
                .legs(26, -46, 20)), newKey(30, rest().T(0, 6, 0).B(8, 0, 0).H(14, 0, 0).J(-25).L(40, 30, -10).R(40, 30, -10).LSz(-30).RSz(30).CL(-15, -15, -15).CR(-15, -15, -15).C(1.1)
                .S(1.15)
                .BP(12)), newKey(45, rest())
        };
    }

    private static Key[] deathKeys;

    /**
     * Keys are built on the first call and kept. FADE is 0 until tick 48 and reaches 1 at tick 90;
     * t = 69 gives 0.5, which frame writes as 14. finger separately eases the curl toward 8 from
     * tick 76.
     */
    static Pose death(double t) {
        if (deathKeys == null) {
            Pose collapsed = rest()
                    .B(-62, 0, -5)
                    .H(24, 0, 3)
                    .J(-12).L(10, 80, 20).R(8, 78, 18).LSz(-14).RSz(14).CL(30, 40, 50).CR(50, 40, 30).legs(42, -80, 40).T(0, -164, -12).root(-6, 3).C(0.85).S(0.9).BP(-2);
            deathKeys = new Key[]{newKey(0, rest()), newKey(10, rest()
                    .B(16, 0, 0)
                    .H(22, 0, 0)
                    .J(-25).L(48, 25, -10).R(55, 20, -12).LSz(-30)
                    .RSz(30)
                    .CL(-15, -15, -15)
                    .CR(-15, -15, -15)
                    .T(0, 2, 10)
                    .C(1.12)
                    .S(1.18)
                    .BP(12)), newKey(24, rest().B(4, 0, 2).H(-10, 0, -4).J(-18)
                    .L(20, 40, 10)
                    .R(28, 35, 8).LSz(-18)
                    .RSz(14)
                    .legL(26, -50, 24)
                    .legR(16, -34, 18)
                    .T(0, -40, 6)
                    .root(0, 3).C(0.98).S(1.0).BP(4)), newKey(36, rest().B(-18, 0, 4)
                    .H(-4, 0, 6)
                    .J(-10).L(10, 55, 14).R(20, 50, 10)
                    .legL(40, -80, 40)
                    .legR(22, -55, 28)
                    .T(0, -95, 0)
                    .root(-2, 6).C(0.95).S(0.98)), newKey(52, rest().B(-46, 0, -4).H(14, 0, 4).J(-14).L(14, 70, 18).R(12, 72, 16).legs(42, -80, 40).T(0, -128, -10).root(-5, 4).C(0.9).S(0.94)), newKey(62, collapsed.copy().B(-65, 0, -6).H(26, 0, 2).J(-22).L(6, 82, 24).R(4, 80, 22).LSz(-16)
                    .RSz(16)
                    .CL(-12, -10, -8)
                    .CR(-8, -10, -12)
                    .T(0, -170, -14)
                    .BP(-8)), newKey(70, collapsed.copy().B(-57, 0, -4).L(14, 72, 16).R(12, 74, 14).T(0, -156, -12).BP(10)), newKey(80, collapsed), newKey(98, collapsed.copy().CL(45, 50, 55).CR(55, 50, 45).J(-6)), newKey(120, collapsed.copy().CL(45, 50, 55).CR(55, 50, 45).J(-6))
            };
        }
        Pose p = track(deathKeys, t, 120, false, 1);
        p.v[FADE] = smooth((t - 48) / 42);
        return p;
    }

    static Pose miniExplode(double t) {
        // Reaches pose c by tick 6 and holds it, with lag scaled to 0.3, then adds sine shakes of
        // up to 3 units on TX and TZ at 2.1 and 2.7 radians per tick.
        Pose c = rest().B(10, 0, 0).H(10, 0, 0).J(-25).L(45, 20, 0).R(45, 20, 0).LSz(-20).RSz(20).CL(-15, -15, -15).CR(-15, -15, -15).C(1.12).S(1.18).BP(12);
        Pose p = track(new Key[]{newKey(0, rest()), newKey(6, c), newKey(12, c)}, t, 12, false, 0.3);
        p.add(TX, Math.sin(t * 2.1) * 3).add(TZ, Math.sin(t * 2.7) * 3);
        return p;
    }

    /** wraps an animation so the given bones trail it by a fixed lag */
    static Anim stagger(Anim inner, int[] bones, double lag) {
        // Samples inner twice per call. Until lag ticks have passed, the trailing channels keep
        // their t = 0 values because the earlier time is floored at 0.
        return t -> {
            Pose p = inner.at(t);
            Pose past = inner.at(Math.max(0, t - lag));
            for (int b : bones) p.v[b] = past.v[b];
            return p;
        };
    }

    /**
     * Adapts a key table to Anim as a non-looping track; amt scales every channel's lag.
     */
    static Anim keys(Key[] k, double len, double amt) {
        return t -> track(k, t, len, false, amt);
    }

    /**
     * Evaluates each of the 64 channels separately at its own lagged time. When looping, the lag
     * just shifts time and curve wraps it. Otherwise the lag is multiplied by (len - t) / (2 * lag
     * + 1), capped at 1, so it fades out near the end and the final frame reaches the last key.
     * For example, LW with lag 5 at t = 58 of 60 reads time 57.09 instead of 53.
     */
    static Pose track(Key[] k, double t, double len, boolean loop, double amt) {
        Pose p = new Pose();
        for (int i = 0; i < SIZE; i++) {
            double lag = LAG[i] * amt;
            double ti = loop ? t - lag : Math.max(0, t - lag * Math.max(0, Math.min(1, (len - t) / (2 * lag + 1))));
            p.v[i] = curve(k, i, ti, len, loop);
        }
        return p;
    }

    /**
     * Cubic Hermite interpolation of channel f across the keys. Before the first key or after the
     * last, it returns that key's value; looping first wraps t into 0..len. A forward scan finds
     * the key pair, and each tangent from slope is multiplied by the span so it works on the 0..1
     * parameter n.
     */
    static double curve(Key[] k, int f, double t, double len, boolean loop) {
        int count = k.length;
        if (loop) t = ((t % len) + len) % len;
        if (t <= k[0].at) return k[0].pose.v[f];
        if (t >= k[count - 1].at) return k[count - 1].pose.v[f];
        int prev = 0;
        while (t > k[prev + 1].at) prev++;
        int next = prev + 1;
        double span = k[next].at - k[prev].at;
        double n = (t - k[prev].at) / span;
        double v1 = k[prev].pose.v[f], v2 = k[next].pose.v[f];
        double m1 = slope(k, prev, f, len, loop) * span, m2 = slope(k, next, f, len, loop) * span;
        double u = n * n, w = u * n;
        // Hermite basis. At n = 0.5 the weights are 0.5 for v1 and v2, 0.125 for m1 and -0.125 for
        // m2, so the tangents bend the midpoint away from the plain average.
        return (2 * w - 3 * u + 1) * v1 + (w - 2 * u + n) * m1 + (-2 * w + 3 * u) * v2 + (w - u) * m2;
    }

    /**
     * Tangent at key j in value per tick. End keys get 0 unless looping, which eases non-looping
     * clips in and out. Looping end keys instead use key count - 2 (moved back by len) and key 1
     * as neighbours, treating the first and last keys as one point at time 0. The tangent is 0
     * wherever the value turns around; otherwise the central difference is capped at three times
     * the smaller one-sided slope, which keeps the curve from overshooting the keys.
     */
    static double slope(Key[] k, int j, int f, double len, boolean loop) {
        int count = k.length;
        double prev, next, previousTime, nextTime, currentTime = k[j].at;
        if (j == 0 || j == count - 1) {
            if (!loop) return 0;
            previousTime = k[count - 2].at;
            previousTime -= len;
            next = k[1].pose.v[f];
            nextTime = k[1].at;
            prev = k[count - 2].pose.v[f];
            currentTime = 0;
        } else {
            previousTime = k[j - 1].at;
            nextTime = k[j + 1].at;
            prev = k[j - 1].pose.v[f];
            next = k[j + 1].pose.v[f];
        }
        // In the looped end case currentTime is 0, so the previous neighbour sits at a negative
        // time; headLook's key 0 sees its tick-108 key at -12.
        double dp = (k[j].pose.v[f] - prev) / (currentTime - previousTime);
        double dn = (next - k[j].pose.v[f]) / (nextTime - currentTime);
        if (dp * dn <= 0) return 0;
        double central = (next - prev) / (nextTime - previousTime);
        double limit = 3 * Math.min(Math.abs(dp), Math.abs(dn));
        return Math.abs(central) > limit ? Math.signum(central) * limit : central;
    }

    // ---------------- registration ----------------

    public static synchronized void register(SeqDefs seqDefs, SeqFrameDefs frameDefs) {
        // A null argument returns before registered is set, so a later call can still register.
        if (registered || seqDefs == null || frameDefs == null) return;
        registered = true;
        // All three bases must exist before any frame is made: frame reads base and ops, fx reads
        // fxBase, and prison reads prisonBase.
        base = buildBase();
        fxBase = buildFxBase();
        prisonBase = buildPrisonBase();
        // Emptying both lists keeps each frame's list index equal to the low bits of its id and
        // its frameFileId.
        frames.clear();
        fxFrames.clear();
        add(seqDefs, IDLE, 120, HeartwoodAnimations::idle, true, 1);
        add(seqDefs, WALK, 60, t -> walk(t, 1), true, 1);
        // The spike keys span 150 ticks but the sequence has 120 frames. spikeCycle plays the
        // first 60 ticks at normal speed and the rest 1.5 times faster, so frame 119 samples tick
        // 148.5.
        Anim spike = stagger(keys(rubySpike(), 150, 1), R_ARM, 2);
        add(seqDefs, RUBY_SPIKE, 120, t -> spike.at(spikeCycle(t)), false, 6);
        add(seqDefs, POINT, 75, stagger(keys(pointAt(), 75, 1), L_ARM, 4), false, 6);
        add(seqDefs, SIPHON, 120, stagger(keys(siphonCast(), 120, 1), R_ARM, 5), false, 6);
        add(seqDefs, CHARGE_ENTRY, 30, keys(chargeEntry(), 30, 0.6), false, 6);
        // The sine periods 5, 6, 10 and 15 and the beat period 30 all divide the 30-frame loop.
        add(seqDefs, CHARGE_HOLD, 30, t -> chargeHold(t, 30, new int[]{5, 6, 10, 15}, 1.2, up()), true, 6);
        add(seqDefs, RELEASE, 60, keys(release(), 60, 0.8), false, 6);
        // The extra 20 is the cycle. handCycle clamps instead of wrapping here because 20 differs
        // from the 32-frame total, and register passes 20 as frameStep.
        add(seqDefs, ENRAGE_HOLD, 32, HeartwoodAnimations::rageHold, true, 6, 20);
        add(seqDefs, ENRAGE_HEAL, 90, keys(enrageHeal(), 90, 1), false, 6);
        add(seqDefs, HIT, 18, keys(hit(), 18, 0.6), false, 4);
        add(seqDefs, DEATH, 120, HeartwoodAnimations::death, false, 10);
        add(seqDefs, EMERGE, 45, keys(emerge(), 45, 1), false, 6);
        add(seqDefs, MINI_WALK, 30, t -> walk(t, 0.5), true, 1);
        add(seqDefs, MINI_EXPLODE, 12, HeartwoodAnimations::miniExplode, false, 9);
        add(seqDefs, BLOCK, 30, keys(block(), 30, 0.8), false, 4);
        // A copy goes into the frame definitions, so the stored list is separate from frames.
        frameDefs.getDefinitions().put(FRAME_GROUP, new ArrayList<>(frames));

        // Effect and prison sequences sample their FxFrame every step ticks, which is 3 for totals
        // divisible by 3. PRISON_RISE therefore makes 10 frames at t = 0, 3, ..., 27, with rise
        // growing from 0.05 to 1 by t = 15.
        addFx(seqDefs, prisonBase, PRISON_RISE, 30, false, t -> {
            double k = smooth(t / 15.0);
            return prison(Math.min(1, 0.05 + 0.95 * k), 1, 0, 0);
        });
        addFx(seqDefs, prisonBase, PRISON_IDLE, 60, true, t -> {
            // Goes from 1.0 at t = 0 up to 1.08 at t = 30 and back, since sin(-π/2) = -1.
            double k = Math.sin(t / 60.0 * Math.PI * 2 - Math.PI / 2) * 0.08 * 0.5 + 1 + 0.04;
            return prison(1, k, 0, 0);
        });
        addFx(seqDefs, prisonBase, PRISON_BREAK, 30, false, t -> {
            double k = smooth(Math.min(1, t / 18.0));
            // slice reaches 1 at t = 18, after which setback climbs by 1/12 per tick. The last
            // sampled tick, 27, gives setback 0.75, written as 24.
            return prison(1, 1, k, t < 18 ? 0 : (t - 18) / 12.0);
        });
        // FX_SPIN feeds its angle into slot 3's z value, while FX_ORB below feeds it into the y
        // value.
        addFx(seqDefs, fxBase, FX_SPIN, 30, true, t ->
                fx(1, 1, 0, 0, t / 30.0 * 360, pulse(t, 30, 0.12), 1, 0, 0, 0, 0));
        addFx(seqDefs, fxBase, FX_PURPLE_SPIN, 24, true, t ->
                fx(1, 1, 0, 0, t / 24.0 * 360, purpleShell(t), 1, 0, 0, 0, 0));
        addFx(seqDefs, fxBase, FX_ORB, 60, true, t ->
                fx(1, 1, 0, t / 60.0 * 360, 0, pulse(t, 30, 0.12), 1, 0, 0, 0, 0));
        // Turns once per 60 ticks across the 240-tick loop; after tick 180 the pulse switches to a
        // 15-tick period with amount 0.16.
        addFx(seqDefs, fxBase, FX_SIPHON, 240, true, t ->
                fx(1, 1, 0, t / 60.0 * 360, 0, t < 180 ? pulse(t, 30, 0.12) : pulse(t - 180, 15, 0.16), 1, 0, 0, 0, 0));
        addFx(seqDefs, fxBase, FX_BURST, 18, false, HeartwoodAnimations::burst);
        // The aura sequences pass an explicit step of 1, so every tick becomes a frame.
        addFx(seqDefs, fxBase, FX_AURA, 120, true, 1, t -> aura(t, 30, 1));
        // k goes from 0 to 1 over the 30 ticks; the slot 9 value rises with k, and slot 10 starts
        // only after tick 10.
        addFx(seqDefs, fxBase, FX_RISE, 30, false, t -> {
            double k = t / 30.0;
            return fx(0.6 + 0.8 * smooth(k), 1, 0, 0, 0, 1, 1, -160 * smooth(k), 255 * k,
                    t < 10 ? 0 : 255 * ((t - 10) / 20.0), 0);
        });
        addFx(seqDefs, fxBase, FX_POOL, 30, true, t ->
                fx(1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0.1 * Math.sin(t / 30.0 * Math.PI * 2)));
        addFx(seqDefs, fxBase, FX_AURA_ENRAGE, 120, true, 1, t -> aura(t, 20, 1.5));
        addFx(seqDefs, fxBase, FX_AURA_RING, 30, false, 1, HeartwoodAnimations::ring);
        frameDefs.getDefinitions().put(FX_FRAME_GROUP, new ArrayList<>(fxFrames));
    }

    /**
     * Builds one effect frame for an integer tick; it must create the frame through fx or prison,
     * which number it by the current size of fxFrames.
     */
    interface FxFrame { SeqFrame at(int t); }

    /**
     * Frames of both effect bases share this one list and the FX_FRAME_GROUP id.
     */
    private static final List<SeqFrame> fxFrames = new ArrayList<>();
    private static SeqBase fxBase;
    private static SeqBase prisonBase;

    /**
     * Each BONES row adds a type 0 slot on its index-1 group and a type 2 slot that rotates its
     * groups by the row's three channels. Ten fixed slots follow: the CORE and SHELL scales, the
     * waist rotation, the fade value, the root rotation and the body translation. With 29 rows
     * that makes 68 slots, and ops gets one entry per slot in the same order, which frame relies
     * on.
     */
    static SeqBase buildBase() {
        List<int[]> labels = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        // ops is emptied so its entries line up with the new base from slot 0.
        ops.clear();
        for (int[] bone : BONES) {
            op(types, labels, 0, new int[]{bone[1]});
            op(types, labels, 2, Arrays.copyOfRange(bone, 5, bone.length), bone[2], bone[3], bone[4]);
        }
        op(types, labels, 0, new int[]{P_HEART});
        op(types, labels, 3, new int[]{21}, CORE);
        op(types, labels, 0, new int[]{P_SHELL});
        op(types, labels, 3, new int[]{22}, SHELL);
        op(types, labels, 0, new int[]{P_WAIST});
        op(types, labels, 2, UPPER, BX, BY, BZ);
        op(types, labels, 5, new int[]{1, 2, 3, 4}, FADE);
        op(types, labels, 0, new int[]{P_GROUND});
        // Root rotation uses x and z only; the -1 keeps y at 0.
        op(types, labels, 2, ALL, RX, -1, RZ);
        // Type 1 slot with TX, TY and TZ over every group; frame negates TY when writing it.
        op(types, labels, 1, ALL, TX, TY, TZ);
        return seqBase(FRAME_GROUP, types, labels);
    }

    /** adds a transform slot and remembers which pose channels (or -1) feed its x, y and z */
    static void op(List<Integer> types, List<int[]> labels, int type, int[] group, int... fields) {
        // Channels not given stay -1, and frame writes 0 for a -1 rotation axis.
        types.add(type);
        labels.add(group);
        int[] f = {-1, -1, -1};
        System.arraycopy(fields, 0, f, 0, fields.length);
        ops.add(new int[]{type, f[0], f[1], f[2]});
    }

    /**
     * Thirteen slots whose positions fx writes by number: 1, 5, 7 and 12 are type 3, 3 is type 2,
     * 8 is type 1, and 9 and 10 are type 5. Inserting or reordering a slot here shifts every index
     * fx uses.
     */
    static SeqBase buildFxBase() {
        List<int[]> labels = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        t(types, labels, 0, 60);
        t(types, labels, 3, 0, 1, 2, 3);
        t(types, labels, 0, 60);
        t(types, labels, 2, 1);
        t(types, labels, 0, 60);
        t(types, labels, 3, 2);
        t(types, labels, 0, 60);
        t(types, labels, 3, 3);
        t(types, labels, 1, 3);
        t(types, labels, 5, 1);
        t(types, labels, 5, 2);
        t(types, labels, 0, 60);
        t(types, labels, 3, 1);
        return seqBase(FX_FRAME_GROUP, types, labels);
    }

    /**
     * Eleven slots for prison: 1, 4 and 9 are type 3, 2 and 5 are type 2, 6 and 7 are type 1, and
     * 10 is type 5 on groups 1 and 2. It shares FX_FRAME_GROUP with the effect base.
     */
    static SeqBase buildPrisonBase() {
        List<int[]> labels = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        t(types, labels, 0, 61);
        t(types, labels, 3, 1);
        t(types, labels, 2, 1);
        t(types, labels, 0, 62);
        t(types, labels, 3, 2);
        t(types, labels, 2, 2);
        t(types, labels, 1, 1);
        t(types, labels, 1, 2);
        t(types, labels, 0, 63);
        t(types, labels, 3, 3);
        t(types, labels, 5, 1, 2);
        return seqBase(FX_FRAME_GROUP, types, labels);
    }

    /**
     * Copies the slot types into an int array and keeps the label groups in the same order; the
     * length is the slot count.
     */
    static SeqBase seqBase(int groupId, List<Integer> types, List<int[]> labels) {
        SeqBase base = new SeqBase();
        base.setGroupId(groupId);
        int size = types.size();
        int[] typeArray = new int[size];
        for (int i = 0; i < size; i++) typeArray[i] = types.get(i);
        base.setTypes(typeArray);
        base.setGroupLabels(labels.toArray(new int[0][]));
        base.setLength(size);
        return base;
    }

    /**
     * Like op but records no channels, for bases whose frames fx and prison fill by slot index.
     */
    static void t(List<Integer> types, List<int[]> labels, int type, int... group) {
        types.add(type);
        labels.add(group);
    }

    /**
     * The full form with flash 1, which sets slot 12 to 128 on all three axes.
     */
    static SeqFrame fx(double sx, double sy2, double sx2, double ry, double sy, double ty, double end,
                       double tz, double slash1, double slash2, double pulse) {
        return fx(sx, sy2, sx2, ry, sy, ty, end, tz, slash1, slash2, pulse, 1);
    }

    // slot indices follow the transform order built in buildFxBase
    static SeqFrame fx(double sx, double sy2, double sx2, double ry, double sy, double ty, double end,
                       double tz, double slash1, double slash2, double pulse, double flash) {
        // Slots not written stay 0, including every type 0 slot. Scale arguments pass through
        // scale, angles in degrees through units, and the slot 9 and 10 values are divided by 8,
        // so 255 becomes 32. x and z of slot 1 share sx, while its y is sx * sy2.
        int slots = fxBase.getTypes().length;
        int[] x = new int[slots], y = new int[slots], z = new int[slots];
        x[1] = scale(sx);
        y[1] = scale(sx * sy2);
        z[1] = scale(sx);
        x[3] = units(-sx2);
        y[3] = units(ry);
        z[3] = units(sy);
        x[5] = scale(ty);
        y[5] = scale(ty + pulse);
        z[5] = scale(ty);
        int se = scale(end);
        x[7] = se;
        y[7] = se;
        z[7] = se;
        y[8] = (int) Math.round(tz);
        x[9] = (int) Math.round(slash1 / 8.0);
        x[10] = (int) Math.round(slash2 / 8.0);
        int tintScale = scale(flash);
        x[12] = tintScale;
        y[12] = tintScale;
        z[12] = tintScale;
        return seqFrame(fxBase, x, y, z, fxFrames.size());
    }

    // slot indices follow the transform order built in buildPrisonBase
    static SeqFrame prison(double rise, double bow, double slice, double setback) {
        // rise scales the y axis of slots 1 and 4. slice turns those two parts in opposite
        // directions by up to 35 degrees, moves slot 6 by -40 and slot 7 by +40 in x, and moves
        // both by 30 in y. bow times rise scales slot 9, and setback sets slot 10 up to 32.
        int slots = prisonBase.getTypes().length;
        int[] x = new int[slots], y = new int[slots], z = new int[slots];
        x[1] = scale(1);
        y[1] = scale(rise);
        z[1] = scale(1);
        z[2] = units(35 * slice);
        x[4] = scale(1);
        y[4] = scale(rise);
        z[4] = scale(1);
        z[5] = units(-35 * slice);
        x[6] = (int) Math.round(-40 * slice);
        y[6] = (int) Math.round(30 * slice);
        x[7] = (int) Math.round(40 * slice);
        y[7] = (int) Math.round(30 * slice);
        int tex = scale(bow * rise);
        x[9] = tex;
        y[9] = tex;
        z[9] = tex;
        x[10] = (int) Math.round(32 * setback);
        return seqFrame(prisonBase, x, y, z, fxFrames.size());
    }

    /**
     * Eases through 1, 1.2, 0.9, 1, 1 in 6-tick segments. seg is capped at 3, so ticks past 24
     * stay on the last segment, where smooth clamps. At t = 9, segment 1 is halfway: 1.2 + (0.9 -
     * 1.2) * 0.5 = 1.05.
     */
    static double purpleShell(double t) {
        double[] key = {1, 1.2, 0.9, 1, 1};
        int seg = Math.min(3, (int) (t / 6));
        double p = (t - seg * 6) / 6.0;
        return key[seg] + (key[seg + 1] - key[seg]) * smooth(p);
    }

    /**
     * Until tick 6, grow rises from 0.25 to 1 and the slot 9 value climbs to 64; by tick 18, grow
     * reaches 1.5 and that value another 95; alpha starts at tick 8. At t = 12, grow is 1.25,
     * 111.5 is written as 14 and alpha 89.8 as 11. With step 3 the last frame is t = 15.
     */
    static SeqFrame burst(int t) {
        double grow = t <= 6 ? smooth(t / 6.0) * 0.75 + 0.25 : 1 + smooth((t - 6) / 12.0) * 0.5;
        double ascend = t <= 6 ? smooth(t / 6.0) * 64.0 : 64 + smooth((t - 6) / 12.0) * 95.0;
        double alpha = t < 8 ? 0 : 255 * smooth((t - 8) / 10.0);
        return fx(grow, 1, 0, t * 12, 0, 1, 1 + 2 * smooth(t / 18.0), -28 * smooth(t / 18.0), ascend, alpha, 0);
    }

    static SeqFrame aura(int t, int period, double amt) {
        // flare is the beat. fade ramps up over the first three quarters of each period and drops
        // in the last quarter. n steps every two ticks and wraps after 60 values, so the jitter
        // repeats every 120 ticks, the aura sequence length. swirl turns once per 60 ticks, moving
        // slot 3's x and z angles round a circle of radius 3 * amt.
        double flare = beat(t, period);
        double phase = t % period / (double) period;
        double fade = phase < 0.75 ? smooth(phase / 0.75) : 1 - smooth((phase - 0.75) / 0.25);
        int n = (t / 2) % 60;
        double n1 = noise(n) - 0.5, n2 = Math.max(0, noise(n + 61) - 0.5) * 2;
        double drift = amt * 3;
        double swirl = 2 * (t / 60.0 * Math.PI);
        return fx(1 + 0.03 * amt * flare, 1 + 0.04 * fade, drift * Math.sin(swirl), t * 3, drift * Math.cos(swirl),
                1 + 0.07 * amt * flare + 0.06 * amt * n1, 1, 0, Math.max(0, 14 + 52 * n2 * n2 - 14 * flare), 0,
                0.14 * amt * fade - 0.06, 1 + 0.10 * amt * flare + 0.03 * n1);
    }

    /**
     * out eases from 0.45 to 1.7 with a cubic ease-out. Passing 0.04 / out as sy2 cancels out in
     * slot 1's y, which stays at scale(0.04) = 5 while x and z grow. At t = 15, out is 1.54375,
     * written as 198.
     */
    static SeqFrame ring(int t) {
        double p = t / 30.0;
        double q = 1 - p;
        double out = 0.45 + 1.25 * (1 - q * q * q);
        return fx(out, 0.04 / out, 0, t * 4, 0, 1, 1, 0, 255 * Math.pow(p, 1.6), 0, 0, 1);
    }

    /**
     * Degrees to 2048 units per turn, masked to 0..2047 so negatives wrap: 90 gives 512 and -10
     * gives 1991.
     */
    static int units(double degrees) {
        return (int) Math.round(degrees * 2048.0 / 360.0) & 0x7ff;
    }

    /**
     * Factor to fixed point with 128 as 1; for example, 1.08 becomes 138.
     */
    static int scale(double x) {
        return (int) Math.round(x * 128.0);
    }

    /**
     * Walks the slots in order, reading each slot's ops entry. Type 1 writes rounded raw values
     * with y negated, type 2 converts degrees with units, type 3 writes one scale on all axes,
     * type 5 sets x to the channel times 27, and type 0 slots stay 0.
     */
    static SeqFrame frame(Pose p) {
        int slots = base.getTypes().length;
        int[] x = new int[slots], y = new int[slots], z = new int[slots];
        double[] v = p.v;
        for (int i = 0; i < slots; i++) {
            int[] o = ops.get(i);
            switch (o[0]) {
                case 1:
                    x[i] = (int) Math.round(v[o[1]]);
                    y[i] = (int) Math.round(-v[o[2]]);
                    z[i] = (int) Math.round(v[o[3]]);
                    break;
                case 2:
                    // finger and thumb curl channels keep their sign; every other x rotation is flipped
                    x[i] = o[1] < 0 ? 0 : units(((o[1] >= 21 && o[1] < 27) || (o[1] >= 48 && o[1] < 54) || o[1] == 54 || o[1] == 57 ? v[o[1]] : -v[o[1]]));
                    y[i] = o[2] < 0 ? 0 : units(v[o[2]]);
                    z[i] = o[3] < 0 ? 0 : units(v[o[3]]);
                    break;
                case 3: {
                    int s = scale(v[o[1]]);
                    x[i] = y[i] = z[i] = s;
                    break;
                }
                case 5:
                    x[i] = (int) Math.round(v[o[1]] * 27.0);
                    break;
            }
        }
        // frames.size() is the index this frame gets when add appends it, matching the id add
        // already computed.
        return seqFrame(base, x, y, z, frames.size());
    }

    /**
     * Each slot applies to the base entry of the same index, so bases runs 0, 1, 2, and so on;
     * frameFileId carries the list index.
     */
    static SeqFrame seqFrame(SeqBase base, int[] x, int[] y, int[] z, int frameId) {
        int slots = x.length;
        int[] bases = new int[slots];
        for (int i = 0; i < slots; i++) bases[i] = i;
        SeqFrame f = new SeqFrame();
        f.setBase(base);
        f.setBaseCount(slots);
        f.setBases(bases);
        f.setXModifier(x);
        f.setYModifier(y);
        f.setZModifier(z);
        f.setFrameFileId(frameId);
        f.setFrameCount(1);
        return f;
    }

    /**
     * Step is 3 if total divides by 3, else 2 if total is even, else 1; for example, 30 gives 3
     * and 40 gives 2.
     */
    static void addFx(SeqDefs seqDefs, SeqBase base, int id, int total, boolean loop, FxFrame frame) {
        addFx(seqDefs, base, id, total, loop, total % 3 == 0 ? 3 : total % 2 == 0 ? 2 : 1, frame);
    }

    /**
     * Frame i samples tick i * step and lasts step ticks, so an explicit step that does not divide
     * total drops the remainder. Every effect sequence gets priority 5.
     */
    static void addFx(SeqDefs seqDefs, SeqBase base, int id, int total, boolean loop, int step, FxFrame frame) {
        int count = total / step;
        int[] ids = new int[count], delay = new int[count];
        for (int i = 0; i < count; i++) {
            // The id is taken from the list size before the frame is added, the same index fx and
            // prison use as frameFileId.
            ids[i] = (FX_FRAME_GROUP << 16) | fxFrames.size();
            fxFrames.add(frame.at(i * step));
            delay[i] = step;
        }
        register(seqDefs, id, ids, delay, loop, 5);
    }

    /**
     * Smoothstep interpolation through SPIKE_GRIP's time/value pairs. Times before the first pair
     * give the first value because smooth clamps, and times past the last give the last value.
     */
    static double spikeGrip(double t) {
        for (int i = 1; i < SPIKE_GRIP.length; i++) {
            double[] a = SPIKE_GRIP[i - 1], b = SPIKE_GRIP[i];
            if (t <= b[0])
                return a[1] + (b[1] - a[1]) * smooth((t - a[0]) / (b[0] - a[0]));
        }
        return SPIKE_GRIP[SPIKE_GRIP.length - 1][1];
    }

    /** ruby spike hand keys: time first, then the arm, shoulder, wrist and finger values read by clap() */
    static final double[][] CLAP = {
            {0, 4, 10, 4, 0, 0, 0, 60, 30, 18},
            {12, 16, 30, 0, -10, 8, -5, 48, 24, 38},
            {30, 58, 24, -12, -35, 25, -12, 8, 4, 8},
            {44, 48, 30, -8, -32, 20, -8, 12, 4, 4},
            {53, 44, 38, 16, -20, -12, 12, 60, 3, 24},
            {60, 67.1, 3.8, 31, 9.7, -15.2, 30, 90, 5.1, 2},
            {63, 67.1, 3.8, 31, 9.7, -15.2, 30, 90, 5.1, 2},
            {72, 32, 55, 22, -20, -5, 6, 55, 12, 32},
            {90, 18, 32, 8, -12, 8, -8, 48, 24, 36},
            {108, 6, 14, 4, -3, 2, -2, 58, 29, 20},
            {120, 4, 10, 4, 0, 0, 0, 60, 30, 18}
    };

    /**
     * The same piecewise smoothstep as spikeGrip, over column c of CLAP. clap(6, 9) lies halfway
     * between the rows at 0 and 12 and gives 18 + (38 - 18) * 0.5 = 28. The identical rows at 60
     * and 63 hold the pose for three ticks. hands reads columns 1 to 8, and finger reads column 9.
     */
    static double clap(double t, int c) {
        for (int i = 1; i < CLAP.length; i++) {
            double[] a = CLAP[i - 1], b = CLAP[i];
            if (t <= b[0])
                return a[c] + (b[c] - a[c]) * smooth((t - a[0]) / (b[0] - a[0]));
        }
        return CLAP[CLAP.length - 1][c];
    }

    /**
     * Wraps into 0..total only when looping and the cycle equals the total; otherwise clamps to
     * 0..total - 1, as for ENRAGE_HOLD's cycle of 20. For a 120-tick loop, ft = -2 gives 118.
     */
    static double handCycle(double ft, int total, boolean loop, int end) {
        if (loop && end == total) {
            double n = total;
            return ((ft % n) + n) % n;
        }
        return Math.max(0, Math.min(total - 1, ft));
    }

    static void add(SeqDefs seqDefs, int id, int total, Anim a, boolean loop, int priority) {
        add(seqDefs, id, total, a, loop, priority, total);
    }

    /**
     * Samples the clip once per tick from t = 0 to total - 1, each frame lasting one tick. hands
     * fills the hand channels, clamp limits them and frame converts the pose. The id comes from
     * frames.size() before the append, so it matches the new frame's index.
     */
    static void add(SeqDefs seqDefs, int id, int total, Anim a, boolean loop, int priority, int cycle) {
        int[] ids = new int[total], delay = new int[total];
        for (int t = 0; t < total; t++) {
            Pose p = hands(a, id, t, total, loop, cycle);
            ids[t] = (FRAME_GROUP << 16) | frames.size();
            frames.add(frame(p.clamp()));
            delay[t] = 1;
        }
        register(seqDefs, id, ids, delay, loop, priority, cycle);
    }

    static void register(SeqDefs seqDefs, int id, int[] ids, int[] delays, boolean loop, int priority) {
        register(seqDefs, id, ids, delays, loop, priority, ids.length);
    }

    /**
     * Every frame gets a secondary id of -1. Looping sequences get maxLoops 99 and frameStep
     * resetAt; others get maxLoops 1 and frameStep -1. postDecode runs before the definition goes
     * to seqDefs.
     */
    static void register(SeqDefs seqDefs, int id, int[] ids, int[] delays, boolean loop, int forcedPriority, int resetAt) {
        int[] secondary = new int[ids.length];
        Arrays.fill(secondary, -1);
        SeqDefinition sd = new SeqDefinition();
        sd.setId(id);
        sd.setFrameCount(ids.length);
        sd.setFrameIDs(ids);
        sd.setSecondaryFrameIds(secondary);
        sd.setDelays(delays);
        sd.forcedPriority = forcedPriority;
        sd.maxLoops = loop ? 99 : 1;
        sd.frameStep = loop ? resetAt : -1;
        sd.postDecode();
        seqDefs.register(sd);
    }

    /** deterministic hash noise in [0,1) */
    static double noise(int n) {
        // The multiplications wrap in 32 bits and the shifts fold high bits down; only the low 16
        // bits are kept and divided by 65536, so the result stays below 1.
        int x = n * 668265261;
        x = (x ^ (x >>> 15)) * 374761393;
        x = x ^ (x >>> 13);
        return (x & 0xffff) / 65536.0;
    }

    /**
     * Maps a frame tick to key time: unchanged up to 60, then 1.5 key ticks per frame, so t = 100
     * reads key time 120.
     */
    static double spikeCycle(double t) {
        return t <= 60 ? t : 60 + (t - 60) * 1.5;
    }

    /**
     * Curl of one finger, 0 to 52. Each finger reads the clip at its own delay: left fingers 2, 1,
     * 0 ticks, right 0, 1, 2. It closes in proportion to the clip's own finger channel (a value of
     * 40 gives 5 + 30.4 = 35.4) and loses curl while the arm moves fast. Looping clips add a
     * 5-unit ripple over the cycle. RUBY_SPIKE uses CLAP column 9, POINT opens the right first
     * finger between ticks 10 and 55, and DEATH eases toward 8 from tick 76.
     */
    static double finger(Anim a, int id, double t, int total, boolean loop, int cycle, int hand, int index) {
        double lag = hand == 0 ? 2 - index : index;
        double clock = handCycle(t - lag, total, loop, cycle);
        Pose p = a.at(clock);
        Pose later = a.at(handCycle(clock - 2, total, loop, cycle));
        int arm = hand == 0 ? LA : RA;
        // The arm is compared with the clip two ticks earlier; an arm moving 6 degrees in that
        // time lowers the curl by 4.2, and the loss never exceeds 10.
        double driftLoss = Math.min(10, 0.7 * Math.abs(p.v[arm] - later.v[arm]));
        int reach = hand == 0 ? CL1 + index : CR1 + index;
        double close = 5 + 0.76 * Math.max(0, p.v[reach]) - driftLoss;
        double curl = loop ? close + 5 * Math.sin(Math.PI * 2 * clock / cycle - 0.7 * lag + hand) : close;
        if (id == RUBY_SPIKE) curl = clap(clock, 9) + 1.5 * lag;
        if (id == POINT && hand == 1 && index == 0) curl *= 1 - bump(clock, 10, 30, 55);
        if (id == DEATH) curl += (8 - curl) * smooth((clock - 76) / 22.0);
        return Math.max(0, Math.min(52, curl));
    }

    /**
     * Overwrites the clip's hand channels. The first finger channels come from finger, and the
     * distal ones at 0.75 of a sample 2 or 3 ticks earlier. Spread follows each finger's curl, the
     * thumb follows the mean curl, and the wrist and elbow yaw channels follow the arm height.
     * Each call samples the clip 25 times.
     */
    static Pose hands(Anim anim, int id, double t, int total, boolean loop, int cycle) {
        Pose p = anim.at(t);
        for (int h = 0; h < 2; h++) {
            int base = h == 0 ? CL1 : CR1, spread = h == 0 ? CLZ : CRZ, arm = h == 0 ? LA : RA, thumb = h == 0 ? LTH : RTH, mirror = h == 0 ? 1 : -1;
            for (int i = 0; i < 3; i++) {
                p.v[base + i] = finger(anim, id, t, total, loop, cycle, h, i);
                p.v[h == 0 ? LD + i : RD + i] = finger(anim, id, t - 2 - i % 2, total, loop, cycle, h, i) * 0.75;
                // Outer fingers fan to ±7 when open and narrow as they curl; a curl of 52 leaves
                // ±2.32. The middle finger (i = 1) stays at 0.
                p.v[spread + i] = (i - 1) * (7 - 0.09 * p.v[base + i]);
            }
            // curl is the mean finger curl as a fraction of the 52 maximum; the right hand mirrors
            // the sign of the thumb's second and third channels.
            double curl = (p.v[base] + p.v[base + 1] + p.v[base + 2]) / (3 * 52.0);
            p.v[thumb] = 3 + 21 * curl;
            p.v[thumb + 1] = mirror * (8 + 20 * curl);
            p.v[thumb + 2] = mirror * (-5 + 17 * curl);
            // drop is 0 with the arm at 25 or below and 1 at 90 or above. Raising the arm
            // therefore takes LWY/RWY from 60 to 0 and LEY/REY from 30 to 0, mirrored for the
            // right hand.
            double drop = smooth((p.v[arm] - 25) / 65.0);
            p.v[h == 0 ? LWY : RWY] = mirror * (60 - 60 * drop);
            p.v[h == 0 ? LEY : REY] = mirror * (30 - 30 * drop);
        }
        // Indices 7, 8 and 9 are LA, LE and LW. Between ticks 54 and 92 the left arm is drawn
        // toward 108, 10 and 68, fully at tick 60.
        if (id == SIPHON) {
            double gather = bump(t, 54, 60, 92);
            p.v[9] += (68 - p.v[9]) * gather;
            p.v[7] += (108 - p.v[7]) * gather;
            p.v[8] += (10 - p.v[8]) * gather;
        }
        // Both arms come from CLAP at the frame tick t, not the spikeCycle time the keys used,
        // with the right side mirrored. Both thumbs' first channel eases to 0 around tick 60.
        if (id == RUBY_SPIKE) {
            p.L(clap(t, 1), clap(t, 2), clap(t, 3)).R(clap(t, 1), clap(t, 2), clap(t, 3));
            p.LSz(clap(t, 4)).RSz(-clap(t, 4)).SY(clap(t, 5), -clap(t, 5)).WZ(clap(t, 6), -clap(t, 6));
            p.v[LWY] = clap(t, 7);
            p.v[RWY] = -clap(t, 7);
            p.v[LEY] = clap(t, 8);
            p.v[REY] = -clap(t, 8);
            double left = bump(t, 44, 60, 90);
            p.v[LTH] *= 1 - left;
            p.v[RTH] *= 1 - left;
            p.v[LTH + 1] = 12 - 25 * left;
            p.v[RTH + 1] = -p.v[LTH + 1];
            p.v[LTH + 2] = -8;
            p.v[RTH + 2] = 8;
        }
        return p;
    }

    /**
     * The channels stagger delays for one arm: arm, elbow, wrist, the three side channels and the
     * three finger channels.
     */
    static final int[] R_ARM = {RA, RE, RW, RSZ, RSY, RWZ, CR1, CR1 + 1, CR1 + 2}, L_ARM = {LA, LE, LW, LSZ, LSY, LWZ, CL1, CL1 + 1, CL1 + 2};

    /**
     * (time, value) pairs for spikeGrip, spanning 0 to 150 ticks like rubySpike's keys.
     */
    static final double[][] SPIKE_GRIP = {{0, 18}, {10, 32}, {24, 5}, {34, 8}, {46, 43}, {52, 12}, {60, 48}, {66, 42}, {76, 8}, {88, 24}, {104, 16}, {126, 18}, {150, 18}};

}
