/*
 * Lays out a fixed 240x220 chest window at (136, 57) for the interface builder base class. It adds
 * a frame sprite from OsrsChrome with a title and close button, two 3D models, three option
 * buttons each with an icon, and a two-by-four item container. Every child position is the window
 * origin plus an inner layer offset plus a per-element offset, so moving X, Y or LAYER_X/Y shifts
 * the whole group together.
 */
package com.client.graphics.interfaces.builder.impl.tfa;

import com.client.Sprite;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;

public class TfaChests extends InterfaceBuilder {

	/**
	 * Public ids, unlike the private ones below, can be referred to from other classes.
	 */
	public static final int ROOT = 45420;
	public static final int CONTAINER = 45421;
	public static final int MODEL = 45422;
	public static final int MODEL_UNIQUE = 45423;
	public static final int BANK_ALL = 45424;
	public static final int TAKE_ALL = 45425;
	public static final int DISCARD_ALL = 45426;
	private static final int FRAME = 45427;
	private static final int TITLE = 45428;
	private static final int CLOSE = 45429;
	private static final int FIRST_ICON = 45430;
	private static final int W = 240;
	private static final int H = 220;
	private static final int X = 136;
	private static final int Y = 57;
	private static final int TITLE_H = 24;
	private static final int TITLE_TOP = 6;
	private static final int COLUMNS = 2;
	private static final int ROWS = 4;
	private static final int ITEM_SIZE = 32;
	private static final int PAD_X = 14;
	private static final int PAD_Y = -3;
	private static final int STANDARD_MODEL = 62366;
	private static final int STANDARD_ZOOM = 1000;
	private static final int STANDARD_PITCH = 213;
	private static final int STANDARD_YAW = 81;
	private static final int STANDARD_LIFT = -160;
	private static final int UNIQUE_MODEL = 62364;
	private static final int UNIQUE_ZOOM = 1400;
	private static final int UNIQUE_PITCH = 201;
	private static final int UNIQUE_YAW = 309;
	private static final int UNIQUE_LIFT = 100;
	private static final int MODEL_SIZE = 130;
	private static final int MODEL_X = 90;
	private static final int MODEL_Y = 4;
	private static final int UNIQUE_X = 91;
	private static final int UNIQUE_Y = 7;
	private static final int ITEMS_X = 4;
	private static final int ITEMS_Y = 7;
	private static final int ITEMS_W = 92;
	private static final int ITEMS_H = 119;
	private static final int BUTTON_Y = 135;
	private static final int BUTTON_SIZE = 36;
	private static final int BUTTON_SPRITE = 170;
	private static final int ICON_Y = 142;
	private static final int ICON_W = 29;
	private static final int ICON_H = 22;
	private static final int ICON_INSET_Y = 7;
	private static final int CLOSE_X = 211;
	private static final int CLOSE_Y = 6;
	private static final int CLOSE_W = 26;
	private static final int CLOSE_H = 23;
	/**
	 * Inner layer origin relative to the window. Models, buttons, icons and items are all placed
	 * relative to this point.
	 */
	private static final int LAYER_X = 9;
	private static final int LAYER_Y = 39;
	private static final int LAYER_W = 222;
	private static final int LAYER_H = 171;
	private static final int HOVER_TRANSPARENCY = 100;
	/**
	 * Parallel arrays indexed by button: entry i of BUTTON_X, BUTTON_OPTIONS, ICON_SPRITE and
	 * ICON_X belongs to BUTTON_IDS[i].
	 */
	private static final int[] BUTTON_IDS = {DISCARD_ALL, BANK_ALL, TAKE_ALL};
	private static final int[] BUTTON_X = {0, 146, 186};
	private static final String[] BUTTON_OPTIONS = {"Discard-all", "Bank-all", "Take-all"};
	private static final int[] ICON_SPRITE = {1235, 1227, 1226};
	private static final int[] ICON_X = {3, 150, 188};
	private static final int ORANGE = 0xFF981F;

	public TfaChests() {
		super(ROOT);
	}

	@Override
	public void build() {
		addSprite(FRAME, OsrsChrome.frame(W, H));
		child(FRAME, X, Y);

		addText(TITLE, 2, ORANGE, true, "The Fractured Archive", true);
		// Centred title at x = 136 + 120 = 256. Its baseline y comes from a 24-pixel band starting
		// at 57 + 6 = 63.
		child(TITLE, X + W / 2, OsrsChrome.textY(2, Y + TITLE_TOP, TITLE_H));
		closeButton();

		RSInterface.addOsrsModel(MODEL, MODEL_SIZE, MODEL_SIZE, STANDARD_MODEL, STANDARD_ZOOM, STANDARD_PITCH, STANDARD_YAW, STANDARD_LIFT);
		// Example: the standard model sits at (136 + 9 + 90, 57 + 39 + 4) = (235, 100).
		child(MODEL, X + LAYER_X + MODEL_X, Y + LAYER_Y + MODEL_Y);

		RSInterface.addOsrsModel(MODEL_UNIQUE, MODEL_SIZE, MODEL_SIZE, UNIQUE_MODEL, UNIQUE_ZOOM, UNIQUE_PITCH, UNIQUE_YAW, UNIQUE_LIFT);
		// Starts hidden, so only the standard model shows until interfaceHidden is cleared for
		// this id.
		RSInterface.interfaceCache[MODEL_UNIQUE].interfaceHidden = true;
		child(MODEL_UNIQUE, X + LAYER_X + UNIQUE_X, Y + LAYER_Y + UNIQUE_Y);

		Sprite buttonSprite = OsrsChrome.sprite(BUTTON_SPRITE);
		// Opacity 256 - 100 = 156, so for an opaque button sprite the hover copy draws each pixel
		// with alpha 156.
		Sprite buttonHover = OsrsChrome.faded(BUTTON_SPRITE, 256 - HOVER_TRANSPARENCY);
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			RSInterface button = addButton(BUTTON_IDS[i], buttonSprite, BUTTON_OPTIONS[i], 1);
			button.hoverSprite = buttonHover;
			child(BUTTON_IDS[i], X + LAYER_X + BUTTON_X[i], Y + LAYER_Y + BUTTON_Y);

			// Icon ids run 45430 to 45432 and sit next to their buttons at the shared ICON_Y row.
			int icon = FIRST_ICON + i;
			addSprite(icon, OsrsChrome.sprite(ICON_SPRITE[i]));
			child(icon, X + LAYER_X + ICON_X[i], Y + LAYER_Y + ICON_Y);
		}

		addItemContainer(CONTAINER, COLUMNS, ROWS, PAD_X, PAD_Y, false);
		// Centres the grid in the 92-pixel item area: (92 - 2 * 32 - 14) / 2 = 7, giving x = 136 +
		// 9 + 4 + 7 = 156.
		child(CONTAINER, X + LAYER_X + ITEMS_X + (ITEMS_W - COLUMNS * ITEM_SIZE - PAD_X) / 2, Y + LAYER_Y + ITEMS_Y);
	}

	private void closeButton() {
		RSInterface close = addButton(CLOSE, OsrsChrome.sprite(OsrsChrome.CLOSE), "Close", 3);
		// The close button's width and height are set explicitly to 26x23 instead of keeping the
		// values addButton assigned.
		close.width = CLOSE_W;
		close.height = CLOSE_H;
		close.hoverSprite = OsrsChrome.sprite(OsrsChrome.CLOSE_HOVER);
		child(CLOSE, X + CLOSE_X, Y + CLOSE_Y);
	}
}
