package com.client.graphics.interfaces.builder.impl.toa;

import com.client.graphics.interfaces.RSInterface;

/**
 * TOA supply bundle claim panel: Life / Chaos / Power, three columns each
 * with an item grid and a Choose button.
 *
 * Layout:
 *
 *   Title        20, 30 "Supply Bundles"
 *   Close        471, 32
 *   Underlays    three columns at (25/176/327, y=50, 148x259)
 *   Headers      (99, 60) / (250, 60) / (401, 60)
 *   Item grids   3x2 at x=48/199/350, y=93
 *   Choose       centred in each column at y=270
 */
public class ToaSuppliesPanel extends ToaPanel {

	private static final int COLUMN_Y = 50;
	private static final int COLUMN_W = 148;
	private static final int COLUMN_H = 259;

	private static final String[] SECTIONS = {"Life", "Chaos", "Power"};
	private static final int[] COLUMN_X = {25, 176, 327};

	/**
	 * Column c uses offsets from 21 + 13c: box +0, header +3, grid +5, Choose +11 and its label
	 * +12. These constants follow that pattern (26, 39, 52 and 32, 45, 58).
	 */
	public static final int LIFE_CONTAINER = 26;
	public static final int CHAOS_CONTAINER = 39;
	public static final int POWER_CONTAINER = 52;

	public static final int LIFE_CLAIM = 32;
	public static final int CHAOS_CLAIM = 45;
	public static final int POWER_CLAIM = 58;

	private static final int[] CONTAINER = {LIFE_CONTAINER, CHAOS_CONTAINER, POWER_CONTAINER};
	private static final int[] CLAIM = {LIFE_CLAIM, CHAOS_CLAIM, POWER_CLAIM};
	private static final int[] CLAIM_LABEL = {LIFE_CLAIM + 1, CHAOS_CLAIM + 1, POWER_CLAIM + 1};

	public ToaSuppliesPanel() {
		super(SUPPLIES);
	}

	@Override
	public void build() {
		frame(FRAME_SUPPLIES, "Supply Bundles");

		for (int col = 0; col < SECTIONS.length; col++) {
			int fx = COLUMN_X[col];

			addBox(id(21 + col * 13), COLUMN_W, COLUMN_H, 1, BOX_BORDER, 0x211D17, 200);
			child(id(21 + col * 13), fx, COLUMN_Y);

			addText(id(24 + col * 13), 1, LABEL_GOLD, true, SECTIONS[col]);
			// Header centres at fx + 74, i.e. 99, 250 and 401.
			child(id(24 + col * 13), fx + COLUMN_W / 2, COLUMN_Y + 10);

			RSInterface.addItemContainer(id(CONTAINER[col]), 3, 2, 8, 8, false);
			child(id(CONTAINER[col]), fx + 23, 93);

			// fx + 14 with width 120 leaves 14 px on each side, centring the button in the
			// 148-wide column.
			textButton(CLAIM[col], CLAIM_LABEL[col], "Choose", fx + 14, 270, 120);
		}
	}
}
