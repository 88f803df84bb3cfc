/*
 * Draws a four-tab altar window and turns a pipe-separated state string into the fields that every
 * draw reads. `receive` parses and clamps that state, then `draw` lays out the selected tab from
 * those fields alone. Each clickable cell registers a hit whose option sends a button id (a base
 * constant plus an index) through `PanelHost.button`, and nothing local changes until new state
 * arrives. The static `dropWeapon` reads the weapon-slot rectangle that `drawEnchants` stores, so
 * a drop can only land after the enchant tab has been drawn at least once.
 */
package com.client.graphics.panel;

import com.client.Client;
import com.client.Sprite;

import java.util.Arrays;
import java.util.List;

public final class ElementalistPanel extends Panel {

    /**
     * Passed to the superclass and used both to find this panel in `PanelHost` and to compare with
     * `Client.openInterfaceID` in `dropWeapon`.
     */
    public static final int ROOT = 42000;

    public static final int OVERLAY = 42069;

    /**
     * Container id given to `PanelHost.firstOption` when a weapon is dropped on the slot.
     */
    public static final int INVENTORY = 42070;

    /**
     * Button ids are a base plus an index: tabs send 42005–42008, stones 42010–42012, amounts
     * 42020–42023 and enchant picks 42040–42042. Materials send 42062–42067, which stays clear of
     * 42060 and 42061.
     */
    private static final int TAB_BUTTON = 42005;

    private static final int STONE_BUTTON = 42010;

    private static final int AMOUNT_BUTTON = 42020;

    private static final int CRAFT_BUTTON = 42030;

    private static final int ENCHANT_SELECT_BUTTON = 42040;

    private static final int ENCHANT_BUTTON = 42060;

    private static final int REMOVE_WEAPON_BUTTON = 42061;

    private static final int INFO_BUTTON = 42062;

    private static final int S = 44;

    private static final int DORMANT = 33667;

    private static final String[] TABS = {
            "Elemental Stones",
            "Sigils",
            "Enchants",
            "Information"
    };

    /**
     * Widths run parallel to `TABS`; 128+80+96+104 = 408, plus three 8 px gaps gives 432, so the
     * tab row starts at 26 + floorDiv(458 − 432, 2) = 39.
     */
    private static final int[] TAB_W = { 128, 80, 96, 104 };

    /**
     * `STONE_ID`, `SHARD_ID`, `STONE`, `SHARD` and `EFFECT` are parallel arrays indexed by `sel`
     * (0–2).
     */
    private static final int[] STONE_ID = { 26941, 33668, 33669 };

    private static final int[] SHARD_ID = { 33664, 33665, 33666 };

    private static final String[] STONE = {
            "Elemental Damage Stone",
            "Elemental Critical Stone",
            "Elemental Life Stone"
    };

    private static final String[] SHARD = {
            "Shards of Fire",
            "Shards of Chaos",
            "Shards of Life"
    };

    private static final String[] EFFECT = {
            "+3% damage per hit",
            "5% chance: max hit",
            "Heals 3 HP per hit"
    };

    /**
     * `mode` is compared against these labels to light a button, and the index i is sent as
     * `AMOUNT_BUTTON` + i.
     */
    private static final String[] AMOUNTS = { "1", "10", "X", "All" };

    /**
     * Six component names, parallel to `COMP_FILE` and to `comps`; the index is also what
     * `EN_COST` entries refer to.
     */
    private static final String[] COMP = {
            "Blood",
            "Luck",
            "Sharp",
            "Elastic",
            "Elemental",
            "Ancient"
    };

    /**
     * Forms sprite keys such as "component_blood" through `ElementalistArt.flat`.
     */
    private static final String[] COMP_FILE = {
            "blood",
            "luck",
            "sharp",
            "elastic",
            "elemental",
            "ancient"
    };

    /**
     * `EN`, `EN_FILE`, `EN_LEVEL`, `EN_XP`, `EN_EFFECT` and `EN_COST` are parallel arrays indexed
     * by `pick` (0–2).
     */
    private static final String[] EN = {
            "Unbothered",
            "Exalted",
            "Smite"
    };

    private static final String[] EN_FILE = {
            "unbothered",
            "exalted",
            "smite"
    };

    private static final int[] EN_LEVEL = { 1, 60, 70 };

    private static final int[] EN_XP = { 5_000, 13_000, 15_000 };

    private static final String[] EN_EFFECT = {
            "1 in 3 chance that an attack does not use a weapon charge. PvM only.",
            "Adds an extra hit for 35% of the main hit's damage. PvM only.",
            "1 in 5 chance on hit to strike your target for 250 damage. PvM only."
    };

    /**
     * Each enchant lists {component index, count} pairs; for example, enchant 0 needs 8 Luck, 3
     * Elastic and 3 Elemental components.
     */
    private static final int[][][] EN_COST = {
            { { 1, 8 }, { 3, 3 }, { 4, 3 } },
            { { 1, 15 }, { 2, 10 }, { 4, 15 }, { 5, 1 } },
            { { 1, 20 }, { 4, 35 }, { 0, 5 }, { 5, 4 } }
    };

    /**
     * The fields from here down are overwritten by `receive` and read by the draw methods; `tab`,
     * `sel`, `pick` and `infoPick` are clamped on arrival so they can index the arrays.
     */
    private int tab;
    private int sel;
    private int amount = 1;
    private String mode = "1";
    /**
     * Owned counts: dormant stones, shards per stone type (`haveShards`, indexed like `SHARD_ID`)
     * and components (`comps`, indexed like `COMP`).
     */
    private int haveDormant;
    private final int[] haveShards = new int[3];
    private int level = 1;
    private final int[] comps = new int[6];
    /**
     * A `weapon` of 0 or below means the slot is empty, and `current` is an enchant index that is
     * used only when it is within 0–2.
     */
    private int weapon = -1;
    private int current = -1;
    private int pick;
    /**
     * A value of -1 means no material is chosen and the info tab shows a hint instead of items.
     */
    private int infoPick = -1;
    /**
     * Rows are {item id, min, max} with max ≥ min and id > 0, built by `receive`.
     */
    private int[][] infoItems = new int[0][];
    /**
     * Screen rectangle of the weapon panel, set in `drawEnchants`. While it is still 0×0 every
     * drop is rejected, because the right-edge test always fails.
     */
    private int dropX;
    private int dropY;
    private int dropW;
    private int dropH;

    public ElementalistPanel() {
        super(ROOT);
    }

    /**
     * Returns `fallback` when the index is past the end or the trimmed text does not parse, so " 7
     * " gives 7 while "" or "x" gives `fallback`.
     */
    private static int num(String[] p, int i, int fallback) {
        if (i >= p.length) return fallback;
        try {
            return Integer.parseInt(p[i].trim());
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Fills every slot of `out`: "5,,2" into three slots gives {5,0,2}, a shorter list pads with
     * 0, and extra values are ignored.
     */
    private static void list(String[] p, int i, int[] out) {
        String[] bits = i < p.length ? p[i].split(",", -1) : new String[0];
        for (int k = 0; k < out.length; k++) out[k] = num(bits, k, 0);
    }

    /** Parses the pipe-separated panel state. */
    @Override
    protected void receive(String msg) {
        // The limit of -1 keeps trailing empty fields, so field positions 0–12 stay aligned even
        // when the last values are blank.
        String[] p = msg.split("\\|", -1);
        // Out-of-range values are pinned to the nearest end: "9" becomes tab 3 and an unreadable
        // value becomes 0.
        tab = Math.max(0, Math.min(TABS.length - 1, num(p, 0, 0)));
        sel = Math.max(0, Math.min(STONE.length - 1, num(p, 1, 0)));
        // `amount` is never below 1, so a message of "0" or "-5" shows as 1.
        amount = Math.max(1, num(p, 2, 1));
        // `mode` is kept verbatim; if it matches no label in `AMOUNTS`, no amount button is
        // highlighted.
        mode = p.length > 3 ? p[3].trim() : "1";
        haveDormant = num(p, 4, 0);
        list(p, 5, haveShards);
        level = num(p, 6, 1);
        list(p, 7, comps);
        // `weapon` and `current` are not clamped here; `drawEnchants` checks `current` against the
        // size of `EN` before indexing.
        weapon = num(p, 8, -1);
        current = num(p, 9, -1);
        pick = Math.max(0, Math.min(EN.length - 1, num(p, 10, 0)));
        // Clamped to -1–5, so a negative value always means no selection.
        infoPick = Math.max(-1, Math.min(COMP.length - 1, num(p, 11, -1)));

        // Entries of "id:min:max" separated by ';'
        String drops = p.length > 12 ? p[12].trim() : "";
        // A row without a usable id above zero is dropped, a missing max defaults to min, and a
        // max below min is raised to it: "123:2" gives {123,2,2}, "55:5:3" gives {55,5,5}, and
        // ":1:2" is skipped.
        String[] rows = drops.isEmpty() ? new String[0] : drops.split(";");
        int[][] parsed = new int[rows.length][];
        int n = 0;
        for (String row : rows) {
            String[] bits = row.split(":");
            int id = num(bits, 0, -1);
            int lo = num(bits, 1, 0);
            int hi = num(bits, 2, lo);
            if (id <= 0) continue;
            parsed[n++] = new int[] { id, lo, Math.max(lo, hi) };
        }
        // Trims the slots left unfilled by skipped rows.
        infoItems = Arrays.copyOf(parsed, n);
    }

    /** Runs the inventory item's first option when a weapon is dropped on the weapon slot. */
    public static boolean dropWeapon(int item, int slot) {
        // Gives up (returns false) unless this panel is open, the slot is not negative, the
        // enchant tab is showing, `mouseX` is not negative, `mouseSeenFrame` equals `frame`, and
        // the pointer is inside the half-open drop rectangle, with its right and bottom edges
        // excluded.
        Panel panel = PanelHost.of(ROOT);
        if (!(panel instanceof ElementalistPanel p) || Client.openInterfaceID != ROOT
                || slot < 0
                || p.tab != 2
                || p.mouseX < 0
                || p.mouseSeenFrame != p.frame
                || p.mouseX < p.dropX
                || p.mouseY < p.dropY
                || p.mouseX >= p.dropX + p.dropW
                || p.mouseY >= p.dropY + p.dropH) return false;
        // Acts on the item through the inventory container's first option and reports that the
        // drop was consumed.
        PanelHost.firstOption(INVENTORY, item, slot);
        return true;
    }

    /**
     * The sprite may be null; `drawIcon` and the enchant tiles both check for that before drawing.
     */
    private static Sprite comp(int i) {
        return ElementalistArt.flat("component_" + COMP_FILE[i]);
    }

    private static Sprite enIcon(int i) {
        return ElementalistArt.flat("enchant_" + EN_FILE[i]);
    }

    /**
     * Centres a 32×32 sprite in a w×h box; floorDiv keeps rounding consistent when the box is
     * smaller, and the audit entry is recorded even when the sprite is null.
     */
    private void drawIcon(Ui ui, Sprite sprite, int x, int y, int w, int h, String key) {
        int sx = x + Math.floorDiv(w - 32, 2);
        int sy = y + Math.floorDiv(h - 32, 2);
        if (sprite != null) ui.canvas.draw(sprite, sx, sy);
        ui.audit(key, x, y, w, h, sx, sy, 32, 32, 1, 1);
    }

    private void item(Ui ui, int id, int n, int x, int y, int w, int h, String key) {
        ui.icon(id, n, null, 0, x, y, w, h, 1.0, key);
    }

    /**
     * Stones craftable now: each needs one dormant stone and ten shards, so 3 dormant stones and
     * 25 shards give min(3, 2) = 2.
     */
    private int maxCraft() {
        return Math.min(haveDormant, haveShards[sel] / 10);
    }

    @Override
    protected void draw(Ui ui) {
        frame(ui, "Elemental Altar");

        int tw = (TABS.length - 1) * 8;
        for (int w : TAB_W) tw += w;
        int x = 26 + Math.floorDiv(458 - tw, 2);
        for (int i = 0; i < TABS.length; i++) {
            // Tab index 1 gets a different colour and a "coming soon" tip, but it still sends its
            // button id when it is not the current tab.
            boolean soon = i == 1;
            ui.tab(x, 44, TAB_W[i], TABS[i], tab == i, ui.hot("t" + i), 12,
                    soon ? 7035461 : 15245898);
            Hit hit = ui.hit(x, 44, TAB_W[i], 18).key("t" + i)
                    .tip(soon ? TABS[i] + " - coming soon" : TABS[i]);
            int index = i;
            // Only tabs other than the current one get a click option.
            if (tab != i) hit.option(TABS[i], () -> PanelHost.button(TAB_BUTTON + index));
            x += TAB_W[i] + 8;
        }

        // Tabs 3 and 2 have their own methods, tab 1 shows a placeholder, and tab 0 falls through
        // to the crafting layout below.
        if (tab == 3) {
            drawInfo(ui, 66);
            return;
        }
        if (tab == 2) {
            drawEnchants(ui, 66);
            return;
        }
        if (tab != 0) {
            int[] body = ui.panel("inner_tall", 26, 66, 458, 240);
            int h = Ui.TTL2.capHeight + 10 + Ui.RS.capHeight;
            // Vertically centres the title and the line under it, with a 10 px gap between them,
            // inside the returned body rectangle.
            int y0 = body[1] + Math.floorDiv(body[3] - h, 2);
            ui.text(Text.of(TABS[tab], 15909978), Ui.TTL2,
                    body[0], y0, body[2], Ui.TTL2.capHeight, 1, "soon title");
            ui.text(Text.of("Coming soon. New recipes arrive in a later update.", 11836020),
                    Ui.RS, body[0], y0 + Ui.TTL2.capHeight + 10, body[2], Ui.RS.capHeight,
                    1, "soon text");
            return;
        }

        int[] controls = ui.panel("inner_tall", 26, 66, 458, 106);
        // Three 140 px columns make a 420 px grid, centred in the controls panel.
        int gridX = controls[0] + Math.floorDiv(controls[2] - 420, 2);
        // Stone names always reserve two lines
        int nameH = Ui.RSS.capHeight * 2;
        // Tile height is two name lines, 57 px for the icon and spacing, and one effect line.
        int tileH = nameH + 57 + Ui.RSS.capHeight;
        int tileY = controls[1] + Math.floorDiv(controls[3] - tileH, 2);
        for (int i = 0; i < 3; i++) {
            int tileX = gridX + i * 140;
            int midX = tileX + Math.floorDiv(96, 2);
            boolean on = i == sel;
            ui.image(on ? "cell_glow_on" : "cell_glow_off", midX, tileY);
            // An unselected stone under the pointer gets the glow at half strength as a hover cue.
            if (!on && ui.hot("s" + i)) ui.image("cell_glow_on", midX, tileY, 0.5);
            item(ui, STONE_ID[i], 1, midX, tileY, S, S, "stone " + i);
            List<String> name = Ui.wrap(STONE[i], Ui.RSS, 132, 2);
            for (int j = 0; j < name.size(); j++) {
                ui.text(Text.of(name.get(j), on ? 15909978 : 15326400), Ui.RSS,
                        tileX + 4, tileY + S + 5 + j * (Ui.RSS.capHeight + 3),
                        132, Ui.RSS.capHeight, 1, "name " + i + j);
            }
            ui.text(Text.of(EFFECT[i], 11836020), Ui.RSS,
                    tileX + 4, tileY + S + 5 + nameH + 3 + 5,
                    132, Ui.RSS.capHeight, 1, "eff " + i);
            Hit hit = ui.hit(midX, tileY, S, S).key("s" + i).item(STONE_ID[i])
                    .tip(STONE[i] + ": " + EFFECT[i]);
            int index = i;
            // Only unselected stones offer "Select", which sends `STONE_BUTTON` + i.
            if (!on) hit.option("Select", "@lre@" + STONE[i], () -> PanelHost.button(STONE_BUTTON + index));
        }

        int[] left = ui.panel("inner_col", 26, 176, 200, 130);
        ui.header(left[0] + 4, left[1] + 3, left[2] - 8, "Materials");
        // `n` is the batch size used for requirements, the result stack, XP and the craft check.
        int n = Math.max(1, amount);
        String[] mats = { "Dormant Elemental Stone", SHARD[sel] };
        int[] ids = { DORMANT, SHARD_ID[sel] };
        // Each stone takes one dormant stone and ten shards, so an amount of 4 needs 4 and 40.
        int[] req = { n, n * 10 };
        int[] have = { haveDormant, haveShards[sel] };
        int my = left[1] + 21;
        // The rows take 68 px (two 34 px cells), and what is left below the 21 px header is split
        // between them, never less than 2 px.
        int gap = Math.max(2, Math.floorDiv(left[3] - 21 - 68, 2));
        for (int i = 0; i < 2; i++) {
            int top = my + i * (34 + gap);
            // Each material's frame turns green or red on its own count, separate from whether the
            // Craft button is enabled.
            boolean ok = have[i] >= req[i];
            ui.rect(left[0] + 6, top, 34, 34, ok ? 0x1f3a1a : 0x3a1a16,
                    ok ? 0x3fbf3f : 0xbf4a3f);
            item(ui, ids[i], req[i], left[0] + 7, top + 1, 32, 32, "mat " + i);
            ui.hit(left[0] + 6, top, 34, 34).item(ids[i]).tip(mats[i]);
            int tx = left[0] + 46;
            int tw2 = left[0] + left[2] - 6 - tx;
            ui.text(Text.of(Ui.fit(mats[i], Ui.RSS, tw2), 15326400), Ui.RSS,
                    tx, top + 6, tw2, Ui.RSS.capHeight, 0, "mn " + i);
            ui.text(Text.of("Need " + Ui.fmt(req[i]), 11836020), Ui.RSS,
                    tx, top + 6 + Ui.RSS.capHeight + 6, tw2, Ui.RSS.capHeight,
                    0, "mneed " + i);
            // Sits at the same y as the "Need" text, with final argument 2 instead of 0, so both
            // share one line.
            ui.text(Text.of("Have " + Ui.fmt(have[i]), ok ? 8378474 : 14704714), Ui.RSS,
                    tx, top + 6 + Ui.RSS.capHeight + 6, tw2,
                    Ui.RSS.capHeight, 2, "mhave " + i);
        }

        int[] center = ui.panel("inner_col", 230, 176, 118, 130);
        ui.header(center[0] + 4, center[1] + 3, center[2] - 8, "Result");
        List<String> result = Ui.wrap(STONE[sel], Ui.RSS, center[2] - 8, 2);
        // The block is a 36 px well, a 5 px gap, the wrapped name lines, a 3 px gap and one line
        // of text, centred beneath the 17 px header.
        int blockH = 36 + 5 + result.size() * (Ui.RSS.capHeight + 3) + 3 + Ui.RSS.capHeight;
        int by = center[1] + 17 + Math.floorDiv(center[3] - 17 - blockH, 2);
        int mx = center[0] + Math.floorDiv(center[2] - 36, 2);
        ui.well(mx, by, 36, 36);
        item(ui, STONE_ID[sel], n, mx + 2, by + 2, 32, 32, "res icon");
        ui.hit(mx, by, 36, 36).item(STONE_ID[sel]).tip(STONE[sel]);
        for (int i = 0; i < result.size(); i++) {
            ui.text(Text.of(result.get(i), 15909978), Ui.RSS,
                    center[0] + 4, by + 36 + 5 + i * (Ui.RSS.capHeight + 3),
                    center[2] - 8, Ui.RSS.capHeight, 1,
                    "res name " + i);
        }
        ui.text(Text.of("Always succeeds", 8378474), Ui.RSS,
                center[0] + 4,
                by + 36 + 5 + result.size() * (Ui.RSS.capHeight + 3) + 3,
                center[2] - 8, Ui.RSS.capHeight, 1,
                "res safe");

        int[] right = ui.panel("inner_col", 352, 176, 132, 130);
        ui.header(right[0] + 4, right[1] + 3, right[2] - 8, "Amount");
        ui.well(right[0] + 4, right[1] + 22, right[2] - 8, 18);
        ui.text(Text.of(Ui.fmt(n), 16051420), Ui.RS,
                right[0] + 4, right[1] + 26, right[2] - 8, Ui.RS.capHeight,
                1, "amt");
        int ay = right[1] + 44;
        int second = 2;
        // Four equal buttons take the panel width minus 14; the start x centres them together with
        // three 2 px gaps.
        int width = Math.floorDiv(right[2] - 14, AMOUNTS.length);
        int ax = right[0] + 4
                + Math.floorDiv(right[2] - 8 - (width * AMOUNTS.length + second * 3), 2);
        for (int i = 0; i < AMOUNTS.length; i++) {
            // The button whose label equals `mode` stays lit; for example, a mode of "X" lights
            // the third button.
            boolean on = mode.equals(AMOUNTS[i]);
            int bx = ax + i * (width + second);
            ui.button("btn44", bx, ay, width, AMOUNTS[i], on || ui.hot("a" + i), false);
            Hit hit = ui.hit(bx, ay, width, 16).key("a" + i)
                    .tip(i == 2 ? "Enter an amount"
                            : i == 3 ? "As many as you can make" : "Make " + AMOUNTS[i]);
            int index = i;
            hit.option(i == 2 ? "Enter amount" : "Set amount " + AMOUNTS[i], () -> PanelHost.button(AMOUNT_BUTTON + index));
        }

        int xpY = ay + 22;
        // 75 XP per stone, computed as a long, so an amount of 10 shows 750.
        long xp = n * 75L;
        // Crafting is enabled only when the batch fits what the materials allow; an amount of 4
        // with `maxCraft()` of 2 greys the button, drops the Craft option and changes the tip.
        boolean can = n <= maxCraft();
        ui.text(Text.of("XP", 15245898), Ui.RSS,
                right[0] + 6, xpY, right[2] - 12, Ui.RSS.capHeight, 0, "xp l");
        ui.text(Text.of(Ui.fmt(xp), 16051420), Ui.RSS,
                right[0] + 6, xpY, right[2] - 12, Ui.RSS.capHeight, 2, "xp v");
        int cx = right[0] + Math.floorDiv(right[2] - 90, 2);
        int cy = right[1] + right[3] - 18;
        ui.button("btn90", cx, cy, 90, "Craft", can && ui.hot("craft"), !can);
        Hit hit = ui.hit(cx, cy, 90, 16).key("craft")
                .tip(can ? "Craft " + Ui.fmt(n) + " x " + STONE[sel]
                        : "You do not have the materials");
        if (can) hit.option("Craft", "@lre@" + STONE[sel], () -> PanelHost.button(CRAFT_BUTTON));
    }

    private void drawInfo(Ui ui, int top) {
        // The panel runs from `top` to y 306, the same bottom edge as the other tabs (240 px when
        // `top` is 66).
        int h = 306 - top;
        int[] left = ui.panel("inner_col", 26, top, 150, h);
        ui.header(left[0] + 4, left[1] + 3, left[2] - 8, "Materials");
        int cw = Math.floorDiv(left[2], 2);
        int rh = Ui.RSS.capHeight + 48;
        int gh = rh * 3 - 10;
        int gy = left[1] + 17 + Math.floorDiv(left[3] - 17 - gh, 2);
        for (int i = 0; i < COMP.length; i++) {
            // Two columns by three rows: `i % 2` picks the column and `i / 2` the row, so i = 3
            // lands in column 1, row 1.
            int x = left[0] + i % 2 * cw;
            int ix = x + Math.floorDiv(cw - 34, 2);
            int y = gy + i / 2 * rh;
            boolean on = i == infoPick;
            // A frame is drawn behind the selected material or the one under the pointer, in a
            // different colour for each case.
            if (on || ui.hot("m" + i)) {
                ui.rect(ix - 2, y - 2, 38, 38, 0x4a3a22,
                        on ? 15909978 : 9072186);
            }
            ui.well(ix, y, 34, 34);
            drawIcon(ui, comp(i), ix + 1, y + 1, 32, 32, "icomp " + i);
            ui.text(Text.of(COMP[i], on ? 15909978 : 15326400), Ui.RSS,
                    x, y + 34 + 4, cw, Ui.RSS.capHeight, 1, "iname " + i);
            Hit hit = ui.hit(ix, y, 34, 34).key("m" + i)
                    .tip("Show items that dissolve into " + COMP[i] + " Components");
            int index = i;
            if (!on) hit.option("Select", "@lre@" + COMP[i], () -> PanelHost.button(INFO_BUTTON + index));
        }

        int[] right = ui.panel("inner_col", 180, top, 304, h);
        ui.header(right[0] + 4, right[1] + 3, right[2] - 8,
                infoPick < 0 ? "Dissolving" : COMP[infoPick] + " Components");
        int bodyTop = right[1] + 23;
        int bodyHeight = right[1] + right[3] - bodyTop;
        // With no material chosen, a wrapped hint of up to three lines is centred in the body
        // instead of the item grid.
        if (infoPick < 0) {
            List<String> hint = Ui.wrap("Click a material to display what items can be dissolved for it & amounts",
                    Ui.RS, right[2] - 40, 3);
            int blockH = hint.size() * (Ui.RS.capHeight + 6);
            int y = bodyTop + Math.floorDiv(bodyHeight - blockH + 6, 2);
            for (int i = 0; i < hint.size(); i++) {
                ui.text(Text.of(hint.get(i), 11836020), Ui.RS,
                        right[0], y + i * (Ui.RS.capHeight + 6), right[2],
                        Ui.RS.capHeight, 1, "ihint " + i);
            }
            return;
        }

        int cW = Math.floorDiv(right[2] - 4, 6);
        int cH = 34 + 7 + Ui.RSS.capHeight;
        // Six columns, with as many rows as fit the body height (at least one); items beyond rows
        // × 6 are not drawn and are recorded in `auditFailures`.
        int rows = Math.max(1, Math.floorDiv(bodyHeight - 2 + 4, cH));
        int count = Math.min(infoItems.length, rows * 6);
        if (count < infoItems.length) {
            ui.auditFailures.add("info grid overflow " + infoItems.length + " > " + count);
        }
        for (int i = 0; i < count; i++) {
            int[] it = infoItems[i];
            int id = it[0];
            int lo = it[1];
            int hi = it[2];
            int x = right[0] + 2 + i % 6 * cW;
            int ix = x + Math.floorDiv(cW - 34, 2);
            int y = bodyTop + i / 6 * cH;
            ui.well(ix, y, 34, 34);
            item(ui, id, 1, ix + 1, y + 1, 32, 32, "iitem " + i);
            // Shows a single number when min equals max, otherwise a range such as "2-5".
            String amt = lo == hi ? String.valueOf(lo) : lo + "-" + hi;
            ui.text(Text.of(amt, 15909978), Ui.RSS,
                    x, y + 34 + 3, cW, Ui.RSS.capHeight, 1, "iamt " + i);
            // The singular "Component" is used only when the maximum is 1.
            ui.hit(ix, y, 34, 34).item(id).tip(Names.of(id) + ": " + amt + " "
                    + COMP[infoPick] + (hi == 1 ? " Component" : " Components"));
        }
    }

    private void drawEnchants(Ui ui, int top) {
        // `has` needs a positive item id, and `have` makes sure `current` can index `EN`.
        boolean has = weapon > 0;
        boolean have = current >= 0 && current < EN.length;
        int[] left = ui.panel("inner_col", 26, top, 150, 136);
        int cw = Math.floorDiv(left[2], 2);
        // Three rows of 34 px with 4 px gaps (110 px) are centred vertically in the component
        // panel.
        int startY = left[1] + Math.floorDiv(left[3] - (34 * 3 + 4 * 2), 2);
        for (int i = 0; i < COMP.length; i++) {
            int x = left[0] + i % 2 * cw;
            int ix = x + 2;
            int y = startY + i / 2 * (34 + 4);
            ui.well(ix, y, 34, 34);
            drawIcon(ui, comp(i), ix + 1, y + 1, 32, 32, "comp " + i);
            // Each count sits to the right of its icon, vertically centred on it, with its width
            // running to that column's right edge.
            ui.text(Text.of(Ui.fmt(comps[i]), comps[i] > 0 ? 15909978 : 7299666), Ui.RS,
                    x + 8 + 34 - 1, y + 17 - Math.floorDiv(Ui.RS.capHeight, 2),
                    left[0] + (i % 2 + 1) * cw - (x + 8 + 34 - 1), Ui.RS.capHeight,
                    0, "camt " + i);
            ui.hit(ix, y, 34, 34).tip(COMP[i] + " Component");
        }

        // The weapon panel starts 4 px below the 136 px component panel and runs to y 306.
        int wy = top + 140;
        int wh = 306 - wy;
        int[] weaponPanel = ui.panel("inner_col", 26, wy, 150, wh);
        // Stores the panel's outer rectangle (the arguments passed in, not the returned inner
        // rectangle) for `dropWeapon` to test against.
        dropX = 26;
        dropY = wy;
        dropW = 150;
        dropH = wh;
        ui.header(weaponPanel[0] + 4, weaponPanel[1] + 3, weaponPanel[2] - 8, "Weapon");
        ui.well(weaponPanel[0] + 4, weaponPanel[1] + 21, 34, 34);
        int tx = weaponPanel[0] + 44;
        int tw = weaponPanel[0] + weaponPanel[2] - 4 - tx;
        if (has) {
            String n = Names.of(weapon);
            item(ui, weapon, 1, weaponPanel[0] + 5, weaponPanel[1] + 22, 32, 32, "weapon");
            List<String> lines = Ui.wrap(n, Ui.RSS, tw, 2);
            for (int i = 0; i < lines.size(); i++) {
                ui.text(Text.of(lines.get(i), 15909978), Ui.RSS,
                        tx, weaponPanel[1] + 27 + i * (Ui.RSS.capHeight + 4), tw,
                        Ui.RSS.capHeight, 0, "wname " + i);
            }
            // With a weapon in place the slot offers "Remove", which sends `REMOVE_WEAPON_BUTTON`.
            ui.hit(weaponPanel[0] + 4, weaponPanel[1] + 21, 34, 34).key("weapon")
                    .item(weapon).tip(n)
                    .option("Remove", "@lre@" + n, () -> PanelHost.button(REMOVE_WEAPON_BUTTON));
        } else {
            ui.text(Text.of("Drag a weapon", 15326400), Ui.RSS,
                    tx, weaponPanel[1] + 27, tw, Ui.RSS.capHeight, 0, "wh1");
            ui.text(Text.of("here or click it", 11836020), Ui.RSS,
                    tx, weaponPanel[1] + 27 + Ui.RSS.capHeight + 4, tw,
                    Ui.RSS.capHeight, 0, "wh2");
            ui.hit(weaponPanel[0] + 4, weaponPanel[1] + 21, 34, 34)
                    .tip("Drag a weapon from your inventory onto this slot, or click it in your inventory.");
        }
        // Empty when there is no weapon; otherwise it shows the current enchant, or that there is
        // none.
        ui.text(Text.of(!has ? "" : have ? "Enchant: " + EN[current] : "No enchant yet",
                        have ? 8378474 : 7299666), Ui.RSS,
                weaponPanel[0] + 4, weaponPanel[1] + 60, weaponPanel[2] - 8,
                Ui.RSS.capHeight, 0, "wcur");

        int[] right = ui.panel("inner_col", 180, top, 304, 90);
        // Five equal columns, of which only the first three hold enchants.
        int cW = Math.floorDiv(right[2], 5);
        int tileY = right[1] + Math.floorDiv(right[3] - (Ui.RSS.capHeight + 51 + Ui.RSS.capHeight), 2);
        for (int i = 0; i < 5; i++) {
            int x = right[0] + i * cW;
            int ix = x + Math.floorDiv(cW - 44, 2);
            if (i >= EN.length) {
                // Placeholder slots for enchants that are not available yet
                ui.image("cell_glow_off", ix, tileY, 0.4);
                ui.text(Text.of("Soon", 7299666), Ui.RSS, x, tileY + 47, cW, Ui.RSS.capHeight, 1, "soon " + i);
                continue;
            }
            boolean on = i == pick;
            // A locked enchant's icon is drawn at 0.35 alpha and its level text changes colour,
            // but it can still be selected.
            boolean locked = level < EN_LEVEL[i];
            ui.image(on ? "cell_glow_on" : "cell_glow_off", ix, tileY);
            if (!on && ui.hot("e" + i)) ui.image("cell_glow_on", ix, tileY, 0.5);
            Sprite icon = enIcon(i);
            if (icon != null) {
                ui.canvas.draw(icon, ix + Math.floorDiv(44 - 32, 2),
                        tileY + Math.floorDiv(44 - 32, 2), locked ? 0.35 : 1.0);
            }
            ui.text(Text.of(EN[i], on ? 15909978 : 15326400), Ui.RSS, x,
                    tileY + (44 + 3), cW, Ui.RSS.capHeight, 1, "en " + i);
            ui.text(Text.of("Level " + EN_LEVEL[i], locked ? 14704714 : 11836020), Ui.RSS,
                    x, tileY + (44 + 3) + Ui.RSS.capHeight + 4,
                    cW, Ui.RSS.capHeight, 1, "enl " + i);
            Hit hit = ui.hit(ix, tileY, 44, 44).key("e" + i)
                    .tip(EN[i] + ": " + EN_EFFECT[i]);
            int idx = i;
            if (!on) hit.option("Select", "@lre@" + EN[i], () -> PanelHost.button(ENCHANT_SELECT_BUTTON + idx));
        }

        // The detail panel starts 94 px below `top`, under the 90 px selector row, and ends at y
        // 306.
        int dy = top + 94;
        int[] body = ui.panel("inner_col", 180, dy, 304, 306 - dy);
        ui.header(body[0] + 4, body[1] + 3, body[2] - 8, EN[pick]);
        int cx = body[0] + 4;
        int w = body[2] - 8;
        int y = body[1] + 22;
        List<String> eff = Ui.wrap(EN_EFFECT[pick], Ui.RS, w, 2);
        for (int i = 0; i < eff.size(); i++) {
            ui.text(Text.of(eff.get(i), 15326400), Ui.RS,
                    cx, y + i * (Ui.RS.capHeight + 5), w, Ui.RS.capHeight,
                    1, "eff " + i);
        }
        // The effect text always reserves two lines
        y += 2 * (Ui.RS.capHeight + 5) + 1;
        // `twoLine` is true when the player's level is below the selected enchant's requirement;
        // it colours the level text and blocks enchanting.
        boolean twoLine = level < EN_LEVEL[pick];
        ui.text(Text.of("Needs level " + EN_LEVEL[pick], twoLine ? 14704714 : 11836020), Ui.RSS,
                cx, y, w, Ui.RSS.capHeight, 0, "lvl");
        ui.text(Text.of(Ui.fmt(EN_XP[pick]) + " XP", 11836020), Ui.RSS,
                cx, y, w, Ui.RSS.capHeight, 2, "xp");
        // The replace warning appears only when a weapon is in place, it has a valid enchant, and
        // that enchant differs from the selection.
        if (has && have && current != pick) {
            ui.text(Text.of("Replaces " + EN[current], 15245898), Ui.RSS,
                    cx, y, w, Ui.RSS.capHeight, 1, "replace");
        }
        y += Ui.RSS.capHeight + 5;
        int sep = 4;
        int[][] costs = EN_COST[pick];
        // Each cost cell is 64 px wide (34 icon + 3 + 27 text); three costs with 4 px gaps take
        // 200 px, centred in the body width.
        int ux = cx + Math.floorDiv(w - (64 * costs.length + sep * (costs.length - 1)), 2);
        // `ok` starts from having a weapon and meeting the level, then is ANDed with every cost
        // row, so one short component disables the button.
        boolean ok = has && !twoLine;
        for (int i = 0; i < costs.length; i++) {
            int id = costs[i][0];
            int request = costs[i][1];
            int x = ux + i * (64 + sep);
            boolean enough = comps[id] >= request;
            ok &= enough;
            ui.rect(x, y, 34, 34, enough ? 0x1f3a1a : 0x3a1a16,
                    enough ? 0x3fbf3f : 0xbf4a3f);
            drawIcon(ui, comp(id), x + 1, y + 1, 32, 32, "cost " + i);
            ui.text(Text.of(Ui.fmt(request), 16051420), Ui.RS,
                    x + 34 + 3, y + 5, 27, Ui.RS.capHeight, 0, "cneed " + i);
            ui.text(Text.of(Ui.fmt(comps[id]), enough ? 8378474 : 14704714), Ui.RSS,
                    x + 34 + 3, y + 5 + Ui.RS.capHeight + 7, 27,
                    Ui.RSS.capHeight, 0, "chave " + i);
            ui.hit(x, y, 34, 34).tip(COMP[id] + " Component: need " + Ui.fmt(request)
                    + ", have " + Ui.fmt(comps[id]));
            ui.audit("costcell " + i, body[0], body[1], body[2], body[3],
                    x, y, 34 + 3 + 27, 34, 0, 3);
        }
        int by = body[1] + body[3] - 18;
        ui.button("btn90", body[0] + Math.floorDiv(body[2] - 90, 2), by, 90,
                "Enchant", ok && ui.hot("enchant"), !ok);
        Hit hit = ui.hit(body[0] + Math.floorDiv(body[2] - 90, 2), by, 90, 16)
                .key("enchant");
        // The tip gives the first blocking reason in order: no weapon, then level, then
        // components; otherwise it describes the enchant.
        String reason = !has ? "Add a weapon first"
                : twoLine ? "You need level " + EN_LEVEL[pick] + " Elementalist"
                : !ok ? "You do not have the components"
                : "Enchant your " + Names.of(weapon) + " with " + EN[pick];
        hit = hit.tip(reason);
        if (ok) hit.option("Enchant", "@lre@" + Names.of(weapon), () -> PanelHost.button(ENCHANT_BUTTON));
        ui.audit("btn", body[0], body[1], body[2], body[3],
                body[0] + Math.floorDiv(body[2] - 90, 2), by, 90, 16,
                1, 3);
        // Records a layout failure when the cost row's bottom comes within 20 px of the panel
        // bottom, where the button sits.
        if (y + 34 > body[1] + body[3] - 20) ui.auditFailures.add("cost overlaps button");
    }
}
