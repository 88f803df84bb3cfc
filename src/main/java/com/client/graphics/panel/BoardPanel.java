/*
 * Shows daily leaderboards: a board list on the left, then either the info page or the chosen
 * board's table with prizes and the player's placing, and two action buttons. receive() fills
 * every field from one pipe-separated message, and draw() reads those fields each frame. choose()
 * clears the shown rows and asks the server for a new board through PanelHost. The reset countdown
 * is worked out from the local clock.
 */
package com.client.graphics.panel;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily leaderboards: the list of boards, the top rows of the chosen board and the
 * player's own placing. Choosing a board asks the server for it.
 */
public final class BoardPanel extends Panel {

	public static final int ROOT = 18820;

	/**
	 * Board i sends BOARD_BUTTON + i * BOARD_STRIDE, so board 2 sends 57016.
	 */
	private static final int BOARD_BUTTON = 57004;
	private static final int BOARD_STRIDE = 6;
	private static final int SHOP_BUTTON = 57126;
	private static final int COLLECT_BUTTON = 18815;
	/**
	 * The table always draws 9 row backgrounds, but only the rows received are filled in.
	 */
	private static final int ROWS = 9;
	/** List marker colour for a placing, indexed by mark(). */
	private static final int[] MARKS = {0x3FBF3F, 0xE8C838, 0xD84030};
	/** Top three rows get a tint. */
	private static final int[] TOP_ROWS = {0x3D3218, 0x30302E, 0x3A2A1C};
	/** Medal colours for ranks 1-3. */
	private static final int[] MEDALS = {0xFFB83F, 0xC8C8D0, 0xD0844A};

	/** Task points and scrap for places 1-3. */
	private static final int[][] PRIZES = {
			{10, 1_000},
			{7, 700},
			{5, 500},
	};

	/**
	 * Kept in range by receive(): a server value of -1 becomes 0.
	 */
	int board;
	/**
	 * An absolute local time in milliseconds, worked out from the seconds left that the server
	 * sends.
	 */
	private long resetAt;
	/**
	 * Today's placing on each board, by board index; 0 means no placing.
	 */
	private final int[] places = new int[10];
	/**
	 * Each row is split on "~"; draw() reads slot 0 as the name and slot 1 as the score.
	 */
	private final List<String[]> rows = new ArrayList<>();
	private int place;
	private long score;
	/** Whether the how-it-works page is shown instead of a board. */
	boolean infoOpen;
	/**
	 * Shown in the collection box button label and its tooltip.
	 */
	private int waiting;

	public BoardPanel()
	{
		super(ROOT);
	}

	@Override
	protected void receive(String data)
	{
		// Field order: board, seconds to reset, per-board placings, rows, own place, own score,
		// prizes waiting, and an optional close flag.
		String[] fields = data.split("\\|", -1);
		//Field 7 set to 1 closes the info page and resets its scroll.
		if (fields.length > 7 && "1".equals(fields[7]))
		{
			infoOpen = false;
			resetScroll("lbinfo");
		}
		board = Math.max(0, Math.min(InfoPages.BOARD_NAMES.length - 1, Integer.parseInt(fields[0])));
		resetAt = System.currentTimeMillis() + Long.parseLong(fields[1]) * 1000L;

		String[] today = fields[2].split("\\^", -1);
		for (int i = 0; i < places.length; i++)
		{
			// Missing or empty entries become 0, so they show no marker.
			places[i] = i < today.length && !today[i].isEmpty() ? Integer.parseInt(today[i]) : 0;
		}

		rows.clear();
		// Checking for empty first means an empty list adds no rows, not one blank row.
		if (!fields[3].isEmpty())
		{
			for (String row : fields[3].split("\\^", -1))
			{
				rows.add(row.split("~", -1));
			}
		}

		place = Integer.parseInt(fields[4]);
		score = Long.parseLong(fields[5]);
		waiting = Integer.parseInt(fields[6]);
	}

	/**
	 * Picking the board already shown only closes the info page and sends nothing.
	 */
	private void choose(int selection)
	{
		infoOpen = false;
		if (selection != board)
		{
			board = selection;
			rows.clear();
			place = 0;
			score = 0L;
			PanelHost.button(BOARD_BUTTON + selection * BOARD_STRIDE);
		}
	}

	private static String ordinal(int value)
	{
		// 11 to 13 take "th" whatever the last digit: 112 gives "112th" and 23 gives "23rd".
		String suffix = value % 100 >= 11 && value % 100 <= 13 ? "th"
				: value % 10 == 1 ? "st" : value % 10 == 2 ? "nd" : value % 10 == 3 ? "rd" : "th";
		return value + suffix;
	}

	/** A score that never overflows its column, so "Today" stays one line. */
	private static String today(long value, int width)
	{
		String full = Ui.fmt(value);
		// Values above 9,999,999, or too wide for the column, use the short form.
		return value > 9_999_999L || Ui.RSS.inkWidth(full) > width ? ShopPanel.shortNumber(value) : full;
	}

	private String timer()
	{
		long seconds = Math.max(0, (resetAt - System.currentTimeMillis()) / 1000);
		// Hours do not wrap at 24; 3725 seconds shows as 01:02:05.
		return Ui.twoDigits(seconds / 3600) + ":" + Ui.twoDigits(seconds / 60 % 60) + ":" + Ui.twoDigits(seconds % 60);
	}

	@Override
	protected void draw(Ui ui)
	{
		frame(ui, "Daily Leaderboards");

		// The returned array is read as x, y, width and height.
		int[] selectorRect = ui.panel("inner_col", 26, 44, 150, 262);
		int x = selectorRect[0];
		int y = selectorRect[1];
		int w = selectorRect[2] - 8;
		ui.tab(x + 4, y + 3, w, "How it works", infoOpen, ui.hot("li"));
		ui.hit(x + 4, y + 3, w, 18).key("li").option("How it works", () -> infoOpen = true);
		y += 25;
		ui.header(x + 4, y, w, "Boards");
		y += 18;

		for (int i = 0; i < InfoPages.BOARD_NAMES.length; i++)
		{
			// No board is highlighted while the info page is open.
			boolean active = !infoOpen && board == i;
			boolean hot = ui.hot("lb" + i);
			int fill = active ? 0x4A3C2A : hot ? 0x3A3024 : 0x2B241B;
			ui.rect(x + 4, y, w, 17, fill, active ? 0xE8A24A : 0x191410);
			int mark = mark(places[i]);
			if (mark >= 0)
			{
				ui.fill(x + 5, y + 1, 3, 15, MARKS[mark]);
			}
			ui.image("lb" + i, x + 9, y);
			ui.text(Text.of(Ui.fit(InfoPages.BOARD_NAMES[i][0], Ui.RSS, selectorRect[2] - 35),
							active ? 0xF4ECDC : 0xE8A24A),
					Ui.RSS, x + 28, y + 1, selectorRect[2] - 35, 15, 0, "lbn " + i);
			int selection = i;
			ui.hit(x + 4, y, w, 17)
					.key("lb" + i)
					.tip(InfoPages.BOARD_NAMES[i][0] + ": " + InfoPages.BOARD_NAMES[i][1])
					.option("View", "@lre@" + InfoPages.BOARD_NAMES[i][0], () -> choose(selection));
			y += 19;
		}
		ui.audit("lb list", selectorRect[0], selectorRect[1], selectorRect[2], selectorRect[3], x + 4, selectorRect[1] + 3, w, y - 2 - selectorRect[1] - 3, 1, 3);

		// The info page takes the whole right side, and the early return skips the table and
		// buttons.
		if (infoOpen)
		{
			Info.draw(ui, InfoPages.BOARDS, 180, 44, 304, 262, "lbinfo");
			return;
		}

		int[] boardRect = ui.panel("inner_tall", 180, 44, 304, 218);
		x = boardRect[0] + 4;
		w = boardRect[2] - 8;

		y = boardRect[1] + 3;
		ui.text(Text.of(InfoPages.BOARD_NAMES[board][0], 0xE8A24A), Ui.RSB, x, y, w, 14, 0, "bname");
		ui.text(Text.of("Resets in ", 0xF2C45A).add(timer(), 0xF4ECDC),
				Ui.RSS, x, y, w, 14, 2, "reset");

		y += 18;
		//Column widths add up to w.
		int[] columnWidth = {22, 96, 48, 0};
		// The Prize column gets what is left of w after the first three columns take 166.
		columnWidth[columnWidth.length - 1] = w - 22 - 96 - 48;
		String[] columnName = {"#", "Player", "Today", "Prize"};
		int cx = x;
		for (int i = 0; i < columnName.length; i++)
		{
			ui.text(Text.of(columnName[i], 0xE8A24A), Ui.RSS, cx + 2, y, columnWidth[i] - 4,
					Ui.RSS.capHeight + 2, i == 1 ? 0 : 1, "lh " + columnName[i]);
			cx += columnWidth[i];
		}
		ui.hline(x, y + Ui.RSS.capHeight + 3, w, 0x5A4A36);
		y += Ui.RSS.capHeight + 5;

		//The rows share the height left above the placing line.
		int rowHeight = Math.floorDiv(boardRect[1] + boardRect[3] - 3 - y - 18, ROWS);
		for (int i = 0; i < ROWS; i++)
		{
			int ry = y + i * rowHeight;
			boolean hot = i < 3;
			int fill = hot ? TOP_ROWS[i] : i % 2 == 1 ? 0x2B241B : 0x241E17;
			ui.fill(x, ry, w, rowHeight, fill);

			if (i >= rows.size())
			{
				continue;
			}
			String[] row = rows.get(i);
			int colour = i < 3 ? MEDALS[i] : 0xF4ECDC;

			int c = x;
			// The rank is the list position plus one, not a value from the server.
			ui.text(Text.of(String.valueOf(i + 1), colour), Ui.RSS, boardRect[0] + 6, ry, columnWidth[0] - 4, rowHeight, 1, "r# " + i);
			c += columnWidth[0];
			ui.text(Text.of(Ui.fit(row[0], Ui.RSS, columnWidth[1] - 4), colour),
					Ui.RSS, c + 2, ry, columnWidth[1] - 4, rowHeight, 0, "rn " + i);
			c += columnWidth[1];
			String shown = today(Long.parseLong(row[1]), columnWidth[2] - 4);
			ui.text(Text.of(shown, 0xE9DCC0),
					Ui.RSS, c + 2, ry, columnWidth[2] - 4, rowHeight, 1, "rv " + i);
			c += columnWidth[2];
			// Only the first three rows show a prize, taken from PRIZES by position.
			if (i < 3)
			{
				int[] prize = PRIZES[i];
				ui.text(Text.of(prize[0] + " TP + " + Ui.fmt(prize[1]) + " scrap",
								0x7FD86A),
						Ui.RSS, c + 2, ry, columnWidth[3] - 4, rowHeight, 1, "rp " + i);
			}
			else
			{
				ui.text(Text.of("-", 0x6F6252), Ui.RSS, c + 2, ry, columnWidth[3] - 4, rowHeight, 1, "rp " + i);
			}
		}
		y += rowHeight * ROWS + 4;

		ui.rect(x, y, w, 14, 0x1F2A1A, 0x3A5A2A);
		//Falls back to the short number when the full line would not fit.
		Text yours = Text.of("Your placing: ", 0xE8A24A);
		// A place of 0 or less is shown as no score today.
		if (place > 0)
		{
			String stats = "  -  " + Ui.fmt(score) + " today";
			// Measures the full line, with the long score first, against the box's inner width.
			if (Ui.RSS.inkWidth("Your placing: " + ordinal(place) + stats) > w - 8)
			{
				stats = "  -  " + ShopPanel.shortNumber(score) + " today";
			}
			yours.add(ordinal(place), 0xF4ECDC).add(stats, 0xE9DCC0);
		}
		else
		{
			yours.add("No score today", 0xF4ECDC);
		}
		ui.text(yours, Ui.RSS, x + 4, y, w - 8, 14, 1, "yours");

		int actionY = 266;
		ui.panel("card_brown", 180, actionY, 304, 40);
		//The two buttons share the card's inner width with three equal gaps.
		int side = Math.floorDiv(304 - 10 - 134 - 90, 3);
		int buttonY = actionY + 5 + Math.floorDiv(30 - 16, 2);
		int collectX = 185 + side;
		int shopX = collectX + 134 + side;
		ui.button("btn134", collectX, buttonY, 134,
				"Collection box (" + waiting + ")", ui.hot("cb"), false);
		ui.hit(collectX, buttonY, 134, 16).key("cb")
				.tip(waiting > 0 ? "Claim your prizes. You have " + waiting + " waiting." : "No prizes waiting.")
				.option("Open", "@lre@Collection box",
						() -> PanelHost.button(COLLECT_BUTTON));

		ui.button("btn90", shopX, buttonY, 90, "Point Shop",
				ui.hot("ps"), false);
		ui.hit(shopX, buttonY, 90, 16).key("ps")
				.tip("Opens the Task Point Store.")
				.option("Open", "@lre@Point Shop",
						() -> PanelHost.button(SHOP_BUTTON));
	}

	/**
	 * Places 1 to 3 give 0 (green), 4 to 9 give 1 (yellow) and 10 or more give 2 (red); 0 or below
	 * draws no marker.
	 */
	private static int mark(int placing)
	{
		if (placing <= 0)
		{
			return -1;
		}
		return placing <= 3 ? 0 : placing <= 9 ? 1 : 2;
	}
}
