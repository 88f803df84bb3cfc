/*
 * Shows a seasonal tier pass. receive parses a pipe-delimited string into the season, clock, tier
 * reached, XP progress, gold flag and a 50-by-4 reward table. draw then renders either a paged
 * two-row reward grid or a scrollable XP guide. The mode, page and category persist across frames,
 * and receive resets them only on a season change or an explicit reset flag. The XP guide runs
 * xpLayout twice: once without a UI to measure height and section offsets, then inside the scroll
 * area to paint.
 */
package com.client.graphics.panel;

import java.util.ArrayList;
import java.util.List;

public final class PassPanel extends Panel {

	public static final int ROOT = 59961;

	private static final int TIERS = 50;

	/** Consecutive tier cards per page. */
	private static final int COLS = 7;

	private static final int UNLOCK_BUTTON = 59965;

	/**
	 * reached is the last completed tier; need of 0 means no further tier, which draw shows as all
	 * tiers done.
	 */
	private int season, xp, need, category, reached;

	private boolean gold;

	boolean xpView;

	/** First visible tier page. Defaults to the page holding the current tier. */
	int page;

	/** Time left in the season, pre-formatted. */
	private String timeLeft = "";

	/**
	 * Per tier: free item, free quantity, gold item, gold quantity; an item of 0 or less leaves
	 * that card empty.
	 */
	private final int[][] rewards = new int[TIERS][4];

	public PassPanel() {
		super(59961);
	}

	@Override
	protected void receive(String data) {
		// The -1 limit keeps trailing empty fields, so an empty clock or tier cell still holds its
		// index.
		String[] p = data.split("\\|", -1);
		// Compared as strings before season is overwritten; the optional eighth field set to "1"
		// forces a reset even within the same season.
		boolean reset = !p[0].equals(String.valueOf(season)) || (p.length > 7 && "1".equals(p[7]));
		season = Integer.parseInt(p[0]);
		timeLeft = p[1];
		int r = Integer.parseInt(p[2]);
		xp = Integer.parseInt(p[3]);
		need = Integer.parseInt(p[4]);
		gold = "1".equals(p[5]);
		var tiers = p[6].split("\\^", -1);
		// At most 50 cells are read, and tiers past a short list keep their previous rewards. Each
		// cell must hold four "~"-separated integers.
		for (int i = 0; i < TIERS && i < tiers.length; i++) {
			var cell = tiers[i].split("~", -1);
			for (int j = 0; j < 4; j++)
				rewards[i][j] = Integer.parseInt(cell[j]);
		}
		if (reset) {
			xpView = false;
			category = 0;
			resetScroll("xp");
		}
		// The page follows the current tier only on reset or when the reached tier changes, so
		// manual paging survives ordinary refreshes. For example, r=23 gives page 3, tiers 22-28,
		// with tier 24 marked next.
		if (reset || r != reached)
			page = Math.min(TIERS / COLS, r / COLS);
		reached = r;
	}

	@Override
	protected void draw(Ui ui) {
		frame(ui, "Division Pass");

		// Tabs switch between the rewards grid and the XP guide.
		String[] views = {"Rewards", "XP Guide"};
		for (int i = 0; i < views.length; i++) {
			int bx = 26 + i * 116;
			// A tab is lit when its index agrees with the mode: tab 1 in XP view, tab 0 otherwise.
			boolean on = (i == 1) == xpView;
			ui.tab(bx, 44, 112, views[i], on, ui.hot("bt" + i));
			// A per-iteration copy, so each lambda sets its own mode.
			boolean xp = i == 1;
			ui.hit(bx, 44, 112, 18).key("bt" + i).option(views[i], () -> xpView = xp);
		}

		// The season clock follows the tabs, not the inner body: it isn't part of either mode.
		ui.text(Text.of("Division " + season, 15245898).add(" - ends in ", 15909978).add(timeLeft, 16051420),
				Ui.RS, 262, 44, 222, 18, 2, "season");

		// The guide takes the whole body below the tabs and returns before the status strip and
		// grid.
		if (xpView) {
			xpGuide(ui, 66);
			return;
		}

		var status = ui.panel("inner_col", 26, 66, 458, 44);
		ui.text(Text.of("Tier ", 15245898).add(String.valueOf(reached), 16051420), Ui.RSB,
				status[0] + 4, status[1], 64, status[3], 0, "tier");
		var pcx = status[0] + 72;
		// Without the unlock button on the right, the gold layout gives the bar 20 px more.
		var barW = gold ? 180 : 160;
		ui.text(need > 0 ? Text.of("Next tier: ", 15245898).add(xp + " / " + need + " XP", 16051420)
				: Text.of("All 50 tiers done", 8378474), Ui.RSS, pcx, status[1] + 1, barW, Ui.RSS.capHeight, 1,
				"xp");
		int barY = status[1] + 1 + Ui.RSS.capHeight + 3;
		// With need at 0 the bar is drawn full, which also avoids dividing by zero.
		ui.bar(pcx, barY, barW, need > 0 ? (double) xp / need : 1);
		int units = pcx + barW + 8;
		var unitW = status[0] + status[2] - 4 - units;
		if (gold) {
			ui.text(Text.of("Gold pass: ", 15245898).add("Active", 8378474), Ui.RS, units, status[1], unitW,
					status[3], 1, "gold");
		} else {
			final var buttonW = 90;
			var buttonX = units + unitW - buttonW;
			// Centres the 16 px button vertically in the status strip.
			var buttonY = status[1] + Math.floorDiv(status[3] - 16, 2);
			ui.text(Text.of("Gold pass: ", 15245898).add("Locked", 14704714), Ui.RS, units, status[1],
					buttonX - units - 4, status[3], 1, "gold");
			ui.button("btn90", buttonX, buttonY, buttonW, "Unlock Gold", ui.hot("ug"), false);
			ui.hit(buttonX, buttonY, buttonW, 16).key("ug").tip("Use a Division Pass. Scrap Shop, 125,000 Scrap paper.")
					.option("Unlock Gold", () -> PanelHost.button(UNLOCK_BUTTON));
		}

		var grid = ui.panel("inner_tall", 26, 114, 458, 192);

		final var labelW = 44;
		final var gap = 4;
		var cellX0 = grid[0] + labelW;
		var cellAreaW = grid[2] - labelW - 28;
		var cellW = Math.floorDiv(cellAreaW, COLS);
		var gridW = COLS * cellW + (COLS - 1) * gap;
		var gridX = cellX0 + Math.floorDiv(grid[2] - 48 - gridW, 2);

		// The two card rows split the height left after the tier labels, the pager and the
		// margins.
		var cardH = Math.floorDiv(grid[3] - 8 - Ui.RSS.capHeight - 30, 2);
		var freeRow = grid[1] + 4 + Ui.RSS.capHeight + 4;
		var goldRow = freeRow + cardH + 4;
		var pagerY = goldRow + cardH + 6;

		ui.text(Text.of("Free", 16051420), Ui.RSS, grid[0] + 4, freeRow, 36, cardH, 1, "free lab");
		ui.text(Text.of("Gold", 16758847), Ui.RSS, grid[0] + 4, goldRow, 36, cardH, 1, "gold lab");

		int start = page * COLS;
		for (int c = 0; c < COLS && start + c < TIERS; c++) {
			var tier = start + c + 1;
			var cx = gridX + c * (cellW + gap);
			// A reached tier is green, the tier right after it blue, and the rest brown. Gold
			// cards stay brown while gold is locked, even when reached.
			var done = tier <= reached;
			var next = tier == reached + 1;
			ui.text(Text.of("Tier " + tier, next ? 16051420 : done ? 8378474 : 15245898), Ui.RSS, cx, grid[1] + 4, cellW,
					Ui.RSS.capHeight, 1, "tier " + tier);
			int[] rows = {freeRow, goldRow};
			for (int sub = 0; sub < 2; sub++) {
				int cy = rows[sub];
				// sub 0 reads columns 0-1 and sub 1 reads columns 2-3 of the tier's reward row.
				int item = rewards[start + c][sub * 2];
				int qty = rewards[start + c][sub * 2 + 1];
				boolean lockedSub = sub == 1 && !gold;
				String base = next ? "card_blue" : (done && !lockedSub ? "card_green" : "card_brown");
				ui.slice(base, cx, cy, cellW, cardH);

				if (item > 0) {
					int ax = cx + 5, ay = cy + 5;
					int aw = cellW - 10, ah = cardH - 10;
					double alpha = lockedSub ? 0.35 : 1;
					ui.icon(item, qty, ax, ay, aw, ah, alpha, "bp " + tier + "-" + sub);
					String mark = lockedSub ? " (needs Gold pass)" : (done ? " - claimed" : "");
					String kind = sub == 1 ? "Gold" : "Free";
					String count = qty > 1 ? Ui.fmt(qty) + " x " : "";
					// The slot argument interleaves rows: tier 1 free is 0, tier 1 gold is 1, tier
					// 2 free is 2.
					ui.hit(cx, cy, cellW, cardH).item(item).tip("Tier " + tier + " " + kind + ": " + count + Names.of(item) + mark)
							.game("Examine", "@lre@" + Names.of(item), 1126, (start + c) * 2 + sub, ROOT, item);
				}
			}
		}

		var prevX = gridX;
		var nextX = gridX + gridW - labelW;
		boolean hasPrev = page > 0;
		// Page 7 gives 56, which is not below 50, so 7 is the last page; this matches the TIERS /
		// COLS clamp used for paging.
		boolean hasNext = (page + 1) * COLS < TIERS;
		ui.button("btn44", prevX, pagerY, labelW, "<", ui.hot("pl"), !hasPrev);
		Hit prevHit = ui.hit(prevX, pagerY, labelW, 16).key("pl");
		if (hasPrev)
			prevHit.option("Previous", () -> page = Math.max(0, page - 1));
		ui.button("btn44", nextX, pagerY, labelW, ">", ui.hot("pr"), !hasNext);
		Hit nextHit = ui.hit(nextX, pagerY, labelW, 16).key("pr");
		if (hasNext)
			nextHit.option("Next", () -> page = Math.min(TIERS / COLS, page + 1));
		// The upper bound is capped, so the last page reads "Tiers 50 - 50 of 50".
		ui.text(Text.of("Tiers " + (start + 1) + " - " + Math.min(TIERS, start + COLS) + " of " + TIERS, 15909978),
				Ui.RSS, gridX + labelW, pagerY, nextX - gridX - labelW, 16, 1, "pages");
	}

	/** One layout, two passes: measure with a null UI to size the scroll, then draw. */
	private void xpGuide(Ui ui, int top) {
		var groups = InfoPages.XP_GUIDE;
		// The guide ends at y 306, the same bottom edge as the reward grid (114 + 192).
		var h = 306 - top;
		var names = ui.panel("inner_col", 26, top, 116, h);
		int y = names[1] + 4;
		var tabW = names[2] - 8;
		var tabX = names[0] + 4;
		var view = ui.panel("inner_tall", 146, top, 338, h);
		var cx = view[0] + 4;
		var startY = view[1] + 4;
		var w = view[2] - 28;
		var vh = view[3] - 8;

		var starts = new ArrayList<Integer>();
		// The measuring pass paints nothing but fills starts with each group's header offset.
		int content = xpLayout(null, groups, cx, startY, w, starts);
		int max = Math.max(0, content - vh);
		// Clamps the stored scroll into 0..max, so shrinking content can't leave the view past its
		// end.
		var off = Math.min(Math.max(0, scroll("xp")), Math.max(0, max));
		int current = 0;
		// Picks the last group whose header is at or above the scroll offset, with 1 px of slack.
		for (int g = 0; g < starts.size(); g++)
			if (off >= starts.get(g) - 1 || off >= max - 1 && starts.get(g) > off)
				if (g < groups.length)
					current = g;
		// At the bottom of the scroll, category keeps its value. A tab clicked for a section that
		// cannot reach the top therefore stays lit.
		if (off < max - 1)
			category = current;

		for (int g = 0; g < groups.length; g++) {
			ui.tab(tabX, y, tabW, groups[g].name, category == g, ui.hot("xc" + g));
			int target = starts.get(g);
			int index = g;
			ui.hit(tabX, y, tabW, 18).key("xc" + g).option(groups[g].name, () -> {
				category = index;
				// Jumps to the offset measured for that section's header.
				jumpScroll("xp", target);
			});
			y += 21;
		}

		// The anchors are already measured, so the draw pass is given a throwaway list.
		var seen = ui.scrollArea("xp", cx, startY, w, vh, content, () -> xpLayout(ui, groups, cx, startY, w, new ArrayList<>()));
		ui.scrollbar(view[0] + view[2] - 20, startY, vh, seen, content);
	}

	/**
	 * Lays every group out from {@code startY} and returns the height (null {@code ui} measures only).
	 * Header offsets land in {@code anchors} so tabs can jump to a category.
	 */
	private static int xpLayout(Ui ui, InfoPages.XpGroup[] groups, int cx, int startY, int w, List<Integer> anchors) {
		int y = startY;
		// Columns take 42% and 13%, and the third takes the remainder so the three sum exactly to
		// w; w=310 gives 130, 40, 140.
		var cols = new int[] {(int) Math.floor(w * .42), (int) Math.floor(w * .13), 0};
		cols[2] = w - cols[0] - cols[1];
		for (var group : groups) {
			// Offsets are relative to startY so they compare directly with scroll offsets.
			anchors.add(y - startY);
			if (ui != null)
				ui.header(cx, y, w, group.name);
			y += 18;

			if (group.text) {
				for (var row : group.rows) {
					var wrapped = Ui.wrap(row[2], Ui.RSS, w - 78);
					// Each wrapped line takes capHeight+3, with at least one line, plus 4 px
					// padding.
					var rh = Math.max(1, wrapped.size()) * (Ui.RSS.capHeight + 3) + 4;
					if (ui != null) {
						ui.fill(cx, y, w, rh, 2366999);
						ui.text(Text.of(row[0], 15909978), Ui.RSS, cx + 4, y + 2, 62, Ui.RSS.capHeight, 0, 3, true, "hw " + row[0]);
						for (int i = 0; i < wrapped.size(); i++)
							ui.text(Text.of(wrapped.get(i), 16051420), Ui.RSS, cx + 70, y + 2 + i * (Ui.RSS.capHeight + 3), w - 74, Ui.RSS.capHeight, 0, 3, true, "hwd");
					}
					y += rh + 2;
				}
				y += 4;
				continue;
			}

			if (ui != null) {
				var head = new String[] {"Source", "XP", "When"};
				int offset = 0;
				for (int i = 0; i < 3; i++) {
					ui.text(Text.of(head[i], 15245898), Ui.RSS, cx + offset + 4, y, cols[i] - 8, Ui.RSS.capHeight + 2, i == 1 ? 1 : 0, "xh " + head[i]);
					offset += cols[i];
				}
				ui.hline(cx, y + Ui.RSS.capHeight + 3, w, 5917238);
			}
			y += Ui.RSS.capHeight + 5;
			for (int row = 0; row < group.rows.length; row++) {
				var r = group.rows[row];
				var wrapped = Ui.wrap(r[2], Ui.RSS, cols[2] - 8);
				// Rows are at least one line plus 7 px tall, so single-line rows line up with the
				// source and XP cells.
				var rh = Math.max(Ui.RSS.capHeight + 7, wrapped.size() * (Ui.RSS.capHeight + 3) + 4);
				if (ui != null) {
					ui.fill(cx, y, w, rh, row % 2 == 1 ? 2827291 : 2366999);
					ui.text(Text.of(Ui.fit(r[0], Ui.RSS, cols[0] - 8), 15909978), Ui.RSS, cx + 4, y, cols[0] - 8, Ui.RSS.capHeight + 7, 0, "xs " + r[0]);
					ui.text(Text.of(r[1], 15326400), Ui.RSS, cx + cols[0] + 4, y, cols[1] - 8, Ui.RSS.capHeight + 7, 1, "xv " + r[0]);
					// Centres the wrapped block, whose height leaves out the gap after its last
					// line.
					var iy = y + Math.floorDiv(rh - (wrapped.size() * (Ui.RSS.capHeight + 3) - 3), 2);
					for (int i = 0; i < wrapped.size(); i++)
						ui.text(Text.of(wrapped.get(i), 16051420), Ui.RSS, cx + cols[0] + cols[1] + 4, iy + i * (Ui.RSS.capHeight + 3), cols[2] - 8, Ui.RSS.capHeight, 0, "xw " + r[0] + i);
				}
				y += rh;
			}
			y += 8;
		}
		// Drops the 8 px gap added after a final table group so the height ends at its last row.
		return y - startY - 8;
	}

}
