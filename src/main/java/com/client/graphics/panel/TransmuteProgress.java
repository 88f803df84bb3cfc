package com.client.graphics.panel;

import com.client.Client;
import com.client.Rasterizer2D;
import com.client.menu.MenuEntry;

import net.runelite.api.events.MenuEntryAdded;

/**
 * A floating card for a running transmutation: icon, name, how many have been made of how many, the XP
 * gained, the time left, a progress bar, and a Stop. It hides itself when the server stops sending updates.
 */
public final class TransmuteProgress extends Panel {

	public static final int ROOT = 42101;
	private static final int STOP_BUTTON = 42160;

	/** Seconds each transmute takes, and how long without an update before the card hides itself. */
	private static final double SECONDS_PER = 1.2;
	private static final long STALE_MS = 4000L;

	private static final TransmuteProgress INSTANCE = new TransmuteProgress();
	public static void register() { PanelHost.register(INSTANCE); }

	private int product = -1, total = 1, done;
	private long experience;
	private boolean visible;
	private long updatedAt;

	private int panelX, panelY;
	private static final int WIDTH = 280, HEIGHT = 150;

	private TransmuteProgress() { super(ROOT); }

	private static long num(String[] p, int i) {
		if (i >= p.length) return 0;
		try { return Long.parseLong(p[i].trim()); } catch (RuntimeException e) { return 0; }
	}

	@Override
	protected void receive(String data) {
		String[] f = data.split("\\|", -1);
		// Anything but at least five fields with a leading "1" hides the card. The earlier values
		// are kept, though nothing more is read.
		visible = f.length >= 5 && "1".equals(f[0].trim());
		if (!visible) return;
		product = (int) num(f, 1);
		done = (int) Math.max(0, num(f, 2));
		// total is kept at least 1, so done / total never divides by zero.
		total = (int) Math.max(1, num(f, 3));
		experience = Math.max(0, num(f, 4));
		// The card stays up only while updates keep refreshing this.
		updatedAt = System.currentTimeMillis();
	}

	private boolean shown(Client client) {
		// No update for a while: treat the job as over.
		if (visible && System.currentTimeMillis() - updatedAt > STALE_MS) visible = false;
		return Client.loggedIn && visible && product > 0 && !Client.hideWidgets
				&& Client.openInterfaceID == -1 && client.fullscreenInterfaceID == -1;
	}

	private void layout(Client client) {
		if (!client.isResized()) {
			// Fixed mode uses a fixed position.
			panelX = 4 + Math.floorDiv(232, 2);
			panelY = 4 + Math.floorDiv(184, 2);
			return;
		}
		// Centred, and clamped at 0 when the canvas is smaller than the card.
		panelX = Math.max(0, Math.floorDiv(Client.canvasWidth - WIDTH, 2));
		panelY = Math.max(0, Math.floorDiv(Client.canvasHeight - HEIGHT, 2));
	}

	/** Draws the card over whatever is showing, if anything is transmuting. Called once per frame. */
	public static void drawOverlay(Client client) {
		INSTANCE.paint(client);
	}

	private void paint(Client client) {
		if (!shown(client)) return;
		layout(client);
		// A canvas translated to the card's position, so the card draws from (0,0).
		boolean gpu = client.isGpu() && Rasterizer2D.pixels == client.getBufferProvider().getPixels();
		Canvas canvas = new Canvas(Rasterizer2D.pixels, Rasterizer2D.width, Rasterizer2D.leftX, Rasterizer2D.topY, Rasterizer2D.bottomX, Rasterizer2D.bottomY, gpu);
		canvas.translate(panelX, panelY);
		long now = System.currentTimeMillis();
		// A cursor position older than 250 ms of no painting is forgotten, so a stale hover does
		// not light anything.
		if (now - drawnAt > 250) mouseX = -1;
		drawnAt = now;
		drawX = panelX;
		drawY = panelY;
		// buildMenu records this frame in mouseSeenFrame.
		frame++;
		render(canvas, now);
	}

	@Override
	protected void draw(Ui ui) {
		ui.slice("frame_small", 0, 0, WIDTH, HEIGHT);
		ui.text(Text.of("Transmuting", 0xE8A24A), Ui.TTL2, 75, 9, 130, 18, 1, "title");

		// Stop in the top-right corner.
		ui.hit(WIDTH - 20, 6, 18, 18).tip("Stop").option("Stop", "@lre@Transmuting", TransmuteProgress::stop);

		ui.well(20, 42, 36, 36);
		ui.icon(product, 1, 22, 44, 32, 32, 1.0, "icon");
		int l = 64, rw = WIDTH - l - 20;
		ui.text(Text.of(Ui.fit(Names.of(product), Ui.RSB, rw), 0xF2C45A), Ui.RSB, l, 45, rw, Ui.RSB.capHeight, 0, "name");

		// Made so far on the left, XP gained on the right of the same line.
		int sub = 45 + Ui.RSB.capHeight + 6;
		ui.text(Text.of(done + " / " + total + " made", 0xE9DCC0), Ui.RSS, l, sub, rw, Ui.RSS.capHeight, 0, "count");
		ui.text(Text.of("+" + Ui.fmt(experience) + " XP", 0x7FD86A), Ui.RSS, l, sub, rw, Ui.RSS.capHeight, 2, "xp");

		// How long what is left will take.
		int bar = sub + Ui.RSS.capHeight + 6;
		// For example, 50 left take 60 seconds, shown as "1:00".
		long left = Math.round((total - done) * SECONDS_PER);
		ui.text(Text.of("Time left ", 0xB49A74).add(left / 60 + ":" + Ui.twoDigits(left % 60), 0xF4ECDC), Ui.RSS, l, bar, rw, Ui.RSS.capHeight, 0, "left");

		ui.bar(20, 86, WIDTH - 40, (double) done / total);

		// This centres the 70-wide Stop button: (280 - 70) / 2 = 105.
		int mid = (WIDTH - 70) / 2;
		ui.button("btn70", mid, 108, 70, "Stop", ui.hot("stop"), false);
		ui.hit(mid, 108, 70, 16).key("stop").tip("Stop transmuting")
				.option("Stop", "@lre@Transmuting", TransmuteProgress::stop);
	}

	private static void stop() {
		// Hide the card at once and tell the server to stop.
		INSTANCE.visible = false;
		PanelHost.button(STOP_BUTTON);
	}

	/** Adds the card's menu rows when the card is under the cursor. */
	public static boolean menu(Client client) {
		return INSTANCE.buildMenu(client);
	}

	private boolean buildMenu(Client client) {
		if (!shown(client)) return false;
		layout(client);
		int x = client.getMouseX() - panelX, y = client.getMouseY() - panelY;
		if (x < 0 || y < 0 || x >= WIDTH || y >= HEIGHT) return false;
		long now = System.currentTimeMillis();
		if (x != mouseX || y != mouseY) mouseMovedAt = now;
		mouseX = x;
		mouseY = y;
		mouseSeenFrame = frame;
		// Whenever the cursor is over the card this returns true, even when no hit there has
		// options.
		Hit hit = top(x, y, h -> !h.options.isEmpty());
		if (hit == null) return true;
		// Added last-first, so the first option ends up on top of the menu.
		for (int i = hit.options.size() - 1; i >= 0; i--) {
			Hit.Option o = hit.options.get(i);
			if (o.action != null) add(o.label, o.target, o.action);
		}
		return true;
	}

	private static void add(String label, String target, Runnable action) {
		Client c = Client.instance;
		MenuEntry entry = new MenuEntry(c.menuActionRow);
		entry.setOption(label);
		entry.setTarget(target == null ? "" : target);
		entry.setType(315);
		entry.setParam1(ROOT);
		// Choosing the entry runs the option's action.
		entry.setConsumer(m -> action.run());
		c.getMenuManager().addEntry(entry);
		// The option count is raised by hand after the entry is added, and listeners are then told
		// through a MenuEntryAdded event.
		c.setMenuOptionCount(c.getMenuOptionCount() + 1);
		c.getCallbacks().post(new MenuEntryAdded(entry));
	}
}
