/*
 * Builds an overlay panel from the contiguous component ids 57961–57981 and keeps it animated from
 * two text components whose messages are set elsewhere. build registers every component and sets
 * refresh as the root's beforeDraw callback, so refresh runs before each draw of the panel.
 * refresh reads the number in COUNT to decide how many stacked drip models are visible. It also
 * reads a "ticksLeft/totalTicks" string from BAR's message to narrow the clipped bar smoothly
 * between ticks. The static fields cache the last parsed bar string and the moment it was first
 * seen.
 */
package com.client.graphics.interfaces.impl;

import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;

public final class TearsOfGuthixOverlay {
    private TearsOfGuthixOverlay() {
    }

    /**
     * The ids form one block from ROOT to BLOCK_END, with the drips taking DRIP_BASE to
     * DRIP_BASE+9 (57967–57976). PB equals BLOCK_END, so a new component needs BLOCK_END raised
     * too, or ownsComponent and the check in build will not cover it.
     */
    public static final int ROOT = 57961;
    public static final int BAR_CONTAINER = 57962;
    public static final int BAR = 57963;
    public static final int BAR_MODEL = 57964;
    public static final int BAR_FRAME = 57965;
    public static final int BOWL = 57966;
    public static final int DRIP_BASE = 57967;
    public static final int COUNT_STONE = 57979;
    public static final int WATER_LABEL = 57977;
    public static final int TIME_LABEL = 57978;
    public static final int COUNT = 57980;
    public static final int PB = 57981;
    public static final int BLOCK_END = 57981;

    /**
     * Index i of this array is shown once the count reaches DRIP_TEARS[i]; build loops over this
     * array and refresh over DRIP_TEARS, so both must keep the same length.
     */
    private static final int[] DRIP_MODELS = {
            6545, 6547, 6548, 6549, 6550,
            6551, 6552, 6553, 6554, 6546
    };
    /**
     * Ascending thresholds: a count of 10 shows drips 0–3 (thresholds 1, 2, 4, 7) and hides the
     * other six, and a count of 0 hides all ten.
     */
    private static final int[] DRIP_TEARS = {1, 2, 4, 7, 11, 16, 22, 29, 37, 46};

    private static final int PANEL_WIDTH = 190;
    private static final int HEIGHT = 222;
    private static final int ZOOM = 400;
    private static final int BAR_WIDTH = 125;
    private static final int BAR_HEIGHT = 12;
    private static final int TICK_MS = 600;
    private static final int TOP = 30;
    private static final int YELLOW = 0xFFFF00;

    /**
     * barReceived is the wall-clock time in ms when barState was first seen and is the anchor for
     * interpolation; barState starts null so the first refresh always parses.
     */
    private static int ticksLeft;
    private static int totalTicks;
    private static long barReceived;
    private static String barState;

    public static void build(TextDrawingArea[] tda) {
        // This only warns: the loop stops at the first occupied id, and the build carries on
        // regardless.
        for (int id = ROOT; id <= BLOCK_END; id++)
            if (RSInterface.interfaceCache[id] != null) {
                System.out.println("TearsOfGuthixOverlay: id " + id + " in " + ROOT + "-"
                        + BLOCK_END + " already in use");
                break;
            }
        RSInterface root = RSInterface.addInterface(ROOT);
        root.width = PANEL_WIDTH;
        root.height = HEIGHT;
        root.beforeDraw = TearsOfGuthixOverlay::refresh;
        // Ten drip slots plus eight other children, at indices 0–2 and 13–17.
        root.totalChildren(DRIP_MODELS.length + 8);

        RSInterface container = RSInterface.addInterface(BAR_CONTAINER);
        container.width = BAR_WIDTH;
        container.height = BAR_HEIGHT;
        container.totalChildren(1);
        container.child(0, BAR, 0, 0);

        RSInterface bar = RSInterface.addInterface(BAR);
        // refresh rewrites this width; with clipChildren set, the full 125 px model inside is cut
        // to it, which is what makes the bar shrink.
        bar.width = 0;
        bar.height = BAR_HEIGHT;
        bar.message = "";
        bar.clipChildren = true;
        bar.totalChildren(1);
        bar.child(0, BAR_MODEL, 0, -4);

        RSInterface.addOsrsModel(BAR_MODEL, 125, 20, 31544, ZOOM, 500, 0, -8);
        RSInterface.addOsrsModel(BAR_FRAME, 32, 32, 6555, ZOOM, 437, 0, 0);
        RSInterface.addOsrsModel(BOWL, 32, 32, 6556, ZOOM, 468, 2045, 0);
        for (int i = 0; i < DRIP_MODELS.length; i++) {
            int id = DRIP_BASE + i;
            RSInterface.addOsrsModel(id, 31, 32, DRIP_MODELS[i], ZOOM, 468, 2045, 0);
            RSInterface.interfaceCache[id].interfaceHidden = true;
        }
        RSInterface.addOsrsModel(COUNT_STONE, 32, 32, 6544, ZOOM, 409, 97, 0);

        RSInterface.addText(WATER_LABEL, "Water Collected", tda, 1, YELLOW, true, true);
        RSInterface.addText(TIME_LABEL, "Time Left", tda, 1, YELLOW, true, true);
        RSInterface.addText(COUNT, "0", tda, 1, YELLOW, true, true);
        RSInterface.addText(PB, "", tda, 0, YELLOW, true, true);

        // centre(125) = 32 and centre(32) = 79; the frame shares the bar's y, and the bowl and all
        // ten drips share one spot so the drips overlay the bowl.
        root.child(0, BAR_CONTAINER, centre(BAR_WIDTH), TOP + 8);
        root.child(1, BAR_FRAME, centre(32), TOP + 8);
        root.child(2, BOWL, centre(32), TOP + 98);
        for (int i = 0; i < DRIP_MODELS.length; i++)
            root.child(3 + i, DRIP_BASE + i, centre(31), TOP + 98);
        // x 95 is half of PANEL_WIDTH.
        root.child(3 + DRIP_MODELS.length, WATER_LABEL, 95, TOP + 54);
        root.child(4 + DRIP_MODELS.length, TIME_LABEL, 95, TOP - 26);
        root.child(5 + DRIP_MODELS.length, COUNT_STONE, 130, TOP + 136);
        root.child(6 + DRIP_MODELS.length, COUNT, 144, TOP + 141);
        root.child(7 + DRIP_MODELS.length, PB, 144, TOP + 165);
    }

    private static int centre(int width) {
        // Rounds down: centre(31) = 159 / 2 = 79.
        return (PANEL_WIDTH - width) / 2;
    }

    private static void refresh() {
        // A null or non-numeric COUNT message gives 0, which hides every drip.
        int tears = parse(RSInterface.interfaceCache[COUNT].message);
        for (int i = 0; i < DRIP_TEARS.length; i++)
            RSInterface.interfaceCache[DRIP_BASE + i].interfaceHidden = tears < DRIP_TEARS[i];

        // The bar's message holds "ticksLeft/totalTicks"; the width is interpolated within the current tick.
        RSInterface barInterface = RSInterface.interfaceCache[BAR];
        String state = barInterface.message == null ? "" : barInterface.message;
        long now = System.currentTimeMillis();
        // equals(null) is false, so the first call parses even an empty message; after that,
        // reparsing happens only when the text changes, and that resets the time anchor.
        if (!state.equals(barState)) {
            barState = state;
            int slash = state.indexOf('/');
            // Text without a '/' zeroes both values, and the bar is emptied below.
            ticksLeft = slash < 0 ? 0 : parse(state.substring(0, slash));
            totalTicks = slash < 0 ? 0 : parse(state.substring(slash + 1));
            barReceived = now;
        }
        if (ticksLeft <= 0 || totalTicks <= 0) {
            barInterface.width = 0;
            return;
        }
        // Counts down from ticksLeft ticks as time passes but never below ticksLeft-1 ticks, so a
        // late update holds the bar rather than letting it run ahead. For "5/10" seen 300 ms ago:
        // min(3000, max(2400, 2700)) = 2700 ms, width 2700*125/6000 = 56; after 1000 ms it holds
        // at 2400 ms, width 50.
        long remainingMs = Math.min((long) ticksLeft * TICK_MS,
                Math.max((long) (ticksLeft - 1) * TICK_MS,
                        (long) ticksLeft * TICK_MS - (now - barReceived)));
        // The cap covers ticksLeft greater than totalTicks, and the long arithmetic keeps the
        // product from overflowing.
        barInterface.width = (int) Math.min(BAR_WIDTH,
                remainingMs * BAR_WIDTH / ((long) totalTicks * TICK_MS));
    }

    /**
     * Surrounding whitespace is trimmed; null or unparsable text yields 0 rather than an
     * exception.
     */
    private static int parse(String s) {
        if (s == null) return 0;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * ROOT through BLOCK_END inclusive.
     */
    public static boolean ownsComponent(int id) {
        return id >= ROOT && id <= BLOCK_END;
    }
}
