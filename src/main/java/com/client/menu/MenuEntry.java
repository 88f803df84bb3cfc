package com.client.menu;

import com.client.graphics.interfaces.RSInterface;

import java.util.function.Consumer;

/** One menu row: what it shows, and the action it stands for (a client menu action, or 315 with a consumer). */
public final class MenuEntry {

	final int row;
	String option = "", target = "";
	RSInterface widget;
	int type, param0, param1, identifier;
	Consumer<MenuEntry> consumer;

	/** An entry for menu row {@code row}, the client's current menu option count. */
	public MenuEntry(int row) {
		this.row = row;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setWidget(RSInterface widget) {
		this.widget = widget;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setParam0(int param0) {
		this.param0 = param0;
	}

	public void setParam1(int param1) {
		this.param1 = param1;
	}

	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}

	public void setConsumer(Consumer<MenuEntry> consumer) {
		this.consumer = consumer;
	}
}
