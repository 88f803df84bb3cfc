package com.client.graphics.panel;

import java.util.ArrayList;
import java.util.List;

/**
 * Transmutation Table: a category dropdown at the top of the left column, the category's recipes on a grid
 * four to a row under it, and the selected recipe's detail (output, level, materials, amount, time and XP)
 * down the right.
 */
public final class TransmutePanel extends Panel {

	public static final int ROOT = 42100;

	private static final String[] TABS = {"Raw Materials"};
	private static final int CELL = 44, ROW = 18;
	/** Most transmutes made in one go. */
	private static final int MAX_PER_GO = 100;
	private static final String[] CATEGORIES = {"Logs", "Uncut Gems", "Ore", "Raw Fish"};
	private static final String[] AMOUNTS = {"1", "10", "X", "Max"};
	private static final int CATEGORY_BUTTON = 42110, SELECT_BUTTON = 42120, AMOUNT_BUTTON = 42140, TRANSMUTE_BUTTON = 42150;

	private final List<Recipe> recipes = new ArrayList<>();
	private int category;
	private String mode = "1";
	/** The amount to transmute, as the server last sent it. */
	private int amount = 1;
	private int sel;
	private int level = 1, haveInput, haveShard, canMake;
	private boolean dropdown;

	public TransmutePanel() {
		super(ROOT);
	}

	@Override
	protected void receive(String data) {
		// The -1 limit keeps trailing empty fields, so every field stays at its position:
		// category, selection, mode, amount, level, catalogue, input held, shard held, can make.
		String[] p = data.split("\\|", -1);
		// Clamped to a valid category index. A missing or unreadable value gives the first
		// category.
		int cat = Math.max(0, Math.min(CATEGORIES.length - 1, num(p, 0, 0)));
		// A new category closes the dropdown.
		if (cat != category) dropdown = false;
		category = cat;
		mode = p.length > 2 ? p[2].trim() : "1";
		// The amount is at least 1, so the need per material is never zero.
		amount = Math.max(1, num(p, 3, 1));
		level = num(p, 4, 1);
		recipes.clear();
		// Recipes are ';'-separated, each product:level:inputAmount:shardAmount:experience:input:shard.
		String catalogue = p.length > 5 ? p[5].trim() : "";
		if (!catalogue.isEmpty()) {
			for (String r : catalogue.split(";")) {
				String[] f = r.split(":");
				Recipe recipe = new Recipe();
				recipe.product = num(f, 0, -1);
				recipe.level = num(f, 1, 1);
				// Amounts below 1 are raised to 1.
				recipe.inputAmount = Math.max(1, num(f, 2, 1));
				recipe.shardAmount = Math.max(1, num(f, 3, 1));
				recipe.experience = num(f, 4, 0);
				recipe.input = num(f, 5, -1);
				recipe.shard = num(f, 6, -1);
				// A recipe without a positive product, input and shard is dropped. The grid index
				// and the SELECT_BUTTON offset then count only the recipes kept.
				if (recipe.product > 0 && recipe.input > 0 && recipe.shard > 0) recipes.add(recipe);
			}
		}
		// This must come after the recipes are parsed. With no recipes it is 0, and drawDetail
		// returns before reading it.
		sel = Math.max(0, Math.min(recipes.size() - 1, num(p, 1, 0)));
		haveInput = num(p, 6, 0);
		haveShard = num(p, 7, 0);
		canMake = num(p, 8, 0);
	}

	@Override
	protected void draw(Ui ui) {
		frame(ui, "Transmutation Table");
		ui.tab(26, 44, 128, TABS[0], true, false);
		ui.hit(26, 44, 128, 18).tip(TABS[0]);
		int[] left = ui.panel("inner_col", 26, 66, 214, 240);
		// The category dropdown sits at the top of the left column.
		int dx = left[0] + 4, dw = left[2] - 8, dy = left[1] + 4;
		// Four cells to a row, the gaps between them growing to fill the column, the grid centred in it.
		int gap = Math.floorDiv(left[2] - 8 - 4 * CELL, 3);
		int gx = left[0] + 4 + Math.floorDiv(left[2] - 8 - (4 * CELL + 3 * gap), 2), gy = left[1] + 30;
		for (int i = 0; i < recipes.size(); i++) {
			Recipe recipe = recipes.get(i);
			// Each row is a cell plus room for its level text, which is drawn at CELL + 3 below
			// the cell's top.
			int x = gx + (i % 4) * (CELL + gap), y = gy + (i / 4) * (CELL + 11 + Ui.RSS.capHeight);
			boolean chosen = i == sel;
			boolean gated = level < recipe.level;
			// The selected cell is lit; the others light up half-way under the cursor.
			ui.image(chosen ? "cell_glow_on" : "cell_glow_off", x, y);
			if (!chosen && ui.hot("c" + i)) ui.image("cell_glow_on", x, y, 0.5);
			ui.icon(recipe.product, 1, x, y, CELL, CELL, gated ? 0.35 : 1.0, "cell " + i);
			// The level goes under the icon, red until the player has it.
			ui.text(Text.of("Lvl " + recipe.level, gated ? 0xE0604A : chosen ? 0xF2C45A : 0xB49A74), Ui.RSS,
					x - 2, y + CELL + 3, CELL + 4, Ui.RSS.capHeight, 1, "lvl " + i);
			Hit cell = ui.hit(x, y, CELL, CELL).key("c" + i).item(recipe.product).tip(Names.of(recipe.product) + " - level " + recipe.level);
			if (!chosen) {
				int selected = i;
				// A lambda may only capture an effectively final local, so i is copied.
				cell.option("Select", "@lre@" + Names.of(recipe.product), () -> PanelHost.button(SELECT_BUTTON + selected));
			}
		}
		// Drawn after the grid, so the open list paints over the cells.
		drawDropdown(ui, dx, dy, dw);
		// The detail column starts at x 244 (214 + 30) and is 240 wide (484 - 244).
		drawDetail(ui, 66, 240, 214);
	}

	private void drawDropdown(Ui ui, int x, int y, int w) {
		boolean hot = ui.hot("dd");
		ui.rect(x, y, w, ROW, 0x2B241B, dropdown || hot ? 0x8A6E3A : 0x191410);
		ui.text(Text.of(CATEGORIES[category], 0xE9DCC0), Ui.RSB, x + 6, y + 3, w - 28, 12, 0, 1, true, "dd label");
		ui.canvas.draw(Sprites.down(), x + w - 17, y + 1);
		ui.hit(x, y, w, ROW).key("dd").tip("Choose a material type").option(dropdown ? "Close" : "Choose type", () -> dropdown = !dropdown);
		if (!dropdown) return;
		int listTop = y + ROW;
		ui.rect(x, listTop, w, CATEGORIES.length * ROW + 2, 0x241E17, 0x8A6E3A);
		ui.hit(x, listTop, w, CATEGORIES.length * ROW + 2);
		for (int i = 0; i < CATEGORIES.length; i++) {
			// Options start one pixel below the header row, inside the list's border.
			int oy = y + ROW + 1 + ROW * i;
			boolean hot2 = ui.hot("dd" + i);
			boolean chosen = i == category;
			if (hot2) ui.fill(x + 1, oy, w - 2, ROW, 0x4A3A22);
			ui.text(Text.of(CATEGORIES[i], chosen ? 0xF2C45A : hot2 ? 0xF4ECDC : 0xE9DCC0), Ui.RS, x + 8, oy + 3, w - 16, 12, 0, 1, true, "dd opt " + i);
			int chose = i;
			ui.hit(x + 1, oy, w - 2, ROW).key("dd" + i).option(CATEGORIES[i], () -> {
				dropdown = false;
				// The server sends the new category's list.
				if (chose != category) PanelHost.button(CATEGORY_BUTTON + chose);
			});
		}
	}

	/** The selected recipe's detail, in a column to the right of the grid. */
	private void drawDetail(Ui ui, int top, int height, int x) {
		x += 30;
		int[] col = ui.panel("inner_col", x, top, 484 - x, height);
		if (recipes.isEmpty()) return;
		Recipe recipe = recipes.get(sel);
		boolean gated = level < recipe.level;

		int px = col[0] + 4, pw = col[2] - 8, y = col[1] + 4;
		ui.image("cell_glow_on", px, y);
		ui.icon(recipe.product, 1, px, y, CELL, CELL, 1.0, "out icon");
		ui.hit(px, y, CELL, CELL).item(recipe.product).tip(Names.of(recipe.product));
		// The level requirement is red until the player has it, then green.
		int nameX = px + CELL + 8, nameW = pw - CELL - 8;
		ui.text(Text.of(Ui.fit(Names.of(recipe.product), Ui.TTL2, nameW), 0xF2C45A), Ui.TTL2, nameX, y + 4, nameW, Ui.TTL2.capHeight, 0, "name");
		ui.text(Text.of("Elementalist level ", 0xB49A74).add(String.valueOf(recipe.level), gated ? 0xE0604A : 0x7FD86A),
				Ui.RSS, nameX, y + 4 + Ui.TTL2.capHeight + 7, nameW, Ui.RSS.capHeight, 0, "req");
		int xpEach = recipe.experience;
		ui.text(Text.of("XP per transmute ", 0xB49A74).add(Ui.fmt(xpEach), 0xF4ECDC), Ui.RSS, nameX,
				y + 4 + Ui.TTL2.capHeight + 7 + Ui.RSS.capHeight + 6, nameW, Ui.RSS.capHeight, 0, "xp each");

		int cy = y + CELL + 6;
		ui.header(px, cy, pw, "Materials per transmute");
		cy += 18;
		// Each material: what one transmute takes, what the chosen amount needs, and what the player has.
		int[] items = {recipe.input, recipe.shard};
		int[] need = {recipe.inputAmount, recipe.shardAmount};
		int[] have = {haveInput, haveShard};
		for (int i = 0; i < 2; i++) {
			// Widened to long so a large need times the amount cannot overflow int.
			long total = (long) need[i] * amount;
			boolean enough = have[i] >= total;
			ui.rect(px, cy, 34, 34, enough ? 0x1F3A1A : 0x3A1A16, enough ? 0x3FBF3F : 0xBF4A3F);
			ui.icon(items[i], need[i], px + 1, cy + 1, 32, 32, 1.0, "mat " + i);
			ui.hit(px, cy, 34, 34).item(items[i]).tip(need[i] + " x " + Names.of(items[i]) + " per transmute. Noted items count.");
			ui.text(Text.of(Ui.fit(need[i] + " x " + Names.of(items[i]), Ui.RSS, pw - 34 - 6), 0xE9DCC0), Ui.RSS, px + 34 + 6, cy + 6, pw - 34 - 6, Ui.RSS.capHeight, 0, "mn " + i);
			ui.text(Text.of("Need " + Ui.fmt(total), 0xB49A74), Ui.RSS, px + 34 + 6, cy + 6 + Ui.RSS.capHeight + 6, pw - 34 - 6, Ui.RSS.capHeight, 0, "need " + i);
			// Green for enough, red for not.
			ui.text(Text.of("Have " + Ui.fmt(have[i]), enough ? 0x7FD86A : 0xE0604A), Ui.RSS, px + 34 + 6, cy + 6 + Ui.RSS.capHeight + 6, pw - 34 - 6, Ui.RSS.capHeight, 2, "have " + i);
			cy += 37;
		}

		cy += 2;
		// Four buttons share what is left after the 46-wide box, its 4-pixel margin and the three
		// 2-pixel gaps. For pw 232 each button is 44 wide.
		int allW = Math.floorDiv(pw - 56, 4);
		// A box showing the amount that is set, then the amount buttons.
		ui.well(px, cy, 46, 16);
		ui.text(Text.of(String.valueOf(amount), 0xF4ECDC), Ui.RS, px, cy + 3, 46, Ui.RS.capHeight, 1, "amt");
		int bx = px + 50;
		for (int i = 0; i < AMOUNTS.length; i++) {
			int ax = bx + i * (allW + 2);
			boolean active = mode.equals(AMOUNTS[i]) || ui.hot("a" + i);
			ui.button("btn44", ax, cy, allW, AMOUNTS[i], active, false);
			// Index 2 is "X" and index 3 is "Max".
			String intent = i == 2 ? "Enter an amount, up to " + MAX_PER_GO : i == 3 ? "As many as you can, up to " + MAX_PER_GO : "Transmute " + AMOUNTS[i];
			int picked = i;
			ui.hit(ax, cy, allW, 16).key("a" + i).tip(intent)
					.option(i == 2 ? "Enter amount" : "Set amount " + AMOUNTS[i], () -> PanelHost.button(AMOUNT_BUTTON + picked));
		}
		cy += 22;

		// How many this go makes; with none makeable, time and XP are shown for the chosen amount.
		int going = gated ? 0 : Math.min(amount, canMake);
		int count = going > 0 ? going : amount;
		// Seconds per transmute.
		double secondsEach = 1.2;
		// For example, 10 transmutes take 12 seconds ("0:12") and 100 take 120 ("2:00").
		long seconds = Math.round(count * secondsEach);
		// Capped at MAX_PER_GO. The note only appears when more than that could be made.
		int cap = gated ? 0 : Math.min(MAX_PER_GO, canMake);
		Text line1 = Text.of("Can make ", 0xE8A24A).add(String.valueOf(cap), 0xF4ECDC)
				.add(gated || canMake <= MAX_PER_GO ? "" : " (100 per go)", 0xB49A74);
		ui.text(line1, Ui.RSS, px + 2, cy, pw - 4, Ui.RSS.capHeight, 0, "can");
		// Time sits on the same line as "Can make", at the right edge.
		ui.text(Text.of("Time ", 0xE8A24A).add(seconds / 60 + ":" + Ui.twoDigits(seconds % 60), 0xF4ECDC),
				Ui.RSS, px + 2, cy, pw - 4, Ui.RSS.capHeight, 2, "time");
		cy += Ui.RSS.capHeight + 5;
		// Widened to long so experience times count cannot overflow int.
		ui.text(Text.of("Total XP ", 0xE8A24A).add(Ui.fmt((long) recipe.experience * count), 0xF4ECDC),
				Ui.RSS, px + 2, cy, pw - 4, Ui.RSS.capHeight, 0, "total");

		boolean can = !gated && canMake >= 1;
		// Nailed to the column's bottom.
		int by = col[1] + col[3] - 18;
		// The button says why it cannot be pressed instead of only greying out.
		String go = gated ? "Needs level " + recipe.level : !can ? "Not enough materials" : "Transmute " + going;
		ui.button("btn134", px, by, pw, go, can && ui.hot("go"), !can);
		Hit hit = ui.hit(px, by, pw, 16).key("go").tip(gated ? "You need Elementalist level " + recipe.level
				: !can ? "You do not have the materials" : "Transmute " + going + " x " + Names.of(recipe.product));
		if (can) hit.option("Transmute", "@lre@" + Names.of(recipe.product), () -> PanelHost.button(TRANSMUTE_BUTTON));
	}

	/**
	 * A missing index or an unparseable field gives dflt.
	 */
	private static int num(String[] p, int i, int dflt) {
		if (i >= p.length) return dflt;
		try { return Integer.parseInt(p[i].trim()); } catch (RuntimeException e) { return dflt; }
	}

	private static final class Recipe {
		int product, level, inputAmount, shardAmount, experience, input, shard;
	}
}
