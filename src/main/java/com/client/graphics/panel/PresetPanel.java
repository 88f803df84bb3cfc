/*
 * Shows and edits a player's saved gear presets in three columns: the preset list, the selected
 * preset's spellbook and equipment, and its 28-slot inventory. receive() splits a pipe-delimited
 * state message into the fields that draw() later reads. draw() calls list(), gear() and
 * inventory() in turn. Row clicks and buttons only send "ps:" command strings through the client
 * and change no local state, so the panel updates when the next state message arrives. A selection
 * at or past the end of the name list means a new, unsaved preset; onNew() tests for it and each
 * column changes to match.
 */
package com.client.graphics.panel;

import com.client.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gear presets. Three columns: the preset list, the selected preset (spellbook and
 * equipment, with a Load/Save pair) and the preset's inventory.
 */
public final class PresetPanel extends Panel {

    public static final int ROOT = 21553;

    /**
     * The list always draws ten rows, whatever the number of names or unlocked slots.
     */
    private static final int ROWS = 10;

    /** {equipment slot, column, row}. */
    private static final int[][] LAYOUT = {
        {0, 1, 0}, // head
        {1, 0, 1}, // cape
        {2, 1, 1}, // amulet
        {3, 0, 2}, // weapon
        {4, 1, 2}, // body
        {5, 2, 2}, // shield
        {7, 1, 3}, // legs
        {9, 0, 4}, // hands
        {10, 1, 4}, // feet
        {12, 2, 4}, // ring
        {13, 2, 1}, // ammo
    };

    /**
     * Indexed by equipment slot. Slots 6, 8 and 11 have no cell in LAYOUT, so their empty entries
     * here and zeros in SILHOUETTES are never read by gear().
     */
    private static final String[] SLOT_NAMES = {"head", "cape", "neck", "weapon", "body", "shield",
        "", "legs", "", "hands", "feet", "", "ring", "ammo"};
    /**
     * Prefixed with "osrs" to form the image drawn in an empty equipment cell.
     */
    private static final int[] SILHOUETTES = {156, 157, 158, 159, 161, 162, 0, 163, 0, 164, 165, 0, 160, 166};

    private static final String[] BOOKS = {"Standard", "Ancient", "Lunar"};
    /**
     * Parallel to BOOKS and indexed by the clamped book value.
     */
    private static final int[] BOOK_SPRITES = {780, 1580, 1581};

    private static final int PANEL_H = 262;

    private static final int LIST_W = 150;
    
    private static final int GEAR_W = 140;
    private static final int INV_W = 160;
    private static final int GEAR_X = 180;
    /**
     * The columns sit 4px apart: the list spans 26 to 176, the gear column 180 to 320, and the
     * inventory starts at 324.
     */
    private static final int INV_X = 324;
    /** Cell size; the 44px cell art is drawn scaled into it. */
    private static final int CELL = 34;
    private static final int CELL_ART = 44;
    private static final int INV_CELL = 32;
    private static final int INV_GAP = 2;
    private static final int GAP = 5;
    /**
     * Ten rows of 19px take 190px below the 20px header.
     */
    private static final int ROW_H = 19;

    /**
     * Index into names; a value equal to or past names.size() selects the new-preset row.
     */
    private int selected;
    /**
     * Rows at or past this index are shown as locked; it stays 3 until the first message arrives.
     */
    private int unlocked = 3;
    private boolean confirmDelete;
    private final List<String> names = new ArrayList<>();
    /**
     * Item ids indexed by equipment slot 0 to 13; an id of 0 or less counts as an empty slot.
     */
    private final int[] gear = new int[14];
    private final int[] gearAmounts = new int[14];
    private final int[] inv = new int[28];
    private final int[] invAmounts = new int[28];
    private int book;

    public PresetPanel() {
        super(ROOT);
    }

    @Override
    protected void receive(String data) {
        // The -1 limit keeps trailing empty fields, so an empty inventory still counts toward the
        // seven fields: selected|unlocked|names|gear|inventory|book|confirm.
        String[] f = data.split("\\|", -1);
        // A short message is dropped and the previous state stays on screen.
        if (f.length < 7) return;
        selected = Math.max(0, num(f[0]));
        // Unparseable numbers become 0 in num(), so this floor keeps at least one slot unlocked.
        unlocked = Math.max(1, num(f[1]));
        names.clear();
        // Guarded because splitting an empty string gives one empty element, which would add a
        // blank preset name.
        if (!f[2].isEmpty()) for (String s : f[2].split("\\^", -1)) names.add(s);
        fill(gear, gearAmounts, f[3]);
        fill(inv, invAmounts, f[4]);
        // Clamped to 0..2 so BOOKS and BOOK_SPRITES are never indexed out of range.
        book = Math.max(0, Math.min(BOOKS.length - 1, num(f[5])));
        confirmDelete = "1".equals(f[6]);
    }

    /** "slot:item:amount,slot:item:amount" */
    private static void fill(int[] items, int[] amounts, String data) {
        // Both arrays are cleared first, so any slot the message leaves out becomes empty.
        Arrays.fill(items, 0);
        Arrays.fill(amounts, 0);
        if (data.isEmpty()) return;
        for (String e : data.split(",")) {
            String[] f = e.split(":");
            // For example, "3:100:1" sets items[3]=100 and amounts[3]=1. An entry without exactly
            // three parts, or with a slot outside the array, is skipped.
            if (f.length != 3) continue;
            int slot = num(f[0]);
            if (slot < 0 || slot >= items.length) continue;
            items[slot] = num(f[1]);
            amounts[slot] = num(f[2]);
        }
    }

    /**
     * Trims the text and parses it; a non-numeric value becomes 0.
     */
    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static void send(String line) {
        // Does nothing while there is no client instance.
        if (Client.instance != null) Client.instance.sendString(8, line);
    }

    private boolean onNew() {
        // For example, with two saved names, selected=2 is the "+ New preset" row and returns
        // true.
        return selected >= names.size();
    }

    @Override
    protected void draw(Ui ui) {
        frame(ui, "Presets");
        list(ui);
        gear(ui);
        inventory(ui);
    }

    /* ---- left: the presets ---- */

    private void list(Ui ui) {
        int[] bounds = ui.panel("inner_col", 26, 44, LIST_W, PANEL_H);
        int x = bounds[0], w = bounds[2];
        int y = bounds[1];
        // The total is the larger of unlocked and the name count, so 4 names with 3 unlocked reads
        // "4 of 4".
        ui.header(x, y, w, "My presets  " + names.size() + " of " + Math.max(unlocked, names.size()));
        y += 20;

        for (int i = 0; i < ROWS; i++) {
            int ry = y + i * ROW_H;
            boolean used = i < names.size();
            // Only the first free row after the saved names can start a new preset, and only if
            // that row is unlocked.
            boolean buy = !used && i == names.size() && i < unlocked;
            boolean locked = !used && i >= unlocked;
            // The highlight appears only on a saved row or the new-preset row, so a selection
            // pointing anywhere else shows none.
            boolean current = i == selected && (used || buy);
            String key = "row" + i;
            // The current row and locked rows get no hover shade.
            boolean over = !current && ui.hot(key) && !locked;

            // Shade priority: current, then hover, then alternating stripes.
            int bg = current ? 0x3A2E20 : over ? 0x332A1F : i % 2 == 0 ? 0x241E17 : 0x2B241B;
            ui.fill(x, ry, w, ROW_H - 1, bg);
            if (current) ui.fill(x, ry, 2, ROW_H - 1, 0xF2C45A);

            int tx = x + 8;
            int tw = w - 16;
            if (used) {
                String n = names.get(i);
                ui.text(Text.of(Ui.fit(n, Ui.RS, tw), current ? 0xF4ECDC : 0xE9DCC0),
                    Ui.RS, tx, ry + 3, tw, 12, 0, key);
                Hit hit = ui.hit(x, ry, w, ROW_H - 1).key(key).tip(n);
                // Copies the loop index into an effectively final local for the lambda.
                int index = i;
                // Sends the row index and leaves selected unchanged; the new selection comes back
                // through receive().
                hit.option("View", () -> send("ps:sel|" + index));
            } else if (buy) {
                ui.text(Text.of("+ New preset", 0x7FD86A), Ui.RS, tx, ry + 3, tw, 12, 0, key);
                // This index equals names.size(), so once the server sends it back as the
                // selection, onNew() is true.
                int index = i;
                ui.hit(x, ry, w, ROW_H - 1).key(key).tip("Make a new preset from what you wear and carry.")
                    .option("New preset", () -> send("ps:sel|" + index));
            } else if (locked) {
                ui.text(Text.of("Donator slot", 0x6B5A45), Ui.RS, tx, ry + 3, tw, 12, 0, key);
                ui.hit(x, ry, w, ROW_H - 1).key(key).tip("Donators can save up to 10 presets.");
            } else {
                ui.text(Text.of("Empty", 0x6F6252), Ui.RS, tx, ry + 3, tw, 12, 0, key);
            }
        }

        y = bounds[1] + bounds[3] - 16;
        // Each button gets half the width less 6px; the second is right-aligned at x+w-bw, which
        // leaves a gap of at least 6px.
        int bw = Math.floorDiv(w - 6, 2);
        boolean fresh = onNew();

        // Rename, Delete and Load pass fresh where Save passes false, so on a new preset only Save
        // behaves differently.
        ui.smallButton("btn70", x, y, bw, "Rename", "rename",
            "Give this preset a new name.", fresh, () -> send("ps:rename"));

        boolean sure = confirmDelete;
        // The short-circuit on !fresh keeps names.get(selected) from being called while the
        // selection is past the name list.
        ui.smallButton("btn70", x + w - bw, y, bw, sure ? "Confirm" : "Delete", "delete",
            sure && !fresh ? "Click again to delete " + names.get(selected) + ". This cannot be undone."
                : "Click twice to delete this preset.", fresh, () -> send("ps:delete"));
    }

    /* ---- centre: the selected preset's spellbook and equipment ---- */

    private void gear(Ui ui) {
        int[] b = ui.panel("inner_col", GEAR_X, 44, GEAR_W, PANEL_H);
        int x = b[0], w = b[2];
        int y = b[1];
        boolean fresh = onNew();
        // The preset name is only looked up when the selection is a saved row.
        ui.header(x, y, w, fresh ? "New preset" : Ui.fit(names.get(selected), Ui.RSS, w - 24));
        y += 20;

        // 3 columns x 5 rows. The spellbook takes the free top-left cell.
        int bookCol = 0, bookRow = 0;
        // Three cells of 34 with two 5px gaps gives 112px, which is centred in the column.
        int gridW = 2 * (CELL + 5) + CELL;
        int ox = x + Math.floorDiv(w - gridW, 2);
        int step = CELL + 5;

        // the book art sits one pixel below the top of its cell
        ui.image("cell_glow_off", 0, 0, CELL_ART, CELL_ART,
            ox + bookCol * step, y + bookRow * step, CELL, CELL);
        // A new preset always shows the first book's sprite, whatever book was last received.
        String sprite = "osrs" + BOOK_SPRITES[onNew() ? 0 : book];
        ui.image(sprite, 0, 2, 33, 32, ox + bookCol * step, y + bookRow * step + 1, 33, 32);
        ui.audit("book", ox + bookCol * step, y + bookRow * step,
            CELL, CELL, ox + bookCol * step, y + bookRow * step + 1, 33, 32, 1, 1);
        ui.hit(ox + bookCol * step, y + bookRow * step, CELL, CELL).key("book")
            .tip(onNew() ? "Saves the spellbook you are on."
                : BOOKS[onNew() ? 0 : book] + " spellbook. Loading the preset switches you to it.");

        // Each entry is slot, column, row; the ring {12,2,4} lands at ox+78, y+156 with a 39px
        // step.
        for (int[] s : LAYOUT) {
            int cx = ox + s[1] * step;
            int cy = y + s[2] * step;
            // the lit art behind every cell
            ui.image("cell_glow_off", 0, 0, CELL_ART, CELL_ART, cx, cy, CELL, CELL);
            // A stored item shows only on a saved preset; otherwise the slot's silhouette is drawn
            // at half scale.
            if (!onNew() && gear[s[0]] > 0) {
                // The 32px icon is inset 1px inside the 34px cell.
                ui.icon(gear[s[0]], gearAmounts[s[0]], cx + 1, cy + 1, INV_CELL, INV_CELL, 1.0, "g" + s[0]);
                ui.hit(cx, cy, CELL, CELL).item(gear[s[0]]).tip(Names.of(gear[s[0]]));
            } else {
                String rune = "osrs" + SILHOUETTES[s[0]];
                ui.image(rune, cx + 1, cy + 1, 0.5);
                ui.audit("g" + s[0], cx, cy, CELL, CELL, cx + 1, cy + 1, INV_CELL, INV_CELL, 1, 1);
                ui.hit(cx, cy, CELL, CELL).tip("Empty " + SLOT_NAMES[s[0]] + " slot");
            }
        }

        y = b[1] + b[3] - 16;
        int bw = Math.floorDiv(w - 6, 2);
        ui.smallButton("btn70", x, y, bw, "Load", "load",
            "Banks what you carry, then gives you this preset from your bank. Every item goes into the slot it was saved in.",
            fresh, () -> send("ps:load"));
        ui.smallButton("btn70", x + w - bw, y, bw, "Save", "save",
            fresh ? "Saves what you wear and carry as a new preset. Every item keeps its inventory slot."
                : "Overwrites this preset with what you wear and carry now. Every item keeps its inventory slot.",
            false, () -> send("ps:save"));
    }

    /* ---- right: the preset's inventory ---- */

    private void inventory(Ui ui) {
        int[] b = ui.panel("inner_col", INV_X, 44, INV_W, PANEL_H);
        // centre the 4x7 grid in the panel
        int x = b[0] + Math.floorDiv(b[2] - (4 * (INV_CELL + INV_GAP) - INV_GAP), 2);
        int y = b[1] + Math.floorDiv(b[3] - (7 * (INV_CELL + INV_GAP) - INV_GAP), 2);

        boolean fresh = onNew();
        for (int i = 0; i < 28; i++) {
            // Slot i sits at column i%4, row i/4; slot 9 is column 1, row 2.
            int cx = x + (i % 4) * (INV_CELL + INV_GAP);
            int cy = y + (i / 4) * (INV_CELL + INV_GAP);
            ui.rect(cx, cy, INV_CELL, INV_CELL, 0x2B241B, 0x1E1913);
            // On a new preset all 28 cells are blank and show only their slot number, whatever inv
            // holds.
            if (fresh) {
                ui.audit("i" + i, cx, cy, INV_CELL, INV_CELL, cx, cy, INV_CELL, INV_CELL, 1, 1);
                ui.hit(cx, cy, INV_CELL, INV_CELL).tip("Slot " + (i + 1));
            } else if (inv[i] > 0) {
                ui.icon(inv[i], invAmounts[i], cx, cy, INV_CELL, INV_CELL, 1.0, "i" + i);
                ui.hit(cx, cy, INV_CELL, INV_CELL).item(inv[i]).tip(Names.of(inv[i]) + " - slot " + (i + 1));
            } else {
                ui.audit("i" + i, cx, cy, INV_CELL, INV_CELL, cx, cy, INV_CELL, INV_CELL, 1, 1);
                ui.hit(cx, cy, INV_CELL, INV_CELL).tip("Slot " + (i + 1) + " stays empty when you load.");
            }
        }
    }
}
