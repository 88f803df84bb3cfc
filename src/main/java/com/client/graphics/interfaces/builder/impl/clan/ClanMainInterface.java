package com.client.graphics.interfaces.builder.impl.clan;

import com.client.Sprite;
import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;

/**
 * Main interface for the clan system.
 * 
 * Layout:
 *   - Header: emblem (small, top-left), clan name, level/members,
 *     leave / settings buttons
 *   - Segmented progress bar
 *   - 4 tabs across the top: Task Handler, Citadel Buffs, Members, Applications
 *   - Tab content area below the tabs (one content panel per tab)
 */
public class ClanMainInterface extends InterfaceBuilder {

    // ----- Window geometry -----
    private static final int PANEL_W        = 512;
    private static final int PANEL_BORDER   = 8;     // gold border thickness
    private static final int PANEL_INNER_X  = 10;    // inner cream area x offset
    private static final int PANEL_INNER_W  = 444;
    
    private static final int MARGIN_L       = 26;    // content x (aligned with panel)
    private static final int MARGIN_R       = 486;   // right-side pins to this x (26 + 460)
    
    // ----- Sub-panel frame -----
    public static final int BASE            = 58900;
    private static final int FRAME          = 58901;    // standard clan frame sprite
    private static final String DIR         = "clan/";
    
    // ----- Header -----
    private static final int TITLE          = 58902;    // "CLANS" heading
    private static final int CLOSE          = 58903;    // X close button (top-right)
    private static final String CLOSE_SPRITE = "interfaces/tierlist/close 0";
    private static final int EMBLEM         = 58930;    // emblem sprite (small, top-left)
    private static final int CLAN_NAME      = 58904;    // clan name heading
    private static final int LEVEL_MEMBERS  = 58905;    // level + members text
    private static final int LEAVE_BUTTON   = 58906;    // "Leave Clan" button
    private static final int LEAVE_LABEL    = 58941;
    private static final int SETTINGS_BUTTON = 58940;   // "Settings" button
    private static final int SETTINGS_LABEL = 58942;
    private static final int HEADER_TOP_Y   = 44;
    private static final int HEADER_ROW2_Y  = 64;
    /**
     * Equals TAB_APPLICATIONS_LABEL, the highest header id. A new header id above it must raise
     * this bound, or the collision scan will not cover it.
     */
    private static final int HEADER_BLOCK_END = 58946;  // last id of the header/tab block

    // ----- Buttons -----
    private static final int BTN44_W        = 44;
    private static final int BTN70_W        = 70;
    private static final int BTN90_W        = 90;
    private static final int BTN_LABEL_DY   = 1;        // label y offset on top of a button

    // ----- Progress bar -----
    private static final int PROGRESS_BG    = 58909;
    private static final int PROGRESS_SEGMENT_START = 58910;
    private static final int TASK_LINE      = 58907;    // text drawn inside the bar, left side
    private static final int TASK_PROGRESS_VALUE = 58908; // text drawn inside the bar, right side
    // Segmented bar geometry: 20 segments, 17px apart.
    private static final int SEGMENT_COUNT  = 20;
    private static final int SEGMENT_W      = 17;
    private static final int BAR_X          = 72;
    private static final int BAR_Y          = 82;
    private static final int BAR_W          = 368;
    private static final int BAR_CHANNEL_INSET = 14;    // x offset of the first segment from BAR_X
    private static final int TAB_TASK       = 58931;
    private static final int TAB_CITADEL    = 58932;
    private static final int TAB_MEMBERS    = 58933;
    private static final int TAB_APPLICATIONS = 58934;
    private static final int TAB_TASK_LABEL = 58943;
    private static final int TAB_CITADEL_LABEL = 58944;
    private static final int TAB_MEMBERS_LABEL = 58945;
    private static final int TAB_APPLICATIONS_LABEL = 58946;

    // ----- Tab content panels (one per tab, only one visible at a time) -----
    private static final int TAB_CONTENT_TASK = 58935;
    private static final int TAB_CONTENT_CITADEL = 58936;
    private static final int TAB_CONTENT_MEMBERS = 58937;

    // Last id of the tab content block (65040..65439).
    private static final int TAB_BLOCK_END = 65439;

    // Task Handler tab
    private static final int TASK_HEADING         = 65040;
    private static final int TASK_HEADING_BAR     = 65079; // header bar behind the heading
    private static final int TASK_PANEL_BG        = 65078; // inset panel behind tab content
    private static final int TASK_ICON           = 65041;
    private static final int TASK_CLAN_LABEL     = 65042;
    private static final int TASK_CLAN_DESC      = 65043;
    private static final int TASK_PROGRESS_LABEL = 65044;
    private static final int TASK_PROGRESS_TEXT  = 65045;
    private static final int TASK_CONTRIB_LABEL  = 65046;
    private static final int TASK_CONTRIB_VALUE  = 65047;
    private static final int TASK_CLAIM_BUTTON    = 65048;
    private static final int TASK_CLAIM_LABEL     = 65065;
    private static final int TASK_PERSONAL_LABEL = 65049;
    private static final int TASK_PERSONAL_DESC = 65050;
    private static final int TASK_PERSONAL_PROGRESS_LABEL = 65080; // "Personal Progress" header
    private static final int TASK_PERSONAL_PROGRESS = 65051;
    private static final int TASK_ACTIVE_BUFFS_LABEL = 65052;
    private static final int TASK_BUFF_LINE_START = 65053; // 65053..65056
    private static final int TASK_BUFF_ICON_START = 65057; // buff category icons in Active Clan Buffs row
    // Boss-combat teleport row.
    private static final int TASK_BOSS_LABEL   = 65066;
    private static final int TASK_BOSS_BUTTON  = 65063;
    private static final int TASK_BOSS_ATTEMPTS = 65064;
    private static final int TASK_CLAN_POINTS = 65061;
    private static final int TASK_CLAN_XP     = 65062;
    // Weekly Ember Warden board button.
    private static final int TASK_BOARD_BUTTON = 55806;
    private static final int TASK_BOARD_LABEL  = 55807;

    // Task Handler row positions
    private static final int ROW_TASK       = 22;
    private static final int ROW_CONTRIB    = 52;
    private static final int ROW_PERSONAL   = 70;
    private static final int ROW_BOSS       = 100;
    private static final int ROW_BUFFS      = 118;
    private static final int ROW_BUFF_ICONS = 129;
    private static final int ROW_FOOTER     = 154;
    private static final int VALUE_DY       = 12;       // value line below its label
    private static final int LEFT_COL_X     = 48;
    private static final int CONTRIB_VALUE_X = 150;

    // Citadel Buffs tab
    private static final int CITADEL_POINTS = 65340;
    private static final int CITADEL_ACTIVE_HEADING = 65341;
    private static final int CITADEL_AVAILABLE_HEADING = 65342;
    private static final int CITADEL_ACTIVE_PANEL_BG = 65343;
    private static final int CITADEL_NONE_ACTIVE_TEXT = 65348;
    private static final int CITADEL_CARD_BASE = 65350;
    /**
     * Card sprite, texts and button use base + 0 and base + 2..5.
     */
    private static final int CITADEL_CARD_STRIDE = 6;
    private static final int CITADEL_ACTIVE_BAR = 65374;
    private static final int CITADEL_AVAILABLE_BAR = 65375;
    private static final int CITADEL_ACTIVE_SLOT_BASE = 65380;
    /**
     * Each slot takes an icon, a label, a value and a progress text, in that order.
     */
    private static final int CITADEL_ACTIVE_SLOT_STRIDE = 4;
    private static final int CITADEL_ACTIVE_SLOTS = 4;
    private static final int CITADEL_ACTIVATE_LABEL_BASE = 65067;
    
    // ----- Layout -----
    private static final int TAB_COUNT     = 4;
    private static final int TAB_GAP_X     = 4;
    private static final int TAB_ROW_Y     = 104;
    private static final int TAB112_W      = 112;

    private static final int CONTENT_X     = 26;
    private static final int CONTENT_Y     = 124;    // below tabs
    private static final int CONTENT_W     = 460;
    private static final int CONTENT_H     = 181;
    
    // ----- Colors -----
    private static final int GOLD          = 0xFF9933;  // section headings
    // LABEL_INK: dark ink for button labels.
    private static final int LABEL_INK     = 0x2B2119;
    // LABEL: field labels in the tab content.
    private static final int LABEL         = 0xFFB000;
    // CREAM:  static body text without its own surface (on the dark panel).
    private static final int CREAM         = 0xE8DCC0;
    private static final int WHITE         = 0xFFFFFF;
    private static final int STATUS_GREY   = 0xA8A195;
    private static final int TAB_TEXT      = 0xFFFCFA;
    // Zebra stripes + hover tint.
    private static final int ROW_ODD       = 0x2A2319;
    private static final int ROW_EVEN      = 0x3D3429;
    private static final int ROW_HOVER     = 0x4A4230;
    private static final int HEADING_DY = -1;  // upward adjustment for group headers
    private static final int RIGHT_COL_X = 250;
    // Label y offset within a tab button
    private static final int TAB_LABEL_DY = 3;
    private static final int BUTTON_DY = -3;

    public ClanMainInterface() {
        super(BASE);
    }

    @Override
    public void build() {
        // Must run before anything below registers an id: it treats any filled interfaceCache slot
        // in the two ranges as foreign, so calling it after the build would count every one of
        // this class's own ids.
        warnOnCollisions();

        // --- Frame ---
        RSInterface.addSprite(FRAME, new Sprite("clan/frame"));
        child(FRAME, 0, 2);

        RSInterface.addText(TITLE, 2, GOLD, true, "CLANS");
        child(TITLE, 255, 13);

        // Close hotspot.
        RSInterface closeBtn = RSInterface.addSprite(CLOSE, new Sprite(CLOSE_SPRITE));
        closeBtn.atActionType = 3;
        closeBtn.mOverInterToTrigger = -1;
        closeBtn.tooltip = "Close";
        child(CLOSE, 485, 14);

        // --- Header: emblem ---
        RSInterface.addNamedSprites(EMBLEM, DIR, true, EMBLEM_NAMES);
        child(EMBLEM, MARGIN_L, HEADER_TOP_Y);

        // --- Header: clan name + level/members sub-line ---
        RSInterface.addText(CLAN_NAME, 2, GOLD, true, "");
        // Placed at x 256 with centring on, the same x as LEVEL_MEMBERS below, so both lines share
        // one centre.
        child(CLAN_NAME, 256, HEADER_TOP_Y);
        // Members line: cream on the dark panel.
        RSInterface.addText(LEVEL_MEMBERS, 0, CREAM, true, "");
        child(LEVEL_MEMBERS, 256, 60);

        // --- Header: buttons ---
        RSInterface.addNamedHoverSprites(LEAVE_BUTTON, "Leave this clan", DIR, true, "btn90", "btn90_over");
        child(LEAVE_BUTTON, 396, HEADER_TOP_Y);
        addButtonLabel(LEAVE_LABEL, BTN90_W, "Leave Clan");
        // Labels are drawn over their button sprite, 1px lower, and are given the button's width
        // so the centred text fits inside it.
        child(LEAVE_LABEL, 396, HEADER_TOP_Y + BTN_LABEL_DY);

        RSInterface.addNamedHoverSprites(SETTINGS_BUTTON, "Clan settings", DIR, true, "btn70", "btn70_over");
        child(SETTINGS_BUTTON, 416, HEADER_ROW2_Y);
        addButtonLabel(SETTINGS_LABEL, BTN70_W, "Settings");
        child(SETTINGS_LABEL, 416, HEADER_ROW2_Y + BTN_LABEL_DY);

        // --- Progress bar: background track ---
        RSInterface.addSprite(PROGRESS_BG, Sprite.loadTransparent("clan/bar_track"));
        child(PROGRESS_BG, BAR_X, BAR_Y);
        // Segmented fill: 20 individual segments.
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            int id = PROGRESS_SEGMENT_START + i;
            RSInterface.addSprite(id, Sprite.loadTransparent("clan/bar_seg"));
            // Segment i sits at 72 + 14 + i * 17, so the first is at x 86 and the twentieth at x
            // 409. The y of 86 is written out and does not follow BAR_Y (82 + 4).
            child(id, BAR_X + BAR_CHANNEL_INSET + i * SEGMENT_W, 86);
        }

        // --- Progress bar: left text ---
        RSInterface.addText(TASK_LINE, 0, WHITE, false, "");
        // Starts 20px into the bar. Both bar texts sit 2px below BAR_Y.
        child(TASK_LINE, BAR_X + 20, BAR_Y + 2);

        // --- Progress bar: right text ---
        RSInterface.addLeftText(TASK_PROGRESS_VALUE, 0, WHITE, "");
        // This text is anchored at 72 + 368 - 20 = 420, which is 20px in from the bar's right end
        // and mirrors TASK_LINE at x 92.
        child(TASK_PROGRESS_VALUE, BAR_X + BAR_W - 20, BAR_Y + 2);

        // --- Tab row ---
        buildTab(TAB_TASK, TAB_TASK_LABEL, "Task Handler", "Task Handler", 0);
        buildTab(TAB_CITADEL, TAB_CITADEL_LABEL, "Citadel Buffs", "Citadel Buffs", 1);
        buildTab(TAB_MEMBERS, TAB_MEMBERS_LABEL, "Members", "Members", 2);
        buildTab(TAB_APPLICATIONS, TAB_APPLICATIONS_LABEL, "Applications", "Applications", 3);

        // --- Tab content: Task Handler ---
        buildTaskHandlerTab();
        
        // --- Tab content: Citadel Buffs ---
        buildCitadelBuffsTab();

        // --- Tab content: Members  ---
        buildMembersTab();
    }

    // =====================================================================
    // Tab strip
    // =====================================================================

    /** One tab: configbutton (the tab body) + label on top. */
    private void buildTab(int id, int labelId, String hover, String label, int index) {
        // Tabs are 116px apart: x 26, 142, 258 and 374. The last one ends at 374 + 112 = 486,
        // which is MARGIN_R.
        int x = MARGIN_L + index * (TAB112_W + TAB_GAP_X);

        // Tab body, selected through config 1381.
        RSInterface.addConfigButton(
            id,
            Sprite.loadTransparent("clan/tab112"),
            Sprite.loadTransparent("clan/tab112_over"),
            hover,
            index, 1381, 1
        );
        RSInterface btn = RSInterface.get(id);
        btn.ignoreConfigClicking = true;  // own scripts only
        // Shows this tab's content panel and hides the other two (Applications has none).
        btn.buttonListener = b -> {
            for (int panel = TAB_CONTENT_TASK; panel <= TAB_CONTENT_MEMBERS; panel++)
                RSInterface.get(panel).interfaceHidden = panel != TAB_CONTENT_TASK + index;
        };
        child(id, x, TAB_ROW_Y);

        // Tab label: colour switches by script reading config 1381.
        RSInterface tri = RSInterface.addText(labelId, 1, LABEL_INK, true, label);
        // The width must be TAB112_W, the width of the tab sprite; any other value moves the
        // label's centre off the tab.
        tri.width     = TAB112_W;  // center the text inside the button hitbox
        tri.textShadow = false;    // no drop shadow
        tri.textColor = TAB_TEXT;     // light at rest
        tri.secondaryColor = LABEL_INK;  // dark when active
        tri.aString228 = "";
        tri.valueCompareType = new int[] { 1 };
        tri.requiredValues = new int[] { index };
        // This label compares config 1381 with this tab's index. It is the same index passed to
        // addConfigButton above, so the body and the label must always receive the same value.
        tri.scripts = new int[][] { { 5, 1381, 0 } };
        child(labelId, x, TAB_ROW_Y + TAB_LABEL_DY);
    }

    private static RSInterface addButtonLabel(int id, int width, String text) {
        RSInterface label = RSInterface.addText(id, 1, LABEL_INK, true, text);
        label.width = width;
        label.textShadow = false;
        return label;
    }

    private static RSInterface addHeading(int id, int width, String text) {
        RSInterface label = RSInterface.addText(id, 1, GOLD, true, text);
        label.width = width;
        return label;
    }

    // =====================================================================
    // Tab content: Task Handler
    // =====================================================================

    private void buildTaskHandlerTab() {
        RSInterface tab = RSInterface.addInterface(TAB_CONTENT_TASK);
        tab.width = CONTENT_W;
        tab.height = CONTENT_H;
        child(TAB_CONTENT_TASK, CONTENT_X, CONTENT_Y);
        // Must equal the tab.child calls below: 22 single and paired children, plus 4 buffs * 2 =
        // 8, plus 2 footer texts = 32.
        RSInterface.setChildren(32, tab);
        int c = 0;
        
        // Inset panel behind the whole tab (fills the content area).
        RSInterface.addSprite(TASK_PANEL_BG, Sprite.loadTransparent("clan/inner"));
        tab.child(c++, TASK_PANEL_BG, 0, 0);

        // Slim header bar behind the section heading.
        RSInterface.addSprite(TASK_HEADING_BAR, Sprite.loadTransparent("clan/sec_bar_sm"));
        tab.child(c++, TASK_HEADING_BAR, 8, 4);
        addHeading(TASK_HEADING, 236, "Task Handler");
        tab.child(c++, TASK_HEADING, 8, 3);

        RSInterface.addSprite(TASK_ICON, Sprite.loadTransparent("clan/icon_task"));
        tab.child(c++, TASK_ICON, PANEL_INNER_X, ROW_TASK);

        // Left col, row 1: current clan task name + description
        RSInterface.addText(TASK_CLAN_LABEL, 0, LABEL, false, "Current Clan Task");
        tab.child(c++, TASK_CLAN_LABEL, LEFT_COL_X, ROW_TASK);
        RSInterface.addText(TASK_CLAN_DESC, 0, CREAM, false, "");
        tab.child(c++, TASK_CLAN_DESC, LEFT_COL_X, ROW_TASK + VALUE_DY);

        // Right col, row 1: clan progress
        RSInterface.addText(TASK_PROGRESS_LABEL, 0, LABEL, false, "Clan Progress");
        tab.child(c++, TASK_PROGRESS_LABEL, RIGHT_COL_X, ROW_TASK);
        RSInterface.addText(TASK_PROGRESS_TEXT, 0, CREAM, false, "");
        tab.child(c++, TASK_PROGRESS_TEXT, RIGHT_COL_X, ROW_TASK + VALUE_DY);

        // Left col: contribution (label, value right after); claim button in the right col
        RSInterface.addText(TASK_CONTRIB_LABEL, 0, LABEL, false, "Your Contribution:");
        tab.child(c++, TASK_CONTRIB_LABEL, LEFT_COL_X, ROW_CONTRIB);
        RSInterface.addText(TASK_CONTRIB_VALUE, 0, CREAM, false, "");
        tab.child(c++, TASK_CONTRIB_VALUE, CONTRIB_VALUE_X, ROW_CONTRIB);
        
        RSInterface.addNamedHoverSprites(TASK_CLAIM_BUTTON, "Claim your task reward", DIR, true,  "btn90", "btn90_over");
        tab.child(c++, TASK_CLAIM_BUTTON, RIGHT_COL_X, 49);
        addButtonLabel(TASK_CLAIM_LABEL, BTN90_W, "Claim Task");
        tab.child(c++, TASK_CLAIM_LABEL, RIGHT_COL_X, 50);

        // Left col, row 2: personal task
        RSInterface.addText(TASK_PERSONAL_LABEL, 0, LABEL, false, "Personal Task");
        tab.child(c++, TASK_PERSONAL_LABEL, LEFT_COL_X, ROW_PERSONAL);
        RSInterface.addText(TASK_PERSONAL_DESC, 0, CREAM, false, "");
        tab.child(c++, TASK_PERSONAL_DESC, LEFT_COL_X, ROW_PERSONAL + VALUE_DY);
        
        // Right col, row 2: personal progress
        RSInterface.addText(TASK_PERSONAL_PROGRESS_LABEL, 0, LABEL, false, "Personal Progress");
        tab.child(c++, TASK_PERSONAL_PROGRESS_LABEL, RIGHT_COL_X, ROW_PERSONAL);
        RSInterface.addText(TASK_PERSONAL_PROGRESS, 0, CREAM, false, "");
        tab.child(c++, TASK_PERSONAL_PROGRESS, RIGHT_COL_X, ROW_PERSONAL + VALUE_DY);
        
        // Row 3: boss attempts text + citadel teleport button.
        RSInterface.addText(TASK_BOSS_ATTEMPTS, 0, CREAM, false, "");
        tab.child(c++, TASK_BOSS_ATTEMPTS, LEFT_COL_X, ROW_BOSS);
        
        RSInterface.addNamedHoverSprites(TASK_BOSS_BUTTON, "Teleport to the Clan Citadel", DIR, true, "btn90", "btn90_over");
        tab.child(c++, TASK_BOSS_BUTTON, RIGHT_COL_X, 97);
        addButtonLabel(TASK_BOSS_LABEL, BTN90_W, "Teleport");
        tab.child(c++, TASK_BOSS_LABEL, RIGHT_COL_X, 98);

        // Ember Warden weekly board button.
        RSInterface.addNamedHoverSprites(TASK_BOARD_BUTTON, "View the weekly Ember Warden board", DIR, true,  "btn90", "btn90_over");
        tab.child(c++, TASK_BOARD_BUTTON, RIGHT_COL_X + 96, 97);
        addButtonLabel(TASK_BOARD_LABEL, BTN90_W, "Leaderboard");
        tab.child(c++, TASK_BOARD_LABEL, RIGHT_COL_X + 96, 98);

        // Active Clan Buffs row: an icon followed by its text for each buff.
        RSInterface.addText(TASK_ACTIVE_BUFFS_LABEL, 0, LABEL, false, "Active Clan Buffs:");
        tab.child(c++, TASK_ACTIVE_BUFFS_LABEL, LEFT_COL_X, ROW_BUFFS);
        // Four entries match the id runs 65053..65056 (text) and 65057..65060 (icons). The icon
        // run ends just before TASK_CLAN_POINTS at 65061.
        for (int i = 0; i < 4; i++) {
            // Entries start at x 48, 149, 250 and 351. Each text sits 20px right of its icon.
            int segX = LEFT_COL_X + i * BUFF_PITCH;
            int iconId = TASK_BUFF_ICON_START + i;
            RSInterface.addNamedSprites(iconId, DIR, true, BUFF_NAMES_SM);
            tab.child(c++, iconId, segX, ROW_BUFF_ICONS);

            int lineId = TASK_BUFF_LINE_START + i;
            RSInterface.addText(lineId, 0, CREAM, false, "");
            tab.child(c++, lineId, segX + 20, 132);
        }

        // Footer: clan points and clan XP.
        RSInterface.addText(TASK_CLAN_POINTS, 0, LABEL, false, "");
        tab.child(c++, TASK_CLAN_POINTS, LEFT_COL_X, ROW_FOOTER);

        RSInterface.addText(TASK_CLAN_XP, 0, LABEL, false, "");
        tab.child(c++, TASK_CLAN_XP, RIGHT_COL_X, ROW_FOOTER);
    }

    // =====================================================================
    // Tab contents
    // =====================================================================

    private static final String[] EMBLEM_NAMES = { "emblem0", "emblem1", "emblem2", "emblem3", "emblem4", "emblem5", "emblem6", "emblem7" };

    private static final String[] BUFF_NAMES = { "buff_combat", "buff_mining", "buff_woodcutting", "buff_skilling" };
    private static final String[] BUFF_NAMES_SM = { "buffsm_combat", "buffsm_mining", "buffsm_woodcutting", "buffsm_skilling" };
    private static final int BUFF_PITCH = 101; // horizontal spacing of the buff entries

    private static final String[] CARD_SPRITES = { "card_red", "card_brown", "card_green", "card_blue" };

    // =====================================================================
    // Citadel Buffs tab — clan-wide buffs you start a 24h timer on
    // =====================================================================
    private void buildCitadelBuffsTab() {
        RSInterface tab = RSInterface.addInterface(TAB_CONTENT_CITADEL);
        tab.interfaceHidden = true;
        tab.width = CONTENT_W;
        tab.height = CONTENT_H;
        child(TAB_CONTENT_CITADEL, CONTENT_X, CONTENT_Y);
        // Must equal the children added: 3 in the heading row, 1 panel, 4 slots * 4 = 16, 1
        // empty-state text, 2 for the second heading, and 4 cards * 6 = 24, giving 47.
        RSInterface.setChildren(47, tab);
        int c = 0;

        RSInterface.addSprite(CITADEL_ACTIVE_BAR, Sprite.loadTransparent("clan/sec_bar_sm"));
        tab.child(c++, CITADEL_ACTIVE_BAR, 0, 1);
        addHeading(CITADEL_ACTIVE_HEADING, 236, "Active Buffs");
        tab.child(c++, CITADEL_ACTIVE_HEADING, 0, 0);
        RSInterface.addText(CITADEL_POINTS, 0, GOLD, false, "");
        tab.child(c++, CITADEL_POINTS, 300, 2);

        RSInterface.addSprite(CITADEL_ACTIVE_PANEL_BG, Sprite.loadTransparent("clan/inner_row"));
        tab.child(c++, CITADEL_ACTIVE_PANEL_BG, 0, 19);
        for (int i = 0; i < CITADEL_ACTIVE_SLOTS; i++) {
            // Slot i takes four consecutive ids, 65380 + i * 4 through +3, so four slots fill
            // 65380..65395.
            int iconId = CITADEL_ACTIVE_SLOT_BASE + i * CITADEL_ACTIVE_SLOT_STRIDE;
            int labelId = iconId + 1;
            int valueId = iconId + 2;
            int progressId = iconId + 3;
            // Slots start at x 10, 125, 240 and 355.
            int x = 10 + i * 115;
            RSInterface.addNamedSprites(iconId, DIR, true, BUFF_NAMES_SM);
            tab.child(c++, iconId, x, 28);
            RSInterface.addText(labelId, 0, GOLD, false, "");
            tab.child(c++, labelId, x + 20, 26);
            RSInterface.addText(valueId, 0, CREAM, false, "");
            tab.child(c++, valueId, x + 20, 38);
            RSInterface.addText(progressId, 0, CREAM, false, "");
            tab.child(c++, progressId, x + 20, 50);
        }
        RSInterface.addText(CITADEL_NONE_ACTIVE_TEXT, 0, CREAM, true, "No clan buffs are active.");
        tab.child(c++, CITADEL_NONE_ACTIVE_TEXT, 230, 37);

        RSInterface.addSprite(CITADEL_AVAILABLE_BAR, Sprite.loadTransparent("clan/sec_bar_sm"));
        tab.child(c++, CITADEL_AVAILABLE_BAR, 0, 71);
        addHeading(CITADEL_AVAILABLE_HEADING, 236, "Available Buffs");
        tab.child(c++, CITADEL_AVAILABLE_HEADING, 0, 70);

        String[] cats = { "COMBAT", "MINING", "WOODCUTTING", "SKILLING" };
        for (int idx = 0; idx < 4; idx++) {
            // Card idx uses base = 65350 + idx * 6. The four cards end at 65373, just below
            // CITADEL_ACTIVE_BAR at 65374. Raising the card count or stride would collide with it.
            int base = CITADEL_CARD_BASE + idx * CITADEL_CARD_STRIDE;
            // Cards are 117px apart (x 0, 117, 234, 351). The card texts are 109 wide, and the
            // button is inset by 9.
            int x = idx * 117;
            RSInterface.addSprite(base + 0, Sprite.loadTransparent(DIR + CARD_SPRITES[idx]));
            tab.child(c++, base + 0, x, 89);
            RSInterface.addText(base + 2, 0, GOLD, true, cats[idx]).width = 109;
            tab.child(c++, base + 2, x, 94);
            RSInterface.addText(base + 3, 0, CREAM, true, "").width = 109;
            tab.child(c++, base + 3, x, 106);
            RSInterface.addText(base + 4, 0, CREAM, true, "").width = 109;
            tab.child(c++, base + 4, x, 128);
            RSInterface.addNamedHoverSprites(base + 5, "Activate this buff", DIR, true, "btn90", "btn90_over");
            tab.child(c++, base + 5, x + 9, 145);
            // The activate labels take 65067..65070, outside the card stride, so they do not
            // follow base.
            addButtonLabel(CITADEL_ACTIVATE_LABEL_BASE + idx, BTN90_W, "Activate 24h");
            tab.child(c++, CITADEL_ACTIVATE_LABEL_BASE + idx, x + 9, 146);
        }
    }

    // =====================================================================
    // Members tab
    // =====================================================================

    private static final int MEMBERS_STRIPE_BASE   = 65332;  // 6 zebra-stripe rectangles (one per visible row)
    /**
     * Hotspots for 30 rows end at 65329, right below this id.
     */
    private static final int MEMBERS_PANEL_BG      = 65330;
    private static final int MEMBERS_HEADER_START  = 65140;
    private static final int MEMBERS_HEADER_BAR    = 65331;
    private static final int MEMBERS_SCROLL        = 65144;  // inner scroll container
    private static final int MEMBERS_ROW_BASE      = 65150;  // per row: background + 4 column texts
    private static final int MEMBERS_HOTSPOT_BASE  = 65300;  // transparent click overlay per row
    private static final int MEMBERS_PAGE_PREV     = 65145;
    private static final int MEMBERS_PAGE_PREV_LABEL = 65146;
    private static final int MEMBERS_PAGE_NEXT     = 65147;
    private static final int MEMBERS_PAGE_NEXT_LABEL = 65148;
    private static final int MEMBERS_PAGE_RANGE    = 65149;
    private static final int MEMBERS_VISIBLE_ROWS  = 6;
    /**
     * Rows and hotspot ids are packed next to each other. More than 30 rows would push row ids
     * into 65300 and hotspot ids into 65330 and above.
     */
    private static final int MEMBERS_ROWS          = 30;     // scrollable member rows
    /**
     * Per row: rectangle, then the member, status, rank and contribution texts.
     */
    private static final int MEMBERS_ROW_STRIDE    = 5;

    private void buildMembersTab() {
        RSInterface tab = RSInterface.addInterface(TAB_CONTENT_MEMBERS);
        tab.interfaceHidden = true;
        tab.width = CONTENT_W;
        tab.height = CONTENT_H;
        child(TAB_CONTENT_MEMBERS, CONTENT_X, CONTENT_Y);
        // Must equal the children added: panel, header bar, 4 headers, 6 stripes, scroll
        // container, two buttons with labels, and the range text = 18.
        RSInterface.setChildren(18, tab);
        int c = 0;

        // Inset panel behind the whole members area, sitting inside the frame.
        RSInterface.addSprite(MEMBERS_PANEL_BG, Sprite.loadTransparent("clan/inner"));
        tab.child(c++, MEMBERS_PANEL_BG, 0, 0);

        // Column-header bar; the column text below sits inside this band.
        RSInterface.addSprite(MEMBERS_HEADER_BAR, Sprite.loadTransparent("clan/sec_bar_in"));
        tab.child(c++, MEMBERS_HEADER_BAR, 8, 5);
        
        // Column header: Member, Status, Rank, Contribution
        String[] colHeaders = { "Member", "Status", "Rank", "Contribution" };
        int[] colX = { 26, 168, 244, 320 };
        TextDrawingArea medium = RSInterface.defaultTextDrawingAreas[1];
        // The rank cell width is measured on the word "Combat" in font 1, while the rank text
        // itself is drawn with font 0.
        int rankWidth = medium.getTextWidth("Combat");
        int contributionCenterX = colX[3] + medium.getTextWidth(colHeaders[3]) / 2;
        // Centered column reaching to the right edge of the rows (8 + 428).
        int contributionWidth = (436 - contributionCenterX) * 2;
        // Later code reads colX[3] for the row cells, so it must be overwritten here, before the
        // row loop.
        colX[3] = contributionCenterX - contributionWidth / 2;

        for (int i = 0; i < 4; i++) {
            // Only the Contribution header (i == 3) is centred. Its width is set just below, after
            // the loop.
            RSInterface.addText(MEMBERS_HEADER_START + i, 1, GOLD, i == 3, colHeaders[i]);
            tab.child(c++, MEMBERS_HEADER_START + i, colX[i], 4);
        }
        RSInterface.get(MEMBERS_HEADER_START + 3).width = contributionWidth;
        
        // Zebra bands are fixed across the static members panel; rows scroll above them.
        for (int i = 0; i < MEMBERS_VISIBLE_ROWS; i++) {
            RSInterface.addRectangle(MEMBERS_STRIPE_BASE + i, 428, 20,
                    (i % 2 == 1) ? ROW_ODD : ROW_EVEN, 0, true);
            tab.child(c++, MEMBERS_STRIPE_BASE + i, 8, 26 + i * 20);
        }

        // Inner scroll container showing 6 rows; thirty server-sent rows are scrollable.
        RSInterface inner = RSInterface.addInterface(MEMBERS_SCROLL);
        inner.width = 428;
        inner.height = MEMBERS_VISIBLE_ROWS * 20;
        // 30 rows * 20px + 1 = 601px of scroll height, shown through a window 6 * 20 = 120px tall.
        inner.scrollMax = MEMBERS_ROWS * 20 + 1;
        tab.child(c++, MEMBERS_SCROLL, 8, 26);

        RSInterface.addNamedHoverSprites(MEMBERS_PAGE_PREV, "Previous page", DIR, true, "btn44", "btn44_over");
        tab.child(c++, MEMBERS_PAGE_PREV, 8, 150);
        addButtonLabel(MEMBERS_PAGE_PREV_LABEL, BTN44_W, "Prev");
        tab.child(c++, MEMBERS_PAGE_PREV_LABEL, 8, 151);

        RSInterface.addNamedHoverSprites(MEMBERS_PAGE_NEXT, "Next page", DIR, true, "btn44", "btn44_over");
        tab.child(c++, MEMBERS_PAGE_NEXT, 392, 150);
        addButtonLabel(MEMBERS_PAGE_NEXT_LABEL, BTN44_W, "Next");
        tab.child(c++, MEMBERS_PAGE_NEXT_LABEL, 392, 151);

        RSInterface.addText(MEMBERS_PAGE_RANGE, 0, CREAM, true, "");
        tab.child(c++, MEMBERS_PAGE_RANGE, 222, 153);

        // Each row: background, four column texts, and a transparent clickable
        // hotspot covering the whole row ("View" action).
        RSInterface.setChildren(MEMBERS_ROWS * 6, inner);
        // One 428x20 sprite is shared by every hotspot and all four of its sprite fields. Its size
        // matches a row, so each hotspot covers the full row.
        Sprite invisibleHotspotSprite = new Sprite(428, 20);
        int innerChild = 0;
        for (int i = 0; i < MEMBERS_ROWS; i++) {
            int rowY = i * 20;
            // Rows take 65150 + i * 5, so 30 rows fill 65150..65299. The hotspots start at 65300
            // and fill 65300..65329, ending just before MEMBERS_PANEL_BG at 65330.
            int rowBase = MEMBERS_ROW_BASE + i * MEMBERS_ROW_STRIDE;
            // Uses the same parity as the fixed stripes (even rows ROW_EVEN, odd rows ROW_ODD), so
            // rows that have not scrolled sit on a stripe of the same shade.
            RSInterface.addRectangle(rowBase, 428, 20, (i % 2 == 1) ? ROW_ODD : ROW_EVEN, 0, true);
            RSInterface.interfaceCache[rowBase].secondaryColor = ROW_HOVER;
            inner.child(innerChild++, rowBase, 0, rowY);

            RSInterface.addText(rowBase + 1, 0, GOLD, false, "");
            // The scroll container sits at x 8 inside the tab, so each row cell subtracts 8 to
            // line up with its header column, which is placed in tab coordinates.
            inner.child(innerChild++, rowBase + 1, colX[0] - 8, rowY + 4);

            RSInterface.addText(rowBase + 2, 0, STATUS_GREY, false, "");
            inner.child(innerChild++, rowBase + 2, colX[1] - 8, rowY + 4);

            RSInterface rankRow = RSInterface.addText(rowBase + 3, 0, CREAM, false, "");
            rankRow.width = rankWidth;
            rankRow.centerNumbers = true;
            inner.child(innerChild++, rowBase + 3, colX[2] - 8, rowY + 4);

            RSInterface contributionRow = RSInterface.addText(rowBase + 4, 0, CREAM, true, "");
            contributionRow.width = contributionWidth;
            inner.child(innerChild++, rowBase + 4, colX[3] - 8, rowY + 4);

            int hotspotId = MEMBERS_HOTSPOT_BASE + i;
            RSInterface hotspot = RSInterface.addInterface(hotspotId);
            hotspot.id = hotspotId;
            hotspot.type = 11;
            hotspot.atActionType = 1;
            hotspot.tooltip = "View";
            hotspot.sprite2 = invisibleHotspotSprite;
            hotspot.sprite1 = invisibleHotspotSprite;
            hotspot.enabledAltSprite = invisibleHotspotSprite;
            hotspot.disabledAltSprite = invisibleHotspotSprite;
            hotspot.active = true;
            hotspot.spriteOpacity = 255;
            hotspot.width = 428;
            hotspot.height = 20;
            inner.child(innerChild++, hotspotId, 0, rowY);
        }
    }

    // =====================================================================
    // Collision detection (debug aid — warns once at build time)
    // =====================================================================

    /** Prints a one-line warning if anything else is already using ids we want to use. */
    private void warnOnCollisions() {
        int collisions = 0;
        int firstCollision = -1;
        // Starts at FRAME, not BASE, and stops at HEADER_BLOCK_END. The length check keeps a cache
        // shorter than these ids from throwing; the unreachable part of the range is then skipped
        // without a warning.
        for (int id = FRAME; id <= HEADER_BLOCK_END && id < RSInterface.interfaceCache.length; id++) {
            if (RSInterface.interfaceCache[id] != null) {
                if (firstCollision == -1) firstCollision = id;
                collisions++;
            }
        }
        // Checks the whole 65040..65439 block even where this class leaves ids unused, so anything
        // else placed in a gap is reported too.
        for (int id = TASK_HEADING; id <= TAB_BLOCK_END && id < RSInterface.interfaceCache.length; id++) {
            if (RSInterface.interfaceCache[id] != null) {
                if (firstCollision == -1) firstCollision = id;
                collisions++;
            }
        }
        if (collisions > 0) {
            // The ranges in this text are written out by hand and must be edited together with
            // FRAME, HEADER_BLOCK_END, TASK_HEADING and TAB_BLOCK_END.
            System.out.println("ClanMainInterface: " + collisions + " ids in 58901-58946 / 65040-65439 were already used, first at " + firstCollision);
        }
    }
}
