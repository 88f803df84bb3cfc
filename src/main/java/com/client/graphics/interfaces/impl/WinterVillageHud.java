package com.client.graphics.interfaces.impl;

import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;

/**
 * Two-team score HUD: a shaded, framed panel with the team labels, their points, a footer line on each side and a
 * tug-of-war bar. The bar is an evil-coloured track with a good-coloured fill on top; the fill's width is set from
 * the "good/total" text the fill interface carries (see {@link #refresh()}).
 */
public final class WinterVillageHud {

	/** Root interface of the HUD. */
	public static final int ROOT = 64570;

	/** Tug-of-war bar: the good-side fill, the track behind it and its outline. */
	private static final int BAR = 64575, BAR_BACK = 64580, BAR_EDGE = 64581;

	/** Team name labels. */
	private static final int GOOD_LABEL = 64571, EVIL_LABEL = 64573;

	/** Points text and the left footer line. */
	private static final int GOOD_POINTS = 64572, EVIL_POINTS = 64574, TIMER = 64576;

	private static final int BACKGROUND = 64578, FRAME = 64579, SIDE = 64577;

	/** Font indices into the text drawing areas. */
	private static final int SMALL = 0, REGULAR = 1, BOLD = 2;

	private static final int GOOD = 0x6FDC6F, EVIL = 0xF0605A, CREAM = 0xE9DCC0;

	private static final int SHADE = 0x0A0D12, SHADE_TRANSPARENCY = 96, RIM = 0x51677A;
	private static final int EVIL_FILL = 0xB8352C;
	private static final int GOOD_FILL = 0x3E9F45;

	private static final int WIDTH = 244, HEIGHT = 55, TOP = 4, LEFT = 134;

	/** Inner margin keeping the bar and text inside the frame. */
	private static final int PAD = 7;

	private static final int LABEL_Y = 4, POINTS_Y = LABEL_Y + 13, FOOTER_Y = POINTS_Y + 25;

	/** Colour of the timer line. */
	private static final int ICE = 0xBFE6FF;

	private static final int BAR_WIDTH = 230, BAR_HEIGHT = 8, BAR_Y = FOOTER_Y - 12;

	/** Per-font vertical offset used when placing text. */
	private static final int[] CAP_TOP = {9, 10, 10};

	private static String barState;

	private WinterVillageHud() {
	}

	public static void build(TextDrawingArea[] f) {
		RSInterface root = RSInterface.addInterface(ROOT);
		// Adds room for the panel being drawn TOP pixels down.
		root.height = HEIGHT + 4;
		root.beforeDraw = WinterVillageHud::refresh;
		// Slots 0 to 10 are filled below; the count must match.
		root.totalChildren(11);

		RSInterface.addRectangle(BACKGROUND, WIDTH, HEIGHT, SHADE, SHADE_TRANSPARENCY, true);
		RSInterface.addRectangle(FRAME, WIDTH, HEIGHT, RIM, 0, false);

		// The tug-of-war bar: a black outline around the evil-coloured track, with the good-coloured fill on top
		// (its width set by refresh()).
		RSInterface.addRectangle(BAR_EDGE, BAR_WIDTH + 2, BAR_HEIGHT + 2, 0x000000, 0, false);
		RSInterface.addRectangle(BAR_BACK, BAR_WIDTH, BAR_HEIGHT, EVIL_FILL, 0, true);
		// Starts at half width until refresh() sizes it.
		RSInterface.addRectangle(BAR, BAR_WIDTH / 2, BAR_HEIGHT, GOOD_FILL, 0, true);

		int x = LEFT;
		root.child(0, BACKGROUND, x, TOP);
		root.child(1, FRAME, x, TOP);
		// The outline sits one pixel out on every side, matching its +2 size.
		root.child(2, BAR_EDGE, x + PAD - 1, TOP + BAR_Y - 1);
		root.child(3, BAR_BACK, x + PAD, TOP + BAR_Y);
		root.child(4, BAR, x + PAD, TOP + BAR_Y);

		left(root, 5, GOOD_LABEL, f, BOLD, GOOD, LABEL_Y, "Good Santa");
		right(root, 6, EVIL_LABEL, f, BOLD, EVIL, LABEL_Y, "Evil Santa");

		left(root, 7, GOOD_POINTS, f, REGULAR, CREAM, POINTS_Y, "");
		right(root, 8, EVIL_POINTS, f, REGULAR, CREAM, POINTS_Y, "");
		left(root, 9, TIMER, f, SMALL, ICE, FOOTER_Y, "");
		right(root, 10, SIDE, f, SMALL, CREAM, FOOTER_Y, "");
	}

	private static int left(RSInterface root, int slot, int id, TextDrawingArea[] f, int font, int color, int y, String text) {
		RSInterface.addText(id, text, f, font, color, false, true);
		RSInterface.interfaceCache[id].inkLeft = true;
		// Text y gets a per-font offset: CAP_TOP less that font's ascent.
		root.child(slot, id, LEFT + PAD, TOP + y + CAP_TOP[font] - f[font].ascent);
		return slot + 1;
	}

	private static int right(RSInterface root, int slot, int id, TextDrawingArea[] f, int font, int color, int y, String text) {
		RSInterface t = RSInterface.addText(id, 22, text, f, font, color);
		t.inkAligned = true;
		t.width = 0;
		// Anchored at the right inner edge with zero width, so inkAligned text lines up on that
		// edge.
		root.child(slot, id, LEFT + WIDTH - PAD, TOP + y + CAP_TOP[font] - f[font].ascent);
		return slot + 1;
	}

	/** Sizes the good-side fill from its "good/total" message; half the bar when the total is missing or zero. */
	private static void refresh() {
		RSInterface bar = RSInterface.interfaceCache[BAR];
		String state = bar.message == null ? "" : bar.message;
		// Skips the work while the text is unchanged. barState starts null and state is never
		// null, so the first call always sizes the bar.
		if (state.equals(barState))
			return;
		barState = state;

		int slash = state.indexOf('/');
		// Text with no slash, or parts that fail to parse, count as 0, which leads to the half-bar
		// fallback below.
		int x = slash < 0 ? 0 : parse(state.substring(0, slash));
		int y = slash < 0 ? 0 : parse(state.substring(slash + 1));
		if (y <= 0) {
			bar.width = BAR_WIDTH / 2;
			return;
		}

		// Rounded clamped * BAR_WIDTH / y.
		int clamped = Math.max(0, Math.min(y, x));
		// Rounds to the nearest pixel in integer math, with long so clamped * 460 cannot overflow.
		// Example: "1/3" gives (460 + 3) / 6 = 77, where the exact width is 76.67.
		bar.width = (int) ((clamped * (long) BAR_WIDTH * 2 + y) / (y * 2L));
	}

	private static int parse(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
