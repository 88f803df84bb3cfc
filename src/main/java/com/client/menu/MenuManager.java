package com.client.menu;

import com.client.Client;

/**
 * Writes menu entries into the client's menu rows and keeps the entries, so that a picked row of type 315
 * runs its entry's consumer. The caller raises the option count after each entry.
 */
public final class MenuManager {

	private final Client client;
	private final MenuEntry[] entries;

	public MenuManager(Client client) {
		this.client = client;
		this.entries = new MenuEntry[client.menuActionID.length];
	}

	public void addEntry(MenuEntry entry) {
		int row = entry.row;
		if (row < 0 || row >= entries.length)
			return;
		entries[row] = entry;
		client.menuActionName[row] = entry.option;
		client.menuActionTarget[row] = entry.target;
		client.menuActionID[row] = entry.type;
		client.menuActionCmd1[row] = entry.param0;
		client.menuActionCmd2[row] = entry.param1;
		client.menuActionCmd3[row] = entry.identifier;
	}

	/** Runs the consumer of the entry on {@code row}; true when there was one. */
	public boolean run(int row) {
		MenuEntry entry = row >= 0 && row < entries.length ? entries[row] : null;
		if (entry == null || entry.consumer == null)
			return false;
		entry.consumer.accept(entry);
		return true;
	}
}
