/*
 * Lays out a fixed shop screen: a frame with title and close button, three translucent panels, a
 * 4x3 grid of item tiles with hidden orange outlines, an item container and price strings over
 * that grid, text for the item info and credit total, and four buy buttons. build() only creates
 * the components and initial text. Each of the buy and close buttons gets its own mouseover layer,
 * which shows when the pointer is over it.
 */
package com.client.graphics.interfaces.builder.impl.tfa;

import com.client.Client;
import com.client.Sprite;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;

/**
 * TFA Supplies shop: an item grid with prices, an info panel, a credits panel
 * and a row of buy buttons.
 */
public class TfaSuppliesShop extends InterfaceBuilder {

	public static final int ROOT = 46380;
	/**
	 * Frame origin. Most children are placed relative to X and Y, but the item container and price
	 * strings use GRID_X directly.
	 */
	private static final int X = 16, Y = 10;
	private static final int W = 480, H = 314, PANEL_Y = 35;

	private static final int FRAME = ROOT + 1;
	private static final int TITLE = ROOT + 2;
	private static final int TITLE_Y = 11;
	private static final int CLOSE = ROOT + 3;
	private static final int CLOSE_W = 26, CLOSE_H = 23, CLOSE_X = 451, CLOSE_Y = 6;
	private static final int CLOSE_HOVER = ROOT + 4;
	private static final int CLOSE_HOVER_SPRITE = ROOT + 5;
	private static final int LIST_FILL = ROOT + 6;
	private static final int LIST_BORDER = ROOT + 7;
	private static final int INFO_FILL = ROOT + 8;
	private static final int INFO_BORDER = ROOT + 9;
	private static final int POINTS_FILL = ROOT + 10;
	private static final int POINTS_BORDER = ROOT + 11;
	private static final int POINTS_TITLE = ROOT + 14;
	public static final int CREDITS = ROOT + 15;
	public static final int FIRST_TILE = ROOT + 16;
	public static final int TILES = 12;
	public static final int CONTAINER = ROOT + 30;
	public static final int PRICES = ROOT + 31;
	public static final int INFO_TITLE = ROOT + 12;
	public static final int INFO_BODY = ROOT + 13;
	public static final int FIRST_BUY = ROOT + 32;
	private static final int FIRST_BUY_HOVER = ROOT + 36;
	private static final int FIRST_BUY_HOVER_FILL = ROOT + 40;
	private static final int FIRST_BUY_LABEL = ROOT + 44;
	public static final int FIRST_HIGHLIGHT = ROOT + 50;

	private static final int COLUMNS = 4;
	private static final int LIST_X = 12, COLUMN_W = 225, RIGHT_X = 243;
	private static final int COLUMN_H = 261, INFO_H = 161, POINTS_Y = 202, POINTS_H = 44;
	private static final int TILE_W = 50, TILE_H = 54, TILE_STEP_X = 51, TILE_STEP_Y = 56;
	private static final int BUTTONS_Y = POINTS_Y + POINTS_H + 6;
	private static final int ROWS = 3;
	private static final int TEXT_INSET = 8;
	private static final int GRID_X = 23;
	private static final int GRID_Y = 43;
	private static final int BUTTON_W = 54, BUTTON_H = 40, BUTTON_STEP = 57;
	private static final int ICON_X = 9, ICON_Y = 4;
	private static final int PANEL_OPACITY = 200;
	private static final int PANEL_COLOUR = 0;
	private static final int HOVER_OPACITY = 230;
	private static final int WHITE = 0xFFFFFF;
	private static final int ORANGE = 0xFF981F;
	private static final int PRICE_BASELINE = 50;
	public static final String[] BUY_LABELS = {"Buy 1", "Buy 5", "Buy 10", "Buy 50"};

	public TfaSuppliesShop() {
		super(ROOT);
	}

	@Override
	public void build() {
		addSprite(FRAME, OsrsChrome.frame(W, H));
		child(FRAME, X, Y);
		addText(TITLE, 2, ORANGE, true, "Alliance Supplies", true);
		child(TITLE, X + W / 2, Y + TITLE_Y);
		closeButton();
		panel(LIST_FILL, LIST_BORDER, LIST_X, PANEL_Y, COLUMN_W, COLUMN_H);
		panel(INFO_FILL, INFO_BORDER, RIGHT_X, PANEL_Y, COLUMN_W, INFO_H);
		panel(POINTS_FILL, POINTS_BORDER, RIGHT_X, POINTS_Y, COLUMN_W, POINTS_H);

		Sprite tile = OsrsChrome.box(TILE_W, TILE_H, true);
		for (int i = 0; i < TILES; i++) {
			int id = FIRST_TILE + i;
			addSprite(id, tile);
			// Tile i goes in column i % 4 and row i / 4, so tile 5 lands at (16+23+51, 10+43+56) =
			// (90, 109).
			child(id, X + GRID_X + i % COLUMNS * TILE_STEP_X, Y + GRID_Y + i / COLUMNS * TILE_STEP_Y);
		}

		for (int i = 0; i < TILES; i++) {
			int id = FIRST_HIGHLIGHT + i;
			// Highlights start hidden and sit one pixel inside their tile at 48x52.
			addRectangle(id, TILE_W - 2, TILE_H - 2, ORANGE, 0, false);
			RSInterface.interfaceCache[id].interfaceHidden = true;
			child(id, X + GRID_X + 1 + i % COLUMNS * TILE_STEP_X, Y + GRID_Y + 1 + i / COLUMNS * TILE_STEP_Y);
		}

		RSInterface container = addItemContainer(CONTAINER, COLUMNS, ROWS,
				TILE_W - 31, TILE_STEP_Y - 32, false, new String[]{"Select", "Buy 1", "Buy 5", "Buy 10"});
		container.showSingleAmounts = true;
		child(CONTAINER, GRID_X + 25, GRID_Y + 14);

		addHorizontalStringContainer(PRICES, COLUMNS, TILE_W - 31, TILE_STEP_Y - 32,
				Client.instance.newSmallFont, true, true, ORANGE, null);
		// The price row uses the same column count and padding as the container, so each price
		// falls under its item.
		child(PRICES, GRID_X + 41, Y + GRID_Y + PRICE_BASELINE);

		addText(INFO_TITLE, 2, ORANGE, true, "Alliance Supplies", true);
		child(INFO_TITLE, X + RIGHT_X + COLUMN_W / 2, PANEL_Y + 18);

		RSInterface info = addText(INFO_BODY, 0, ORANGE, true, "", true);
		info.width = COLUMN_W - 2 * TEXT_INSET;
		// The text box is the panel width minus 8 pixels on each side (209), and text wraps at
		// that width.
		info.wrapWidth = info.width;
		child(INFO_BODY, X + RIGHT_X + TEXT_INSET, PANEL_Y + 40);

		addText(POINTS_TITLE, 2, ORANGE, true, "Supply Credits", true);
		child(POINTS_TITLE, X + RIGHT_X + COLUMN_W / 2, POINTS_Y + 14);
		addText(CREDITS, 3, ORANGE, true, "0", true);
		child(CREDITS, X + RIGHT_X + COLUMN_W / 2, POINTS_Y + 32);

		Sprite button = OsrsChrome.box(BUTTON_W, BUTTON_H, true);
		for (int i = 0; i < BUY_LABELS.length; i++) {
			// Buttons step 57 pixels from the right panel's left edge, so "Buy 50" spans x 430 to
			// 484. All buttons sit at the fixed y 264.
			int x = X + RIGHT_X + i * BUTTON_STEP;
			int id = FIRST_BUY + i;
			RSInterface b = addButton(id, button, BUY_LABELS[i], 1);
			b.mOverInterToTrigger = FIRST_BUY_HOVER + i;
			child(id, x, 264);

			RSInterface hover = addInterface(FIRST_BUY_HOVER + i);
			hover.width = BUTTON_W;
			hover.height = BUTTON_H;
			hover.isMouseoverTriggered = true;
			hover.totalChildren(1);
			int fill = FIRST_BUY_HOVER_FILL + i;
			// The hover fill is 4 pixels inside the button on every side, so it measures 46x32.
			addRectangle(fill, BUTTON_W - 8, BUTTON_H - 8, WHITE, HOVER_OPACITY, true);
			hover.child(0, fill, 4, 4);
			child(FIRST_BUY_HOVER + i, x, 264);

			int label = FIRST_BUY_LABEL + i;
			addText(label, 0, ORANGE, true, BUY_LABELS[i], true);
			// The label is centred horizontally and moved 7 pixels above the button's middle.
			child(label, x + BUTTON_W / 2, 264 + BUTTON_H / 2 - 7);
		}
	}

	/**
	 * Places a translucent fill and a box border at the same frame-relative position and size. The
	 * fill is added first.
	 */
	private void panel(int fill, int border, int x, int y, int w, int h) {
		addRectangle(fill, w, h, PANEL_COLOUR, PANEL_OPACITY, true);
		child(fill, X + x, Y + y);
		addSprite(border, OsrsChrome.box(w, h, false));
		child(border, X + x, Y + y);
	}

	/**
	 * Hover for the close button uses a mouseover-triggered layer holding the hover sprite, rather
	 * than the button's hoverSprite field used in the stats screen.
	 */
	private void closeButton() {
		RSInterface close = addButton(CLOSE, OsrsChrome.sprite(535), "Close", 3);
		close.width = CLOSE_W;
		close.height = CLOSE_H;
		close.mOverInterToTrigger = CLOSE_HOVER;
		child(CLOSE, X + CLOSE_X, Y + CLOSE_Y);

		RSInterface hover = addInterface(CLOSE_HOVER);
		hover.width = CLOSE_W;
		hover.height = CLOSE_H;
		hover.isMouseoverTriggered = true;
		hover.totalChildren(1);
		addSprite(CLOSE_HOVER_SPRITE, OsrsChrome.sprite(536));
		hover.child(0, CLOSE_HOVER_SPRITE, 0, 0);
		child(CLOSE_HOVER, X + CLOSE_X, Y + CLOSE_Y);
	}
}
