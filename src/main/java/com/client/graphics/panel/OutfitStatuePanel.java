package com.client.graphics.panel;

import com.client.Client;
import com.client.Sprite;
import com.client.definitions.ItemDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Skilling Outfit Statue: shows the player's deposited outfits and offers a
 * button that deposits outfit pieces from the inventory.
 * Payload, '|'-separated, sheets separated by ';':
 *   name~id:1,id:0,...~bonus^bonus;...|footer
 * A sheet whose every piece is deposited is shown as ACTIVE; a partial sheet
 * is shown with the number of pieces still missing.
 */
public final class OutfitStatuePanel extends Panel
{

	public static final int ROOT = 35750;

	// Row layout: set box on the left with its piece cells, state box on the right.
	private static final int VIS = 4;
	private static final int LX = 22, LY = 61, LW = 452, LH = 224, RH = 57;
	private static final int BOX_W = 270, BOX_BG = 0x1d150e, BOX_LINE = 0x4d3a26, BOX_DONE = 0xc79a4a;
	private static final int INFO_X = 280, INFO_W = 168;
	private static final int CELL = 32, CELL_STEP = 43;
	private static final int GLOW = 0xf2c45a, LIST_BG = 0x140e09, GREYED = 0x7d7365;
	private static final String KEY = "list";

	// Greyed copies of item sprites for pieces not yet deposited, cached per item id.
	private static final Map<Integer, Sprite> GREY = new HashMap<>();

	/** One outfit sheet as the player has deposited it. */
	private static final class Row
	{
		String name = "";
		// each piece: { itemId, deposited(0/1) }
		final List<int[]> pieces = new ArrayList<>();
		final List<String> bonus = new ArrayList<>();
		int have;
	}

	private final List<Row> rows = new ArrayList<>();
	private String message = "";

	public OutfitStatuePanel()
	{
		super(ROOT);
	}

	@Override
	protected void receive(String text)
	{
		// The -1 limit keeps a trailing empty footer, so "sheets|" still yields two parts. A
		// delivery with no '|' at all is ignored and the previous rows stay on screen.
		String[] s = text.split("\\|", -1);
		if (s.length < 2)
		{
			return;
		}
		// Only reset the scroll when the panel was not already showing; deliveries
		// while it is open are data refreshes and keep the player's position.
		boolean opening = Client.openInterfaceID != ROOT
				|| System.currentTimeMillis() - drawnAt > 1000L;

		// Each delivery replaces the whole list, so the server must always send every sheet.
		rows.clear();
		for (String sheet : s[0].split(";"))
		{
			String[] f = sheet.split("~", -1);
			// A sheet without exactly name, pieces and bonus fields is skipped. An empty sheet
			// list splits to one "" and is skipped here too.
			if (f.length != 3)
			{
				continue;
			}
			Row row = new Row();
			row.name = f[0];
			for (String piece : f[1].split(","))
			{
				String[] p = piece.split(":");
				if (p.length == 2)
				{
					// Only a flag of exactly 1 counts as deposited. A malformed flag parses to 0
					// and shows the piece as missing.
					boolean got = num(p[1]) == 1;
					row.pieces.add(new int[] { num(p[0]), got ? 1 : 0 });
					if (got)
					{
						row.have++;
					}
				}
			}
			for (String b : f[2].split("\\^"))
			{
				if (!b.isEmpty())
				{
					row.bonus.add(b);
				}
			}
			// A sheet with no readable piece is dropped. Otherwise have == need == 0 would draw it
			// as ACTIVE.
			if (!row.pieces.isEmpty())
			{
				rows.add(row);
			}
		}
		message = s[1].trim();
		if (opening)
		{
			resetScroll(KEY);
		}
	}

	/**
	 * Returns 0 for anything that is not an integer, including a null string. An item id of 0 then
	 * draws no sprite.
	 */
	private static int num(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (RuntimeException e)
		{
			return 0;
		}
	}

	/** Sends a command string to the server. */
	private static void send(String command)
	{
		if (Client.instance != null)
		{
			Client.instance.sendString(8, command);
		}
	}

	@Override
	protected void draw(Ui ui)
	{
		frame(ui, "Skilling Outfit Statue");

		ui.rect(22, 40, 348, 16, BOX_BG, BOX_LINE);
		ui.text(Text.of(Ui.fit(
				"Deposit a full outfit to get its bonus without wearing it.",
				Ui.RSS, 336), 0xb49a74), Ui.RSS, 27, 40, 338, 16, 0, "head");
		ui.slice(ui.hot("dep") ? "btn112_over" : "btn112", 378, 40, 112, 16);
		ui.text(Text.of("Deposit outfits", 0x2b2119), Ui.RSB, 382, 42, 104, 11, 1, 1, false, "btn dep");
		ui.hit(378, 40, 112, 16).key("dep")
				.tip("Deposit every outfit piece in your inventory that the statue does not"
						+ " have yet. Deposited pieces can not be taken back.")
				.option("Deposit outfits", () -> send("os:deposit"));

		ui.fill(LX, LY, LW, LH, LIST_BG);
		// Height of all rows minus the last row's 4px gap, never less than the view. For example,
		// 5 rows give 5 * 57 - 4 = 281, which scrolls 57px within the 224px view.
		int content = Math.max(LH, rows.size() * RH - 4);
		int sc = ui.scrollArea(KEY, LX, LY, LW, LH, content, () ->
		{
			// Only rows that overlap the visible part of the list are drawn.
			for (int i = 0; i < rows.size(); i++)
			{
				int y = LY + i * RH;
				// Draws a row when any part of it overlaps the scrolled view; rows fully above or
				// below are skipped.
				if (y + RH > LY + scroll(KEY) && y < LY + scroll(KEY) + LH)
				{
					row(ui, rows.get(i), y, i);
				}
			}
		});
		ui.scrollbar(LX + LW, LY, LH, sc, content);

		ui.text(Text.of(Ui.fit(message.isEmpty()
				? "Deposited outfits do not stack with wearing the same or a similar outfit." : message, Ui.RSS, 460),
				message.isEmpty() ? 0xb49a74 : 0xf2c45a), Ui.RSS, 26, 288, 462, 14, 0, "foot");
	}

	private void row(Ui ui, Row r, int y, int idx)
	{
		int need = r.pieces.size();
		// Uses == rather than >=, so a sheet reads as complete only when every listed piece is
		// flagged.
		boolean done = r.have == need;
		int box = BOX_W + 2;
		if (done)
		{
			// two glow layers stepped outward around the set box
			ui.canvas.fill(LX + 1, y + 1, box, 51, GLOW, 70);
			ui.canvas.fill(LX, y, box + 2, 53, GLOW, 30);
		}
		ui.rect(LX + 2, y + 2, BOX_W, 49, BOX_BG, done ? BOX_DONE : BOX_LINE);

		// Outfit name on the left, deposited count right-aligned on the same line.
		String count = r.have + " / " + need;
		ui.text(Text.of(Ui.fit(r.name, Ui.RSB, 186), done ? GLOW : 0xe8a24a),
				Ui.RSB, LX + 8, y + 4, 190, 13, 0, "name " + idx);
		ui.text(Text.of(count, done ? 0x7fd86a : 0xb49a74),
				Ui.RSB, LX + 200, y + 4, 66, 13, 2, "count " + idx);

		// Each piece in its own slot: deposited pieces on the glow cell, missing
		// ones on a faded cell with a greyed icon.
		int ix = LX + 8;
		for (int p = 0; p < need; p++)
		{
			int[] piece = r.pieces.get(p);
			boolean got = piece[1] == 1;
			int ccx = ix, ccy = y + 18;
			if (got)
			{
				ui.image(done ? "cell_glow_on" : "cell_glow_off", 0, 0, 44, 44, ccx, ccy, CELL, CELL);
			}
			else
			{
				ui.canvas.draw(Sprites.get("cell_glow_off"), 0, 0, 44, 44, ccx, ccy, CELL, CELL, 0.45);
			}
			// deposited shows the real item; missing shows a greyed copy
			Sprite sp = got ? itemSprite(piece[0]) : grey(piece[0]);
			if (sp != null)
			{
				ui.canvas.draw(sp, 0, 0, sp.myWidth, sp.myHeight, ix + 2, y + 20, 28, 28);
			}
			ui.audit("cell " + idx + "-" + p, ccx, ccy, CELL, CELL, ix + 2, y + 20, 28, 28, 1, 1);
			ui.hit(ccx, ccy, CELL, CELL).item(piece[0])
					.tip(Names.of(piece[0]) + (got ? " - deposited" : " - not deposited"));
			// With 43px steps, six 32px cells end at LX + 8 + 5 * 43 + 32 = LX + 255, inside the
			// 270-wide set box.
			ix += CELL_STEP;
		}

		// State and bonus box to the right of the set box.
		int nx = LX + INFO_X;
		ui.rect(nx, y + 2, INFO_W, 49, BOX_BG, BOX_LINE);
		String state; int scol;
		if (done)
		{
			state = "ACTIVE"; scol = 0x7fd86a;
		}
		else
		{
			state = r.have > 0
					? "Missing " + (need - r.have) + (need - r.have == 1 ? " piece" : " pieces")
					: "Not deposited";
			scol = 0xb49a74;
		}
		ui.text(Text.of(state, scol), Ui.RSB, nx + 6, y + 4, INFO_W - 12, 13, 0, "state " + idx);
		// Only three bonus lines fit the 49px state box: the third starts at y + 39 and ends at y
		// + 50. Any further lines are not drawn.
		for (int b = 0; b < r.bonus.size() && b < 3; b++)
		{
			ui.text(Text.of(Ui.fit(r.bonus.get(b), Ui.RSS, INFO_W - 12),
					done ? 0xe9dcc0 : GREYED), Ui.RSS, nx + 6, y + 17 + b * 11,
					INFO_W - 12, 11, 0, "bonus " + idx + "-" + b);
		}

		ui.hit(nx, y + 2, INFO_W, 49)
				.tip(done ? r.name + " is active. You get its bonus without wearing it."
						: "Deposit all " + need + " pieces to get this bonus without wearing"
								+ " the outfit.");
	}

	/** Item icon sprite, or null for an invalid id. */
	private static Sprite itemSprite(int itemId)
	{
		// Ids of 0 or below give null without asking ItemDefinition.
		return itemId > 0 ? ItemDefinition.getSprite(itemId, 1, 0) : null;
	}

	/** Greyed copy of a piece, cached: luminance at 45%, silhouette kept. */
	private static Sprite grey(int itemId)
	{
		Sprite cached = GREY.get(itemId);
		if (cached != null)
		{
			return cached;
		}
		Sprite src = itemSprite(itemId);
		// Failures are not cached, so the sprite is tried again on the next draw.
		if (src == null || src.myPixels == null)
		{
			return null;
		}
		Sprite out = new Sprite(src.myWidth, src.myHeight);
		out.advancedSprite = src.advancedSprite;
		boolean any = false;
		for (int i = 0; i < src.myPixels.length && i < out.myPixels.length; i++)
		{
			int p = src.myPixels[i];
			if (src.advancedSprite ? (p >>> 24) != 0 : p != 0)
			{
				// Rec. 601 luma weights scaled to 45%; a white pixel becomes 114. The floor of 1
				// keeps very dark pixels non-zero, so a sprite that treats 0 as transparent keeps
				// its silhouette.
				int lum = Math.max(1, (int) ((((p >> 16) & 0xff) * 0.299
						+ ((p >> 8) & 0xff) * 0.587 + (p & 0xff) * 0.114) * 0.45));
				// The source alpha byte is carried over unchanged, so the edges of advanced
				// sprites still blend.
				out.myPixels[i] = (p & 0xff000000) | (lum << 16) | (lum << 8) | lum;
				any = true;
			}
		}
		// An all-transparent result is returned but not cached, so it is rebuilt on the next call.
		if (any)
		{
			GREY.put(itemId, out);
		}
		return out;
	}

}
