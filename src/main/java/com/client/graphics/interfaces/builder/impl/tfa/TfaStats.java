/*
 * Builds a stats screen with nine category tabs down the left and a table of up to 14 rows, each
 * holding a label and four value columns. build() registers every component once, draws the
 * backdrop and tab sprites in code, and ends by calling set() so the screen starts on "Overall"
 * with no rows. set() then rebuilds the tab sprites, tooltips and cell texts from pipe-separated
 * row strings. The column header, value cells and horizontal scrollbar are three separate scroll
 * layers, and tick() copies the scrollbar's position into the other two.
 */
package com.client.graphics.interfaces.builder.impl.tfa;

import com.client.Sprite;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;

/**
 * TFA-wide stats panel: left column of generated category tabs and an OSRS-style
 * header/body table.
 */
public class TfaStats extends InterfaceBuilder {


	/**
	 * Every component id is an offset from ROOT, and each block holds one id per item. Stripes
	 * start at +40 and labels at +60, so more than 20 rows would run one block into the next.
	 */
	public static final int ROOT = 46100;
	private static final int BOOK = ROOT + 1;
	private static final int TITLE = ROOT + 2;
	private static final int CLOSE = ROOT + 3;
	/**
	 * Tab ids run from ROOT+10 to ROOT+18, one for each of the nine categories.
	 */
	public static final int FIRST_CATEGORY = ROOT + 10;
	public static final int CATEGORIES = 9;
	private static final int CATEGORY_NAME = ROOT + 4;
	private static final int HEADER = ROOT + 20;
	private static final int BODY = ROOT + 21;
	private static final int DATA = ROOT + 22;
	private static final int HBAR = ROOT + 23;
	private static final int HEADER_COLOUR = 0xE8DCCD;
	public static final int COLUMNS = 4;

	public static final int MAX_ROWS = 14;

	private static final int FIRST_HEADER_TEXT = ROOT + 25;
	private static final int FIRST_UNDERLINE = ROOT + 35;
	private static final int FIRST_SEPARATOR = ROOT + 30;
	private static final int FIRST_STRIPE = ROOT + 40;
	private static final int FIRST_LABEL = ROOT + 60;
	/**
	 * Value cells use ids FIRST_VALUE + row * COLUMNS + column, so 14 rows of 4 columns take
	 * ROOT+80 to ROOT+135.
	 */
	private static final int FIRST_VALUE = ROOT + 80;

	private static final int TITLE_COLOUR = 0xD0B088;

	private static final int PLATE = 0x726451;
	private static final int LINE = 0x584B38;
	/**
	 * Alpha values for the row stripes, alternating by row parity.
	 */
	private static final int STRIPE_EVEN = 250;
	private static final int STRIPE_ODD = 245;

	private static final int TABLE_X = 78, TABLE_Y = 42, TABLE_W = 415, TABLE_H = 267;
	/**
	 * COLUMN_STEP is one more than COLUMN_W, which leaves room for the 1px separator between
	 * columns.
	 */
	private static final int COLUMN_W = 88, COLUMN_STEP = 89, LABEL_W = 131, HEADER_H = 20, ROW_H = 20;
	/**
	 * BODY_W is 415 - 16 = 399, and BODY_Y is 42 + 20 + 1 = 63, one pixel below the header rule.
	 */
	private static final int BODY_W = TABLE_W - 16, BODY_Y = TABLE_Y + HEADER_H + 1;
	private static final int BODY_H = 230;
	/**
	 * DATA_W is 399 - 131 - 1 = 267, and DATA_X is 78 + 131 + 1 = 210, just right of the label
	 * column's rule.
	 */
	private static final int DATA_W = BODY_W - LABEL_W - 1;
	private static final int DATA_X = TABLE_X + LABEL_W + 1;
	/**
	 * 20 + 1 + 230 = 251, so the header layer, and the separators in it, reach from the table top
	 * to the bottom of the body.
	 */
	private static final int SCROLL_AREA_H = HEADER_H + 1 + BODY_H;
	/**
	 * 63 + 230 = 293, which places the horizontal scrollbar directly under the body.
	 */
	private static final int HBAR_Y = BODY_Y + BODY_H;
	private static final int TAB_X = 16, TAB_Y = 39, TAB_W = 57, TAB_H = 31, TAB_STEP = 30;

	/**
	 * SHORT_NAMES feeds the heading and FULL_NAMES the tab tooltips. Both, along with ICONS, are
	 * indexed by category and need CATEGORIES entries each.
	 */
	private static final String[] SHORT_NAMES = {
			"Overall", "Archive Guardian", "Dreadnoth", "Xarth", "The Dagon'hai", "Ezekiel", "Moia", "Bork", "Ocellus"
	};
	private static final String[] FULL_NAMES = {
			"Overall", "Archive Guardian", "Dreadnoth the Jellied", "Xarth", "The Dagon'hai",
			"Ezekiel", "Moia", "Bork and the Smorks", "Ocellus"
	};
	private static final int[] ICONS = {8360, 8361, 8362, 8363, 8364, 8365, 8366, 8367, 8575};
	private static final String[] COLUMN_NAMES = {"Personal", "Global", "Global Today", "World Today"};
	/**
	 * Index of the shown category, always clamped by set() to 0..8. It is static, so it is shared
	 * by every instance.
	 */
	private static int selected;

	public TfaStats() {
		super(ROOT);
	}

	@Override
	public void build() {
		addSprite(BOOK, book());
		child(BOOK, 0, 0);
		addText(TITLE, 3, TITLE_COLOUR, true, "Alliance Log", true);
		child(TITLE, 373, OsrsChrome.textY(3, 3, 32));
		addButton(CLOSE, OsrsChrome.sprite(535), "Close", 3).hoverSprite = OsrsChrome.sprite(536);
		child(CLOSE, 452, TAB_Y - 33);

		for (int i = 0; i < CATEGORIES; i++) {
			int id = FIRST_CATEGORY + i;
			// Each tab starts with its inactive sprite and no tooltip. set() at the end of build()
			// replaces these.
			addButton(id, tab(i, false, false), null, 0);
			child(id, TAB_X, TAB_Y + i * TAB_STEP);
		}
		addText(CATEGORY_NAME, 2, HEADER_COLOUR, true, "Overall", true);
		child(CATEGORY_NAME, 143, OsrsChrome.textY(2, 43, 19));

		// Equal to COLUMN_STEP, and used as the column pitch for header text, separators and value
		// cells.
		int columnWidth = 89;

		RSInterface header = addInterface(HEADER);
		header.width = DATA_W;
		header.height = SCROLL_AREA_H;
		header.horizontalScroll = true;
		// 4 * 89 = 356 pixels of content in a 267-pixel window, which leaves 89 pixels of
		// horizontal travel.
		header.scrollMax = COLUMNS * columnWidth;
		header.clipChildren = true;
		header.hideScrollbar = true;
		// Header child slots: 0..3 hold the column titles, 4..7 the separators and 8..11 the
		// underlines.
		header.totalChildren(3 * COLUMNS);


		// baseX equals DATA_X and baseY equals TABLE_Y, so the header sits above the value
		// columns.
		int baseX = 210, baseY = 42;
		for (int i = 0; i < COLUMNS; i++) {
			int text = FIRST_HEADER_TEXT + i;
			addText(text, 1, 0x000000, true, COLUMN_NAMES[i], false);
			int textY = OsrsChrome.textY(1, 1, 19);
			header.child(i, text, i * columnWidth + 44, textY);

			int line = FIRST_UNDERLINE + i;
			int width = RSInterface.defaultTextDrawingAreas[1].getTextWidth(COLUMN_NAMES[i]);
			addRectangle(line, width, 1, 0x000000, 0, true);
			// Centres the underline on the title's centre x (column start + 44) and puts it one
			// pixel below the font ascent.
			header.child(2 * COLUMNS + i, line, i * columnWidth + 44 - width / 2, textY + RSInterface.defaultTextDrawingAreas[1].ascent + 1);

			int separator = FIRST_SEPARATOR + i;
			addRectangle(separator, 1, SCROLL_AREA_H, LINE, 0, true);
			// Each separator sits at the right edge of its 88-pixel column, including after the
			// last column.
			header.child(COLUMNS + i, separator, i * columnWidth + COLUMN_W, 0);
		}
		child(HEADER, baseX, baseY);
		RSInterface body = addInterface(BODY);
		body.width = TABLE_W - 16;
		body.height = BODY_H;
		body.scrollMax = BODY_H;
		body.osrsScrollbar = true;
		body.osrsScrollbarSprites = new int[]{8669, 8670, 8648, 8645, 8646, 8647};
		// Body child slots: 0..13 hold the stripes, 14..27 the labels, and 28 the nested DATA
		// layer.
		body.totalChildren(2 * MAX_ROWS + 1);

		// Value cells scroll horizontally together with the header (see tick).
		RSInterface data = addInterface(DATA);
		data.width = DATA_W;
		data.height = ROW_H * MAX_ROWS;
		data.horizontalScroll = true;
		data.scrollMax = COLUMNS * columnWidth;
		data.clipChildren = true;
		data.hideScrollbar = true;
		data.totalChildren(MAX_ROWS * COLUMNS);

		for (int row = 0; row < MAX_ROWS; row++) {
			int rowY = row * ROW_H;
			int stripe = FIRST_STRIPE + row;
			// The stripe spans the full body width, behind both the label and the value cells.
			addRectangle(stripe, BODY_W, ROW_H, 0x000000, (row % 2 == 0) ? STRIPE_EVEN : STRIPE_ODD, true);
			body.child(row, stripe, 0, rowY);

			int label = FIRST_LABEL + row;
			addText(label, 1, 0x000000, false, "", false);
			// Labels are left-aligned 4 pixels in. Value cells are centred at column start + 44,
			// matching the header titles.
			body.child(MAX_ROWS + row, label, 4, OsrsChrome.textY(1, rowY + 1, 19));

			for (int column = 0; column < COLUMNS; column++) {
				int value = FIRST_VALUE + row * COLUMNS + column;
				addText(value, 1, 0x000000, true, "", false);
				data.child(row * COLUMNS + column, value, column * columnWidth + 44, OsrsChrome.textY(1, rowY + 1, 19));
			}
		}

		// DATA sits inside the body, so it scrolls vertically with the body rows while its own
		// scroll position moves it sideways.
		body.child(2 * MAX_ROWS, DATA, LABEL_W + 1, 0);
		child(BODY, TABLE_X, BODY_Y);

		RSInterface scrollbar = addInterface(HBAR);
		scrollbar.width = header.width;
		scrollbar.height = 0;  // Only interested on horizontal scrollbar
		scrollbar.horizontalScroll = true;
		// The bar gets the header's width and scroll range, so its positions map one-to-one onto
		// header and DATA scroll offsets.
		scrollbar.scrollMax = header.scrollMax;
		scrollbar.osrsScrollbar = true;
		scrollbar.osrsScrollbarSprites = new int[]{8671, 8672, 8656, 8655, 8654, 8653};
		scrollbar.totalChildren(0);
		child(HBAR, DATA_X, HBAR_Y);

		set(0, false, new String[0]);
	}

	/**
	 * Builds the 512x334 backdrop from tiled sprite fills. The last five draws trace the table
	 * grid from the layout constants: the outer outline, the rule after the label column, the rule
	 * under the header, the rule at x 476 (DATA_X + DATA_W - 1) and the rule at y 292 along the
	 * body's bottom edge.
	 */
	private static Sprite book() {
		Sprite w = new Sprite(512, 334);
		OsrsChrome.fill(w, 8638, 26, 51, 457, 256);
		OsrsChrome.fill(w, 8634, 264, 27, 237, 34);
		OsrsChrome.fill(w, 8634, 7, 27, 242, 34);
		OsrsChrome.fill(w, 8642, 257, 298, 224, 34);
		OsrsChrome.fill(w, 8642, 34, 298, 222, 34);
		OsrsChrome.fill(w, 8640, 478, 59, 34, 241);
		OsrsChrome.fill(w, 8637, 0, 59, 34, 240);
		OsrsChrome.fill(w, 8639, 239, 59, 34, 240);
		OsrsChrome.fill(w, 8633, 0, 27, 34, 34);
		OsrsChrome.fill(w, 8636, 478, 27, 34, 34);
		OsrsChrome.fill(w, 8641, 0, 298, 34, 34);
		OsrsChrome.fill(w, 8644, 478, 298, 34, 34);
		OsrsChrome.fill(w, 8635, 239, 27, 34, 34);
		OsrsChrome.fill(w, 8643, 239, 298, 34, 34);
		OsrsChrome.solid(w, PLATE, 270, 4, 207, 32);
		OsrsChrome.fill(w, 897, 273, 7, 201, 26);
		OsrsChrome.fill(w, 3544, 273, 3, 201, 4);
		OsrsChrome.fill(w, 3545, 273, 33, 201, 4);
		OsrsChrome.fill(w, 3546, 269, 7, 4, 26);
		OsrsChrome.fill(w, 3547, 474, 7, 4, 26);
		OsrsChrome.fill(w, 3540, 269, 3, 4, 4);
		OsrsChrome.fill(w, 3541, 474, 3, 4, 4);
		OsrsChrome.fill(w, 3542, 269, 33, 4, 4);
		OsrsChrome.fill(w, 3543, 474, 33, 4, 4);
		OsrsChrome.solid(w, 0x000000, 72, 34, 429, 282);
		OsrsChrome.fill(w, 8685, 75, 37, 423, 276);
		OsrsChrome.fill(w, 8679, 75, 33, 423, 4);
		OsrsChrome.fill(w, 8691, 75, 313, 423, 4);
		OsrsChrome.fill(w, 8684, 71, 37, 4, 276);
		OsrsChrome.fill(w, 8686, 498, 37, 4, 276);
		OsrsChrome.fill(w, 8678, 71, 33, 4, 4);
		OsrsChrome.fill(w, 8680, 498, 33, 4, 4);
		OsrsChrome.fill(w, 8690, 71, 313, 4, 4);
		OsrsChrome.fill(w, 8692, 498, 313, 4, 4);
		OsrsChrome.fill(w, 8638, 73, 37, 425, 277);
		OsrsChrome.outline(w, LINE, TABLE_X, TABLE_Y, TABLE_W, TABLE_H);
		OsrsChrome.solid(w, LINE, TABLE_X + LABEL_W, TABLE_Y, 1, TABLE_H);
		OsrsChrome.solid(w, LINE, TABLE_X, TABLE_Y + HEADER_H, TABLE_W, 1);
		OsrsChrome.solid(w, LINE, DATA_X + DATA_W - 1, TABLE_Y, 1, TABLE_H);
		OsrsChrome.solid(w, LINE, TABLE_X, BODY_Y + BODY_H - 1, TABLE_W, 1);
		return w;
	}

	/**
	 * Draws one tab. The border style is active if the tab is selected or hovered, and the icon
	 * comes from ICONS[category]. The selected tab's edge strip is 53 pixels wide instead of 50,
	 * and its top or bottom strip widens to 53 only for the first (0) or last (8) category.
	 */
	private static Sprite tab(int category, boolean activeCategory, boolean over) {
		boolean pl = activeCategory || over;
		int ec = activeCategory ? 53 : 50;
		int top = activeCategory && category == 0 ? 53 : 50;
		int bottom = activeCategory && category == 8 ? 53 : 50;
		Sprite w = OsrsChrome.canvas(TAB_W, TAB_H);
		Sprite c = new Sprite(TAB_W, TAB_H);
		OsrsChrome.solid(c, PLATE, 1, 0, TAB_W - 3, TAB_H - 3);
		OsrsChrome.fill(c, pl ? 8685 : 8688, 1 + 3, 2, ec, TAB_H - 4);
		OsrsChrome.fill(c, pl ? 8679 : 8682, 1 + 3, 0, top, 4);
		OsrsChrome.fill(c, pl ? 8691 : 8694, 1 + 3, TAB_H - 4, bottom, 4);
		OsrsChrome.fill(c, pl ? 8684 : 8687, 0, 1 + 3, 4, TAB_H - 8);
		OsrsChrome.fill(c, pl ? 8678 : 8681, 0, 0, 4, 4);
		OsrsChrome.fill(c, pl ? 8690 : 8693, 0, TAB_H - 4, 4, 4);
		// The panel is composed on its own sprite first, then painted onto the canvas before the
		// corner pieces and icon are painted over it.
		OsrsChrome.paint(w, c, 0, 0, 255);
		OsrsChrome.paint(w, pl ? 8661 : 8665, 3, 3, 255);
		OsrsChrome.paint(w, pl ? 8662 : 8666, TAB_W - 3 - 9, 3, 255);
		OsrsChrome.paint(w, pl ? 8663 : 8667, 3, TAB_H - 3 - 8, 255);
		OsrsChrome.paint(w, pl ? 8664 : 8668, TAB_W - 3 - 9, TAB_H - 3 - 8, 255);
		OsrsChrome.paint(w, ICONS[category], 16, 3, 255);
		return w;
	}

	/**
	 * Accepts any category and clamps it, so -3 gives 0 and 12 gives 8. Each call rebuilds all
	 * nine tab sprites.
	 */
	public static void set(int category, boolean ironman, String[] rows) {
		selected = Math.max(0, Math.min(8, category));

		for (int i = 0; i < CATEGORIES; i++) {
			RSInterface b = RSInterface.interfaceCache[FIRST_CATEGORY + i];
			boolean active = i == selected;
			b.sprite1 = b.sprite2 = tab(i, active, false);
			b.hoverSprite = active ? null : tab(i, false, true);
			// The selected tab loses its action, hover sprite and tooltip, so clicking the current
			// category does nothing.
			b.atActionType = active ? 0 : 1;
			// Category 8 shows "???" in its tooltip and heading unless ironman is true.
			String hcTab = i == 8 && !ironman ? "???" : FULL_NAMES[i];
			b.tooltip = active ? null : "View <col=ff9040>" + hcTab + " stats</col>";
		}

		String hcCategory = selected == 8 && !ironman ? "???" : SHORT_NAMES[selected];
		RSInterface.interfaceCache[CATEGORY_NAME].message = hcCategory;

		// Only the first 14 row strings are used. Stripes, labels and cells for unused rows are
		// hidden and cleared.
		int active = Math.min(MAX_ROWS, rows.length);
		for (int row = 0; row < MAX_ROWS; row++) {
			boolean visible = row < active;
			// The -1 limit keeps trailing empty cells, so "Kills|5|120" yields label "Kills" and
			// values "5", "120", "" and "".
			String[] cells = visible ? rows[row].split("\\|", -1) : new String[0];
			RSInterface.interfaceCache[FIRST_STRIPE + row].interfaceHidden = !visible;
			RSInterface label = RSInterface.interfaceCache[FIRST_LABEL + row];
			label.interfaceHidden = !visible;
			label.message = cells.length > 0 ? cells[0] : "";
			for (int column = 0; column < COLUMNS; column++) {
				RSInterface value = RSInterface.interfaceCache[FIRST_VALUE + row * COLUMNS + column];
				value.interfaceHidden = !visible;
				// cells[0] is the label, so column c reads cells[c + 1], and any missing cell
				// shows blank.
				value.message = column + 1 < cells.length ? cells[column + 1] : "";
			}		}

			RSInterface body = RSInterface.interfaceCache[BODY];
			int contentHeight = active * ROW_H;
			int scrollMax = BODY_H;
			// 14 rows need 280 pixels, over the 230-pixel body, so the body scrolls. Ten rows need
			// 200, so the range stays 230 and nothing scrolls. Each call also resets the view to
			// the top.
			body.scrollMax = Math.max(scrollMax, contentHeight);
			body.scrollPosition = 0;
			RSInterface.interfaceCache[DATA].height = Math.max(BODY_H, contentHeight);
	}

	/**
	 * Must run every frame while the screen is open. TfaUi.tick calls it when the open interface
	 * id equals ROOT, keeping the header and value cells aligned with the horizontal scrollbar.
	 */
	public static void tick() {
			int horizontalScroll = RSInterface.interfaceCache[HBAR].scrollPosition;
			RSInterface.interfaceCache[HEADER].scrollPosition = horizontalScroll;
			RSInterface.interfaceCache[DATA].scrollPosition = horizontalScroll;
		}

}
