package com.client;

/**
 * Live state for the molch limit progress board, fed by {@code molch:} packets
 * carrying a caught/limit pair.
 */
public final class MolchLimitBoard {

	public static final String PACKET_PREFIX = "molch:";
	public static final String HIDE_PAYLOAD = "off";

	/** Most recent progress, or null when the board should be hidden. */
	private static volatile Progress progress;

	private MolchLimitBoard() {}

	/**
	 * Handles one {@code <caught>/<limit>} payload (or {@code off}).
	 * Malformed payloads leave the current progress unchanged.
	 */
	public static void handle(String payload) {
		// A null, empty or "off" payload hides the board.
		if (payload == null || payload.isEmpty() || HIDE_PAYLOAD.equals(payload)) {
			progress = null;
			return;
		}
		String[] parts = payload.split("/");
		// Anything but exactly one '/' is ignored, e.g. "3/5/7". Values are not range-checked, so
		// caught may exceed limit.
		if (parts.length != 2) {
			return;
		}
		try {
			progress = new Progress(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
		} catch (NumberFormatException ignored) {
		}
	}

	public static Progress getProgress() {
		return progress;
	}

	public static void clear() {
		progress = null;
	}

	public static final class Progress {
		private final int caught;
		private final int limit;

		Progress(int caught, int limit) {
			this.caught = caught;
			this.limit = limit;
		}

		public int getCaught() {
			return caught;
		}

		public int getLimit() {
			return limit;
		}
	}
}
