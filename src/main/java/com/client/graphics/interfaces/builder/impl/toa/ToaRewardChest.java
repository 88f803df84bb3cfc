/*
 * Builds the reward chest screen with ids counted from its own base: a dark full-size underlay,
 * the chest model, a row of three icon buttons plus a close button, and an item container. Each
 * button pairs a 36x36 hover sprite with an icon whose size is read from its loaded image and then
 * used to centre it.
 */
package com.client.graphics.interfaces.builder.impl.toa;

import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;

/**
 * TOA reward chest: a dark underlay, the chest model, an item container
 * and three icon buttons (bank-all, take-all, discard-all) plus close.
 *
 * Layout:
 *
 *   underlay box              0, 0, 512x334, alpha 150
 *   model                     130x130 at 236, 100
 *   buttons                   36x36 at x=146+0/40/80, y=231
 *   close button              146+120, 231
 *   item container            150, 103
 */
public class ToaRewardChest extends InterfaceBuilder {

	public static final int BASE = 62800;

	private static final String ART = "Interfaces/toa/";

	private static final int ROOT_X = 136;
	private static final int ROOT_Y = 57;

	private static final int UNDERLAY_ALPHA = 150;
	private static final int BUTTON_Y = 231;
	private static final int ICON_Y = 238;
	private static final int LAYER_X = 146;
	private static final int LAYER_Y = 96;
	private static final int LAYER_H = 171;

	public ToaRewardChest() {
		super(BASE);
	}

	@Override
	public void build() {
		addBox(id(1), 512, 334, 0, 0, 0x000000, UNDERLAY_ALPHA);
		child(id(1), 0, 0);

		RSInterface.addOsrsModel(id(3), 130, 130, 46277, 1060, 135, 267, 90);
		child(id(3), 236, 100);

		button(4, 5, 1227, 0, 4, "Bank-all");
		button(6, 7, 1226, 40, 42, "Take-all");
		button(8, 9, 1235, 80, 83, "Discard-all");
		closeButton(120);

		RSInterface.addItemContainer(id(10), 2, 4, 14, -2, false);
		child(id(10), 150, 103);
	}

	/**
	 * x places the button at LAYER_X + x, while padX places the icon's 29x22 centring area; e.g.
	 * Bank-all with a 21-pixel-wide icon lands at 146 + 4 + (29 - 21) / 2 = 154.
	 */
	private void button(int off, int iconOff, int icon, int x, int padX, String tip) {
		RSInterface.addHoverButton(id(off), ART + "ICON", 170, 36, 36, tip, 0, -1, 1);
		child(id(off), LAYER_X + x, BUTTON_Y);
		RSInterface.addSprite(id(iconOff), icon, ART + "ICON");
		RSInterface sprite = RSInterface.get(id(iconOff));
		// The size must be taken from the image before the icon is positioned, because the offsets
		// below use it.
		sprite.width = sprite.sprite1.myWidth;
		sprite.height = sprite.sprite1.myHeight;
		child(id(iconOff), LAYER_X + padX + (29 - sprite.width) / 2, ICON_Y + (22 - sprite.height) / 2);
	}

	private void closeButton(int x) {
		RSInterface.addHoverButton(id(11), ART + "ICON", 170, 36, 36, "Close", 0, -1, 3);
		child(id(11), LAYER_X + x, BUTTON_Y);
		RSInterface.addSprite(id(12), 0, ART + "CLOSE");
		RSInterface sprite = RSInterface.get(id(12));
		sprite.width = sprite.sprite1.myWidth;
		sprite.height = sprite.sprite1.myHeight;
		// Centres the cross on the button, e.g. a 16-pixel-wide image at x = 266 + 10 = 276.
		child(id(12), LAYER_X + x + (36 - sprite.width) / 2, BUTTON_Y + (36 - sprite.height) / 2);
	}

	private int id(int off) {
		return BASE + off;
	}
}
