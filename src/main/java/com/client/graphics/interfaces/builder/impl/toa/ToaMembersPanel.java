/*
 * Builds the Members page: the same roster layout as the applicants page, but with the Members tab
 * active, no hint label and no actions on the name column.
 */
package com.client.graphics.interfaces.builder.impl.toa;

/**
 * TOA "Members" panel: the roster grid without actions on the name column.
 */
public class ToaMembersPanel extends ToaRosterPanel {

	public static final int FIRST_ROW = 48;
	public static final int LAST_ROW = 113;

	public ToaMembersPanel() {
		super(64850);
	}

	@Override
	public void build() {
		frame(FRAME_PARTY, "Party of -");

		tab(23, 27, "Members", 0, true);
		tab(24, 28, "Applicants", 1, false);
		tab(26, 30, "Summary", 2, false);

		textButton(18, 19, "Refresh", 20, 276, 76);
		textButton(21, 22, "Create Party", 100, 276, 106);

		headerStrip(35, 88);
		// Offsets 48, 61, 74, 87, 100 and 113 make six rows.
		memberRows(FIRST_ROW, LAST_ROW, 120, null);
	}
}
