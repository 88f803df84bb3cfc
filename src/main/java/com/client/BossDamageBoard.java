/*
 * Holds the latest damage ranking, which handle parses from a text payload. handle swaps the whole
 * list through a volatile reference, so getRows returns either the old or the new unmodifiable
 * list, never one still being built. A null, empty or "off" payload clears the board.
 */
package com.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BossDamageBoard {
	public static final String PACKET_PREFIX = "dmgboard:";
	public static final String HIDE_PAYLOAD = "off";

	private static volatile List<Row> rows = Collections.emptyList();

	private BossDamageBoard() {
	}

	public static void handle(String payload) {
		if (payload == null || payload.isEmpty() || HIDE_PAYLOAD.equals(payload)) {
			rows = Collections.emptyList();
			return;
		}

		final List<Row> parsed = new ArrayList<>();

		// A payload of "1,foo,500|2,bar,320" gives two rows; only rank and damage are trimmed.
		for (String entry : payload.split("\\|")) {
			final String[] fields = entry.split(",");
			// An entry with other than three fields is skipped, so a name containing a comma loses
			// its row.
			if (fields.length != 3) {
				continue;
			}

			// A rank or damage that is not a number skips only that entry.
			try {
				parsed.add(new Row(
					Integer.parseInt(fields[0].trim()),
					fields[1],
					Integer.parseInt(fields[2].trim())
				));
			} catch (NumberFormatException ignored) {
			}
		}

		rows = Collections.unmodifiableList(parsed);
	}

	public static List<Row> getRows() {
		return rows;
	}

	public static void clear() {
		rows = Collections.emptyList();
	}

	public static final class Row {
		private final int rank;
		private final String name;
		private final int damage;

		Row(int rank, String name, int damage) {
			this.rank = rank;
			this.name = name;
			this.damage = damage;
		}

		public int getRank() {
			return rank;
		}

		public String getName() {
			return name;
		}

		public int getDamage() {
			return damage;
		}
	}
}
