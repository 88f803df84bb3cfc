/*
 * Holds loot sack state from the server: the pick-up tier, the stored item ids and counts, the
 * home and no-bank flags, and the selected slot. receive parses this state and keeps the selection
 * on the same item id across updates. draw renders tier tabs, a 30-slot scrollable grid and a
 * detail column. Tier tabs and the bank button send commands through sendString, while selecting a
 * cell changes only local state.
 */
package com.client.graphics.panel;

import com.client.Client;

import java.util.ArrayList;
import java.util.List;

/**
 * Clepto's Loot Sack: choose which tier of drops is picked up, view the stored items and bank them.
 */
public final class LootSackPanel extends Panel {

	public static final int ROOT = 35700;

	private static final String[] TIERS = { "Common", "Uncommon", "Rare", "Very rare", "Ultra rare" };
	private static final int SLOTS = 30, COLS = 5, CELL = 44, GAP_X = 7;
	private static final int DW = 160;

	/**
	 * Index into TIERS, starting at 2 ("Rare").
	 */
	private int tier = 2;
	/**
	 * Each entry is {item id, count}.
	 */
	private final List<long[]> items = new ArrayList<>();
	private boolean atHome, noBank;
	private int selected = -1;

	public LootSackPanel() {
		super(ROOT);
	}

	@Override
	protected void receive(String data) {
		String[] r = data.split("\\|", -1);
		if (r.length < 3)
			return;
		boolean fresh = !(Client.openInterfaceID == ROOT && System.currentTimeMillis() - drawnAt <= 1000);
		// Clamped to 0..4, so "9" becomes 4 and unparsable text becomes 0.
		tier = (int) Math.max(0, Math.min(TIERS.length - 1, num(r[0])));
		atHome = num(r[1]) == 1;
		// The fourth field is optional, and when it is absent the bank wording is used.
		noBank = r.length > 3 && num(r[3]) == 1;
		// Remembers the selected item's id before the list is rebuilt, so the selection can follow
		// the item if its slot moves.
		long held = selected >= 0 && selected < items.size() ? items.get(selected)[0] : -1;
		items.clear();
		if (!r[2].trim().isEmpty()) {
			for (String e : r[2].split("\\^", -1)) {
				String[] f = e.split("~", -1);
				// Entries are id~count separated by ^. Any entry whose id or count is 0 or below,
				// including unparsable ones, is skipped.
				long id = num(f[0]);
				long count = f.length > 1 ? num(f[1]) : 0;
				if (id > 0 && count > 0)
					items.add(new long[] { id, count });
			}
		}
		// A fresh open resets the scroll and selects slot 0. Otherwise the last slot matching the
		// held id wins, falling back to slot 0.
		if (fresh) {
			resetScroll("sack");
			selected = items.isEmpty() ? -1 : 0;
		} else {
			selected = items.isEmpty() ? -1 : 0;
			for (int i = 0; i < items.size(); i++)
				if (items.get(i)[0] == held)
					selected = i;
		}
	}

	void select(int i) {
		selected = i;
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static void send(String p) {
		if (Client.instance != null)
			Client.instance.sendString(8, p);
	}

	@Override
	protected void draw(Ui ui) {
		frame(ui, "Clepto's Loot Sack");

		int gap = 4;
		// Splits 458 px across five tabs with 4 px gaps: (458 − 16) / 5 = 88.
		int w = Math.floorDiv(458 - (TIERS.length - 1) * gap, TIERS.length);
		for (int t = 0; t < TIERS.length; t++) {
			// Places tabs at x = 26 + 92t, giving 26, 118, 210, 302 and 394.
			int tx = (w + gap) * t + 18 + 8;
			ui.tab(tx, 44, w, TIERS[t], tier == t, ui.hot("t" + t), 10, 0xE8A24A);
			Hit h = ui.hit(tx, 44, w, 18).key("t" + t).tip("Pick up " + TIERS[t].toLowerCase() + " drops and rarer");
			// The active tier's tab gets no click option.
			if (tier != t) {
				final int v = t;
				h.option("Pick up " + TIERS[t], () -> send("ls:tier|" + v));
			}
		}
		drawBody(ui, 66);
	}

	/**
	 * Item grid on the left, detail column on the right.
	 */
	private void drawBody(Ui ui, int top) {
		int rowStep = Ui.RSS.capHeight + CELL + 8;
		int bodyH = 306 - top;
		// Rounds the visible height down to whole rows.
		int visible = Math.floorDiv(288 - top, rowStep) * rowStep;
		int gridH = visible - 5;
		int[] results = ui.panel("inner_tall", 18 + 8, top, 294, bodyH);
		int gridX = results[0] + 4 + Math.floorDiv(results[2] - 276, 2);
		int gridY = results[1] + Math.floorDiv(results[3] - gridH, 2);
		// Ceiling division: 30 slots across 5 columns give 6 rows.
		int rows = Math.floorDiv(SLOTS + COLS - 1, COLS);
		int high = rows * rowStep;
		int off = ui.scrollArea("sack", gridX, gridY, COLS * CELL + (COLS - 1) * GAP_X, visible - GAP_X / 2,
				high - GAP_X / 2, () -> {
					for (int i = 0; i < SLOTS; i++) {
						int px = gridX + (i % COLS) * (CELL + GAP_X);
						int py = gridY + (i / COLS) * rowStep;
						if (py + rowStep <= gridY + scroll("sack") || py >= gridY + scroll("sack") + gridH + 2)
							continue;
						// Slots past the stored items are drawn as dimmed empty cells.
						if (i >= items.size()) {
							ui.image("cell_glow_off", px, py, 0.45);
							continue;
						}
						long[] s = items.get(i);
						int id = (int) s[0];
						ui.image(i == selected ? "cell_glow_on" : "cell_glow_off", px, py);
						if (i != selected && ui.hot("s" + i)) {
							ui.image("cell_glow_on", px, py, 0.5);
						}
						// The count is capped at Integer.MAX_VALUE because icon takes an int.
						ui.icon(id, (int) Math.min(Integer.MAX_VALUE, s[1]), null, 0, px, py, CELL, CELL, 1.0,
								"sack icon " + i);
						ui.text(Text.of(amount(s[1]), 0xE9DCC0), Ui.RSS, px - 3, py + CELL + 3, CELL + 6,
								Ui.RSS.capHeight, 1, "sack amount " + i);
						Hit h = ui
								.hit(px, py, CELL, CELL + 3 + Ui.RSS.capHeight)
								.key("s" + i).tip(Ui.fmt(s[1]) + " x " + Names.of(id));
						final int v = i;
						h.item(id).option("Select", "@lre@" + Names.of(id), () -> selected = v);
					}
				});
		ui.scrollbar(results[0] + results[2] - 20, gridY, gridH, off, high - 5);

		int detailInnerX = 324, detailInnerY = top;
		int[] details = ui.panel("inner_col", detailInnerX, detailInnerY, DW, bodyH);
		drawDetail(ui, details);
	}

	/** Details of the selected item, sack stats and the bank button. */
	private void drawDetail(Ui ui, int[] box) {
		int x = box[0] + 6, w = box[2] - 12;
		boolean has = selected >= 0 && selected < items.size();
		List<String> name = has ? Ui.wrap(Names.of((int) items.get(selected)[0]), Ui.TTL2, w, 2)
				: new ArrayList<>();
		if (!has)
			name.add("Empty");
		int nameH = Ui.TTL2.capHeight + 5;
		int statRow = Ui.RS.capHeight + 5;
		// Stack height is name lines, plus 89 (header 22, icon 52, rule 15), plus two stat rows
		// and a final row with 12 px gap and 16 px button. That equals 3 × statRow + 23, and it is
		// used to centre the stack vertically.
		int total = nameH * name.size() + 89 + statRow * 3 + 23;
		int y = box[1] + Math.floorDiv(box[3] - total, 2);
		int cx = box[0] + Math.floorDiv(box[2] - CELL, 2);

		ui.header(box[0] + 2, y, box[2] - 4, has ? "Selected" : "Loot sack");

		y += 22;
		ui.image(has ? "cell_glow_on" : "cell_glow_off", cx, y);
		if (has)
			ui.icon((int) items.get(selected)[0],
					(int) Math.min(Integer.MAX_VALUE, items.get(selected)[1]), null, 0, cx, y, CELL, CELL, 1.0,
					"ssel icon");
		y += 52;

		for (String line : name) {
			ui.text(Text.of(line, has ? 0xFFB83F : 0x6F6252), Ui.TTL2, x, y, w, Ui.TTL2.capHeight, 1,
					"ssel name");
			y += nameH;
		}

		ui.image("rule_in", 0, 0, Sprites.get("rule_in").myWidth, 6, x, y + 3, w, 6);
		y += 15;
		row(ui, x, y, w, "Amount", has ? Ui.fmt(items.get(selected)[1]) : "-", 0xE9DCC0, "sa");
		y += statRow;
		row(ui, x, y, w, "Slots used", items.size() + " / " + SLOTS,
				items.size() >= SLOTS ? 0xE0604A : 0xE9DCC0, "ss");
		y += statRow;
		row(ui, x, y, w, "Picks up", TIERS[tier] + "+", 0xF2C45A, "sp");

		y += Ui.RS.capHeight + 12;
		cx = box[0] + Math.floorDiv(box[2] - 134, 2);
		// The button is disabled when the sack is empty or the player is not at home. It keeps a
		// tooltip but gets no option.
		boolean off = items.isEmpty() || !atHome;
		String label = noBank ? "Take out all items" : "Bank all items";
		ui.button("btn134", cx, y, 134, label, !off && ui.hot("sb"), off);
		Hit h = ui.hit(cx, y, 134, 16).key("sb").tip(!atHome
				? "You can only empty the loot sack at home or in a donator zone"
				: items.isEmpty() ? "Your loot sack is empty"
						: noBank ? "Move everything to your inventory"
								: "Move everything to your bank");
		if (!off)
			h.option(label, () -> send("ls:bank"));
		ui.audit("sdetail stack", box[0], box[1], box[2], box[3], x, box[1] + Math.floorDiv(box[3] - total, 2), w,
				y + 16 - (box[1] + Math.floorDiv(box[3] - total, 2)), 1, 1);
	}

	private static void row(Ui ui, int x, int y, int w, String left, String right, int c, String key) {
		ui.text(Text.of(left, 0xB49A74), Ui.RS, x, y, w, Ui.RS.capHeight, 0, key + " l");
		ui.text(Text.of(right, c), Ui.RS, x, y, w, Ui.RS.capHeight, 2, key + " v");
	}

	/** Full amount, or the short form when it is wider than a cell. */
	private static String amount(long n) {
		String full = Ui.fmt(n);
		// Falls back to shortNumber when the full number is wider than the cell plus 6 px.
		return Ui.RSS.inkWidth(full) > CELL + 6 ? ShopPanel.shortNumber(n) : full;
	}
}
