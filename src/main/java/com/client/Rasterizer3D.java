package com.client;

/**
 * Stand-in for the client's 3D rasteriser: the scene is not drawn here. It holds the view state
 * and colour table that {@link ZBufferRenderer} reads, and hands it the triangles it is asked to
 * draw. This cache holds no textures, so a textured triangle is drawn in its texture's average
 * colour.
 */
public final class Rasterizer3D {

	/** Translucency of the next triangle, 0 opaque to 255. */
	public static int alpha;
	public static boolean texturesUseFieldOfView = true;
	/** Projection scale: a point at depth z is drawn x * fieldOfView / z from the view origin. */
	public static int fieldOfView = 512;
	/** The view's centre on screen. */
	public static int originViewX;
	public static int originViewY;
	public static boolean textureOutOfDrawingBounds;
	/** Set while the world (not an interface model) is drawn. */
	public static boolean world;
	/** Row offsets of the drawing area, and the flag set while a model is drawn into a sprite: kept for callers that save them. */
	public static int[] scanOffsets;
	public static boolean renderOnGpu;
	public static final int[] SINE = Model.SINE, COSINE = Model.COSINE;
	public static final TextureLoader textureLoader = new TextureLoader();
	/** RGB for each packed colour: hue in bits 10-15, saturation 7-9, lightness 0-6. */
	public static final int[] hslToRgb = new int[65536];

	static {
		for (int i = 0; i < hslToRgb.length; i++) {
			float h = ((i >> 10) + 0.5F) / 64F;
			float s = ((i >> 7 & 7) + 0.5F) / 8F;
			float l = (i & 127) / 128F;
			float q = l < 0.5F ? l * (1 + s) : l + s - l * s;
			float p = 2 * l - q;
			hslToRgb[i] = channel(p, q, h + 1 / 3F) << 16 | channel(p, q, h) << 8 | channel(p, q, h - 1 / 3F);
		}
	}

	private Rasterizer3D() {}

	/** One RGB channel of an HSL colour, 0-255, for hue position {@code t}. */
	private static int channel(float p, float q, float t) {
		t = t < 0 ? t + 1 : t > 1 ? t - 1 : t;
		float v = t < 1 / 6F ? p + (q - p) * 6 * t : t < 0.5F ? q : t < 2 / 3F ? p + (q - p) * (2 / 3F - t) * 6 : p;
		return (int) (v * 255);
	}

	/** Centres the view on Rasterizer2D's drawing area. */
	public static void useViewport() {
		originViewX = Rasterizer2D.width / 2;
		originViewY = Rasterizer2D.height / 2;
	}

	/** The colour with its lightness scaled by {@code shade} / 128 and kept within 2-126. */
	public static int light(int hsl, int shade) {
		int lightness = Math.max(2, Math.min(126, shade * (hsl & 127) >> 7));
		return (hsl & 0xff80) + lightness;
	}

	public static void drawShadedTriangle(int y1, int y2, int y3, int x1, int x2, int x3, int c1, int c2, int c3) {
		ZBufferRenderer.fillGouraud(y1, y2, y3, x1, x2, x3, c1, c2, c3);
	}

	/** The texture placement arguments go unused: with no texture maps the triangle is shaded in the texture's colour. */
	public static void drawTexturedTriangle(int y1, int y2, int y3, int x1, int x2, int x3, int c1, int c2, int c3,
			int originX, int originY, int scaleX, int scaleY, int rotation, int offsetX, int offsetY, int scaleLog2,
			int brightness, int textureId) {
		ZBufferRenderer.fillTextured(y1, y2, y3, x1, x2, x3, c1, c2, c3, 0, 0, 0, 0, 0, 0, 0, 0, 0, textureId);
	}

	/** The texture store; this cache has no textures. */
	public static final class TextureLoader {

		public int[] getTexturePixels(int id) {
			return null;
		}

		/** Mid grey. */
		public int getAverageTextureRGB(int id) {
			return 64;
		}

		public boolean isLowDetail(int id) {
			return false;
		}

		public boolean isTransparent(int id) {
			return false;
		}
	}
}
