/*
 * Builds a small party overlay: a translucent background sprite, a centred title and an initially
 * empty centred text at offset MEMBERS.
 */
package com.client.graphics.interfaces.builder.impl.toa;

import com.client.graphics.interfaces.RSInterface;

/**
 * TOA party overlay: translucent background with a "Party" title and a
 * member list text.
 */
public class ToaPartyOverlayPanel extends ToaPanel {

	private static final int BACKGROUND_ALPHA = 155;
	private static final int BOX_X = 2;
	private static final int BOX_Y = 2;
	private static final int BOX_W = 120;
	private static final int TITLE_Y = 6;
	private static final int LIST_Y = 26;

	/**
	 * Offset of the list text, so its id is 62850 + 12.
	 */
	public static final int MEMBERS = 12;

	public ToaPartyOverlayPanel() {
		super(PARTY_OVERLAY);
	}

	@Override
	public void build() {
		RSInterface.addSpriteTransparent(id(10), RSInterface.imageLoader(0, ART + "OVERLAY"), BACKGROUND_ALPHA);
		child(id(10), BOX_X, BOX_Y);
		// Both texts centre on x = 2 + 120 / 2 = 62.
		centred(11, 2, TITLE_GOLD, "Party", BOX_X + BOX_W / 2, TITLE_Y);
		centred(12, 1, LABEL_GOLD, "", BOX_X + BOX_W / 2, LIST_Y);
	}
}
