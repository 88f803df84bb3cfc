/*
 * Builds a party details panel once and then keeps rewriting it from party state. build()
 * registers a fixed widget tree: frame, two tabs, eleven column headers, eight row slots with
 * sixteen ids each, three control buttons and two preference panels. It ends by calling set() with
 * defaults. set() rewrites titles, tabs, headers, row texts, row actions and button labels from a
 * role code, a view code and '|'-separated row strings, then calls tick(). tick() redraws the
 * pressed look of the buttons and preference texts from timestamps. The static fields role,
 * buttonLabels and prefMessages carry state from set() to tick(), and press() writes pressedAt.
 */
package com.client.graphics.interfaces.builder.impl.tfa;

import com.client.Sprite;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;

/**
 * Party details panel for TFA: member and applicant lists, column sorting
 * and the party controls.
 */
public class TfaPartyDetails extends InterfaceBuilder {
    // ── Interface tree ───────────────────────────────────────────────────────
    public static final int ROOT = 45860;
    /**
     * TITLE is FRAME + 1 = 45862, which sits directly below CLOSE at 45863.
     */
    private static final int FRAME = 45861;
    private static final int TITLE = FRAME + 1;
    private static final int CLOSE = 45863;
    public static final int BACK = 45864;

    private static final int TAB_LIGHT = 45865;
    private static final int TAB_DARK = 45866;
    /**
     * Each tab uses its own id for the button and id + 1 for its label, so the labels are 45871
     * and 45873.
     */
    public static final int TAB_MEMBERS = 45870;
    public static final int TAB_APPLICANTS = 45872;
    public static final int EYE = 45867;
    private static final int MODE_BOX = 45868;
    private static final int MODE_TEXT = MODE_BOX + 1;

    /**
     * These resolve to BACKDROP 45874, HEADER 45875, HEADER_OUTER 45876, HEADER_INNER 45877,
     * LIST_OUTER 45878, LIST_INNER 45879 and FIRST_HEADER 45880. The eleven headers fill 45880 to
     * 45890, so EMPTY at 45891 follows them directly.
     */
    private static final int BACKDROP = 45874;
    private static final int LIST_OUTER = BACKDROP + 4;
    private static final int HEADER = BACKDROP + 1;
    private static final int HEADER_OUTER = BACKDROP + 2;
    private static final int HEADER_INNER = BACKDROP + 3;
    private static final int LIST_INNER = LIST_OUTER + 1;
    public static final int FIRST_HEADER = LIST_OUTER + 2;
    private static final int EMPTY = 45891;

    /**
     * The id of a row widget is FIRST_ROW + r * ROW_STRIDE + offset. Offset 0 is the background, 1
     * is the click area, 2 to 12 are the eleven cells, 13 is up and 14 is down. Row 7 has base
     * 46012, so its down arrow is 46026.
     */
    public static final int ROWS = 8;
    public static final int COLUMNS = 11;
    public static final int ROW_RECT = 0;
    public static final int ROW_BUTTON = 1;
    public static final int ROW_FIRST_CELL = 2;
    public static final int ROW_UP = 13;
    public static final int ROW_DOWN = 14;
    public static final int ROW_STRIDE = 16;
    public static final int FIRST_ROW = 45900;

    /**
     * BOTTOM_DARK is 46030, past the last row id. The control buttons are 46032, 46034 and 46036,
     * with labels at +1. The preference panels are 46038 and 46040, with texts at +1.
     */
    private static final int BOTTOM_DARK = FIRST_ROW + 130;
    private static final int BOTTOM_LIGHT = BOTTOM_DARK + 1;
    public static final int FIRST_BUTTON = BOTTOM_DARK + 2;
    public static final int PREF_COMPLETIONS = FIRST_BUTTON + 6;
    public static final int PREF_SIZE = PREF_COMPLETIONS + 2;

    // ── Roles ────────────────────────────────────────────────────────────────
    public static final int ROLE_NONE = 0;
    public static final int ROLE_MEMBER = 1;
    public static final int ROLE_LEADER = 2;
    public static final int ROLE_APPLICANT = 3;
    public static final int ROLE_BLOCKED = 4;

    // ── Geometry ─────────────────────────────────────────────────────────────
    private static final int X = 14, Y = 3, W = 484, H = 328;
    private static final int AREA_X = 10, AREA_Y = 64, AREA_W = 464;
    private static final int LIST_FRAME_Y = 96, LIST_H = 176, ROW_Y = 98;
    /**
     * ROW_W is 460, and eight rows of 22 pixels fill LIST_H, which is 176.
     */
    private static final int ROW_X = 12, ROW_W = AREA_W - 4, ROW_H = 22;
    private static final int CELL_H = 29;
    private static final int BUTTON_Y = 286, BUTTON_H = 32;
    private static final int PREF_W = 119, PREF_H = BUTTON_H;
    private static final int PREF_TEXT_Y = BUTTON_Y + 4;
    private static final int PREF_TEXT_W = 102;
    private static final int PREF_TEXT_H = BUTTON_H - 7;
    private static final int PREF_LINE = 13;
    private static final int ARROW_DIM = 155;

    /** X position of the eleven member columns inside the panel. */
    private static final int[] MEMBER_X = {
            ROW_X, 126, 157, 180, 203, 226, 249, 272, 295, 318, 373
    };
    /**
     * Widths pair with MEMBER_X by index, and cell text is placed at x + w / 2. For column 1 that
     * is 126 + 31 / 2 = 141.
     */
    private static final int[] MEMBER_W = {
            114, 31, 23, 23, 23, 23, 23, 23, 23, 55, 55
    };
    /**
     * The applicant layout is used when set() gets view 1, and its level columns are 27 wide
     * instead of 23.
     */
    private static final int[] APPLICANT_X = {
            ROW_X, 126, 173, 200, 227, 254, 281, 308, 335, 362, 414
    };
    private static final int[] APPLICANT_W = {
            114, 47, 27, 27, 27, 27, 27, 27, 27, 53, 53
    };

    /** Sprite ids of the column header icons. */
    private static final int[] HEADER_ICON = {
            8616, 8621, 8622, 8623, 8624, 8625, 8626, 8627, 8628, 8632, 8617
    };
    /**
     * Indexed by column for the "Sort by" header tooltips in applicant view.
     */
    private static final String[] SORT_NAMES = {
            "player name", "Combat level", "Attack level", "Strength level",
            "Ranged level", "Magic level", "Defence level", "Hitpoints level",
            "Prayer level", "total completions", "total practice completions"
    };

    // ── Colours and row states ───────────────────────────────────────────────
    private static final int WHITE = 0xffffff;
    private static final int ORANGE = 0xff981f;
    private static final int INNER = 0x474745;
    private static final int OUTER = 0x0e0e0c;
    private static final int GREY = 0x7f7f7f;
    private static final int RULE_DARK = 0x383023;
    private static final int RULE_LIGHT = 0x5d5848;
    private static final int OPAQUE = 255;
    /**
     * Even rows take one of the first two opacities depending on the view, odd rows take ODD_ROW,
     * and HOVER_ROW applies only to named rows in leader mode.
     */
    private static final int EVEN_MEMBER = 0xf6;
    private static final int EVEN_APPLICANT = 0xf2;
    private static final int ODD_ROW = 0xe4;
    private static final int HOVER_ROW = 0xd2;
    /**
     * Label colour of the active tab.
     */
    private static final int SELECTED = 0xffa82f;
    private static final int MOVE_HOVER = 0x6a;
    /**
     * Arrow offsets are relative to X and to the row's y.
     */
    private static final int MOVE_UP_X = 431, MOVE_DOWN_X = 453, MOVE_Y = 3;

    private static final String[] TAB_NAMES = {"Members", "Applicants"};
    /**
     * Offsets are added to X again, so the tabs land at 14 + 12 = 26 and 14 + 108 = 122, with
     * labels 48 pixels in, at the middle of the 96-wide tab.
     */
    private static final int[] TAB_X = {X - 2, X + 94};

    /**
     * A control button or preference panel shows "..." and ignores clicks for this long after
     * press().
     */
    private static final long PRESS_MILLIS = 1600L;
    /**
     * The skins are created in build() and swapped by tick(). The 70-wide pair is used in leader
     * mode with three buttons, and the 107-wide pair otherwise.
     */
    private static Sprite normalSkin, pressedSkin, wideNormalSkin, widePressedSkin;
    /** Labels of the three control buttons; press times also cover the two preference panels. */
    private static final String[] buttonLabels = new String[3];
    /**
     * Slots 0 to 2 are the control buttons and slots 3 and 4 the preference panels. The initial 0
     * is long past, so nothing starts pressed.
     */
    private static final long[] pressedAt = new long[5];
    /**
     * Written by pref(), already wrapped, and copied into the widgets by tick().
     */
    private static final String[] prefMessages = {"", ""};
    /**
     * The last localRole passed to set(); tick() reads it to choose the skin width.
     */
    private static int role;

    public TfaPartyDetails() { super(ROOT); }

    @Override
    public void build() {
        // The frame sprite is W by H, 484 by 328, drawn at the panel origin.
        addSprite(FRAME, OsrsChrome.frame(W, H));
        child(FRAME, X, Y);
        addText(TITLE, 2, ORANGE, true, "Party Details", true);
        // The title's x is the horizontal middle of the panel, 14 + 242 = 256.
        child(TITLE, X + W / 2, OsrsChrome.textY(2, 9, 24));

        addButton(CLOSE, OsrsChrome.sprite(535), "Close", 3)
                .hoverSprite = OsrsChrome.sprite(536);
        child(CLOSE, X + W - 29, 9);
        addButton(BACK, OsrsChrome.sprite(1021), "Back", 1)
                .hoverSprite = OsrsChrome.sprite(1022);
        child(BACK, X + 7, 10);

        // A dark rule at y 58 sits over a light rule at y 59.
        rect(TAB_DARK, AREA_X - 6, 58, W - 11, 1, RULE_DARK, 0, true);
        rect(TAB_LIGHT, AREA_X - 6, 59, W - 11, 1, RULE_LIGHT, 0, true);
        for (int i = 0; i < 2; i++) {
            int id = i == 0 ? TAB_MEMBERS : TAB_APPLICANTS;
            addButton(id, OsrsChrome.tab(96, 21, 2564, 2565), null, 0);
            child(id, X + TAB_X[i], 42);
            addText(id + 1, 1, ORANGE, true, TAB_NAMES[i], true);
            child(id + 1, X + TAB_X[i] + 48, OsrsChrome.textY(1, 43, 19));
        }

        // Starts with sprite 4909; set() switches both sprites to 4910 when spectate is non-zero.
        addButton(EYE, OsrsChrome.sprite(4909), null, 0);
        child(EYE, X + W - 174, 41);
        addSprite(MODE_BOX, OsrsChrome.capBox(135, 20, 2497, 2947, 2969, 20));
        child(MODE_BOX, X + W - 146, 40);
        addText(MODE_TEXT, 1, ORANGE, true, "Mode: <col=ffffff>Normal</col>", true);
        child(MODE_TEXT, X + W - 78, OsrsChrome.textY(1, 39, 24));

        // The backdrop is LIST_H + 36 = 212 tall from y 64, covering both the 33-pixel header and
        // the list frame that starts at y 96.
        rect(BACKDROP, AREA_X, AREA_Y, AREA_W, LIST_H + 36, 0, 230, true);
        rect(HEADER, AREA_X, AREA_Y, AREA_W, 33, 0, 235, true);
        rect(HEADER_OUTER, AREA_X, AREA_Y, AREA_W, 33, OUTER, 0, false);
        rect(HEADER_INNER, AREA_X + 1, AREA_Y + 1, AREA_W - 2, 31, INNER, 0, false);
        rect(LIST_OUTER, AREA_X, LIST_FRAME_Y, AREA_W, LIST_H + 4, OUTER, 0, false);
        rect(LIST_INNER, AREA_X + 1, LIST_FRAME_Y + 1, AREA_W - 2, LIST_H + 2, INNER, 0, false);

        // Headers are built in the member layout; set() later resizes, reskins and moves them for
        // the view shown.
        for (int c = 0; c < COLUMNS; c++) {
            int id = FIRST_HEADER + c;
            addButton(id, headerSprite(c, false, -1, false), null, 0);
            child(id, X + MEMBER_X[c], Y + AREA_Y);
        }
        // Rows are placed absolutely, so y already includes Y. Row 7 gets y = 3 + 98 + 154 = 255.
        for (int r = 0; r < ROWS; r++) {
            int base = FIRST_ROW + r * ROW_STRIDE;
            int y = Y + ROW_Y + r * ROW_H;
            addRectangle(base + ROW_RECT, ROW_W, ROW_H, 0, r % 2 == 0 ? EVEN_MEMBER : ODD_ROW, true);
            child(base + ROW_RECT, X + ROW_X, y);
            // A transparent click area over the whole row; set() fills in its menu actions.
            addNonSpriteButton(base + ROW_BUTTON, ROW_W, ROW_H, 0, null, new String[0]);
            child(base + ROW_BUTTON, X + ROW_X, y);
            for (int c = 0; c < COLUMNS; c++) {
                int cell = base + ROW_FIRST_CELL + c;
                addText(cell, 0, ORANGE, true, "-", true);
                child(cell, X + MEMBER_X[c] + MEMBER_W[c] / 2,
                        OsrsChrome.textY(0, y, ROW_H));
            }
            addButton(base + ROW_UP, OsrsChrome.sprite(1185), null, 0)
                    .hoverSprite = OsrsChrome.faded(1185, MOVE_HOVER);
            child(base + ROW_UP, X + MOVE_UP_X, y + MOVE_Y);
            addButton(base + ROW_DOWN, OsrsChrome.sprite(1186), null, 0)
                    .hoverSprite = OsrsChrome.faded(1186, MOVE_HOVER);
            child(base + ROW_DOWN, X + MOVE_DOWN_X, y + MOVE_Y);
        }
        // Centred over the eight-row area; set() shows it only in applicant view with an empty
        // applicant array.
        addText(EMPTY, 1, ORANGE, true, "No current applicants.", true);
        child(EMPTY, X + W / 2, OsrsChrome.textY(1, ROW_Y + 3, ROWS * ROW_H));

        rect(BOTTOM_DARK, X - 8, BUTTON_Y - 6, W - 13, 1, RULE_DARK, 0, true);
        rect(BOTTOM_LIGHT, X - 8, BUTTON_Y - 5, W - 13, 1, RULE_LIGHT, 0, true);
        normalSkin = OsrsChrome.button(70, 32, false);
        pressedSkin = OsrsChrome.button(70, 32, true);
        wideNormalSkin = OsrsChrome.button(107, 32, false);
        widePressedSkin = OsrsChrome.button(107, 32, true);
        // All three buttons start at X + 10, and set() moves them to their final columns. slot is
        // copied per iteration so each lambda passes its own index to press().
        for (int i = 0; i < 3; i++) {
            int id = FIRST_BUTTON + i * 2, slot = i;
            addButton(id, normalSkin, "", 1).buttonListener = ignored -> press(slot);
            child(id, X + 10, Y + BUTTON_Y);
            addText(id + 1, 1, ORANGE, true, "", true);
            child(id + 1, X + 10, OsrsChrome.textY(1, Y + BUTTON_Y, BUTTON_H));
        }
        // These x values are relative to X. Each text goes 59 pixels in, about half the 119-pixel
        // panel width.
        int[] preferredX = {233, 356};
        for (int i = 0; i < 2; i++) {
            int id = i == 0 ? PREF_COMPLETIONS : PREF_SIZE, slot = i + 3;
            addButton(id, OsrsChrome.capBox(PREF_W, 32, 2497, 2947, 2969, 31), null, 0)
                    .buttonListener = ignored -> press(slot);
            child(id, X + preferredX[i], Y + BUTTON_Y);
            // A line height of 13 matches PREF_LINE, which tick() uses to centre one or two lines
            // vertically.
            addText(id + 1, 0, ORANGE, true, "", true).textLineHeight = 13;
            child(id + 1, X + preferredX[i] + 59, Y + PREF_TEXT_Y);
        }

        set(0, 0, 0, 0, 0, 0, -1, 0, "", new String[ROWS], new String[0]);
    }

    /**
     * Adds the panel offset so callers pass coordinates relative to the panel.
     */
    private void rect(int id, int x, int y, int width, int height,
                      int colour, int opacity, boolean filled) {
        addRectangle(id, width, height, colour, opacity, filled);
        child(id, X + x, Y + y);
    }

    /** Builds a header cell with an optional arrow overlay. */
    private static Sprite headerSprite(int column, boolean applicants,
                                       int arrow, boolean hover) {
        int width = applicants ? APPLICANT_W[column] : MEMBER_W[column];
        Sprite sprite = OsrsChrome.canvas(width, CELL_H);
        Sprite icon = OsrsChrome.sprite(HEADER_ICON[column]);
        if (icon != null) {
            int iconY = applicants ? 2 : (CELL_H - icon.myHeight) / 2;
            OsrsChrome.paint(sprite, icon, (width - icon.myWidth) / 2, iconY,
                    applicants && hover ? 135 : OPAQUE);
        }
        if (applicants) {
            Sprite overlay = OsrsChrome.sprite(arrow >= 0 ? arrow : 1050);
            int opacity = arrow >= 0 ? (hover ? 135 : OPAQUE) : (hover ? 55 : 155);
            OsrsChrome.paint(sprite, overlay, (width - overlay.myWidth) / 2,
                    CELL_H - 2 - overlay.myHeight, opacity);
        }
        return sprite;
    }

    /** Refreshes text, rows and all player and state-dependent options. */
    public static void set(int localRole, int view, int spectate, int practice,
                           int practiceSize, int completions, int selected,
                           int sort, String leader, String[] members,
                           String[] applicants) {
        role = localRole;
        boolean leaderMode = localRole == 2;
        boolean applicantMode = view == 1;

        RSInterface title = RSInterface.interfaceCache[TITLE];
        title.message = leader == null || leader.isEmpty()
                ? "Party Details"
                : "Party of " + leader;

        // Counts only member rows whose first field is non-empty. The applicant count, by
        // contrast, is the raw array length.
        int realMembers = 0;
        for (String row : members) {
            if (row != null && !row.isEmpty()
                    && !field(row.split("\\|", -1), 0).isEmpty()) {
                realMembers++;
            }
        }
        tab(TAB_MEMBERS, 0, !applicantMode,
                realMembers > 0 ? "Members (" + realMembers + ")" : "Members");
        tab(TAB_APPLICANTS, 1, applicantMode,
                applicants.length > 0
                        ? "Applicants (" + applicants.length + ")"
                        : "Applicants");

        Sprite spectateSprite = OsrsChrome.sprite(spectate == 0 ? 4909 : 4910);
        RSInterface eye = RSInterface.interfaceCache[EYE];
        eye.sprite1 = eye.sprite2 = spectateSprite;
        // The eye is clickable and has a tooltip only in leader mode.
        eye.atActionType = leaderMode ? 1 : 0;
        eye.tooltip = leaderMode
                ? spectate == 0 ? "Disable spectating" : "Enable spectating"
                : null;
        RSInterface.interfaceCache[MODE_TEXT].message = "Mode: <col=ffffff>"
                + (practice == 1 ? "Practice" : "Normal") + "</col>";

        RSInterface parent = RSInterface.interfaceCache[ROOT];
        int[] xs = applicantMode ? APPLICANT_X : MEMBER_X;
        int[] widths = applicantMode ? APPLICANT_W : MEMBER_W;
        for (int c = 0; c < COLUMNS; c++) {
            RSInterface header = RSInterface.interfaceCache[FIRST_HEADER + c];
            int arrow = -1;
            if (applicantMode) {
                // Even sort values give arrow 1050 and odd ones 1051. Member view keeps -1, so no
                // arrow is drawn.
                if (sort == c * 2) {
                    arrow = 1050;
                } else if (sort == c * 2 + 1) {
                    arrow = 1051;
                }
            }
            header.sprite1 = header.sprite2 = headerSprite(c, applicantMode, arrow, false);
            header.hoverSprite = applicantMode
                    ? headerSprite(c, true, arrow, true) : null;
            header.width = widths[c];
            header.height = CELL_H;
            header.atActionType = applicantMode ? 1 : 0;
            header.tooltip = applicantMode ? "Sort by " + SORT_NAMES[c] : null;
            // Only x changes, because every header shares the same y.
            move(parent, FIRST_HEADER + c, X + xs[c]);
        }

        String[] rows = applicantMode ? applicants : members;
        // Applicant view shows at most seven rows and hides the eighth slot. Member view always
        // shows all eight.
        int visibleRows = applicantMode ? Math.min(rows.length, ROWS - 1) : ROWS;
        for (int r = 0; r < ROWS; r++) {
            int base = FIRST_ROW + r * ROW_STRIDE;
            boolean visible = r < visibleRows;
            String row = visible && rows[r] != null ? rows[r] : "";
            // The -1 limit keeps trailing empty fields, so "Bob|90||" gives four fields. field()
            // returns "" for any index past the end.
            String[] values = row.split("\\|", -1);
            String name = field(values, 0);
            boolean empty = name.isEmpty();
            RSInterface background = RSInterface.interfaceCache[base + ROW_RECT];
            background.interfaceHidden = !visible;
            background.opacity = r % 2 == 0
                    ? (applicantMode ? EVEN_APPLICANT : EVEN_MEMBER) : ODD_ROW;
            // Rows without a name, or outside leader mode, get -1 instead of a hover opacity.
            background.hoverOpacity = leaderMode && !empty ? HOVER_ROW : -1;

            RSInterface button = RSInterface.interfaceCache[base + ROW_BUTTON];
            button.interfaceHidden = !visible;
            String orangeName = " <col=ff9040>" + name + "</col>";
            if (leaderMode && !empty) {
                if (applicantMode) {
                    button.actions = new String[] {
                            "Accept" + orangeName, "Reject" + orangeName
                    };
                } else {
                    // Row 0 offers "Quit Party" and every other named row offers "Kick".
                    button.actions = new String[] {
                            r == 0 ? "Quit Party" : "Kick" + orangeName
                    };
                }
            } else {
                button.actions = null;
            }

            for (int c = 0; c < COLUMNS; c++) {
                RSInterface cell = RSInterface.interfaceCache[
                        base + ROW_FIRST_CELL + c];
                cell.interfaceHidden = !visible;
                // An unnamed row blanks every column, so each cell shows a grey "-".
                String value = empty ? "" : field(values, c);
                boolean blank = value.isEmpty();
                if (blank) {
                    value = "-";
                }
                cell.message = value;
                // Blank cells and column 10 are grey, the selected row is white, and everything
                // else is orange. For example, with selected 2 a filled cell in row 2, column 3
                // turns white.
                cell.textColor = blank || c == 10
                        ? GREY : r == selected ? WHITE : ORANGE;
                move(parent, base + ROW_FIRST_CELL + c,
                        X + xs[c] + widths[c] / 2);
            }

            // The reorder arrows appear only for named rows in the member view in leader mode.
            boolean movable = leaderMode && !applicantMode && !empty;
            RSInterface up = RSInterface.interfaceCache[base + ROW_UP];
            RSInterface down = RSInterface.interfaceCache[base + ROW_DOWN];
            up.interfaceHidden = down.interfaceHidden = !movable;
            up.atActionType = down.atActionType = movable ? 1 : 0;
            up.tooltip = movable ? "Move up" + orangeName : null;
            down.tooltip = movable ? "Move down" + orangeName : null;
        }
        RSInterface.interfaceCache[EMPTY].interfaceHidden =
                !applicantMode || applicants.length != 0;

        // Role 2 gives Disband, 1 Leave, 3 Withdraw, and 4 a grey struck-out Apply. Any other
        // value gives plain Apply.
        String action = localRole == 2 ? "Disband" : localRole == 1 ? "Leave"
                : localRole == 3 ? "Withdraw"
                : localRole == 4 ? "<col=7f7f7f><str=10461087>Apply</str></col>"
                : "Apply";
        buttonLabels[0] = "Refresh";
        buttonLabels[1] = action;
        // A null label hides the third button, and tick() then skips it.
        buttonLabels[2] = leaderMode ? "Unblock" : null;
        // Buttons step by width + 4. Leader mode places them at x 10, 84 and 158, with text
        // centred at 45, 119 and 193. Otherwise x is 10 and 121.
        int width = leaderMode ? 70 : 107;
        for (int i = 0; i < 3; i++) {
            RSInterface button = RSInterface.interfaceCache[FIRST_BUTTON + i * 2];
            RSInterface text = RSInterface.interfaceCache[FIRST_BUTTON + 1 + i * 2];
            button.interfaceHidden = text.interfaceHidden = buttonLabels[i] == null;
            button.width = width;
            button.height = BUTTON_H;
            int x = 10 + (width + 4) * i;
            move(parent, button.id, X + x);
            move(parent, text.id, X + x + width / 2);
        }

        pref(PREF_COMPLETIONS, "Completions", completions, leaderMode);
        pref(PREF_SIZE, "Size", practiceSize, leaderMode);
        tick();
    }

    /**
     * An active tab is not clickable, has no hover or tooltip, and uses the SELECTED label colour.
     * An inactive tab gets a hover skin and a "View" tooltip.
     */
    private static void tab(int id, int index, boolean active, String text) {
        RSInterface button = RSInterface.interfaceCache[id];
        button.sprite1 = button.sprite2 = OsrsChrome.tab(96, 21,
                active ? 2564 : 2566, active ? 2565 : 2567);
        button.hoverSprite = active ? null : OsrsChrome.tab(96, 21, 2568, 2569);
        button.atActionType = active ? 0 : 1;
        button.tooltip = active ? null : "View <col=ff9040>" + TAB_NAMES[index] + "</col>";
        RSInterface label = RSInterface.interfaceCache[id + 1];
        label.message = text;
        label.textColor = active ? SELECTED : ORANGE;
    }

    /**
     * A positive value shows the number. A zero or negative value shows "Set Preferred ..." in
     * leader mode and "Preferred ...: -" otherwise. The text is wrapped and stored for tick(),
     * which writes it to the widget.
     */
    private static void pref(int id, String name, int value, boolean leaderMode) {
        RSInterface button = RSInterface.interfaceCache[id];
        button.atActionType = leaderMode ? 1 : 0;
        button.tooltip = leaderMode ? "Set <col=ff9040>Preferred " + name + "</col>" : null;
        RSInterface text = RSInterface.interfaceCache[id + 1];
        String message = value > 0
                ? "Preferred " + name + ": <col=ffffff>" + value + "</col>"
                : leaderMode ? "Set Preferred " + name : "Preferred " + name + ": -";
        prefMessages[id == PREF_COMPLETIONS ? 0 : 1] = wrap(message);
    }

    /** Breaks the text at the last space that fits the preference width, using a literal "\n" marker. */
    private static String wrap(String message) {
        if (width(message) <= PREF_TEXT_W) {
            return message;
        }
        int split = message.lastIndexOf(' ');
        while (split > 0 && width(message.substring(0, split)) > PREF_TEXT_W) {
            split = message.lastIndexOf(' ', split - 1);
        }
        if (split > 0) {
            message = message.substring(0, split) + "\\n"
                    + message.substring(split + 1);
        }
        return message;
    }

    /**
     * Strips tags with a regex and measures with font 0, the same font as the preference texts.
     */
    private static int width(String text) {
        return RSInterface.defaultTextDrawingAreas[0]
                .getTextWidth(text.replaceAll("<[^>]*>", ""));
    }

    /**
     * Sets the x of the first child entry matching id, and does nothing if the parent has no
     * children or no match.
     */
    private static void move(RSInterface parent, int id, int x) {
        if (parent.children == null) {
            return;
        }
        for (int i = 0; i < parent.children.length; i++) {
            if (parent.children[i] == id) {
                parent.childX[i] = x;
                return;
            }
        }
    }

    private static String field(String[] values, int index) {
        return index < values.length ? values[index] : "";
    }

    /**
     * Records the press time and redraws at once, so the "..." state shows immediately.
     */
    private static void press(int slot) {
        pressedAt[slot] = System.currentTimeMillis();
        tick();
    }

    /**
     * A button is active for 1600 ms after its press, showing the pressed skin, no click action
     * and a grey "..." label. The tooltip is the label with tags removed, so role 4's struck-out
     * label gives "Apply".
     */
    public static void tick() {
        long now = System.currentTimeMillis();
        boolean leaderMode = role == 2;
        for (int i = 0; i < 3; i++) {
            RSInterface button = RSInterface.interfaceCache[FIRST_BUTTON + i * 2];
            RSInterface text = RSInterface.interfaceCache[FIRST_BUTTON + 1 + i * 2];
            if (buttonLabels[i] == null) {
                continue;
            }
            boolean active = now - pressedAt[i] < PRESS_MILLIS;
            Sprite normal = leaderMode ? normalSkin : wideNormalSkin;
            Sprite pressed = leaderMode ? pressedSkin : widePressedSkin;
            button.sprite2 = active ? pressed : normal;
            button.sprite1 = active ? pressed : normal;
            button.hoverSprite = pressed;
            button.atActionType = active ? 0 : 1;
            button.tooltip = buttonLabels[i].replaceAll("<[^>]*>", "");
            text.message = active ? "<col=7f7f7f>...</col>" : buttonLabels[i];
        }
        for (int i = 0; i < 2; i++) {
            int id = i == 0 ? PREF_COMPLETIONS : PREF_SIZE;
            RSInterface text = RSInterface.interfaceCache[id + 1];
            text.message = now - pressedAt[i + 3] < PRESS_MILLIS
                    ? "<col=7f7f7f>...</col>" : prefMessages[i];
            // The regex matches the literal backslash-n that wrap() inserts. With one line, first
            // = 3 + 290 + (25 - 13) / 2 = 299. With two lines, (25 - 26) / 2 truncates to 0, which
            // gives 293.
            int lines = text.message.split("\\\\n", -1).length;
            RSInterface parent = RSInterface.interfaceCache[ROOT];
            int first = Y + PREF_TEXT_Y + (PREF_TEXT_H - lines * PREF_LINE) / 2;
            // Unlike move(), this updates every matching entry and assumes children is present.
            for (int c = 0; c < parent.children.length; c++) {
                if (parent.children[c] == text.id) {
                    parent.childY[c] = OsrsChrome.textY(0, first, PREF_LINE);
                }
            }
        }
    }
}
