package com.client.graphics.interfaces.builder.impl.toa;

import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;

/**
 * Common base for the Tombs of Amascut interface family.
 *
 * Provides the shared widget parts (frame with close button, tabs, text
 * buttons, labels and boxes), each addressed by an offset from the
 * panel's base id.
 */
public abstract class ToaPanel extends InterfaceBuilder {

	/** Directory every TOA sprite is served from. */
	protected static final String ART = "Interfaces/toa/";

	// Gold-on-dark text is the panel colour of the OSRS interface family.
	protected static final int TITLE_GOLD = 0xFF9900;     // frame headers
	protected static final int LABEL_GOLD = 0xFF981F;     // table text, footnotes
	protected static final int WHITE = 0xFFFFFF;
	protected static final int INACTIVE = 0x999999;
	protected static final int BOX_FILL = 0x312B23;
	protected static final int BOX_BORDER = 0x60574B;

	/** Frame sprite used by the party panels. */
	protected static final int FRAME_PARTY = 0;
	/** Frame sprite used by the supplies panel. */
	protected static final int FRAME_SUPPLIES = 2;

	protected static final int CONTENT_TOP = 86;
	protected static final int CONTENT_BOTTOM = 312;

	// Tab geometry shared by every tabbed panel: the TAB sprite is a
	// 100x19 frame with inactive/active states.
	protected static final int TAB_W = 100;
	protected static final int TAB_H = 19;
	protected static final int TAB_Y = 59;
	/**
	 * Slots sit 99 apart and tabs are 100 wide, so neighbours overlap by one pixel. The slot
	 * argument must be 0 to 3.
	 */
	protected static final int[] TAB_X = {19, 118, 217, 316};

	// Base interface ids of each panel.
	public static final int PARTY_VIEW = 61600;
	public static final int PARTY_LIST = 64330;
	public static final int APPLICANTS = 64200;
	public static final int MEMBERS = 64850;
	public static final int SUPPLIES = 62700;
	public static final int PARTY_OVERLAY = 62850;

	private final int base;

	protected ToaPanel(int base) {
		super(base);
		this.base = base;
	}

	/** Interface id for a widget slot relative to this panel's base. */
	protected int id(int offset) {
		return base + offset;
	}

	/** Frame with title and a close cross. */
	protected void frame(int frameType, String title) {
		// The frame takes offsets 1 and 11 to 14, so panels that call it must keep those free.
		RSInterface.addSprite(id(1), frameType, ART + "FRAME");
		child(id(1), 0, 0);
		addText(id(14), 1, TITLE_GOLD, false, title);
		child(id(14), 20, 30);

		// Offset 12 is named as this button's hover state, and both are placed at 471, 32 so the
		// hover sprite covers it.
		RSInterface.addHoverButton(id(13), ART + "CLOSE", 0, 16, 16, "Close Window", 0, id(12), 3);
		child(id(13), 471, 32);
		RSInterface.addHoveredButton(id(12), ART + "CLOSE", 0, 16, 16, id(11));
		child(id(12), 471, 32);
	}

	/**
	 * Horizontal tab placed at TAB_X[slot]. The active tab uses the second
	 * sprite frame and a white label.
	 */
	protected void tab(int buttonOffset, int labelOffset, String text, int slot, boolean active) {
		RSInterface.addHoverButton(id(buttonOffset), ART + "TAB", active ? 1 : 0, TAB_W, TAB_H, text, 0, id(buttonOffset), 1);
		child(id(buttonOffset), TAB_X[slot], TAB_Y);
		addText(id(labelOffset), 0, active ? WHITE : LABEL_GOLD, true, text);
		// The label is centred on the tab and sits 4 px below its top, e.g. slot 1 centres at 118
		// + 50 = 168.
		child(id(labelOffset), TAB_X[slot] + TAB_W / 2, TAB_Y + 4);
	}

	/** Gold-on-dark clickable button-text. */
	protected void textButton(int buttonOff, int labelOff, String text, int x, int y, int width) {
		RSInterface.addClickableText(id(buttonOff), "", text, defaultTextDrawingAreas, 0, LABEL_GOLD, false, true, width, 16);
		child(id(buttonOff), x, y);
		// The visible text is a separate centred label at x + width / 2. For example, a 76-wide
		// Refresh at x 20 centres at 58.
		addText(id(labelOff), 0, LABEL_GOLD, true, text);
		child(id(labelOff), x + width / 2, y + 2);
	}

	/** Plain left-aligned label, returned so callers can adjust it. */
	protected RSInterface label(int offset, int font, int colour, String text, int x, int y) {
		RSInterface l = addText(id(offset), font, colour, false, text);
		child(id(offset), x, y);
		return l;
	}

	/** Centred label, returned so callers can adjust it. */
	protected RSInterface centred(int offset, int font, int colour, String text, int x, int y) {
		RSInterface l = addText(id(offset), font, colour, true, text);
		child(id(offset), x, y);
		return l;
	}

	/** Bordered translucent box. */
	protected void panelBox(int offset, int x, int y, int w, int h) {
		addBox(id(offset), w, h, 1, BOX_BORDER, BOX_FILL, 190);
		child(id(offset), x, y);
	}
}
