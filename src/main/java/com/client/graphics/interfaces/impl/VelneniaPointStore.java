/*
 * Builds the point store window under root id 41000. It has a framed title bar with a close
 * button, a category column with a points readout, a scrollable 6×5 item grid, and a detail strip
 * with the selected item, its cost and a purchase button. build stores the fonts for text(),
 * resets the rectangle pool, then builds cells, grid, categories and root, so each container is
 * assembled after the components it lists. Plain rectangles come from shared(), which reuses one
 * id per distinct shape and colour. Each container gathers its children in a Layout and declares
 * them in done().
 */
package com.client.graphics.interfaces.impl;

import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

public final class VelneniaPointStore extends RSInterface {

    /**
     * Ids form fixed blocks. Category widgets take two each from 41005 to 41012. Cell layers,
     * buttons, highlights and prices each take 30 consecutive ids from 41030, 41060, 41090 and
     * 41120, ending at 41149, just below the art pool.
     */
    public static final int ROOT = 41000;
    public static final int TITLE = 41004;
    public static final int CLOSE = 41001;
    private static final int CLOSE_HOVER = 41002;
    private static final int CLOSE_HOVER_SPRITE = 41003;
    public static final int POINTS_LABEL = 41013;
    public static final int POINTS = 41014;
    public static final int HEAD = 41015;
    public static final int GRID = 41016;
    public static final int ITEMS = 41017;
    public static final int DETAIL_ITEM = 41018;
    public static final int DETAIL_NAME = 41019;
    public static final int DETAIL_DESCRIPTION = 41020;
    public static final int COST_LABEL = 41021;
    public static final int COST = 41022;
    public static final int PURCHASE = 41023;
    public static final int PURCHASE_LABEL = 41024;
    public static final int SHORT_LABEL = 41025;
    public static final int CATEGORY_BUTTON = 41005;
    public static final int CATEGORY_SELECTED = 41007;
    public static final int CATEGORY_ICON = 41009;
    public static final int CATEGORY_LABEL = 41011;
    public static final int CELL_LAYER = 41030;
    public static final int CELL_BUTTON = 41060;
    public static final int CELL_HIGHLIGHT = 41090;
    public static final int CELL_PRICE = 41120;

    /**
     * CATEGORIES above 2 or CELLS above 30 would run each block into the next block's ids.
     */
    public static final int CATEGORIES = 2;
    public static final int ROWS = 5;
    public static final int COLUMNS = 6;
    public static final int CELLS = ROWS * COLUMNS;

    private static final int WINDOW = 0x3E3529;
    private static final int PANEL = 0x2B241C;
    private static final int PANEL_RING = 0x5F513E;
    private static final int WELL = 0x1F1A14;
    private static final int EDGE = 0x120F0B;
    private static final int POINTS_RING = 0x4A3F31;
    private static final int SELECTED_RING = 0x8A7558;
    private static final int CELL_RING = 0x3B3226;
    private static final int CELL_HOVER = 0x7A6648;
    private static final int BUTTON_RING = 0x5D503F;
    private static final int BUTTON_HOVER = 0x54473A;
    private static final int PURCHASE_RING = 0x6A5A45;
    private static final int PURCHASE_FILL = 0x463B2F;
    private static final int PURCHASE_HOVER = 0x564838;
    private static final int BUTTON = 0x443A2E;
    private static final int SELECTED = 0x5D4F3D;
    private static final int LABEL = 0xE6DCCB;
    private static final int ORANGE = 0xFF981F;
    private static final int MUTED = 0xCFC3AD;
    private static final int GREEN = 0x0DC10D;
    private static final int RED = 0xFF3030;
    private static final int WHITE = 0xFFFFFF;

    private static final int SMALL = 0;
    private static final int REGULAR = 1;
    private static final int BOLD = 2;

    private static final int WINDOW_X = 2;
    private static final int WINDOW_Y = 3;
    private static final int WINDOW_W = 507;
    private static final int WINDOW_H = 327;
    private static final int INNER_W = WINDOW_W - 4;
    private static final int TITLE_Y = 8;
    private static final int CLOSE_X = WINDOW_W - 26;
    private static final int CLOSE_Y = 7;

    private static final int PANEL_Y = 30;
    private static final int LEFT_X = 6;
    private static final int LEFT_W = 104;
    private static final int LEFT_H = 287;
    private static final int RIGHT_X = 116;
    private static final int RIGHT_W = 381;
    private static final int RIGHT_H = 207;
    private static final int HEAD_X = RIGHT_X + 5;
    private static final int HEAD_Y = 37;
    private static final int GRID_X = RIGHT_X + 6;
    private static final int GRID_Y = 59;
    private static final int GRID_W = RIGHT_W - 28;
    private static final int GRID_H = 172;

    private static final int POINTS_X = 13;
    private static final int POINTS_Y = 266;
    private static final int POINTS_H = 44;
    private static final int POINTS_LABEL_Y = 8;
    private static final int POINTS_VALUE_Y = 23;
    private static final int BUTTON_X = 13;
    private static final int BUTTON_Y = 37;
    private static final int BUTTON_STEP = 34;
    private static final int BUTTON_W = 90;
    private static final int BUTTON_H = 28;

    private static final int DETAIL_Y = 243;
    private static final int DETAIL_H = 74;
    private static final int ICON_BOX_X = RIGHT_X + 12;
    private static final int ICON_BOX_Y = DETAIL_Y + 12;
    private static final int ICON_BOX = 50;
    private static final int TEXT_X = ICON_BOX_X + ICON_BOX + 10;
    private static final int NAME_Y = DETAIL_Y + 21;
    private static final int DESCRIPTION_Y = DETAIL_Y + 42;
    private static final int COST_W = 104;
    /**
     * With these values COST_X is 116 + 381 − 104 − 12 = 381 and TEXT_X is 188, so the name and
     * description get 381 − 188 − 8 = 185 pixels of width.
     */
    private static final int COST_X = RIGHT_X + RIGHT_W - COST_W - 12;
    private static final int COST_LABEL_Y = DETAIL_Y + 12;
    private static final int COST_Y = COST_LABEL_Y + 11;
    private static final int PURCHASE_H = 22;
    /**
     * PURCHASE_Y works out to 283: the bottom of the detail panel, less the button height and a
     * 12-pixel margin. SHORT_LABEL_Y, at 285, puts the shortfall text over the same area.
     */
    private static final int PURCHASE_Y = DETAIL_Y + DETAIL_H - PURCHASE_H - 12;
    private static final int PURCHASE_LABEL_Y = PURCHASE_Y + 4;
    private static final int SHORT_LABEL_Y = DETAIL_Y + 42;

    private static final int CELL_STEP = 59;
    private static final int CELL = 54;
    private static final int CELL_ICON_X = 11;
    private static final int CELL_ICON_Y = 4;
    private static final int PRICE_Y = 41;

    /**
     * Fifty ids are reserved for shared rectangles; shared() throws once they are used up.
     */
    private static final int ART_START = 41150;
    private static final int ART_END = 41199;

    private static TextDrawingArea[] fonts;
    /**
     * Maps a rectangle key to the art id already created for it.
     */
    private static final Map<String, Integer> art = new HashMap<String, Integer>();
    private static int nextArt;

    public static void build(TextDrawingArea[] p) {
        fonts = p;
        // Clearing the map and resetting nextArt lets a repeated build reissue the same art ids
        // from 41150 instead of running past ART_END.
        art.clear();
        nextArt = ART_START;
        buildCells();
        buildGrid();
        buildCategories();
        buildRoot();
    }

    private static void buildRoot() {
        RSInterface root = addInterface(ROOT);
        // The capacity is 64 and the code below adds 47 children; done() declares only the number
        // actually added.
        Layout r = new Layout(root, 64);
        // Two EDGE outlines one pixel apart, plus an inset fill, form the window frame. Every
        // other child is placed at its layout constant plus 4 on x and 5 on y.
        r.add(outline(WINDOW_W, WINDOW_H, EDGE), 2, 3);
        r.add(outline(WINDOW_W - 2, WINDOW_H - 2, EDGE), 3, 4);
        r.add(fill(INNER_W, WINDOW_H - 4, WINDOW), 4, 5);

        text(TITLE, "Velnenia Point Store", BOLD, ORANGE, true, INNER_W);
        r.add(TITLE, 4, TITLE_Y + 5);

        // CLOSE names CLOSE_HOVER as its hover partner, and both are given the same position
        // below.
        addHoverButton(CLOSE, "Interfaces/CollectionLog/CLOSE", 0, 16, 16,
                "Close", -1, CLOSE_HOVER, 3);
        addHoveredButton(CLOSE_HOVER, "Interfaces/CollectionLog/CLOSE", 1, 16, 16,
                CLOSE_HOVER_SPRITE);
        r.add(CLOSE, CLOSE_X + 4, CLOSE_Y + 5);
        r.add(CLOSE_HOVER, CLOSE_X + 4, CLOSE_Y + 5);

        panel(r, LEFT_X, PANEL_Y, LEFT_W, LEFT_H);

        // Each category adds six children: the clickable rectangle, its inner ring and outer edge,
        // then the selection layer, icon and label, which come after them.
        for (int i = 0; i < CATEGORIES; i++) {
            int y = BUTTON_Y + i * BUTTON_STEP;
            r.add(CATEGORY_BUTTON + i, BUTTON_X + 5, y + 6);
            r.add(outline(BUTTON_W - 2, BUTTON_H - 2, BUTTON_RING), BUTTON_X + 5, y + 6);
            r.add(outline(BUTTON_W, BUTTON_H, EDGE), BUTTON_X + 4, y + 5);
            r.add(CATEGORY_SELECTED + i, BUTTON_X + 4, y + 5);
            r.add(CATEGORY_ICON + i, BUTTON_X + 10, y + 10);
            r.add(CATEGORY_LABEL + i, BUTTON_X + 32, y + 10);
        }

        box(r, POINTS_X, POINTS_Y, BUTTON_W, POINTS_H, POINTS_RING);
        text(POINTS_LABEL, "Velnenia Points", SMALL, ORANGE, true, BUTTON_W);
        r.add(POINTS_LABEL, POINTS_X + 4, POINTS_Y + POINTS_LABEL_Y + 5);
        text(POINTS, "0", BOLD, GREEN, true, BUTTON_W);
        r.add(POINTS, POINTS_X + 4, POINTS_Y + POINTS_VALUE_Y + 5);

        panel(r, RIGHT_X, PANEL_Y, RIGHT_W, RIGHT_H);
        text(HEAD, "Equipment", BOLD, ORANGE, false, RIGHT_W - 28);
        r.add(HEAD, HEAD_X + 4, HEAD_Y + 5);

        r.add(GRID, GRID_X + 4, GRID_Y + 5);

        panel(r, RIGHT_X, DETAIL_Y, RIGHT_W, DETAIL_H);

        box(r, ICON_BOX_X, ICON_BOX_Y, ICON_BOX, ICON_BOX, CELL_RING);
        // A 1×1 container, offset 13 and 14 into the 50-pixel icon box, holds the selected item.
        RSInterface detail = addItemContainer(DETAIL_ITEM, 1, 1, 0, 0, false);
        detail.suppressItemMenu = true;
        detail.hideInvStackSizes = true;
        detail.inkAligned = true;
        r.add(DETAIL_ITEM, ICON_BOX_X + 13, ICON_BOX_Y + 14);

        text(DETAIL_NAME, "None selected", BOLD, WHITE, false, COST_X - TEXT_X - 8);
        r.add(DETAIL_NAME, TEXT_X + 4, NAME_Y + 5);
        text(DETAIL_DESCRIPTION, "Select an item to view details.", SMALL, MUTED, false, COST_X - TEXT_X - 8);
        r.add(DETAIL_DESCRIPTION, TEXT_X + 4, DESCRIPTION_Y + 5);

        text(COST_LABEL, "COST", SMALL, MUTED, true, COST_W);
        r.add(COST_LABEL, COST_X + 4, COST_LABEL_Y + 5);
        text(COST, "-", BOLD, ORANGE, true, COST_W);
        r.add(COST, COST_X + 4, COST_Y + 5);

        hoverRect(PURCHASE, COST_W - 2, PURCHASE_H - 2, PURCHASE_FILL, PURCHASE_HOVER, "Purchase");
        r.add(PURCHASE, COST_X + 5, PURCHASE_Y + 6);
        r.add(outline(COST_W - 2, PURCHASE_H - 2, PURCHASE_RING), COST_X + 5, PURCHASE_Y + 6);
        r.add(outline(COST_W, PURCHASE_H, EDGE), COST_X + 4, PURCHASE_Y + 5);
        text(PURCHASE_LABEL, "Purchase", BOLD, GREEN, true, COST_W);
        r.add(PURCHASE_LABEL, COST_X + 4, PURCHASE_LABEL_Y + 5);

        text(SHORT_LABEL, "Not enough", BOLD, RED, true, COST_W);
        // Starts hidden; it sits over the same area as the purchase button and its label.
        interfaceCache[SHORT_LABEL].interfaceHidden = true;
        r.add(SHORT_LABEL, COST_X + 4, SHORT_LABEL_Y + 5);
        r.done();
    }

    private static void buildCategories() {
        for (int i = 0; i < CATEGORIES; i++) {
            // hoverRect makes the rectangle clickable with the tooltip "Select" and keeps
            // BUTTON_HOVER in secondaryColor.
            hoverRect(CATEGORY_BUTTON + i, BUTTON_W - 2, BUTTON_H - 2, BUTTON, BUTTON_HOVER, "Select");
            RSInterface selected = layer(CATEGORY_SELECTED + i, BUTTON_W, BUTTON_H);
            Layout r = new Layout(selected, 2);
            r.add(fill(BUTTON_W - 4, BUTTON_H - 4, SELECTED), 2, 2);
            r.add(outline(BUTTON_W - 2, BUTTON_H - 2, SELECTED_RING), 1, 1);
            r.done();
            // Only the first category starts marked as selected.
            selected.interfaceHidden = i != 0;

            RSInterface icon = addItemContainer(CATEGORY_ICON + i, 1, 1, 0, 0, false, true, new String[0]);
            icon.suppressItemMenu = true;
            icon.hideInvStackSizes = true;
            icon.inkAligned = true;

            text(CATEGORY_LABEL + i, "", REGULAR, LABEL, true, 56);
        }
    }

    private static void buildGrid() {
        RSInterface grid = layer(GRID, GRID_W, GRID_H);
        // The rows span (5 − 1) × 59 + 54 = 290 pixels, more than the 172-pixel view, so the grid
        // scrolls.
        grid.scrollMax = (ROWS - 1) * CELL_STEP + CELL;
        // The capacity covers the 30 cell layers plus the single item container laid over them.
        Layout r = new Layout(grid, CELLS + 1);
        for (int i = 0; i < CELLS; i++) {
            // Cell i goes to column i % 6 and row i / 6; cell 13, for example, lands at (59, 118).
            r.add(CELL_LAYER + i, (i % COLUMNS) * CELL_STEP, (i / COLUMNS) * CELL_STEP);
        }

        // One container holds all 30 items and is offset by (11, 4) inside the grid; no cell owns
        // its own item.
        RSInterface items = addItemContainer(ITEMS, COLUMNS, ROWS, 27, 27, false);
        items.suppressItemMenu = true;
        items.hideInvStackSizes = true;
        items.inkAligned = true;
        r.add(ITEMS, CELL_ICON_X, CELL_ICON_Y);
        r.done();
    }

    private static void buildCells() {
        for (int i = 0; i < CELLS; i++) {
            int id = CELL_BUTTON + i;
            // Fill and hover colour are both WELL, so the button itself shows no hover change. The
            // visible hover ring comes from the hoverOutline added to the cell layer.
            hoverRect(id, CELL - 2, CELL - 2, WELL, WELL, "Select");
            int hv = CELL_HIGHLIGHT + i;
            RSInterface highlight = layer(hv, CELL, CELL);
            Layout h = new Layout(highlight, 2);
            // Two orange rings, one and two pixels in, form the selection highlight, which starts
            // hidden.
            h.add(outline(CELL - 2, CELL - 2, ORANGE), 1, 1);
            h.add(outline(CELL - 4, CELL - 4, ORANGE), 2, 2);
            h.done();
            highlight.interfaceHidden = true;

            int price = CELL_PRICE + i;
            text(price, "", SMALL, ORANGE, true, CELL);

            RSInterface l = layer(CELL_LAYER + i, CELL, CELL);
            // Exactly five children, in this order: button, edge, hover ring, highlight, then the
            // price text 41 pixels down.
            Layout c = new Layout(l, 5);
            c.add(id, 1, 1);
            c.add(outline(CELL, CELL, EDGE), 0, 0);
            c.add(hoverOutline(CELL - 2, CELL - 2, CELL_RING, CELL_HOVER), 1, 1);
            c.add(hv, 0, 0);
            c.add(price, 0, PRICE_Y);
            c.done();
        }
    }

    /**
     * Adds an EDGE outline, a ring one pixel inside it and a fill two pixels inside, all shifted
     * by the 4/5 root offset. box differs only in taking the ring colour as an argument and
     * filling with WELL.
     */
    private static void panel(Layout r, int x, int y, int w, int h) {
        r.add(outline(w, h, EDGE), x + 4, y + 5);
        r.add(outline(w - 2, h - 2, PANEL_RING), x + 5, y + 6);
        r.add(fill(w - 4, h - 4, PANEL), x + 6, y + 7);
    }

    private static void box(Layout r, int x, int y, int w, int h, int ring) {
        r.add(outline(w, h, EDGE), x + 4, y + 5);
        r.add(outline(w - 2, h - 2, ring), x + 5, y + 6);
        r.add(fill(w - 4, h - 4, WELL), x + 6, y + 7);
    }

    private static RSInterface layer(int id, int w, int h) {
        RSInterface i = addInterface(id);
        i.width = w;
        i.height = h;
        return i;
    }

    /**
     * Needs fonts to have been set by build. The new widget is read back from interfaceCache to
     * set its width and ink alignment.
     */
    private static void text(int id, String value, int font, int color, boolean centered, int width) {
        addText(id, value, fonts, font, color, centered, true);
        RSInterface t = interfaceCache[id];
        t.inkAligned = true;
        t.width = width;
    }

    /**
     * Turns a filled rectangle into a clickable one (action type 1) with a tooltip, and stores the
     * hover colour in secondaryColor.
     */
    private static void hoverRect(int id, int w, int h, int color, int hover, String tip) {
        addRectangle(id, w, h, color, 0, true);
        RSInterface r = interfaceCache[id];
        r.secondaryColor = hover;
        r.atActionType = 1;
        r.tooltip = tip;
    }

    private static int hoverOutline(int w, int h, int color, int hover) {
        // The key starts with the shape kind and includes size and colours. A fill and an outline
        // of the same size and colour therefore get different ids, while identical calls share
        // one.
        String key = "h" + w + "x" + h + "#" + color + "#" + hover;
        return shared(key, id -> {
            addRectangle(id, w, h, color, 0, false);
            interfaceCache[id].secondaryColor = hover;
        });
    }

    private static int fill(int w, int h, int color) {
        String key = "f" + w + "x" + h + "#" + color;
        return shared(key, id -> addRectangle(id, w, h, color, 0, true));
    }

    private static int outline(int w, int h, int color) {
        String key = "o" + w + "x" + h + "#" + color;
        return shared(key, id -> addRectangle(id, w, h, color, 0, false));
    }

    // Hands out one art id per distinct rectangle key, reusing it for repeated shapes.
    private static int shared(String key, IntConsumer paint) {
        Integer id = art.get(key);
        if (id != null) {
            return id;
        }
        // Only a new key can reach this check. The 54×54 EDGE outline used by all 30 cells, for
        // example, costs a single id.
        if (nextArt > ART_END) {
            throw new IllegalStateException("VelneniaPointStore art ids exhausted");
        }
        int next = nextArt++;
        paint.accept(next);
        art.put(key, next);
        return next;
    }

    /**
     * Collects children in fixed-size arrays; adding more than the given size throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final class Layout {
        private final RSInterface parent;
        private final int[] ids;
        private final int[] xs;
        private final int[] ys;
        private int count;

        Layout(RSInterface parent, int size) {
            this.parent = parent;
            this.ids = new int[size];
            this.xs = new int[size];
            this.ys = new int[size];
        }

        void add(int id, int x, int y) {
            ids[count] = id;
            xs[count] = x;
            ys[count] = y;
            count++;
        }

        void done() {
            // Declares the real count rather than the capacity, then gives each child an index in
            // the order it was added.
            parent.totalChildren(count);
            for (int i = 0; i < count; i++) {
                parent.child(i, ids[i], xs[i], ys[i]);
            }
        }
    }
}
