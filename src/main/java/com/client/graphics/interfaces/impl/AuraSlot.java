/*
 * Holds aura-slot state as static fields. handle overwrites the active flag and favourites list
 * from a text payload, and the two accessors read them back.
 */
package com.client.graphics.interfaces.impl;

public final class AuraSlot {

	private AuraSlot() {}

	public static final String PACKET_PREFIX = "auraslot:";
	public static final int FRAME = 62539;
	public static final int SLOT = 62540;
	public static final int ACTION_FAVOURITE_BASE = 62541;
	public static final int ACTION_DEACTIVATE = 62546;
	public static final int ACTION_OPEN = 62547;

	public static final int MAX_FAVOURITES = 5;

	private static boolean active = false;
	private static String[] favourites = new String[0];

	/**
	 * Parses the active flag (leading "1") followed by an optional '|' and a
	 * comma-separated list of favourites, keeping at most MAX_FAVOURITES.
	 */
	public static void handle(String data) {
		active = data.startsWith("1");
		int bar = data.indexOf('|');
		// With no '|' the list is empty, so favourites are cleared even when the flag is set.
		String list = bar < 0 ? "" : data.substring(bar + 1);
		if (list.isEmpty()) {
			favourites = new String[0];
			return;
		}
		String[] parts = list.split(",");
		// Extra entries are dropped; "1|a,b,c,d,e,f" becomes active with favourites a through e.
		int n = Math.min(parts.length, MAX_FAVOURITES);
		favourites = new String[n];
		System.arraycopy(parts, 0, favourites, 0, n);
	}

	public static String[] favourites() { return favourites; }
	public static boolean isActive() { return active; }
}
