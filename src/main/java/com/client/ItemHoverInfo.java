/*
 * Stores item hover text that arrives as pipe-separated text, either global or scoped to a host,
 * plus separate enchant lines per item id. The maps are static and shared, so each instance is
 * just an item id with its parsed lines. Lookups prefer a host-scoped entry, fall back to the
 * global one, then append any enchant lines through a cache. Enchant lines survive clear(); only
 * receiveEnchant("clear") drops them.
 */
package com.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class ItemHoverInfo {
	public static final String PACKET_PREFIX = "itemhover:";
	public static final String ENCHANT_PREFIX = "itemenchant:";
	private static final Map<Integer, ItemHoverInfo> DEFINITIONS = new HashMap<>();
	private static final Map<Long, ItemHoverInfo> SCOPED = new HashMap<>();
	private static final Map<Integer, String[]> ENCHANTS = new HashMap<>();
	/**
	 * Caches base-plus-enchant results under the same long key used for lookup; every write to the
	 * other maps empties it, so a merge built from older data is not returned.
	 */
	private static final Map<Long, ItemHoverInfo> MERGED = new HashMap<>();
	private static volatile boolean enabled;

	private final int itemId;
	private final String[] lines;

	private ItemHoverInfo(int itemId, String[] lines) {
		this.itemId = itemId;
		this.lines = lines;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static void clear() {
		DEFINITIONS.clear();
		SCOPED.clear();
		MERGED.clear();
	}

	/**
	 * Accepts "itemId|line|line..." or, scoped to a host, "host/itemId|line|line...".
	 */
	public static void receive(String definition) {
		int slash = definition.indexOf('/');
		int pipe = definition.indexOf('|');
		// A slash counts as a host prefix only when it comes before the first pipe, so "5|a/b" is
		// global item 5 with the line "a/b".
		if (slash >= 0 && (pipe < 0 || slash < pipe)) {
			int scopeId = Integer.parseInt(definition.substring(0, slash).trim());
			ItemHoverInfo info = parse(definition.substring(slash + 1));
			SCOPED.put(key(scopeId, info.itemId), info);
			MERGED.clear();
			return;
		}

		ItemHoverInfo info = parse(definition);
		DEFINITIONS.put(info.itemId, info);
		MERGED.clear();
	}

	public static void receiveEnchant(String enchant) {
		if (enchant.trim().equals("clear")) {
			ENCHANTS.clear();
			MERGED.clear();
			return;
		}

		ItemHoverInfo info = parse(enchant);
		ENCHANTS.put(info.itemId, info.lines);
		MERGED.clear();
	}

	static ItemHoverInfo parse(String definition) {
		// The -1 limit keeps trailing empty parts, which are then trimmed and filtered out. "7|
		// |x" yields one line "x", and "7|" passes the length check but throws below.
		String[] parts = definition.split("\\|", -1);
		if (parts.length < 2) {
			throw new IllegalArgumentException("An item hover definition needs an item id and at least one line.");
		}

		int itemId = Integer.parseInt(parts[0].trim());
		String[] lines = Arrays.stream(parts, 1, parts.length)
				.map(String::trim)
				.filter(line -> !line.isEmpty())
				.toArray(String[]::new);
		if (lines.length == 0) {
			throw new IllegalArgumentException("An item hover definition needs at least one non-empty line.");
		}

		return new ItemHoverInfo(itemId, lines);
	}

	public static ItemHoverInfo lookup(int itemId) {
		return withEnchant(key(-1, itemId), DEFINITIONS.get(itemId), itemId);
	}

	public static ItemHoverInfo lookup(int host, int itemId) {
		long key = key(host, itemId);
		ItemHoverInfo scoped = SCOPED.get(key);
		// With no host-specific entry, this falls back to the global definition, whose merge is
		// cached under host -1.
		return scoped != null ? withEnchant(key, scoped, itemId) : lookup(itemId);
	}

	private static ItemHoverInfo withEnchant(long key, ItemHoverInfo base, int itemId) {
		String[] enchant = ENCHANTS.get(itemId);
		if (enchant == null) {
			return base;
		}

		return MERGED.computeIfAbsent(key, ignored -> {
			// Base lines come first, then enchant lines. Base ["A"] with enchant ["B","C"] gives
			// ["A","B","C"], and a missing base gives the enchant lines alone.
			String[] lines = base == null ? enchant.clone() : Arrays.copyOf(base.lines, base.lines.length + enchant.length);
			if (base != null) {
				System.arraycopy(enchant, 0, lines, base.lines.length, enchant.length);
			}
			return new ItemHoverInfo(itemId, lines);
		});
	}

	public int getItemId() {
		return itemId;
	}

	public int getLineCount() {
		return lines.length;
	}

	public String getLine(int index) {
		return lines[index];
	}

	// Host in the high 32 bits, item id in the low 32 bits.
	private static long key(int host, int itemId) {
		// toUnsignedLong keeps a negative item id from sign-extending over the host bits. Host 3
		// with item -1 gives 0x00000003FFFFFFFF.
		return ((long) host << 32) | Integer.toUnsignedLong(itemId);
	}
}
