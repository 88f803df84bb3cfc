/*
 * Draws a Superior Pet icon over the game view and, when it is toggled open, a panel that shows
 * either pet stats or a pet override grid, all driven by server strings. receive parses a
 * pipe-separated status line on ROOT into the fields, and a second, draw-less panel registered on
 * FEED forwards its string to receiveList to fill the override list. Each frame, paint runs shown
 * and layout, draws the icon, and when open hands the translated canvas to the inherited render.
 * buildMenu repeats the same checks and turns the hit regions declared in draw into menu entries
 * whose actions mostly call send with "sp:" commands. buildMenu sets iconHot and paint clears it,
 * so the hover tint needs both calls every frame.
 */
package com.client.graphics.panel;

import com.client.Client;
import com.client.Rasterizer2D;
import com.client.Sprite;
import com.client.menu.MenuEntry;

import java.util.ArrayList;
import java.util.List;

import net.runelite.api.events.MenuEntryAdded;

/** Superior Pet overlay: an icon that toggles a panel showing the pet's level, max hit,
 * status and level-up requirements, plus a Pet Override picker whose list arrives on
 * FEED. */
public final class SuperiorPetPanel extends Panel {

	/**
	 * ROOT is the id this panel registers under, and add stamps it as param1 on every menu entry;
	 * FEED is the id that carries the override list.
	 */
	public static final int ROOT = 35985;
	public static final int FEED = 35986;

	/**
	 * Panel size in pixels; buildMenu and wheel test the panel-local mouse position against these
	 * bounds.
	 */
	static final int W = 252;
	static final int H = 300;

	/**
	 * Scroll key shared by scrollArea in overrideView and by resetScroll when the view is opened.
	 */
	private static final String GRID = "grid";
	private static final String WOLF = "/interfaces/superior_pet/wolf";

	/** Inner-box fill / outline colours, and the glow behind the open icon. */
	private static final int BOX_BG = 0x1D150E, BOX_LINE = 0x4D3A26, GLOW = 0xF2C45A;

	private static final SuperiorPetPanel INSTANCE = new SuperiorPetPanel();

	/**
	 * shownNpc is the npc actually displayed and petNpc the base one; infoView prefers shownNpc
	 * when it is positive. An overrideItem of 0 or less means no override, which disables the Own
	 * look button.
	 */
	private int petNpc, shownNpc, level = 1, maxHit, iconX, iconY, panelX, panelY, overrideItem;
	/**
	 * listLoaded stays false from each "sp:list" request until the FEED reply is parsed, so the
	 * grid shows Loading meanwhile.
	 */
	private boolean open, visible, attacking, overrideView, iconHot, listLoaded;
	private String name = "";
	/** itemId, needed, have */
	private final List<int[]> req = new ArrayList<>();
	/**
	 * Rebuilt from scratch on every FEED message.
	 */
	private final List<Pet> pets = new ArrayList<>();

	private SuperiorPetPanel() { super(ROOT); }

	/** Registers this panel and a data-only panel on FEED that fills the override list. */
	public static void register() {
		PanelHost.register(INSTANCE);
		PanelHost.register(new Panel(FEED) {
			@Override protected void receive(String data) { INSTANCE.receiveList(data); }
			@Override protected void draw(Ui ui) { }
		});
	}

	/** Parses a number, or 0 if the text is not one. */
	private static long num(String s) { try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return 0; } }

	/** visible|level|maxHit|attacking|petNpc|shownNpc|name|item~needed~have^...|overrideItem */
	@Override protected void receive(String data) {
		// Limit -1 keeps trailing empty fields, so an empty name or requirement field still counts
		// toward the nine fields required below.
		String[] p = data.split("\\|", -1);
		// A first field other than "1", or fewer than nine fields, hides the overlay and also
		// resets the view, so reopening starts on the info page.
		visible = p.length >= 9 && "1".equals(p[0]);
		if (!visible) { open = false; overrideView = false; return; }
		level = (int) num(p[1]); maxHit = (int) num(p[2]); attacking = num(p[3]) == 1;
		petNpc = (int) num(p[4]); shownNpc = (int) num(p[5]); name = p[6];
		req.clear();
		// An empty requirement field splits into one empty entry with a single part, which is
		// skipped, leaving req empty and the panel in its max level state.
		for (String s : p[7].split("\\^", -1)) {
			String[] a = s.split("~", -1);
			if (a.length == 3 && num(a[0]) > 0) req.add(new int[] { (int) num(a[0]), (int) num(a[1]), (int) num(a[2]) });
		}
		overrideItem = (int) num(p[8]);
	}

	/** overrideItem|itemId~npc~name^... ; names come from Names, falling back to the sent name. */
	private void receiveList(String data) {
		String[] mf = data.split("\\|", -1);
		// A message without a '|' is ignored and the previous list is kept.
		if (mf.length < 2) return;
		overrideItem = (int) num(mf[0]);
		pets.clear();
		for (String s : mf[1].split("\\^", -1)) {
			String[] a = s.split("~", -1);
			if (a.length != 3 || num(a[0]) <= 0) continue;
			int item = (int) num(a[0]);
			String resolved = Names.of(item);
			pets.add(new Pet(item, (int) num(a[1]), resolved == null || resolved.isEmpty() ? a[2] : resolved));
		}
		// Set even when no pets parsed, which switches the grid from Loading to the
		// empty-collection message.
		listLoaded = true;
	}

	/**
	 * Does nothing when no client instance exists.
	 */
	private static void send(String body) { if (Client.instance != null) Client.instance.sendString(8, body); }

	/**
	 * The overlay shows only while logged in, widgets are not hidden and both the open and
	 * fullscreen interface ids are -1.
	 */
	private boolean shown(Client c) {
		return Client.loggedIn && visible && !Client.hideWidgets
			&& Client.openInterfaceID == -1 && c.fullscreenInterfaceID == -1;
	}

	/**
	 * Recomputed on every paint and menu pass, so a canvas resize takes effect on the next frame.
	 */
	private void layout(Client c) {
		// Fixed mode: fixed positions.
		if (!c.isResized()) { iconX = 470; iconY = 150; panelX = 214; panelY = 20; return; }
		// Resizable: anchored beside the side tabs, panel kept on screen.
		boolean scrolled = c.stackTabs();
		// Example for a 1000x700 resizable canvas without stacked tabs: sx = 802 and ey = 424,
		// giving an icon at (712, 375), panelX = 456 and panelY = 388, which the next rule lowers
		// to 231 because 456 < 520.
		int sx = Client.canvasWidth - 197 - (scrolled ? 16 : 1);
		int ey = Client.canvasHeight - 275 + (scrolled ? 42 : -1);
		iconX = sx - 90;
		iconY = ey - (scrolled ? 73 : 37) - 12;
		panelX = Math.max(0, sx - 346); panelY = Client.canvasHeight - 312;
		if (panelX < 520) panelY = Math.min(panelY, Client.canvasHeight - 469);
		panelY = Math.max(0, panelY);
	}

	private boolean overIcon(int mx, int my) {
		// A 50x29 box starting 3 pixels left of and 4 above the icon, the same rectangle the open
		// glow covers in paint.
		return mx >= iconX - 3 && mx < iconX + 47 && my >= iconY - 4 && my < iconY + 25;
	}

	// region rendering

	public static void drawOverlay(Client c) { INSTANCE.paint(c); }

	private void paint(Client c) {
		if (!shown(c)) return;
		layout(c);
		// gl is true only on GPU when the rasterizer is drawing straight into the buffer
		// provider's pixels, and Canvas receives it as a flag.
		boolean gl = c.isGpu() && Rasterizer2D.pixels == c.getBufferProvider().getPixels();
		Canvas g = new Canvas(Rasterizer2D.pixels, Rasterizer2D.width,
			Rasterizer2D.leftX, Rasterizer2D.topY, Rasterizer2D.bottomX, Rasterizer2D.bottomY, gl);
		Sprite orb = Sprites.get(WOLF);
		if (open) {
			// The glow is a faint fill (alpha 46) plus four 1-pixel edges drawn stronger (alpha
			// 140).
			g.fill(iconX - 3, iconY - 4, 50, 29, GLOW, 46);
			g.fill(iconX - 3, iconY - 4, 50, 1, GLOW, 140);
			g.fill(iconX - 3, iconY + 24, 50, 1, GLOW, 140);
			g.fill(iconX - 3, iconY - 3, 1, 27, GLOW, 140);
			g.fill(iconX + 46, iconY - 3, 1, 27, GLOW, 140);
		}
		// Opacity is 1 when open, 0.85 while hovered and 0.6 otherwise.
		g.draw(orb, iconX, iconY, open ? 1 : iconHot ? 0.85 : 0.6);
		iconHot = false;
		if (!open) return;

		g.translate(panelX, panelY);
		long now = System.currentTimeMillis();
		// After more than 250 ms without a draw, the stored mouse position is dropped so stale
		// hover state does not show when the panel reappears.
		if (now - drawnAt > 250) mouseX = -1;
		drawnAt = now;
		drawX = panelX; drawY = panelY;
		frame++;
		render(g, now);
	}

	public static boolean menu(Client c) { return INSTANCE.buildMenu(c); }

	private boolean buildMenu(Client c) {
		if (!shown(c)) return false;
		layout(c);
		int mx = c.getMouseX();
		int my = c.getMouseY();
		// The icon is checked before the panel and returns true to claim the menu with a single
		// Show or Hide entry.
		if (overIcon(mx, my)) {
			iconHot = true;
			add(open ? "Hide" : "Show", "@lre@Superior Pet", this::toggle);
			return true;
		}
		if (!open) return false;
		int x = mx - panelX;
		int y = my - panelY;
		// Outside the open panel it returns false so other menus are built as usual.
		if (x < 0 || y < 0 || x >= W || y >= H) return false;
		long now = System.currentTimeMillis();
		// mouseMovedAt changes only when the local position actually moves, giving hover timing a
		// steady start point.
		if (x != mouseX || y != mouseY) mouseMovedAt = now;
		mouseX = x;
		mouseY = y;
		mouseSeenFrame = frame;
		if (scrollbarInput(x, y, c.getMouseClickCount())) return true;
		// Hovered item feeds the client's item hover info.
		Hit item = top(x, y, h -> h.item > 0);
		if (item != null) c.setHoverInfoItemId(item.item);
		// Only the topmost region with options contributes, and its options are added
		// last-to-first.
		Hit h = top(x, y, hh -> !hh.options.isEmpty());
		if (h == null) return true;
		for (int i = h.options.size() - 1; i >= 0; i--) {
			Hit.Option o = h.options.get(i);
			if (o.action != null) add(o.label, o.target, o.action);
		}
		return true;
	}

	/** Scrolls the pet grid while the mouse is over the open override view. */
	public static boolean wheel(int notches) {
		Client c = Client.instance;
		SuperiorPetPanel p = INSTANCE;
		// The wheel is consumed only while the override grid is open and the mouse is over the
		// panel.
		if (c == null || !p.open || !p.overrideView || !p.shown(c) || !p.mouseInside()) return false;
		int lx = c.getMouseX() - p.panelX;
		int ly = c.getMouseY() - p.panelY;
		if (lx < 0 || ly < 0 || lx >= W || ly >= H) return false;
		// Each notch queues 24 pixels of scroll, applied later by the scroll area.
		p.pendingWheel.addAndGet(notches * 24);
		return true;
	}

	private static void add(String label, String target, Runnable action) {
		Client c = Client.instance;
		MenuEntry e = new MenuEntry(c.menuActionRow);
		e.setOption(label);
		e.setTarget(target == null ? "" : target);
		e.setType(315);
		e.setParam1(ROOT);
		// Choosing the entry runs the action; the option count is raised and MenuEntryAdded posted
		// so listeners see the entry.
		e.setConsumer(x -> action.run());
		c.getMenuManager().addEntry(e);
		c.setMenuOptionCount(c.getMenuOptionCount() + 1);
		c.getCallbacks().post(new MenuEntryAdded(e));
	}

	/**
	 * Toggling in either direction always returns to the info view.
	 */
	private void toggle() { open = !open; overrideView = false; }

	// endregion

	// region contents

	@Override
	protected void draw(Ui ui) {
		ui.slice("frame_small", 0, 0, W, H);
		ui.hit(232, 6, 18, 18).tip("Close").option("Close", () -> open = false);
		if (overrideView) overrideView(ui); else infoView(ui);
	}

	private void title(Ui ui, String text) {
		ui.text(Text.of(text, 0xE8A24A), Ui.TTL2, 75, 9, 102, 18, 1, "title");
	}

	private void infoView(Ui ui) {
		title(ui, "Superior Pet");
		ui.rect(18, 38, 216, 92, BOX_BG, BOX_LINE);
		ui.hit(18, 38, 216, 92).key("pet").tip("Attachments")
			.option("Attachments", "@lre@" + name, () -> send("sp:attach"));
		Sprite portrait = NpcSprite.get(shownNpc > 0 ? shownNpc : petNpc, 110, 88);
		if (portrait != null) ui.canvas.draw(portrait, 71, 40);
		ui.text(Text.of(Ui.fit(name, Ui.TTL2, 200), 0xF2C45A), Ui.TTL2, 24, 42, 200, 14, 0, "name");
		if (shownNpc > 0 && shownNpc != petNpc)
			ui.text(Text.of("Pet Override on", 0xB49A74), Ui.RSS, 24, 115, 200, 11, 0, "look");

		stat(ui, 18, "LEVEL", Text.of(String.valueOf(level), 0xF2C45A).add(" / 99", 0xB49A74), "level");
		stat(ui, 128, "MAX HIT", Text.of(String.valueOf(maxHit), 0xF2C45A), "maxhit");
		ui.rect(18, 172, 216, 18, BOX_BG, BOX_LINE);
		ui.text(Text.of("Status", 0xB49A74), Ui.RSB, 24, 175, 80, 12, 0, "status head");
		String dot = attacking ? "Attacking" : "Following";
		int dotColor = attacking ? 0xE0604A : 0x7FD86A;
		int dotW = Ui.RSB.inkWidth(dot);
		ui.text(Text.of(dot, dotColor), Ui.RSB, 104, 175, 124, 12, 2, "status");
		// The dot goes dotW plus 9 pixels left of x 228, just before the status word, and takes
		// the same red or green as the text.
		ui.fill(219 - dotW, 179, 5, 5, dotColor);

		requirements(ui);

		// Level-up is enabled only when requirements exist and every have count reaches its needed
		// count; for example, 5/10 on any row disables it.
		boolean canLevel = !req.isEmpty();
		for (int[] r : req) if (r[2] < r[1]) canLevel = false;
		String label = req.isEmpty() ? "Max level" : "Level-up";
		String tip = req.isEmpty() ? "Your pet is max level" : canLevel ? label : "You do not have the items yet";
		ui.smallButton("btn90", 26, 262, 98, label, "levelup", tip, !canLevel,
			() -> send("sp:levelup"));
		ui.smallButton("btn90", 128, 262, 98, "Pet Override", "override", "Pet Override", false,
			() -> { overrideView = true; listLoaded = false; resetScroll(GRID); send("sp:list"); });
	}

	private void stat(Ui ui, int x, String label, Text value, String key) {
		ui.rect(x, 134, 106, 34, BOX_BG, BOX_LINE);
		ui.text(Text.of(label, 0xB49A74), Ui.RSB, x, 137, 106, 12, 1, key + " head");
		ui.text(value, Ui.TTL, x, 150, 106, 16, 1, key);
	}

	/** The items needed for the next level, centred in a row with have/needed counts. */
	private void requirements(Ui ui) {
		ui.rect(18, 194, 216, 62, BOX_BG, BOX_LINE);
		if (req.isEmpty()) {
			ui.text(Text.of("Required to level up", 0xE8A24A), Ui.RSB, 24, 197, 204, 12, 0, "req head");
			ui.text(Text.of("Your pet is max level.", 0xF2C45A), Ui.RSB, 18, 220, 216, 12, 1, "req max");
			return;
		}
		ui.text(Text.of("Required: level " + level + " -> " + (level + 1), 0xE8A24A),
			Ui.RSB, 24, 197, 204, 12, 0, "req head");
		// Tighter gap when three items are required.
		int cell = 34;
		int gap = req.size() == 3 ? 30 : 46;
		// Centres the row on x 126, the middle of the 18..234 box; with two items the row is 114
		// wide, so gx = 69 and cells start at 69 and 149, while three items use gap 30, giving gx
		// = 45.
		int gx = 126 - ((req.size() * cell) + (req.size() - 1) * gap) / 2;
		for (int i = 0; i < req.size(); i++) {
			int[] row = req.get(i);
			int x = gx + i * (cell + gap);
			boolean met = row[2] >= row[1];
			ui.image("cell_glow_off", 0, 0, 44, 44, x, 210, 34, 34);
			ui.icon(row[0], 1, x + 1, 211, 32, 32, 1, "req icon " + i);
			ui.hit(x, 210, 34, 34).tip(Names.of(row[0])).item(row[0]);
			// The count label spans the cell plus one gap, centred under the cell, green when met
			// and red otherwise.
			ui.text(Text.of(Ui.fmt(row[2]) + "/" + Ui.fmt(row[1]), met ? 0x7FD86A : 0xE0604A),
				Ui.RSB, x - gap / 2, 245, cell + gap, 12, 1, "req count " + i);
		}
	}

	/** The Pet Override list: collection-log pets in a 4-wide scrolling grid; picking one
	 * sends it to the server. */
	private void overrideView(Ui ui) {
		title(ui, "Pet Override");
		List<String> help = Ui.wrap("Pick a look for your pet. Only pets in your collection log show here.",
			Ui.RSS, W - 36, 2);
		for (int i = 0; i < help.size(); i++)
			ui.text(Text.of(help.get(i), 0xE9DCC0), Ui.RSS, 18, 38 + i * 12, W - 36, 11, 0, "help " + i);
		ui.rect(18, 66, 216, 160, BOX_BG, BOX_LINE);
		if (!listLoaded)
			ui.text(Text.of("Loading...", 0xB49A74), Ui.RSB, 18, 140, 216, 12, 1, "loading");
		else if (pets.isEmpty())
			ui.text(Text.of("No pets in your collection log yet.", 0xB49A74), Ui.RSB, 18, 140, 216, 12, 1, "empty");
		else {
			int columns = 4;
			int rowH = 46;
			// Rounds up: 13 pets need 4 rows, so contentH = 188 and the scrollbar appears, while 9
			// pets give 142, raised to 158 with no scrollbar.
			int rows = (pets.size() + columns - 1) / columns;
			// At least the visible height; the scrollbar appears only on overflow.
			int contentH = Math.max(158, rows * rowH + 4);
			int scroll = ui.scrollArea(GRID, 19, 67, 196, 158, contentH, () -> {
				for (int i = 0; i < pets.size(); i++) {
					Pet pet = pets.get(i);
					int cx = (i % columns) * 47 + 23;
					int cy = (i / columns) * rowH + 69;
					// The entry matching overrideItem is highlighted; picking only sends the
					// choice, and the highlight moves once the server sends the new overrideItem.
					ui.image(pet.item == overrideItem ? "cell_glow_on" : "cell_glow_off",
						cx, cy);
					ui.icon(pet.item, 1, cx + 6, cy + 6, 32, 32, 1, "pet " + i);
					ui.hit(cx, cy, 44, 44).key("pet" + i).tip(pet.name).item(pet.item)
						.option("Pick", "@lre@" + pet.name, () -> send("sp:override|" + pet.item));
				}
			});
			if (contentH > 158) ui.scrollbar(217, 67, 158, scroll, contentH);
		}
		String chosen = "its own look";
		// Falls back to "its own look" when no listed pet matches overrideItem.
		for (Pet pet : pets) if (pet.item == overrideItem) chosen = pet.name;
		ui.text(Text.of("Showing as: ", 0xB49A74).add(Ui.fit(chosen, Ui.RSB, 140), 0xF2C45A),
			Ui.RSS, 18, 232, W - 36, 12, 0, "showing");
		ui.smallButton("btn90", 26, 262, 98, "Own look", "own",
			overrideItem <= 0 ? "Your pet already shows its own look" : "Own look",
			overrideItem <= 0, () -> send("sp:own"));
		ui.smallButton("btn90", 128, 262, 98, "Back", "back", "Back", false,
			() -> overrideView = false);
	}

	/**
	 * One grid entry: the item id drawn as the icon and used in the pick command, and the name
	 * used for the tooltip and menu target.
	 */
	private static final class Pet {
		final int item, npc;
		final String name;
		Pet(int item, int npc, String name) { this.item = item; this.npc = npc; this.name = name; }
	}

	// endregion
}
