package com.client.graphics.interfaces.impl;

import com.client.Sprite;
import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;

/**
 * The roll boards: Halloween's cauldron and Christmas's snowball board, built from one layout with their
 * own base id, sprite directory, title and colours.
 */
public final class RollBoardInterface {

	/** Base interface ids of the two boards. */
	private static final int CAULDRON = 64440;

	/**
	 * Cauldron offsets reach 64475, so the two boards' id ranges stay apart.
	 */
	private static final int XMAS = 64510;

	/** Child offsets from the board's base id. */
	private static final int BACKGROUND = 1;
	private static final int TITLE = 2;
	private static final int CURRENCY_LINE = 3;
	private static final int PROGRESS_LINE = 4;
	private static final int CONTAINER = 6;
	private static final int ACTION_BUTTON = 7;
	private static final int ACTION_LABEL = 8;
	/**
	 * Slot frames take offsets 10 to 30, one per grid slot, so COST_FRAME follows them directly.
	 */
	private static final int SLOT_FRAME = 10;
	private static final int COST_FRAME = 31;
	private static final int REWARD_FRAME = 32;
	private static final int COST_CONTAINER = 33;
	private static final int REWARD_CONTAINER = 34;
	private static final int ARROW = 35;

	/**
	 * These ids are fixed and not offset by base, so both boards place the same close widgets.
	 */
	private static final int CLOSE_BUTTON = 47902;
	private static final int CLOSE_BUTTON_HOVER = 47903;

	/** Grid size of the rolled items. */
	private static final int COLUMNS = 7;
	private static final int ROWS = 3;
	private static final int SLOTS = ROWS * COLUMNS;

	/** Footer: the cost slot, an arrow, then the reward slot. */
	private static final int COST_X = 106;
	/**
	 * REWARD_X is 198, and the arrow sits between the two slots at COST_X + 52.
	 */
	private static final int REWARD_X = COST_X + 92;
	private static final int BOTTOM_Y = 238;
	/** Offset of an item container inside its slot frame. */
	private static final int ITEM_INSET = 6;
	/** Spacing of the slot frames in the grid. */
	private static final int STEP_X = 50;
	private static final int STEP_Y = 48;
	private static final int LABEL_COLOUR = 0xF8F4E8;

	public static final RollBoardInterface HALLOWEEN = new RollBoardInterface(CAULDRON, "interfaces/hweencauldron",
			"The Great Cauldron", 0xFF9A1F, 0xFF9A1F);

	public static final RollBoardInterface CHRISTMAS = new RollBoardInterface(XMAS, "interfaces/xmasboard",
			"Snowball Roll Board", 0xBFE6FF, 0xE9DCC0);

	private final int base;

	private final String dir;

	private final String title;

	private final int titleColour;

	private final int textColour;

	private RollBoardInterface(int base, String dir, String title, int titleColour, int textColour) {
		this.base = base;
		this.dir = dir;
		this.title = title;
		this.titleColour = titleColour;
		this.textColour = textColour;
	}

	/** Builds the board's widgets and lays them out. */
	public void load(TextDrawingArea[] font) {
		RSInterface panel = RSInterface.addInterface(base);

		RSInterface.addNamedSprite(base + BACKGROUND, dir, "bg", false);
		RSInterface.addText(base + TITLE, title, font, 2, titleColour, true, true);
		RSInterface.addText(base + CURRENCY_LINE, "", font, 0, textColour, false, true);
		RSInterface.addText(base + PROGRESS_LINE, "", font, 0, textColour, false, true);

		Sprite well = RSInterface.loadNamedSprite(dir, "slot", false);
		for (int i = 0; i < SLOTS; i++) {
			RSInterface.addSprite(base + SLOT_FRAME + i, well);
		}

		RSInterface.addSprite(base + COST_FRAME, well);
		RSInterface.addSprite(base + REWARD_FRAME, well);
		RSInterface.addItemContainer(base + CONTAINER, COLUMNS, ROWS, 18, 16, false);
		RSInterface.addItemContainer(base + COST_CONTAINER, 1, 1, 0, 0, false);
		RSInterface.addItemContainer(base + REWARD_CONTAINER, 1, 1, 0, 0, false);
		RSInterface.addNamedSprite(base + ARROW, dir, "arrow", false);
		RSInterface.addNamedHoverSprites(base + ACTION_BUTTON, "Roll", dir, false, "button", "button_hover");
		RSInterface.addText(base + ACTION_LABEL, "Roll", font, 2, LABEL_COLOUR, true, true);
		// Counts the children set below: the background, 21 slot frames and 13 others, at indices
		// 0 to 34.
		RSInterface.setChildren(35, panel);

		// The frame first so everything else sits on it, then the slot frames and the grid.
		panel.child(0, base + BACKGROUND, 16, 17);
		int child = 1;
		for (int i = 0; i < SLOTS; i++) {
			// Slot i goes to column i % 7 and row i / 7. For example, slot 8 is placed at (134,
			// 140).
			panel.child(child++, base + SLOT_FRAME + i, i % COLUMNS * STEP_X + 84, i / COLUMNS * STEP_Y + 92);
		}
		// The grid sits ITEM_INSET past the first slot frame at (84, 92).
		panel.child(child++, base + CONTAINER, 90, 98);
		int line = 77;
		panel.child(child++, base + TITLE, 256, 59);
		panel.child(child++, base + CURRENCY_LINE, 84, line);
		panel.child(child++, base + PROGRESS_LINE, 330, line);
		panel.child(child++, base + COST_FRAME, COST_X, BOTTOM_Y);
		panel.child(child++, base + COST_CONTAINER, COST_X + ITEM_INSET, BOTTOM_Y + ITEM_INSET);
		panel.child(child++, base + ARROW, COST_X + 52, BOTTOM_Y + 12);
		panel.child(child++, base + REWARD_FRAME, REWARD_X, BOTTOM_Y);
		panel.child(child++, base + REWARD_CONTAINER, REWARD_X + ITEM_INSET, BOTTOM_Y + ITEM_INSET);
		panel.child(child++, base + ACTION_BUTTON, 264, 246);
		panel.child(child++, base + ACTION_LABEL, 336, 253);
		panel.child(child++, CLOSE_BUTTON, 446, 58);
		// This is the last index, 34, so there is no post-increment. The hover entry comes after
		// the button and so is drawn above it.
		panel.child(child, CLOSE_BUTTON_HOVER, 446, 58);
	}

}
