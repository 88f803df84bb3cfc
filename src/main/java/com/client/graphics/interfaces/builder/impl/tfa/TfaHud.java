/*
 * Builds and drives a HUD with an elapsed-time text and eight orb slots laid out in two columns of
 * four. Static methods then update it by looking components up in RSInterface.interfaceCache by
 * id. Each slot owns a block of ORB_STRIDE ids holding a ring, a shade, a fill layer wrapping the
 * fill sprite, a label and, for slot 0 only, a leader sprite. The timer state lives in three
 * static fields set by setTimer and reset, and refresh turns them into text, so it must be called
 * again for a running timer to advance. build ends with reset, so every orb starts hidden and the
 * timer shows "-".
 */
package com.client.graphics.interfaces.builder.impl.tfa;

import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;

public class TfaHud extends InterfaceBuilder {

    public static final int ROOT = 46300;
    public static final int TIMER = 46301;

    /**
     * Number of orbs; setSlot ignores any slot index outside 0 to 7.
     */
    public static final int SLOTS = 8;

    public static final int STATE_EMPTY = 0;

    /**
     * Special remainingHp values for setSlot: 30 shows an empty orb with a red label, and 31 shows
     * a full orb with the out sprite; any other nonzero value is read as a fill height.
     */
    public static final int STATE_DEAD = 30;
    public static final int STATE_OUT = 31;

    private static final int ORBS_X = 3;
    private static final int ORBS_Y = 53;
    private static final int ORB_SIZE = 34;
    private static final int ORB_STEP = 35;
    private static final int ORB_STRIDE = 8;
    private static final int FIRST_ORB = 46310;

    /**
     * Offsets within a slot's id block, added by id(); offsets 6 and 7 go unused because
     * ORB_STRIDE is 8.
     */
    private static final int RING = 0;
    private static final int SHADE = 1;
    private static final int FILL_LAYER = 2;
    private static final int FILL = 3;
    private static final int LABEL = 4;
    private static final int LEADER = 5;

    private static final int RING_SPRITE = 2138;
    private static final int SHADE_SPRITE = 1059;
    private static final int FILL_SPRITE = 1061;
    private static final int OUT_SPRITE = 3575;
    private static final int LEADER_SPRITE = 3104;

    private static final int RED = 0xff0000;
    private static final int WHITE = 0xffffff;

    private static final int FILL_SIZE = 26;
    /**
     * (34 - 26) / 2 = 4 pixels, which centres the shade and fill inside the ring.
     */
    private static final int FILL_INSET = (ORB_SIZE - FILL_SIZE) / 2;

    private static final int TIMER_W = 62;
    private static final int TIMER_H = 16;
    private static final int TIMER_X = 9;
    private static final int TIMER_Y = 16;

    private static final int LABEL_Y = 11;

    private static final int LEADER_Y = -1;

    /**
     * Length of one server tick, used to convert tick counts to milliseconds for the timer.
     */
    private static final long TICK_MILLIS = 600L;

    /**
     * Timer state: startedAt is a backdated wall-clock start while running, frozenTicks is a
     * paused tick count, and -1 in either means unset.
     */
    private static long startedAt = -1L;
    private static long frozenTicks = -1L;
    private static boolean running;

    public TfaHud() {
        super(ROOT);
    }

    @Override
    public void build() {
        RSInterface timer = addText(TIMER, 2, WHITE, true, "-", true);
        timer.width = TIMER_W;
        timer.height = TIMER_H;
        child(TIMER, TIMER_X, TIMER_Y);

        for (int i = 0; i < SLOTS; i++) {
            // Slots fill row by row, two per row; slot 5 is column 1, row 2, so x = 3 + 35 = 38
            // and y = 53 + 70 = 123.
            int col = i % 2;
            int row = i / 2;
            int x = ORBS_X + (col * ORB_STEP);
            int y = ORBS_Y + (row * ORB_STEP);

            addSprite(id(i, RING), OsrsChrome.sprite(RING_SPRITE));
            child(id(i, RING), x, y);

            addSprite(id(i, SHADE), OsrsChrome.sprite(SHADE_SPRITE));
            child(id(i, SHADE), x + FILL_INSET, y + FILL_INSET);

            // The fill sprite sits in its own container so setSlot can resize the container and
            // shift the sprite inside it to show a partial fill.
            RSInterface fill = addInterface(id(i, FILL_LAYER));
            fill.width = FILL_SIZE;
            fill.height = FILL_SIZE;
            fill.totalChildren(1);

            addSprite(id(i, FILL), OsrsChrome.sprite(FILL_SPRITE));
            fill.child(0, id(i, FILL), 0, 0);
            child(id(i, FILL_LAYER), x + FILL_INSET, y + FILL_INSET);

            RSInterface label = addText(id(i, LABEL), 1, WHITE, true, "", true);
            label.width = ORB_SIZE;
            label.height = ORB_SIZE;
            child(id(i, LABEL), x, y + LABEL_Y);

            // Only slot 0 gets a leader component, which is why setSlot touches LEADER only for
            // slot 0.
            if (i == 0) {
                addSprite(id(i, LEADER), OsrsChrome.sprite(LEADER_SPRITE));
                child(id(i, LEADER), x, y + LEADER_Y);
            }
        }

        reset();
    }

    private static RSInterface component(int slot, int type) {
        return RSInterface.interfaceCache[id(slot, type)];
    }

    public static void reset() {
        running = false;
        startedAt = -1L;
        frozenTicks = -1L;
        for (int i = 0; i < SLOTS; i++) {
            setSlot(i, STATE_EMPTY, "", false);
        }
        refresh();
    }

    public static void setTimer(boolean runState, int serverTicks) {
        // A negative tick count means no timer: it forces running off and clears both fields so
        // refresh shows "-".
        running = runState && serverTicks >= 0;
        if (serverTicks < 0) {
            startedAt = -1L;
            frozenTicks = -1L;
        } else if (running) {
            // Backdates the start so the clock continues from the server's count; 100 ticks puts
            // the start 60000 ms ago and refresh then shows 1:00.
            startedAt = System.currentTimeMillis() - (serverTicks * TICK_MILLIS);
            frozenTicks = -1L;
        } else {
            startedAt = -1L;
            // When paused, the tick count is stored as is and refresh shows it unchanged.
            frozenTicks = serverTicks;
        }
        refresh();
    }

    public static void setSlot(int slot, int remainingHp, String name, boolean isSelf) {
        if (slot < 0 || slot >= SLOTS) return;
        // Returns quietly when build has not yet registered this slot's components.
        if (component(slot, RING) == null) return;

        boolean active = remainingHp != STATE_EMPTY;
        component(slot, RING).invisible = !active;
        component(slot, SHADE).invisible = !active;
        component(slot, FILL_LAYER).invisible = !active;
        component(slot, LABEL).invisible = !active;
        if (slot == 0) {
            component(slot, LEADER).invisible = !active;
        }
        if (!active) return;

        RSInterface fillLayer = component(slot, FILL_LAYER);
        RSInterface fill = component(slot, FILL);
        int height;
        if (remainingHp == STATE_OUT) {
            height = FILL_SIZE;
            fill.sprite1 = OsrsChrome.sprite(OUT_SPRITE);
            fill.sprite2 = fill.sprite1;
        } else {
            fill.sprite1 = OsrsChrome.sprite(FILL_SPRITE);
            fill.sprite2 = fill.sprite1;
            // Ordinary values give a fill height of remainingHp - 1 clamped to 0..26; for example
            // 14 gives 13, 1 or any negative value gives 0, and 27 to 29 give a full 26.
            height = remainingHp == STATE_DEAD ? 0 : Math.max(0, Math.min(FILL_SIZE, remainingHp - 1));
        }
        // Shrink the fill layer from the top so the fill stays anchored to the orb's bottom edge
        RSInterface root = RSInterface.interfaceCache[ROOT];
        int childIdx = childIndex(root, fillLayer.id);
        if (childIdx >= 0) {
            // The layer's top is the orb's bottom fill edge minus the height; slot 3 (row 1) with
            // height 13 gives 53 + 4 + 26 + 35 - 13 = 105.
            root.childY[childIdx] = ORBS_Y + FILL_INSET + FILL_SIZE + (slot / 2) * ORB_STEP - height;
        }
        fillLayer.height = height;
        // Moves the sprite up by the removed height, e.g. -13 for height 13, so its bottom edge
        // stays level with the layer's bottom edge.
        fillLayer.childY[0] = height - FILL_SIZE;
        fillLayer.invisible = height == 0;

        RSInterface label = component(slot, LABEL);
        // The label reads "Me" for the local player, otherwise the name's first character, or "-"
        // when the name is null or empty.
        label.message = isSelf ? "Me"
                : name == null || name.isEmpty() ? "-" : name.substring(0, 1);
        label.textColor = remainingHp == STATE_DEAD ? RED : WHITE;
    }

    /**
     * Linear search for childId's position in parent's children, returning -1 when the parent, its
     * children or the id are absent; setSlot needs this index to edit root.childY.
     */
    private static int childIndex(RSInterface parent, int childId) {
        if (parent == null || parent.children == null) return -1;
        for (int i = 0; i < parent.children.length; i++) {
            if (parent.children[i] == childId) return i;
        }
        return -1;
    }

    public static void refresh() {
        RSInterface timer = RSInterface.interfaceCache[TIMER];
        if (timer == null) return;

        long elapsed;
        // Elapsed time is clamped at 0 in case the clock reads earlier than startedAt.
        if (running && startedAt >= 0) {
            elapsed = Math.max(0L, System.currentTimeMillis() - startedAt);
        } else if (frozenTicks < 0) {
            elapsed = -1L;
        } else {
            elapsed = frozenTicks * TICK_MILLIS;
        }
        // Only whole seconds are shown, because integer division drops the fraction.
        timer.message = elapsed < 0L ? "-" : format(elapsed / 1000L);
    }

    /**
     * Formats as m:ss, or as h:mm:ss once an hour is reached; 65 gives 1:05 and 3725 gives
     * 1:02:05.
     */
    private static String format(long seconds) {
        long hours = seconds / 3600L;
        long minutes = (seconds / 60L) % 60L;
        long remainingSeconds = seconds % 60L;
        if (hours > 0L) {
            return hours + ":" + two(minutes) + ":" + two(remainingSeconds);
        }
        return minutes + ":" + two(remainingSeconds);
    }

    private static String two(long value) {
        return value < 10L ? "0" + value : String.valueOf(value);
    }

    /**
     * For example, slot 2's label is 46310 + 2 * 8 + 4 = 46330.
     */
    private static int id(int slot, int type) {
        return FIRST_ORB + slot * ORB_STRIDE + type;
    }
}
