/*
 * Shows a collection of 14 skill rocks in two tabs, Strange and Golden, with a row of rewards and
 * a Fill button below. receive parses a pipe-separated payload into bitmasks, flags and a message.
 * draw reads that state once and calls tabs, grid and footer in that order. Bit i of each mask
 * stands for SKILLS[i], SKILL_SPRITES[i] and rock icon base + i. The tab options change goldTab
 * and clear message locally, and Fill sends "sc:fill" through the client.
 */
package com.client.graphics.panel;

import com.client.Client;
import com.client.Sprite;

public final class StatuePanel extends Panel {
	private static final int PANEL_WIDTH = 458;
	private static final int GRID_Y = 66;
	private static final int GRID_HEIGHT = 200;
	private static final int FOOTER_Y = 270;
	/**
	 * The low 14 bits are set, one per skill; parsed masks are clipped to this, and a mask equal
	 * to it means the collection is complete.
	 */
	private static final int ALL = 0x3fff;
	private static final String[] SKILLS = {
			"Agility", "Cooking", "Crafting", "Farming", "Firemaking", "Fishing", "Fletching",
			"Herblore", "Hunter", "Mining", "Runecrafting", "Smithing", "Thieving", "Woodcutting"
	};
	/**
	 * Indexed in parallel with SKILLS; each value is appended to "osrs" to form the skill's image
	 * name.
	 */
	private static final int[] SKILL_SPRITES = {204, 212, 207, 217, 213, 211, 208, 205, 220, 209, 215, 210, 206, 214};
	/**
	 * Base icon id; grid adds the skill index, so Cooking (index 1) uses STRANGE_ROCK + 1.
	 */
	public static final int STRANGE_ROCK = 33600;
	public static final int GOLDEN_ROCK = 33614;
	private static final int OVERLAY = 0x120e0a;
	/**
	 * Row 0 belongs to the Strange tab and row 1 to the Golden tab; columns match the two reward
	 * slots in REWARDS.
	 */
	private static final String[][] REWARD_NAMES = {{"$100 Scroll", "15 Prestige Points scroll"}, {"$100 Bond", "Delve pet"}};
	private static final int[][] REWARDS = {{761, 33509}, {33490, 33592}};
	public static final int ROOT = 35600;
	public static final int DELVE_PET = 33592;

	private boolean goldTab;
	private int strange;
	private int golden;
	private int strangeInv;
	private int goldenInv;
	private boolean unlocked;
	private String message = "";

	public StatuePanel() {
		super(ROOT);
	}

	@Override
	protected void receive(String payload) {
		// The -1 limit keeps trailing empty fields, so an empty message or tab field still counts
		// toward the seven fields: strange, golden, unlocked, strange inventory, golden inventory,
		// message, tab.
		String[] p = payload.split("\\|", -1);
		// A short payload is dropped whole and the previous state stays.
		if (p.length < 7) {
			return;
		}
		// Keep the locally selected tab while the panel is open and was drawn within the last second
		boolean sync = Client.openInterfaceID != ROOT || System.currentTimeMillis() - drawnAt > 1000;
		strange = mask(p[0]);
		golden = mask(p[1]);
		unlocked = num(p[2]) == 1;
		strangeInv = mask(p[3]);
		goldenInv = mask(p[4]);
		message = p[5].trim();
		if (sync) {
			goldTab = "gold".equals(p[6].trim());
		}
	}

	/**
	 * Anything above bit 13 is discarded; "16385" gives 16385 & 0x3fff = 1, which is Agility only.
	 */
	private static int mask(String value) {
		return (int) (num(value) & ALL);
	}

	/**
	 * Any text that Long.parseLong rejects becomes 0, and so does null, because the
	 * NullPointerException from trim is also a RuntimeException.
	 */
	private static long num(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (RuntimeException ignored) {
			return 0;
		}
	}

	@Override
	protected void draw(Ui ui) {
		// The tab is read once so all three sections draw the same tab. The Golden tab counts as
		// locked while unlocked is false, which happens when the payload selects "gold" before
		// unlock.
		boolean gold = goldTab;
		boolean lockedTab = gold && !unlocked;

		frame(ui, "Statue Collection");
		tabs(ui, gold);
		grid(ui, gold, lockedTab);
		footer(ui, gold, lockedTab);
	}

	private void tabs(Ui ui, boolean gold) {
		ui.tab(26, 44, 112, "Strange rocks", !gold, ui.hot("tr"));
		ui.hit(26, 44, 112, 18)
				.key("tr")
				.tip("Strange rocks: 1/500 per skilling action")
				.option("Strange rocks", () -> {
					goldTab = false;
					message = "";
				});
		// When locked, the Golden tab gets no hover state, a dimmer colour and no option, so only
		// receive can select it.
		ui.tab(142, 44, 112, "Golden rocks", gold, unlocked && ui.hot("tg"), 12, unlocked ? 0xe8a24a : 0x6f6252);
		Hit goldHit = ui.hit(142, 44, 112, 18).key("tg")
				.tip(unlocked ? "Golden rocks: 1/1,500 per skilling action" : "Locked. Fill all 14 Strange rocks to see and find Golden rocks.");
		if (unlocked) {
			goldHit.option("Golden rocks", () -> {
				goldTab = true;
				message = "";
			});
		}
		// The counter is right-aligned to x 484; for example, widths of 60 and 30 give coll 94 and
		// collX 390.
		int count = Integer.bitCount(gold ? golden : strange);
		int labelWidth = Ui.RS.inkWidth("Collection ");
		int fractionWidth = Ui.RSB.inkWidth(count + "/14");
		int coll = labelWidth + 4 + fractionWidth;
		int collX = 484 - coll;
		ui.text(Text.of("Collection", 0xb49a74), Ui.RS, collX, 44, labelWidth, 18, 0, "coll l");
		ui.text(Text.of(count + "/14", count == 14 ? 0x7fd86a : 0xf2c45a), Ui.RSB, collX + labelWidth + 4, 44, fractionWidth, 18, 0, "coll v");
		ui.hit(collX, 44, coll, 18).tip(count + " of 14 " + (gold ? "Golden" : "Strange") + " rocks stored");
	}

	private void slot(Ui ui, int x, int y, int icon, double alpha, String audit) {
		ui.well(x, y, 34, 34);
		ui.icon(icon, 1, x + 1, y + 1, 32, 32, alpha, audit);
	}

	private void grid(Ui ui, boolean gold, boolean lockedTab) {
		int mask = gold ? golden : strange;
		int sprite = gold ? GOLDEN_ROCK : STRANGE_ROCK;
		int[] inner = ui.panel("inner_tall", 26, GRID_Y, PANEL_WIDTH, GRID_HEIGHT);
		// Five rows fill the inner height. The remainder of the division is split above the grid,
		// so an inner height of 193 gives rows of 38 and a 1 px top offset. The 8 pixels taken
		// from the width are the two 4 px gaps between the three columns.
		int rowHeight = inner[3] / 5;
		int gridTop = inner[1] + Math.floorDiv(inner[3] - rowHeight * 5, 2);
		int columnWidth = Math.floorDiv(inner[2] - 8, 3);
		int labelHeight = Ui.RS.capHeight;
		int statusHeight = Ui.RSS.capHeight;
		int labelGap = 5;
		int labelHeightTotal = labelHeight + labelGap + statusHeight;
		String rate = gold ? "1/1,500" : "1/500";
		for (int column = 0; column < 3; column++) {
			for (int row = 0; row < 5; row++) {
				// Cells are numbered column by column, so column 0 holds indices 0 to 4. The
				// fifteenth cell (i 14) has no skill and shows the drop-rate note, except on a
				// locked tab.
				int i = column * 5 + row;
				int cellX = inner[0] + column * (columnWidth + 4);
				int cellY = gridTop + row * rowHeight;
				int labelY = cellY + Math.floorDiv(rowHeight - labelHeightTotal, 2);
				ui.fill(cellX, cellY, columnWidth, rowHeight, row % 2 == 1 ? 0x2b241b : 0x241e17);
				if (i >= SKILLS.length) {
					if (!lockedTab) {
						ui.text(Text.of("Drop chance ", 0xb49a74).add(rate, 0xf2c45a), Ui.RS, cellX, labelY, columnWidth, labelHeight, 1, "rate");
						ui.text(Text.of("per skilling action", 0x6f6252), Ui.RSS, cellX, labelY + labelHeight + labelGap, columnWidth, statusHeight, 1, "rate2");
						ui.hit(cellX, cellY, columnWidth, rowHeight).tip("Each action in these 14 skills rolls " + rate + " for that skill's rock. You can only own 1 per skill.");
					}
					continue;
				}
				String name = SKILLS[i];
				// On a locked tab every skill shows as Locked, whatever bits the golden mask
				// holds.
				boolean stored = has(mask, i) && !lockedTab;
				Sprite icon = Sprites.get("osrs" + SKILL_SPRITES[i]);
				int iconY = cellY + Math.floorDiv(rowHeight - icon.myHeight, 2);
				ui.image("osrs" + SKILL_SPRITES[i], cellX + 3, iconY);
				ui.audit("skill " + name, cellX + 3, cellY, 25, rowHeight, cellX + 3, iconY, icon.myWidth, icon.myHeight, 0, 1);
				int textX = cellX + 33;
				// The text leaves 33 px on the left for the skill image and 40 px on the right for
				// the 34 px rock slot.
				int textWidth = columnWidth - 73;
				ui.text(Text.of(name, stored ? 0xe9dcc0 : 0xb49a74), Ui.RS, textX, labelY, textWidth, labelHeight, 0, "name " + name);
				ui.text(Text.of(lockedTab ? "Locked" : stored ? "Stored" : "Missing", stored ? 0x7fd86a : 0x6f6252), Ui.RSS, textX, labelY + labelHeight + labelGap, textWidth, statusHeight, 0, "st " + name);
				ui.audit("label " + name, textX, cellY, textWidth, rowHeight, textX, labelY, textWidth, labelHeightTotal, 0, 1);
				int slotX = cellX + columnWidth - 37;
				int slotY = cellY + Math.floorDiv(rowHeight - 34, 2);
				// Missing rocks are drawn faintly at alpha 0.22.
				slot(ui, slotX, slotY, sprite + i, stored ? 1 : 0.22, "rock " + name);
				Hit rockHit = ui.hit(cellX, cellY, columnWidth, rowHeight).key("s" + i);
				rockHit.tip(
						lockedTab
								? "Fill the Strange rock collection first"
								: (gold ? "Golden rock" : "Strange rock") + " (" + name + ")"
								+ (stored
								? " - stored. It can not be taken back out."
								: " - missing. " + rate + " per " + name + " action."));
			}
		}
		if (lockedTab) {
			// The overlay is drawn after every cell, so it dims the whole grid under the three
			// centred lock lines.
			ui.canvas.fill(inner[0], inner[1], inner[2], inner[3], OVERLAY, 184);
			int gap = 6;
			int textBlockHeight = Ui.RSB.capHeight + 10 + labelHeight + gap + labelHeight;
			int ty = inner[1] + Math.floorDiv(inner[3] - textBlockHeight, 2);
			ui.text(Text.of("Golden rocks are locked", 0xe8a24a), Ui.RSB, inner[0], ty, inner[2], Ui.RSB.capHeight, 1, "lock 1");
			int ny = ty + Ui.RSB.capHeight + 10;
			ui.text(Text.of("Fill all 14 Strange rocks to unlock them.", 0xe9dcc0), Ui.RS, inner[0], ny, inner[2], labelHeight, 1, "lock 2");
			ny += labelHeight + gap;
			ui.text(Text.of("Then Golden rocks start to drop at 1/1,500.", 0xb49a74), Ui.RS, inner[0], ny, inner[2], labelHeight, 1, "lock 3");
		}
	}

	private void footer(Ui ui, boolean gold, boolean lockedTab) {
		int mask = gold ? golden : strange;
		// The footer counts as complete only when all 14 bits are set on an unlocked tab.
		boolean completed = mask == ALL && !lockedTab;
		int rewardLabelWidth = Ui.RSB.inkWidth("Rewards");
		ui.text(Text.of("Rewards", 0xe8a24a), Ui.RSB, 28, FOOTER_Y, rewardLabelWidth, 36, 0, "rew l");
		int rewardX = 28 + rewardLabelWidth + 8;
		int rewardY = FOOTER_Y + Math.floorDiv(36 - 34, 2);
		for (int i = 0; i < 2; i++) {
			int slotX = rewardX + i * 38;
			slot(ui, slotX, rewardY, REWARDS[gold ? 1 : 0][i], completed ? 1 : 0.45, "rew " + i);
			ui.hit(slotX, rewardY, 34, 34).tip("1 x " + REWARD_NAMES[gold ? 1 : 0][i] + (completed ? " - received" : " - given when all 14 are stored"));
		}
		int buttonTop = FOOTER_Y + Math.floorDiv(36 - 16, 2);
		// This counts inventory rocks whose skill is not stored yet, for both kinds on either tab;
		// strangeInv 0b011 with strange 0b001 adds 1.
		int inventoryRocks = Integer.bitCount(strangeInv & ~strange) + Integer.bitCount(goldenInv & ~golden);
		String buttonTip = lockedTab
				? "Locked"
				: inventoryRocks > 0
				? "Puts all " + inventoryRocks + " of your Strange and Golden rocks from your inventory in the collection. They can not be taken back out."
				: "You have no rocks to add in your inventory";
		ui.button("btn70", 414, buttonTop, 70, "Fill", !lockedTab && ui.hot("fill"), lockedTab);
		Hit button = ui.hit(414, buttonTop, 70, 16).key("fill")
				.tip(buttonTip);
		if (!lockedTab) {
			// The action is only sent here; the collection changes when a later payload arrives
			// through receive.
			button.option("Fill", () -> send("sc:fill"));
		}
		// The status column starts after the label and the two 38 px reward slots, and ends at x
		// 404, before the button at 414.
		int status = rewardLabelWidth + 118;
		int statusWidth = 404 - status;
		String headline;
		String subline = "Locked";
		int headlineColor;
		int sublineColor = 0x6f6252;
		int rocksLeft = 14 - Integer.bitCount(mask);
		if (lockedTab) {
			headline = "Fill the Strange rocks first";
			headlineColor = 0x6f6252;
		} else if (completed) {
			headline = gold ? "Every rock is stored" : "Golden rocks unlocked";
			subline = "Collection complete";
			headlineColor = 0x7fd86a;
			sublineColor = 0xb49a74;
		} else {
			// A message from the server takes the place of the progress line until a tab option
			// clears it or a new payload replaces it.
			if (!message.isEmpty()) {
				subline = message;
				headlineColor = 0xf2c45a;
			} else {
				subline = rocksLeft + " rocks to go - " + (inventoryRocks > 0 ? inventoryRocks + " in your inventory" : "none in your inventory");
				headlineColor = 0xe9dcc0;
			}
			headline = "Rocks can not be taken out";
		}
		int lineHeight1 = Ui.RS.capHeight;
		int lineHeight2 = Ui.RSS.capHeight;
		// This centres the two text lines and their 5 px gap in the 36 px footer height.
		int headlineY = FOOTER_Y + Math.floorDiv(36 - lineHeight1 - 5 - lineHeight2, 2);
		// The first, larger line shows the subline text in headlineColor; the second, smaller line
		// shows the headline text in sublineColor. Ui.fit cuts each one to statusWidth.
		ui.text(Text.of(Ui.fit(subline, Ui.RS, statusWidth), headlineColor), Ui.RS, status, headlineY, statusWidth, lineHeight1, 1, "msg 1");
		ui.text(Text.of(Ui.fit(headline, Ui.RSS, statusWidth), sublineColor), Ui.RSS, status, headlineY + lineHeight1 + 5, statusWidth, lineHeight2, 1, "msg 2");
		ui.audit("footer", 26, FOOTER_Y, 458, 36, 28, rewardY, 454, 34, 0, 1);
	}

	/**
	 * When no client instance exists, the action is silently dropped.
	 */
	private static void send(String action) {
		if (Client.instance != null) {
			Client.instance.sendString(8, action);
		}
	}

	/**
	 * Valid indices are 0 to 13, matching the bits kept by mask.
	 */
	private static boolean has(int mask, int index) {
		return (mask & (1 << index)) != 0;
	}
}
