/*
 * Tracks up to five colour-coded debuff countdowns measured in game ticks and draws them as a row
 * of swatches with m:ss labels. apply sets, refreshes or removes a slot, tick counts each active
 * slot down once unless it was just applied, and draw lays out active slots in the order they were
 * first applied. All state is static and shared.
 */
package com.client.features.debuffs;

import com.client.Client;
import com.client.Rasterizer2D;

public final class DebuffTimers {

    private DebuffTimers() {}

    public static final int CLEAR_ALL = 0xff;

    private static final int EDGE_PADDING = 3;
    private static final int BORDER_COLOUR = 0xCBBB99;
    private static final int[] COLOURS = {
            0x9B30FF, 0xD42020, 0x2FBF3A,
            0x2F6FFF, 0x7A0A0A };
    private static final int CELL_WIDTH = 46;
    private static final int SWATCH_SIZE = 22;
    private static final int SWATCH_CENTRE_Y = 19;
    private static final int TEXT_BASELINE_Y = 46;
    public static final int BOX_HEIGHT = 50;

    /**
     * Remaining ticks per slot; 0 means the slot is inactive.
     */
    private static final int[] ticksLeft = new int[COLOURS.length];

    /**
     * The first active entries list the active slots in application order; remove compacts them.
     */
    private static final int[] order = new int[COLOURS.length];
    /**
     * Set by apply so the tick in which a timer is set or refreshed does not shorten it.
     */
    private static final boolean[] fresh = new boolean[COLOURS.length];
    private static int active;

    public static void apply(int slot, int ticks) {
        if (slot == CLEAR_ALL) {
            clear();
            return;
        }

        if (slot < 0 || slot >= COLOURS.length) {
            return;
        }

        if (ticks <= 0) {
            remove(slot);
            return;
        }

        // A slot already running is only refreshed, so it keeps its place and is never listed
        // twice.
        if (ticksLeft[slot] <= 0) {
            order[active++] = slot;
        }
        ticksLeft[slot] = ticks;
        fresh[slot] = true;
    }

    public static void tick() {
        // Walking backwards is needed because remove shifts later entries left, and those have
        // already been handled.
        for (int i = active - 1; i >= 0; i--) {
            int slot = order[i];
            if (fresh[slot]) {
                fresh[slot] = false;
                continue;
            }
            if (--ticksLeft[slot] <= 0) {
                remove(slot);
            }
        }
    }

    public static void clear() {
        for (int i = 0; i < ticksLeft.length; i++) {
            ticksLeft[i] = 0;
        }
        active = 0;
    }

    public static boolean isActive() {
        return active > 0;
    }

    private static void remove(int slot) {
        ticksLeft[slot] = 0;
        int writer = 0;
        for (int i = 0; i < active; i++) {
            if (order[i] != slot) {
                order[writer++] = order[i];
            }
        }
        active = writer;
    }

    public static void draw(Client client, int xpRight, int top) {
        if (active == 0) {
            return;
        }

        // The panel is right-aligned to xpRight; two active timers give 2 * 46 + 6 = 98 pixels of
        // width.
        int panelWidth = active * CELL_WIDTH + EDGE_PADDING * 2;
        int panelLeft = xpRight - panelWidth;

        Rasterizer2D.drawAlphaBox(panelLeft, top, panelWidth, BOX_HEIGHT, 0, 63);
        Rasterizer2D.drawAlphaBox(panelLeft, top, panelWidth, 1, BORDER_COLOUR, 80);
        Rasterizer2D.drawAlphaBox(panelLeft + panelWidth - 1, top, 1, BOX_HEIGHT, BORDER_COLOUR, 80);
        Rasterizer2D.drawAlphaBox(panelLeft, top + 1, 1, BOX_HEIGHT - 1, BORDER_COLOUR, 80);

        int cellLeft = panelLeft + EDGE_PADDING;
        for (int i = 0; i < active; i++) {
            int slot = order[i];
            // The swatch sits 12 pixels into its 46-pixel cell and 8 below the panel top, with a
            // 1-pixel black outline around it.
            Rasterizer2D.drawBox(cellLeft + (CELL_WIDTH - SWATCH_SIZE) / 2, top + (SWATCH_CENTRE_Y - SWATCH_SIZE / 2), SWATCH_SIZE, SWATCH_SIZE, COLOURS[slot]);
            Rasterizer2D.drawBoxOutline(cellLeft + (CELL_WIDTH - SWATCH_SIZE) / 2 - 1, top + (SWATCH_CENTRE_Y - SWATCH_SIZE / 2) - 1, SWATCH_SIZE + 2, SWATCH_SIZE + 2, 0);
            client.newSmallFont.drawCenteredString(format(ticksLeft[slot]), cellLeft + CELL_WIDTH / 2, top + TEXT_BASELINE_Y, 0xFFFFFF, 0);
            cellLeft += CELL_WIDTH;
        }
    }

    // Ticks of 600 ms, rounded up to whole seconds, shown as m:ss
    private static String format(int ticks) {
        // Example: 7 ticks are 4200 ms, which rounds up to 5 s and shows "0:05"; 150 ticks are 90
        // s and show "1:30".
        int millis = ticks * 600;
        int seconds = (millis + 999) / 1000;
        int remainder = seconds % 60;
        return seconds / 60 + (remainder < 10 ? ":0" : ":") + remainder;
    }
}
