/*
 * Composes interface sprites from old-school sprite pieces: border strips are tiled along each
 * edge, and corner pieces are drawn over them. A pixel value of 0 means transparent throughout, so
 * every write path turns pure black into 1 to keep it visible. Source sprites go through sprite(),
 * which keeps alpha-stripped copies in a shared static cache keyed by id. The builders return new
 * sprites sized to the request. paint() and canvas() instead carry per-pixel alpha in the top byte
 * for sprites marked advancedSprite.
 */
package com.client.graphics.interfaces.builder.impl.tfa;

import com.client.Client;
import com.client.Sprite;
import com.client.graphics.interfaces.RSInterface;

import java.util.HashMap;
import java.util.Map;

public final class OsrsChrome {
	public static final int FRAME_TOP_LEFT = 310;
	public static final int FRAME_TOP_RIGHT = 311;
	public static final int FRAME_BOTTOM_LEFT = 312;
	public static final int FRAME_BOTTOM_RIGHT = 313;
	public static final int FRAME_BACKGROUND = 297;
	public static final int FRAME_LEFT = 172;
	public static final int FRAME_RIGHT = 315;
	public static final int FRAME_TOP = 314;
	public static final int FRAME_BOTTOM = 173;
	public static final int FRAME_DIVIDER = 2546;
	public static final int CLOSE = 535;
	public static final int CLOSE_HOVER = 536;
	public static final int HUD_TOP_LEFT = 991;
	public static final int HUD_TOP = 987;
	public static final int HUD_TOP_RIGHT = 992;
	public static final int HUD_LEFT = 988;
	public static final int HUD_RIGHT = 990;
	public static final int HUD_BOTTOM_LEFT = 993;
	public static final int HUD_BOTTOM = 989;
	public static final int HUD_BOTTOM_RIGHT = 994;
	public static final int TILE_TOP_LEFT = 3524;
	public static final int TILE_TOP_RIGHT = 3525;
	public static final int TILE_BOTTOM_LEFT = 3526;
	public static final int TILE_BOTTOM_RIGHT = 3527;
	public static final int TILE_TOP = 3528;
	public static final int TILE_BOTTOM = 3529;
	public static final int TILE_LEFT = 3530;
	public static final int TILE_RIGHT = 3531;
	public static final int BUTTON_FILL = 1040;
	public static final int BUTTON_FILL_PRESSED = 897;
	/**
	 * Index order used by button(): 0-3 are the top-left, top-right, bottom-left and bottom-right
	 * corners, 4-7 are the left, top, right and bottom edges.
	 */
	public static final int[] BUTTON_PARTS = {929, 930, 931, 932, 933, 934, 935, 936};
	public static final int[] BUTTON_PARTS_PRESSED = {921, 922, 923, 924, 925, 926, 927, 928};
	private static final int CORNER_W = 25;
	private static final int CORNER_H = 30;
	/**
	 * Edge strips are EDGE_SPAN - EDGE_OFFSET = 21 pixels thick, with their pattern shifted 15
	 * pixels outward from the frame.
	 */
	private static final int EDGE_SPAN = 36;
	private static final int EDGE_OFFSET = 15;
	private static final int DIVIDER_INSET = 5;
	private static final int DIVIDER_Y = 14;
	private static final int DIVIDER_H = 26;
	/**
	 * Negative offsets place HUD edge strips partly outside the sprite, and tile() clips them to
	 * the visible part.
	 */
	private static final int HUD_LEFT_X = -14;
	private static final int HUD_TOP_Y = -13;
	private static final int HUD_BOTTOM_INSET = 20;
	private static final int HUD_CORNER = 32;
	private static final int HUD_RIGHT_INSET = 20;
	public static final int TILE_EDGE = 4;
	private static final int BUTTON_CORNER = 9;
	/**
	 * Cache shared by every builder. A sprite that is null, has no pixels or is advanced is
	 * returned without being stored, so it is fetched again on each call.
	 */
	private static final Map<Integer, Sprite> OPAQUE = new HashMap<Integer, Sprite>();

	private OsrsChrome() {
	}

	/**
	 * Returns a cached copy of the sprite with the alpha channel stripped; pure black
	 * becomes 1 so that only transparent pixels stay 0.
	 */
	public static Sprite sprite(int id) {
		Sprite cached = OPAQUE.get(id);
		if (cached != null) {
			return cached;
		}
		Sprite sprite = Client.instance.getOldSchoolSprite(id);
		if (sprite == null || sprite.myPixels == null || sprite.advancedSprite) {
			return sprite;
		}
		// If any pixel has a nonzero top byte, the source is treated as alpha-bearing, and a zero
		// top byte alone then marks a pixel as transparent.
		boolean hasAlpha = false;
		for (int pixel : sprite.myPixels) {
			if (pixel >>> 24 != 0) {
				hasAlpha = true;
				break;
			}
		}
		Sprite opaque = new Sprite(sprite.myWidth, sprite.myHeight);
		for (int i = 0; i < opaque.myPixels.length; i++) {
			int source = sprite.myPixels[i];
			int rgb = source & 0x00FFFFFF;
			boolean transparent = source == 0 || (hasAlpha && source >>> 24 == 0);
			// Example: a source pixel 0xFF000000 in an alpha-bearing sprite has rgb 0, so it is
			// stored as 1 rather than 0 and stays visible.
			opaque.myPixels[i] = transparent ? 0x00000000 : (rgb == 0 ? 0x00000001 : rgb);
		}
		OPAQUE.put(id, opaque);
		return opaque;
	}

	/**
	 * Layers from back to front: a background inset by one pixel, a divider band, the four edge
	 * strips, then the corners, so later layers cover the ends of earlier ones.
	 */
	public static Sprite frame(int w, int h) {
		Sprite out = new Sprite(w, h);
		tile(out, sprite(FRAME_BACKGROUND), 1, 1, w - 1, h - 1, 1, 1);
		tile(out, sprite(FRAME_DIVIDER), DIVIDER_INSET, DIVIDER_Y, w - DIVIDER_INSET, DIVIDER_Y + DIVIDER_H, DIVIDER_INSET, DIVIDER_Y);

		// The top strip covers rows 0 to 20 and is anchored at y = -15. Row 0 therefore samples
		// source row 15, modulo the source height.
		tile(out, sprite(FRAME_TOP), CORNER_W, 0, w - CORNER_W, EDGE_SPAN - EDGE_OFFSET, CORNER_W, -EDGE_OFFSET);
		tile(out, sprite(FRAME_BOTTOM), CORNER_W, h - (EDGE_SPAN - EDGE_OFFSET), w - CORNER_W, h, CORNER_W, h - (EDGE_SPAN - EDGE_OFFSET));
		tile(out, sprite(FRAME_LEFT), 0, CORNER_H, EDGE_SPAN - EDGE_OFFSET, h - CORNER_H, -EDGE_OFFSET, CORNER_H);
		tile(out, sprite(FRAME_RIGHT), w - (EDGE_SPAN - EDGE_OFFSET), CORNER_H, w, h - CORNER_H, w - (EDGE_SPAN - EDGE_OFFSET), CORNER_H);

		blit(out, sprite(FRAME_TOP_LEFT), 0, 0);
		blit(out, sprite(FRAME_TOP_RIGHT), w - CORNER_W, 0);
		blit(out, sprite(FRAME_BOTTOM_LEFT), 0, h - CORNER_H);
		blit(out, sprite(FRAME_BOTTOM_RIGHT), w - CORNER_W, h - CORNER_H);
		return out;
	}

	/**
	 * Same layering as frame() but with 4-pixel tile borders. The background fill is optional so a
	 * hollow outline can be drawn over existing content.
	 */
	public static Sprite box(int w, int h, boolean fill) {
		Sprite out = new Sprite(w, h);
		if (fill) {
			tile(out, sprite(FRAME_BACKGROUND), TILE_EDGE, TILE_EDGE, w - TILE_EDGE, h - TILE_EDGE, TILE_EDGE, TILE_EDGE);
		}
		tile(out, sprite(TILE_TOP), TILE_EDGE, 0, w - TILE_EDGE, TILE_EDGE, TILE_EDGE, 0);
		tile(out, sprite(TILE_BOTTOM), TILE_EDGE, h - TILE_EDGE, w - TILE_EDGE, h, TILE_EDGE, h - TILE_EDGE);
		tile(out, sprite(TILE_LEFT), 0, TILE_EDGE, TILE_EDGE, h - TILE_EDGE, 0, TILE_EDGE);
		tile(out, sprite(TILE_RIGHT), w - TILE_EDGE, TILE_EDGE, w, h - TILE_EDGE, w - TILE_EDGE, TILE_EDGE);
		blit(out, sprite(TILE_TOP_LEFT), 0, 0);
		blit(out, sprite(TILE_TOP_RIGHT), w - TILE_EDGE, 0);
		blit(out, sprite(TILE_BOTTOM_LEFT), 0, h - TILE_EDGE);
		blit(out, sprite(TILE_BOTTOM_RIGHT), w - TILE_EDGE, h - TILE_EDGE);
		return out;
	}

	/**
	 * Each edge band is HUD_CORNER = 32 pixels thick. The top band runs from y = -13 to 19 and is
	 * clipped to rows 0-19, while the bottom and right bands start 20 pixels inside the far edge
	 * and overhang it.
	 */
	public static Sprite hudBorder(int w, int h) {
		Sprite out = new Sprite(w, h);
		tile(out, sprite(HUD_TOP), HUD_CORNER / 2, HUD_TOP_Y, w - HUD_CORNER / 2, HUD_CORNER + HUD_TOP_Y, HUD_CORNER / 2, HUD_TOP_Y);
		tile(out, sprite(HUD_BOTTOM), HUD_CORNER / 2, h - HUD_BOTTOM_INSET, w - HUD_CORNER / 2, h + HUD_CORNER - HUD_BOTTOM_INSET, HUD_CORNER / 2, h - HUD_BOTTOM_INSET);
		tile(out, sprite(HUD_LEFT), HUD_LEFT_X, HUD_CORNER / 2, HUD_CORNER + HUD_LEFT_X, h - HUD_CORNER / 2, HUD_LEFT_X, HUD_CORNER / 2);
		tile(out, sprite(HUD_RIGHT), w - HUD_RIGHT_INSET, HUD_CORNER / 2, w + HUD_CORNER - HUD_RIGHT_INSET, h - HUD_CORNER / 2, w - HUD_RIGHT_INSET, HUD_CORNER / 2);
		blit(out, sprite(HUD_TOP_LEFT), 0, 0);
		blit(out, sprite(HUD_TOP_RIGHT), w - HUD_CORNER, 0);
		blit(out, sprite(HUD_BOTTOM_LEFT), 0, h - HUD_CORNER);
		blit(out, sprite(HUD_BOTTOM_RIGHT), w - HUD_CORNER, h - HUD_CORNER);
		return out;
	}

	/**
	 * Fills the whole new sprite with the source, repeated from its top-left corner.
	 */
	public static Sprite tiled(int id, int w, int h) {
		Sprite out = new Sprite(w, h);
		tile(out, sprite(id), 0, 0, w, h, 0, 0);
		return out;
	}

	public static Sprite button(int w, int h, boolean pressed) {
		Sprite out = new Sprite(w, h);
		int[] parts = pressed ? BUTTON_PARTS_PRESSED : BUTTON_PARTS;
		// The fill sits one pixel inside the border. The 9-pixel edges and corners then overwrite
		// the rim, but only where their pixels are nonzero.
		tile(out, sprite(pressed ? BUTTON_FILL_PRESSED : BUTTON_FILL), 1, 1, w - 1, h - 1, 1, 1);
		tile(out, sprite(parts[4]), 0, BUTTON_CORNER, BUTTON_CORNER, h - BUTTON_CORNER, 0, BUTTON_CORNER);
		tile(out, sprite(parts[5]), BUTTON_CORNER, 0, w - BUTTON_CORNER, BUTTON_CORNER, BUTTON_CORNER, 0);
		tile(out, sprite(parts[6]), w - BUTTON_CORNER, BUTTON_CORNER, w, h - BUTTON_CORNER, w - BUTTON_CORNER, BUTTON_CORNER);
		tile(out, sprite(parts[7]), BUTTON_CORNER, h - BUTTON_CORNER, w - BUTTON_CORNER, h, BUTTON_CORNER, h - BUTTON_CORNER);
		blit(out, sprite(parts[0]), 0, 0);
		blit(out, sprite(parts[1]), w - BUTTON_CORNER, 0);
		blit(out, sprite(parts[2]), 0, h - BUTTON_CORNER);
		blit(out, sprite(parts[3]), w - BUTTON_CORNER, h - BUTTON_CORNER);
		return out;
	}

	/**
	 * The left cap is stretched to leftHeight and the right cap to the full height h. The fill
	 * runs one pixel under each cap, and the caps are drawn afterwards, so no gap shows at the
	 * seams. Zero-pixel areas of a cap show the fill beneath.
	 */
	public static Sprite capBox(int w, int h, int leftId, int fillId, int rightId, int leftHeight) {
		Sprite out = new Sprite(w, h);
		Sprite left = stretch(sprite(leftId), sprite(leftId).myWidth, leftHeight);
		Sprite right = stretch(sprite(rightId), sprite(rightId).myWidth, h);
		tile(out, sprite(fillId), left.myWidth - 1, 0, w - right.myWidth + 1, h, left.myWidth - 1, 0);
		blit(out, left, 0, 0);
		blit(out, right, w - right.myWidth, 0);
		return out;
	}

	/**
	 * Nearest-neighbour scaling with integer math. Example: a 10-wide source stretched to 20 reads
	 * source column 50 / 20 = 2 for output column 5. w and h must be positive.
	 */
	public static Sprite stretch(Sprite source, int w, int h) {
		Sprite out = new Sprite(w, h);
		for (int y = 0; y < h; y++) {
			int sy = source.myHeight * y / h;
			for (int x = 0; x < w; x++) {
				int sx = source.myWidth * x / w;
				out.myPixels[y * w + x] = source.myPixels[sy * source.myWidth + sx];
			}
		}
		return out;
	}

	/**
	 * Marks the sprite as carrying per-pixel alpha, which paint() writes into the top byte.
	 */
	public static Sprite canvas(int w, int h) {
		Sprite out = new Sprite(w, h);
		out.advancedSprite = true;
		return out;
	}

	public static void paint(Sprite target, int id, int x, int y, int opacity) {
		paint(target, sprite(id), x, y, opacity);
	}

	/**
	 * Clips to the target and skips zero source pixels. An advanced source scales its own alpha by
	 * opacity; any other source uses opacity directly. Example: source alpha 200 with opacity 156
	 * gives 200 * 156 / 255 = 122.
	 */
	public static void paint(Sprite target, Sprite source, int x, int y, int opacity) {
		if (source == null || source.myPixels == null) {
			return;
		}
		for (int py = 0; py < source.myHeight; py++) {
			int ty = y + py;
			if (ty < 0 || ty >= target.myHeight) {
				continue;
			}
			for (int px = 0; px < source.myWidth; px++) {
				int tx = x + px;
				int pixel = source.myPixels[py * source.myWidth + px];
				if (tx < 0 || tx >= target.myWidth || pixel == 0) {
					continue;
				}
				int alpha = source.advancedSprite ? (pixel >>> 24) * opacity / 255 : opacity;
				if (alpha == 0) {
					continue;
				}
				int rgb = pixel & 0x00FFFFFF;
				// Overwrites the target pixel rather than blending with it, and stores black as 1
				// so it is not read as transparent.
				target.myPixels[ty * target.myWidth + tx] = (alpha << 24) | (rgb == 0 ? 1 : rgb);
			}
		}
	}

	/**
	 * Returns an advanced canvas, so each nonzero pixel of an opaque source carries alpha equal to
	 * opacity.
	 */
	public static Sprite faded(int id, int opacity) {
		Sprite source = sprite(id);
		Sprite out = canvas(source.myWidth, source.myHeight);
		paint(out, source, 0, 0, opacity);
		return out;
	}

	/**
	 * Mirrors the cached sprite horizontally into a new sprite; the cached copy is not changed.
	 */
	public static Sprite flipped(int id) {
		Sprite source = sprite(id);
		Sprite out = new Sprite(source.myWidth, source.myHeight);
		for (int y = 0; y < source.myHeight; y++) {
			for (int x = 0; x < source.myWidth; x++) {
				out.myPixels[y * source.myWidth + x] = source.myPixels[y * source.myWidth + source.myWidth - 1 - x];
			}
		}
		return out;
	}

	/**
	 * The left cap is the sprite as cached and the right cap is its mirror. The fill is tiled only
	 * in the span between them.
	 */
	public static Sprite tab(int w, int h, int capId, int fillId) {
		Sprite out = new Sprite(w, h);
		Sprite left = sprite(capId);
		Sprite right = flipped(capId);
		tile(out, sprite(fillId), left.myWidth, 0, w - right.myWidth, h, left.myWidth, 0);
		blit(out, left, 0, 0);
		blit(out, right, w - right.myWidth, 0);
		return out;
	}

	public static void fill(Sprite out, int spriteId, int x, int y, int w, int h) {
		tile(out, sprite(spriteId), x, y, x + w, y + h, x, y);
	}

	/**
	 * Writes a flat colour over the clipped rectangle. rgb 0 is replaced by 1 because 0 would read
	 * as transparent.
	 */
	public static void solid(Sprite out, int rgb, int x, int y, int w, int h) {
		if (rgb == 0) {
			rgb = 0x00000001;
		}
		for (int py = Math.max(0, y); py < Math.min(out.myHeight, y + h); py++) {
			for (int px = Math.max(0, x); px < Math.min(out.myWidth, x + w); px++) {
				out.myPixels[py * out.myWidth + px] = rgb;
			}
		}
	}

	/**
	 * Four 1-pixel lines around the rectangle's inside edge; the corners are written twice.
	 */
	public static void outline(Sprite out, int rgb, int x, int y, int w, int h) {
		solid(out, rgb, x, y, w, 1);
		solid(out, rgb, x, y + h - 1, w, 1);
		solid(out, rgb, x, y, 1, h);
		solid(out, rgb, x + w - 1, y, 1, h);
	}

	public static Sprite crop(Sprite source, int x, int y, int w, int h) {
		Sprite out = new Sprite(w, h);
		// Anchoring the pattern at (-x, -y) makes output (0, 0) read source (x, y). A crop that
		// extends past the source wraps around to its opposite side.
		tile(out, source, 0, 0, w, h, -x, -y);
		return out;
	}

	/**
	 * Offsets y by half of what remains of h after the font's ascent.
	 */
	public static int textY(int font, int y, int h) {
		// Example: y = 63, h = 24 and an ascent of 12 give 63 + 6 = 69.
		return y + (h - RSInterface.defaultTextDrawingAreas[font].ascent) / 2;
	}

	/**
	 * A single, unrepeated copy with its top-left at (x, y), drawn with the same clipping and
	 * zero-skipping as tile().
	 */
	private static void blit(Sprite out, Sprite source, int x, int y) {
		if (source == null) {
			return;
		}
		tile(out, source, x, y, x + source.myWidth, y + source.myHeight, x, y);
	}

	/**
	 * Repeats the source over the clipped rectangle (x0, y0)-(x1, y1), with the pattern
	 * anchored at (tx, ty).
	 */
	private static void tile(Sprite out, Sprite source, int x0, int y0, int x1, int y1, int tx, int ty) {
		// The early return guards the floorMod divisors below against a zero size.
		if (source == null || source.myPixels == null || source.myWidth <= 0 || source.myHeight <= 0) {
			return;
		}
		int sx = Math.max(0, x0);
		int sy = Math.max(0, y0);
		int ex = Math.min(out.myWidth, x1);
		int ey = Math.min(out.myHeight, y1);
		for (int y = sy; y < ey; y++) {
			// floorMod keeps negative anchor offsets in range. Example: y = 0, ty = -15 and a
			// source height of 36 give row 15.
			int py = Math.floorMod(y - ty, source.myHeight);
			for (int x = sx; x < ex; x++) {
				int px = Math.floorMod(x - tx, source.myWidth);
				int pixel = source.myPixels[py * source.myWidth + px];
				// Zero source pixels leave the target unchanged, and the alpha byte is dropped on
				// copy.
				if (pixel != 0) {
					int rgb = pixel & 0x00FFFFFF;
					out.myPixels[y * out.myWidth + x] = rgb == 0 ? 0x00000001 : rgb;
				}
			}
		}
	}
}
