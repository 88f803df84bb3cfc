/*
 * Parses a pipe-separated server string into outfit rows, each holding its pieces, a deposited
 * count and bonus lines. It then draws those rows as a scrollable list with a footer that totals
 * the complete sets. receive rebuilds the rows and the status message, and resets the scroll
 * unless the panel was open and drawn within the last second. draw reads that state every frame.
 * Clicking a deposited piece sends a withdraw command with its item id, and the button sends a
 * deposit command. Missing pieces use greyscale copies of item sprites, cached in a static map
 * that every instance shares.
 */
package com.client.graphics.panel;

import com.client.Client;
import com.client.Sprite;
import com.client.definitions.ItemDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Limited Wardrobe: list of limited outfits. Deposited pieces glow, missing pieces are drawn in greyscale,
 * and clicking a deposited piece withdraws it.
 */
public final class LimitedWardrobePanel extends Panel {

	public static final int ROOT = 35770;

	private static final String KEY = "list";
	private static final int LX = 22, LY = 61, LW = 452, LH = 224;
	private static final int RH = 57, VIS = 4;

	private static final int BOX_W = 270;
	private static final int INFO_X = 280, INFO_W = 168;
	private static final int CELL = 32, CELL_STEP = 43;
	private static final int BOX_BG = 0x1D150E, BOX_LINE = 0x4D3A26, BOX_DONE = 0xC79A4A;
	private static final int LIST_BG = 0x140E09, GREYED = 0x7D7365, GLOW = 0xF2C45A;
	/**
	 * Maps an item id to its greyscale sprite. An entry is stored only when the copy has a visible
	 * pixel, and entries are never removed.
	 */
	private static final Map<Integer, Sprite> GREY = new HashMap<>();

	private static final class Row {
		String name = "";
		/**
		 * Each entry is {item id, 1 if deposited else 0}, and have counts the entries marked 1.
		 */
		final List<int[]> pieces = new ArrayList<>();
		int have;
		final List<String> bonus = new ArrayList<>();
	}

	private final List<Row> rows = new ArrayList<>();
	private String message = "";

	public LimitedWardrobePanel() {
		super(ROOT);
	}

	@Override
	protected void receive(String data) {
		// The -1 limit keeps trailing empty fields. With fewer than two fields the previous rows
		// and message stay unchanged.
		String[] r = data.split("\\|", -1);
		if (r.length < 2)
			return;
		// fresh is false while the panel is open and was drawn within 1000 ms, so an update the
		// player is watching keeps the scroll position.
		boolean fresh = !(Client.openInterfaceID == ROOT && System.currentTimeMillis() - drawnAt <= 1000);
		rows.clear();
		for (String e : r[0].split(";")) {
			String[] f = e.split("~", -1);
			// Entries have the form name~pieces~bonuses. For example, "Robe~10:1,11:0~a^b" gives
			// two pieces with have=1 and two bonus lines.
			if (f.length != 3)
				continue;
			Row o = new Row();
			o.name = f[0];
			for (String p : f[1].split(",")) {
				String[] kv = p.split(":");
				if (kv.length != 2)
					continue;
				// Unparsable text becomes 0 through num, so only an exact 1 marks a piece
				// deposited.
				boolean deposited = num(kv[1]) == 1;
				o.pieces.add(new int[] { num(kv[0]), deposited ? 1 : 0 });
				if (deposited)
					o.have++;
			}
			for (String b : f[2].split("\\^"))
				if (!b.isEmpty())
					o.bonus.add(b);
			rows.add(o);
		}
		message = r[1].trim();
		if (fresh)
			resetScroll(KEY);
	}

	/**
	 * Returns 0 instead of throwing on blank or non-numeric text, because NumberFormatException is
	 * a RuntimeException.
	 */
	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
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
		frame(ui, "Limited Wardrobe");
		ui.rect(LX, 40, 348, 16, BOX_BG, BOX_LINE);
		ui.text(Text.of(Ui.fit(message.isEmpty() ? "Each full set stored here gives +1% PvM damage." : message,
				Ui.RSS, 336), message.isEmpty() ? 0xB49A74 : GLOW), Ui.RSS, LX + 5, 40, 338, 16, 0, "head");
		ui.slice(ui.hot("dep") ? "btn112_over" : "btn112", 378, 40, 112, 16);
		ui.text(Text.of("Deposit outfits", 0x2B2119), Ui.RSB, 382, 42, 104, 11, 1, 1, false, "btn dep");
		ui.hit(378, 40, 112, 16).key("dep").tip(
				"Deposit every limited outfit piece in your inventory. Click a deposited piece to take it back out.")
				.option("Deposit outfits", () -> send("lw:deposit"));

		ui.fill(LX, LY, LW, LH, LIST_BG);
		// The last row's 4 px bottom gap is trimmed, and the height is never below the 224 px
		// view. For example, 6 rows give 338, which leaves 114 px to scroll.
		int h = Math.max(LH, rows.size() * RH - 4);
		int off = ui.scrollArea(KEY, LX, LY, LW, LH, h, () -> {
			for (int i = 0; i < rows.size(); i++) {
				int ry = LY + (i * RH);
				// Draws only rows that overlap the visible window from scroll to scroll+224.
				if (ry + RH > LY + scroll(KEY) && ry < LY + scroll(KEY) + LH)
					row(ui, rows.get(i), ry, i);
			}
		});
		ui.scrollbar(LX + LW, LY, LH, off, h);

		// Rows without pieces are placeholders and are not counted as sets. Each complete set adds
		// one percent to the footer total.
		int sets = 0;
		int complete = 0;
		for (Row o : rows) {
			if (!o.pieces.isEmpty()) {
				sets++;
				if (o.have == o.pieces.size())
					complete++;
			}
		}
		ui.text(Text.of("Total damage bonus:", 0xB49A74), Ui.RSB, 26, 287, 130, 14, 0, "foot l");
		ui.text(Text.of("+" + complete + "%", 0x7FD86A), Ui.RSB, 141, 287, 40, 14, 0, "foot v");
		ui.text(Text.of("(" + complete + " of " + sets + " sets complete)", 0xB49A74), Ui.RSS, 172, 288, 300, 14, 0,
				"foot r");
	}

	private void row(Ui ui, Row o, int ry, int n) {
		if (o.pieces.isEmpty()) {
			ui.rect(24, ry + 2, 446, 49, BOX_BG, BOX_LINE);
			ui.text(Text.of(o.name, GREYED), Ui.RSB, 24, ry + 2, 446, 49, 1, 1, false, "soon " + n);
			return;
		}

		int total = o.pieces.size();
		boolean complete = o.have == total;
		if (complete) {
			// Adds two translucent glow layers behind a complete box: a strong inner one at 70 and
			// a wider, fainter one at 30.
			ui.canvas.fill(23, ry + 1, BOX_W + 2, 51, GLOW, 70);
			ui.canvas.fill(22, ry, BOX_W + 4, 53, GLOW, 30);
		}
		ui.rect(24, ry + 2, BOX_W, 49, BOX_BG, complete ? BOX_DONE : BOX_LINE);
		String ratio = o.have + " / " + total;
		ui.text(Text.of(Ui.fit(o.name, Ui.RSB, BOX_W - 84), complete ? GLOW : 0xE8A24A), Ui.RSB, 30, ry + 4,
				BOX_W - 80, 13, 0, "name " + n);
		ui.text(Text.of(ratio, complete ? 0x7FD86A : 0xB49A74), Ui.RSB, 222, ry + 4, 66, 13, 2, "count " + n);

		for (int i = 0; i < total; i++) {
			int[] p = o.pieces.get(i);
			boolean ok = p[1] == 1;
			int x = 30 + (i * CELL_STEP);
			int y = ry + 18;
			if (ok) {
				ui.image(complete ? "cell_glow_on" : "cell_glow_off", 0, 0, 44, 44, x, y, CELL, CELL);
			} else {
				ui.canvas.draw(Sprites.get("cell_glow_off"), 0, 0, 44, 44, x, y, CELL, CELL, .45);
			}
			// Either sprite can be null when the id is 0 or below or the source has no pixels, and
			// then only the cell background shows.
			Sprite s = ok ? itemSprite(p[0]) : grey(p[0]);
			if (s != null)
				ui.canvas.draw(s, 0, 0, s.myWidth, s.myHeight, x + 2, ry + 20, 28, 28);
			ui.audit("cell " + n + "-" + i, x, y, CELL, CELL, x + 2, ry + 20, 28, 28, 1, 1);
			if (ok) {
				// The id is copied to a local so the withdraw lambda captures this piece's id.
				int id = p[0];
				ui.hit(x, y, CELL, CELL).item(id).tip(Names.of(id) + " - click to take it out")
						.option("Withdraw", () -> send("lw:withdraw|" + id));
			} else
				ui.hit(x, y, CELL, CELL).item(p[0]).tip(Names.of(p[0]) + " - not deposited");
		}

		ui.rect(302, ry + 2, INFO_W, 49, BOX_BG, BOX_LINE);
		String status;
		int color;
		if (complete) {
			status = "ACTIVE";
			color = 0x7FD86A;
		} else if (o.have > 0) {
			int missing = total - o.have;
			status = "Missing " + missing + (missing == 1 ? " piece" : " pieces");
			color = 0xB49A74;
		} else {
			status = "Not deposited";
			color = 0xB49A74;
		}
		ui.text(Text.of(status, color), Ui.RSB, 308, ry + 4, INFO_W - 12, 13, 0, "state " + n);
		// At most three 11 px bonus lines are drawn in the 49 px info box.
		for (int i = 0; i < o.bonus.size() && i < 3; i++)
			ui.text(Text.of(Ui.fit(o.bonus.get(i), Ui.RSS, INFO_W - 12), complete ? 0xE9DCC0 : GREYED), Ui.RSS,
					308, ry + 17 + (i * 11), INFO_W - 12, 11, 0, "bonus " + n + "-" + i);
		ui.hit(302, ry + 2, INFO_W, 49).tip(complete ? o.name + " is complete: +1% damage."
				: "Deposit all " + total + " pieces for +1% damage.");
	}

	private static Sprite itemSprite(int item) {
		// Ids of 0 or below, including unparsable ones, give no sprite.
		return item > 0 ? ItemDefinition.getSprite(item, 1, 0) : null;
	}

	private static Sprite grey(int item) {
		Sprite cached = GREY.get(item);
		if (cached != null)
			return cached;
		Sprite s = itemSprite(item);
		if (s == null || s.myPixels == null)
			return null;
		Sprite g = new Sprite(s.myWidth, s.myHeight);
		g.advancedSprite = s.advancedSprite;
		boolean any = false;
		for (int i = 0; i < s.myPixels.length && i < g.myPixels.length; i++) {
			int p = s.myPixels[i];
			// An advanced sprite pixel counts as visible when its alpha byte is nonzero. Otherwise
			// any nonzero pixel counts, because 0 means transparent.
			boolean on = s.advancedSprite ? (p >>> 24) != 0 : p != 0;
			if (!on)
				continue;
			// The pixel's luminance is dimmed to 45% and floored at 1, so a visible pixel never
			// turns into transparent 0. Pure white gives 255 × 0.45 = 114.
			int t = Math.max(1, (int) ((((p >> 16) & 255) * .299 + ((p >> 8) & 255) * .587 + (p & 255) * .114) * .45));
			// Keeps the source alpha byte and writes t into red, green and blue.
			g.myPixels[i] = t | (p & 0xFF000000) | (t << 16) | (t << 8);
			any = true;
		}
		// A copy with no visible pixel is still returned but is rebuilt on every call.
		if (any)
			GREY.put(item, g);
		return g;
	}
}
