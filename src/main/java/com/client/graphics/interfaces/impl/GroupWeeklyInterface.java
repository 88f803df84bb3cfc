/*
 * Builds a two-tab panel (a task board and a points shop) and registers every part in
 * interfaceCache under fixed ids from ROOT to LAST_ID. build stores the fonts, warns about ids
 * already in use, and prepares the shared sprites (tabs, header bar, column) that several layers
 * reuse as children. It then fills the task layer, the shop layer (hidden at first) with its
 * selected-item column, and finally the root, which stacks the frame, both layers, the tab
 * hotspots and the close button. Each container gathers its children in a Layout and writes them
 * to the parent on done(), so child index equals add order. Sprites come from "clan/" and are
 * resized by nine-slice scaling or horizontal tiling before use.
 */
package com.client.graphics.interfaces.impl;

import com.client.Client;
import com.client.RSFont;
import com.client.Sprite;
import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;

public final class GroupWeeklyInterface extends RSInterface {

    /**
     * Builds the group weekly board: six task cards in a 2x3 grid with a
     * side column, and a shop tab with eight item cards and a selected panel
     * down the right side.
     */
    private static final String DIR = "clan/";

    /**
     * Font indices: they pick an entry from the fonts array and from CAP_TOP and CAP_HEIGHT, so
     * the order small, regular, bold must match in all three.
     */
    private static final int BOLD = 2;
    private static final int REGULAR = 1;
    private static final int SMALL = 0;

    // Cap top and cap height per font (small, regular, bold), used to centre
    // text vertically inside its box.
    private static final int[] CAP_TOP    = { 9, 10, 10 };
    private static final int[] CAP_HEIGHT = { 8, 10, 10 };

    // Content area bounds.
    private static final int X0 = 26, Y0 = 44, X1 = 483, Y1 = 305;

    private static final int PAD = 4;

    /**
     * Five rows in the helper list; HELPERS + 1 is also used as the number of task cards, which
     * gives six.
     */
    public static final int HELPERS    = 5;
    public static final int SHOP_CARDS = 8;
    /**
     * Each shop card owns a block of eight ids starting at SHOP_CARD_BASE, of which offsets 0 to 5
     * are used. Card 2, for example, starts at 38546 and keeps its item at 38548.
     */
    public static final int SHOP_CARD_STRIDE = 8;

    // Child offsets inside each shop card.
    public static final int SHOP_CARD_BASE    = 38530;
    public static final int SHOP_CARD_LAYER   = 0;
    public static final int SHOP_CARD_BG      = 1;
    public static final int SHOP_CARD_ITEM    = 2;
    public static final int SHOP_CARD_AMOUNT  = 3;
    public static final int SHOP_CARD_PRICE   = 4;
    public static final int SHOP_CARD_BUTTON  = 5;

    public static final int HELPED_HEADER = 38484;
    public static final int EVERYONE        = 38486;
    public static final int BONUS_ITEMS     = 38487;
    public static final int CAPTION_HELPERS = 38488;
    public static final int CAPTION_GROUP   = 38489;
    public static final int BONUS_TOOLTIP   = 38490;

    private static final int WHITE  = 0xFFFFFF;
    private static final int YELLOW = 0xFFFF00;
    private static final int GREEN  = 0x00FF00;
    private static final int ORANGE = 0xFF981F;
    private static final int GREY   = 0x9F9F9F;
    private static final int BUTTON_INK = 0x2B2119;
    /**
     * Set by build and read by text() and tooltip(), so those helpers only work after build has
     * stored it.
     */
    private static TextDrawingArea[] fonts;
    private static Sprite tabOn, tabOff, headerBar;

    /**
     * The shared sprites TAB_ON, TAB_OFF, HEADER_BAR and COLUMN are registered once here and then
     * added as children by more than one layer.
     */
    public static void build(TextDrawingArea[] fonts) {
        GroupWeeklyInterface.fonts = fonts;

        // Only warns: an id that is already taken is still overwritten by the builders below.
        for (int id = ROOT; id <= LAST_ID; id++) {
            if (interfaceCache[id] != null) {
                System.err.println("GroupWeeklyInterface: interface id " + id + " is already taken.");
            }
        }

        tabOff    = load("tab112");
        tabOn     = load("tab112_over");
        // 98 by 14 bar with 12 px fixed ends and no fixed top or bottom. This matches the 74 px
        // label box that header() places 12 px in.
        headerBar = slice(load("sec_bar_col"), 98, 14, 12, 0, 12, 0);

        addSprite(TAB_ON, tabOn);
        addSprite(TAB_OFF, tabOff);

        addSprite(HEADER_BAR, headerBar);
        addSprite(COLUMN, slice(load("inner_col"), 126, 240, 9, 9, 11, 13));

        buildTasks();
        buildShop();
        buildRoot();
    }

    /**
     * Root is 512 by 334 with room for eight children, six of which are used.
     */
    private static void buildRoot() {
        RSInterface root = addInterface(ROOT);
        root.width = 512; root.height = 334;
        Layout l = new Layout(root, 8);

        addSprite(FRAME, load("frame"));
        l.add(FRAME, 0, 0);
        l.add(TASKS_LAYER, 0, 0);
        l.add(SHOP_LAYER, 0, 0);

        hotspot(TAB_TASKS, TAB_W, TAB_H, "Tasks", 1);
        l.add(TAB_TASKS, X0, Y0);
        hotspot(TAB_SHOP, TAB_W, TAB_H, "Shop", 1);
        // Shop tab sits at 26 + 112 + 4 = 142, the same offset that tabs() uses for the second tab
        // sprite.
        l.add(TAB_SHOP, X0 + TAB_W + 4, Y0);
        hotspot(CLOSE, 24, 24, "Close", 3);
        // Close button at x 485 and y 12, just right of and above the content area.
        l.add(CLOSE, X1 + 2, Y0 - 32);
        l.done();
    }

    /**
     * Places six cards in two columns and three rows: column i % 2, row i / 2, each step being
     * card size plus 4 px. For card 3, c = 1 and r = 1, so x = 26 + 166 = 192, y = 44 + 22 + 81 =
     * 147, and its ids start at 38420 + 30 = 38450.
     */
    private static void buildTasks() {
        RSInterface layer = layer(TASKS_LAYER, 512, 334);
        Layout l = new Layout(layer, 128);

        tabs(l, TASKS_TITLE, "Group Weekly Tasks", true);
        // Right-aligned text is anchored at x + w, here 26 + 236 + 222 = 484, the right edge of
        // the content area.
        text(l, RESET_TEXT, REGULAR, YELLOW, 'r', X0 + 236, Y0, 222, TAB_H, "");

        Sprite[] cards = {
            slice(load("card_brown"), 162, 77, 10, 10, 10, 11),
            slice(load("card_green"), 162, 77, 10, 10, 10, 11),
            slice(load("card_blue"),  162, 77, 10, 10, 10, 11),
        };
        int cardW = 162, cardH = 77;
        Sprite track = slice(load("bar_track_dlg"), 100, 16, 13, 0, 13, 0);
        // The fill segment is repeated out to 74 px, the inner width of the 100 px track once its
        // 13 px ends are taken off.
        Sprite fill  = tile(load("bar_seg_dlg"), 74);
        int artX = 13, barX = 49, barW = 100;

        int[] cardX = new int[HELPERS + 1];
        int[] cardY = new int[HELPERS + 1];
        for (int i = 0; i < HELPERS + 1; i++) {
            int c = i % 2, r = i / 2;
            int x = X0 + c * (cardW + 4), y = Y0 + 22 + r * (cardH + 4);
            int b = TASK_BASE + i * TASK_STRIDE;

            spriteSet(b + TASK_BG, cards);
            l.add(b + TASK_BG, x, y);

            // goal line, item row and text block are centred inside the card
            int goalY = y + 10 + (56 - (CAP_HEIGHT[SMALL] + 37)) / 2;
            int itemY = goalY + CAP_HEIGHT[SMALL] + 5;
            text(l, b + TASK_GOAL,       SMALL, YELLOW, 'l', x + artX, goalY,                                136, CAP_HEIGHT[SMALL], "");
            itemSlot(b + TASK_ITEM, 1, 0, false);
            l.add(b + TASK_ITEM, x + artX,  itemY);

            int textY = itemY + (32 - (CAP_HEIGHT[SMALL] + 21)) / 2;
            // Difficulty (left) and progress (right) share one barW box, so both sit on the same
            // line above the bar.
            text(l, b + TASK_DIFFICULTY, SMALL, YELLOW,  'l', x + barX, textY,                          barW, CAP_HEIGHT[SMALL], "");
            text(l, b + TASK_PROGRESS,   SMALL, WHITE,   'r', x + barX, textY,                          barW, CAP_HEIGHT[SMALL], "");
            int trackY = textY + CAP_HEIGHT[SMALL];
            addSprite(b + TASK_TRACK, track);
            l.add(b + TASK_TRACK, x + barX, trackY + 5);

            progressBar(b + TASK_FILL, fill);
            // The fill is offset 13 px right and 5 px down from the track so it sits inside the
            // track's fixed ends.
            l.add(b + TASK_FILL, x + barX + 13, trackY + 10);
            hotspot(b + TASK_BUTTON, cardW, cardH, "Select", 1);
            l.add(b + TASK_BUTTON, x, y);
            // The tooltip is created here but added as a child only after the column content,
            // using the coordinates saved on the next line.
            tooltip(b + TASK_TOOLTIP, cardW, cardH, "");
            cardX[i] = x; cardY[i] = y;
        }

        l.add(COLUMN, COLUMN_X, Y0 + 22);

        header(l, HOW_HEADER, Y0 + 35, "How it counts");
        // text() sets inkLeft to true for 'l' alignment. The next line resets it to false
        // afterwards, so reordering these calls would undo the reset.
        text(l, HOW_TEXT, SMALL, WHITE, 'l', INNER_X, Y0 + 53, 98, CAP_HEIGHT[SMALL], "").inkWrap = true;
        interfaceCache[HOW_TEXT].inkLeft = false;
        interfaceCache[HOW_TEXT].textLineHeight = 12;

        header(l, HELPED_HEADER, Y0 + 100, "Who helped");
        // Helper rows start at 162 and step 11 px, so after five rows ly is 217, which is where
        // the board header goes.
        int ly = Y0 + 118;
        for (int i = 0; i < HELPERS; i++) {
            text(l, HELPER_NAME + i,  SMALL, GREEN, 'l', INNER_X, ly, 98, CAP_HEIGHT[SMALL], "");
            text(l, HELPER_VALUE + i, SMALL, WHITE, 'r', INNER_X, ly, 98, CAP_HEIGHT[SMALL], "");
            ly += 11;
        }

        header(l, BOARD_HEADER, ly, "Full board 0/" + TASKS);
        ly += 18;
        // Starts at 235; adding 8 + 4 puts the bonus item row at 247 and its captions at 281.
        text(l, EVERYONE, SMALL, ORANGE, 'c', INNER_X, ly, 98, CAP_HEIGHT[SMALL], "Everyone: <col=00ffff>+150 pts");
        ly += CAP_HEIGHT[SMALL] + 4;

        itemSlot(BONUS_ITEMS, 3, 1, false);
        l.add(BONUS_ITEMS, INNER_X, ly);

        String[] bonusTips = {
            "Super Mystery Box: every member who helped on 3 or more tasks",
            "Book of Buffs: every member who helped on 3 or more tasks",
            "Ultra Mystery Box: 1 for the group, goes to group storage",
        };
        int captionY = ly + 34;
        text(l, CAPTION_HELPERS, SMALL, GREY, 'c', INNER_X, captionY, 65, CAP_HEIGHT[SMALL], "Helped 3+");
        text(l, CAPTION_GROUP, SMALL, GREY, 'c', INNER_X + 66, captionY, 32, CAP_HEIGHT[SMALL], "Group");

        for (int i = 0; i < HELPERS + 1; i++)
            l.add(TASK_BASE + i * TASK_STRIDE + TASK_TOOLTIP, cardX[i], cardY[i]);
        // One tooltip per bonus item, 32 px square and stepped 33 px from INNER_X, at x 371, 404
        // and 437.
        for (int i = 0; i < 3; i++) {
            int slot = BONUS_TOOLTIP + i;
            tooltip(slot, 32, 32, bonusTips[i]);
            l.add(slot, INNER_X + 33 * i, ly);
        }
        l.done();
    }

    /**
     * The shop layer starts hidden, so the task layer is the one shown first.
     */
    private static void buildShop() {
        RSInterface layer = layer(SHOP_LAYER, 512, 334);
        layer.interfaceHidden = true;
        Layout l = new Layout(layer, 32);

        tabs(l, SHOP_TITLE, "Group Points Shop", false);
        text(l, POINTS_TEXT, REGULAR, YELLOW, 'r', X0 + 236, Y0, 222, TAB_H, "");

        int shopW = 328, shopH = 240, shopX = X0, shopY = Y0 + 22;
        addSprite(SHOP_PANEL, slice(load("inner_tall"), shopW, shopH, 9, 9, 12, 14));
        l.add(SHOP_PANEL, shopX, shopY);

        int origW = 71, origH = 72;
        Sprite[] cards = {
            slice(load("card_brown"), origW, origH, 10, 10, 10, 11),
            slice(load("card_blue"),  origW, origH, 10, 10, 10, 11),
        };
        // Eight cards in four columns of 76 px and two rows of 77 px. Card 5 sits in column 1, row
        // 1, at x = 39 + 76 = 115 and y = 94 + 77 = 171.
        int cardsX = shopX + 13, cardsY = shopY + 28, colW = 76, rowH = origH + 5;

        for (int i = 0; i < SHOP_CARDS; i++) {
            int b = SHOP_CARD_BASE + i * SHOP_CARD_STRIDE;
            // Each card is its own 71 by 72 layer with five children, so its parts are placed
            // relative to the card.
            RSInterface card = layer(b + SHOP_CARD_LAYER, origW, origH);
            Layout cl = new Layout(card, 5);
            spriteSet(b + SHOP_CARD_BG, cards);
            cl.add(b + SHOP_CARD_BG, 0, 0);
            itemSlot(b + SHOP_CARD_ITEM, 1, 0, true);
            cl.add(b + SHOP_CARD_ITEM, 10 + 9, 43 - 30);
            text(cl, b + SHOP_CARD_AMOUNT, SMALL, YELLOW, 'l', 10 + 9, 13, 30, CAP_HEIGHT[SMALL], "");
            text(cl, b + SHOP_CARD_PRICE,  SMALL, YELLOW, 'c', 10, 49, 51, CAP_HEIGHT[SMALL], "");
            hotspot(b + SHOP_CARD_BUTTON, origW, origH, "Select", 1);
            cl.add(b + SHOP_CARD_BUTTON, 0, 0);
            cl.done();
            l.add(b + SHOP_CARD_LAYER, cardsX + (i % 4) * colW, cardsY + (i / 4) * rowH);
        }

        // Wrapped hint placed 187 px into the panel, in a box 299 px wide.
        RSInterface msg = text(l, SHOP_HELP, SMALL, GREY, 'c', shopX + 13, shopY + 187, shopW - 29, CAP_HEIGHT[SMALL], "Click an item, then Buy. It goes to your bank.");
        msg.inkWrap = true;
        msg.textLineHeight = 11;

        l.add(COLUMN, COLUMN_X, Y0 + 22);
        buildSelected();
        l.add(SELECTED_COLUMN, COLUMN_X, Y0 + 22);
        l.done();
    }

    /**
     * The 11 children are added in a fixed order (bar, header, item, name, amount, cost pair, have
     * pair, buy button, buy label). beforeDraw shifts them by that index, so the add order must
     * not change.
     */
    private static void buildSelected() {
        RSInterface column = layer(SELECTED_COLUMN, 126, 240);
        Layout c = new Layout(column, 13);

        c.add(HEADER_BAR, 13, 0);
        text(c, SELECTED_HEADER, SMALL, WHITE,  'c', 25,        3,  74,  CAP_HEIGHT[SMALL], "Selected");

        itemSlot(SELECTED_ITEM, 1, 0, true);
        c.add(SELECTED_ITEM, 46, 0);
        RSInterface selectedName = text(c, SELECTED_NAME,   REGULAR, YELLOW, 'c', 13,        0,       98,  CAP_HEIGHT[REGULAR],   "");
        selectedName.inkWrap = true;
        selectedName.textLineHeight = 14;
        text(c, SELECTED_AMOUNT, SMALL, WHITE,  'c', 13,        0,       98,  CAP_HEIGHT[SMALL], "");
        text(c, COST_LABEL,      SMALL, ORANGE, 'l', 13,        0,       98,  CAP_HEIGHT[SMALL], "Cost");
        text(c, COST_VALUE,      SMALL, 0x00FFFF,  'r', 13,        0,       98,  CAP_HEIGHT[SMALL], "");
        text(c, HAVE_LABEL,      SMALL, ORANGE, 'l', 13,        0,       98,  CAP_HEIGHT[SMALL], "You have");
        text(c, HAVE_VALUE,      SMALL, 0x00FFFF,  'r', 13,        0,       98,  CAP_HEIGHT[SMALL], "");

        addNamedHoverSprites(BUY, "Buy", DIR, true, "btn90", "btn90_over");
        c.add(BUY, 17, 0);
        text(c, BUY_LABEL, REGULAR, BUTTON_INK, 'c', 13 + 8, 2, 82, 1 + CAP_HEIGHT[REGULAR], "Buy").textShadow = false;
        c.done();

        // Children are laid out at y=0 and shifted here so the stack stays
        // centred when the selected name wraps over several lines.
        final int[] baseY = column.childY.clone();
        column.beforeDraw = () -> {
            RSFont nameFont = Client.instance == null ? null : Client.instance.newRegularFont;
            String name = interfaceCache[SELECTED_NAME].message;
            // Counts how many 98 px lines the name wraps to with the client's regular font, and
            // falls back to 1 when there is no client, font or name.
            int lines = nameFont == null || name == null || name.isEmpty() ? 1 : Math.max(1, nameFont.wrapInk(name, 98).size());
            int pull = lines * 14;
            // Centres a block of 126 px plus the name height inside 218 px. With one line, pull =
            // 14 and drop = 39, so the header shifts by 48, the name by 108 and the buy button by
            // 172. With two lines, drop = 32 and the amount moves to 129.
            int drop = (218 - (pull + 126)) / 2;
            int[] shifts = new int[13];
            shifts[0] = shifts[1] = drop + 9;
            shifts[2] = drop + 31;
            shifts[3] = drop + 69;
            shifts[4] = drop + 69 + pull;
            shifts[5] = shifts[6] = shifts[4] + 18;
            shifts[7] = shifts[8] = shifts[4] + 30;
            shifts[9] = shifts[10] = shifts[4] + 50;
            // Slots 11 and 12 of shifts stay zero and go unused, because only 11 children exist.
            for (int i = 0; i < shifts.length && i < column.childY.length; i++)
                column.childY[i] = baseY[i] + shifts[i];
        };
        // Runs once straight away so the first frame already has the shifted positions.
        column.beforeDraw.run();
    }

    /**
     * Each layer draws its own tab pair. When split is true, the left (Tasks) tab gets the lit
     * sprite and a bold white label while Shop gets the plain sprite and a regular orange label;
     * when false, this is reversed. Separate label ids per state keep the two layers' labels
     * distinct.
     */
    private static void tabs(Layout l, int title, String text, boolean split) {
        text(l, title, BOLD, ORANGE, 'c', 165, Y0 - 36, 181, TAB_H + 4, text);
        l.add(split ? TAB_ON : TAB_OFF, X0, Y0);
        l.add(split ? TAB_OFF : TAB_ON, X0 + TAB_W + 4, Y0);
        int onX = X0, offX = X0 + TAB_W + 4, labelY = Y0 + 4;
        text(l, split ? TASKS_LABEL_ON : TASKS_LABEL_OFF, split ? BOLD : REGULAR, split ? WHITE : ORANGE,
                'c', onX + 7, labelY, 100, 12, "Tasks");
        text(l, split ? SHOP_LABEL_OFF : SHOP_LABEL_ON, split ? REGULAR : BOLD, split ? ORANGE : WHITE,
                'c', offX + 7, labelY, 100, 12, "Shop");
    }

    /**
     * The label box starts 12 px in and is 74 px wide, so with 12 + 74 + 12 = 98 it lines up with
     * the bar's fixed ends.
     */
    private static void header(Layout l, int idx, int y, String label) {
        l.add(HEADER_BAR, INNER_X, y);
        text(l, idx, SMALL, WHITE, 'c', INNER_X + 12, y + 3, 74, CAP_HEIGHT[SMALL], label);
    }

    /**
     * h only affects the vertical offset: the box height is reset to cap height + 2 and the width
     * to w. Right-aligned text uses another addText overload and is anchored at x + w; centre and
     * left text are anchored at x.
     */
    private static RSInterface text(Layout l, int idx, int fontIdx, int color, char align, int x, int y, int w, int h, String text) {
        // Centres the font's cap band in the h-high box. Example: SMALL in an 18 px box gives y +
        // 5 + 9 - ascent.
        int textY = y + (h - CAP_HEIGHT[fontIdx]) / 2 + CAP_TOP[fontIdx] - fonts[fontIdx].ascent;
        RSInterface t;
        if (align == 'r') {
            t = addText(idx, 22, text, fonts, fontIdx, color);
            t.inkAligned = true;
            l.add(idx, x + w, textY);
        } else {
            addText(idx, text, fonts, fontIdx, color, align == 'c', true);
            t = interfaceCache[idx];
            t.inkAligned = (align == 'c');
            t.inkLeft = (align == 'l');
            l.add(idx, x, textY);
        }
        t.textShadow = true;
        t.width = w;
        t.height = CAP_HEIGHT[fontIdx] + 2;
        return t;
    }

    /**
     * A single-row container with cols slots. Item menus and stack sizes are hidden, and hover
     * info appears only when tips is true.
     */
    private static void itemSlot(int idx, int cols, int pad, boolean tips) {
        RSInterface s = addItemContainer(idx, cols, 1, pad, 0, false);
        s.suppressItemMenu = true;
        s.hideInvStackSizes = true;
        s.suppressHoverInfo = !tips;
    }

    /**
     * Holds a list of background sprites and takes its size from the first one, so the array must
     * not be empty and its sprites should share one size.
     */
    private static void spriteSet(int id, Sprite[] sprites) {
        RSInterface r = addInterface(id);
        r.id = id; r.parentID = id;
        r.type = 19; r.backgroundSprites = sprites;
        r.sprite1 = sprites[0]; r.width = sprites[0].myWidth; r.height = sprites[0].myHeight;
    }

    /**
     * Starts as "0/1" and uses the same tiled sprite for both entries.
     */
    private static void progressBar(int id, Sprite sprite) {
        RSInterface r = addInterface(id);
        r.id = id; r.parentID = id;
        r.type = 92; r.backgroundSprites = new Sprite[] { sprite, sprite };
        r.sprite1 = sprite; r.width = sprite.myWidth; r.height = sprite.myHeight; r.message = "0/1";
    }

    /**
     * A clickable area with no sprites that gives only a size, a tooltip and an action type.
     */
    private static void hotspot(int id, int w, int h, String tip, int action) {
        RSInterface r = addInterface(id);
        r.id = id; r.parentID = id;
        r.type = 5; r.atActionType = action; r.tooltip = tip;
        r.width = w; r.height = h; r.mOverInterToTrigger = -1; r.sprite1 = null; r.sprite2 = null;
    }

    /**
     * Wraps the text at 220 px with the regular font, so fonts must already be set.
     */
    private static void tooltip(int id, int w, int h, String text) {
        RSInterface r = addInterface(id);
        r.id = id; r.parentID = id;
        r.type = 8; r.atActionType = 0; r.width = w; r.height = h;
        r.textDrawingAreas = fonts[REGULAR]; r.wrapWidth = 220; r.message = r.wrapMessage(text);
    }

    private static RSInterface layer(int id, int w, int h) {
        RSInterface r = addInterface(id);
        r.width = w; r.height = h;
        return r;
    }

    private static Sprite load(String name) {
        return Sprite.loadTransparent(DIR + name);
    }

    /**
     * Repeats the source sideways using x % source width and keeps its height. For example, a 10
     * px source tiled to 74 px gives seven full copies plus the first 4 columns.
     */
    private static Sprite tile(Sprite source, int width) {
        Sprite out = new Sprite(width, source.myHeight);
        for (int y = 0; y < source.myHeight; y++)
            for (int x = 0; x < width; x++)
                out.myPixels[y * width + x] = source.myPixels[y * source.myWidth + x % source.myWidth];
        out.advancedSprite = true;
        return out;
    }

    // Nine-slice scaling: fixed borders, stretched middles with
    // nearest-neighbour sampling.
    public static Sprite slice(Sprite source, int w, int h, int left, int top, int right, int bottom) {
        Sprite out = new Sprite(w, h);
        int[][] xs = {
            { 0, left, 0, left },
            { left, source.myWidth - left - right, left, w - left - right },
            { source.myWidth - right, right, w - right, right },
        };
        int[][] ys = {
            { 0, top, 0, top },
            { top, source.myHeight - top - bottom, top, h - top - bottom },
            { source.myHeight - bottom, bottom, h - bottom, bottom },
        };
        for (int[] bx : xs) {
            for (int[] by : ys) {
                if (bx[1] <= 0 || by[1] <= 0 || bx[3] <= 0 || by[3] <= 0) continue;
                for (int y = 0; y < by[3]; y++) {
                    int sy = by[0] + sample(y, by[1], by[3]);
                    for (int x = 0; x < bx[3]; x++) {
                        int sx = bx[0] + sample(x, bx[1], bx[3]);
                        out.myPixels[(by[2] + y) * w + bx[2] + x] = source.myPixels[sy * source.myWidth + sx];
                    }
                }
            }
        }
        out.advancedSprite = true;
        return out;
    }

    // Pin the middle of each output pixel to a source pixel. An exact tie
    // picks the previous one.
    private static int sample(int out, int src, int dst) {
        // Computes floor((2 * out + 1) * src / (2 * dst)), the source pixel under the output
        // pixel's centre. With src 4, dst 10 and out 2, i = 20 and d = 20, an exact tie, so the
        // result is 0. With out 3 it gives 28 / 20 = 1.
        int i = (out * 2 + 1) * src;
        int d = dst * 2;
        return i % d == 0 && src != dst ? i / d - 1 : i / d;
    }

    // Collects children and writes them to the parent on done().
    private static final class Layout {
        private final RSInterface parent;
        private final int[] ids, xs, ys;
        private int count;
        Layout(RSInterface parent, int max) {
            this.parent = parent;
            this.ids = new int[max]; this.xs = new int[max]; this.ys = new int[max];
        }
        void add(int id, int x, int y) {
            ids[count] = id; xs[count] = x; ys[count] = y;
            count++;
        }
        void done() {
            parent.totalChildren(count);
            for (int i = 0; i < count; i++) parent.child(i, ids[i], xs[i], ys[i]);
        }
    }

    /**
     * Every id up to LAST_ID is checked in build. Task blocks run from 38420 to 38479, helper rows
     * from 38500 to 38509, bonus tooltips from 38490 to 38492 and shop cards from 38530 to 38591.
     */
    public static final int ROOT = 38400;
    public static final int FRAME = 38401;
    public static final int CLOSE = 38402;
    public static final int TASKS_LAYER = 38403;
    public static final int SHOP_LAYER = 38404;
    public static final int TAB_TASKS = 38405;
    public static final int TAB_SHOP = 38406;
    public static final int TASKS_TITLE = 38407;
    public static final int SHOP_TITLE = 38408;
    public static final int TAB_ON = 38409;
    public static final int TAB_OFF = 38410;
    public static final int TASKS_LABEL_ON = 38411;
    public static final int TASKS_LABEL_OFF = 38412;
    public static final int SHOP_LABEL_ON = 38413;
    public static final int SHOP_LABEL_OFF = 38414;
    public static final int RESET_TEXT = 38415;
    public static final int POINTS_TEXT = 38416;
    public static final int TASKS = 6;
    public static final int TASK_BASE = 38420;
    public static final int TASK_STRIDE = 10;
    public static final int TASK_BG = 0;
    public static final int TASK_GOAL = 1;
    public static final int TASK_ITEM = 2;
    public static final int TASK_DIFFICULTY = 3;
    public static final int TASK_PROGRESS = 4;
    public static final int TASK_TRACK = 5;
    public static final int TASK_FILL = 6;
    public static final int TASK_BUTTON = 7;
    public static final int TASK_TOOLTIP = 8;
    public static final int COLUMN = 38480;
    public static final int HEADER_BAR = 38481;
    public static final int HOW_HEADER = 38482;
    public static final int HOW_TEXT = 38483;
    public static final int HELPER_NAME = 38500;
    public static final int HELPER_VALUE = 38505;
    public static final int BOARD_HEADER = 38485;
    public static final int SHOP_PANEL = 38510;
    public static final int SHOP_HELP = 38511;
    public static final int SELECTED_COLUMN = 38512;
    public static final int SELECTED_HEADER = 38513;
    public static final int SELECTED_ITEM = 38514;
    public static final int SELECTED_NAME = 38515;
    public static final int SELECTED_AMOUNT = 38516;
    public static final int COST_LABEL = 38517;
    public static final int COST_VALUE = 38518;
    public static final int HAVE_LABEL = 38519;
    public static final int HAVE_VALUE = 38520;
    public static final int BUY = 38521;
    public static final int BUY_LABEL = 38522;
    public static final int LAST_ID = 38599;

    private static final int TAB_W = 112, TAB_H = 18;
    private static final int COLUMN_TOP = 75;
    private static final int COLUMN_X = 358;
    private static final int COLUMN_W = 126;
    private static final int COLUMN_CONTENT_H = 218;
    private static final int BODY_Y = 66;
    private static final int BODY_H = 240;
    /**
     * Column content starts 13 px inside the column (358 + 13). The 98 px width used throughout
     * matches INNER_W, which is 126 - 28.
     */
    private static final int INNER_X = 371;
    private static final int INNER_W = COLUMN_W - 28;
}
