/*
 * Builds the Applicants page: the shared frame, tabs with Applicants active, the buttons, a hint
 * label and six hidden roster rows whose name column offers Accept and Reject.
 */
package com.client.graphics.interfaces.builder.impl.toa;

/**
 * TOA "Applicants" panel: the roster grid with Accept/Reject actions on
 * the player name column.
 */
public class ToaApplicantsPanel extends ToaRosterPanel {

	public static final int FIRST_ROW = 48;
	public static final int LAST_ROW = 113;
	/**
	 * The name text id is base + row offset + 3, e.g. 64200 + 48 + 3 = 64251.
	 */
	public static final int NAME_OFFSET = 3;

	public ToaApplicantsPanel() {
		super(64200);
	}

	@Override
	public void build() {
		frame(FRAME_PARTY, "Applicants");

		tab(23, 27, "Members", 0, false);
		tab(24, 28, "Applicants", 1, true);
		tab(26, 30, "Summary", 2, false);

		textButton(18, 19, "Refresh", 20, 276, 76);
		textButton(21, 22, "Create Party", 100, 276, 106);

		label(31, 0, LABEL_GOLD, "Right-click a name to accept or reject.", 212, 276);

		headerStrip(35, 88);
		memberRows(FIRST_ROW, LAST_ROW, 120, new String[]{"Accept", "Reject"});
	}
}
