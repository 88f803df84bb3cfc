package com.client.graphics.panel;

import com.client.ItemHoverInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * A panel drawn straight onto a host interface's content area. PanelHost paints
 * it in place of the host's children and routes menu input and server strings
 * to it.
 * <p>
 * Register an instance with {@link PanelHost#register(Panel)}.
 * <p>
 * Content is drawn at (0,0) of a {@value #WIDTH}x{@value #HEIGHT} area.
 */
public abstract class Panel
{

	public static final int WIDTH = 512;
	public static final int HEIGHT = 334;
	/**
	 * The mouse must rest this long on a hit before its tooltip is drawn.
	 */
	private static final long TIP_DELAY_MS = 300;

	public final int root;
	private final Map<String, Integer> scrolls = new HashMap<>();
	private boolean dragging;

	/** Clickable regions from the last drawn frame, hit-tested against the mouse. */
	List<Hit> hits = Collections.emptyList();
	/** Frame-local mouse position, or -1 off the panel. */
	int mouseX = -1, mouseY = -1;
	/** Host-frame counter and the last frame a mouse position was reported -
	 *  mousing out stops with no event, so staleness has to be measured from outside. */
	int mouseSeenFrame = Integer.MIN_VALUE;
	/** Scroll amount banked by the wheel handler for the next frame. */
	final AtomicInteger pendingWheel = new AtomicInteger();
	int frame;
	/** Scrollbars registered during the last drawn frame. */
	List<Bar> bars = Collections.emptyList();
	/** Top-left of the panel on the host frame, for input hit-testing. */
	int drawX, drawY;
	/** Wall-clock of the last paint; a gap means the panel was hidden. */
	long drawnAt;
	/** Key of the hit under the cursor, and when the mouse last moved. */
	String hover;
	long mouseMovedAt;

	protected Panel(int root)
	{
		this.root = root;
	}

	// ------------------------------------------------------------------- receive

	/** Strings bound for this root, routed here by {@link PanelHost#receive(String)}. */
	protected abstract void receive(String text);

	// -------------------------------------------------------------------- draw

	/** Paint the whole panel. The canvas is translated to the panel's top-left, so
	 *  every coordinate here is local; {@code frame} ticks per draw. */
	protected abstract void draw(Ui ui);

	// ------------------------------------------------------------------ scroll

	int scroll(String key)
	{
		return scrolls.getOrDefault(key, 0);
	}

	void setScroll(String key, int value)
	{
		scrolls.put(key, value);
	}

	/** Forget a list's scroll position so it starts from the top again. */
	protected void resetScroll(String key)
	{
		scrolls.remove(key);
	}

	/** Jump a list straight to the given scroll offset. */
	protected void jumpScroll(String key, int value)
	{
		scrolls.put(key, value);
	}

	/** The standard frame plus a centred title. */
	protected void frame(Ui ui, String title)
	{
		ui.image("frame", 0, 0);
		// Fall back to the second title font when the title does not fit the first.
		AaFont f = Ui.TTL.inkWidth(title) <= 173 ? Ui.TTL : Ui.TTL2;
		ui.text(Text.of(Ui.fit(title, f, 173), 0xe8a24a), f,
				165, 8, 181, 22, 1, "title");
		ui.hit(482, 12, 22, 22).tip("Close").option("Close", PanelHost::close);
	}

	// -------------------------------------------------------------------- input

	/** Scrollbar geometry registered on the Ui during draw and driven by
	 *  {@link #scrollbarInput(int, int, int)}. */
	static final class Bar
	{
		final String key;
		final int x, y, h, max;
		Bar(String key, int x, int y, int h, int max)
		{
			this.key = key;
			this.x = x;
			this.y = y;
			this.h = h;
			this.max = max;
		}
	}

	/**
	 * Handles the mouse over a scrollbar. The arrows step the scroll by the click
	 * count; a click on the track moves the thumb to the cursor and starts a drag.
	 * Returns true when the point belongs to a scrollbar.
	 */
	boolean scrollbarInput(int rx, int ry, int clicks)
	{
		// while dragging, the track is widened so the drag survives small drifts
		int fan = dragging ? 32 : 0;
		// Cleared on every call; only a track click sets it again. The drag therefore ends at the
		// first input that is not on the track.
		dragging = false;
		for (Bar b : bars)
		{
			boolean col = rx >= b.x && rx < b.x + 16;
			if (col && ry >= b.y && ry < b.y + 16)
			{
				// Each arrow click moves 4px. The up arrow clamps at 0; the down arrow is not
				// clamped here.
				setScroll(b.key, Math.max(0, scroll(b.key) - clicks * 4));
				return true;
			}
			if (col && ry >= b.y + b.h - 16 && ry < b.y + b.h)
			{
				setScroll(b.key, scroll(b.key) + clicks * 4);
				return true;
			}
			if (clicks > 0 && rx >= b.x - fan && rx < b.x + 16 + fan && ry >= b.y + 16 && ry < b.y + b.h - 16)
			{
				if (b.max > b.h)
				{
					// centre the thumb on the cursor
					int mch = Math.max(8, (b.h - 32) * b.h / b.max);
					// The thumb is the 32px-shorter track scaled by view / content, with a floor
					// of 8px. For example, h = 224 and max = 400 give a 107px thumb and range =
					// 192 - 107 = 85.
					int range = b.h - 32 - mch;
					if (range > 0)
					{
						// Maps the thumb centre across range to a scroll of 0..max - h. A cursor
						// above the track's first half-thumb clamps to 0.
						setScroll(b.key, Math.max(0, (b.max - b.h) * (ry - b.y - 16 - mch / 2) / range));
					}
				}
				dragging = true;
				return true;
			}
		}
		return false;
	}

	/** Topmost matching hit under a point. Hits marked {@code under} only win
	 *  when no other matching hit covers the point. */
	Hit top(int rx, int ry, Predicate<Hit> match)
	{
		Hit any = null;
		// Walked backwards because hits added later were drawn on top.
		for (int i = hits.size() - 1; i >= 0; i--)
		{
			Hit h = hits.get(i);
			if (h.contains(rx, ry) && match.test(h))
			{
				if (!h.under)
				{
					return h;
				}
				if (any == null)
				{
					any = h;
				}
			}
		}
		return any;
	}

	/** Whether the mouse was reported over the panel this frame or the one before. */
	boolean mouseInside()
	{
		// mouseX is -1 after a painting gap or before any menu event.
		return mouseX >= 0 && frame - mouseSeenFrame <= 1;
	}

	// ------------------------------------------------------------------- render

	/** Applies pending wheel input, tracks hover, draws the panel and its tooltip. */
	Ui render(Canvas canvas, long now)
	{
		boolean inside = mouseInside();
		// Drained before the paint so this frame already shows the scroll.
		int steps = pendingWheel.getAndSet(0);
		// The atomic swap keeps wheel clicks banked during this frame for the next one. A wheel
		// with no wheel hit under the mouse is dropped.
		if (inside && steps != 0)
		{
			Hit wh = top(mouseX, mouseY, h -> h.wheel != null);
			if (wh != null)
			{
				wh.wheel.accept(steps);
			}
		}
		Hit raw = inside ? top(mouseX, mouseY, h -> true) : null;
		this.hover = (raw != null) ? raw.key : null;
		Ui ui = new Ui(canvas, this);
		draw(ui);
		// Input between paints is tested against this frame's hits and bars.
		this.hits = ui.hits;
		this.bars = ui.bars;

		if (inside && now - mouseMovedAt >= TIP_DELAY_MS)
		{
			Hit h = top(mouseX, mouseY, hh -> hh.tip != null);
			// Items with hover info get that instead of a plain tip.
			boolean item = h != null && h.item > 0 && ItemHoverInfo.isEnabled()
					&& ItemHoverInfo.lookup(h.item) != null;
			// A tip that only repeats its first option adds nothing.
			boolean trivial = h != null && !h.options.isEmpty()
					&& h.tip.equals(h.options.get(0).label);
			// Plain tips are suppressed for items that have hover info and for tips that repeat
			// the first option's label.
			if (h != null && !item && !trivial)
			{
				tooltip(ui, h.tip);
			}
		}
		return ui;
	}

	private void tooltip(Ui ui, String tip)
	{
		List<String> lines = Ui.wrap(tip, Ui.RSS, 200);
		int w = 0;
		for (String l : lines)
		{
			w = Math.max(w, Ui.RSS.inkWidth(l));
		}
		int pitch = Ui.RSS.capHeight + 4;
		int tw = w + 12, th = 6 + lines.size() * pitch;
		// Kept 2px inside the panel horizontally. Placed above the cursor, or 22px below it when
		// it would cross the top edge.
		int tx = Math.max(2, Math.min(mouseX + 14, WIDTH - 2 - tw));
		int ty = mouseY - th - 6;
		if (ty < 2)
		{
			ty = mouseY + 22;
			ty = Math.min(ty, HEIGHT - 2 - th);
		}
		ui.rect(tx, ty, tw, th, 0x2b241b, 0x5a4a36);
		for (int i = 0; i < lines.size(); i++)
		{
			ui.text(Text.of(lines.get(i), 0xe9dcc0), Ui.RSS, tx + 6, ty + 5 + i * pitch,
					w, Ui.RSS.capHeight, 0, "tip");
		}
	}
}
