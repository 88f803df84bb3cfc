/*
 * Builds a fixed 512-wide clan landing panel by registering sprite, text and rectangle components
 * in a reserved id block and placing each one as a child of the builder's root. The panel has a
 * title with a close sprite, two hover buttons with ink labels, and two column panels with heading
 * bars. The left column holds a three-line blurb and six icon-and-label benefit rows. The right
 * column holds a ten-row top-clans scroll list whose text children start empty, plus a centred
 * empty-list message. Before anything is registered, build checks the block for ids already in the
 * interface cache and prints a single summary line.
 */
package com.client.graphics.interfaces.builder.impl.clan;

import com.client.Sprite;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;

/**
 * Builds clan landing interface.
 */
public class ClanLandingInterface extends InterfaceBuilder {

	/**
	 * First id of this interface's block; every component id below is an offset from it, and the
	 * root passed to the superclass uses it directly.
	 */
	public static final int BASE = 58600;
	private static final String DIR = "clan/";

	private static final int FRAME = BASE + 1;
	private static final int TITLE = BASE + 2;
	private static final int CLOSE = BASE + 3;
	private static final String CLOSE_SPRITE = "interfaces/tierlist/close 0";
	private static final int JOIN_BUTTON = BASE + 4;
	private static final int JOIN_LABEL = BASE + 81;
	private static final int CREATE_BUTTON = BASE + 5;
	private static final int HEAD_WHAT = BASE + 6;
	private static final int HEAD_TOP10 = BASE + 7;
	private static final int BLURB_START = BASE + 8;
	private static final int BENEFIT_ICON_START = BASE + 11;
	private static final int BENEFIT_LABEL_START = BASE + 17;
	private static final int TOP10_SCROLL = BASE + 23;
	private static final int TOP10_ROW_BASE = BASE + 30;
	private static final int TOP10_HOTSPOT_BASE = BASE + 70;
	private static final int CREATE_LABEL = BASE + 82;
	private static final int LEFT_PANEL_BG = BASE + 85;
	private static final int TOP10_EMBLEM_BASE = BASE + 90;

	/**
	 * Last id covered by the first collision scan, which is the create-button label at offset 82;
	 * offsets 85 and up are scanned by a second pass.
	 */
	private static final int BLOCK_END = BASE + 82;

	private static final int PANEL_W = 512;
	private static final int COL_W = 226;
	private static final int COL_INNER_W = 210;
	private static final int COL_GAP = 8;
	private static final int LEFT_COL_X = 26;
	/**
	 * Right column starts at 26 + 226 + 8 = 260.
	 */
	private static final int RIGHT_COL_X = LEFT_COL_X + COL_W + COL_GAP;
	private static final int PANEL_BORDER = 8;
	private static final int MARGIN_R = 486;

	private static final int COLUMN_PANEL_Y = 68;
	private static final int HEADING_BAR_Y = 76;

	private static final int BUTTON_ROW_Y = 46;
	private static final int BTN_LABEL_DY = 1;
	private static final int BTN134_W = 134;
	private static final int BTN112_W = 112;
	private static final int BODY_Y = 98;
	private static final int BLURB_PITCH = 12;
	private static final int BENEFIT_ICON_SIZE = 24;
	/**
	 * The benefit rows start below the three blurb lines plus a 6 pixel gap: 98 + 3 * 12 + 6 =
	 * 140.
	 */
	private static final int BENEFIT_START_Y = BODY_Y + 3 * BLURB_PITCH + 6;
	/**
	 * Each benefit row is one 24 pixel icon plus 2 pixels of spacing, so the six rows sit at y
	 * 140, 166, 192, 218, 244 and 270.
	 */
	private static final int BENEFIT_ROW_PITCH = BENEFIT_ICON_SIZE + 2;

	private static final int EMPTY_TEXT = BASE + 80;
	private static final int LEFT_HEADING_BAR = BASE + 87;
	private static final int RIGHT_HEADING_BAR = BASE + 88;

	private static final int TOP10_W = 210;
	private static final int TOP10_H = 190;
	private static final int TOP10_ROWS = 10;
	private static final int TOP10_ROW_H = 19;
	private static final int TOP10_ROW_STRIDE = 4;
	/**
	 * Level and member columns are placed at x 166 and 204 inside the 210-wide row.
	 */
	private static final int TOP10_LEVEL_RIGHT = TOP10_W - 44;
	private static final int TOP10_MEMBERS_RIGHT = TOP10_W - 6;

	private static final int LABEL_INK = 0x2B2119;
	private static final int CREAM = 0xE8DCC0;
	private static final int GOLD = 0xFF9933;

	private static final int ROW_GOLD = 0x6E5A22;
	private static final int ROW_SILVER = 0x5A544C;
	private static final int ROW_BRONZE = 0x5C4830;
	private static final int ROW_EVEN = 0x3A3227;
	private static final int ROW_ODD = 0x322B21;
	private static final int ROW_HOVER = 0x7A6428;

	/**
	 * Indexed in step with BENEFIT_ICONS, so both arrays must keep the same length and order.
	 */
	private static final String[] BENEFIT_LABELS = {
			"Clan Tasks", "Clan Points", "Clan Buffs", "Clan Citadel", "Citadel Boss", "Shared Progression",
	};
	/**
	 * Sprite names passed together to each top-10 row's emblem component, one component per row.
	 */
	private static final String[] EMBLEM16_NAMES = {
			"emblem0_16", "emblem1_16", "emblem2_16", "emblem3_16",
			"emblem4_16", "emblem5_16", "emblem6_16", "emblem7_16",
	};
	private static final String[] BENEFIT_ICONS = {
			"icon_task_24", "icon_points_24", "icon_buffs_24",
			"icon_citadel_24", "icon_boss_24", "icon_progression_24",
	};

	public ClanLandingInterface() {
		super(BASE);
	}

	@Override
	public void build() {
		// Runs before any component is added, so it only reports ids already registered elsewhere.
		warnOnCollisions();

		RSInterface.addSprite(FRAME, new Sprite(DIR + "frame"));
		child(FRAME, 0, 2);

		RSInterface.addText(TITLE, 2, GOLD, true, "CLANS");
		// Title is drawn centred on the panel's midpoint, x 256.
		child(TITLE, PANEL_W / 2, 8);

		RSInterface close = RSInterface.addSprite(CLOSE, new Sprite(CLOSE_SPRITE));
		close.atActionType = 3;
		close.mOverInterToTrigger = -1;
		close.tooltip = "Close";
		child(CLOSE, PANEL_W - 27, 14);

		// Each button label is a separate text component at the same x as its button, one pixel
		// lower, with its width set to the button sprite width so the centred text lines up.
		RSInterface.addNamedHoverSprites(JOIN_BUTTON, "Join an existing clan", DIR, true, "btn134", "btn134_over");
		child(JOIN_BUTTON, 128, BUTTON_ROW_Y);
		addButtonLabel(JOIN_LABEL, BTN134_W, "Join a Clan");
		child(JOIN_LABEL, 128, BUTTON_ROW_Y + BTN_LABEL_DY);

		RSInterface.addNamedHoverSprites(CREATE_BUTTON, "Found a new clan", DIR, true, "btn112", "btn112_over");
		child(CREATE_BUTTON, 272, BUTTON_ROW_Y);
		addButtonLabel(CREATE_LABEL, BTN112_W, "Create Clan");
		child(CREATE_LABEL, 272, BUTTON_ROW_Y + BTN_LABEL_DY);

		RSInterface.addSprite(LEFT_PANEL_BG, Sprite.loadTransparent(DIR + "inner_col"));
		child(LEFT_PANEL_BG, LEFT_COL_X, COLUMN_PANEL_Y);

		RSInterface.addSprite(BASE + 86, Sprite.loadTransparent(DIR + "inner_col"));
		child(BASE + 86, RIGHT_COL_X, COLUMN_PANEL_Y);

		RSInterface.addSprite(LEFT_HEADING_BAR, Sprite.loadTransparent(DIR + "sec_bar_col"));
		child(LEFT_HEADING_BAR, LEFT_COL_X + PANEL_BORDER, HEADING_BAR_Y);

		RSInterface.addSprite(RIGHT_HEADING_BAR, Sprite.loadTransparent(DIR + "sec_bar_col"));
		child(RIGHT_HEADING_BAR, RIGHT_COL_X + PANEL_BORDER, HEADING_BAR_Y);

		// Heading text is set to the column's inner width so the centred title falls in the middle
		// of the heading bar it overlays.
		RSInterface.addText(HEAD_WHAT, 1, GOLD, true, "WHAT ARE CLANS?").width = COL_INNER_W;
		child(HEAD_WHAT, LEFT_COL_X + PANEL_BORDER, HEADING_BAR_Y - 1);

		RSInterface.addText(HEAD_TOP10, 1, GOLD, true, "TOP 10 CLANS").width = COL_INNER_W;
		child(HEAD_TOP10, RIGHT_COL_X + PANEL_BORDER, HEADING_BAR_Y - 1);

		String[] blurb = {
				"Join forces with other players to",
				"complete shared tasks, earn Clan Points,",
				"unlock buffs and grow your Clan Citadel.",
		};
		// Blurb lines are stacked 12 pixels apart from BODY_Y and use ids BASE+8 to BASE+10.
		for (int i = 0; i < blurb.length; i++) {
			RSInterface.addText(BLURB_START + i, 0, CREAM, false, blurb[i]);
			child(BLURB_START + i, LEFT_COL_X + PANEL_BORDER, BODY_Y + i * BLURB_PITCH);
		}

		for (int i = 0; i < BENEFIT_LABELS.length; i++) {
			int y = BENEFIT_START_Y + i * BENEFIT_ROW_PITCH;
			RSInterface.addSprite(BENEFIT_ICON_START + i, Sprite.loadTransparent(DIR + BENEFIT_ICONS[i]));
			child(BENEFIT_ICON_START + i, LEFT_COL_X + PANEL_BORDER + 2, y);
			RSInterface.addText(BENEFIT_LABEL_START + i, 0, CREAM, false, BENEFIT_LABELS[i]);
			// Labels sit 8 pixels right of the icon at x 26 + 8 + 2 + 24 + 8 = 68, shifted to y +
			// 12 - 6 = y + 6 so the text is roughly centred on the icon.
			child(BENEFIT_LABEL_START + i, LEFT_COL_X + PANEL_BORDER + 2 + BENEFIT_ICON_SIZE + 8,
					y + BENEFIT_ICON_SIZE / 2 - 6);
		}

		buildTop10();

		RSInterface.addText(EMPTY_TEXT, 0, CREAM, true, "No clans have been founded yet.");
		// Centred over the right column at x 260 + 113 = 373.
		child(EMPTY_TEXT, RIGHT_COL_X + COL_W / 2, 187);
	}

	/**
	 * Creates a centred font-1 text in dark ink whose width matches the button sprite it sits on.
	 */
	private static void addButtonLabel(int id, int width, String text) {
		RSInterface l = RSInterface.addText(id, 1, LABEL_INK, true, text);
		l.width = width;
		// Button labels are drawn without a text shadow.
		l.textShadow = false;
	}

	/**
	 * Gives rows 0 to 2 the gold, silver and bronze fills, then alternates by parity from row 3
	 * on.
	 */
	private static int rowColour(int row) {
		if (row == 0)
			return ROW_GOLD;
		if (row == 1)
			return ROW_SILVER;
		if (row == 2)
			return ROW_BRONZE;
		// For example row 3 is odd and gets ROW_ODD, while row 4 gets ROW_EVEN.
		return (row % 2 == 1) ? ROW_ODD : ROW_EVEN;
	}

	private void buildTop10() {
		RSInterface top10Scroll = RSInterface.addInterface(TOP10_SCROLL);
		top10Scroll.width = TOP10_W;
		top10Scroll.height = TOP10_H;
		// 10 rows of 19 pixels give a scroll range of 190, the same as the viewport height, so all
		// ten rows fit.
		top10Scroll.scrollMax = TOP10_ROWS * TOP10_ROW_H;
		child(TOP10_SCROLL, RIGHT_COL_X + PANEL_BORDER, BODY_Y);
		// six children per row: background, hotspot, emblem, name, level, members
		RSInterface.setChildren(TOP10_ROWS * 6, top10Scroll);

		// Blank sprite shared by the invisible hover hotspots.
		final Sprite blank = new Sprite(TOP10_W, TOP10_ROW_H);

		// Child slot counter within the scroll container; it must stay below the 60 slots
		// allocated by setChildren.
		int slot = 0;
		for (int row = 0; row < TOP10_ROWS; row++) {
			// Background, name, level and members take four consecutive ids per row, so row 9 ends
			// at BASE+30 + 36 + 3 = BASE+69, just below the hotspot ids.
			int i = row * TOP10_ROW_STRIDE;
			int rowBg = TOP10_ROW_BASE + i;
			int col = rowColour(row);
			int y = row * TOP10_ROW_H;

			RSInterface.addRectangle(rowBg, TOP10_W, TOP10_ROW_H, col, 0, true);
			// The row rectangle keeps its rank colour as primary and gets the shared hover colour
			// as its secondary colour.
			RSInterface.interfaceCache[rowBg].secondaryColor = ROW_HOVER;
			top10Scroll.child(slot++, rowBg, 0, y);

			// Hotspots use a separate contiguous run, BASE+70 to BASE+79, one per row, and are
			// placed after the background so they cover the whole row.
			int hotspotId = TOP10_HOTSPOT_BASE + row;
			RSInterface hotspot = RSInterface.addInterface(hotspotId);
			hotspot.id = hotspotId;
			hotspot.type = 11;
			hotspot.atActionType = 1;
			hotspot.tooltip = "View";
			hotspot.sprite2 = blank;
			hotspot.sprite1 = blank;
			hotspot.enabledAltSprite = blank;
			hotspot.disabledAltSprite = blank;
			hotspot.active = true;
			hotspot.spriteOpacity = 255;
			hotspot.width = TOP10_W;
			hotspot.height = TOP10_ROW_H;
			top10Scroll.child(slot++, hotspotId, 0, y);

			int emblemId = TOP10_EMBLEM_BASE + row;
			// Emblems also use their own run, BASE+90 to BASE+99, outside the first scan range and
			// inside the second.
			RSInterface.addNamedSprites(emblemId, DIR, true, EMBLEM16_NAMES);
			top10Scroll.child(slot++, emblemId, 3, y + 1);

			int nameId = TOP10_ROW_BASE + 1 + i;
			RSInterface.addText(nameId, 0, GOLD, false, "");
			top10Scroll.child(slot++, nameId, 24, y + 4);

			int levelId = TOP10_ROW_BASE + 2 + i;
			RSInterface.addLeftText(levelId, 0, CREAM, "");
			top10Scroll.child(slot++, levelId, TOP10_LEVEL_RIGHT, y + 4);

			int membersId = TOP10_ROW_BASE + 3 + i;
			RSInterface.addLeftText(membersId, 0, CREAM, "");
			top10Scroll.child(slot++, membersId, TOP10_MEMBERS_RIGHT, y + 4);
		}
	}

	/**
	 * Counts ids in the two ranges this builder fills that already hold a component, and reports
	 * the total and the lowest clashing id.
	 */
	private void warnOnCollisions() {
		int clashes = 0;
		int firstClash = -1;
		// Stops at the cache length as well, so a cache smaller than the block never causes an
		// out-of-bounds read.
		for (int id = BASE + 1; id <= BLOCK_END && id < RSInterface.interfaceCache.length; id++) {
			if (RSInterface.interfaceCache[id] != null) {
				if (firstClash == -1)
					firstClash = id;
				clashes++;
			}
		}
		// Covers offsets 85 to 99: the column backgrounds, the heading bars and the ten emblem
		// ids.
		for (int id = LEFT_PANEL_BG; id <= LEFT_PANEL_BG + 14 && id < RSInterface.interfaceCache.length; id++) {
			if (RSInterface.interfaceCache[id] != null) {
				if (firstClash == -1)
					firstClash = id;
				clashes++;
			}
		}
		// Only prints and carries on; clashing ids are still overwritten by the add calls that
		// follow.
		if (clashes > 0) {
			System.out.println("ClanLandingInterface: " + clashes
					+ " ids in " + (BASE + 1) + "-" + BLOCK_END + " / " + LEFT_PANEL_BG + "-" + (LEFT_PANEL_BG + 14)
					+ " were already used, first at " + firstClash);
		}
	}
}
