package com.client.graphics.interfaces.builder.impl.toa;

/**
 * TOA party view: Back and Apply buttons above the roster grid.
 */
public class ToaPartyViewPanel extends ToaRosterPanel {

	public static final int FIRST_ROW = 39;
	public static final int LAST_ROW = 104;

	public ToaPartyViewPanel() {
		super(PARTY_VIEW);
	}

	@Override
	public void build() {
		frame(FRAME_PARTY, "Tombs of Amascut - Party");
		textButton(18, 19, "Back", 20, 62, 76);
		textButton(20, 21, "Apply", 100, 62, 76);
		headerStrip(26, 100);
		// Rows begin at y 132, just under the header strip drawn at 100 with height 30.
		memberRows(FIRST_ROW, LAST_ROW, 132, null);
	}
}
