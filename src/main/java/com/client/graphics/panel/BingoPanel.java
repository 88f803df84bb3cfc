/*
 * Keeps the server's bingo state in fields and draws it as three tabs. receive() splits one
 * pipe-separated message into points, time left, buff id, the 20 card cells and the shop rows, and
 * can also switch back to the card tab. draw() uses those fields every frame: a tab strip and the
 * status bar always, then the card grid, the shop or the info page, chosen by tab. Shop Buy
 * buttons send BUY_BUTTON plus the entry index through PanelHost.
 */
package com.client.graphics.panel;

/**
 * Monthly bingo card, its point shop and an info page. All state comes from the server;
 * the client only draws it and sends shop buys.
 */
public final class BingoPanel extends Panel {

	public static final int ROOT = 56620;

	/**
	 * Entry i of the shop sends BUY_BUTTON + i, so the third entry (i = 2) sends 56912.
	 */
	private static final int BUY_BUTTON = 56910;

	private static final int COLUMNS = 5;
	private static final int ROWS = 4;
	/**
	 * 20 cells stored row by row, so index = row * COLUMNS + col; cell 7 is row 1, column 2. The
	 * info table maxima follow from this: 40 task points, 20 row points and 20 for the full card,
	 * 80 in total.
	 */
	private static final int CARD_SIZE = COLUMNS * ROWS;

	/** Tabs: the card, the bingo point shop, how bingo works. */
	private static final String[] TABS = {"Card", "Shop", "Info"};

	/** Every possible unique buff and what it does. */
	private static final String[] BUFF_NAMES = {"Lucky tokens", "Bingo might", "Thrifty gear", "Clue hoarder"};
	/**
	 * Indexed by buff - 1 in the same order as BUFF_NAMES and BUFF_EFFECTS, so buff id 2 shows
	 * "+8% damage".
	 */
	private static final String[] BUFF_SHORT = {"Lucky tokens", "+8% damage", "Thrifty gear", "Clue hoarder"};
	private static final String[] BUFF_EFFECTS = {
			"1/3 chance that a 2x Loot Token or Chest rate bonus is not used up.",
			"+8% damage against monsters with every combat style.",
			"15% chance that your equipment uses no charges.",
			"1/5 chance that a clue scroll stays when you open it, and a 1/500 chance to also get a master clue."};

	/**
	 * Column x is 26 + col * 85, so the fifth column ends at 26 + 4 * 85 + 81 = 447, which leaves
	 * room for the row bonus column at 452.
	 */
	private static final int CELL_W = 81;
	private static final int CELL_H = 57;
	private static final int GAP = 4;
	/**
	 * The card, the shop and the info page all start at this y. Card row y is 66 + row * 61, so
	 * the last row runs from 249 to 306, the same bottom as the 240-high info page.
	 */
	private static final int TOP = 66;
	private static final int DONE_FILL = 0x1E2616;   //completed task cell, a full row and the buff
	/**
	 * Border paired with DONE_FILL wherever something is shown as done.
	 */
	private static final int DONE_LINE = 0x4E7A3A;
	/** Size of the icon badge. */
	private static final int BADGE_W = 32;

	/**
	 * Counts come from the constants, so the text follows a change to COLUMNS or ROWS. The buff
	 * lines in "Possible buffs" are separate literals and do not change with BUFF_NAMES or
	 * BUFF_EFFECTS.
	 */
	private static final Info.Section[] INFO = {
			Info.text("How bingo works",
					"A new card of " + CARD_SIZE + " tasks starts on the 1st of every month. Everyone gets the same card.",
					"Progress counts by itself. There is nothing to claim: points are added the moment you finish.",
					"The card has " + ROWS + " rows of " + COLUMNS + " tasks."),
			Info.table("Bingo points",
					new double[]{0.52, 0.24, 0.24}, new String[]{"For", "Points", "Max"},
					new Object[][]{
							{"Each task", "+2", String.valueOf(CARD_SIZE * 2)},
							{"Each full row of " + COLUMNS + " tasks", "+5", String.valueOf(ROWS * 5)},
							{"Full card (all " + CARD_SIZE + ")", "+20", "20"},
							{"Total per month", "", String.valueOf(CARD_SIZE * 2 + ROWS * 5 + 20)}}),
			Info.text("Unique buff",
					"Finish the full card to get 1 unique buff, picked at random.",
					"It lasts until the card resets on the 1st of next month."),
			Info.text("Possible buffs",
					"Lucky tokens: 1/3 chance that a 2x Loot Token or Chest rate bonus is not used up when you use it.",
					"Bingo might: +8% damage against monsters with every combat style.",
					"Thrifty gear: 15% chance that your equipment uses no charges.",
					"Clue hoarder: 1/5 chance that a clue scroll stays when you open it, and a 1/500 chance to also get a master clue."),
			Info.text("What resets on the 1st",
					"The tasks, your progress, your row bonuses, your unique buff and your shop buys.", "Your Bingo Points are kept."),
	};

	/**
	 * 0 draws the card and 1 the shop; any other value draws the info page.
	 */
	private int tab;
	private String timeLeft = "";
	private int points;
	/**
	 * Values from 1 to BUFF_NAMES.length pick a buff; 0 or any other value counts as no buff.
	 */
	private int buff;

	/**
	 * An id of 0 or less draws no icon for that cell.
	 */
	private final int[] icons = new int[CARD_SIZE];
	//0 = line 1 of the cell, 1 = line 2
	private final String[][] lines = new String[CARD_SIZE][2];
	private final int[] progress = new int[CARD_SIZE];
	/**
	 * receive() stores each target as at least 1.
	 */
	private final int[] targets = new int[CARD_SIZE];

	/** shopId, amount, cost, alreadyBought */
	private int[][] shop = new int[0][];
	/**
	 * Parallel to shop: shopNames[i] names shop[i].
	 */
	private String[] shopNames = new String[0];

	public BingoPanel()
	{
		super(ROOT);
	}

	/**
	 * Fields are written in order as they parse. A bad number throws NumberFormatException and
	 * leaves the fields parsed before it updated. The -1 limit keeps trailing empty fields, so an
	 * empty reset field still takes a slot.
	 */
	@Override
	protected void receive(String data)
	{
		//points|timeLeft|buffId|card|shop|reset
		String[] parts = data.split("\\|", -1);
		points = Integer.parseInt(parts[0]);
		timeLeft = parts[1];
		buff = Integer.parseInt(parts[2]);

		//icon~line1~line2~progress~target^...
		String[] cells = parts[3].split("\\^", -1);
		// Only the first CARD_SIZE cells are read. If the message has fewer, the remaining cells
		// keep their earlier values.
		for (int i = 0; i < CARD_SIZE && i < cells.length; i++)
		{
			String[] p = cells[i].split("~", -1);
			icons[i] = Integer.parseInt(p[0]);
			lines[i][0] = p[1];
			lines[i][1] = p[2];
			progress[i] = Integer.parseInt(p[3]);
			// A target of 0 or below becomes 1, so done() and the progress fraction never divide
			// by zero.
			targets[i] = Math.max(1, Integer.parseInt(p[4]));
		}

		//shopId~amount~cost~name~bought^...
		String[] rows = parts[4].split("\\^", -1);
		// The shop is built into new arrays and swapped in only after every row parses. A parse
		// failure leaves the old shop and names as they were, with matching lengths.
		int[][] nextShop = new int[rows.length][];
		String[] nextNames = new String[rows.length];
		for (int i = 0; i < rows.length; i++)
		{
			String[] p = rows[i].split("~", -1);
			// Wire order is id, amount, cost, name, bought. The stored array drops the name and
			// puts bought in slot 3, the slot shop() reads.
			nextShop[i] = new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]),
					Integer.parseInt(p[2]), Integer.parseInt(p[4])};
			nextNames[i] = p[3];
		}
		shop = nextShop;
		shopNames = nextNames;

		//A reset flag brings the card tab back and scrolls the info page to the top.
		if (parts.length > 5 && "1".equals(parts[5]))
		{
			tab = 0;
			resetScroll("binfo");
		}
	}

	/**
	 * Progress above the target still counts as done.
	 */
	private boolean done(int cell)
	{
		return progress[cell] >= targets[cell];
	}

	/**
	 * Counts cells whose progress has reached their target, giving a value from 0 to CARD_SIZE.
	 */
	private int completed()
	{
		int n = 0;
		for (int i = 0; i < CARD_SIZE; i++)
		{
			if (done(i))
			{
				n++;
			}
		}
		return n;
	}

	@Override
	protected void draw(Ui ui)
	{
		frame(ui, "Monthly Bingo Card");

		// Tabs are 56 wide and 60 apart from x 26. After three tabs cx is 206, so the status bar
		// gets 484 - 206 = 278 pixels.
		int cx = 26;
		for (int i = 0; i < TABS.length; i++)
		{
			ui.tab(cx, 44, 56, TABS[i], tab == i, ui.hot("bt" + i));
			// The lambda needs an effectively final copy of the loop counter.
			int index = i;
			ui.hit(cx, 44, 56, 18).key("bt" + i).option(TABS[i], () -> tab = index);
			cx += 60;
		}
		status(ui, cx, 484 - cx);

		if (tab == 0)
		{
			card(ui);
		}
		else if (tab == 1)
		{
			shop(ui);
		}
		else
		{
			// The "binfo" key matches the one receive() resets when the reset flag arrives.
			Info.draw(ui, INFO, 26, TOP, 458, 240, "binfo");
		}
	}

	/** Points and the unique buff, always visible. */
	private void status(Ui ui, int x, int width)
	{
		// This range check is what keeps the BUFF_SHORT[buff - 1] and tooltip lookups in bounds.
		boolean active = buff >= 1 && buff <= BUFF_NAMES.length;
		ui.rect(x, 44, width, 18, active ? DONE_FILL : 0x2B241B, active ? DONE_LINE : 0x5A4A36);
		ui.text(active
						?
						Text.of("Unique buff: ", 0xE8A24A)
								.add(BUFF_SHORT[buff - 1], 0x7FD86A)
								.add(" (" + timeLeft + " left)", 0xE9DCC0)
						:
						Text.of("Unique buff: ", 0xE8A24A).add("none yet - finish the card", 0xB49A74),
				Ui.RSS, x + 6, 45, width - 76, 16, 0, "buff");
		// Right-aligned in the last 66 pixels; the buff text is limited to width - 76 so the two
		// do not overlap.
		ui.text(Text.of("Points ", 0xE8A24A).add(Ui.fmt(points), 0xF4ECDC),
				Ui.RSS, x + width - 66, 45, 60, 16, 2, "points");
		ui.hit(x, 44, width, 18).tip(active
				?
				BUFF_NAMES[buff - 1] + ": " + BUFF_EFFECTS[buff - 1] + " Lasts until the card resets in " + timeLeft + "."
				:
				"Finish all " + CARD_SIZE + " tasks for +20 points and a random unique buff. The card resets in " + timeLeft + ".");
	}

	/** The 4x5 card, with a row-bonus column on the right of each row. */
	private void card(Ui ui)
	{
		for (int row = 0; row < ROWS; row++)
		{
			int y = TOP + row * (CELL_H + GAP);

			int rowCells = 0;
			for (int col = 0; col < COLUMNS; col++)
			{
				int index = row * COLUMNS + col;
				boolean ok = done(index);
				if (ok)
				{
					// Counts done cells in this row; the row bonus lights only when all COLUMNS
					// are done.
					rowCells++;
				}

				int x = 26 + col * (CELL_W + GAP);
				ui.rect(x, y, CELL_W, CELL_H, ok ? DONE_FILL : 0x241E17, ok ? DONE_LINE : 0x5A4A36);

				//the task's icon
				if (icons[index] > 0)
				{
					ui.icon(icons[index], 1, x + 1, y + 1, CELL_W - 2, BADGE_W, 1.0, "icon " + index);
				}

				int colour = ok ? 0x7FD86A : 0xE9DCC0;
				// The lines stay null until the first receive(), so they are drawn as empty text.
				String line1 = lines[index][0] == null ? "" : lines[index][0];
				String line2 = lines[index][1] == null ? "" : lines[index][1];
				ui.text(Text.of(Ui.fit(line1, Ui.RSS, CELL_W - 6), colour), Ui.RSS, x + 3, y + BADGE_W + 2, CELL_W - 6, Ui.RSS.capHeight, 1, 3, true, "l1 " + index);
				ui.text(Text.of(Ui.fit(line2, Ui.RSS, CELL_W - 6), colour), Ui.RSS, x + 3, y + BADGE_W + 12, CELL_W - 6, Ui.RSS.capHeight, 1, 3, true, "l2 " + index);

				//progress bar
				double fraction = Math.min(1.0, (double) progress[index] / (double) targets[index]);
				// The fraction is capped at 1. For example, progress 30 of 40 gives 0.75 * 73 =
				// 54.75, which rounds to a 55-pixel bar.
				ui.fill(x + 4, y + BADGE_W + 22, CELL_W - 8, 2, 0x191410);
				ui.fill(x + 4, y + BADGE_W + 22, (int) Math.round(fraction * (CELL_W - 8)), 2,
						ok ? 0x7FD86A : 0xF2C45A);

				// trim() drops the joining space when one of the lines is empty.
				String text = (line1 + " " + line2).trim();
				ui.hit(x, y, CELL_W, CELL_H).tip(ok
						? "Complete - " + text
						: text + ": " + Ui.fmt(progress[index]) + " / " + Ui.fmt(targets[index]));
			}

			boolean bonus = rowCells == COLUMNS;

			//row bonus column, filled once the whole row is done
			int bx = 452;
			// 32 wide from x 452, so it ends at 484, the same right edge as the status bar.
			ui.rect(bx, y, 32, CELL_H, bonus ? DONE_FILL : 0x241E17, bonus ? DONE_LINE : 0x5A4A36);
			ui.text(Text.of("Row", bonus ? 0x7FD86A : 0xB49A74), Ui.RSS, bx + 2, y + 9, 28, Ui.RSS.capHeight, 1, 3, true, "rowl " + row);
			ui.text(Text.of("+5", bonus ? 0x7FD86A : 0xF2C45A), Ui.RSB, bx + 2, y + 22, 28, 12, 1, 1, true, "rowp " + row);
			ui.text(Text.of(bonus ? "Done" : rowCells + "/" + COLUMNS, bonus ? 0x7FD86A : 0xF4ECDC), Ui.RSS, bx + 2, y + 41, 28, Ui.RSS.capHeight, 1, 3, true, "rowc " + row);
			ui.hit(bx, y, 32, CELL_H).tip(bonus
					?
					"Row " + (row + 1) + " complete: +5 bonus points."
					:
					"Finish all 5 tasks in this row for +5 bonus points (" + rowCells + "/" + COLUMNS + ").");
		}
	}

	/** The bingo point shop, in two columns. */
	private void shop(Ui ui)
	{
		// Two columns 231 apart with rows 48 high; entry 5 is column 1, row 2, so x 257 and y 162.
		for (int i = 0; i < shop.length; i++)
		{
			int column = i % 2;
			int row = i / 2;
			int x = 26 + column * 231;
			int y = TOP + row * 48;
			int[] entry = shop[i];
			boolean bought = entry[3] == 1;
			// Affordability only colours the cost and changes the tooltip; the Buy button is drawn
			// either way.
			boolean afford = points >= entry[2];

			ui.rect(x, y, 227, 44, 0x241E17, 0x5A4A36);
			//bought items are drawn faded
			ui.icon(entry[0], entry[1], x + 4, y + 6, BADGE_W, 32, bought ? 0.35 : 1.0, "si " + i);
			ui.text(Text.of(Ui.fit(shopNames[i], Ui.RS, 121), bought ? 0x6F6252 : 0xE9DCC0), Ui.RS, x + 42, y + 8, 121, 12, 0, 1, true, "sn " + i);
			ui.text(Text.of(entry[2] + " points",
							bought ? 0x6F6252 : (afford ? 0xF2C45A : 0xE0604A)),
					Ui.RSS, x + 42, y + 25, 121, Ui.RSS.capHeight, 0, 3, true, "sc " + i);
			ui.hit(x + 4, y + 6, BADGE_W, 32).item(entry[0]).tip(shopNames[i]);

			int bx = x + 167;
			// Centres the 16-high button in the 44-high row: y + 14.
			int by = y + (44 - 16) / 2;
			if (bought)
			{
				ui.text(Text.of("Bought", 0x7FD86A), Ui.RSB, bx, by, 56, 16, 1, 1, true, "sb " + i);
				ui.hit(bx, by, 56, 16).tip("Bought this month. The shop resets on the 1st.");
			}
			else
			{
				// Captured per entry so each button's action sends its own index.
				int shopId = BUY_BUTTON + i;
				ui.smallButton("btn56", bx, by, 56, "Buy", "buy" + i,
						afford ? "Buy " + shopNames[i] + " for " + entry[2] + " points." : "You need " + entry[2] + " points.",
						false, () -> PanelHost.button(shopId));
			}
		}
	}
}
