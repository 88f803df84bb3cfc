package com.client.graphics.panel;

import com.client.Sprite;
import com.client.definitions.ItemDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * The panel renderer: nine-slices frame sprites, draws antialiased type
 * ({@link AaFont}) and records one {@link Hit} per interactive region.
 *
 * <p>
 * Every piece of text routes through {@link #text(Text, AaFont, int, int, int,
 * int, int, String)}, which both draws it and, when {@link #audit} is on,
 * checks that the glyph ink lands inside its box and is centred where asked.
 */
public final class Ui {

	/** Enables the layout self-audit performed by {@link #audit(String, int, int, int, int, int, int, int, int, int, int)}. */
	public static boolean audit;

	/** Number of elements audited. */
	public int audited;

	/**
	 * Every audit violation recorded; empty = all in bounds and centred.
	 */
	public final List<String> auditFailures = new ArrayList<>();

	/** The panel's fonts. */
	public static final AaFont RSS = AaFont.SMALL, RS = AaFont.REGULAR, RSB = AaFont.BOLD, TTL = AaFont.TITLE,
			TTL2 = AaFont.TITLE_SMALL;

	/* Palette colours (RGB). */
	public static final int LABEL = 0xB49A74,
			DIM = 0x6F6252,
			DISABLED = 0x6B5A45, // disabled button labels
			GOLD = 0xFFB83F,
			ORANGE = 0xE8A24A, // default tab label colour
			CYAN = 0xE9DCC0,
			WHITE = 0xF4ECDC,
			YELLOW = 0xF2C45A,
			GREEN = 0x7FD86A,
			RED = 0xE0604A, CREAM = 0xE9DCC0, BRONZE = 0xD0844A, SILVER = 0xC8C8D0, DARK = 0x2B2119, // button label
			GREY = 0x9F9F9F,
			ROW_DARK = 0x241E17, ROW_LIGHT = 0x2B241B,
			NO = 0xE0604A,
			TITLE_COLOUR = 0xFFB83F,
			RULE = 0x5A4A36, PRICE = 0xF2C45A;
	public static final int CARD_PAD = 5;

	/* Alignment codes for text: horizontal LEFT/CENTRE/RIGHT, vertical TOP or CENTRE. */
	public static final int CENTRE = 1, LEFT = 0, RIGHT = 2, TOP = 3;
	/** Panel well: x0, y0 to x1, y1. */
	public static final int X0 = 26, Y0 = 44, X1 = 483, Y1 = 305;

	/* Nine-slice insets L,T,R,B: fixed corners/rims around a stretched centre. */
	private static final Map<String, int[]> INSETS = new HashMap<>();
	static {
		String[] square = { "card_brown", "card_blue", "card_green", "card_red" };
		for (String k : square)
			INSETS.put(k, new int[] { 10, 10, 10, 11 });
		INSETS.put("inner_col", new int[] { 9, 9, 11, 13 });
		INSETS.put("inner_tall", new int[] { 9, 9, 12, 14 });
		INSETS.put("sec_bar_col", new int[] { 12, 0, 12, 0 });
		INSETS.put("bar_track_dlg", new int[] { 13, 0, 13, 0 });
		// Hover variants carry the same insets as their base, so the content box does not move on
		// hover.
		for (String k : new String[] { "btn44", "btn56", "btn70", "btn90", "btn112", "btn134" }) {
			INSETS.put(k, new int[] { 4, 0, 4, 0 });
			INSETS.put(k + "_over", new int[] { 4, 0, 4, 0 });
		}
		INSETS.put("tab112", new int[] { 12, 0, 12, 0 });
		INSETS.put("frame_small", new int[] { 75, 36, 75, 14 });
		INSETS.put("tab112_over", new int[] { 12, 0, 12, 0 });
	}

	/**
	 * Custom-sprite cache keyed by item id and amount, LRU-bounded to 256
	 * entries.
	 */
	private static final Map<Long, Sprite> ICONS = new LinkedHashMap<Long, Sprite>(256, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Sprite> eldest) {
			// Access order plus this check evicts the least recently used icon once a put exceeds
			// 256 entries.
			return size() > 256;
		}
	};

	/** The target being drawn onto. */
	final Canvas canvas;
	/** The panel for hover/scroll state. */
	final Panel panel;
	final List<Hit> hits = new ArrayList<>();
	/** Every scrollbar laid out with a scroll key. */
	final List<Panel.Bar> bars = new ArrayList<>();
	/** Key of the scroll area whose scrollbar the next {@link #scrollbar} draws. */
	private String scrollKey;
	/** (x, y, w, h, offset) of the current scroll area, or null. */
	private int[] clipBox;

	Ui(Canvas canvas, Panel panel) {
		this.canvas = canvas;
		this.panel = panel;
	}

	/** Whether {@code key} is the control under the cursor. */
	public boolean hot(String key) {
		// A null hover never matches; key itself must be non-null.
		return key.equals(panel.hover);
	}

	/** Thousands-separated number, {@code 7,258,534}. */
	public static String fmt(long n) {
		String digits = String.valueOf(Math.abs(n));
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// A comma goes before each digit with a multiple of 3 digits remaining. For 7258534
			// that is before index 1 and index 4.
			if (i > 0 && (digits.length() - i) % 3 == 0)
				out.append(',');
			out.append(digits.charAt(i));
		}
		return (n < 0 ? "-" : "") + out;
	}

	/** Two-digit clock or countdown field: {@code 08}, {@code 42}. */
	public static String twoDigits(long n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/** A standard stack label: {@code 12345} up to {@code 12M}. */
	public static String stack(long amount) {
		// Integer division truncates, so 9,999,999 shows as 9999K and 100,000 as 100K.
		if (amount >= 10_000_000)
			return (amount / 1_000_000) + "M";
		if (amount >= 100_000)
			return (amount / 1_000) + "K";
		return String.valueOf(amount);
	}

	/** One run of a label. */
	public static Text t(String s, int rgb) {
		return Text.of(s, rgb);
	}

	/**
	 * Draw {@code text} in the box at ({@code x}, {@code y}, {@code w} x {@code h}):
	 * {@code hAlign} {@link #CENTRE} (centre), {@link #LEFT} (flush start),
	 * {@link #RIGHT} (flush end); {@code vAlign} {@link #TOP} pins the ink top to
	 * {@code y}, otherwise it is centred. {@code label} names the piece in audit
	 * diagnostics. Returns the rendered ink width.
	 */
	public int text(Text text, AaFont font, int x, int y, int w, int h, int hAlign, int vAlign, boolean shadow,
			String label) {
		int[] span = font.inkSpan(text);
		int inkW = span[1] - span[0] + 1;
		// Subtracting span[0] puts the first ink column, not the glyph origin, at the computed
		// spot. With w=100 and inkW=40 the ink starts at x+30. When ink is wider than the box,
		// floorDiv puts the odd overflow pixel on the left.
		int px = hAlign == CENTRE ? x + Math.floorDiv(w - inkW, 2) - span[0]
				: hAlign == RIGHT ? x + w - 1 - span[1] : x - span[0];
		int py = vAlign == TOP ? y : y + Math.floorDiv(h - font.capHeight, 2);
		// The font draws from an origin capTop above the cap top, so py, the ink top, is shifted
		// up by that much.
		font.draw(canvas, text, px, py - font.capTop, shadow);
		audit(label != null ? label : text.plain(), x, y, w, h, px + span[0], py, inkW, font.capHeight,
				hAlign, vAlign);
		return inkW;
	}

	/** Vertically-centred {@link #text} convenience. */
	public int text(Text text, AaFont font, int x, int y, int w, int h, int hAlign, String label) {
		return text(text, font, x, y, w, h, hAlign, CENTRE, true, label);
	}

	/** Plain-string {@link #text}. */
	public int text(String s, int rgb, AaFont font, int x, int y, int w, int h, int hAlign, String label) {
		return text(Text.of(s, rgb), font, x, y, w, h, hAlign, CENTRE, true, label);
	}

	/** Ink width of a run in {@code font}. */
	public static int inkWidth(String s, AaFont font) {
		return font.inkWidth(s);
	}

	/** Greedy word-wrap to {@code maxWidth} ink; over-long lines ellipsised. */
	public static List<String> wrap(String s, AaFont font, int maxWidth) {
		List<String> lines = new ArrayList<>();
		String line = "";
		// A limit of -1 keeps trailing empty words, so repeated or trailing spaces survive in the
		// joined line. An empty string yields an empty list.
		for (String word : s.split(" ", -1)) {
			String next = line.isEmpty() ? word : line + " " + word;
			// A single word wider than maxWidth still starts a line and is ellipsised by fit.
			if (font.inkWidth(next) > maxWidth && !line.isEmpty()) {
				lines.add(fit(line, font, maxWidth));
				line = word;
			} else
				line = next;
		}
		if (!line.isEmpty())
			lines.add(fit(line, font, maxWidth));
		return lines;
	}

	/** As {@link #wrap(String, AaFont, int)} but at most {@code maxLines} rows. */
	public static List<String> wrap(String s, AaFont font, int maxWidth, int maxLines) {
		List<String> all = wrap(s, font, maxWidth);
		if (all.size() <= maxLines)
			return all;
		// maxLines must be at least 1. The first maxLines-1 rows are kept, and all remaining text
		// is joined and squeezed into the last row.
		List<String> out = new ArrayList<>(all.subList(0, maxLines - 1));
		out.add(fit(String.join(" ", all.subList(maxLines - 1, all.size())), font, maxWidth));
		return out;
	}

	/** Truncate with {@code ..} to fit {@code maxWidth}. */
	public static String fit(String s, AaFont font, int maxWidth) {
		if (font.inkWidth(s) <= maxWidth)
			return s;
		// Trimming stops at one character, so the result can still be wider than maxWidth. trim
		// drops a space left before the dots.
		while (s.length() > 1 && font.inkWidth(s + "..") > maxWidth)
			s = s.substring(0, s.length() - 1);
		return s.trim() + "..";
	}

	/**
	 * Stretches {@code key} over ({@code x}, {@code y}, {@code w} x {@code h}): the
	 * fixed-pixel border stays crisp and only the centre scales.
	 */
	public void slice(String key, int x, int y, int w, int h) {
		Sprite s = Sprites.get(key);
		// A key without insets gets all zeros, stretching the whole sprite as the single centre
		// band.
		int[] inset = INSETS.getOrDefault(key, new int[4]);
		int l = inset[0], t = inset[1], r = inset[2], b = inset[3];
		// {srcOffset, srcSize, dstOffset, dstSize} per band; collapsed bands are
		// skipped at draw time.
		int[][] cols = { { 0, l, x, l }, { l, s.myWidth - l - r, x + l, w - l - r }, { s.myWidth - r, r, x + w - r, r } };
		int[][] rows = { { 0, t, y, t }, { t, s.myHeight - t - b, y + t, h - t - b }, { s.myHeight - b, b, y + h - b, b } };
		for (int[] xb : cols) {
			for (int[] yb : rows) {
				if (xb[1] > 0 && yb[1] > 0 && xb[3] > 0 && yb[3] > 0)
					canvas.draw(s, xb[0], yb[0], xb[1], yb[1], xb[2], yb[2], xb[3], yb[3]);
			}
		}
	}

	/**
	 * Inner content box of a nine-sliced frame placed at ({@code x}, {@code y},
	 * {@code w} x {@code h}).
	 */
	public static int[] content(String key, int x, int y, int w, int h) {
		// Unlike slice, there is no default here, so the key must have an INSETS entry.
		int[] inset = INSETS.get(key);
		return new int[] { x + inset[0], y + inset[1], w - inset[0] - inset[2], h - inset[1] - inset[3] };
	}

	/** ({@link #slice}) a frame sprite and return its content box. */
	public int[] panel(String key, int x, int y, int w, int h) {
		slice(key, x, y, w, h);
		return content(key, x, y, w, h);
	}

	/** Blit a UI sprite at ({@code x}, {@code y}). */
	public void image(String key, int x, int y) {
		canvas.draw(Sprites.get(key), x, y);
	}

	public void image(String key, int x, int y, double scale) {
		canvas.draw(Sprites.get(key), x, y, scale);
	}

	/** Blit a source rect of a UI sprite, scaled to a destination rect. */
	public void image(String key, int x, int y, int dx, int dy, int w, int h, int out_w, int out_h) {
		canvas.draw(Sprites.get(key), x, y, dx, dy, w, h, out_w, out_h);
	}

	// ---- icons & progress ----
	/**
	 * A 32px item icon centred in the box ({@code x}, {@code y}, {@code w} x
	 * {@code h}), with an amount badge for amounts above 1.
	 */
	public void icon(int id, int amount, int x, int y, int w, int h, double zoom, String label) {
		icon(id, amount, amount > 1 ? stack(amount) : null, stackColour(amount), x, y, w, h, zoom, label);
	}

	/** As {@link #icon} but with explicit amount-badge text and colour. */
	public void icon(int id, int amount, String badge, int badgeColour, int x, int y, int w, int h, double zoom,
			String label) {
		int px = x + Math.floorDiv(w - 32, 2), py = y + Math.floorDiv(h - 32, 2);
		if (id > 0) {
			// The amount is raised to at least 1 for the sprite tier.
			Sprite sprite = itemSprite(id, Math.max(1, amount));
			if (sprite != null)
				canvas.draw(sprite, px, py, zoom);
		}
		audit(label != null ? label : "icon " + id, x, y, w, h, px, py, 32, 32, CENTRE, CENTRE);
		if (badge != null) {
			// Badge ink top pinned to the icon's top-left corner.
			Text text = Text.of(badge, badgeColour);
			text(text, RSS, px, py, 32, RSS.capHeight, LEFT, TOP, true, "amt " + id);
		}
	}

	private static Sprite itemSprite(int id, int tier) {
		ItemDefinition custom = ItemDefinition.lookup(id);
		if (custom == null || custom.customSpriteLocation == null)
			return ItemDefinition.getSprite(id, tier, 0);
		// Id goes in the high 32 bits and tier in the low 32; tier is at least 1, so it never
		// sign-extends into the id. Only items with a custom sprite are cached, and a null sprite
		// is not cached so it is fetched again.
		long key = ((long) id << 32) | tier;
		Sprite cached = ICONS.get(key);
		if (cached == null) {
			cached = ItemDefinition.getSprite(id, tier, 0);
			if (cached != null)
				ICONS.put(key, cached);
		}
		return cached;
	}

	/** Icon at normal zoom with the default audit label. */
	public void icon(int id, int amount, int x, int y, int w, int h) {
		icon(id, amount, x, y, w, h, 1, null);
	}

	/**
	 * A nine-sliced {@code bar_track_dlg}, 16 tall, with {@code bar_seg_dlg}
	 * segments filled left to right by {@code fraction}.
	 */
	public void bar(int x, int y, int w, double fraction) {
		slice("bar_track_dlg", x, y, w, 16);
		final int segW = 21, segH = 8, left = x + 13;
		// The track's 13px rims leave w-26 to fill, and fractions above 1 are clamped. With w=100
		// and fraction 0.5, filled = 37, drawn as a 21px segment and then a 16px one. A negative
		// fraction draws nothing.
		int filled = (int) Math.round((w - 26) * Math.min(1, fraction));
		for (int sx = 0; sx < filled; sx += segW) {
			int cw = Math.min(segW, filled - sx);
			canvas.draw(Sprites.get("bar_seg_dlg"), 0, 0, cw, segH, left + sx, y + 5, cw, segH);
		}
	}

	/**
	 * A flat 3px progress bar: {@code green} when set, yellow otherwise.
	 */
	public void pbar(int x, int y, int w, double fraction, boolean green) {
		canvas.fill(x, y, w, 3, 0x191410);
		canvas.fill(x, y, (int) Math.round(w * Math.min(1, fraction)), 3, green ? GREEN : YELLOW);
	}

	public void rule(int x, int y, int w) {
		Sprite s = Sprites.get("rule_in");
		canvas.draw(s, 0, 0, s.myWidth, 6, x, y, w, 6);
	}

	// Draw the sprite at its own size, centred in its cell
	public void sprite(String key, int x, int y, int w, int h, String label) {
		Sprite s = Sprites.get(key);
		int px = x + Math.floorDiv(w - s.myWidth, 2), py = y + Math.floorDiv(h - s.myHeight, 2);
		canvas.draw(s, px, py);
		audit(label != null ? label : key, x, y, w, h, px, py, s.myWidth, s.myHeight, CENTRE, CENTRE);
	}

	// ---- 16px controls ----
	public Hit smallButton(String sprite, int x, int y, int w, String label, String key, String tip,
			boolean disabled, Runnable action) {
		button(sprite, x, y, w, label, hot(key), disabled);
		// The region and its tip are recorded even when disabled; only the click option is
		// withheld.
		Hit hit = hit(x, y, w, 16).key(key).tip(tip);
		if (!disabled)
			hit.option(label, action);
		return hit;
	}

	public void header(int x, int y, int w, String title) {
		slice("sec_bar_col", x, y, w, 14);
		// The 12px text inset matches the sec_bar_col side insets.
		text(Text.of(title, 0xF4ECDC), RSS, x + 12, y + 3, w - 24, 8, CENTRE, "header " + title);
	}

	public void button(String sprite, int x, int y, int w, String label, boolean hover, boolean disabled) {
		slice(hover ? sprite + "_over" : sprite, x, y, w, 16);
		text(Text.of(label, disabled ? DISABLED : DARK), RS, x + 4, y + 2, w - 8, 11, CENTRE, CENTRE, false,
				"btn " + label);
	}

	// ---- 18px tabs on tab112 frames ----
	public void tab(int x, int y, int w, String label, boolean selected, boolean hover, int pad, int leftColour) {
		slice(selected ? "tab112_over" : "tab112", x, y, w, 18);
		// Selected beats hover, which beats the caller's colour; selected labels also drop the
		// shadow.
		int colour = selected ? DARK : hover ? CREAM : leftColour;
		text(Text.of(label, colour), selected ? RSB : RS, x + pad, y + 4, w - 2 * pad, 12, CENTRE, CENTRE,
				!selected, "tab " + label);
	}

	public void tab(int x, int y, int w, String label, boolean selected, boolean hover) {
		// A pad of 12 matches the tab112 side insets.
		tab(x, y, w, label, selected, hover, 12, ORANGE);
	}

	/** A filled rectangle with a 1px border. */
	public void rect(int x, int y, int w, int h, int fill, int border) {
		// The border is a full fill with the interior painted over it, so w and h need to be at
		// least 2.
		canvas.fill(x, y, w, h, border);
		canvas.fill(x + 1, y + 1, w - 2, h - 2, fill);
	}

	/** Recessed input well (the 'slot'). */
	public void well(int x, int y, int w, int h) {
		rect(x, y, w, h, ROW_LIGHT, 0x191410);
	}

	public void hline(int x, int y, int w, int rgb) {
		canvas.fill(x, y, w, 1, rgb);
	}

	/** Solid fill helper (bars, rules). */
	public void fill(int x, int y, int w, int h, int rgb) {
		canvas.fill(x, y, w, h, rgb);
	}

	/**
	 * The scrollbar, painted into the canvas: two 16x16 arrow caps flank a banded
	 * track, and a shaded thumb is sized to the visible share of the content.
	 */
	public void scrollbar(int x, int y, int h, int offset, int content) {
		// Caps.
		canvas.draw(Sprites.up(), x, y);
		canvas.draw(Sprites.down(), x, y + h - 16);
		// Track fill bands, each narrower one drawn over the previous.
		int[][] track = { { 0x000001, 16 }, { 0x3D3426, 15 }, { 0x342D21, 13 }, { 0x2E281D, 11 }, { 0x29241B, 10 },
				{ 0x252019, 9 }, { 0x000001, 1 } };
		for (int[] band : track) {
			// Bands start at x with shrinking widths, so each leaves a strip of the previous
			// colour on its right.
			canvas.fill(x, y + 16, band[1], h - 32, band[0]);
		}
		// Thumb.
		int tt = y + 16, tb = y + h - 16, thumbH = Math.max(8, (tb - tt) * h / Math.max(content, h));
		thumbH = Math.min(thumbH, tb - tt);
		// Thumb travel is proportional to offset over the scroll range, multiplied before dividing
		// to keep precision. With offset 300, content-h 600 and thumb 42, the thumb sits
		// (168-42)*300/600 = 63 below the track top.
		int thumbY = tt + (content > h ? (tb - tt - thumbH) * offset / (content - h) : 0);
		canvas.fill(x, thumbY, 16, thumbH, 0x4D4233);
		// Border columns from the hardcoded table.
		int[] border = { 0x000001, 0x817051, 0x73654A, 0x6A5C43, 0x6A5C43, 0x655841, 0x655841, 0x61553E, 0x61553E,
				0x5D513C, 0x5D513C, 0x594E3A, 0x594E3A, 0x514635, 0x4B4131 };
		for (int i = 0; i < border.length; i++)
			canvas.fill(x + i, thumbY, 1, thumbH, border[i]);
		canvas.fill(x, thumbY, 15, 1, 0x000001);
		canvas.fill(x, thumbY + 1, 15, 1, 0x000001);
		// Top shading rows: {colour, width} runs, each narrower one drawn over the
		// previous.
		int[][][] topRows = {
				{ { 0x655841, 14 }, { 0x6A5C43, 13 }, { 0x6D5F48, 11 }, { 0x73654A, 10 }, { 0x76684B, 7 },
						{ 0x7B6A4D, 5 }, { 0x7E6E50, 4 }, { 0x817051, 3 }, { 0x000001, 2 } },
				{ { 0x000001, 16 }, { 0x564B38, 15 }, { 0x5D513C, 14 }, { 0x625640, 11 }, { 0x655841, 10 },
						{ 0x6A5C43, 7 }, { 0x6E6046, 5 }, { 0x716247, 4 }, { 0x7B6A4D, 3 }, { 0x817051, 2 },
						{ 0x000001, 1 } },
				{ { 0x000001, 16 }, { 0x514635, 15 }, { 0x564B38, 14 }, { 0x5D513C, 11 }, { 0x61553E, 9 },
						{ 0x655841, 7 }, { 0x6A5C43, 5 }, { 0x6E6046, 4 }, { 0x73654A, 3 }, { 0x817051, 2 },
						{ 0x000001, 1 } },
				{ { 0x000001, 16 }, { 0x4B4131, 15 }, { 0x544936, 14 }, { 0x594E3A, 13 }, { 0x5D513C, 10 },
						{ 0x61553E, 8 }, { 0x655841, 6 }, { 0x6A5C43, 4 }, { 0x73654A, 3 }, { 0x817051, 2 },
						{ 0x000001, 1 } } };
		// These rows start at thumbY+1 and overwrite the second black row.
		for (int r = 0; r < topRows.length; r++) {
			for (int[] run : topRows[r])
				canvas.fill(x, thumbY + 1 + r, run[1], 1, run[0]);
		}
		// Right edge.
		canvas.fill(x + 15, thumbY, 1, thumbH, 0x000001);
		// The bar is tied to the key most recently set by scrollArea, and nothing is recorded
		// before any scrollArea has run.
		if (scrollKey != null)
			bars.add(new Panel.Bar(scrollKey, x, y, h, content));
	}

	/**
	 * Clips drawing to the box, offsets it by the clamped scroll, runs
	 * {@code draw}, culls the hits it added to the visible part and registers a
	 * wheel hit for the area. {@code key} names this scroll area. Returns the
	 * (clamped) scroll.
	 */
	public int scrollArea(String key, int x, int y, int w, int h, int content, Runnable draw) {
		scrollKey = key;
		int[] box = { x, y, w, h, 0 };
		int maxScroll = Math.max(0, content - h);
		// The stored scroll is clamped to [0, content - h] and written back, so a stale offset is
		// corrected after content shrinks.
		int scroll = Math.min(Math.max(0, panel.scroll(key)), maxScroll);
		panel.setScroll(key, scroll);
		int[] saved = canvas.saveClip();
		canvas.clip(x, y, w, h);
		canvas.translate(0, -scroll);
		// The outer clipBox is kept and restored so that nested scroll areas audit against their
		// own box.
		int[] parent = clipBox;
		clipBox = box;
		// The scroll is kept in the box so audit can turn content-space coordinates back into view
		// space.
		box[4] = scroll;
		int mark = hits.size();
		draw.run();
		canvas.restoreClip(saved);
		clipBox = parent;
		// Hits are recorded in content space: convert to view space and cull what
		// lies off-screen so a scrolled-off row cannot be clicked.
		for (int i = mark; i < hits.size(); i++) {
			Hit hit = hits.get(i);
			hit.y -= scroll;
			// Hits are clipped to the visible band. A partly visible hit is trimmed to the
			// overlap, and one with no overlap is marked dead.
			int top = Math.max(hit.y, y), bot = Math.min(hit.y + hit.h, y + h);
			if (bot <= top)
				hit.dead = true;
			else {
				hit.h = bot - top;
				hit.y = top;
			}
		}
		// This wheel hit is added after the content hits and spans 20px past the right edge, so
		// the wheel also works just beside the area.
		hits.add(new Hit(x, y, w + 20, h).under().wheel(d -> panel.setScroll(key, panel.scroll(key) + d)));
		return scroll;
	}

	/**
	 * Registers an interactive region.
	 */
	public Hit hit(int x, int y, int w, int h) {
		Hit hit = new Hit(x, y, w, h);
		hits.add(hit);
		return hit;
	}

	/**
	 * The self-audit. For the element whose box is ({@code x,y,w,h}) and drawn
	 * ink at ({@code innerX,innerY,innerW,innerH}), measures insets from each
	 * edge and records a failure when the ink strays outside the box or a
	 * centred axis is off by more than a pixel. Inside a scroll area, boxes not
	 * wholly in its visible part are skipped.
	 */
	public void audit(String name, int x, int y, int w, int h, int innerX, int innerY, int innerW, int innerH,
			int hAlign, int vAlign) {
		if (!audit)
			return;
		int[] box = clipBox;
		if (box != null) {
			// Coordinates arrive in content space. Boxes not wholly inside the visible rows are
			// skipped rather than reported.
			y -= box[4];
			innerY -= box[4];
			// Audit scrolled coordinates, but skip boxes off the visible part.
			if (y < box[1] || y + h > box[1] + box[3])
				return;
		}
		audited++;
		int dl = innerX - x, dr = x + w - (innerX + innerW);
		int dt = innerY - y, db = y + h - (innerY + innerH);
		// A centred axis may differ by one pixel because odd spare space cannot split evenly. With
		// w=100 and inkW=41, floorDiv gives 29 on the left and 30 on the right, which passes.
		boolean hOk = hAlign != CENTRE || Math.abs(dl - dr) <= 1;
		boolean vOk = vAlign != CENTRE || Math.abs(dt - db) <= 1;
		boolean inside = dl >= 0 && dr >= 0 && dt >= 0 && db >= 0;
		if (!inside || !hOk || !vOk)
			auditFailures
					.add(name + " L" + dl + " R" + dr + " T" + dt + " B" + db + (inside ? "" : " OUTSIDE")
							+ (hOk ? "" : " H-OFF") + (vOk ? "" : " V-OFF"));
	}

	/** Amount-badge colour by size: millions green, hundred-thousands white, else yellow. */
	public static int stackColour(long amount) {
		// The thresholds match stack(), so M labels are green and K labels white.
		return amount >= 10_000_000 ? GREEN : amount >= 100_000 ? WHITE : YELLOW;
	}

}
