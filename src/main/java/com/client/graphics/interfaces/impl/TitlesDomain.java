/*
 * Builds a titles window, its two scrolling lists (titles and requirements), a colour and shadow
 * picker panel, and a separate small window that hosts that picker. build creates the main
 * window's fixed parts and lays them out from one table of {id, x, y} entries, then calls the four
 * helpers. Components are only created and positioned here, and texts start empty; no title,
 * requirement or reward data is filled in by this code. Many ids carry companions at fixed offsets
 * (a button's label at id+1, list rows in strides of 6 and 4), so apparent gaps between the id
 * constants are already in use.
 */
package com.client.graphics.interfaces.impl;

import com.client.Sprite;
import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;

public final class TitlesDomain {
    private TitlesDomain() {
    }

    public static final int ROOT = 53650;
    public static final int STYLE_ROOT = 53580;
    private static final int STYLE_HEADING = 53583;
    private static final int FRAME = 53651;
    private static final int HEADING = 53653;
    private static final int CLOSE = 53652;
    /**
     * Each tab takes the base plus its TABS index from all three bases: tab 2's button, selected
     * sprite and text are 53656, 53660 and 53664.
     */
    private static final int TAB_BUTTON = 53654, TAB_SELECTED = 53658, TAB_TEXT = 53662;
    private static final int PLATE = 53666, CURRENT = 53667, RESET = 53668, RESET_TEXT = 53669;
    private static final int LIST = 53670, NAME = 53671, DESCRIPTION = 53672, REQUIREMENTS = 53673, OVERALL = 53674;
    /**
     * The reward containers use 53680–53683, one per MAX_REWARDS slot, just above USE and USE_TEXT
     * at 53678–53679.
     */
    private static final int BAR = 53675, REWARDS_LABEL = 53676, REWARD_ROW = 53680, USE = 53678, USE_TEXT = 53679;
    private static final int STYLE = 53501, STYLE_BACKGROUND = 53581, STYLE_BORDER = 53582;
    private static final int STYLE_INSET = 53587, STYLE_CLOSE = 53586, STYLE_BACK = 53584, STYLE_BUTTON = 53590, COLOUR_LABEL = 53502;
    private static final int SHADOW_LABEL = 53503, HEX_COLOUR = 53504, HEX_SHADOW = 53506, PREVIEW = 53508, SHADOW_SWATCH = 53550, NO_SHADOW_MARK = 53588, COLOUR_SWATCH = 53510, COLOUR_FRAME = 53530, SHADOW_FRAME = 53560;
    /**
     * Title rows take ROW_STRIDE ids each from ROW_BASE (53700–53915 for 36 rows), and requirement
     * rows take REQ_STRIDE ids each from REQ_BASE (53920–53999 for 20 rows), so the two blocks do
     * not overlap.
     */
    private static final int ROW_BASE = 53700, ROWS = 36, REQ_BASE = 53920, STYLE_WIDTH = 232, STYLE_HEIGHT = 200;
    private static final int ROW_WIDTH = 128, ROW_HEIGHT = 20, REQ_WIDTH = 194, REQ_HEIGHT = 13, REQ_ROWS = 20, REQ_STRIDE = 4, SWATCH_WIDTH = 20, SWATCH_HEIGHT = 14, SWATCH_GAP = 25, MAX_REWARDS = 4;
    private static final int WINDOW_FILL = 0x4a3f30, WINDOW_EDGE = 0x8a6a3a, INSET_FILL = 0x352c21, GOLD = 0xf2c14e, LABEL = 0xe3a869, TEXT = 0xf0e6d2, ROW_STRIDE = 6, NO_SHADOW_SWATCH = 0x6b604f;
    private static final String DIR = "interfaces/titles_domain";
    /**
     * COLOURS is laid out by buildStyle as two rows of eight; SHADOWS entry -1 is the no-shadow
     * choice, drawn with NO_SHADOW_SWATCH and kept at index 0, where the 'x' mark is placed.
     */
    private static final int[] COLOURS = {
            0xffffff, 0xff5c5c, 0xff6a00, 0xe6c200, 0x00a86b, 0x00e5b0, 0x33ccff, 0x1f3dff,
            0x9b59ff, 0xc8a2ff, 0xff66cc, 0xff1493, 0xa0522d, 0x7fffd4, 0xffd8a8, 0x000000
    }, SHADOWS = {
            -1, 0x000001, 0x600000, 0x001a66, 0x4b0082, 0xb8860b, 0xffffff, 0x00ced1
    };
    private static final String[] TABS = {
            "Boss Titles", "Misc Titles", "Other Titles", "Unique Titles"
    };

    public static void build(TextDrawingArea[] tda) {
        RSInterface root = Interfaces.addInterface(ROOT);
        RSInterface.addNamedSprite(FRAME, DIR, "frame", false);
        RSInterface.addNamedHoverSprites(CLOSE, "Close", DIR, true, "close_off", "close_on");
        Interfaces.addText(HEADING, "Titles Domain", tda, 2, GOLD, true, true);
        // Adding a tab also needs matching rows in the children table below, which lists the four
        // tabs by hand.
        for (int i = 0; i < TABS.length; i++) {
            RSInterface.addNamedHoverSprites(TAB_BUTTON + i, "View " + TABS[i], DIR, true, "tab_off", "tab_on");
            RSInterface.addNamedSprite(TAB_SELECTED + i, DIR, "tab_sel", false);
            Interfaces.addText(TAB_TEXT + i, TABS[i], tda, 1, LABEL, true, true);
        }
        RSInterface.addNamedSprite(PLATE, DIR, "plate", false);
        Interfaces.addText(CURRENT, "", tda, 0, LABEL, true, true);
        RSInterface.addNamedHoverSprites(RESET, "Reset title", DIR, true, "reset_off", "reset_on");
        Interfaces.addText(RESET_TEXT, "Reset title", tda, 0, LABEL, true, true);
        Interfaces.addText(NAME, "", tda, 2, GOLD, false, true);
        Interfaces.addText(DESCRIPTION, "", tda, 0, TEXT, false, true);
        Interfaces.addText(OVERALL, "", tda, 0, TEXT, true, true);
        RSInterface.addSpriteProgressBar(BAR, DIR, "bar_fill", "bar_done");
        Interfaces.addText(REWARDS_LABEL, "Rewards on unlock", tda, 0, LABEL, true, true);
        // The children table places these right to left, 26 px apart, from x 361 down to 283.
        for (int i = 0; i < MAX_REWARDS; i++)
            Interfaces.addItemContainer(REWARD_ROW + i, i + 1, 1, 20, 0, false).showSingleAmounts = true;
        RSInterface.addNamedHoverSprites(USE, "Use Title", DIR, true, "use_off", "use_on");
        RSInterface.addNamedHoverSprites(STYLE_BUTTON, "Title Style", DIR, true, "use_off", "use_on");
        Interfaces.addText(STYLE_BUTTON + 1, "Title Style", tda, 2, LABEL, true, true);
        // Must follow the addNamedHoverSprites calls, since shrink reads the sprites they created.
        // Both buttons become 100 px wide, and their labels at button x + 50 (325, 429) sit on the
        // midpoints.
        shrink(USE); shrink(STYLE_BUTTON);
        Interfaces.addText(USE_TEXT, "Use Title", tda, 2, LABEL, true, true);
        // Each row is {id, x, y}; each TAB_SELECTED sits exactly over its TAB_BUTTON, and the tabs
        // step 34 px down from y 78.
        int[][] children = {{FRAME, 0, 0}, {HEADING, 252, 10}, {CLOSE, 480, 8},
                {TAB_BUTTON, 12, 78}, {TAB_SELECTED, 12, 78}, {TAB_TEXT, 57, 86},
                {TAB_BUTTON + 1, 12, 112}, {TAB_SELECTED + 1, 12, 112}, {TAB_TEXT + 1, 57, 120},
                {TAB_BUTTON + 2, 12, 146}, {TAB_SELECTED + 2, 12, 146}, {TAB_TEXT + 2, 57, 154},
                {TAB_BUTTON + 3, 12, 180}, {TAB_SELECTED + 3, 12, 180}, {TAB_TEXT + 3, 57, 188},
                {PLATE, 112, 36}, {CURRENT, 182, 39},
                {RESET, 112, 56}, {RESET_TEXT, 182, 59},
                {LIST, 110, 80}, {NAME, 272, 40}, {DESCRIPTION, 272, 57}, {REQUIREMENTS, 272, 94}, {OVERALL, 377, 192}, {BAR, 273, 206},
                {REWARDS_LABEL, 377, 222}, {REWARD_ROW, 361, 239}, {REWARD_ROW + 1, 335, 239},
                {REWARD_ROW + 2, 309, 239}, {REWARD_ROW + 3, 283, 239}, {USE, 275, 286}, {USE_TEXT, 325, 292},
                {STYLE_BUTTON, 379, 286}, {STYLE_BUTTON + 1, 429, 292}};
        root.totalChildren(children.length);
        // Every entry is shifted 4 px right and 2 px down, so a table x of 0 lands at 4.
        for (int i = 0; i < children.length; i++)
            root.child(i, children[i][0], children[i][1] + 4, children[i][2] + 2);
        // These create LIST, REQUIREMENTS and STYLE, which the table above already places by id.
        buildTitleList(tda);
        buildRequirementList(tda);
        buildStyle(tda);
        buildStyleWindow(tda);
    }

    private static void buildTitleList(TextDrawingArea[] tda) {
        RSInterface list = Interfaces.addTabInterface(LIST);
        list.width = ROW_WIDTH;
        list.height = 236;
        // A 720 px scroll range (36 rows of 20 px) behind a 236 px view.
        list.scrollMax = ROWS * ROW_HEIGHT;
        list.totalChildren(ROWS);
        for (int i = 0; i < ROWS; i++) {
            // Row i owns ids ROW_BASE + 6i through +5: the row container, then background, hover
            // hotspot, selected sprite, check sprite and text; row 1 is 53706–53711.
            int row = ROW_BASE + i * ROW_STRIDE, background = row + 1, hover = row + 2, selected = row + 3, check = row + 4, text = row + 5;
            RSInterface tab = Interfaces.addTabInterface(row);
            tab.width = ROW_WIDTH;
            tab.height = ROW_HEIGHT;
            // Even rows use row_a and odd rows row_b, giving alternating stripes.
            RSInterface.addNamedSprite(background, DIR, i % 2 == 0 ? "row_a" : "row_b", false);
            Interfaces.hoverHotspot(hover, DIR, "row", "Select");
            RSInterface.addNamedSprite(selected, DIR, "row_sel", false);
            RSInterface.addSprites(check, "interfaces/titles_domain/check", 0, 1, 2);
            Interfaces.addText(text, "", tda, 1, LABEL, false, true);
            tab.totalChildren(5);
            tab.child(0, background, 0, 0);
            tab.child(1, hover, 0, 0);
            tab.child(2, selected, 0, 0);
            tab.child(3, check, 4, 5);
            tab.child(4, text, 20, 3);
            // Rows stack 20 px apart, so row 3 sits at y 60.
            list.child(i, row, 0, i * ROW_HEIGHT);
        }
    }

    private static void buildStyle(TextDrawingArea[] tda) {
        RSInterface root = Interfaces.addTabInterface(STYLE);
        root.width = 206; root.height = 134;
        Interfaces.addText(COLOUR_LABEL, "Text colour", tda, 0, LABEL, false, true);
        Interfaces.addText(SHADOW_LABEL, "Shadow", tda, 0, LABEL, false, true);
        // Both hex buttons reuse the reset sprites, and each label takes the button id + 1, which
        // is why HEX_SHADOW is two above HEX_COLOUR.
        RSInterface.addNamedHoverSprites(HEX_COLOUR, "Enter hex colour", DIR, true, "reset_off", "reset_on");
        Interfaces.addText(HEX_COLOUR + 1, "Enter hex colour", tda, 0, LABEL, true, true);
        RSInterface.addNamedHoverSprites(HEX_SHADOW, "Enter hex shadow", DIR, true, "reset_off", "reset_on");
        Interfaces.addText(HEX_SHADOW + 1, "Enter hex shadow", tda, 0, LABEL, true, true);
        Interfaces.addText(PREVIEW, "", tda, 1, TEXT, true, true);
        Interfaces.addText(NO_SHADOW_MARK, "x", tda, 0, 0x2a2520, true, false);
        // 16 colour and 8 shadow entries at two children each, plus 8 single components, make 56
        // slots; the calls below fill exactly that many, and the last one uses child without
        // incrementing.
        root.totalChildren(COLOURS.length * 2 + 8 + SHADOWS.length * 2);
        int child = 0;
        root.child(child++, COLOUR_LABEL, 3, 0);
        for (int i = 0; i < COLOURS.length; i++) {
            // Eight per row, 25 px across and 18 px down: colour 9 gets x 25, y 18, so its frame
            // goes at (28, 29) and its swatch at (30, 31).
            int x = i % 8 * SWATCH_GAP, y = i / 8 * 18;
            swatch(COLOUR_SWATCH + i, COLOUR_FRAME + i, COLOURS[i], "Pick colour");
            // The 24x18 frame sits 2 px outside the 20x14 swatch on every side, leaving a gold
            // edge.
            root.child(child++, COLOUR_FRAME + i, x + 3, y + 11);
            root.child(child++, COLOUR_SWATCH + i, x + 5, y + 13);
        }
        root.child(child++, SHADOW_LABEL, 3, 50);
        for (int i = 0; i < SHADOWS.length; i++) {
            int x = i * SWATCH_GAP;
            // -1 is not a colour, so the no-shadow entry is filled with NO_SHADOW_SWATCH and gets
            // its own tooltip.
            swatch(SHADOW_SWATCH + i, SHADOW_FRAME + i, SHADOWS[i] < 0 ? NO_SHADOW_SWATCH : SHADOWS[i],
                    SHADOWS[i] < 0 ? "No shadow" : "Pick shadow");
            root.child(child++, SHADOW_FRAME + i, 3 + x, 61);
            root.child(child++, SHADOW_SWATCH + i, 5 + x, 63);
        }
        root.child(child++, HEX_COLOUR, 33, 84); root.child(child++, HEX_COLOUR + 1, 103, 87);
        root.child(child++, HEX_SHADOW, 33, 102); root.child(child++, HEX_SHADOW + 1, 103, 105);
        // The 'x' at (15, 63) lands on the first shadow swatch, at x 5, which is the no-shadow
        // entry.
        root.child(child++, PREVIEW, 103, 122); root.child(child, NO_SHADOW_MARK, 15, 63);
    }

    /**
     * Replaces both state sprites with 100x24 nine-sliced copies and sizes the component to match;
     * the id must already exist with its hover sprites. Each alt field then shares the same object
     * as its main sprite.
     */
    private static void shrink(int id) {
        RSInterface button = RSInterface.interfaceCache[id];
        button.sprite1 = button.enabledAltSprite = nineSlice(button.sprite1);
        button.sprite2 = button.disabledAltSprite = nineSlice(button.sprite2);
        button.width = 100;
        button.height = 24;
    }

    // Scales the sprite to 100x24, keeping its 8px borders unstretched.
    private static Sprite nineSlice(Sprite src) {
        Sprite out = new Sprite(100, 24);
        out.advancedSprite = src.advancedSprite;
        for (int y=0;y<24;y++) {
            // Rows map through the source height and columns through the source width, so any
            // source size fills the fixed 100x24 output.
            int sy = slice(y,24,src.myHeight);
            for (int x=0;x<100;x++)
                out.myPixels[y*100+x] = src.myPixels[sy*src.myWidth+slice(x,100,src.myWidth)];
        }
        return out;
    }

    private static int slice(int i,int size,int max) {
        // The first and last 8 output pixels copy the source edges one to one, and the middle
        // stretches linearly. With size 100 and max 60: i=50 gives 8 + 42*44/84 = 30, and i=95
        // gives 60 - 5 = 55.
        if (i<8) return i;
        if (i>=size-8) return max-(size-i);
        return 8+(i-8)*(max-16)/(size-16);
    }
    private static void buildStyleWindow(TextDrawingArea[] tda) {
        RSInterface root = Interfaces.addInterface(STYLE_ROOT);
        RSInterface.addRectangle(STYLE_BACKGROUND, STYLE_WIDTH, STYLE_HEIGHT, WINDOW_FILL, 0, true);
        RSInterface.addRectangle(STYLE_BORDER, STYLE_WIDTH, STYLE_HEIGHT, WINDOW_EDGE, 0, false);
        // The inset is 216x84, placed at (8, 26) below, which leaves 8 px margins at the sides.
        RSInterface.addRectangle(STYLE_INSET, STYLE_WIDTH - 16, STYLE_HEIGHT - 116, INSET_FILL, 0, true);
        Interfaces.addText(STYLE_HEADING, "Title Style", tda, 2, GOLD, true, true);
        RSInterface.addNamedHoverSprites(STYLE_CLOSE, "Close", DIR, true, "close_off", "close_on");
        RSInterface.addNamedHoverSprites(STYLE_BACK, "Back to titles", DIR, true, "reset_off", "reset_on");
        Interfaces.addText(STYLE_BACK + 1, "Back to titles", tda, 0, LABEL, true, true);
        // The close button's x comes from its own width, so it must be created above first; a
        // width w puts it at 232 - w - 4, 4 px in from the right edge.
        int[][] children = {{STYLE_BACKGROUND, 0, 0}, {STYLE_BORDER, 0, 0},
                {STYLE_HEADING, STYLE_WIDTH / 2, 6}, {STYLE_CLOSE, STYLE_WIDTH - RSInterface.interfaceCache[STYLE_CLOSE].width - 4, 4},
                {STYLE_INSET, 8, 26}, {STYLE, 13, 28}, {STYLE_BACK, 46, 176}, {STYLE_BACK + 1, 116, 179}};
        root.totalChildren(children.length);
        // Every entry is offset by (140, 67), which places the whole 232x200 window at that point.
        for (int i = 0; i < children.length; i++) root.child(i, children[i][0], 140 + children[i][1], 67 + children[i][2]);
    }

    private static void swatch(int button, int frame, int colour, String tooltip) {
        // The frame is 1 px narrower than the 25 px step, leaving a 1 px gap between neighbouring
        // frames.
        RSInterface.addRectangle(frame, SWATCH_GAP - 1, SWATCH_HEIGHT + 4, GOLD, 0, true);
        RSInterface.addRectangle(button, SWATCH_WIDTH, SWATCH_HEIGHT, colour, 0, true);
        // Only the inner swatch gets the action type and tooltip; the frame gets neither.
        RSInterface.interfaceCache[button].atActionType = 1;
        RSInterface.interfaceCache[button].tooltip = tooltip;
    }

    private static void buildRequirementList(TextDrawingArea[] tda) {
        RSInterface list = Interfaces.addTabInterface(REQUIREMENTS);
        list.width = REQ_WIDTH;
        // Shows 92 px of a 260 px scroll range (20 rows of 13 px), about seven rows at a time.
        list.height = 92;
        list.scrollMax = REQ_ROWS * REQ_HEIGHT;
        list.totalChildren(REQ_ROWS);
        for (int i = 0; i < REQ_ROWS; i++) {
            // Row i uses REQ_BASE + 4i through +3: container, tick sprite, left text and right
            // text.
            int row = REQ_BASE + i * REQ_STRIDE, tick = row + 1, left = row + 2, right = row + 3;
            RSInterface tab = Interfaces.addTabInterface(row);
            tab.width = REQ_WIDTH;
            tab.height = REQ_HEIGHT;
            RSInterface.addNamedSprite(tick, DIR, "tick", false);
            Interfaces.addText(left, "", tda, 0, TEXT, false, true);
            Interfaces.addText(right, "", tda, 0, TEXT, true, true);
            tab.totalChildren(3);
            tab.child(0, tick, 2, 2);
            tab.child(1, left, 13, 1);
            tab.child(2, right, 170, 1);
            // The extra 1 px puts row 0 at y 1 and row 19 at y 248.
            list.child(i, row, 0, i * REQ_HEIGHT + 1);
        }
    }
}
