/*
 * Builds a party-list window and keeps it in step with server data. build() lays out the frame,
 * five sortable column headers, a scrollable list of 45 preallocated row slots (each a background
 * rectangle, a click button and five text cells) and three action buttons. set() fills the slots
 * from pipe-separated strings, redraws the header arrows, hides unused slots and resizes the
 * scroll range, then calls tick(). tick() rebuilds the age cells and the pressed look of the
 * buttons from wall-clock time, so ages only advance when it is called again. All state is static,
 * and set and tick read ids from the interface cache that build() must fill first.
 */
package com.client.graphics.interfaces.builder.impl.tfa;

import com.client.Sprite;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;

/** Party list interface: a 484x328 OSRS-style window with 45 reusable row slots filled from server data. */
public class TfaPartyList extends InterfaceBuilder {

	/**
	 * A slot's base id is FIRST_ROW + slot * ROW_STRIDE, and the stride of 7 holds a rectangle, a
	 * button and five cells, so the slots span ids 45490 to 45804. The three action buttons take
	 * ids 45482, 45484 and 45486, with each label one id above.
	 */
	public static final int FIRST_ROW = 45490, COLUMNS = 5, MAX_ROWS = 45, ROW_STRIDE = 7,
			FIRST_HEADER = 45470, FIRST_BUTTON = 45482;
	private static final int ROOT = 45460, FRAME = 45461, TITLE = 45462, CLOSE = 45463,
			BODY = 45464, HEADER = 45465, HEADER_OUTER = 45466, HEADER_INNER = 45467,
			LIST_OUTER = 45468, LIST_INNER = 45469, LIST = 45480, EMPTY = 45481;
	/**
	 * Offsets within one row's stride of ids.
	 */
	private static final int ROW_RECT = 0, ROW_BUTTON = 1, ROW_FIRST_CELL = 2;
	private static final int W = 484, H = 328, X = 14, Y = 3,
			BUTTON_W = 116, BUTTON_H = 32, BUTTON_Y = H - 42;
	private static final int AREA_X = 10, AREA_Y = 39, AREA_W = W - AREA_X * 2;
	/**
	 * BODY_H works out to (328 - 42) - 4 - 39 = 243, so the body ends 4 pixels above the action
	 * buttons.
	 */
	private static final int HEADER_H = 33, BODY_H = BUTTON_Y - 4 - AREA_Y, CELL_H = 29,
			CELL_Y = AREA_Y + 2, ICON_TOP = 2;
	private static final int LIST_FRAME_Y = 71, LIST_FRAME_H = 211;
	private static final int LIST_Y = 73, LIST_H = 207, LIST_X = AREA_X + 2,
			LIST_W = 444, ROW_H = 20;
	private static final int ARROW_UP = 1050, ARROW_DOWN = 1051, ARROW_BOTTOM = 2, ARROW_DIM = 155, OPAQUE = 255;
	/**
	 * Header x positions are relative to the window, so cells subtract LIST_X when placed inside
	 * the list. For example, column 1 centres at 62 - 12 + 124 / 2 = 112.
	 */
	private static final int[] COLUMN_X = {12, 62, 186, 270, 392};
	private static final int[] COLUMN_W = {50, 124, 84, 122, 64};
	private static final int[] COLUMN_ICON = {8615, 8616, 8632, 8629, 8620};
	private static final String[] COLUMN_TOOLTIP = {"Sort by members", "Sort by leader name",
			"Sort by preferred completions", "Sort by mode", "Sort by age"};
	/**
	 * A sort code equal to a column's entry shows an up arrow, and the entry plus one shows a down
	 * arrow. For example, sort 5 marks column 1 as descending.
	 */
	public static final int[] SORT_ASCENDING = {0, 4, 16, 22, 12};

	private static final int[] BUTTON_X = {37, (W - BUTTON_W) / 2, W - BUTTON_W - 37};
	private static final String[] BUTTON_LABELS = {"Refresh", "My Party", "Friends/Clan Only"};
	/**
	 * The row values are opacities of a black fill, alternating by slot parity. HOVER_ROW is the
	 * opacity used while the row is hovered.
	 */
	private static final int EVEN_ROW = 0xf2, ODD_ROW = 0xe4, HOVER_ROW = 0xd2,
			HOVER_ARROW_DIM = 55, HOVER_ARROW_ACTIVE = 135, HOVER_ICON = 135;
	private static final int GREY = 0x9f9f9f, ORANGE = 0xff981f,
			OUTER = 0x0e0e0c, INNER = 0x474745, LOADING = 0x808080;
	private static final long PRESS_MILLIS = 1600;

	/**
	 * Raw age per slot as received in set, turned into a clock by tick.
	 */
	private static final int[] AGE_TICKS = new int[MAX_ROWS];
	private static final String[] buttonLabels = BUTTON_LABELS.clone();
	/**
	 * Time of each button's last press, starting at 0 so no button begins in the pressed state.
	 */
	private static final long[] pressedAt = new long[BUTTON_LABELS.length];
	private static int rows;
	/**
	 * Base time for the seconds elapsed since the last set call.
	 */
	private static long receivedAt;
	private static boolean filter;
	private static Sprite normalSkin, pressedSkin;

	public TfaPartyList() {
		super(ROOT);
	}

	@Override
	public void build() {
		addSprite(FRAME, OsrsChrome.frame(W, H));
		child(FRAME, X, Y);
		addText(TITLE, 2, ORANGE, true, "The Fractured Archive Party List", true);
		child(TITLE, X + W / 2, OsrsChrome.textY(2, 9, 24));
		addButton(CLOSE, OsrsChrome.sprite(535), "Close", 3).hoverSprite =
				OsrsChrome.sprite(536);
		child(CLOSE, W - 15, 9);

		rect(BODY, AREA_X, AREA_Y, AREA_W, BODY_H, 0, 230, true);
		rect(HEADER, AREA_X, AREA_Y, AREA_W, HEADER_H, 0, 235, true);
		rect(HEADER_OUTER, AREA_X, AREA_Y, AREA_W, HEADER_H, OUTER, 0, false);
		rect(HEADER_INNER, AREA_X + 1, AREA_Y + 1, AREA_W - 2, HEADER_H - 2, INNER, 0, false);
		rect(LIST_OUTER, AREA_X, LIST_FRAME_Y, AREA_W, LIST_FRAME_H, OUTER, 0, false);
		rect(LIST_INNER, AREA_X + 1, LIST_FRAME_Y + 1, AREA_W - 2, LIST_FRAME_H - 2, INNER, 0, false);

		for (int i = 0; i < COLUMNS; i++) {
			int button = FIRST_HEADER + i;
			addButton(button, headerSprite(i, -1, false), COLUMN_TOOLTIP[i], 1).hoverSprite =
					headerSprite(i, -1, true);
			child(button, X + COLUMN_X[i], Y + CELL_Y);
		}

		RSInterface list = addInterface(LIST);
		list.width = LIST_W;
		list.height = LIST_H;
		list.scrollMax = LIST_H;
		list.osrsScrollbar = true;
		// There are 45 * 7 row children plus one for the empty-list label, 316 in all.
		list.totalChildren(MAX_ROWS * ROW_STRIDE + 1);
		int child = 0;
		for (int slot = 0; slot < MAX_ROWS; slot++) {
			int id = FIRST_ROW + slot * ROW_STRIDE;
			int y = slot * ROW_H;
			addRectangle(id + ROW_RECT, LIST_W, ROW_H, 0, slot % 2 == 0 ? EVEN_ROW : ODD_ROW, true);
			RSInterface.interfaceCache[id + ROW_RECT].hoverOpacity = HOVER_ROW;
			list.child(child++, id + ROW_RECT, 0, y);
			// This invisible button covers the row rectangle at the same position to take the
			// click, and set replaces its action text with the leader's name.
			addNonSpriteButton(id + ROW_BUTTON, LIST_W, ROW_H, 0, null, new String[] { "View Party:" });
			list.child(child++, id + ROW_BUTTON, 0, y);
			for (int i = 0; i < COLUMNS; i++, child++) {
				id = FIRST_ROW + slot * ROW_STRIDE + ROW_FIRST_CELL + i;
				addText(id, 1, i == 4 ? GREY : ORANGE, true, "", true);
				// Each cell is centred under its header column and centred vertically within its
				// row.
				list.child(child, id, COLUMN_X[i] - LIST_X + COLUMN_W[i] / 2, OsrsChrome.textY(1, y, ROW_H));
			}
		}
		addText(EMPTY, 1, LOADING, true, "Loading...", true);
		list.child(child, EMPTY, LIST_W / 2, OsrsChrome.textY(1, 0, LIST_H));
		child(LIST, X + LIST_X, Y + LIST_Y);

		normalSkin = OsrsChrome.button(BUTTON_W, BUTTON_H, false);
		pressedSkin = OsrsChrome.button(BUTTON_W, BUTTON_H, true);
		for (int i = 0; i < BUTTON_LABELS.length; i++) {
			int index = i;
			// Ids step by two because each button's label takes the next id.
			int button = FIRST_BUTTON + i * 2;
			RSInterface b = addButton(button, normalSkin, BUTTON_LABELS[i], 1);
			b.hoverSprite = pressedSkin;
			// The copy to index is needed because the lambda can only capture an effectively final
			// variable.
			b.buttonListener = mouse -> press(index);
			child(button, X + BUTTON_X[i], Y + BUTTON_Y);
			addText(button + 1, 1, ORANGE, true, BUTTON_LABELS[i], true);
			child(button + 1, X + BUTTON_X[i] + BUTTON_W / 2, OsrsChrome.textY(1, Y + BUTTON_Y, BUTTON_H));
		}
		set(false, false, 1, new String[0]);
		RSInterface empty = RSInterface.interfaceCache[EMPTY];
		empty.textColor = LOADING;
		empty.message = "Loading...";
	}

	private void rect(int id, int x, int y, int w, int h, int colour, int opacity, boolean fill) {
		addRectangle(id, w, h, colour, opacity, fill);
		child(id, X + x, Y + y);
	}

	/**
	 * With arrow -1, a dimmed up arrow is drawn at opacity 155, or 55 on hover. A real arrow is
	 * drawn opaque, or at 135 on hover. The icon is centred near the top and fades to 135 on
	 * hover.
	 */
	private static Sprite headerSprite(int column, int arrow, boolean hover) {
		int w = COLUMN_W[column], h = CELL_H;
		Sprite s = OsrsChrome.canvas(w, h);
		Sprite icon = OsrsChrome.sprite(COLUMN_ICON[column]);
		if (icon != null)
			OsrsChrome.paint(s, icon, (w - icon.myWidth) / 2, ICON_TOP, hover ? HOVER_ICON : OPAQUE);
		Sprite a = OsrsChrome.sprite(arrow >= 0 ? arrow : ARROW_UP);
		OsrsChrome.paint(s, a, (w - a.myWidth) / 2, h - ARROW_BOTTOM - a.myHeight,
				arrow >= 0 ? (hover ? HOVER_ARROW_ACTIVE : OPAQUE) : (hover ? HOVER_ARROW_DIM : ARROW_DIM));
		return s;
	}

	public static void set(boolean hasOwnParty, boolean friendsOnly, int sort, String[] data) {
		filter = friendsOnly;
		buttonLabels[1] = hasOwnParty ? "My Party" : "Make Party";
		for (int i = 0; i < COLUMNS; i++) {
			int arrow = -1;
			if (sort == SORT_ASCENDING[i])
				arrow = ARROW_UP;
			else if (sort == SORT_ASCENDING[i] + 1)
				arrow = ARROW_DOWN;
			RSInterface header = RSInterface.interfaceCache[FIRST_HEADER + i];
			header.sprite1 = header.sprite2 = headerSprite(i, arrow, false);
			header.hoverSprite = headerSprite(i, arrow, true);
		}
		// Entries beyond 45 are dropped.
		rows = Math.min(MAX_ROWS, data.length);
		for (int slot = 0; slot < MAX_ROWS; slot++) {
			int base = FIRST_ROW + slot * ROW_STRIDE;
			boolean active = slot < rows;
			for (int offset = 0; offset < ROW_STRIDE; offset++)
				RSInterface.interfaceCache[base + offset].interfaceHidden = !active;
			if (!active)
				continue;
			// Row fields: leader|members|preferred|mode|age ticks
			String[] parts = data[slot].split("\\|", -1);
			String leader = field(parts, 0);
			RSInterface.interfaceCache[base + ROW_BUTTON].actions =
					new String[] { "View Party: <col=ff9040>" + leader + "</col>" };
			cell(base, 0, field(parts, 1));
			cell(base, 1, leader);
			String preferred = field(parts, 2);
			// An empty or zero preferred value is shown as a grey dash.
			if (preferred.isEmpty() || preferred.equals("0"))
				preferred = "<col=9f9f9f>-</col>";
			cell(base, 2, preferred);
			cell(base, 3, field(parts, 3));
			// Non-numeric ages become 0 through parse.
			AGE_TICKS[slot] = parse(field(parts, 4));
		}
		RSInterface list = RSInterface.interfaceCache[LIST];
		// The scroll range is at least the view height. For example, 15 rows give 300, so the
		// scroll position is clamped to at most 93.
		list.scrollMax = Math.max(LIST_H, rows * ROW_H);
		if (list.scrollPosition > list.scrollMax - LIST_H)
			list.scrollPosition = Math.max(0, list.scrollMax - LIST_H);
		RSInterface empty = RSInterface.interfaceCache[EMPTY];
		empty.textColor = ORANGE;
		empty.message = filter ? "You have no friends or clanmates in a party." :
				"No parties are currently listed.";
		// The message is shown only when no rows are active.
		empty.interfaceHidden = rows > 0;
		receivedAt = System.currentTimeMillis();
		tick();
	}

	private static void cell(int base, int column, String text) {
		RSInterface.interfaceCache[base + ROW_FIRST_CELL + column].message = text;
	}

	private static String field(String[] parts, int index) {
		return index < parts.length ? parts[index] : "";
	}

	private static int parse(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void press(int button) {
		pressedAt[button] = System.currentTimeMillis();
		tick();
	}

	public static void tick() {
		long now = System.currentTimeMillis();
		// Whole seconds since the data arrived; the division drops fractions.
		long since = (now - receivedAt) / 1000L;
		for (int slot = 0; slot < rows; slot++) {
			// 100 ticks are shown as 60 seconds
			long age = since + AGE_TICKS[slot] * 60L / 100L;
			long seconds = age % 60;
			RSInterface.interfaceCache[FIRST_ROW + slot * ROW_STRIDE + ROW_FIRST_CELL + 4]
					.message = age / 60 + ":" + (seconds < 10 ? "0" : "") + seconds;
		}
		for (int i = 0; i < BUTTON_LABELS.length; i++) {
			RSInterface button = RSInterface.interfaceCache[FIRST_BUTTON + i * 2];
			RSInterface label = RSInterface.interfaceCache[FIRST_BUTTON + i * 2 + 1];
			// For 1.6 seconds after a press, the button shows the pressed skin, switches
			// atActionType to 0 and replaces its label with a grey "...".
			boolean active = now - pressedAt[i] < PRESS_MILLIS;
			// While the friends filter is on, the third button stays in its pressed skin and loses
			// its hover sprite.
			boolean filterActive = i == 2 && filter;
			Sprite skin = active || filterActive ? pressedSkin : normalSkin;
			button.sprite1 = button.sprite2 = skin;
			button.hoverSprite = filterActive ? null : pressedSkin;
			button.atActionType = active ? 0 : 1;
			label.message = active ? "<col=7f7f7f>...</col>" : buttonLabels[i];
			button.tooltip = buttonLabels[i];
		}
	}
}
