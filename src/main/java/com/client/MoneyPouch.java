package com.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side state and formatting for the money pouch.
 *
 * The server sends the player's running coin balance as a message whose text begins with
 * {@link #PACKET_PREFIX}. Changes to the balance are tracked and shown as float-away drops.
 */
public final class MoneyPouch {

	/** Message prefix of the balance packets. */
	public static final String PACKET_PREFIX = "moneypouch:";

	/** Coins item id. */
	public static final int COINS = 995;

	/** Orb geometry. */
	public static final int ORB_SIZE = 31;
	public static final int ORB_INNER_RADIUS = 12;

	/** Amount colour for a gain. */
	public static final int GAIN_COLOUR = 0xFFD700;

	/** Amount colour for a loss. */
	public static final int LOSS_COLOUR = 0xFF3030;

	/** Button ids. */
	public static final int BANK_DEPOSIT_BUTTON = 64233;
	public static final int WITHDRAW_BUTTON = 64230;
	public static final int EXAMINE_BUTTON = 64231;
	public static final int OFFER_BUTTON = 64232;
	public static final int DEPOSIT_INVENTORY_BUTTON = 64234;

	/** Slot-plate geometry and colours. */
	public static final int PLATE_HEIGHT = 22;
	public static final int PLATE_BORDER = 4;
	public static final int PLATE_PADDING = 6;
	public static final int PLATE_FILL = 0x685A4B;
	public static final int PLATE_HIGHLIGHT = 0x5D544A;
	public static final int PLATE_BEVEL = 0x4C4338;
	public static final int PLATE_OUTLINE = 0x322B19;
	public static final long PLATE_SLIDE_MILLIS = 120L;

	/** Float-away drops: gain and loss colours and lifetime. */
	public static final int DROP_GAIN_COLOUR = 65280;
	public static final int DROP_LOSS_COLOUR = 16711680;
	public static final long DROP_MILLIS = 1600;
	/** The gap above an amount that a stack of rising drops steps up by. */
	public static final int DROP_SPACING = 12;
	/** Pixels a drop rises over its lifetime. */
	public static final int DROP_RISE = 40;
	public static final int DISSOLVE = 65000;

	/** Peak alpha of the glow after a change. */
	public static final int GLOW_ALPHA = 64;

	/** Alpha of the hover highlight. */
	public static final int HOVER_ALPHA = 36;

	/** Inventory interface id. */
	public static final int INVENTORY = 3214;

	/** How long a change stays reported after it arrives. */
	public static final long CHANGE_MILLIS = 2_000;

	/** Offer screen interface ids. */
	private static final int[] OFFER_SCREENS = { 3323, 6575 };

	private static long balance;
	private static boolean synced;
	private static long change;
	private static long changedAt;
	private static final List<Drop> drops = new ArrayList<>();

	private MoneyPouch() {}

	/**
	 * Applies one server-sent payload (packet text after {@link #PACKET_PREFIX}): a non-negative
	 * decimal absolute balance. The first packet only syncs the pouch; later ones record the
	 * signed difference as a change and spawn a float-away drop for it.
	 */
	public static void handle(String payload) {
		final long next;
		try {
			// Non-numeric text or a value outside the long range is ignored.
			next = Long.parseLong(payload.trim());
		} catch (NumberFormatException e) {
			return;
		}
		if (next < 0) {
			return;
		}
		// The first packet after clear only syncs. An unchanged balance spawns no drop.
		if (synced && next != balance) {
			// Only the newest change is kept here; each change also gets its own drop.
			change = next - balance;
			changedAt = System.currentTimeMillis();
			drops.add(new Drop(change, changedAt));
		}
		balance = next;
		synced = true;
	}

	/** Resets the balance to unknown; synced stays false until the next packet. */
	public static void clear() {
		balance = 0;
		synced = false;
		change = 0;
		changedAt = 0;
		clearDrops();
	}

	/** Clears any shown drops. */
	public static void clearDrops() {
		drops.clear();
	}

	/** The drops still within {@link #DROP_MILLIS}, oldest first; expired ones are removed. */
	public static List<Drop> drops() {
		final long now = System.currentTimeMillis();
		// Expired drops are pruned on read. The returned list is the live list, not a copy.
		drops.removeIf(d -> now - d.createdAt >= DROP_MILLIS);
		return drops;
	}

	public static long getBalance() {
		return balance;
	}

	public static boolean isSynced() {
		return synced;
	}

	/** The most recent change, or 0 once it is {@link #CHANGE_MILLIS} stale. */
	public static long getChange() {
		// Resets change lazily, so glowAlpha sees 0 once the change is stale.
		if (change != 0 && changeAge() >= CHANGE_MILLIS) {
			change = 0;
		}
		return change;
	}

	/** Strength of the glow after a change: {@link #GLOW_ALPHA} down to 0. */
	public static int glowAlpha() {
		if (getChange() == 0) {
			return 0;
		}
		// Linear fade over CHANGE_MILLIS. For example, at 500 ms the alpha is 1500 * 64 / 2000 =
		// 48.
		return (int) (Math.max(0, Math.min(MoneyPouch.CHANGE_MILLIS, MoneyPouch.CHANGE_MILLIS - changeAge())) * GLOW_ALPHA / MoneyPouch.CHANGE_MILLIS);
	}

	/** Milliseconds since the last change arrived. */
	private static long changeAge() {
		return System.currentTimeMillis() - changedAt;
	}

	/** Whether {@code screenId} is one of the offer screens. */
	public static boolean isOfferScreen(int screenId) {
		for (int screen : OFFER_SCREENS) {
			if (screen == screenId) {
				return true;
			}
		}
		return false;
	}

	/** The full amount with thousands separators, e.g. 1,245,000. */
	public static String exactAmount(long amount) {
		return StringUtils.insertCommas(amount);
	}

	/** The short display: exact below 10M, then M, then B, e.g. 10M and 1.2B. */
	public static String shortAmount(long amount) {
		// Truncates rather than rounds: 12,345,678 gives "12M" and 1,250,000,000 gives "1.2B".
		// Negative amounts take the exact path.
		if (amount < 10_000_000) {
			return exactAmount(amount);
		}
		if (amount < 1_000_000_000) {
			return amount / 1_000_000 + "M";
		}
		return amount / 1_000_000_000 + "." + (amount % 1_000_000_000 / 100_000_000) + "B";
	}

	/** The suffixed amount: thousands with K, millions with M, billions with B, e.g. 120K and 9M. */
	public static String suffixAmount(long amount) {
		if (amount < 1_000) {
			return String.valueOf(amount);
		}
		if (amount < 1_000_000) {
			return scaled(amount, 1_000, "K");
		}
		if (amount < 1_000_000_000) {
			return scaled(amount, 1_000_000, "M");
		}
		return scaled(amount, 1_000_000_000, "B");
	}

	/** Formats {@code amount} in units of {@code scale}, keeping one decimal, e.g. 90M for 90,000,000. */
	private static String scaled(long amount, long scale, String suffix) {
		// Truncates to one decimal: 1,250 gives tenths 12 and "1.2K", and 999,999 gives "999.9K".
		// amount * 10 must fit in a long.
		long tenths = amount * 10 / scale;
		long whole = tenths / 10;
		long fraction = tenths % 10;
		return whole + (fraction == 0 ? "" : "." + fraction) + suffix;
	}

	/** The item-amount colour for {@code amount}: yellow under 100K, white under 10M, else green. */
	public static int amountColour(long amount) {
		// Thresholds are 100K and 10M.
		if (amount < 100_000) {
			return 0xFFFF00;
		}
		if (amount < 10_000_000) {
			return 16777215;
		}
		return 65408;
	}

	/** One floating change, rising above the pouch as it fades. */
	public static final class Drop {

		private final long amount;
		private final long createdAt;

		private Drop(long amount, long createdAt) {
			this.amount = amount;
			this.createdAt = createdAt;
		}

		/** +/- followed by the suffixed magnitude, e.g. +12K and -2.2M. */
		public String text() {
			// Drops are only created for non-zero changes, so "-" here always means a loss.
			return (amount > 0 ? "+" : "-") + MoneyPouch.suffixAmount(Math.abs(amount));
		}

		public int colour() {
			return amount > 0 ? DROP_GAIN_COLOUR : DROP_LOSS_COLOUR;
		}

		/** Pixels risen so far, {@code 0} to {@link #DROP_RISE}. */
		public int rise() {
			// Rises linearly, e.g. 20 px at 800 ms.
			return (int) (age() * DROP_RISE / DROP_MILLIS);
		}

		/** Opaque for the first half of the lifetime, then fading out. */
		public int alpha() {
			// 256 for the first 800 ms, then linear down to 0 at 1600 ms. For example, 1200 ms
			// gives 400 * 256 / 800 = 128.
			return (int) (Math.max(0, 800 - Math.max(0, age() - 800)) * 256 / 800);
		}

		private long age() {
			// Clamped to 0..DROP_MILLIS, so rise and alpha stay within their ranges.
			return Math.max(0, Math.min(DROP_MILLIS, System.currentTimeMillis() - createdAt));
		}
	}
}
