package com.client.graphics.panel;

import com.client.Client;
import com.client.definitions.ItemDefinition;
import com.client.graphics.interfaces.RSInterface;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Trading Post panel: my sell and buy offers, the coffer, trade history,
 * the browse lists of other players' offers, the detail view of one of my
 * offers and the forms for new offers. State arrives from the server; clicks
 * go back as {@code tp:} commands via {@code sendString(8, ...)}.
 *
 * <p>The two browse views are {@code wanted} (other players' buy offers, which
 * you sell to, the {@code b} list) and {@code forsale} (other players' sell
 * offers, which you buy from, the {@code s} list).</p>
 */
public final class TradePostPanel extends Panel {

	public static final int ROOT = 48600;

	/** Inventory item-grid root, for reading the player's inventory. */
	private static final int INVENTORY = 3214;

	/** Coins and platinum can not be sold on the post. */
	private static final int COINS = 995;
	private static final int PLAT = 13204;

	private static final int CELL = 44;

	/** Sort mode names, indexed by the sort id. */
	private static final String[] SORTS = { "Newest", "Lowest", "Highest" };

	/** Current screen: home | sell | buy | forsale | wanted | tpinfo | offer. */
	String view = "home";

	/** Side ('s' or 'b') and slot of the offer in the detail view. */
	char offerSide = 's';

	int offerSlot;

	/**
	 * Item id the offer view was opened for. Every state fill re-finds the
	 * offer's slot by this id and leaves the view when it is gone.
	 */
	int offerItem;

	/** My sell and buy offers, fixed 6 slots; null = empty. */
	private final Offer[] mySell = new Offer[6];

	private final Offer[] myBuy = new Offer[6];

	/** Coffer contents as {@code [item, amount]} pairs. */
	private final List<long[]> coffer = new ArrayList<>();

	/** Trade history. */
	private final List<Entry> history = new ArrayList<>();

	private String search = "";

	/** The offer being made, or null. */
	private Draft draft;

	/** Sort index into {@link #SORTS}. */
	private int sort;

	/** The offers shown in a browse view. */
	private final List<Entry> list = new ArrayList<>();

	/** Total offers matching, which may be more than the list holds. */
	private long matching;

	/** The highlighted offer on a browse view, carried by identity across fills. */
	private String selected;

	/** True when the list holds buy offers (wanted view), false for sell offers (forsale). */
	private boolean wantedList;

	/** The player's coin and plat balances. */
	private long coins;

	private long plat;

	/** Item-search text and its resolved ids for the buy form. */
	private String buySearch = "";

	private final List<Integer> results = new ArrayList<>();

	/** The selected search result, -1 when none. */
	private int resSel = -1;

	/** The offer awaiting cancel confirmation, as {@code side~slot~id}. */
	private String confirm = "";

	/** Items that may not be sold here. */
	private final Set<Integer> noSell = new HashSet<>();

	public TradePostPanel() {
		super(ROOT);
	}

	/**
	 * A state update: {@code |}-separated fields, lists {@code ^}-joined,
	 * records {@code ~}-joined.
	 */
	@Override
	protected void receive(String data) {
		// The -1 limit keeps trailing empty fields, so field positions stay fixed. A frame under
		// 17 fields is dropped whole and the old state stays.
		String[] p = data.split("\\|", -1);
		if (p.length < 17) {
			return;
		}
		// A first frame resets the view, the selection and the scroll positions.
		if ("1".equals(p[0])) {
			view = "home";
			selected = null;
			resetScroll("hist");
			resetScroll("fl");
			resetScroll("wl");
			resetScroll("tpinfo");
		}
		offers(mySell, p[2]);
		offers(myBuy, p[3]);
		// Coffer records with fewer than 2 fields are skipped.
		coffer.clear();
		for (String c : records(p[4])) {
			String[] f = c.split("~", -1);
			if (f.length >= 2) {
				coffer.add(new long[] { num(f[0]), num(f[1]) });
			}
		}
		history.clear();
		for (String h : records(p[5])) {
			String[] f = h.split("~", -1);
			// History records need 7 fields; the own flag in the eighth is optional.
			if (f.length >= 7) {
				Entry e = new Entry();
				e.sold = "s".equals(f[0]);
				e.id = (int) num(f[1]);
				e.amount = num(f[2]);
				e.price = num(f[3]);
				e.plat = "p".equals(f[4]);
				e.who = f[5];
				e.age = (int) num(f[6]);
				e.own = f.length > 7 && "1".equals(f[7]);
				history.add(e);
			}
		}
		boolean wanted = "b".equals(p[6]);
		// Compares with the previous list kind and search before they are overwritten below.
		// Swapping the order would never reset the selection or scroll.
		if (wanted != wantedList || !search.equals(p[7])) {
			selected = null;
			resetScroll("fl");
			resetScroll("wl");
		}
		wantedList = wanted;
		search = p[7];
		// Not range-checked. An unknown sort just highlights no tab.
		sort = (int) num(p[8]);
		list.clear();
		for (String l : records(p[9])) {
			String[] f = l.split("~", -1);
			if (f.length >= 6) {
				Entry e = new Entry();
				e.id = (int) num(f[0]);
				e.amount = num(f[1]);
				e.price = num(f[2]);
				e.plat = "p".equals(f[3]);
				e.who = f[4];
				e.age = (int) num(f[5]);
				list.add(e);
			}
		}
		// With no surviving selection the first row is selected.
		if (selection() < 0 && !list.isEmpty()) {
			selected = list.get(0).identity();
		}
		// Total matching offers, when sent.
		matching = p.length > 18 ? num(p[18]) : 0;
		// The draft is cleared on every fill. A draft field with fewer than 9 parts means no offer
		// is being made.
		draft = null;
		String[] d = p[10].split("~", -1);
		if (d.length >= 9) {
			draft = new Draft();
			draft.sell = "s".equals(d[0]);
			draft.id = (int) num(d[1]);
			draft.have = num(d[2]);
			draft.qty = num(d[3]);
			draft.price = num(d[4]);
			draft.plat = "p".equals(d[5]);
			draft.cheap = num(d[6]);
			draft.cheapCount = num(d[7]);
			draft.want = num(d[8]);
			// Zero when absent, which matches no inventory slot.
			draft.invId = d.length > 9 ? (int) num(d[9]) : 0;
		}
		buySearch = p[12];
		results.clear();
		for (String r : records(p[13])) {
			results.add((int) num(r));
		}
		resSel = (int) num(p[14]);
		// split always yields at least one element, so cur[0] exists; plat defaults to 0.
		String[] cur = p[15].split("~", -1);
		coins = num(cur[0]);
		plat = cur.length > 1 ? num(cur[1]) : 0;
		confirm = p[16];
		noSell.clear();
		// Field 17 is optional; fields 0 to 16 are guaranteed by the length check.
		if (p.length > 17) {
			for (String i : records(p[17])) {
				noSell.add((int) num(i));
			}
		}
		// An empty view field keeps the current screen. A first frame has already put it back to
		// home.
		if (!p[1].isEmpty()) {
			view = p[1];
		}
		// Slots are matched again by item id on every fill, because the offer may sit in another
		// slot now. The first slot holding that id wins.
		if ("offer".equals(view)) {
			int fresh = slotOf(offerSide == 's' ? mySell : myBuy, offerItem);
			if (fresh < 0) {
				// The offer is gone: back to the home screen.
				leaveOffer();
			} else {
				offerSlot = fresh;
			}
		}
	}

	/** Index of the slot holding {@code id}, or -1. */
	private static int slotOf(Offer[] offers, int id) {
		for (int i = 0; i < offers.length; i++) {
			if (offers[i] != null && offers[i].id == id) {
				return i;
			}
		}
		return -1;
	}

	/** Opens the detail view of one of my offers. */
	void openOffer(char side, int slot) {
		Offer[] offers = side == 's' ? mySell : myBuy;
		// A slot out of range or an empty slot is ignored.
		Offer offer = slot >= 0 && slot < 6 ? offers[slot] : null;
		if (offer == null) {
			return;
		}
		offerSide = side;
		offerSlot = slot;
		offerItem = offer.id;
		view = "offer";
	}

	/** True when every one of the six slots is occupied. */
	private static boolean full(Offer[] offers) {
		for (Offer o : offers) {
			if (o == null) {
				return false;
			}
		}
		return true;
	}

	/** Collapses a noted id to its unnoted form. */
	private static int unnoted(int id) {
		ItemDefinition def = ItemDefinition.lookup(id);
		// The id changes only when the definition has a noted id and a non-negative unnoted id.
		return def != null && def.noted_item_id != -1 && def.unnoted_item_id >= 0 ? def.unnoted_item_id : id;
	}

	/** Slots joined by {@code ^}; each slot an empty string or {@code id~amt~done~price~plat~age}. */
	private static void offers(Offer[] into, String text) {
		// Missing slots and slots with fewer than 6 fields stay null. Every slot is cleared first,
		// so stale offers never linger.
		String[] slots = text.split("\\^", -1);
		for (int i = 0; i < into.length; i++) {
			into[i] = null;
			if (i >= slots.length || slots[i].isEmpty()) {
				continue;
			}
			String[] f = slots[i].split("~", -1);
			if (f.length >= 6) {
				Offer o = new Offer();
				o.id = (int) num(f[0]);
				o.amount = num(f[1]);
				o.done = num(f[2]);
				o.price = num(f[3]);
				o.plat = "p".equals(f[4]);
				o.age = (int) num(f[5]);
				// A zero-amount record is an empty slot, not a real offer.
				if (o.amount > 0) {
					into[i] = o;
				}
			}
		}
	}

	/** Splits a ^-joined field, an empty field yielding no records. */
	private static String[] records(String text) {
		// "".split would give one empty record, which num would turn into id 0.
		return text.isEmpty() ? new String[0] : text.split("\\^", -1);
	}

	/**
	 * Blank or non-numeric text reads as 0, never throwing.
	 */
	private static long num(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	/** Sends a command to the server. */
	private static void send(String command) {
		// Without a client instance the command is dropped.
		if (Client.instance != null) {
			Client.instance.sendString(8, command);
		}
	}

	/** Leaves the offer view and tells the server. */
	private void leaveOffer() {
		if ("offer".equals(view)) {
			view = "home";
			// Only sends when still in the offer view, so repeated calls while drawing send one
			// command.
			send("tp:view|home");
		}
	}

	/** Switches screen, telling the server when the offer view is left or a create form opens. */
	private void go(String target) {
		// The old view must be checked before it is replaced. Other screens change on the client
		// only; the server hears about leaving the offer view and about opening a create form.
		if ("offer".equals(view) && !"offer".equals(target)) {
			send("tp:view|home");
		}
		view = target;
		if ("sell".equals(target) || "buy".equals(target)) {
			send("tp:view|" + target);
		}
	}

	private static final BigDecimal THOUSAND = BigDecimal.valueOf(1000);

	private static final String[] UNITS = { "K", "M", "B" };

	/**
	 * Shortens a value to K, M or B with the given decimal places per unit.
	 * A value that rounds up to 1,000 of one unit moves to the next unit.
	 */
	private static String sh(long v, int[] places, RoundingMode rs) {
		// Picks the unit by magnitude, then promotes once when rounding reaches 1,000. For
		// example, 999,950 with one place HALF_UP gives 1000.0K, which is redone as 1.0M and shown
		// as "1M". B is the last unit, so 1,500,000,000,000 shows as "1500B".
		int idx = v >= 1_000_000_000L ? 2 : v >= 1_000_000L ? 1 : 0;
		BigDecimal r = scaled(v, idx, places[idx], rs);
		if (idx < 2 && r.compareTo(THOUSAND) >= 0) {
			++idx;
			r = scaled(v, idx, places[idx], rs);
		}
		// Stripping zeros alone could print 10 as "1E+1"; toPlainString keeps it "10".
		return r.stripTrailingZeros().toPlainString() + UNITS[idx];
	}

	/** v / 1,000^(idx + 1), rounded to the given places. */
	private static BigDecimal scaled(long v, int idx, int places, RoundingMode rs) {
		// BigDecimal.valueOf(v, scale) is v times 10^-scale. For example, 12,345 at idx 0 is
		// 12.345, which is 12.3 at one place.
		return BigDecimal.valueOf(v, 3 * idx + 3).setScale(places, rs);
	}

	/** Amounts: HALF_UP to one place from 1,000. */
	static String amountShort(long amount) {
		// Below 1,000 the full digits show; 1,250 becomes "1.3K" (1.25 rounded HALF_UP).
		return amount >= 1_000L ? sh(amount, new int[] { 1, 1, 1 }, RoundingMode.HALF_UP) : Ui.fmt(amount);
	}

	/** DOWN to whole units from 1,000. */
	static String compact(long value) {
		// Rounds DOWN without promotion, so 1,999 shows "1K" and 999,999 shows "999K", not "1M".
		return value >= 1_000L ? sh(value, new int[] { 0, 0, 0 }, RoundingMode.DOWN) : Ui.fmt(value);
	}

	/** Stack label: the short form from a billion, else the usual stack text. */
	static String stackLabel(long value) {
		return value >= 1_000_000_000L ? amountShort(value) : Ui.stack(value);
	}

	/** Prices: plat in full, coins HALF_UP to one or two places from 100,000. */
	static String priceShort(long value, boolean plat) {
		if (plat) {
			return Ui.fmt(value) + " plat";
		}
		// 123,456 becomes "123.5K" and 1,234,567 becomes "1.23M"; anything under 100,000 keeps its
		// full digits.
		return value >= 100_000L ? sh(value, new int[] { 1, 2, 2 }, RoundingMode.HALF_UP) : Ui.fmt(value);
	}

	/** Plat reads out full unless the grouped digits will not fit the width. */
	static String price(long value, boolean plat, AaFont font, int maxWidth) {
		String s = priceShort(value, plat);
		// Only plat falls back to the short form; coin prices come from priceShort as they are.
		return plat && font.inkWidth(s) > maxWidth ? amountShort(value) + " plat" : s;
	}

	/** Full digits unless they overflow the width, then the short form. */
	static String number(long value, AaFont font, int maxWidth) {
		String s = Ui.fmt(value);
		return font.inkWidth(s) > maxWidth ? amountShort(value) : s;
	}

	/**
	 * Cuts {@code name} so that {@code pre + name + post} fits the width,
	 * marking a cut name with "..".
	 */
	static String fitBetween(String pre, String name, String post, AaFont font, int maxWidth) {
		if (font.inkWidth(pre + name + post) <= maxWidth) {
			return name;
		}
		// Trims one character at a time and stops at one. A single character with ".." may still
		// pass the width.
		while (name.length() > 1 && font.inkWidth(pre + name + ".." + post) > maxWidth) {
			name = name.substring(0, name.length() - 1);
		}
		// Trailing spaces are dropped so ".." follows the last letter.
		return name.trim() + "..";
	}

	private static String currency(boolean plat) {
		return plat ? "plat" : "coins";
	}

	/** Age text from minutes: minutes, hours or days. */
	static String age(int minutes) {
		if (minutes < 60) {
			// Negative minutes show as "0m".
			return Math.max(0, minutes) + "m";
		}
		if (minutes < 1440) {
			return minutes / 60 + "h";
		}
		return minutes / 1440 + "d";
	}

	// ---------------- inventory ----------------

	/** Reads the 28 inventory slots as {@code [item, amount]}, null when empty. */
	private static int[][] inventory() {
		// Always 28 entries, null for empty slots.
		int[][] slots = new int[28][];
		RSInterface box = RSInterface.get(INVENTORY);
		if (box == null || box.inventoryItemId == null || box.inventoryAmounts == null) {
			return slots;
		}
		// At most 28 slots are read, even when the interface holds more.
		for (int i = 0; i < Math.min(28, box.inventoryItemId.length); i++) {
			if (box.inventoryItemId[i] > 0) {
				// Interface slots store the item id plus one.
				slots[i] = new int[] { box.inventoryItemId[i] - 1, box.inventoryAmounts[i] };
			}
		}
		return slots;
	}

	/** Totals the inventory by unnoted item id. */
	private static Map<Integer, Long> held() {
		Map<Integer, Long> totals = new HashMap<>();
		for (int[] slot : inventory()) {
			if (slot != null) {
				// Noted and unnoted stacks add into one total. Amounts widen to long before
				// summing.
				totals.merge(unnoted(slot[0]), (long) slot[1], Long::sum);
			}
		}
		return totals;
	}

	// ---------------- drawing ----------------

	@Override
	protected void draw(Ui ui) {
		// An unknown view draws the home screen.
		switch (view) {
		case "sell":
			drawCreate(ui, true);
			break;
		case "buy":
			drawCreate(ui, false);
			break;
		case "forsale":
			drawBrowse(ui, false);
			break;
		case "wanted":
			drawBrowse(ui, true);
			break;
		case "offer":
			drawOffer(ui);
			break;
		case "tpinfo":
			drawInfo(ui);
			break;
		default:
			drawHome(ui);
			break;
		}
	}

	// ---------------- home ----------------

	/** One offer cell: icon, name, price and progress. */
	private void offerRow(Ui ui, int x, int y, int w, int h, Offer o, char side, int slot, boolean stripe) {
		String key = "o" + side + slot;
		boolean hover = ui.hot(key);
		boolean sell = side == 's';
		ui.fill(x, y, w, h, hover ? 0x3A3024 : stripe ? 0x2B241B : 0x241E17);
		if (o == null) {
			ui.text(Text.of("Empty slot", hover ? 0xE9DCC0 : 0x6F6252), Ui.RSS, x, y, w, h, 1,
				"empty " + side + slot);
			ui.hit(x, y, w, h).key(key).tip("Make a new " + (sell ? "sell" : "buy") + " offer")
				.option("New offer", () -> go(sell ? "sell" : "buy"));
			return;
		}
		int iy = y + Math.floorDiv(h - 32, 2);
		ui.well(x + 1, iy, 32, 32);
		ui.icon(o.id, 1, x + 1, iy, 32, 32, 1, "oi " + side + slot);
		int w2 = w - 39;
		boolean done = o.done >= o.amount;
		ui.text(Text.of(Ui.fit(Names.of(o.id), Ui.RSS, w2), 0xE9DCC0), Ui.RSS, x + 36, y + 4, w2,
			Ui.RSS.capHeight, 0, "on " + side + slot);
		// When price and progress do not fit together both compact; if they
		// still do not fit, the progress is dropped.
		String line = price(o.price, o.plat, Ui.RSS, w2);
		String prog = done ? "Done" : amountShort(o.done) + "/" + amountShort(o.amount);
		// 4px gap between price and progress.
		if (Ui.RSS.inkWidth(line) + 4 + Ui.RSS.inkWidth(prog) > w2) {
			line = compact(o.price) + (o.plat ? " plat" : "");
			if (!done) {
				prog = compact(o.done) + "/" + compact(o.amount);
			}
			if (Ui.RSS.inkWidth(line) + 4 + Ui.RSS.inkWidth(prog) > w2) {
				prog = "";
			}
		}
		ui.text(Text.of(line, priceColour(o.plat)), Ui.RSS, x + 36, y + 16, w2, Ui.RSS.capHeight, 0,
			"op " + side + slot);
		if (!prog.isEmpty()) {
			ui.text(Text.of(prog, done ? 0x7FD86A : 0xE9DCC0), Ui.RSS, x + 36, y + 16, w2, Ui.RSS.capHeight, 2,
				"og " + side + slot);
		}
		// Stored offers always have a positive amount, so the ratio never divides by zero.
		ui.pbar(x + 36, y + h - 6, w2, (double) o.done / o.amount, done);
		ui.hit(x, y, w, h).key(key)
			.tip((sell ? "Selling " : "Buying ") + Ui.fmt(o.amount) + " x " + Names.of(o.id) + " for "
				+ Ui.fmt(o.price) + " " + currency(o.plat) + " each. Click for details.")
			.option("Details", "@lre@" + Names.of(o.id), () -> openOffer(side, slot));
	}

	/** One panel column of six offer cells under a titled header. */
	private void offerColumn(Ui ui, int x, int w, char side) {
		int[] in = ui.panel("inner_col", x, 44, w, 242);
		ui.header(in[0], in[1] + 2, in[2], side == 's' ? "My Sell Offers" : "My Buy Offers");
		Offer[] offers = side == 's' ? mySell : myBuy;
		// Six 33px rows, centred below the header.
		int top = in[1] + 20 + Math.floorDiv(in[3] - 218, 2);
		for (int i = 0; i < 6; i++) {
			offerRow(ui, in[0], top + i * 33, in[2], 33, offers[i], side, i, i % 2 == 1);
		}
	}

	private void drawHome(Ui ui) {
		frame(ui, "Trading Post");
		offerColumn(ui, 26, 136, 'b');
		offerColumn(ui, 348, 136, 's');
		// Search opens the sell-offer list and asks for the search text.
		ui.well(166, 44, 130, 20);
		ui.text(Text.of("Search item or player", ui.hot("search") ? 0xE9DCC0 : 0xB49A74), Ui.RSS, 172, 44, 118,
			20, 0, "search");
		// Sent in this order: switch to the sell-offer list, then ask for the search text.
		ui.hit(166, 44, 130, 20).key("search").tip("Type an item name or a player name. Shows the items for sale that match.")
			.option("Search", () -> {
				send("tp:list|s|home");
				send("tp:search");
			});
		ui.smallButton("btn44", 300, 46, 44, "Info", "info", "How the Trading Post works", false,
			() -> go("tpinfo"));
		// History rows are 13px; the view holds whole rows, centred under the header.
		int[] hist = ui.panel("inner_col", 166, 68, 178, 100);
		ui.header(hist[0], hist[1] + 2, hist[2], "History");
		int rowH = 13;
		int cont = hist[3] - 19;
		// The view is cut to whole rows. For example, 79px of content holds 6 rows, 78px.
		int viewH = Math.floorDiv(cont, rowH) * rowH;
		int hx = hist[0];
		int hy = hist[1] + 19 + Math.floorDiv(cont - viewH, 2);
		int hw = hist[2] - 20;
		int histY = hy;
		int scroll = ui.scrollArea("hist", hx, hy, hw, viewH, history.size() * rowH, () -> {
			for (int i = 0; i < history.size(); i++) {
				Entry h = history.get(i);
				int ry = histY + i * rowH;
				ui.fill(hx, ry, hw, rowH, i % 2 == 1 ? 0x2B241B : 0x241E17);
				String verb = h.sold ? "Sold" : "Bought";
				int w1 = Ui.RSS.inkWidth(verb) + 4;
				// The price may take up to half the width left after the verb.
				String price = price(h.price, h.plat, Ui.RSS, Math.floorDiv(hw - 6 - w1, 2));
				int nameW = hw - 6 - w1 - Ui.RSS.inkWidth(price) - 6;
				ui.text(Text.of(verb, h.sold ? 0x7FD86A : 0xE8A24A), Ui.RSS, hx + 3, ry, w1, rowH, 0, "hl " + i);
				ui.text(Text.of(Ui.fit(Names.of(h.id), Ui.RSS, nameW), 0xE9DCC0), Ui.RSS, hx + 3 + w1, ry, nameW, rowH, 0, "hn " + i);
				ui.text(Text.of(price, priceColour(h.plat)), Ui.RSS, hx + 3, ry, hw - 6, rowH, 2, "hp " + i);
				// No click action; the hover carries who, what and when.
				ui.hit(hx, ry, hw, rowH)
					.tip(verb + " " + Ui.fmt(h.amount) + " x " + Names.of(h.id) + (h.sold ? " to " : " from ") + h.who
						+ " for " + Ui.fmt(h.price) + " " + currency(h.plat) + " each, " + age(h.age) + " ago");
			}
		});
		ui.scrollbar(hist[0] + hist[2] - 16, histY, viewH, scroll, history.size() * rowH);
		if (history.isEmpty()) {
			ui.text(Text.of("No trades yet", 0x6F6252), Ui.RSS, hx, hy, hw, viewH, 1, "nohist");
		}
		// Eight 34px coffer cells in two rows of four, centred in the panel.
		int[] cof = ui.panel("inner_col", 166, 172, 178, 114);
		ui.header(cof[0], cof[1] + 2, cof[2], "Coffer");
		// Four 34px cells use 136px; the rest is split into three gaps.
		int cgap = Math.floorDiv(cof[2] - 136, 3);
		int cofLeft = cof[0] + Math.floorDiv(cof[2] - (136 + 3 * cgap), 2);
		// Two 34px rows with a 3px gap, plus 16px for the header, make 87.
		int cofTop = cof[1] + 16 + Math.floorDiv(cof[3] - 87, 2);
		for (int i = 0; i < 8; i++) {
			int cx = cofLeft + (i % 4) * (34 + cgap);
			int cy = cofTop + (i / 4) * 37;
			ui.well(cx, cy, 34, 34);
			// Entries past the eighth are not drawn.
			if (i < coffer.size()) {
				long[] c = coffer.get(i);
				int item = (int) c[0];
				// The icon amount is clamped to int range; the label uses the full long.
				ui.icon(item, (int) Math.min(Integer.MAX_VALUE, c[1]), c[1] > 1 ? stackLabel(c[1]) : null, Ui.stackColour(c[1]),
					cx + 1, cy + 1, 32, 32, 1, "cof " + i);
				ui.hit(cx, cy, 34, 34)
					.tip(Ui.fmt(c[1]) + (item == COINS ? " coins" : item == PLAT ? " plat" : " x " + Names.of(item))
						+ " in your coffer");
			}
		}
		boolean bfull = full(myBuy);
		boolean sfull = full(mySell);
		// The action row: Buy, Buy offers, Collect, Sell offers, Sell.
		ui.smallButton("btn44", 29, 290, 44, "Buy", "bbuy", bfull ? "All 6 buy slots are in use." : "Make a buy offer",
			bfull, () -> go("buy"));
		ui.smallButton("btn90", 77, 290, 82, "Buy offers", "bwa",
			"Buy offers of other players. Sell your items to them.", false, () -> send("tp:list|b|home"));
		ui.smallButton("btn90", 166 + Math.floorDiv(88, 2), 290, 90, "Collect", "bcol",
			coffer.isEmpty() ? "Your coffer is empty." : "Take everything in the coffer. Coins go to your money pouch.", coffer.isEmpty(),
			() -> send("tp:collect"));
		ui.smallButton("btn90", 351, 290, 82, "Sell offers", "bfs", "Sell offers of other players. Buy from them.", false,
			() -> send("tp:list|s|home"));
		ui.smallButton("btn44", 437, 290, 44, "Sell", "bsell", sfull ? "All 6 sell slots are in use." : "Make a sell offer",
			sfull, () -> go("sell"));
	}

	// ---------------- browse views ----------------

	/** The top strip of both list views: Back, the search field and the sort tabs. */
	private void topBar(Ui ui) {
		ui.smallButton("btn56", 26, 45, 56, "Back", "back", "Back to the Trading Post", false, () -> go("home"));
		ui.well(86, 44, 204, 18);
		boolean empty = search.isEmpty();
		ui.text(Text.of(!empty ? Ui.fit(search, Ui.RSS, 192) : "Search item or player",
			!empty || ui.hot("search") ? 0xE9DCC0 : 0xB49A74), Ui.RSS, 92, 44, 192, 18, 0, "search2");
		ui.hit(86, 44, 204, 18).key("search").tip("Type an item name or a player name")
			.option("Search", () -> send("tp:search"));
		for (int i = 0; i < SORTS.length; i++) {
			int tx = 294 + i * 64;
			ui.tab(tx, 44, 62, SORTS[i], sort == i, ui.hot("so" + i), 6, 0xE8A24A);
			// A per-iteration copy for the lambda.
			int si = i;
			Hit hit = ui.hit(tx, 44, 62, 18).key("so" + i);
			String tip = i > 0 ? "Sort by price, " + (i == 1 ? "lowest" : "highest") + " first" : "Sort by newest offer first";
			hit.tip(tip).option(SORTS[i], () -> {
				sort = si;
				send("tp:sort|" + si);
			});
		}
	}

	/** Index of the selected row in the list, -1 when it is not there. */
	private int selection() {
		if (selected != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).identity().equals(selected)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Selects a row by its list index. */
	void selectRow(int row) {
		selected = list.get(row).identity();
	}

	/**
	 * Sells to or buys from a row. A quantity of -2 is X (type an amount),
	 * -1 is All.
	 */
	private void trade(boolean selling, int row, Entry e, int quantity) {
		// The row's item, price and currency go with the row index.
		send((selling ? "tp:sellto|" : "tp:buy|") + row + "|" + quantity + "|" + e.id + "|" + e.price + "|"
			+ (e.plat ? "p" : "c"));
	}

	/**
	 * Both market list views. {@code wantedList} is true for the wanted view
	 * (other players' buy offers, which you sell to), false for forsale (other
	 * players' sell offers, which you buy from).
	 */
	private void drawBrowse(Ui ui, boolean wantedList) {
		frame(ui, "Trading Post");
		topBar(ui);
		int[] li = ui.panel("inner_tall", 26, 66, 294, 240);
		ui.header(li[0], li[1] + 2, li[2], (wantedList ? "Buy offers - " : "Sell offers - ") + list.size()
			+ (matching > list.size() ? " of " + matching : ""));
		int rx = li[0];
		int rw = li[2] - 20;
		// Columns add up to the row width, which excludes the 20px scrollbar strip.
		int[] cols = { li[2] - 124, 40, 64 };
		// Column heads, then a hairline.
		int hy = li[1] + 19;
		String[] headLabels = wantedList ? new String[] {"Item and buyer", "Wants", "Each"} : new String[] {"Item and seller", "Qty", "Each"};
		int headX = rx;
		for (int i = 0; i < 3; i++) {
			ui.text(Text.of(headLabels[i], 0xE8A24A), Ui.RSS, headX + 3, hy, cols[i] - 6, Ui.RSS.capHeight + 4,
				i == 0 ? 0 : 1, "th " + headLabels[i]);
			headX += cols[i];
		}
		ui.hline(rx, hy + Ui.RSS.capHeight + 5, rw, 0x5A4A36);
		// Two-line rows: icon, the name above "by <player>", quantity and price.
		int ry = hy + Ui.RSS.capHeight + 7;
		int slot = 34;
		// Only whole 34px rows fit the view.
		int viewH = Math.floorDiv(li[1] + li[3] - ry, slot) * slot;
		int selRow = selection();
		String act = wantedList ? "Sell" : "Buy";
		// Inventory totals are only needed when selling to buy offers.
		Map<Integer, Long> invTotals = wantedList ? held() : Collections.emptyMap();
		int scroll = ui.scrollArea(wantedList ? "wl" : "fl", rx, ry, rw, viewH, list.size() * slot, () -> {
			for (int i = 0; i < list.size(); i++) {
				Entry e = list.get(i);
				int yy = ry + i * slot;
				String key = "r" + i;
				if (selRow == i) {
					ui.rect(rx, yy, rw, slot, 0x4A3C2A, 0xE8A24A);
				} else {
					ui.fill(rx, yy, rw, slot, ui.hot(key) ? 0x3A3024 : i % 2 == 1 ? 0x2B241B : 0x241E17);
				}
				ui.well(rx + 2, yy + 1, 32, 32);
				ui.icon(e.id, 1, rx + 2, yy + 1, 32, 32, 1, "li " + i);
				int w = cols[0] - 40;
				// Centres the two text lines, with 5px between, in the 34px row.
				int nameTop = yy + Math.floorDiv(slot - (Ui.RSS.capHeight * 2 + 5), 2);
				ui.text(Text.of(Ui.fit(Names.of(e.id), Ui.RSS, w), 0xE9DCC0), Ui.RSS, rx + 37, nameTop, w,
					Ui.RSS.capHeight, 0, "ln " + i);
				ui.text(Text.of(Ui.fit("by " + e.who, Ui.RSS, w), 0xB49A74), Ui.RSS, rx + 37, nameTop + Ui.RSS.capHeight + 5, w,
					Ui.RSS.capHeight, 0, "lw " + i);
				ui.text(Text.of(amountShort(e.amount), 0xE9DCC0), Ui.RSS, rx + cols[0] + 3, yy, cols[1] - 6, slot,
					1, "lq " + i);
				ui.text(Text.of(price(e.price, e.plat, Ui.RSS, cols[2] - 6), priceColour(e.plat)), Ui.RSS, rx + cols[0] + cols[1] + 3, yy, cols[2] - 6, slot, 1, "lp " + i);
				final String item = "@lre@" + Names.of(e.id);
				// A per-iteration copy for the lambdas.
				int row = i;
				Hit hit = ui.hit(rx, yy, rw, slot).key(key)
					.tip(Ui.fmt(e.amount) + " x " + Names.of(e.id) + " - " + Ui.fmt(e.price) + " " + currency(e.plat)
						+ " each - " + e.who + ", " + age(e.age) + " ago")
					.option("Select", item, () -> selected = e.identity());
				// Selling to a buy offer is only offered when the item is in the inventory.
				if (!wantedList || invTotals.getOrDefault(e.id, 0L) > 0) {
					hit.option(act + " 1", item, () -> trade(wantedList, row, e, 1))
						.option(act + " 5", item, () -> trade(wantedList, row, e, 5))
						.option(act + " X", item, () -> trade(wantedList, row, e, -2))
						.option(act + " All", item, () -> trade(wantedList, row, e, -1));
				}
			}
		});
		ui.scrollbar(li[0] + li[2] - 16, ry, viewH, scroll, list.size() * slot);
		// Detail panel
		int[] de = ui.panel("inner_col", 324, 66, 160, 240);
		if (list.isEmpty()) {
			ui.text(Text.of(search.isEmpty() ? "No offers yet" : "No offers match", 0x6F6252), Ui.RSS, de[0], de[1], de[2], de[3], 1, "nolist");
			return;
		}
		String[] qtys = { act + " 1", act + " 5", act + " X", act + " All" };
		int[] quartersAmts = { 1, 5, -2, -1 };
		Detail d = new Detail();
		// Without a selection the four buttons draw disabled.
		if (selRow < 0) {
			d.name = "Select an offer";
			for (int i = 0; i < 4; i++) {
				d.button(qtys[i], (wantedList ? "wb" : "fb") + i, "Select an offer first", true, () -> {});
			}
			d.draw(ui, de);
			return;
		}
		Entry e = list.get(selRow);
		d.id = e.id;
		d.name = Names.of(e.id);
		int vw = de[2] - 20;
		if (wantedList) {
			long stock = invTotals.getOrDefault(e.id, 0L);
			d.row("Pays each", price(e.price, e.plat, Ui.RS, vw - Ui.RS.inkWidth("Pays each")), priceColour(e.plat));
			d.row("Wants", number(e.amount, Ui.RS, vw - Ui.RS.inkWidth("Wants")), 0xE9DCC0);
			d.row("Buyer", Ui.fit(e.who, Ui.RS, vw - Ui.RS.inkWidth("Buyer")), 0xE9DCC0);
			d.row("You have", number(stock, Ui.RS, vw - Ui.RS.inkWidth("You have")), stock > 0 ? 0xE9DCC0 : 0xE0604A);
			for (int i = 0; i < 4; i++) {
				final int amt = quartersAmts[i];
				final int ri = selRow;
				final Entry ent = e;
				// Disabled while none of the item is in the inventory.
				d.button(qtys[i], "wb" + i, qtys[i] + (stock > 0 ? "" : " - you have none in your inventory"), stock <= 0, () -> trade(true, ri, ent, amt));
			}
		} else {
			long fund = e.plat ? plat : coins;
			d.row("Price each", price(e.price, e.plat, Ui.RS, vw - Ui.RS.inkWidth("Price each")), priceColour(e.plat));
			d.row("Available", number(e.amount, Ui.RS, vw - Ui.RS.inkWidth("Available")), 0xE9DCC0);
			d.row("Seller", Ui.fit(e.who, Ui.RS, vw - Ui.RS.inkWidth("Seller")), 0xE9DCC0);
			// Red when the balance cannot cover even one item.
			d.row("You have", price(fund, e.plat, Ui.RS, vw - Ui.RS.inkWidth("You have")), fund >= e.price ? 0xE9DCC0 : 0xE0604A);
			for (int i = 0; i < 4; i++) {
				final int amt = quartersAmts[i];
				final int ri = selRow;
				final Entry ent = e;
				// Never disabled here; funds are not checked for these buttons.
				d.button(qtys[i], "fb" + i, qtys[i] + ". Asks you to confirm the total first.", false, () -> trade(false, ri, ent, amt));
			}
		}
		d.draw(ui, de);
	}

	// ---------------- create ----------------

	/**
	 * A form row: label, a value field that asks for a typed number on click,
	 * and small step buttons sending {@code cmds}.
	 */
	private void stepRow(Ui ui, int x, int y, int w, String label, long value, String[][] steps, String[] cmds, String key, String typeCmd) {
		ui.text(Text.of(label, 0xB49A74), Ui.RS, x, y, 70, 16, 0, "sl " + label);
		int nb = steps.length;
		int vx = x + 70;
		// Each step button takes 34px from the value field.
		int vw = w - 70 - nb * 34;
		ui.well(vx, y, vw, 16);
		ui.text(Text.of(number(value, Ui.RS, vw - 12), 0xF2C45A), Ui.RS, vx + 6, y, vw - 12, 16, 2, "sv " + label);
		ui.hit(vx, y, vw, 16).key(key + "v").tip("Click to type a number").option("Enter " + label.toLowerCase(), () -> send(typeCmd));
		for (int i = 0; i < nb; i++) {
			String cmd = cmds[i];
			ui.smallButton("btn44", vx + vw + 4 + i * 34, y, 30, steps[i][0], key + i, steps[i][1], false,
				() -> send(cmd));
		}
	}

	/** The coins / platinum selector row. */
	private void curRow(Ui ui, int x, int y, boolean plat) {
		ui.text(Text.of("Currency", 0xB49A74), Ui.RS, x, y, 70, 18, 0, "cur label");
		String[][] curs = { { "Coins", "c" }, { "Plat", "p" } };
		for (int i = 0; i < 2; i++) {
			int tx = x + 70 + i * 68;
			String code = curs[i][1];
			ui.tab(tx, y, 64, curs[i][0], plat == (i == 1), ui.hot("cu" + code), 8, 0xE8A24A);
			ui.hit(tx, y, 64, 18).key("cu" + code).tip(i == 1 ? "Platinum tokens. 1 plat = 1,000 coins." : "Coins. Paid from and to your money pouch.")
				.option(curs[i][0], () -> send("tp:cur|" + code));
		}
	}

	/**
	 * Lays out a four-wide grid of 34px cells, at least {@code minTotal} cells,
	 * with one icon per filled slot, and returns its bounds. Selling offers each
	 * sellable inventory slot; buying selects a search result.
	 *
	 * @param top draw from the band top instead of centring vertically
	 * @return {@code [x, y, width, height]} of the laid-out grid
	 */
	private int[] itemGrid(Ui ui, int x, int y, int w, int h, int[][] items, int sel, boolean sell, int minTotal, int gap, boolean top) {
		// At least minTotal cells are drawn. A gap of -1 overlaps neighbouring borders by one
		// pixel.
		int total = Math.max(items.length, minTotal);
		int cols = 4;
		int usedW = 4 * 34 + 3 * gap;
		// (total + 3) / 4 rounds the row count up. For example, 28 cells make 7 rows, which is 7 *
		// 34 + 6 * 3 = 256px with a gap of 3.
		int usedH = ((total + 3) / 4) * 34 + ((total + 3) / 4 - 1) * gap;
		int ox = x + Math.floorDiv(w - usedW, 2);
		int oy = top ? y : y + Math.floorDiv(h - usedH, 2);
		for (int i = 0; i < total; i++) {
			int cx = ox + (i % cols) * (34 + gap);
			int cy = oy + (i / cols) * (34 + gap);
			boolean filled = i < items.length && items[i] != null;
			// Hover only tints filled cells.
			ui.rect(cx, cy, 34, 34, ui.hot("ig" + i) && filled ? 0x3A3024 : 0x2B241B, 0x191410);
		}
		// The selection frame is drawn after the empty cells and before the icons.
		if (sel >= 0 && sel < items.length && items[sel] != null) {
			int sx = ox + (sel % cols) * (34 + gap);
			int sy = oy + (sel / cols) * (34 + gap);
			ui.rect(sx, sy, 34, 34, 0x4A3C2A, 0xE8A24A);
		}
		for (int i = 0; i < total; i++) {
			if (i >= items.length || items[i] == null) {
				continue;
			}
			int slot = i;
			int cx = ox + (i % cols) * (34 + gap);
			int cy = oy + (i / cols) * (34 + gap);
			int id = items[i][0];
			int amt = items[i][1];
			// Coins, plat and no-sell items are locked only when selling.
			boolean locked = sell && (id == COINS || id == PLAT || noSell.contains(id));
			boolean dupBuy = !sell && slotOf(myBuy, id) >= 0;
			ui.icon(id, amt, cx + 1, cy + 1, 32, 32, locked || dupBuy ? 0.35 : 1, "inv " + i);
			String blocked = null;
			if (dupBuy) {
				blocked = "You already have a buy offer for this item.";
			} else if (sell && !locked) {
				// The sell check uses the unnoted id, so a noted and an unnoted item count as one
				// offer. The buy check uses the raw id.
				if (slotOf(mySell, unnoted(id)) >= 0) {
					blocked = "You already have a sell offer for this item.";
				} else if (full(mySell)) {
					blocked = "All 6 sell slots are in use.";
				}
			}
			Hit hit = ui.hit(cx, cy, 34, 34).key("ig" + i);
			String tip = locked ? Names.of(id) + " can not be sold here" : blocked != null ? blocked
				: Names.of(id) + (amt > 1 ? " x " + Ui.fmt(amt) : "");
			hit = hit.tip(tip);
			if (!locked && blocked == null) {
				final String item = "@lre@" + Names.of(id);
				if (sell) {
					hit.option("Offer", item, () -> send("tp:pick|" + slot + "|" + id));
				} else {
					hit.option("Select", item, () -> send("tp:bpick|" + slot));
				}
			}
		}
		return new int[] { ox, oy, usedW, usedH };
	}

	/** New sell and new buy offers: the item picker beside the offer form. */
	private void drawCreate(Ui ui, boolean sell) {
		frame(ui, "Trading Post");
		// The picker: the inventory when selling, an item search when buying.
		int[] pk = ui.panel("inner_tall", 26, 44, 170, 262);
		// A draft of the other side is ignored, so this form shows the picker prompt.
		Draft pd = draft != null && draft.sell == sell ? draft : null;
		if (sell) {
			int[][] slots = inventory();
			int sel = -1;
			// The first inventory slot holding the draft's item is highlighted.
			for (int i = 0; pd != null && sel < 0 && i < slots.length; i++) {
				if (slots[i] != null && slots[i][0] == pd.invId) {
					sel = i;
				}
			}
			// The sell grid shows all 28 slots with shared borders, centred vertically.
			itemGrid(ui, pk[0], pk[1], pk[2], pk[3], slots, sel, true, 28, -1, false);
		} else {
			// The search box over the result grid.
			ui.well(pk[0], pk[1] + 2, pk[2], 18);
			ui.text(buySearch.isEmpty() ? Text.of("Search an item", ui.hot("bsearch") ? 0xE9DCC0 : 0xB49A74)
				: Text.of(fitBetween("", buySearch, "|", Ui.RSS, pk[2] - 12), 0xE9DCC0).add("|", 0xE8A24A), Ui.RSS, pk[0] + 6, pk[1] + 2,
				pk[2] - 12, 18, 0, "bsearch");
			ui.hit(pk[0], pk[1] + 2, pk[2], 18).key("bsearch").tip("Type part of an item name")
				.option("Search", () -> send("tp:bsearch"));
			int[][] grid = new int[results.size()][];
			for (int i = 0; i < grid.length; i++) {
				grid[i] = new int[] { results.get(i), 1 };
			}
			// The buy grid shows at least 20 cells, top-aligned under the search box. The result
			// selection is ignored while there is no draft.
			int[] laid = itemGrid(ui, pk[0], pk[1] + 26, pk[2], pk[3] - 24, grid, pd == null ? -1 : resSel, false, 20, 3, true);
			if (results.isEmpty() && !buySearch.isEmpty()) {
				ui.text(Text.of("No items found", 0x6F6252), Ui.RSS, laid[0], laid[1], laid[2], laid[3], 1, "nores");
			}
		}
		int[] cf = ui.panel("inner_col", 200, 44, 284, 262);
		int cx = cf[0] + 4;
		int wd = cf[2] - 8;
		ui.header(cf[0], cf[1] + 2, cf[2], sell ? "New sell offer" : "New buy offer");
		// Back sits at the bottom of the form.
		int top = cf[1] + cf[3];
		int by = top - 18;
		Runnable back = () -> go("home");
		ui.smallButton("btn56", cx, by, 56, "Back", "cback", "Back to the Trading Post", false, back);
		if (pd == null) {
			ui.text(Text.of(sell ? "Pick an item from your inventory" : !results.isEmpty() ? "Pick an item from the results"
				: "Search an item to buy", 0x6F6252), Ui.RSS, cx, cf[1] + 24, wd, top - 22 - cf[1] - 24, 1, "pick");
			return;
		}
		// The chosen item: icon, then the name over two info lines, centred on the icon height.
		ui.image("cell_glow_on", cx, cf[1] + 24);
		ui.icon(pd.id, 1, cx, cf[1] + 24, 44, 44, 1, "new icon");
		int ix = cf[0] + 56;
		int infoW = cf[2] - 60;
		// The name line, a 6px gap, then two info lines with 5px between.
		int blockH = Ui.TTL2.capHeight + 6 + Ui.RSS.capHeight * 2 + 5;
		int nameY = cf[1] + 24 + Math.floorDiv(44 - blockH, 2);
		ui.text(Text.of(Ui.fit(Names.of(pd.id), Ui.TTL2, infoW), 0xFFB83F), Ui.TTL2, ix,
			nameY, infoW, Ui.TTL2.capHeight, 0, "new name");
		String have = "In inventory: " + Ui.fmt(pd.have);
		// The inventory count shortens when the full digits do not fit.
		Text line = sell ? Text.of("In inventory: ", 0xB49A74).add(Ui.RSS.inkWidth(have) > infoW ? amountShort(pd.have) : Ui.fmt(pd.have), 0xE9DCC0)
			: Text.of("Wanted by others: ", 0xB49A74).add(pd.want > 0 ? priceShort(pd.want, false) : "none", 0xF2C45A);
		String cheapS = "none";
		if (pd.cheap > 0) {
			cheapS = priceShort(pd.cheap, false) + " (" + pd.cheapCount + " listed)";
		}
		// A listed count that does not fit shortens.
		if (Ui.RSS.inkWidth("Cheapest for sale: " + cheapS) > infoW) {
			cheapS = priceShort(pd.cheap, false) + " (" + amountShort(pd.cheapCount) + " listed)";
		}
		String cheap = cheapS;
		ui.text(line, Ui.RSS, ix, nameY + Ui.TTL2.capHeight + 6, infoW, Ui.RSS.capHeight, 0, "new have");
		ui.text(Text.of("Cheapest for sale: ", 0xB49A74).add(cheap, pd.cheap > 0 ? 0xF2C45A : 0x6F6252),
			Ui.RSS, ix, nameY + Ui.TTL2.capHeight + 6 + Ui.RSS.capHeight + 5, infoW, Ui.RSS.capHeight, 0, "new cheap");
		ui.audit("new block", ix, cf[1] + 24, infoW, 44, ix, nameY, infoW, blockH, 0, 1);
		ui.rule(cx, cf[1] + 76, wd);
		stepRow(ui, cx, cf[1] + 89, wd, "Quantity", pd.qty,
			new String[][] { { "1", "Set to 1" }, { "+10", "Add 10" }, { sell ? "All" : "X", sell ? "Everything you have" : "Type an amount" } },
			new String[] { "tp:qty|1", "tp:qty|+10", sell ? "tp:qty|all" : "tp:qty|x" }, "q", "tp:qty|x");
		stepRow(ui, cx, cf[1] + 113, wd, "Price each", pd.price,
			new String[][] { { "-5%", "5% lower" }, { "+5%", "5% higher" }, { "X", "Type a price" } },
			new String[] { "tp:price|-5", "tp:price|+5", "tp:price|x" }, "p", "tp:price|x");
		curRow(ui, cx, cf[1] + 137, pd.plat);
		ui.rule(cx, cf[1] + 161, wd);
		// Total and Place. A total past int range is too high; buying needs the funds.
		long total = pd.price != 0 && Math.abs(pd.qty) > Long.MAX_VALUE / Math.abs(pd.price) ? Long.MAX_VALUE : pd.qty * pd.price;
		// Any total past int range blocks the offer, whichever side it is on.
		boolean tooHigh = total > Integer.MAX_VALUE;
		long bal = pd.plat ? plat : coins;
		String reason = tooHigh ? "The total is too high."
			: !sell && bal < total ? "You do not have enough " + currency(pd.plat) + "."
			: sell ? "Your items move into the offer. You get the " + currency(pd.plat) + " in your coffer when they sell."
			: "The " + currency(pd.plat) + " are held in the offer. Bought items go to your coffer.";
		// Selling needs no balance; buying needs the full total in the chosen currency.
		boolean ok = !tooHigh && (sell || bal >= total);
		ui.text(Text.of("Total", 0xB49A74), Ui.RS, cx, cf[1] + 174, wd, Ui.RSB.capHeight, 0, "total l");
		ui.text(Text.of(Ui.fmt(total) + " " + currency(pd.plat), tooHigh ? 0xE0604A : priceColour(pd.plat)),
			Ui.RSB, cx, cf[1] + 174, wd, Ui.RSB.capHeight, 2, "total v");
		// Under the total: the balance when buying, the free sell slots when selling.
		if (!sell) {
			ui.text(Text.of("You have", 0xB49A74), Ui.RS, cx, cf[1] + 174 + Ui.RSB.capHeight + 6, wd, Ui.RS.capHeight, 0, "bal l");
			ui.text(Text.of(Ui.fmt(bal) + " " + currency(pd.plat), bal >= total ? 0xE9DCC0 : 0xE0604A),
				Ui.RS, cx, cf[1] + 174 + Ui.RSB.capHeight + 6, wd, Ui.RS.capHeight, 2, "bal v");
		} else {
			int free = 0;
			for (Offer o : mySell) {
				if (o == null) {
					free++;
				}
			}
			ui.text(Text.of("Slots free", 0xB49A74), Ui.RS, cx, cf[1] + 174 + Ui.RSB.capHeight + 6, wd, Ui.RS.capHeight, 0, "slots l");
			ui.text(Text.of(free + " of 6", 0xE9DCC0), Ui.RS, cx, cf[1] + 174 + Ui.RSB.capHeight + 6, wd, Ui.RS.capHeight, 2, "slots v");
		}
		ui.smallButton("btn112", cx + wd - 112, by, 112, "Place offer", "place",
			reason, !ok, () -> send("tp:place"));
		ui.text(Text.of(sell ? "Items leave your inventory until sold or cancelled." : "Your " + currency(pd.plat) + " are held until the offer fills.", 0x6F6252),
			Ui.RSS, cx, top - 22 - Ui.RSS.capHeight - 4, wd, Ui.RSS.capHeight + 4, 1, "note");
	}

	// ---------------- offer view ----------------

	/**
	 * Detail of one of my offers: its figures, Back, Collect and Cancel, and
	 * the matching trades from the history beside it.
	 */
	private void drawOffer(Ui ui) {
		boolean sell = offerSide == 's';
		// A slot out of range, or holding another item since the last fill, leaves the view. Home
		// is drawn in the same frame.
		Offer o = offerSlot >= 0 && offerSlot < 6 ? (sell ? mySell : myBuy)[offerSlot] : null;
		if (o == null || o.id != offerItem) {
			leaveOffer();
			drawHome(ui);
			return;
		}
		boolean done = o.done >= o.amount;
		frame(ui, "Trading Post");
		int[] cf = ui.panel("inner_col", 26, 44, 294, 262);
		int cx = cf[0] + 4;
		int wd = cf[2] - 8;
		ui.header(cf[0], cf[1] + 2, cf[2], (sell ? "Sell offer" : "Buy offer") + " - slot "
			+ (offerSlot + 1));
		// Icon, then the name over the status line, centred on the icon height.
		ui.image("cell_glow_on", cx, cf[1] + 24);
		ui.icon(o.id, 1, cx, cf[1] + 24, 44, 44, 1, "of icon");
		int ix = cf[0] + 56;
		int infoW = cf[2] - 60;
		ui.text(Text.of(Ui.fit(Names.of(o.id), Ui.TTL2, infoW), 0xFFB83F), Ui.TTL2, ix,
			cf[1] + 24 + Math.floorDiv(44 - (Ui.TTL2.capHeight + 6 + Ui.RSS.capHeight), 2), infoW,
			Ui.TTL2.capHeight, 0, "of name");
		ui.text(Text.of("Status: ", 0xB49A74).add(done ? "Complete" : "Active", done ? 0x7FD86A : 0xE9DCC0), Ui.RSS, ix,
			cf[1] + 24 + Math.floorDiv(44 - (Ui.TTL2.capHeight + 6 + Ui.RSS.capHeight), 2) + Ui.TTL2.capHeight + 6, infoW, Ui.RSS.capHeight, 0, "of status");
		ui.rule(cx, cf[1] + 76, wd);
		// Six figure rows: label, full value and a short value for when the full one does not fit.
		int oy = cf[1] + 89;
		String cur = currency(o.plat);
		int tint = priceColour(o.plat);
		// Price each shows full digits when the short form equals them (under 100,000). Otherwise
		// it shows both, for example "250K (250,000)". The third column is the fallback when the
		// second does not fit.
		String[][] det = {
			{sell ? "Sold" : "Bought", Ui.fmt(o.done) + " / " + Ui.fmt(o.amount), amountShort(o.done) + " / " + amountShort(o.amount)},
			{"Price each", o.plat ? Ui.fmt(o.price) + " plat" : priceShort(o.price, false).equals(Ui.fmt(o.price)) ? Ui.fmt(o.price) : priceShort(o.price, false) + " (" + Ui.fmt(o.price) + ")", o.plat ? amountShort(o.price) + " plat" : priceShort(o.price, false)},
			{"Total value", Ui.fmt(o.amount * o.price) + " " + cur, amountShort(o.amount * o.price) + " " + cur},
			{sell ? "Earned so far" : "Spent so far", Ui.fmt(o.done * o.price) + " " + cur, amountShort(o.done * o.price) + " " + cur},
			{sell ? "Still listed" : o.plat ? "Plat held" : "Coins held", sell ? Ui.fmt(o.amount - o.done) + " items" : Ui.fmt((o.amount - o.done) * o.price) + " " + cur, sell ? amountShort(o.amount - o.done) + " items" : amountShort((o.amount - o.done) * o.price) + " " + cur},
			{"Placed", age(o.age) + " ago", age(o.age) + " ago"},
		};
		int[] dtint = { done ? 0x7FD86A : 0xE9DCC0, tint, tint, tint, 0xE9DCC0, 0xE9DCC0 };
		for (int i = 0; i < det.length; i++) {
			ui.text(Text.of(det[i][0], 0xB49A74), Ui.RS, cx, oy, wd, Ui.RS.capHeight, 0, "ofl " + i);
			// The short value is used when the label, an 8px gap and the full value pass the
			// width.
			String val = Ui.RS.inkWidth(det[i][0]) + 8 + Ui.RS.inkWidth(det[i][1]) > wd ? det[i][2] : det[i][1];
			ui.text(Text.of(val, dtint[i]), Ui.RS, cx, oy, wd, Ui.RS.capHeight, 2, "ofv " + i);
			oy += Ui.RS.capHeight + 7;
			// The progress bar sits under the first row and takes 21px more.
			if (i == 0) {
				ui.bar(cx, oy - 2, wd, (double) o.done / o.amount);
				oy += 21;
			}
		}
		// The action row at the bottom of the panel.
		int top = cf[1] + cf[3];
		int ry = top - 18;
		// Centres Collect in the space left by Back, Collect, Cancel and 8px of gaps.
		int colLead = Math.floorDiv(cf[2] - (56 + 90 + 90 + 8), 2);
		ui.smallButton("btn56", cx, ry, 56, "Back", "oback", "Back to the Trading Post", false,
			() -> go("home"));
		ui.smallButton("btn90", cf[0] + 60 + colLead, ry, 90, "Collect", "ocol",
			coffer.isEmpty() ? "Your coffer is empty." : "Take everything in your coffer.", coffer.isEmpty(),
			() -> send("tp:collect"));
		// The confirm field is "side~slot~id". The same cancel command is sent in both states;
		// only the label and warning follow the server's confirm field.
		boolean cfm = confirm.equals(offerSide + "~" + offerSlot + "~" + o.id);
		String cancel = "tp:cancel|" + offerSide + "|" + offerSlot + "|" + o.id;
		ui.smallButton("btn90", cx + wd - 90, ry, 90, cfm ? "Confirm" : "Cancel offer", "ocan",
			done ? "Nothing left to cancel" : sell ? "Ends the offer. Unsold items go back to your inventory."
			: "Ends the offer. Held " + cur + " go back to your coffer.", done, () -> send(cancel));
		if (cfm) {
			ui.text(Text.of("Click Confirm to end this offer", 0xE0604A), Ui.RSS, cx, top - 22 - Ui.RSS.capHeight - 4, wd, Ui.RSS.capHeight + 4, 1, "ocw");
		}
		// My own trades for this item since the offer was placed, as many as fit.
		int[] lg = ui.panel("inner_col", 324, 44, 160, 262);
		ui.header(lg[0], lg[1] + 2, lg[2], sell ? "Sales" : "Purchases");
		int rh = Ui.RSS.capHeight + 9;
		int jy = lg[1] + 20;
		int shown = 0;
		for (Entry h : history) {
			// Only my own trades in the offer's direction for the same item, no older than the
			// offer itself.
			if (!h.own || h.sold != sell || h.id != o.id || h.age > o.age) {
				continue;
			}
			// Stops at the first row that would pass the panel bottom.
			if (jy + rh > lg[1] + lg[3]) {
				break;
			}
			ui.fill(lg[0], jy, lg[2], rh, shown % 2 == 1 ? 0x2B241B : 0x241E17);
			String stamp = age(h.age) + " ago";
			// The amount shortens, then the player name is cut, to leave room for the age.
			String amt = Ui.fmt(h.amount);
			int cap = lg[2] - 8 - Ui.RSS.inkWidth(stamp) - 4;
			if (Ui.RSS.inkWidth(amt + " " + (sell ? "to " : "from ") + h.who) > cap) {
				amt = amountShort(h.amount);
			}
			String who = fitBetween(amt + " " + (sell ? "to " : "from "), h.who, "", Ui.RSS, cap);
			ui.text(Text.of(amt + " ", 0xE9DCC0).add(sell ? "to " : "from ", 0xB49A74).add(who, 0xE8A24A), Ui.RSS, lg[0] + 4, jy + 4, lg[2] - 8, Ui.RSS.capHeight, 0, "lg1 " + shown);
			ui.text(Text.of(stamp, 0x6F6252), Ui.RSS, lg[0] + 4, jy + 4, lg[2] - 8, Ui.RSS.capHeight, 2, "lga " + shown);
			shown++;
			jy += rh;
		}
		if (shown == 0) {
			// Some amount is done but no matching trade is in the history, so the older ones are
			// not in the list.
			ui.text(Text.of(o.done > 0 ? "Older " + (sell ? "sales" : "purchases") + " not shown" : "No " + (sell ? "sales" : "purchases") + " yet", 0x6F6252), Ui.RSS, lg[0], jy, lg[2], 20, 1, "nolog");
		}
	}

	// ---------------- info ----------------

	/** How the Trading Post works. */
	private void drawInfo(Ui ui) {
		frame(ui, "Trading Post");
		ui.smallButton("btn56", 26, 45, 56, "Back", "iback", "Back to the Trading Post", false,
			() -> go("home"));
		ui.text(Text.of("Information", 0xE8A24A), Ui.RSB, 86, 44, 397, 18, 1, "info head");
		Info.draw(ui, InfoPages.TP_INFO, 26, 66, 458, 240, "tpinfo");
	}

	/** Plat prices read in one tint, coin prices in another. */
	private static int priceColour(boolean plat) {
		return plat ? 0xC8C8D0 : 0xF2C45A;
	}

	/** One of my offers. */
	private static final class Offer {
		int id;
		long amount;
		long done;
		long price;
		boolean plat;
		int age;
	}

	/** A history or market-list row. */
	private static final class Entry {
		boolean sold;
		int id;
		long amount;
		long price;
		boolean plat;
		String who = "";
		int age;
		boolean own;

		/** Identifies the row across fills so the selection survives. */
		String identity() {
			// Amount and age are left out, so a row keeps its selection while its amount changes.
			// Rows with the same item, price, currency and player share one identity, and the
			// first of them is selected.
			return id + "~" + price + "~" + plat + "~" + who;
		}
	}

	/**
	 * The offer being made, as sent by the server. {@code invId} is the
	 * inventory item chosen for a sell offer.
	 */
	private static final class Draft {
		boolean sell;
		int id;
		int invId;
		long have;
		long qty;
		long price;
		boolean plat;
		long cheap;
		long cheapCount;
		long want;
	}
}
