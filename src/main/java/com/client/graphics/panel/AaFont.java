package com.client.graphics.panel;

import com.velnenia.android.emul.TextRaster;
import com.velnenia.android.emul.java.awt.Font;

import java.util.LinkedHashMap;
import java.util.Map;

/** Antialiased panel type: each run is rasterised by {@link TextRaster} and blended through a {@link Canvas}. */
public final class AaFont {

	/** Sans-serif faces; a style of 1 is bold. */
	public static final AaFont SMALL = new AaFont(0, 11), REGULAR = new AaFont(0, 13), BOLD = new AaFont(1, 13),
			TITLE = new AaFont(1, 17), TITLE_SMALL = new AaFont(1, 14);

	/** Ink height of a capital, and the distance from the draw origin down to its top. */
	public final int capHeight, capTop;
	private final Font font;
	private final Map<String, Run> runs = new LinkedHashMap<>(64, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Run> eldest) {
			return size() > 512;
		}
	};

	private AaFont(int style, int size) {
		font = new Font("SansSerif", style, size);
		Run h = run("H");
		capTop = h.bottom >= h.top ? h.top : 0;
		capHeight = h.bottom >= h.top ? h.bottom - h.top + 1 : size * 7 / 10;
	}

	/** A rasterised string: its mask, advance and ink bounds (left > right when it has no ink). */
	private static final class Run {
		TextRaster.Mask mask;
		int advance, left, right = -1, top, bottom = -1;
	}

	private synchronized Run run(String s) {
		Run r = runs.get(s);
		if (r != null)
			return r;
		r = new Run();
		r.mask = TextRaster.rasterize(font, s);
		r.advance = TextRaster.width(font, s);
		r.left = Integer.MAX_VALUE;
		r.top = Integer.MAX_VALUE;
		TextRaster.Mask m = r.mask;
		for (int y = 0; m != null && y < m.height; y++)
			for (int x = 0; x < m.width; x++)
				if (m.alpha[y * m.width + x] != 0) {
					r.left = Math.min(r.left, x);
					r.right = Math.max(r.right, x);
					r.top = Math.min(r.top, y);
					r.bottom = Math.max(r.bottom, y);
				}
		runs.put(s, r);
		return r;
	}

	public int inkWidth(String s) {
		int[] span = inkSpan(Text.of(s, 0));
		return span[1] - span[0] + 1;
	}

	/** First and last ink column relative to the origin, inclusive; {0, -1} for no ink. */
	public int[] inkSpan(Text t) {
		int left = Integer.MAX_VALUE, right = -1, x = 0;
		for (int i = 0; i < t.size(); i++) {
			Run r = run(t.string(i));
			if (r.right >= r.left) {
				left = Math.min(left, x + r.left);
				right = Math.max(right, x + r.right);
			}
			x += r.advance;
		}
		return right < 0 ? new int[] {0, -1} : new int[] {left, right};
	}

	/** Draws each coloured segment with its top-left at (x, y), shadowed 1 px down-right in black. */
	public void draw(Canvas c, Text t, int x, int y, boolean shadow) {
		if (shadow)
			paint(c, t, x + 1, y + 1, true);
		paint(c, t, x, y, false);
	}

	private void paint(Canvas c, Text t, int x, int y, boolean black) {
		for (int i = 0; i < t.size(); i++) {
			Run r = run(t.string(i));
			TextRaster.Mask m = r.mask;
			int colour = black ? 0 : t.colour(i);
			for (int py = r.top; py <= r.bottom; py++)
				for (int px = r.left; px <= r.right; px++)
					c.blend(x + px, y + py, colour, m.alpha[py * m.width + px] & 0xFF);
			x += r.advance;
		}
	}
}
