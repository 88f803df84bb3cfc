/*
 * Builds five centred clan dialog widgets into the client's interface table. build() first scans
 * the dialogs' id ranges for slots that are already filled and prints a warning. It then sizes the
 * builder's own root at INFO_BASE, fills in the info dialog, and creates separate roots for the
 * leave, member options, settings and application dialogs. The info dialog is attached through the
 * inherited child() calls on the builder root. The other four start from newRoot with no children
 * and grow one child at a time through add(), which passes a running child index from step to
 * step. Every position is an absolute coordinate in a 512 by 334 root: a dialog offset that
 * centres the frame plus an offset within the dialog.
 */
package com.client.graphics.interfaces.builder.impl.clan;

import com.client.Sprite;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;

/**
 * Builder for the centred Clan dialog widgets: info, leave, member options,
 * settings and application review.
 *
 * <p>The dialogs are composed from the local clan spritepack where available
 * and OSRS interface-pack sprites for the stat icons.</p>
 */
public class ClanDialogInterface extends InterfaceBuilder {

    /**
     * Prefix joined to clan spritepack names, so "frame_dlg" is loaded as "clan/frame_dlg".
     */
    private static final String DIR = "clan/";

    /** Root size shared by every dialog. */
    private static final int ROOT_W = 512;
    private static final int ROOT_H = 334;

    private static final int DIALOG_MARGIN = 26;
    private static final int DIALOG_W = 320;
    private static final int DIALOG_H = 272;
    /**
     * Centres the 320-wide dialog frame in the 512-wide root: (512 - 320) / 2 = 96.
     */
    private static final int OFFSET_X = 96;
    /**
     * Centres the full 272-high frame vertically: (334 - 272) / 2 = 31.
     */
    private static final int OFFSET_Y = 31;
    /**
     * Centres the smaller 200-high frame (DIALOG_SM_H): (334 - 200) / 2 = 67. The leave and member
     * dialogs use it.
     */
    private static final int OFFSET_Y_SM = 67;

    private static final String CLOSE_SPRITE = "interfaces/tierlist/close 0";

    private static final int TITLE_Y = 8;
    private static final String CLOCK_ICON = "osrs/4525";
    private static final String COMBAT_ICON = "osrs/4517";
    private static final String TASK_ICON = "osrs/4524";
    private static final String STATS_ICON = "icon_pack/157";
    private static final String DONE_ICON = "icon_pack/4";

    //Text and colour constants
    private static final int GOLD = 0xff9933;
    private static final int CREAM = 0xe8dcc0;
    private static final int LABEL = 0xffb000;
    private static final int LABEL_INK = 0x2b2119;
    private static final int WHITE = 0xffffff;
    private static final int STATUS_GREY = 0xa8a195;

    private static final int INNER_DLG_H = 104;
    private static final int DIALOG_SM_H = 200;
    private static final int INNER_DLG_SM_H = 60;

    private static final int TEXT_H = 10;
    /**
     * Width inside the side margins, 320 - 2 * 26 = 268; the settings description text narrows it
     * further by the panel border.
     */
    private static final int DIALOG_INNER_W = DIALOG_W - 2 * DIALOG_MARGIN;
    /**
     * Horizontal midpoint of the dialog, 160. Titles and centred lines are anchored at OFFSET_X +
     * 160 = 256.
     */
    private static final int DIALOG_CENTER = DIALOG_W / 2;
    private static final int DIALOG_CONTENT_Y = 46;
    private static final int BTN_W = 56;
    private static final int BTN_H = 16;
    private static final int BTN_LABEL_DY = 1;
    private static final int BTN_GAP = 8;
    private static final int WIDE_BTN_W = 90;
    /**
     * Distance between the left edges of neighbouring buttons, 56 + 8 = 64, used by rowX and the
     * emblem Prev button.
     */
    private static final int BTN_PITCH = BTN_W + BTN_GAP;
    private static final int EMBLEM_SIZE = 40;
    private static final int ICON_W = 18;
    private static final int ICON_DY = -1;

    private static final int INFO_PANEL_Y = 44;
    private static final int INFO_ROWS_TOP = 12;
    private static final int INFO_ROW_PITCH = 15;
    private static final int INFO_ROW_COUNT = 4;
    private static final int INFO_VALUE_DX = 60;
    private static final int PANEL_PADDING = 6;
    private static final int INFO_TRACK_INSET = 14;
    private static final int INFO_TRACK_W = 240;
    private static final int INFO_SEGMENT_COUNT = 10;
    private static final int INFO_SEGMENT_W = 21;
    private static final int PANEL_WRAP_X = DIALOG_MARGIN + 14;
    private static final int PANEL_WRAP_W = 240;
    private static final int WRAP_LINE_H = 14;
    private static final int PANEL_BORDER = 8;
    private static final int PANEL_TEXT_X = 34;

    private static final int CLOSE_X = 293;
    private static final int CLOSE_Y = TITLE_Y + 4;
    private static final int MEMBER_PANEL_Y = 44;

    /**
     * Root id passed to the builder; the info, leave and member blocks are laid out at fixed
     * offsets above it (65440, 65470 and 65480).
     */
    public static final int INFO_BASE = 65440;

    private static final int INFO_FRAME = INFO_BASE + 1;
    private static final int INFO_TITLE = INFO_BASE + 2;
    private static final int INFO_CLOSE = INFO_BASE + 3;
    private static final int INFO_EMBLEM = INFO_BASE + 4;
    private static final int INFO_LEVEL = INFO_BASE + 5;
    private static final int INFO_MEMBERS = INFO_BASE + 6;
    private static final int INFO_TYPE = INFO_BASE + 7;
    private static final int INFO_STATUS = INFO_BASE + 8;
    private static final int INFO_TASK = INFO_BASE + 9;
    private static final int INFO_DESCRIPTION = INFO_BASE + 21;
    private static final int INFO_JOIN_BUTTON = INFO_BASE + 22;

    /**
     * Seven label ids, 65071 to 65077, kept outside the dialog blocks: the info Join label, the
     * two leave labels and the four member button labels.
     */
    private static final int SCATTERED_LABEL_START = 65071;
    private static final int SCATTERED_LABEL_END = 65077;
    private static final int INFO_JOIN_LABEL = SCATTERED_LABEL_START;

    /**
     * Panel backgrounds, the progress track and several member ids sit in the 65490 to 65499 band
     * between the member block and APPLICATION_BASE, which warnOnCollisions checks as one range.
     */
    private static final int INFO_PANEL_BG = INFO_BASE + 50;
    private static final int INFO_PROGRESS_VALUE = INFO_BASE + 10;
    private static final int INFO_SEGMENT_START = INFO_BASE + 11;

    private static final int INFO_DESC_PANEL_BG = INFO_BASE + 27;
    private static final int INFO_PROGRESS_TRACK = INFO_BASE + 55;

    /**
     * 65470; the leave children use 65471 to 65477, and its panel background is 65491 in the
     * shared band.
     */
    public static final int LEAVE_BASE = INFO_BASE + 30;
    private static final int LEAVE_FRAME = LEAVE_BASE + 1;
    private static final int LEAVE_TITLE = LEAVE_BASE + 2;
    private static final int LEAVE_LINE1 = LEAVE_BASE + 3;
    private static final int LEAVE_LINE2 = LEAVE_BASE + 4;
    private static final int LEAVE_CONFIRM = LEAVE_BASE + 5;
    private static final int LEAVE_CANCEL = LEAVE_BASE + 6;
    private static final int LEAVE_CLOSE = LEAVE_BASE + 7;
    private static final int LEAVE_CONFIRM_LABEL = SCATTERED_LABEL_START + 1;
    private static final int LEAVE_CANCEL_LABEL = SCATTERED_LABEL_START + 2;

    private static final int LEAVE_PANEL_BG = LEAVE_BASE + 21;

    /**
     * 65480; the member children use 65481 to 65489, with further ids at 65492 and 65494 to 65499.
     */
    public static final int MEMBER_OPTIONS_BASE = LEAVE_BASE + 10;
    private static final int MEMBER_FRAME = MEMBER_OPTIONS_BASE + 1;
    private static final int MEMBER_TITLE = MEMBER_OPTIONS_BASE + 2;
    private static final int MEMBER_TASK_CONTRIB = MEMBER_OPTIONS_BASE + 4;
    private static final int MEMBER_RANK = MEMBER_OPTIONS_BASE + 3;
    private static final int MEMBER_PROMOTE = MEMBER_OPTIONS_BASE + 6;
    private static final int MEMBER_DEMOTE = MEMBER_OPTIONS_BASE + 7;
    private static final int MEMBER_KICK = MEMBER_OPTIONS_BASE + 8;
    private static final int MEMBER_CLOSE = MEMBER_OPTIONS_BASE + 9;
    private static final int MEMBER_PROMOTE_LABEL = SCATTERED_LABEL_START + 3;
    private static final int MEMBER_DEMOTE_LABEL = SCATTERED_LABEL_START + 4;
    private static final int MEMBER_KICK_LABEL = SCATTERED_LABEL_START + 5;
    private static final int MEMBER_CLOSE_LABEL = SCATTERED_LABEL_START + 6;

    private static final int MEMBER_PANEL_BG = MEMBER_OPTIONS_BASE + 12;
    private static final int MEMBER_RANK_ICON = MEMBER_OPTIONS_BASE + 17;
    private static final int MEMBER_TASK_ICON = MEMBER_OPTIONS_BASE + 18;
    private static final int MEMBER_LIFETIME_ICON = MEMBER_OPTIONS_BASE + 19;

    /**
     * Settings ids form their own block, 58951 to 58973, far from the other dialogs; only its
     * panel background (65493) lives in the shared band.
     */
    public static final int SETTINGS_BASE = 58950;
    private static final int SETTINGS_FRAME = SETTINGS_BASE + 1;
    private static final int SETTINGS_TITLE = SETTINGS_BASE + 2;
    private static final int SETTINGS_DESC_LABEL = SETTINGS_BASE + 3;
    private static final int SETTINGS_DESC_VALUE = SETTINGS_BASE + 4;
    private static final int SETTINGS_EDIT_DESC = SETTINGS_BASE + 5;
    private static final int SETTINGS_EMBLEM_LABEL = SETTINGS_BASE + 6;
    private static final int SETTINGS_EMBLEM_PREVIEW = SETTINGS_BASE + 7;
    private static final int SETTINGS_EMBLEM_PREV = SETTINGS_BASE + 8;
    private static final int SETTINGS_EMBLEM_NEXT = SETTINGS_BASE + 9;
    private static final int SETTINGS_TYPE_LABEL = SETTINGS_BASE + 10;
    private static final int SETTINGS_TYPE_VALUE = SETTINGS_BASE + 11;
    private static final int SETTINGS_CHANGE_TYPE = SETTINGS_BASE + 12;
    private static final int SETTINGS_JOIN_LABEL = SETTINGS_BASE + 13;
    private static final int SETTINGS_JOIN_VALUE = SETTINGS_BASE + 14;
    private static final int SETTINGS_TOGGLE_JOIN = SETTINGS_BASE + 15;
    private static final int SETTINGS_CLOSE = SETTINGS_BASE + 16;
    private static final int SETTINGS_EDIT_DESC_LABEL = SETTINGS_BASE + 17;
    private static final int SETTINGS_EMBLEM_PREV_LABEL = SETTINGS_BASE + 18;
    private static final int SETTINGS_EMBLEM_NEXT_LABEL = SETTINGS_BASE + 19;
    private static final int SETTINGS_CHANGE_TYPE_LABEL = SETTINGS_BASE + 20;
    private static final int SETTINGS_TOGGLE_JOIN_LABEL = SETTINGS_BASE + 21;
    private static final int SETTINGS_CLOSE_LABEL = SETTINGS_BASE + 22;

    /**
     * 65493, inside the 65490 to 65499 band next to the info, leave and member panel backgrounds.
     */
    private static final int SETTINGS_PANEL_BG = 65493;

    /**
     * 65500; the application children run from 65501 to 65520, and this range also holds
     * MEMBER_TURNED_IN_ICON.
     */
    public static final int APPLICATION_BASE = 65500;
    private static final int APPLICATION_FRAME = APPLICATION_BASE + 1;
    private static final int APPLICATION_TITLE = APPLICATION_BASE + 2;
    private static final int APPLICATION_COMBAT = APPLICATION_BASE + 3;
    private static final int APPLICATION_TOTAL = APPLICATION_BASE + 4;
    private static final int APPLICATION_APPLIED = APPLICATION_BASE + 5;
    private static final int APPLICATION_STATUS = APPLICATION_BASE + 6;
    private static final int APPLICATION_REASON_LABEL = APPLICATION_BASE + 7;
    private static final int APPLICATION_PANEL_BG = APPLICATION_BASE + 8;
    private static final int APPLICATION_MESSAGE = APPLICATION_BASE + 9;
    private static final int APPLICATION_ACCEPT = APPLICATION_BASE + 10;
    private static final int APPLICATION_DECLINE = APPLICATION_BASE + 12;
    private static final int APPLICATION_BACK = APPLICATION_BASE + 14;
    private static final int APPLICATION_CLOSE = APPLICATION_BASE + 16;
    private static final int APPLICATION_ACCEPT_LABEL = APPLICATION_BASE + 11;
    private static final int APPLICATION_DECLINE_LABEL = APPLICATION_BASE + 13;
    private static final int APPLICATION_BACK_LABEL = APPLICATION_BASE + 15;

    private static final int APPLICATION_COMBAT_ICON = APPLICATION_BASE + 18;
    private static final int APPLICATION_TOTAL_ICON = APPLICATION_BASE + 19;
    private static final int APPLICATION_APPLIED_ICON = APPLICATION_BASE + 20;

    /**
     * The member dialog borrows 65517 from the application block, so changes to either block must
     * keep this id free.
     */
    private static final int MEMBER_TURNED_IN_ICON = APPLICATION_BASE + 17;

    /**
     * 65490 to 65499, the shared band described above.
     */
    private static final int DIALOG_FURNITURE_START = INFO_PANEL_BG;
    private static final int DIALOG_FURNITURE_END = MEMBER_LIFETIME_ICON;

    /**
     * Last id of each block, used only by warnOnCollisions. The info block ends at 65467, the
     * description panel background.
     */
    private static final int INFO_BLOCK_END = INFO_DESC_PANEL_BG;
    private static final int LEAVE_BLOCK_END = LEAVE_CLOSE;
    private static final int MEMBER_BLOCK_END = MEMBER_CLOSE;
    private static final int SETTINGS_BLOCK_END = SETTINGS_BASE + 23;
    private static final int APPLICATION_BLOCK_END = APPLICATION_APPLIED_ICON;

    private static final int MEMBER_LIFETIME_CONTRIB = MEMBER_OPTIONS_BASE + 5;
    private static final int MEMBER_TASKS_TURNED_IN = MEMBER_OPTIONS_BASE + 16;

    /**
     * 65463 to 65466; static row captions for the info dialog, paired with the value ids
     * INFO_LEVEL to INFO_STATUS.
     */
    private static final int INFO_LEVEL_LABEL = INFO_BASE + 23;
    private static final int INFO_MEMBERS_LABEL = INFO_BASE + 24;
    private static final int INFO_TYPE_LABEL = INFO_BASE + 25;
    private static final int INFO_STATUS_LABEL = INFO_BASE + 26;

    private static final int MEMBER_CORNER_CLOSE = MEMBER_OPTIONS_BASE + 14;

    private static final int SETTINGS_CORNER_CLOSE = SETTINGS_BASE + 23;

    private static final String RANK_ICON_DIR = "clan chat/icons";
    /**
     * Eight emblem sprites registered under one widget id in the info and settings dialogs.
     */
    private static final String[] EMBLEM_NAMES = new String[] {
            "emblem0","emblem1","emblem2","emblem3","emblem4","emblem5","emblem6","emblem7"
    };
    /**
     * File names in RANK_ICON_DIR, registered together under the member rank icon id.
     */
    private static final String[] RANK_ICON_NAMES = new String[] { "3","4","5","6","8" };

    public ClanDialogInterface() {
        // The builder's root is INFO_BASE, so the info dialog's children attach to it through
        // child() rather than through add().
        super(INFO_BASE);
    }

    /** Adds INFO, LEAVE, MEMBER-OPTIONS, SETTINGS, and APPLICATION dialogs. */
    @Override
    public void build() {
        // Runs before any widget is created, so it reports only ids that other code already
        // filled, not the ones created below.
        warnOnCollisions();
        // The root is sized before the info children are placed, because their coordinates assume
        // the 512 by 334 space.
        RSInterface root = getRoot();
        root.width = ROOT_W;
        root.height = ROOT_H;
        // Each build method creates its widgets and attaches them in one pass; the order of calls
        // only decides creation order, since the id sets are separate.
        buildInfoDialog();
        buildLeaveDialog();
        buildMemberOptionsDialog();
        buildSettingsDialog();
        buildApplicationDialog();
    }

    /**
     * Button label with the button's width and no text shadow. Callers place it at the button's
     * left x, one pixel lower than the button.
     */
    private static void addButtonLabel(int id, int btnW, String text) {
        RSInterface t = RSInterface.addText(id, 1, LABEL_INK, true, text);
        t.width = btnW;
        t.textShadow = false;
    }

    /**
     * Close sprite in the top-right corner of a dialog: action type 1, tooltip "Close", and the
     * hover-trigger field set to -1. Each dialog passes its own id and places the sprite at
     * OFFSET_X + 293.
     */
    private static RSInterface addCornerClose(int id) {
        RSInterface close = RSInterface.addSprite(id, new Sprite(CLOSE_SPRITE));
        close.atActionType = 1;
        close.mOverInterToTrigger = -1;
        close.tooltip = "Close";
        return close;
    }

    /**
     * Grows the parent's child list by one, puts the child at the given index, and returns the
     * next index. Callers must pass the value returned by the previous call; reusing an index
     * would overwrite that slot and leave the new one empty.
     */
    private static int add(RSInterface parent, int index, int childId, int x, int y) {
        RSInterface.expandChildren(1, parent);
        parent.child(index, childId, x, y);
        return index + 1;
    }

    /**
     * New root sized like the builder root and with zero children, so that the first add() call
     * fills index 0.
     */
    private static RSInterface newRoot(int id) {
        RSInterface root = RSInterface.addInterface(id);
        root.width = ROOT_W;
        root.height = ROOT_H;
        root.totalChildren(0);
        return root;
    }

    /**
     * Uses absolute root coordinates throughout. For example, the panel sits at (96 + 26, 31 + 44)
     * = (122, 75).
     */
    private void buildInfoDialog() {
        RSInterface.addSprite(INFO_FRAME, Sprite.loadTransparent(DIR + "frame_dlg"));
        child(INFO_FRAME, OFFSET_X, OFFSET_Y);

        RSInterface.addText(INFO_TITLE, 2, GOLD, true, "");
        child(INFO_TITLE, OFFSET_X + DIALOG_CENTER, OFFSET_Y + TITLE_Y);

        addCornerClose(INFO_CLOSE);
        child(INFO_CLOSE, OFFSET_X + CLOSE_X, OFFSET_Y + CLOSE_Y);

        RSInterface.addSprite(INFO_PANEL_BG, Sprite.loadTransparent(DIR + "inner_dlg"));
        int infoPanelY = INFO_PANEL_Y;
        child(INFO_PANEL_BG, OFFSET_X + DIALOG_MARGIN, OFFSET_Y + infoPanelY);

        RSInterface.addNamedSprites(INFO_EMBLEM, DIR, true, EMBLEM_NAMES);
        int embX = DIALOG_MARGIN + 10;
        // The emblem is inset 10 pixels inside the panel margin: x = 96 + 36 = 132, y = 31 + 44 +
        // 19 = 94.
        child(INFO_EMBLEM, OFFSET_X + embX, OFFSET_Y + infoPanelY + 19);

        // Label/value rows sit to the right of the emblem
        int rowsX = OFFSET_X + embX + EMBLEM_SIZE + 12;
        // The three arrays are indexed in step by the loop below, so they must keep the same order
        // and INFO_ROW_COUNT entries each.
        String[] labels = {"Clan Level", "Members", "Type", "Status"};
        int[] labelIds = {INFO_LEVEL_LABEL, INFO_MEMBERS_LABEL, INFO_TYPE_LABEL, INFO_STATUS_LABEL};
        int[] valueIds = {INFO_LEVEL, INFO_MEMBERS, INFO_TYPE, INFO_STATUS};
        for (int i = 0; i < INFO_ROW_COUNT; i++) {
            // Rows fall at y = 87, 102, 117 and 132. Captions sit at x = 96 + 36 + 40 + 12 = 184
            // and values 60 pixels further right at 244.
            int rowY = OFFSET_Y + infoPanelY + INFO_ROWS_TOP + i * INFO_ROW_PITCH;
            RSInterface.addText(labelIds[i], 0, LABEL, false, labels[i]);
            child(labelIds[i], rowsX, rowY);
            RSInterface.addText(valueIds[i], 0, CREAM, false, "");
            child(valueIds[i], rowsX + INFO_VALUE_DX, rowY);
        }

        // The track is at x = 96 + 26 + 14 = 136, y = 151; the segments below start a further 14
        // pixels in and 4 pixels lower.
        RSInterface.addSprite(INFO_PROGRESS_TRACK, Sprite.loadTransparent(DIR + "bar_track_dlg"));
        child(INFO_PROGRESS_TRACK, OFFSET_X + DIALOG_MARGIN + INFO_TRACK_INSET, OFFSET_Y + 120);
        for (int i = 0; i < INFO_SEGMENT_COUNT; i++) {
            RSInterface.addSprite(INFO_SEGMENT_START + i, Sprite.loadTransparent(DIR + "bar_seg_dlg"));
            // Ten segment sprites with consecutive ids 65451 to 65460 at x = 150 + 21 * i, so the
            // last starts at 339.
            child(INFO_SEGMENT_START + i, OFFSET_X + DIALOG_MARGIN + 2 * INFO_TRACK_INSET + i * INFO_SEGMENT_W, OFFSET_Y + 124);
        }
        RSInterface.addText(INFO_TASK, 0, WHITE, false, "");
        child(INFO_TASK, OFFSET_X + DIALOG_MARGIN + 32, OFFSET_Y + 122);
        // Left-aligned progress text at x = 96 + 320 - 26 - 32 = 358, mirroring the task text's
        // 32-pixel inset from the left margin.
        RSInterface.addLeftText(INFO_PROGRESS_VALUE, 0, WHITE, "");
        child(INFO_PROGRESS_VALUE, OFFSET_X + DIALOG_W - DIALOG_MARGIN - 32, OFFSET_Y + 122);

        RSInterface.addSprite(INFO_DESC_PANEL_BG, Sprite.loadTransparent(DIR + "inner_dlg_sm"));
        child(INFO_DESC_PANEL_BG, OFFSET_X + DIALOG_MARGIN, OFFSET_Y + 154);

        // Wrapped description text, 240 wide with a 14-pixel line height, at (136, 195) inside the
        // small panel placed at y = 185.
        RSInterface desc = RSInterface.addText(INFO_DESCRIPTION, 0, CREAM, false, "");
        desc.width = PANEL_WRAP_W;
        desc.wrapWidth = PANEL_WRAP_W;
        desc.textLineHeight = WRAP_LINE_H;
        child(INFO_DESCRIPTION, OFFSET_X + PANEL_WRAP_X, OFFSET_Y + 164);

        // One centred button: rowX(1, 0) = 96 + (320 - 56) / 2 = 228.
        int joinX = rowX(1, 0);
        RSInterface.addNamedHoverSprites(INFO_JOIN_BUTTON, "Join this clan", DIR, true, "btn56", "btn56_over");
        child(INFO_JOIN_BUTTON, joinX, OFFSET_Y + 224);
        addButtonLabel(INFO_JOIN_LABEL, BTN_W, "Join");
        child(INFO_JOIN_LABEL, joinX, OFFSET_Y + 225);
    }

    /**
     * Left x of button number index in a row of btnCount 56-wide buttons with 8-pixel gaps,
     * centred in the dialog. For example, rowX(2, 0): (320 - 112 - 8) / 2 = 100, giving 196;
     * rowX(2, 1) = 260.
     */
    private static int rowX(int btnCount, int index) {
        int startX = (DIALOG_W - btnCount * BTN_W - (btnCount - 1) * BTN_GAP) / 2;
        return OFFSET_X + startX + index * BTN_PITCH;
    }

    /**
     * Adds a hover button and its label as two consecutive children and returns the index after
     * both; callers place each button with its left x, not its centre.
     */
    private static int addButton(RSInterface parent, int base, int btnId, int labelId,
                                 String tooltip, String text, int leftX, int y) {
        RSInterface.addNamedHoverSprites(btnId, tooltip, DIR, true, "btn56", "btn56_over");
        base = add(parent, base, btnId, leftX, y);
        addButtonLabel(labelId, BTN_W, text);
        return add(parent, base, labelId, leftX, y + BTN_LABEL_DY);
    }

    /**
     * Adds an icon and an empty text widget as two children. The icon is raised by one pixel and
     * the text starts 18 pixels to its right.
     */
    private static int addIconText(RSInterface parent, int base, int iconId, Sprite icon,
                                   int textId, int textColour, int x, int y) {
        RSInterface.addSprite(iconId, icon);
        base = add(parent, base, iconId, x, y + ICON_DY);
        RSInterface.addText(textId, 0, textColour, false, "");
        return add(parent, base, textId, x + ICON_W, y);
    }

    /**
     * The small frame is placed at (96, 67); the panel background sits 10 pixels lower than the
     * member dialog's, at y = 121.
     */
    private void buildLeaveDialog() {
        RSInterface leave = newRoot(LEAVE_BASE);
        int base = 0;
        RSInterface.addSprite(LEAVE_FRAME, Sprite.loadTransparent(DIR + "frame_dlg_sm"));
        // Children are drawn in index order, so the frame is added first and the panel, text and
        // buttons follow on top of it.
        base = add(leave, base, LEAVE_FRAME, OFFSET_X, OFFSET_Y_SM);
        int panelY = MEMBER_PANEL_Y;
        RSInterface.addSprite(LEAVE_PANEL_BG, Sprite.loadTransparent(DIR + "inner_dlg_sm"));
        base = add(leave, base, LEAVE_PANEL_BG, OFFSET_X + DIALOG_MARGIN,
                OFFSET_Y_SM + panelY + 10);
        RSInterface.addText(LEAVE_TITLE, 2, GOLD, true, "Leave Clan");
        base = add(leave, base, LEAVE_TITLE, OFFSET_X + DIALOG_CENTER, OFFSET_Y_SM + TITLE_Y);
        RSInterface.addText(LEAVE_LINE1, 0, CREAM, true, "Are you sure you want to leave this Clan?");
        base = add(leave, base, LEAVE_LINE1, OFFSET_X + DIALOG_CENTER, OFFSET_Y_SM + 68);
        RSInterface.addText(LEAVE_LINE2, 0, CREAM, true, "Your contribution to this task will be lost.");
        base = add(leave, base, LEAVE_LINE2, OFFSET_X + DIALOG_CENTER, OFFSET_Y_SM + 84);

        // Two centred buttons at x = 196 and 260, y = 67 + 136 = 203.
        base = addButton(leave, base, LEAVE_CONFIRM, LEAVE_CONFIRM_LABEL,
                "Confirm", "Confirm", rowX(2, 0), OFFSET_Y_SM + 136);
        base = addButton(leave, base, LEAVE_CANCEL, LEAVE_CANCEL_LABEL,
                "Cancel", "Cancel", rowX(2, 1), OFFSET_Y_SM + 136);
        addCornerClose(LEAVE_CLOSE);
        // The last add() result is not stored because no child follows it; a new child added after
        // this would need the returned index.
        add(leave, base, LEAVE_CLOSE, OFFSET_X + CLOSE_X, OFFSET_Y_SM + CLOSE_Y);
    }

    /**
     * Uses the small frame at y offset 67, with rows below a panel at y = 111.
     */
    private void buildMemberOptionsDialog() {
        RSInterface mo = newRoot(MEMBER_OPTIONS_BASE);
        int base = 0;
        RSInterface.addSprite(MEMBER_FRAME, Sprite.loadTransparent(DIR + "frame_dlg_sm"));
        base = add(mo, base, MEMBER_FRAME, OFFSET_X, OFFSET_Y_SM);
        RSInterface.addSprite(MEMBER_PANEL_BG, Sprite.loadTransparent(DIR + "inner_dlg"));
        base = add(mo, base, MEMBER_PANEL_BG, OFFSET_X + DIALOG_MARGIN,
                OFFSET_Y_SM + MEMBER_PANEL_Y);
        RSInterface.addText(MEMBER_TITLE, 2, GOLD, true, "");
        base = add(mo, base, MEMBER_TITLE, OFFSET_X + DIALOG_CENTER, OFFSET_Y_SM + TITLE_Y);

        // Rank icon at (132, 127), with the rank text 16 pixels to its right and one pixel higher.
        RSInterface.addNamedSprites(MEMBER_RANK_ICON, RANK_ICON_DIR, false, RANK_ICON_NAMES);
        base = add(mo, base, MEMBER_RANK_ICON, OFFSET_X + 36, OFFSET_Y_SM + MEMBER_PANEL_Y + 16);
        RSInterface.addText(MEMBER_RANK, 0, CREAM, false, "");
        base = add(mo, base, MEMBER_RANK, OFFSET_X + 52, OFFSET_Y_SM + MEMBER_PANEL_Y + 15);

        // Three icon-text rows 21 pixels apart at y = 147, 168 and 189, each with its text at x =
        // 130 + 18 = 148.
        base = addIconText(mo, base, MEMBER_TASK_ICON, Sprite.loadTransparent(TASK_ICON),
                MEMBER_TASK_CONTRIB, CREAM, OFFSET_X + 34, OFFSET_Y_SM + MEMBER_PANEL_Y + 36);
        base = addIconText(mo, base, MEMBER_LIFETIME_ICON, new Sprite(STATS_ICON),
                MEMBER_LIFETIME_CONTRIB, CREAM, OFFSET_X + 34, OFFSET_Y_SM + MEMBER_PANEL_Y + 57);
        base = addIconText(mo, base, MEMBER_TURNED_IN_ICON, new Sprite(DONE_ICON),
                MEMBER_TASKS_TURNED_IN, CREAM, OFFSET_X + 34, OFFSET_Y_SM + MEMBER_PANEL_Y + 78);

        // Four buttons span 4 * 56 + 3 * 8 = 248 pixels, starting 36 in, so x = 132, 196, 260 and
        // 324, at y = 222.
        base = addButton(mo, base, MEMBER_PROMOTE, MEMBER_PROMOTE_LABEL,
                "Promote this member", "Promote", rowX(4, 0), OFFSET_Y_SM + 155);
        base = addButton(mo, base, MEMBER_DEMOTE, MEMBER_DEMOTE_LABEL,
                "Demote this member", "Demote", rowX(4, 1), OFFSET_Y_SM + 155);
        base = addButton(mo, base, MEMBER_KICK, MEMBER_KICK_LABEL,
                "Kick this member", "Kick", rowX(4, 2), OFFSET_Y_SM + 155);
        base = addButton(mo, base, MEMBER_CLOSE, MEMBER_CLOSE_LABEL,
                "Close", "Close", rowX(4, 3), OFFSET_Y_SM + 155);
        // Separate from the Close button above, which has its own id and label.
        addCornerClose(MEMBER_CORNER_CLOSE);
        add(mo, base, MEMBER_CORNER_CLOSE, OFFSET_X + CLOSE_X, OFFSET_Y_SM + CLOSE_Y);
    }

    /**
     * The frame uses the full-size offset (y = 31), while the rows below are placed from
     * OFFSET_Y_SM. The description caption therefore lands at y = 79, 48 pixels below the frame
     * top.
     */
    private void buildSettingsDialog() {
        RSInterface settings = newRoot(SETTINGS_BASE);
        int base = 0;
        RSInterface.addSprite(SETTINGS_FRAME, Sprite.loadTransparent(DIR + "frame_dlg"));
        base = add(settings, base, SETTINGS_FRAME, OFFSET_X, OFFSET_Y);

        RSInterface.addText(SETTINGS_TITLE, 2, GOLD, true, "CLAN SETTINGS");
        base = add(settings, base, SETTINGS_TITLE, OFFSET_X + DIALOG_CENTER, OFFSET_Y + TITLE_Y);

        RSInterface.addText(SETTINGS_DESC_LABEL, 0, LABEL, false, "Description");
        base = add(settings, base, SETTINGS_DESC_LABEL, OFFSET_X + DIALOG_MARGIN,
                OFFSET_Y_SM + 12);
        // Right-aligned to the inner margin: x = 96 + 320 - 26 - 56 = 334.
        base = addButton(settings, base, SETTINGS_EDIT_DESC, SETTINGS_EDIT_DESC_LABEL,
                "Edit clan description", "Edit",
                OFFSET_X + DIALOG_W - DIALOG_MARGIN - BTN_W, OFFSET_Y_SM + 10);

        RSInterface.addSprite(SETTINGS_PANEL_BG, Sprite.loadTransparent(DIR + "inner_dlg_sm"));
        base = add(settings, base, SETTINGS_PANEL_BG, OFFSET_X + DIALOG_MARGIN,
                OFFSET_Y_SM + 30);
        RSInterface descValue = RSInterface.addText(SETTINGS_DESC_VALUE, 0, CREAM, false, "");
        // 268 - 2 * 8 = 252 wide, starting 8 pixels inside the panel at x = 130.
        descValue.width = DIALOG_INNER_W - 2 * PANEL_BORDER;
        descValue.wrapWidth = descValue.width;
        base = add(settings, base, SETTINGS_DESC_VALUE, OFFSET_X + DIALOG_MARGIN + PANEL_BORDER,
                OFFSET_Y_SM + 38);

        RSInterface.addText(SETTINGS_EMBLEM_LABEL, 0, LABEL, false, "Emblem");
        base = add(settings, base, SETTINGS_EMBLEM_LABEL, OFFSET_X + DIALOG_MARGIN,
                OFFSET_Y_SM + 110);

        RSInterface.addNamedSprites(SETTINGS_EMBLEM_PREVIEW, DIR, true, EMBLEM_NAMES);
        base = add(settings, base, SETTINGS_EMBLEM_PREVIEW,
                OFFSET_X + DIALOG_MARGIN + 74, OFFSET_Y_SM + 96);
        // Prev is one button pitch left of Next: 334 - 64 = 270 and 334, both at y = 175, beside
        // the emblem preview at (196, 163).
        base = addButton(settings, base, SETTINGS_EMBLEM_PREV, SETTINGS_EMBLEM_PREV_LABEL,
                "Previous emblem", "Prev", OFFSET_X + DIALOG_W - DIALOG_MARGIN - BTN_W - BTN_PITCH,
                OFFSET_Y_SM + 108);
        base = addButton(settings, base, SETTINGS_EMBLEM_NEXT, SETTINGS_EMBLEM_NEXT_LABEL,
                "Next emblem", "Next", OFFSET_X + DIALOG_W - DIALOG_MARGIN - BTN_W,
                OFFSET_Y_SM + 108);

        RSInterface.addText(SETTINGS_TYPE_LABEL, 0, LABEL, false, "Type");
        base = add(settings, base, SETTINGS_TYPE_LABEL, OFFSET_X + DIALOG_MARGIN,
                OFFSET_Y_SM + 144);
        RSInterface.addText(SETTINGS_TYPE_VALUE, 0, CREAM, false, "");
        base = add(settings, base, SETTINGS_TYPE_VALUE,
                OFFSET_X + DIALOG_MARGIN + 74, OFFSET_Y_SM + 144);
        // The wide 90-pixel button is built by hand rather than with addButton, which assumes
        // 56-wide sprites and labels. It sits at x = 96 + 320 - 26 - 90 = 300.
        RSInterface.addNamedHoverSprites(SETTINGS_CHANGE_TYPE, "Cycle clan type", DIR, true,
                "btn90", "btn90_over");
        base = add(settings, base, SETTINGS_CHANGE_TYPE,
                OFFSET_X + DIALOG_W - DIALOG_MARGIN - WIDE_BTN_W, OFFSET_Y_SM + 142);
        addButtonLabel(SETTINGS_CHANGE_TYPE_LABEL, WIDE_BTN_W, "Change Type");
        base = add(settings, base, SETTINGS_CHANGE_TYPE_LABEL,
                OFFSET_X + DIALOG_W - DIALOG_MARGIN - WIDE_BTN_W, OFFSET_Y_SM + 143);

        RSInterface.addText(SETTINGS_JOIN_LABEL, 0, LABEL, false, "Who can join");
        base = add(settings, base, SETTINGS_JOIN_LABEL, OFFSET_X + DIALOG_MARGIN,
                OFFSET_Y_SM + 164);
        RSInterface.addText(SETTINGS_JOIN_VALUE, 0, CREAM, false, "");
        base = add(settings, base, SETTINGS_JOIN_VALUE,
                OFFSET_X + DIALOG_MARGIN + 74, OFFSET_Y_SM + 164);
        base = addButton(settings, base, SETTINGS_TOGGLE_JOIN, SETTINGS_TOGGLE_JOIN_LABEL,
                "Change who can join", "Change",
                OFFSET_X + DIALOG_W - DIALOG_MARGIN - BTN_W, OFFSET_Y_SM + 162);
        // Centred at x = 228, y = 255.
        base = addButton(settings, base, SETTINGS_CLOSE, SETTINGS_CLOSE_LABEL,
                "Close", "Close", rowX(1, 0), OFFSET_Y_SM + 188);
        addCornerClose(SETTINGS_CORNER_CLOSE);
        // Uses OFFSET_Y like the frame, so it lands at (389, 43) in the frame's top-right corner.
        add(settings, base, SETTINGS_CORNER_CLOSE, OFFSET_X + CLOSE_X, OFFSET_Y + CLOSE_Y);
    }

    /**
     * Full-size frame at (96, 31). Stats rows, a wrapped reason panel and three action buttons
     * follow down the dialog.
     */
    private void buildApplicationDialog() {
        RSInterface application = newRoot(APPLICATION_BASE);
        int base = 0;
        RSInterface.addSprite(APPLICATION_FRAME, Sprite.loadTransparent(DIR + "frame_dlg"));
        base = add(application, base, APPLICATION_FRAME, OFFSET_X, OFFSET_Y);
        RSInterface.addText(APPLICATION_TITLE, 2, GOLD, true, "");
        base = add(application, base, APPLICATION_TITLE, OFFSET_X + DIALOG_CENTER, OFFSET_Y + TITLE_Y);

        // Stats start 46 below the frame top, y = 77. Combat is at x = 122 and total at x = 266;
        // the applied time is one row lower at y = 93.
        int appStatsY = DIALOG_CONTENT_Y;
        base = addIconText(application, base, APPLICATION_COMBAT_ICON,
                Sprite.loadTransparent(COMBAT_ICON), APPLICATION_COMBAT, CREAM,
                OFFSET_X + DIALOG_MARGIN, OFFSET_Y + appStatsY);
        base = addIconText(application, base, APPLICATION_TOTAL_ICON,
                new Sprite(STATS_ICON), APPLICATION_TOTAL, CREAM,
                OFFSET_X + 170, OFFSET_Y + appStatsY);
        base = addIconText(application, base, APPLICATION_APPLIED_ICON,
                Sprite.loadTransparent(CLOCK_ICON), APPLICATION_APPLIED, CREAM,
                OFFSET_X + DIALOG_MARGIN, OFFSET_Y + appStatsY + 16);
        // Plain status text in grey, level with the applied-time row at x = 284.
        RSInterface.addText(APPLICATION_STATUS, 0, STATUS_GREY, false, "");
        base = add(application, base, APPLICATION_STATUS, OFFSET_X + 188, OFFSET_Y + appStatsY + 16);

        RSInterface.addText(APPLICATION_REASON_LABEL, 0, LABEL, false, "Why they want to join");
        base = add(application, base, APPLICATION_REASON_LABEL, OFFSET_X + DIALOG_MARGIN,
                OFFSET_Y + 82);
        RSInterface.addSprite(APPLICATION_PANEL_BG, Sprite.loadTransparent(DIR + "inner_dlg"));
        base = add(application, base, APPLICATION_PANEL_BG, OFFSET_X + DIALOG_MARGIN,
                OFFSET_Y + 96);
        // Same 240-wide, 14-pixel wrap as the info description, at (136, 137) inside the panel
        // placed at y = 127.
        RSInterface reason = RSInterface.addText(APPLICATION_MESSAGE, 0, CREAM, false, "");
        reason.width = PANEL_WRAP_W;
        reason.wrapWidth = PANEL_WRAP_W;
        reason.textLineHeight = WRAP_LINE_H;
        base = add(application, base, APPLICATION_MESSAGE,
                OFFSET_X + PANEL_WRAP_X, OFFSET_Y + 106);

        // Three centred buttons at x = 164, 228 and 292, y = 245.
        base = addButton(application, base, APPLICATION_ACCEPT, APPLICATION_ACCEPT_LABEL,
                "Accept this application", "Accept",
                rowX(3, 0), OFFSET_Y + 214);
        base = addButton(application, base, APPLICATION_DECLINE, APPLICATION_DECLINE_LABEL,
                "Decline this application", "Decline",
                rowX(3, 1), OFFSET_Y + 214);
        base = addButton(application, base, APPLICATION_BACK, APPLICATION_BACK_LABEL,
                "Back to applications", "Back",
                rowX(3, 2), OFFSET_Y + 214);
        addCornerClose(APPLICATION_CLOSE);
        add(application, base, APPLICATION_CLOSE,
                OFFSET_X + CLOSE_X, OFFSET_Y + CLOSE_Y);
    }

    /**
     * Only prints a message; the build continues and overwrites any occupied slot.
     */
    private void warnOnCollisions() {
        int realStart = DIALOG_FURNITURE_START;
        int realEnd = DIALOG_FURNITURE_END;

        // Inclusive ranges. The info, leave, member and settings ranges start one past their base
        // ids, so those bases are not checked, while the application range includes
        // APPLICATION_BASE.
        int[][] ranges = new int[][] {
                {INFO_FRAME, INFO_BLOCK_END},
                {LEAVE_FRAME, LEAVE_BLOCK_END},
                {MEMBER_FRAME, MEMBER_BLOCK_END},
                {SETTINGS_FRAME, SETTINGS_BLOCK_END},
                {SCATTERED_LABEL_START, SCATTERED_LABEL_END},
                {realStart, realEnd},
                {APPLICATION_BASE, APPLICATION_BLOCK_END}
        };
        int overlaps = 0;
        int first = -1;
        for (int[] r : ranges) {
            for (int id = r[0]; id <= r[1]; id++) {
                // The length check keeps ids beyond the cache from being indexed; such ids are
                // counted as free.
                if (id < RSInterface.interfaceCache.length && RSInterface.interfaceCache[id] != null) {
                    // Records the first hit in scan order, which follows the order of the ranges
                    // rather than the lowest id.
                    if (first == -1) first = id;
                    overlaps++;
                }
            }
        }
        // An id counted in two ranges is counted twice.
        if (overlaps > 0) {
            System.out.println("ClanDialogInterface: " + overlaps + " ids in "
                    + INFO_FRAME + "-" + INFO_BLOCK_END + " / "
                    + LEAVE_FRAME + "-" + LEAVE_BLOCK_END + " / "
                    + MEMBER_FRAME + "-" + MEMBER_BLOCK_END + " / "
                    + SETTINGS_FRAME + "-" + SETTINGS_BLOCK_END + " / "
                    + SCATTERED_LABEL_START + "-" + SCATTERED_LABEL_END + " / "
                    + realStart + "-" + realEnd + " / "
                    + APPLICATION_BASE + "-" + APPLICATION_BLOCK_END
                    + " were already used, first at " + first);
        }
    }
}
