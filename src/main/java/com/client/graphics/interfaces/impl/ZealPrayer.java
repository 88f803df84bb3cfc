package com.client.graphics.interfaces.impl;

import com.client.Sprite;
import com.client.graphics.interfaces.RSInterface;
import com.client.osrs.OSRSCacheLoader;

/**
 * Shows Zeal in place of Piety in the prayer book while config {@value #CONFIG} is 1 and the OSRS Zeal sprite is
 * available. The live interface sprites, position, level requirements, tooltip and hover text of the piety child are
 * swapped on config change and restored otherwise.
 */
public final class ZealPrayer {

	/** Config that toggles Zeal. */
	public static final int CONFIG = 1395;

	/** Prayer book + piety child ids (Zeal reuses the piety slot). */
	private static final int PRAYER_SKILL = 5, PRAYER_BOOK = 5608, PIETY_BUTTON = 19827, PIETY_ICON = 19828, PIETY_HOVER = 21140;

	/** Slot size the Zeal sprite is centred in, and the OSRS sprite ids of the Zeal icon. */
	private static final int SLOT_SIZE = 34, ZEAL_ON_SPRITE = 8595, ZEAL_OFF_SPRITE = 8599;

	/** Level requirements of Piety and Zeal, and the Zeal hover and tooltip text. */
	private static final int PIETY_LEVEL = 70;
	private static final int ZEAL_LEVEL = 84;
	private static final String ZEAL_HOVER = "Level 84\\nZeal\\nIncreases your defence by 25%,\\nstrength by 28%, and attack by\\n25%";
	private static final String ZEAL_TOOLTIP = "Activate@or1@ Zeal";

	private static int slotX, slotY, pietyIconX, pietyIconY;
	private static int iconChild = -1;
	private static boolean saved;
	private static Sprite pietyOff, pietyOn;
	private static String pietyTooltip, pietyHover;
	private static int[] pietyRequirements;

	private ZealPrayer() {
	}

	public static void onConfigChanged(int id, int value) {
		// Ignores other configs and calls made before the interface cache exists.
		if (id != CONFIG || RSInterface.interfaceCache == null)
			return;

		RSInterface book = RSInterface.interfaceCache[PRAYER_BOOK];
		RSInterface button = RSInterface.interfaceCache[PIETY_BUTTON];
		RSInterface icon = RSInterface.interfaceCache[PIETY_ICON];
		RSInterface hover = RSInterface.interfaceCache[PIETY_HOVER];
		if (book == null || book.children == null || button == null || icon == null || hover == null)
			return;

		// Capture the original piety position, sprites, level requirements, tooltip and hover text once.
		if (!saved) {
			int bs = childIndex(book, PIETY_BUTTON);
			int ii = childIndex(book, PIETY_ICON);
			iconChild = ii;
			// Returns before saved is set, so a later config change tries the capture again.
			if (bs < 0 || iconChild < 0)
				return;
			slotX = book.childX[bs];
			slotY = book.childY[bs];
			pietyIconX = book.childX[iconChild];
			pietyIconY = book.childY[iconChild];
			pietyOff = icon.sprite1;
			pietyOn = icon.sprite2;
			pietyTooltip = button.tooltip;
			pietyHover = hover.message;
			// Cloned so each change rebuilds the requirements from the Piety values and repeated
			// toggles never add up.
			pietyRequirements = icon.requiredValues == null ? null : icon.requiredValues.clone();
			saved = true;
		}

		// Zeal shows only for value 1 with the OSRS sprite loaded. Otherwise every Piety value is
		// put back.
		Sprite on = value == 1 && OSRSCacheLoader.getOsrsSprite() != null ? OSRSCacheLoader.getOsrsSprite().getSprite(ZEAL_ON_SPRITE) : null;
		Sprite off = on != null ? OSRSCacheLoader.getOsrsSprite().getSprite(ZEAL_OFF_SPRITE) : null;
		boolean ready = on != null;

		if (ready) {
			icon.sprite2 = on;
			// Uses the active sprite when there is no inactive one.
			icon.sprite1 = off != null ? off : on;
			// Centre the Zeal sprite on the button's slot.
			book.childX[iconChild] = slotX + (SLOT_SIZE - on.myWidth) / 2;
			book.childY[iconChild] = slotY + (SLOT_SIZE - on.myHeight) / 2;
		} else {
			icon.sprite1 = pietyOff;
			icon.sprite2 = pietyOn;
			book.childX[iconChild] = pietyIconX;
			book.childY[iconChild] = pietyIconY;
		}

		// Raise the prayer-level requirements by the Zeal/Piety level difference while Zeal shows.
		if (pietyRequirements != null && icon.scripts != null)
			for (int i = 0; i < pietyRequirements.length && i < icon.scripts.length; i++) {
				int[] s = icon.scripts[i];
				// Only script entries with opcode 1 or 2 on the prayer skill are raised, by 84 -
				// 70 = 14.
				boolean level = s != null && s.length > 1 && (s[0] == 1 || s[0] == 2) && s[1] == PRAYER_SKILL;
				icon.requiredValues[i] = pietyRequirements[i] + (ready && level ? ZEAL_LEVEL - PIETY_LEVEL : 0);
			}

		String tooltip = pietyTooltip;
		if (ready)
			tooltip = tooltip != null && tooltip.contains("Piety") ? tooltip.replace("Piety", "Zeal") : ZEAL_TOOLTIP;
		button.tooltip = tooltip;
		hover.message = ready ? ZEAL_HOVER : pietyHover;
		hover.hoverText = hover.message;
	}

	private static int childIndex(RSInterface parent, int id) {
		for (int i = 0; i < parent.children.length; i++)
			if (parent.children[i] == id)
				return i;
		return -1;
	}
}
