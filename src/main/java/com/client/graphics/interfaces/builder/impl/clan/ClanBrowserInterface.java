/*
 * Builds a clan-browser window: a frame with a title and close button, a toolbar with Back, a
 * search field and a Search button, column headers, and a scrolling list of ten clan rows whose
 * text fields start empty. build() first counts any ids in its ranges that are already registered,
 * then registers each widget and places it with child(). buildList() adds nine fixed background
 * stripes and a scroll container that holds eleven widgets per row. Every widget id comes from
 * BASE plus a per-kind offset, and row widgets add their row index times a stride.
 */
package com.client.graphics.interfaces.builder.impl.clan;

import com.client.Sprite;
import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;

/**
 * Custom "Join a Clan" browser.
 */
public class ClanBrowserInterface extends InterfaceBuilder {

    /**
     * Anchor for nearly every id below; the two toolbar labels at 58683 and 58684 are the only ids
     * outside the block BASE+1..BASE+199.
     */
    public static final int BASE = 58700;

    private static final String DIR = "clan/";
    private static final String CLOSE_SPRITE = "interfaces/tierlist/close 0";

    private static final int CREAM = 0xe8dcc0;
    private static final int GOLD = 0xff9933;
    private static final int LABEL_INK = 0x2b2119;

    private static final int MARGIN_L = 26;
    private static final int MARGIN_R = 486;

    private static final int PANEL_W = 512;
    private static final int PANEL_H = 237;
    private static final int PANEL_Y = 68;
    private static final int PANEL_INNER_X = 34;
    private static final int PANEL_INNER_W = 444;

    private static final int LIST_Y = 94;
    private static final int ROW_W = 428;
    private static final int ROW_H = 22;
    private static final int BTN56_W = 56;

    private static final int ROW_EVEN = 0x3d3429;
    private static final int ROW_ODD = 0x2a2319;
    private static final int ROW_HOVER = 0x4a4230;
    private static final int PANEL_BORDER = 8;

    private static final int FRAME = BASE + 1;
    private static final int TITLE = BASE + 2;
    private static final int CLOSE = BASE + 3;
    private static final int BACK_BUTTON = BASE + 4;
    /**
     * Fixed id below BASE, so warnOnCollisions scans 58683..58684 as a separate range.
     */
    private static final int BACK_LABEL = 58683;
    private static final int SEARCH_INPUT = BASE + 5;
    private static final int SEARCH_BUTTON = BASE + 6;
    private static final int SEARCH_LABEL = 58684;
    private static final int LOW_LABEL_START = BACK_LABEL;
    private static final int LOW_LABEL_END = SEARCH_LABEL;
    private static final int HEADER_START = BASE + 7;

    private static final int LIST_PANEL_BG = BASE + 70;
    private static final int HEADER_BAR = BASE + 71;
    private static final int STRIPE_BASE = BASE + 90;
    /**
     * Row i owns five consecutive ids from 58720 + 5*i: background, name, level, members and
     * status; ten rows span 58720..58769.
     */
    private static final int ROW_BASE = BASE + 20;
    private static final int ROW_STRIDE = 5;
    private static final int EMBLEM_BASE = BASE + 80;
    private static final int VIEW_LABEL_BASE = BASE + 180;
    /**
     * View and join labels interleave with stride 2: row i gets 58880 + 2i for View and 58881 + 2i
     * for Join, so row 9's Join label is 58899, which is BLOCK_END.
     */
    private static final int JOIN_LABEL_BASE = BASE + 181;
    private static final int HOTSPOT_BASE = BASE + 160;
    private static final int BUTTON_BASE = BASE + 120;
    private static final int BUTTON_STRIDE = 2;
    private static final int LABEL_STRIDE = 2;

    private static final int BLOCK_END = BASE + 199;
    private static final int LIST_SCROLL = BASE + 11;
    private static final int EMPTY_TEXT = BASE + 12;
    private static final int ROWS = 10;
    private static final int VISIBLE_ROWS = 9;
    private static final int LIST_X = PANEL_INNER_X;
    /**
     * Nine rows of 22 px give a 198 px viewport.
     */
    private static final int LIST_VISIBLE_H = VISIBLE_ROWS * ROW_H;
    private static final int HEADING_DY = -1;
    private static final int BTN_LABEL_DY = 1;
    private static final int TOOL_ROW_Y = 46;
    private static final int HEADER_BAR_Y = LIST_Y - 18;

    private static final int COL_NAME_X = 26;
    private static final int COL_LEVEL_X = 150;
    private static final int COL_MEMBERS_X = 196;
    private static final int COL_STATUS_X = 262;
    private static final int COL_VIEW_X = 334;
    /**
     * Resolves to 382, so a 44 px Join button ends at 426, inside the 428 px row.
     */
    private static final int COL_JOIN_X = COL_VIEW_X + 44 + 4;
    /**
     * Stops the row hotspot at x 330, just before the View column at 334, so the hotspot does not
     * overlap either button.
     */
    private static final int HOTSPOT_W = 330;

    private static final String[] HEADERS = {"Clan", "Level", "Members", "Status"};
    private static final int[] HEADER_X = {
            COL_NAME_X, COL_LEVEL_X, COL_MEMBERS_X, COL_STATUS_X
    };

    private static final String[] EMBLEM16_NAMES = {
            "emblem0_16", "emblem1_16", "emblem2_16", "emblem3_16",
            "emblem4_16", "emblem5_16", "emblem6_16", "emblem7_16"
    };

    public ClanBrowserInterface() {
        super(BASE);
    }

    @Override
    public void build() {
        // Must run before any addX call below, because build() itself fills these ids and would
        // otherwise count its own widgets.
        warnOnCollisions();

        RSInterface.addSprite(FRAME, new Sprite(DIR + "frame"));
        child(FRAME, 0, 2);

        RSInterface.addText(TITLE, 2, GOLD, true, "Join a Clan");
        child(TITLE, 256, 8);

        RSInterface close = RSInterface.addSprite(CLOSE, new Sprite(CLOSE_SPRITE));
        // Action type 3 goes with the "Close" tooltip; the hover trigger of -1 links no other
        // widget.
        close.atActionType = 3;
        close.mOverInterToTrigger = -1;
        close.tooltip = "Close";
        child(CLOSE, 485, 14);

        RSInterface.addNamedHoverSprites(BACK_BUTTON, "Return to the clans menu",
                DIR, true, "btn56", "btn56_over");
        child(BACK_BUTTON, MARGIN_L, TOOL_ROW_Y);

        addButtonLabel(BACK_LABEL, BTN56_W, "Back");
        child(BACK_LABEL, MARGIN_L, TOOL_ROW_Y + BTN_LABEL_DY);

        // Search field: fills space between back and search buttons.
        RSInterface.addInputField(SEARCH_INPUT, 20, GOLD, "Search clans...",
                MARGIN_R - BTN56_W - 10 - (MARGIN_L + BTN56_W + 10), 18, false, true, "[A-Za-z0-9 ]");
        // Marks the field to send its contents in a packet.
        RSInterface.get(SEARCH_INPUT).inputFieldSendPacket = true;
        child(SEARCH_INPUT, MARGIN_L + BTN56_W + 10, TOOL_ROW_Y - 1);

        RSInterface.addNamedHoverSprites(SEARCH_BUTTON, "Search",
                DIR, true, "btn56", "btn56_over");
        child(SEARCH_BUTTON, MARGIN_R - BTN56_W, TOOL_ROW_Y);

        addButtonLabel(SEARCH_LABEL, BTN56_W, "Search");
        child(SEARCH_LABEL, MARGIN_R - BTN56_W, TOOL_ROW_Y + BTN_LABEL_DY);

        // List panel using the shared tall panel sprite.
        RSInterface.addSprite(LIST_PANEL_BG, Sprite.loadTransparent(DIR + "inner_tall"));
        child(LIST_PANEL_BG, MARGIN_L, PANEL_Y);

        RSInterface.addSprite(HEADER_BAR, Sprite.loadTransparent(DIR + "sec_bar_in"));
        child(HEADER_BAR, PANEL_INNER_X, HEADER_BAR_Y);

        for (int i = 0; i < HEADERS.length; i++) {
            int h = HEADER_START + i;
            RSInterface.addText(h, 1, GOLD, false, HEADERS[i]);
            // Headers sit 1 px above the bar's top (HEADING_DY) and use the same column offsets as
            // the row text, shifted by PANEL_INNER_X.
            child(h, PANEL_INNER_X + HEADER_X[i], HEADER_BAR_Y + HEADING_DY);
        }

        // Runs before EMPTY_TEXT is added, so the empty-result message is placed after the list
        // children.
        buildList();

        RSInterface.addText(EMPTY_TEXT, 0, CREAM, true, "No clans match that search.");
        child(EMPTY_TEXT, 248, 187);
    }

    /**
     * Sets the width to the button's width and centres the text, so it lands in the middle of the
     * button sprite drawn at the same x; shadow is turned off for the dark ink.
     */
    private static void addButtonLabel(int id, int width, String text) {
        RSInterface label = RSInterface.addText(id, 1, LABEL_INK, true, text);
        label.width = width;
        label.textShadow = false;
    }

    private void buildList() {
        // Nine static stripes with the same even/odd colours as the rows sit at the list position;
        // they are added before the scroll container and do not scroll.
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int stripe = STRIPE_BASE + i;
            RSInterface.addRectangle(stripe, ROW_W, ROW_H,
                    (i % 2 == 1) ? ROW_ODD : ROW_EVEN, 0, true);
            child(stripe, LIST_X, LIST_Y + i * ROW_H);
        }

        RSInterface inter = RSInterface.addInterface(LIST_SCROLL);
        inter.width = ROW_W;
        inter.height = LIST_VISIBLE_H;
        // Ten rows need 220 px; the extra pixel gives 221 against a 198 px view, so the list
        // scrolls by 23 px, a little over one row.
        inter.scrollMax = ROWS * ROW_H + 1;
        child(LIST_SCROLL, LIST_X, LIST_Y);
        // Reserves 110 slots, exactly the eleven children that each of the ten rows adds through
        // the running child index.
        RSInterface.setChildren(ROWS * 11, inter);

        // Transparent sprite used as the invisible click target for each row.
        Sprite transparent = new Sprite(HOTSPOT_W, ROW_H);

        // Font 1 is the header font; level and member widths below are measured with it, so
        // centred values line up under the "Level" and "Members" headings.
        TextDrawingArea text0 = RSInterface.defaultTextDrawingAreas[1];
        int child = 0;
        for (int i = 0; i < ROWS; i++) {
            int off = ROW_STRIDE * i;
            int rowId = ROW_BASE + off;
            int y = i * ROW_H;

            RSInterface.addRectangle(rowId, ROW_W, ROW_H,
                    (i % 2 == 1) ? ROW_ODD : ROW_EVEN, 0, true);
            // Each row rectangle stores ROW_HOVER as its second colour, next to its even or odd
            // base colour.
            RSInterface.interfaceCache[rowId].secondaryColor = ROW_HOVER;
            inter.child(child++, rowId, 0, y);

            int emblem = EMBLEM_BASE + i;
            // Each emblem slot is given all eight 16 px emblem sprites.
            RSInterface.addNamedSprites(emblem, DIR, true, EMBLEM16_NAMES);
            inter.child(child++, emblem, 5, y + 3);

            int name = ROW_BASE + 1 + off;
            RSInterface.addText(name, 0, GOLD, false, "");
            inter.child(child++, name, COL_NAME_X, y + 5);

            int level = ROW_BASE + 2 + off;
            RSInterface lvl = RSInterface.addText(level, 0, CREAM, true, "");
            // The width equals the pixel width of "Level" in font 1, and the text is centred
            // within it.
            lvl.width = text0.getTextWidth(HEADERS[1]);
            inter.child(child++, level, COL_LEVEL_X, y + 5);

            int members = ROW_BASE + 3 + off;
            RSInterface mem = RSInterface.addText(members, 0, CREAM, true, "");
            mem.width = text0.getTextWidth(HEADERS[2]);
            inter.child(child++, members, COL_MEMBERS_X, y + 5);

            int status = ROW_BASE + 4 + off;
            RSInterface.addText(status, 0, CREAM, false, "");
            inter.child(child++, status, COL_STATUS_X, y + 5);

            int viewBtn = BUTTON_BASE + BUTTON_STRIDE * i;
            RSInterface.addNamedHoverSprites(viewBtn, "View clan",
                    DIR, true, "btn44", "btn44_over");
            inter.child(child++, viewBtn, COL_VIEW_X, y + 3);

            int viewLml = VIEW_LABEL_BASE + LABEL_STRIDE * i;
            addButtonLabel(viewLml, 44, "View");
            inter.child(child++, viewLml, COL_VIEW_X, y + 4);

            // The Join button takes the odd id of the row's pair: row 3 gets 58826 for View and
            // 58827 for Join.
            int joinBtn = BUTTON_BASE + BUTTON_STRIDE * i + 1;
            RSInterface.addNamedHoverSprites(joinBtn, "Join clan",
                    DIR, true, "btn44", "btn44_over");
            inter.child(child++, joinBtn, COL_JOIN_X, y + 3);

            int joinLml = JOIN_LABEL_BASE + LABEL_STRIDE * i;
            addButtonLabel(joinLml, 44, "Join");
            inter.child(child++, joinLml, COL_JOIN_X, y + 4);

            // Select hotspot: a transparent type-11 child so the row can be clicked.
            int hotspot = HOTSPOT_BASE + i;
            RSInterface sel = RSInterface.addInterface(hotspot);
            sel.id = hotspot;
            // Type 11 with an action type of 1 and a "Select" tooltip makes the whole 330x22 area
            // clickable while drawing nothing visible.
            sel.type = 11;
            sel.atActionType = 1;
            sel.tooltip = "Select";
            sel.sprite2 = transparent;
            sel.sprite1 = transparent;
            sel.enabledAltSprite = transparent;
            sel.disabledAltSprite = transparent;
            sel.active = true;
            sel.spriteOpacity = 255;
            sel.width = HOTSPOT_W;
            sel.height = ROW_H;
            // Added last in the row, after the text and buttons.
            inter.child(child++, hotspot, 0, y);
        }
    }

    private void warnOnCollisions() {
        int used = 0;
        int firstUsed = -1;

        // The loop stops at the cache length, so ids beyond the array are skipped rather than
        // indexed.
        for (int i = LOW_LABEL_START; i <= LOW_LABEL_END && i < RSInterface.interfaceCache.length; i++) {
            if (RSInterface.interfaceCache[i] != null) {
                if (firstUsed == -1) firstUsed = i;
                used++;
            }
        }

        // Scans 58701..58899; BASE itself is not included in the check.
        for (int i = FRAME; i <= BLOCK_END && i < RSInterface.interfaceCache.length; i++) {
            if (RSInterface.interfaceCache[i] != null) {
                if (firstUsed == -1) firstUsed = i;
                used++;
            }
        }

        // Only a message is printed, and registration continues either way, so widgets registered
        // earlier at these ids are still overwritten by build().
        if (used > 0) {
            System.out.println("ClanBrowserInterface: " + used
                    + " ids in 58683-58684 / 58701-58899 were already used, first at " + firstUsed);
        }
    }
}
