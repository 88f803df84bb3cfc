package com.client.graphics.interfaces.builder.impl.toa;

import com.client.graphics.interfaces.RSInterface;

/**
 * TOA party list: frame, title, Refresh and "My Party" controls, an icon
 * header strip and seven hidden rows.
 *
 * Layout:
 *
 *   Title  20, 30 "Tombs of Amascut Party List"
 *   Close  471, 32
 *   Refresh / My Party buttons at y=62
 *   Header strip 471x30 at y=93
 *   Column icons at y=99
 *   Rows 471x24, stride 25, starting y=127
 *
 * Row children:
 *   0 stripe background
 *   1..4 text columns at offsets 3, 4 (leader, "View" action), 5, 9
 */
public class ToaPartyListPanel extends ToaPanel {

	private static final int ROW_X = 21;
	private static final int ROW_W = 471;
	private static final int ROW_H = 24;
	private static final int ROW_STRIDE = 25;

	public static final int FIRST_ROW = 32;
	/**
	 * Each row spans offsets rowOffset to rowOffset + 9, so a step of 10 packs rows back to back.
	 * Offsets 32, 42, ..., 92 give seven rows.
	 */
	public static final int ROW_STEP = 10;
	public static final int LAST_ROW = 92;

	public static final int LEADER_OFFSET = 4;

	private static final int[] HEADER_ICON = {5650, 5640, 5649, 5652};
	private static final int[] HEADER_X = {11, 93, 175, 414};

	private static final int[] COLUMN_OFFSET = {3, 4, 5, 9};
	private static final int[] COLUMN_X = {10, 86, 178, 410};

	public ToaPartyListPanel() {
		super(PARTY_LIST);
	}

	@Override
	public void build() {
		frame(FRAME_PARTY, "Tombs of Amascut Party List");
		textButton(18, 19, "Refresh", 20, 62, 92);
		textButton(20, 21, "My Party", 120, 62, 92);

		addBox(id(22), ROW_W, 30, 1, BOX_BORDER, 0x383127, 220);
		child(id(22), ROW_X, 93);
		for (int h = 0; h < HEADER_ICON.length; h++) {
			RSInterface.addSprite(id(23 + h), HEADER_ICON[h], ART + "ICON");
			child(id(23 + h), ROW_X + HEADER_X[h], 99);
		}

		// Rows start below the header strip (93 + 30 = 123). They step 25 for 24-high rows,
		// leaving a 1 px gap, so the seventh row is at y 277.
		int y = 127;
		for (int rowOffset = FIRST_ROW; rowOffset <= LAST_ROW; rowOffset += ROW_STEP) {
			RSInterface row = RSInterface.addInterfaceContainer(id(rowOffset), ROW_W, ROW_H, 0);
			// One stripe plus one text per column, filled as children 0 to 4 below.
			row.totalChildren(COLUMN_OFFSET.length + 1);
			row.interfaceHidden = true;
			child(id(rowOffset), ROW_X, y);

			addBox(id(rowOffset + 1), ROW_W, ROW_H, 1, BOX_BORDER, 0x3E362C, 220);
			row.child(0, id(rowOffset + 1), 0, 0);

			for (int i = 0; i < COLUMN_OFFSET.length; i++) {
				RSInterface text = addText(id(rowOffset + COLUMN_OFFSET[i]), 0, COLUMN_OFFSET[i] == LEADER_OFFSET ? WHITE : LABEL_GOLD, false, "");
				text.width = COLUMN_OFFSET[i] == LEADER_OFFSET ? 88 : 44;
				text.height = 14;
				// Only the leader column is white, 88 wide and offers "View".
				if (COLUMN_OFFSET[i] == LEADER_OFFSET) {
					text.actions = new String[] {"View"};
				}
				row.child(1 + i, id(rowOffset + COLUMN_OFFSET[i]), COLUMN_X[i], 4);
			}

			y += ROW_STRIDE;
		}
	}
}
