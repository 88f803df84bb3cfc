package com.client;

import com.client.definitions.ItemDefinition;
import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.graphics.panel.Text;
import com.client.graphics.panel.Ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the loot beams: each floats a pillar of light over a ground tile, labelled with the item
 * name and a tag. A beam stays while its item lies on the tile and is retired once the item is gone.
 *
 * <p>When several beams share the same tile, only the first draws the pillar; the others stack
 * their labels above it.
 */
final class LootBeams {

	private static final int MAX_BEAMS = 50;
	private static final int LABEL_STEP = 20;
	private static final int CORE = 0xFFF4D0;
	private static final int GOLD = 0xF2C45A;
	private static final int LABEL_BG = 0x17120D;
	private static final int BEAM_HEIGHT = 400;
	/** Beam height at which the column has its reference width. */
	private static final int REFERENCE_HEIGHT = 150;
	/** Keeps a beam from lingering forever. */
	private static final long MAX_AGE_MS = 60_000 * 5;
	/** If the item is not seen this long after the beam was created, the beam self-expires. */
	private static final long UNSEEN_MS = 10_000;

	private static final List<Beam> BEAMS = new ArrayList<>();

	private LootBeams() {}

	static void add(int x, int y, int z, int itemId, String qtyTag) {
		if (BEAMS.size() >= MAX_BEAMS) {
			// At the 50-beam cap the oldest beam is dropped first.
			BEAMS.remove(0);
		}
		BEAMS.add(new Beam(x, y, z, itemId, qtyTag));
	}

	/** Wipes every beam. */
	static void clear() {
		BEAMS.clear();
	}

	/**
	 * Retires a beam once its item has left the floor, expires stale ones, then draws a pillar plus
	 * a stack of labels for beams sharing a tile.
	 */
	static void draw(Client client) {
		if (BEAMS.isEmpty()) {
			return;
		}

		final var canvas = new Canvas(
				Rasterizer2D.pixels,
				Rasterizer2D.width,
				Rasterizer2D.leftX,
				Rasterizer2D.topY,
				Rasterizer2D.bottomX,
				Rasterizer2D.bottomY
		);
		final MobileKit kit = MobileKit.of(canvas);
		final long now = System.currentTimeMillis();
		final Map<Integer, Integer> labelY = new HashMap<>();
		final Iterator<Beam> it = BEAMS.iterator();

		while (it.hasNext()) {
			Beam b = it.next();
			int sx = b.x - Client.baseX;
			int sy = b.y - Client.baseY;
			// Local tile coordinates must be 1..102 and on the current plane to count as loaded.
			boolean loaded = b.z == client.getPlane()
					&& sx > 0 && sy > 0 && sx < 103 && sy < 103;

			// Mark the beam seen while its item lies on the tile; once a seen item is gone from a
			// loaded tile, retire the beam.
			if (loaded && client.hasGroundItem(sx, sy, b.itemId)) {
				b.seen = true;
			} else if (loaded && b.seen) {
				it.remove();
				continue;
			}

			// Expire old beams, and beams whose item never showed up in time.
			long age = now - b.created;
			// Unloaded beams still age, so they expire after MAX_AGE_MS even if never seen again.
			if (age > MAX_AGE_MS || (!b.seen && age > UNSEEN_MS)) {
				it.remove();
				continue;
			}

			if (!loaded || !b.seen) {
				continue;
			}

			// Packs the tile into one int, which works because sy < 103 fits in 8 bits. For
			// example, (5, 7) gives 0x507. k is 0 for the first beam on a tile, 1 for the next,
			// and so on.
			int key = (sx << 8) | sy;
			int k = labelY.merge(key, 1, Integer::sum) - 1;
			drawBeam(client, canvas, kit, sx, sy, b.label, k);
		}
	}

	/** Projects the tile to screen and paints a subtle readable column, soft aura and label. */
	private static void drawBeam(
			Client client,
			Canvas canvas,
			MobileKit kit,
			int sx,
			int sy,
			Text name,
			int order
	) {
		int[] bot = client.tileScreenPos(sx, sy, 0);
		int[] top = client.tileScreenPos(sx, sy, BEAM_HEIGHT);
		if (bot == null || top == null) {
			return;
		}

		int h = bot[1] - top[1];
		// Skips beams whose projected column is shorter than 4 px.
		if (h < 4) {
			return;
		}

		int baseY = top[1] - 22;
		// Each label in a stack sits 20 px higher. Near the top of the clip area they are pushed
		// down but keep 20 px apart in order.
		int labelY = Math.max(baseY - (order * LABEL_STEP),
				Rasterizer2D.topY + 4 + (order * LABEL_STEP));
		if (order > 0) {
			drawLabel(kit, name, top[0], labelY);
			return;
		}

		// Half-width is 7 px at a 150 px column and scales with height, clamped to 1..10. For
		// example, h = 300 gives 14, clamped to 10.
		int half = Math.max(1, Math.min(10, Math.round(7F * h / REFERENCE_HEIGHT)));
		int core = Math.max(1, half / 7);

		for (int row = top[1]; row < bot[1]; row++) {
			float t = (row - top[1]) / (float) h;
			int cx = Math.round(top[0] + (bot[0] - top[0]) * t);
			// Fades in from the top: alpha is 0 at the top and full from 62.5% of the height down.
			int alpha = (int) (Math.min(1F, t * 1.6F) * 255F);
			for (int col = -half; col <= half; col++) {
				int dist = Math.abs(col);
				int rim = half * 3 / 7;
				// Strength is 235 in the core, 150 out to the rim, then falls linearly. With half
				// = 7, rim = 3 and dist = 7, that gives 1 * 150 / 5 = 30.
				int str = dist <= core ? 235 : (dist <= rim ? (150) : ((half - dist + 1) * 150 / (half - rim + 1)));
				canvas.blend(cx + col, row, dist <= core ? CORE : GOLD, str * alpha / 255);
			}
		}

		int glowHalf = half * 2;
		int glowHeight = Math.max(1, half * 3 / 7);
		for (int rad = -glowHeight; rad <= glowHeight; rad++) {
			// An elliptical glow at the base, 2 * half wide each side and half * 3 / 7 (at least
			// 1) tall each side.
			double edge = Math.sqrt(1D - (rad * rad / (double) (glowHeight * glowHeight)));
			int extent = (int) Math.round(edge * glowHalf);
			for (int col = -extent; col <= extent; col++) {
				canvas.blend(bot[0] + col, bot[1] + rad, GOLD, 110);
			}
		}
		drawLabel(kit, name, top[0], labelY);
	}

	private static void drawLabel(MobileKit kit, Text name, int x, int labelY) {
		int w = MobileKit.inkWidth(name, Ui.RSB) + 12;
		int left = x - (w / 2);
		kit.fill(left, labelY, w, 18, LABEL_BG, 190);
		kit.text(name, Ui.RSB, left, labelY, w, 18, 1, 1, true, "loot beam");
	}

	/** One pending loot beam. {@link #seen} is false until the matching item is first found on the ground. */
	private static final class Beam {
		final int x;
		final int y;
		final int z;
		final int itemId;
		final Text label;
		final long created = System.currentTimeMillis();
		boolean seen;

		Beam(int x, int y, int z, int itemId, String qtyTag) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.itemId = itemId;
			label = Text.of(getItemName(itemId), GOLD).add(" (" + qtyTag + ")", 0xE9DCC0);
		}

		/** Bare item name (colour tags stripped), blank if the definition has no name. */
		private static String getItemName(int itemId) {
			final var itemName = ItemDefinition.lookup(itemId).name;
			// Removes <...> tags and @xxx@ colour codes.
			return itemName != null ? itemName.replaceAll("<[^>]*>|@[a-zA-Z0-9]{3}@", "") : "";
		}
	}
}
