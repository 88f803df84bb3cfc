package com.client.graphics.interfaces.builder.impl.toa;

import com.client.graphics.interfaces.RSInterface;

/**
 * Shared roster grid used by the party view, members page and applicants
 * page: an icon header strip and hidden rows, each with a stripe
 * background and nine text columns.
 */
public abstract class ToaRosterPanel extends ToaPanel {

	protected static final int ROW_X = 21;
	protected static final int ROW_W = 471;
	protected static final int ROW_H = 24;
	protected static final int ROW_STRIDE = 25;
	/**
	 * Each row uses rowOffset, +1 for the stripe and +3 to +11 for the nine columns. A step of 13
	 * keeps rows from sharing ids, and rows 48 to 113 give six rows.
	 */
	protected static final int ROW_STEP = 13;

	private static final int[] HEADER_ICON = {5640, 5641, 5642, 5643, 5644, 5645, 5646, 5647, 5648};
	private static final int[] HEADER_X = {39, 105, 135, 165, 195, 225, 255, 285, 315};

	protected static final int[] COLUMN_X = {18, 102, 134, 164, 196, 227, 253, 285, 316};

	protected ToaRosterPanel(int base) {
		super(base);
	}

	/** Dark header ribbon with nine icons. */
	protected void headerStrip(int containerId, int y) {
		addBox(id(containerId), ROW_W, 30, 1, BOX_BORDER, 0x383127, 220);
		child(id(containerId), ROW_X, y);
		for (int i = 0; i < HEADER_ICON.length; i++) {
			RSInterface.addSprite(id(containerId + 3 + i), HEADER_ICON[i], ART + "ICON");
			child(id(containerId + 3 + i), HEADER_X[i] + ROW_X, y + 7);
		}
	}

	/** Roster rows from offset first to last; the first column can carry actions. */
	protected void memberRows(int first, int last, int y, String[] firstColumnActions) {
		for (int rowOffset = first; rowOffset <= last; rowOffset += ROW_STEP) {
			RSInterface row = RSInterface.addInterfaceContainer(id(rowOffset), ROW_W, ROW_H, 0);
			row.totalChildren(COLUMN_X.length + 1);
			row.interfaceHidden = true;
			child(id(rowOffset), ROW_X, y);

			addBox(id(rowOffset + 1), ROW_W, ROW_H, 1, BOX_BORDER, 0x3E362C, 220);
			row.child(0, id(rowOffset + 1), 0, 0);

			for (int i = 0; i < COLUMN_X.length; i++) {
				RSInterface text = addText(id(rowOffset + 3 + i), 0, WHITE, false, "");
				// The first column holds the name and gets 80 px. Each of the other eight gets 28.
				text.width = i == 0 ? 80 : 28;
				text.height = 14;
				if (i == 0 && firstColumnActions != null) {
					text.actions = firstColumnActions;
				}
				row.child(1 + i, id(rowOffset + 3 + i), COLUMN_X[i], 4);
			}

			y += ROW_STRIDE;
		}
	}
}
