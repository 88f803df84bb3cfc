/*
 * Stands in for RuneLite's net.runelite.api.events.MenuEntryAdded (that API is not served): the event
 * that the panels post through the client's callbacks after adding a menu entry. Called members only.
 */
package net.runelite.api.events;

import com.client.menu.MenuEntry;

public final class MenuEntryAdded {

	private final MenuEntry menuEntry;

	public MenuEntryAdded(MenuEntry menuEntry) {
		this.menuEntry = menuEntry;
	}
}
