package com.client.graphics.interfaces.builder.impl.clan;

import com.client.Sprite;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;
import com.client.graphics.interfaces.impl.GroupWeeklyInterface;

/**
 * Builds clan warden board interface.
 *
 * Weekly clan boss board: a damage tracker bar per member with its damage value,
 * and a horizontally scrolling strip of 20 damage milestones with their rewards.
 */
public class ClanWardenBoardInterface extends InterfaceBuilder {

	public static final int BASE = 55600;

	private static final String DIR = "clan/"; // shared chrome (frame, back btn)
	private static final String BOSS_DIR = "clanboss"; // this page's tracker/stamp/reward assets

	private static final int FRAME = BASE + 1; // 55601
	private static final int TITLE = BASE + 2; // 55602
	private static final int CLOSE = BASE + 3; // 55603
	private static final int CLAN_TOTAL = BASE + 5; // 55605
	private static final int YOUR_DAMAGE = BASE + 203; // 55803 // text
	private static final int RESET_TIMER = BASE + 4; // 55604 // text
	private static final int TODAY = BASE + 204; // 55804
	private static final int LIST_WELL = BASE + 9; // 55609 — dark well behind the tracker rows
	private static final int LIST_SCROLL = BASE + 10; // 55610 // scroll container for the tracker rows

	private static final int STRIP = BASE + 220; // 55820 // milestone strip scroll container
	private static final int STRIP_TRACK = BASE + 221; // 55821

	private static final int STRIP_FILL = BASE + 222; // 55822 // SpriteProgressBar (weekly damage fill)

	private static final int REWARD_ITEMS = BASE + 223; // 55823 // reward item container
	private static final int CARD_BASE = BASE + 290; // 55890-55909
	private static final int LOCKED_BASE = BASE + 330; // 55930-55949
	private static final int CLAIMED_BASE = BASE + 310; // 55910-55929
	private static final int NODE_OFF_BASE = BASE + 230; // 55830-55849
	private static final int NODE_ON_BASE = BASE + 250; // 55850-55869 // hidden until reached
	private static final int NODE_LABEL_BASE = BASE + 270; // 55870-55889 // milestone labels

	/**
	 * Each per-milestone block holds 20 ids, from 55830 to 55949 in steps of 20. More than 20
	 * milestones would overlap the next block.
	 */
	private static final int MILESTONES = 20;
	private static final int NODE_HALF = 11;
	/**
	 * CARD_Y and LABEL_Y also place the header text: the reset timer at y 37, the damage totals at
	 * 52 and the column headers at 65. Changing either one moves the header row as well.
	 */
	private static final int CARD_Y = 37; // card sprite top

	private static final int LABEL_Y = 24; // milestone labels near the top of each tile

	private static final int ITEM_X = 6;
	private static final int ITEM_Y = 50;

	private static final int HEADER_MEMBER = BASE + 6; // 55606 // text
	private static final int HEADER_TRACKER = BASE + 7; // 55607 // text
	private static final int HEADER_DAMAGE = BASE + 8; // 55608
	private static final int ROWS = 30;
	/**
	 * 30 rows times 4 ids gives 120 ids, 55620 to 55739.
	 */
	private static final int ROW_BASE = BASE + 20; // 55620-55739

	private static final int BLOCK_END = BASE + 205;

	private static final int ROW_STRIDE = 4; // 0 name text 1 bar fill 2 damage value 3 bar track
	private static final int ROW_H = 20;

	private static final int PANEL_W = 512;

	private static final int WELL = 0x1E1812;
	private static final int DAMAGE_RIGHT_X = 444;
	/**
	 * 20 milestones times a PITCH of 48 equals 960, so the track spans every tile.
	 */
	private static final int TRACK_W = 960;
	private static final int TRACK_CAP = 14;
	/**
	 * The track and fill start 26 px left of the strip origin, so they span -26 to 934.
	 */
	private static final int TRACK_START = -26;
	private static final int TRACK_X = 176;
	private static final int TRACK_Y = 3;
	private static final int PITCH = 48;
	private static final int STRIP_W = 476;
	private static final int STRIP_Y = 203;

	private static final int STRIP_X = 18;
	/**
	 * This is the last locked-overlay id, LOCKED_BASE + 19.
	 */
	private static final int STRIP_END = BASE + 349;
	private static final int ORANGE = 0xFF7F1A;
	private static final int GOLD = 0xFF9933;
	private static final int CREAM = 0xE8DCC0;
	private static final int LABEL_INK = 0x2B2119;
	private static final int BACK_BUTTON = BASE + 208; // 55808
	private static final int BACK_LABEL = BASE + 209;

	public ClanWardenBoardInterface() {
		super(BASE);
	}

	@Override
	public void build() {
		// Both checks run before any add, so they only see ids held elsewhere. They cover 55601 to
		// 55805 and 55820 to 55949.
		warnOnCollisions(FRAME, BLOCK_END);
		warnOnCollisions(STRIP, STRIP_END);

		// Frame
		RSInterface.addSprite(FRAME, new Sprite(DIR + "frame"));
		child(FRAME, 0, 2);
		RSInterface.addText(TITLE, 2, GOLD, true, "WEEKLY CLAN BOSS");
		child(TITLE, PANEL_W / 2 - 1, 13);
		RSInterface ms = RSInterface.addSprite(CLOSE, new Sprite("interfaces/tierlist/close 0"));
		ms.atActionType = 3;
		ms.mOverInterToTrigger = -1;
		ms.tooltip = "Close";
		child(CLOSE, PANEL_W - 27, 14);

		RSInterface.addNamedHoverSprites(BACK_BUTTON, "Return to the Clan panel", DIR, true, "btn56", "btn56_over");
		// The label sits 1 px lower and is 56 wide, matching the btn56 sprites.
		child(BACK_BUTTON, 44, 2 + 15);
		RSInterface back = RSInterface.addText(BACK_LABEL, 1, LABEL_INK, true, "Back");
		back.width = 56;
		back.textShadow = false;
		child(BACK_LABEL, 44, 3 + 15);

		// Header row
		RSInterface.addText(RESET_TIMER, 1, ORANGE, true, "Resets in: -");
		child(RESET_TIMER, PANEL_W / 2, CARD_Y + 0);

		RSInterface.addText(YOUR_DAMAGE, 0, CREAM, false, "Your damage: 0");
		child(YOUR_DAMAGE, 24, LABEL_Y + 28);

		RSInterface.addText(CLAN_TOTAL, 0, CREAM, true, "Clan total: 0");
		child(CLAN_TOTAL, PANEL_W / 2, LABEL_Y + 28);

		RSInterface.addLeftText(TODAY, 0, CREAM, "Today: -");
		child(TODAY, PANEL_W - 24, LABEL_Y + 28);

		// Tracker column headers
		RSInterface.addText(HEADER_MEMBER, 0, GOLD, false, "Member");
		child(HEADER_MEMBER, 30, LABEL_Y + 41);
		RSInterface.addText(HEADER_TRACKER, 0, GOLD, true, "Damage tracker");
		child(HEADER_TRACKER, 290, LABEL_Y + 41);
		RSInterface.addLeftText(HEADER_DAMAGE, 0, GOLD, "Damage");
		child(HEADER_DAMAGE, 468, LABEL_Y + 41);

		// Dark well backdrop behind the scrollable tracker rows
		RSInterface.addRectangle(LIST_WELL, 472, 120, WELL, 0, true);
		// The well spans y 76 to 196. The list below sits at (24, 78) with height 116, so it ends
		// 2 px inside the well's bottom edge.
		child(LIST_WELL, 20, 76);

		buildList();
		child(LIST_SCROLL, 24, 78); // sits inside the well

		// Milestone and reward strip below the tracker
		buildStrip();
		child(STRIP, STRIP_X, STRIP_Y);
	}

	private void buildList() {
		// Scrollable list of up to 30 member rows.
		RSInterface list = RSInterface.addInterface(LIST_SCROLL);
		list.width = 450; // tracker + value (Damage) on ONE line
		list.height = 116;
		// 30 * 20 = 600 px of rows shown in a 116 px view, so about five rows are visible at once.
		list.scrollMax = ROWS * ROW_H;
		RSInterface.setChildren(ROWS * ROW_STRIDE, list);

		int slot = 0;
		for (int i = 0; i < ROWS; i++) {
			int r = i * ROW_STRIDE;
			int y = i * ROW_H;
			// Slot order is name, track, fill, damage. Id order is +0, +3, +1, +2, so slots and
			// ids don't line up.
			RSInterface.addText(ROW_BASE + r, 1, CREAM, false, "");
			list.child(slot++, ROW_BASE + r, 6, y + 4);

			// Damage track with the progress fill drawn over it at the same position
			RSInterface.addSprite(ROW_BASE + 3 + r, RSInterface.loadNamedSprite(BOSS_DIR, "dmg_track", true));
			list.child(slot++, ROW_BASE + 3 + r, TRACK_X, y + 5);
			RSInterface.addSpriteProgressBar(ROW_BASE + 1 + r, BOSS_DIR, "dmg_fill", "dmg_fill");
			list.child(slot++, ROW_BASE + 1 + r, TRACK_X, y + 5);

			// Damage amount
			RSInterface.addLeftText(ROW_BASE + 2 + r, 1, CREAM, "");
			list.child(slot++, ROW_BASE + 2 + r, DAMAGE_RIGHT_X, y + 4);
		}
	}

	private void buildStrip() {
		// Clip so growing fill can't show outside the panel.
		RSInterface strip = RSInterface.addInterface(STRIP);
		strip.width = STRIP_W;
		strip.height = 95;
		strip.scrollMax = 956;
		strip.horizontalScroll = true;
		strip.clipChildren = true;
		// 2 + 20 * 4 + 1 + 20 * 2 = 123, which must match the child++ calls below.
		RSInterface.setChildren(2 + MILESTONES * 6 + 1, strip); // track + fill, 4 per milestone, reward items, claimed + locked per milestone

		Sprite track = longBar("ms_track");
		RSInterface trackBar = RSInterface.addSprite(STRIP_TRACK, track);
		trackBar.width = track.myWidth;
		trackBar.height = track.myHeight;
		int child = 0;
		strip.child(child++, STRIP_TRACK, TRACK_START, 0 + 3);

		// Progress fill stretched to the track width
		RSInterface.addSpriteProgressBar(STRIP_FILL, BOSS_DIR, "ms_fill", "ms_fill");
		// The entry has to exist before it is read here. Its sprites and size are then replaced
		// with the 960-wide stretched fill, so it lines up with the track.
		RSInterface fillBar = RSInterface.interfaceCache[STRIP_FILL];
		Sprite fill = longBar("ms_fill");
		fillBar.backgroundSprites = new Sprite[] { fill, fill };
		fillBar.sprite1 = fill;
		fillBar.width = fill.myWidth;
		fillBar.height = fill.myHeight;
		strip.child(child++, STRIP_FILL, TRACK_START, 0 + 3);

		// Per milestone: node (off, and on once reached), damage label and card.
		for (int i = 0; i < MILESTONES; i++) {
			int cx = i * PITCH; // tile x
			RSInterface.addSprite(NODE_OFF_BASE + i, RSInterface.loadNamedSprite(BOSS_DIR, "node_off", true));
			strip.child(child++, NODE_OFF_BASE + i, cx + NODE_HALF, -0);
			// Drawn over node_off, hidden until the milestone is reached.
			RSInterface.addSprite(NODE_ON_BASE + i, RSInterface.loadNamedSprite(BOSS_DIR, "node_on", true)).interfaceHidden = true;
			strip.child(child++, NODE_ON_BASE + i, cx + NODE_HALF, -0);
			RSInterface.addText(NODE_LABEL_BASE + i, 0, CREAM, true, "");
			// The node sits at cx + 11, and the centred label sits at cx + 22.
			strip.child(child++, NODE_LABEL_BASE + i, cx + NODE_HALF * 2, LABEL_Y + 0);

			RSInterface.addSprite(CARD_BASE + i, RSInterface.loadNamedSprite(BOSS_DIR, "card", true));
			strip.child(child++, CARD_BASE + i, cx, CARD_Y);
		}

		// Reward item slots, one per milestone.
		RSInterface.addItemContainer(REWARD_ITEMS, 20, 1, 16, 0, false);
		strip.child(child++, REWARD_ITEMS, ITEM_X, ITEM_Y);
		// Claimed and locked overlays, drawn after the items so they sit on top.
		// Both start hidden.
		for (int i = 0; i < MILESTONES; i++) {
			int cx = i * PITCH; // tile x
			RSInterface.addSprite(CLAIMED_BASE + i, RSInterface.loadNamedSprite(BOSS_DIR, "claimed", true)).interfaceHidden = true;
			// Within each 48 px tile, the claimed mark sits at x + 24 and the locked mark at x +
			// 14.
			strip.child(child++, CLAIMED_BASE + i, cx + PITCH / 2, ITEM_Y + 25);
			RSInterface.addSprite(LOCKED_BASE + i, RSInterface.loadNamedSprite(BOSS_DIR, "locked", true)).interfaceHidden = true;
			strip.child(child++, LOCKED_BASE + i, cx + 14, ITEM_Y + 7);
		}
	}

	// Stretches a bar sprite to the full track width, keeping its end caps.
	private static Sprite longBar(String name) {
		Sprite src = RSInterface.loadNamedSprite(BOSS_DIR, name, true);
		// TRACK_CAP (14) is passed for both the left and right ends.
		return GroupWeeklyInterface.slice(src, TRACK_W, src.myHeight, TRACK_CAP, 0, TRACK_CAP, 0);
	}

	private static void warnOnCollisions(int first, int last) {
		int clashes = 0;
		int firstClash = -1;
		for (int id = first; id <= last && id < RSInterface.interfaceCache.length; id++) {
			if (RSInterface.interfaceCache[id] != null) {
				if (firstClash == -1)
					firstClash = id;
				clashes++;
			}
		}
		if (clashes > 0) {
			System.out.println("ClanWardenBoardInterface: " + clashes
					+ " ids in " + first + "-" + last
					+ " were already used, first at " + firstClash);
		}
	}
}
