/*
 * Draws a two-part special attack bar over a weapon interface's special attack button, plus a
 * small charge bar under an orb, all driven by one packed client setting. Each call re-reads that
 * setting: the low five bits hold offhand charges, bits 5-6 the mode, bit 7 the selected flag and
 * bits 8-15 the weapon's cost threshold. Callers check replaces() to decide whether a container
 * gets this bar. They then call draw() to paint the weapon and offhand halves, and hovered() to
 * map the mouse to a half using the same left() and top() layout.
 */
package com.client.graphics.interfaces.impl;

import com.client.Client;
import com.client.Rasterizer2D;
import com.client.Sprite;
import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;

public final class RondacheSpecBar {
	public static final int CONFIG = 16438;
	public static final int SHIELD_ICON = 8605;
	public static final int NONE = 0;
	public static final int MODE_NONE = 0;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_SPLIT = 2;
	public static final int WEAPON_HALF = 1;
	public static final int OFFHAND_HALF = 2;
	public static final int MAX_CHARGES = 20;

	/**
	 * Container ids whose special bar is swapped for this split bar; replaces() matches only these
	 * ids.
	 */
	private static final int[] BAR_CONTAINERS = {7474, 7499, 7549, 7574, 7599, 7624, 7649, 7674, 7699, 7800, 8493, 12323};

	private static final int FONT = 0;
	private static final int WIDTH = 170;
	/**
	 * Each half is 83 px wide with a 4 px gap, so the offhand half spans left+87 to left+170,
	 * ending exactly at WIDTH.
	 */
	private static final int HALF = 83;
	private static final int HEIGHT = 28;
	private static final int BAR_WIDTH = 58;
	private static final int BAR_HEIGHT = 12;
	private static final int OUTLINE_HEIGHT = BAR_HEIGHT + 2;
	private static final int TEXT_Y = 1;
	private static final int TEXT_IDLE = 16;
	private static final int TEXT_SELECTED = 0xFFFF00;
	private static final int BAR_EMPTY = 0x730606;
	private static final int BAR_READY = 0x397D3B;
	private static final int BAR_SHORT = 0x00326B;
	private static final int BAR_OUTLINE = 0x2C2A23;
	private static final int FRAME_SIZE = 28;
	private static final int WEAPON_ICON = 1610;
	private static final int ORB_OFF = 1607;
	private static final int ORB_ON = 1608;
	private static final int ORB_SIZE = 26;
	private static final int ORB_FRAME = 8603;
	private static final int ORB_UNAVAILABLE = 3575;
	private static final int WEAPON_BAR_X = 23;
	private static final int OFFHAND_BAR_X = 2;
	private static final int ORB_BAR_BACK = 0x4C4338;
	private static final int ORB_BAR_READY = 0x46B64A;
	private static final int ORB_BAR_SHORT = 0x046DB8;
	private static final int ORB_BAR_SELECTED = 0xFFFF00;
	private static final int ORB_BAR_BORDER = 0x322B19;
	private static final int ORB_BAR_WIDTH = 33;
	private static final int ORB_BAR_HEIGHT = 4;
	private static final int ORB_BAR_FIXED_Y = 1;
	private static final int ORB_BAR_SEGMENTS = 4;
	private static final int OFFHAND_TEXT_X = 4;
	private static final int WEAPON_TEXT_X = 21;
	private static final int CHARGE_MASK = 0x1f;
	private static final int WEAPON_COST_SHIFT = 8;
	private static final int WEAPON_COST_MASK = 0xff;
	private static final int MODE_SHIFT = 5;
	private static final int MODE_MASK = 0x3;
	private static final int SELECTED_SHIFT = 7;
	private static final int MIN_CHARGES = 10;
	private static final int ORB_HEIGHT = 34;

	private RondacheSpecBar() {}

	/**
	 * With no client or settings this returns 0, so every decoded field reads as mode none, zero
	 * charges and not selected.
	 */
	private static int value() {
		Client client = Client.instance;
		return client == null || client.variousSettings == null ? NONE : client.variousSettings[CONFIG];
	}

	public static int mode() {
		// Example: a setting of 13004 (50<<8 | 128 | 64 | 12) decodes to mode 2, selected, 12
		// charges and a weapon cost of 50.
		return (value() >> MODE_SHIFT) & MODE_MASK;
	}

	public static int charges() {
		return value() & CHARGE_MASK;
	}

	public static boolean selected() {
		return ((value() >> SELECTED_SHIFT) & 1) == 1;
	}

	private static int weaponCost() {
		return (value() >> WEAPON_COST_SHIFT) & WEAPON_COST_MASK;
	}

	/**
	 * The menu label flips with the selected bit, so it always offers the opposite of the current
	 * state.
	 */
	public static String offhandOption() {
		return (selected() ? "Deactivate Offhand" : "Use Offhand") + " @gre@Special Attack";
	}

	public static boolean replaces(RSInterface rsi) {
		if(rsi == null || mode() != MODE_SPLIT) {
			return false;
		}
		for(int barId : BAR_CONTAINERS) {
			if(rsi.id == barId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only direct children are scanned, unlike weaponButton, which also searches nested
	 * containers.
	 */
	private static int anchorIndex(RSInterface rsi) {
		if(rsi.children == null) {
			return -1;
		}
		for(int i = 0; i < rsi.children.length; i++) {
			if(specialButton(RSInterface.interfaceCache[rsi.children[i]])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A button qualifies when its action type is 1 and its tooltip contains "special attack" in
	 * any letter case.
	 */
	private static boolean specialButton(RSInterface rsi) {
		return rsi != null && rsi.atActionType == 1 && rsi.tooltip != null && rsi.tooltip.toLowerCase().contains("special attack");
	}

	/**
	 * Centres the 170 px bar on the special button, or on the whole container if no button is
	 * found. Example: childX 10 and button width 150 give x + 10 + (-20/2) = x.
	 */
	private static int left(RSInterface rsi, int x) {
		int anchor = anchorIndex(rsi);
		if(anchor < 0) {
			return x + (rsi.width - WIDTH) / 2;
		}
		RSInterface button = RSInterface.interfaceCache[rsi.children[anchor]];
		return x + rsi.childX[anchor] + (button.width - WIDTH) / 2;
	}

	private static int top(RSInterface rsi, int y) {
		int anchor = anchorIndex(rsi);
		if(anchor < 0) {
			return y + (rsi.height - HEIGHT) / 2;
		}
		RSInterface button = RSInterface.interfaceCache[rsi.children[anchor]];
		return y + rsi.childY[anchor] + (button.height - HEIGHT) / 2;
	}

	/**
	 * The weapon half shows the caller's percentage out of 100 against the setting's cost. The
	 * offhand half shows charges out of 20 against a 10-charge minimum.
	 */
	public static void draw(RSInterface rsi, int x, int y, int weaponCharges, boolean weaponActive) {
		int left = left(rsi, x);
		int top = top(rsi, y);
		drawHalf(left, top, false, weaponCharges, 100, weaponCost(), weaponActive, weaponCharges + "%", WEAPON_ICON);
		int offhandCharges = charges();
		drawHalf(left + HALF + 4, top, true, offhandCharges, MAX_CHARGES, MIN_CHARGES, selected(), offhandCharges + "/" + MAX_CHARGES, SHIELD_ICON);
	}

	private static void drawHalf(int x, int y, boolean shield, int charges, int maximum, int threshold, boolean selected, String text, int icon) {
		boolean ready = charges >= threshold;
		// The offhand half puts its orb on the right at x+55 with the bar at x+2, while the weapon
		// half puts its orb on the left with the bar at x+23.
		int orbX = shield ? x + 55 : x;
		int sprayX = shield ? x + 56 : x + 1;
		int barX = x + (shield ? OFFHAND_BAR_X : WEAPON_BAR_X);
		int barY = y + 8;
		// Example: 12 of 20 charges give 12*58/20 = 34 px. The clamp keeps out-of-range charges
		// inside 0..58.
		int width = Math.max(0, Math.min(BAR_WIDTH, charges * BAR_WIDTH / maximum));
		// Paint order matters: the red background goes first, then the fill, then an outline one
		// px above the bar and two px taller than it, framing both.
		Rasterizer2D.drawBox(barX, barY, BAR_WIDTH, BAR_HEIGHT, BAR_EMPTY);
		if(width > 0) {
			Rasterizer2D.drawBox(barX, barY, width, BAR_HEIGHT, ready ? BAR_READY : BAR_SHORT);
		}
		Rasterizer2D.drawBoxOutline(barX, y + 7, BAR_WIDTH, OUTLINE_HEIGHT, BAR_OUTLINE);
		TextDrawingArea font = RSInterface.defaultTextDrawingAreas[FONT];
		// Centres the text's ascent inside the 28 px frame; the baseline passed on is that top
		// plus the ascent.
		int centeredY = y + TEXT_Y + (FRAME_SIZE - font.ascent) / 2;
		font.drawCentredText(selected ? TEXT_SELECTED : TEXT_IDLE, x + (shield ? OFFHAND_TEXT_X : WEAPON_TEXT_X) + 29, text, centeredY + font.ascent, false);
		sprite(ORB_FRAME, orbX, y);
		// Below the threshold the unavailable orb is shown; otherwise the selected flag picks on
		// or off. The icon is drawn last, on top of it.
		sprite(ready ? selected ? ORB_ON : ORB_OFF : ORB_UNAVAILABLE, sprayX, y + TEXT_Y);
		sprite(icon, sprayX, y + TEXT_Y);
	}

	/**
	 * The 4 px gap between the halves, and anything outside the 28 px height, report NONE.
	 */
	public static int hovered(RSInterface rsi, int x, int y, int mouseX, int mouseY) {
		int left = left(rsi, x);
		int top = top(rsi, y);
		if(mouseY < top || mouseY >= top + HEIGHT) {
			return NONE;
		}
		if(mouseX >= left && mouseX < left + HALF) {
			return WEAPON_HALF;
		}
		if(mouseX >= left + HALF + 4 && mouseX < left + WIDTH) {
			return OFFHAND_HALF;
		}
		return NONE;
	}

	/**
	 * This is a depth-first search that returns the first matching button. It recurses into type 0
	 * children whose id differs from the parent's.
	 */
	public static RSInterface weaponButton(RSInterface rsi) {
		if(rsi == null || rsi.children == null) {
			return null;
		}
		for(int child : rsi.children) {
			RSInterface childRsi = RSInterface.interfaceCache[child];
			if(childRsi == null) {
				continue;
			}
			if(specialButton(childRsi)) {
				return childRsi;
			}
			// Search nested containers for the special attack button
			if(childRsi.type == 0 && childRsi.id != rsi.id) {
				RSInterface nested = weaponButton(childRsi);
				if(nested != null) {
					return nested;
				}
			}
		}
		return null;
	}

	public static void drawOrbBar(int x, int y) {
		// The bar sits 3 px below the 26 px orb, a 33x4 outline with a 31x2 interior.
		int barY = y + ORB_SIZE + 3;
		int maximum = charges();
		Rasterizer2D.drawBoxOutline(x, barY, ORB_BAR_WIDTH, ORB_BAR_HEIGHT, ORB_BAR_BORDER);
		int innerX = x + ORB_BAR_FIXED_Y;
		int innerY = barY + 1;
		int innerWidth = ORB_BAR_WIDTH - 2;
		int innerHeight = ORB_BAR_HEIGHT - 2;
		Rasterizer2D.drawBox(innerX, innerY, innerWidth, innerHeight, ORB_BAR_BACK);
		// Example: 12 charges give 12*31/20 = 18 px. Selected turns the fill yellow; otherwise the
		// 10-charge minimum picks the ready or short colour.
		int width = Math.max(0, Math.min(innerWidth, maximum * innerWidth / MAX_CHARGES));
		if(width > 0) {
			Rasterizer2D.drawBox(innerX, innerY, width, innerHeight, selected() ? ORB_BAR_SELECTED : maximum >= MIN_CHARGES ? ORB_BAR_READY : ORB_BAR_SHORT);
		}
		int segmentWidth = 7;
		// Draws three one-pixel dividers at x+8, x+16 and x+24, splitting the bar into four
		// segments.
		for(int segment = 1; segment < ORB_BAR_SEGMENTS; segment++) {
			Rasterizer2D.drawBox(x + segment * segmentWidth + segment, barY, 1, ORB_BAR_HEIGHT, ORB_BAR_BORDER);
		}
	}

	private static void sprite(int id, int x, int y) {
		// A missing sprite is skipped silently. Advanced sprites use their own draw call.
		Sprite sprite = Client.instance.getOldSchoolSprite(id);
		if(sprite == null) {
			return;
		}
		if(sprite.advancedSprite) {
			sprite.drawAdvancedSprite(x, y);
		} else {
			sprite.drawSprite(x, y);
		}
	}
}
