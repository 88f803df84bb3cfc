package com.client.graphics.panel;

import com.client.Client;
import com.client.Rasterizer2D;
import com.client.graphics.interfaces.RSInterface;
import com.client.menu.MenuEntry;

import java.util.HashMap;
import java.util.Map;

import net.runelite.api.events.MenuEntryAdded;

/**
 * Owns the panels that draw on a host interface's content area: paints them,
 * builds their menu entries, forwards wheel input and routes server strings
 * prefixed with {@value #PREFIX} to them.
 */
public final class PanelHost
{

	public static final String PREFIX = "panel:";

	private static final Map<Integer, Panel> PANELS = new HashMap<>();

	private PanelHost() {}

	// ----------------------------------------------------------------- registry

	public static void register(Panel panel)
	{
		PANELS.put(panel.root, panel);
	}

	public static Panel of(int root)
	{
		return PANELS.get(root);
	}

	// -------------------------------------------------------------------- paint

	/**
	 * Paint hook. Returns true when a panel is bound to this host, and then the
	 * caller must skip the host's children. {@code px,py} are the content area's
	 * top-left on the host frame.
	 */
	public static boolean draw(RSInterface host, int px, int py)
	{
		Panel panel = host == null ? null : PANELS.get(host.id);
		if (panel == null)
		{
			return false;
		}

		Client c = Client.instance;
		// GPU mode applies only when drawing into the client's own frame buffer.
		boolean gpu = c.isGpu() && Rasterizer2D.pixels == c.getBufferProvider().getPixels();
		Canvas canvas = new Canvas(Rasterizer2D.pixels, Rasterizer2D.width,
				Rasterizer2D.leftX, Rasterizer2D.topY, Rasterizer2D.bottomX,
				Rasterizer2D.bottomY, gpu);
		canvas.translate(px, py);
		long now = System.currentTimeMillis();
		// After a gap in painting the last mouse position is stale.
		if (now - panel.drawnAt > 250)
		{
			// A gap of more than 250ms means the panel was hidden, so the old mouse position no
			// longer applies.
			panel.mouseX = -1;
		}
		panel.drawnAt = now;
		panel.drawX = px;
		panel.drawY = py;
		// Incremented before render so mouseInside compares against this frame. menu() records the
		// frame it saw.
		panel.frame++;
		panel.render(canvas, now);
		return true;
	}

	// --------------------------------------------------------------------- menu

	/**
	 * Menu hook. Returns true when a panel is bound to this host, so the caller
	 * must not fall through to its default behaviour. {@code rawX,rawY} are
	 * absolute; the frame-local spot is relative to the last painted position.
	 */
	public static boolean menu(RSInterface host, int px, int py, int rawX, int rawY)
	{
		Panel panel = host == null ? null : PANELS.get(host.id);
		if (panel == null)
		{
			return false;
		}

		// Use the last painted position once a paint has happened.
		int px2 = panel.drawnAt > 0 ? panel.drawX : px;
		int py2 = panel.drawnAt > 0 ? panel.drawY : py;
		// Before the first paint drawnAt is 0, so the caller's px, py are used instead.
		int x = rawX - px2, y = rawY - py2;
		if (x < 0 || y < 0 || x >= Panel.WIDTH || y >= Panel.HEIGHT)
		{
			return true;                            // outside the panel: claim, add nothing
		}
		long now = System.currentTimeMillis();
		if (x != panel.mouseX || y != panel.mouseY)
		{
			panel.mouseMovedAt = now;
		}
		panel.mouseX = x;
		panel.mouseY = y;
		panel.mouseSeenFrame = panel.frame;
		// A scrollbar press claims the event and adds no menu entries.
		if (panel.scrollbarInput(x, y, Client.instance.getMouseClickCount()))
		{
			return true;
		}

		Hit item = panel.top(x, y, h -> h.item > 0);
		if (item != null)
		{
			Client.instance.setHoverInfoItemId(item.item);
		}

		Hit hit = panel.top(x, y, h -> !h.options.isEmpty());
		if (hit == null)
		{
			return true;                            // dead space: claim, execute nothing
		}

		// Added last-first so the first option ends up on top of the menu.
		for (int i = hit.options.size() - 1; i >= 0; i--)
		{
			add(host, hit.options.get(i));
		}
		return true;
	}

	private static void add(RSInterface host, Hit.Option opt)
	{
		Client client = Client.instance;
		MenuEntry entry = new MenuEntry(client.menuActionRow);
		entry.setOption(opt.label);
		entry.setTarget(opt.target);
		entry.setWidget(host);
		if (opt.action != null)
		{
			// local action, run through the entry's consumer
			entry.setType(315);
			// Type 315 entries run opt.action through the consumer. Param1 carries the host id.
			entry.setParam1(host.id);
			entry.setConsumer(ev -> opt.action.run());
		}
		else
		{
			entry.setType(opt.type);
			entry.setParam0(opt.param0);
			entry.setParam1(opt.param1);
			entry.setIdentifier(opt.identifier);
		}

		client.getMenuManager().addEntry(entry);
		// The option count is bumped by hand alongside addEntry so the menu shows the new row.
		client.setMenuOptionCount(client.getMenuOptionCount() + 1);
		client.getCallbacks().post(new MenuEntryAdded(entry));
	}

	// --------------------------------------------------------------------- keys

	/**
	 * Wheel hook. Banks the scroll for the open panel's next frame.
	 *
	 * @return true when a panel owned the wheel and it must not reach the world
	 */
	public static boolean wheel(int clicks)
	{
		Panel panel = PANELS.get(Client.openInterfaceID);
		if (panel == null || !panel.mouseInside())
		{
			return false;
		}
		// One wheel click scrolls 24px.
		panel.pendingWheel.addAndGet(clicks * 24);
		return true;
	}

	// ------------------------------------------------------------------ strings

	/**
	 * Routes a server string of the form "panel:root:payload" to the panel
	 * registered for that root. Returns true when the string was a panel string.
	 */
	public static boolean receive(String text)
	{
		if (!text.startsWith(PREFIX))
		{
			return false;
		}
		// The search starts after the prefix, so "panel:35750:a|b" gives root 35750 and payload
		// "a|b".
		int colon = text.indexOf(':', PREFIX.length());
		if (colon < 0)
		{
			return true;
		}
		int root;
		try
		{
			root = Integer.parseInt(text.substring(PREFIX.length(), colon).trim());
		}
		catch (NumberFormatException e)
		{
			return true;
		}
		Panel panel = PANELS.get(root);
		// Strings for unregistered roots are still claimed and dropped, so they never reach other
		// handlers.
		if (panel != null)
		{
			panel.receive(text.substring(colon + 1));
		}
		return true;
	}

	// -------------------------------------------------------------------- close

	/** Closes the open interfaces. */
	static void close()
	{
		Client.instance.clearTopInterfaces();
	}

	// ---------------------------------------------------------------- send out

	/** A plain button click to the server. */
	static void button(int childId)
	{
		Client.stream.createFrame(185);
		Client.stream.writeWord(childId);
	}

	/** Sends packet 145 with three values. */
	static void firstOption(int slot, int action, int childId)
	{
		Client.stream.createFrame(145);
		Client.stream.writeWordPlus128(slot);
		Client.stream.writeWordPlus128(action);
		Client.stream.writeWordPlus128(childId);
	}
}
