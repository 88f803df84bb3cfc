/*
 * Rasterises triangles into the shared 2D pixel buffer and keeps a per-pixel depth buffer next to
 * it. Callers set vertex depths with setDepths or setTileDepths, then call fillGouraud, fillFlat
 * or fillTextured. Each of these first sees whether defer should queue the triangle as
 * translucent. Otherwise it builds colour or texture gradients, and setupDepth builds a
 * screen-space depth plane. walk then splits the triangle into spans, and span depth-tests each
 * pixel in a scanline routine. beginFrame must run before a frame's triangles, and
 * flushTranslucent after them, so queued records are replayed far-to-near. drawNearTriangle clips
 * geometry at the near plane and hands the pieces to Rasterizer3D.
 */
package com.client;

import java.util.Arrays;

/**
 * Z-buffered triangle rasteriser.
 *
 * <p>Opaque triangles are depth-tested per pixel against a buffer sized to {@link Rasterizer2D#pixels}. A stored
 * value of {@code 0} means no geometry has been drawn there yet; larger values are nearer the camera.
 * Translucent triangles are deferred and drawn back-to-front by {@link #flushTranslucent}.
 */
public final class ZBufferRenderer {

	/** Master switch; off by default. */
	public static boolean enabled = false;

	/** Per-pixel depth buffer. Reallocated to the pixel buffer size by {@link #beginFrame}. */
	private static int[] depth = new int[0];

	public static boolean active = false;

	public static final int[] tileDepth = new int[6];


	/** Region spans ({@code region, minY, maxY}) that are drawn through the z-buffer. */
	private static final int[][] REGION_SPANS = {{63, 86, 88}, {64, 86, 90}, {65, 86, 88}};

	/** {@code true} for the region spans the z-buffer orders per-pixel. */
	public static boolean regionUsesZBuffer(int region, int y) {
		// Each span is inclusive at both ends. For example, region 64 matches y from 86 to 90, so
		// (64, 89) returns true while (63, 89) returns false.
		for (int[] span : REGION_SPANS) {
			if (region == span[0] && y >= span[1] && y <= span[2]) {
				return true;
			}
		}
		return false;
	}

	/** Deferred translucent triangle store: fixed-size records, index-sorted back-to-front. */
	private static int translucentCount = 0;
	/**
	 * While this is true, defer refuses to queue, so triangles replayed by flushTranslucent are
	 * drawn at once instead of being queued again.
	 */
	private static boolean flushing = false;
	/**
	 * Holds STRIDE ints per queued triangle. The starting size of 12800 is 512 records of 25,
	 * which matches the 512 starting entries of order, and defer doubles both together.
	 */
	private static int[] translucent = new int[12800];
	/**
	 * Each entry packs a sort key and a record index into one double. flushTranslucent sorts these
	 * and recovers the index with a remainder of 2048 * 1024.
	 */
	private static double[] order = new double[512];
	// record: [mode, alpha, y1,y2,y3, x1,x2,x3, c1,c2,c3, zA,zB,zC, s1,s2,s3, t1,t2,t3, r1,r2,r3, textureId, faceBias], stride STRIDE
	private static final int STRIDE = 25;
	/**
	 * Caps the queue at 2048 * 1024 records. This keeps each record index below the multiplier
	 * used in order, so the index survives in the remainder.
	 */
	private static final int TRANSLUCENT_SLOTS = 2 * 1024 * 1024;

	/** Face bias of the model being emitted (copied into each deferred record so it survives the flush). */
	public static int faceBias = 0;

	/** Per-frame setup: (re)allocate the depth buffer for the current pixel buffer and clear it. */
	public static void beginFrame() {
		// Reallocates only when the pixel buffer size changes. Clearing to 0 makes every cell
		// "empty", and any later depthOf result, always positive, passes the >= test against it.
		int len = Rasterizer2D.pixels.length;
		if (depth.length != len) {
			depth = new int[len];
		}
		Arrays.fill(depth, 0);
		// Drops any triangles left queued, for example when flushTranslucent was not called last
		// frame.
		translucentCount = 0;
		flushing = false;
		faceBias = 0;
	}

	/** Sets the vertex depths for the next triangle with no face bias. */
	public static void setTileDepths(int depth1, int depth2, int depth3) {
		// Clearing the bias here matters because faceBias is static and would otherwise carry over
		// from the last model emitted.
		faceBias = 0;
		setDepths(depth1, depth2, depth3);
	}

	/** Vertex depths for the next triangle. */
	public static void setDepths(int depth1, int depth2, int depth3) {
		zA = depth1;
		zB = depth2;
		zC = depth3;
		// Marks a single triangle, so nextTriangle leaves these depths untouched.
		quad = false;
	}

	/** Vertex depths for a quad drawn as two triangles; the second triangle uses depths 1, 3 and 4. */
	public static void setDepths(int depth1, int depth2, int depth3, int depth4) {
		zA = depth1;
		zB = depth2;
		zC = depth3;
		zD = depth4;
		// The quad flag tells nextTriangle to shift zC and zD down once the first triangle has
		// been consumed.
		quad = true;
	}

	private static void nextTriangle() {
		// Runs after every triangle, whether drawn, queued or rejected as degenerate. For a quad
		// with depths 1, 2, 3, 4, the first triangle uses 1, 2, 3 and the next one uses 1, 3, 4.
		// The flag is cleared, so a third triangle keeps those depths.
		if (quad) {
			zB = zC;
			zC = zD;
			quad = false;
		}
	}

	/**
	 * Vertex x values strictly inside this bound can be shifted left by 16 without leaving int
	 * range, since 16384 << 16 is 2^30.
	 */
	private static final int FIXED_LIMIT = 16384;
	private static final double FIXED_ONE = 65536.0;
	/**
	 * Depths below 50 are treated as 50 by depthOf, and clipEdge cuts geometry at this plane.
	 */
	private static final int NEAR_PLANE = 50;
	/**
	 * setupDepth scales depths by 1 + faceBias / 12800, so a bias of 128 makes a face read as 1%
	 * nearer.
	 */
	private static final double BIAS_SCALE = 12800.0;
	private static final int MODE_GOURAUD = 0;
	private static final int MODE_FLAT = 1;
	private static final int MODE_TEXTURED = 2;

	/** Model depth -> buffer depth (larger = nearer); clamped to the near plane. */
	private static double depthOf(int depth) {
		// Takes the reciprocal so buffer values grow as model depth shrinks. Depth 1000 gives
		// about 68.7 million, while depth 10 is clamped to 50 and gives about 1.37 billion, which
		// still fits an int.
		return 68719476736D / Math.max(depth, NEAR_PLANE);
	}

	/** Edge slope in 16.16 fixed point, kept as a truncated double. */
	private static double slope(int dx, int dy) {
		// Walking an edge adds this per row. For example, dx 10 over dy 4 gives 163840, which is
		// 2.5 pixels per row.
		return WideMath.truncate(dx * 65536.0 / dy);
	}

	/** Queues a translucent triangle for {@link #flushTranslucent}; returns {@code false} when it must be drawn now. */
	private static boolean defer(int mode, int y1, int y2, int y3, int x1, int x2, int x3, int c1, int c2, int c3, int s1, int s2, int s3, int t1, int t2, int t3, int r1, int r2, int r3, int textureId) {
		// Opaque triangles (alpha 0) are never queued, and neither are triangles met during a
		// flush or once the queue is full. In those cases the caller draws them straight away.
		if (flushing || Rasterizer3D.alpha == 0 || translucentCount >= TRANSLUCENT_SLOTS) {
			return false;
		}
		int b = translucentCount * STRIDE;
		// Grows the record and key arrays together, so each record index always has a matching
		// order slot.
		if (b + STRIDE > translucent.length) {
			translucent = Arrays.copyOf(translucent, translucent.length * 2);
			order = Arrays.copyOf(order, order.length * 2);
		}
		translucent[b] = mode;
		translucent[b + 1] = Rasterizer3D.alpha;
		translucent[b + 2] = y1;
		translucent[b + 3] = y2;
		translucent[b + 4] = y3;
		translucent[b + 5] = x1;
		translucent[b + 6] = x2;
		translucent[b + 7] = x3;
		translucent[b + 8] = c1;
		translucent[b + 9] = c2;
		translucent[b + 10] = c3;
		translucent[b + 11] = zA;
		translucent[b + 12] = zB;
		translucent[b + 13] = zC;
		translucent[b + 14] = s1;
		translucent[b + 15] = s2;
		translucent[b + 16] = s3;
		translucent[b + 17] = t1;
		translucent[b + 18] = t2;
		translucent[b + 19] = t3;
		translucent[b + 20] = r1;
		translucent[b + 21] = r2;
		translucent[b + 22] = r3;
		translucent[b + 23] = textureId;
		// The current vertex depths and faceBias are copied so the record can be replayed later
		// with the same depth plane, after the static state has moved on.
		translucent[b + 24] = faceBias;
		// Sorts on the sum of the three model depths, clamped to 0..Integer.MAX_VALUE. Larger sums
		// are farther away.
		double depth = Math.min(Math.max(0.0, (double) zA + zB + zC), Integer.MAX_VALUE);
		// The key is (MAX - depthSum) * 2^21 + index. An ascending sort therefore puts the largest
		// depth sum, the farthest triangle, first. Equal sums keep queue order through the index
		// term.
		order[translucentCount] = (Integer.MAX_VALUE - depth) * 2048D * 1024D + translucentCount;
		translucentCount++;
		// Queuing still consumes the quad's first triangle, so the next call sees the second
		// triangle's depths.
		nextTriangle();
		return true;
	}
	/**
	 * Draw every deferred translucent triangle, sorted far-to-near so each blends over what was drawn before it.
	 */
	public static void flushTranslucent() {
		if (translucentCount == 0) {
			return;
		}
		// Sorts only the live prefix, because entries past translucentCount belong to earlier
		// frames.
		Arrays.sort(order, 0, translucentCount);
		int savedAlpha = Rasterizer3D.alpha;
		int savedBias = faceBias;
		// Stops the fill calls below from queueing again. They reach defer with the record's
		// alpha, which is non-zero.
		flushing = true;
		for (int record = 0; record < translucentCount; record++) {
			/**
			 * The remainder of the sort key recovers the record index, and multiplying by STRIDE
			 * gives that record's base offset.
			 */
			int b = ((int) (order[record] % (2048D * 1024D))) * STRIDE;
			Rasterizer3D.alpha = translucent[b + 1];
			zA = translucent[b + 11];
			zB = translucent[b + 12];
			zC = translucent[b + 13];
			/**
			 * Replayed records are single triangles, so nextTriangle must not shift depths here.
			 */
			quad = false;
			faceBias = translucent[b + 24];
			int m = translucent[b];
			if (m == MODE_GOURAUD) {
				fillGouraud(translucent[b + 2], translucent[b + 3], translucent[b + 4], translucent[b + 5], translucent[b + 6], translucent[b + 7], translucent[b + 8], translucent[b + 9], translucent[b + 10]);
			} else if (m == MODE_FLAT) {
				fillFlat(translucent[b + 2], translucent[b + 3], translucent[b + 4], translucent[b + 5], translucent[b + 6], translucent[b + 7], translucent[b + 8]);
			} else {
				// Replay goes back through fillTextured, so if the texture's pixels are no longer
				// available it falls back to Gouraud shading with the same depths.
				fillTextured(translucent[b + 2], translucent[b + 3], translucent[b + 4], translucent[b + 5], translucent[b + 6], translucent[b + 7], translucent[b + 8], translucent[b + 9], translucent[b + 10], translucent[b + 14], translucent[b + 15], translucent[b + 16], translucent[b + 17], translucent[b + 18], translucent[b + 19], translucent[b + 20], translucent[b + 21], translucent[b + 22], translucent[b + 23]);
			}
		}
		flushing = false;
		translucentCount = 0;
		// Restores the caller's alpha and bias, which the replay loop overwrote record by record.
		Rasterizer3D.alpha = savedAlpha;
		faceBias = savedBias;
	}

	// --- Gouraud -----------------------------------------------------------
	private static int dhdx;
	private static int dhdy;
	private static int hOrigin;

	// --- Flat --------------------------------------------------------------
	private static int flatRgb;

	// --- Textured ----------------------------------------------------------
	private static int[] texels;
	private static int texA;
	private static int texB;
	private static int texC;
	private static int texDa;
	private static int texDb;
	private static int texDc;
	private static int texRowA;
	private static int texRowB;
	private static int texRowC;
	private static boolean lowDetail;
	private static boolean drawAllTexels;

	// --- Shared depth ------------------------------------------------------
	private static double dwdx;
	private static double dwdy;
	private static double wOrigin;
	private static int originX;
	private static int originY;
	/** View-space depths of the current triangle's vertices. */
	private static int zA;
	private static int zB;
	private static int zC;
	private static int zD;
	private static boolean quad;
	/** Pixel offset added to each row index (or 0). */
	private static int rowShift;
	/** Row offset used in fixed-size mode while drawing the world. */
	private static final int FIXED_VIEWPORT_OFFSET = 3064;

	// =======================================================================
	// Triangle entry points
	// =======================================================================

	/** Draw a Gouraud-shaded triangle with per-pixel z-buffering. */
	public static void fillGouraud(int y1, int y2, int y3, int x1, int x2, int x3, int c1, int c2, int c3) {
		if (defer(MODE_GOURAUD, y1, y2, y3, x1, x2, x3, c1, c2, c3, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1)) {
			return;
		}
		double dy13y23 = area(x1, y1, x2, y2, x3, y3);
		// A zero-area triangle would divide by zero in the gradient setup. It is skipped, but the
		// quad's depth pair is still advanced.
		if (dy13y23 == 0) {
			nextTriangle();
			return;
		}
		double ddx1 = c2 - c1;
		double ddx2 = c3 - c1;
		// These are the colour gradients along x and y, found by solving the plane through the
		// three vertex colours. They carry 8 fractional bits, which gouraudScanline strips with >>
		// 8 before the hslToRgb lookup.
		dhdx = WideMath.quotient(((y3 - y1) * ddx1 - (y2 - y1) * ddx2) * 256D, dy13y23);
		dhdy = WideMath.quotient((ddx2 * (x2 - x1) - ddx1 * (x3 - x1)) * 256D, dy13y23);
		hOrigin = c1 << 8;
		setupDepth(x1, y1, x2, y2, x3, y3, dy13y23);
		walk(MODE_GOURAUD, x1, y1, x2, y2, x3, y3);
	}

	/** Draw a flat-shaded triangle with per-pixel z-buffering. */
	public static void fillFlat(int y1, int y2, int y3, int x1, int x2, int x3, int colour) {
		if (defer(MODE_FLAT, y1, y2, y3, x1, x2, x3, colour, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1)) {
			return;
		}
		double dy13y23 = area(x1, y1, x2, y2, x3, y3);
		if (dy13y23 == 0) {
			nextTriangle();
			return;
		}
		flatRgb = colour;
		setupDepth(x1, y1, x2, y2, x3, y3, dy13y23);
		walk(MODE_FLAT, x1, y1, x2, y2, x3, y3);
	}

	/** Draw a textured triangle with per-pixel z-buffering. Falls back to Gouraud shading when there is no texture data. */
	public static void fillTextured(int y1, int y2, int y3, int x1, int x2, int x3, int d1, int d2, int d3, int s1, int s2, int s3, int t1, int t2, int t3, int r1, int r2, int r3, int textureId) {
		// Texture availability is checked before defer. A missing texture is queued or drawn as
		// Gouraud, lit from the texture's average colour by the d1 to d3 values.
		int[] texturePixels = Rasterizer3D.textureLoader.getTexturePixels(textureId);
		if (texturePixels == null) {
			int avg = Rasterizer3D.textureLoader.getAverageTextureRGB(textureId);
			fillGouraud(y1, y2, y3, x1, x2, x3, Rasterizer3D.light(avg, d1), Rasterizer3D.light(avg, d2), Rasterizer3D.light(avg, d3));
			return;
		}
		if (defer(MODE_TEXTURED, y1, y2, y3, x1, x2, x3, d1, d2, d3, s1, s2, s3, t1, t2, t3, r1, r2, r3, textureId)) {
			return;
		}
		double dy13y23 = area(x1, y1, x2, y2, x3, y3);
		if (dy13y23 == 0) {
			nextTriangle();
			return;
		}
		texels = texturePixels;
		lowDetail = Rasterizer3D.textureLoader.isLowDetail(textureId);
		drawAllTexels = Rasterizer3D.textureLoader.isTransparent(textureId);

		double ddx1 = d2 - d1;
		double ddx2 = d3 - d1;
		// Same plane solve as fillGouraud, but with 9 fractional bits. texturedScanline takes hsl
		// >> 8, so the shade factor it multiplies texels by is twice the interpolated d value.
		dhdx = WideMath.quotient(((y3 - y1) * ddx1 - (y2 - y1) * ddx2) * 512D, dy13y23);
		dhdy = WideMath.quotient((ddx2 * (x2 - x1) - ddx1 * (x3 - x1)) * 512D, dy13y23);
		hOrigin = d1 << 9;

		// The texture mapping's perspective divisor is either the shared field of view or a fixed
		// 512, depending on the Rasterizer3D flag.
		int z1 = Rasterizer3D.texturesUseFieldOfView ? Rasterizer3D.fieldOfView : 512;
		int xa1 = s1 - s2;
		int xa2 = t1 - t2;
		int xa3 = r1 - r2;
		int xb1 = s3 - s1;
		int xb2 = t3 - t1;
		int xb3 = r3 - r1;
		// Each group of three (tex, texD, texRow) gives the value of one texture-plane term at the
		// view origin and its steps per pixel along x and y. These are built from cross products
		// of the s, t and r edge vectors. texturedScanline divides the first two groups by the
		// third to get texture coordinates.
		texA = (xb1 * t1 - xb2 * s1) << 14;
		texDa = WideMath.quotient((xb2 * r1 - xb3 * t1) * 131072D, z1);
		texRowA = WideMath.quotient((xb3 * s1 - xb1 * r1) * 16384D, z1);
		texB = (xa1 * t1 - xa2 * s1) << 14;
		texDb = WideMath.quotient((xa2 * r1 - xa3 * t1) * 131072D, z1);
		texRowB = WideMath.quotient((xa3 * s1 - xa1 * r1) * 16384D, z1);
		texC = (xa2 * xb1 - xa1 * xb2) << 14;
		texDc = WideMath.quotient((xb2 * xa3 - xb3 * xa2) * 131072D, z1);
		texRowC = WideMath.quotient((xa1 * xb3 - xb1 * xa3) * 16384D, z1);


		setupDepth(x1, y1, x2, y2, x3, y3, dy13y23);
		walk(MODE_TEXTURED, x1, y1, x2, y2, x3, y3);
	}

	/**
	 * Near-plane path: clip the triangle against the near plane, project the resulting triangle fan and draw each
	 * front-facing piece through {@link Rasterizer3D} as an opaque shaded or textured triangle with its clipped depths.
	 */
	public static void drawNearTriangle(int x1, int y1, int z1, int x2, int y2, int z2, int x3, int y3, int z3, int c1, int c2, int c3, int textureId, int originX, int originY, int texScaleX, int texScaleY, int texRotation, int texOffsetX, int texOffsetY, int texScaleLog2, int texBrightness) {
		faceBias = 0;
		// clipEdge appends into the shared clip arrays. Clipping a triangle against one plane
		// leaves 0, 3 or 4 vertices, which is why those arrays hold 4.
		int vertices = 0;
		vertices = clipEdge(vertices, x1, y1, z1, c1, x2, y2, z2, c2);
		vertices = clipEdge(vertices, x2, y2, z2, c2, x3, y3, z3, c3);
		vertices = clipEdge(vertices, x3, y3, z3, c3, x1, y1, z1, c1);
		// Fewer than 3 vertices means the whole triangle lay behind the near plane.
		if (vertices < 3) {
			return;
		}
		int fov = Rasterizer3D.fieldOfView;
		for (int i = 0; i < vertices; i++) {
			// Perspective projection: every clipped z is at least NEAR_PLANE, so the division is
			// never by zero.
			clipScreenX[i] = Rasterizer3D.originViewX + clipX[i] * fov / clipZ[i];
			clipScreenY[i] = Rasterizer3D.originViewY + clipY[i] * fov / clipZ[i];
		}
		// Pieces are drawn opaque, and the alpha value set here is left in Rasterizer3D after the
		// call.
		Rasterizer3D.alpha = 0;
		Rasterizer3D.textureOutOfDrawingBounds = true;
		// Fans out from vertex 0. Three vertices give one piece (0, 1, 2), and four give two
		// pieces (0, 1, 2) and (0, 2, 3).
		for (int i = 1; i + 1 < vertices; i++) {
			// skip back-facing pieces
			if ((double) (clipScreenX[0] - clipScreenX[i]) * (clipScreenY[i + 1] - clipScreenY[i]) - (double) (clipScreenY[0] - clipScreenY[i]) * (clipScreenX[i + 1] - clipScreenX[i]) <= 0.0D) {
				continue;
			}
			// Every piece uses the clipped view depths of its own vertices, so crossing points sit
			// exactly at NEAR_PLANE.
			setDepths(clipZ[0], clipZ[i], clipZ[i + 1]);
			if (textureId == -1) {
				Rasterizer3D.drawShadedTriangle(clipScreenY[0], clipScreenY[i], clipScreenY[i + 1], clipScreenX[0], clipScreenX[i], clipScreenX[i + 1], clipColour[0], clipColour[i], clipColour[i + 1]);
			} else {
				Rasterizer3D.drawTexturedTriangle(clipScreenY[0], clipScreenY[i], clipScreenY[i + 1], clipScreenX[0], clipScreenX[i], clipScreenX[i + 1], clipColour[0], clipColour[i], clipColour[i + 1], originX, originY, texScaleX, texScaleY, texRotation, texOffsetX, texOffsetY, texScaleLog2, texBrightness, textureId);
			}
		}
	}

	/** Emit the edge's start vertex if it is in front of the near plane, plus the near-plane crossing if the edge crosses it. */
	private static int clipEdge(int outputCount, int sx, int sy, int sz, int sc, int ex, int ey, int ez, int ec) {
		boolean startInside = sz >= NEAR_PLANE;
		boolean endInside = ez >= NEAR_PLANE;
		if (startInside) {
			clipX[outputCount] = sx;
			clipY[outputCount] = sy;
			clipZ[outputCount] = sz;
			clipColour[outputCount] = sc;
			outputCount++;
		}
		if (startInside != endInside) {
			// g is the fraction of the edge in front of the crossing, in 16.16 fixed point. With
			// start z 20 and end z 80, g = 30 * 65536 / 60 = 32768, so x, y and colour are taken
			// halfway along the edge.
			double g = WideMath.truncate((NEAR_PLANE - sz) * FIXED_ONE / (ez - sz));
			clipX[outputCount] = sx + (int) (Math.floor((ex - sx) * g / FIXED_ONE));
			clipY[outputCount] = sy + (int) (Math.floor((ey - sy) * g / FIXED_ONE));
			clipZ[outputCount] = NEAR_PLANE;
			clipColour[outputCount] = sc + (int) (Math.floor((ec - sc) * g / FIXED_ONE));
			outputCount++;
		}
		return outputCount;
	}

	// =======================================================================
	// Internals
	// =======================================================================

	/** Set up depth interpolation across the triangle, then advance to the quad's second triangle if any. */
	private static void setupDepth(int x1, int y1, int x2, int y2, int x3, int y3, double dy13y23) {
		// All three vertices get the same bias factor, so the bias shifts the whole face nearer or
		// farther without changing its tilt.
		double invZ1 = depthOf(zA) * (faceBias == 0 ? 1.0D : 1.0D + faceBias / BIAS_SCALE);
		double invZ2 = depthOf(zB) * (faceBias == 0 ? 1.0D : 1.0D + faceBias / BIAS_SCALE);
		double invZ3 = depthOf(zC) * (faceBias == 0 ? 1.0D : 1.0D + faceBias / BIAS_SCALE);
		double inverse = 1.0D / dy13y23;
		wOrigin = invZ1;
		// This is the same plane solve used for colour, applied to buffer depth. span later
		// evaluates wOrigin + dwdx * dx + dwdy * dy from vertex 1.
		dwdx = ((y3 - y1) * (invZ2 - invZ1) - (y2 - y1) * (invZ3 - invZ1)) * inverse;
		dwdy = ((invZ3 - invZ1) * (x2 - x1) - (invZ2 - invZ1) * (x3 - x1)) * inverse;
		originX = x1;
		originY = y1;
		// The extra row offset applies only when the client is not resized and the world is being
		// drawn.
		rowShift = (!Client.instance.isResized() && Rasterizer3D.world) ? FIXED_VIEWPORT_OFFSET : 0;
		// This runs after the depths have been read, so a quad's second triangle sees depths 1, 3
		// and 4.
		nextTriangle();
	}

	/** Sort the vertices by y and walk the triangle's spans, depth-testing every pixel it emits. */
	private static void walk(int mode, int rawX1, int rawY1, int rawX2, int rawY2, int rawX3, int rawY3) {
		int x1, y1, topX, topY;
		// Three compare-and-swap steps order the vertices. They leave (topX, topY) highest on
		// screen, (endX, endY) lowest, and (x1, y1) in the middle.
		if (rawY2 < rawY1) {
			y1 = rawY2;
			x1 = rawX2;
		} else {
			y1 = rawY1;
			x1 = rawX1;
			rawX1 = rawX2;
			rawY1 = rawY2;
		}
		if (rawY3 < y1) {
			topY = rawY3;
			topX = rawX3;
		} else {
			topY = y1;
			topX = x1;
			x1 = rawX3;
			y1 = rawY3;
		}
		int endX, endY;
		if (y1 < rawY1) {
			endX = rawX1;
			endY = rawY1;
		} else {
			endX = x1;
			x1 = rawX1;
			endY = y1;
			y1 = rawY1;
		}
		int bottomY = Rasterizer2D.bottomY;
		int lastX = Rasterizer2D.lastX;
		// Rejects triangles wholly below the clip bottom, wholly above row 0, or with no height.
		if (topY >= bottomY || endY <= 0 || topY == endY) {
			return;
		}
		// Rejects triangles whose three vertices are all left of column 0 or all right of lastX.
		if ((topX < 0 && x1 < 0 && endX < 0) || (topX > lastX && x1 > lastX && endX > lastX)) {
			return;
		}
		int startY = Math.max(topY, 0);
		int lastY = Math.min(endY, bottomY);
		// Uses the int 16.16 walker only when every x fits the shift. Otherwise the double walker
		// avoids overflow.
		if (fixedRange(topX) && fixedRange(x1) && fixedRange(endX)) {
			walkFixed(mode, topX, topY, x1, y1, endX, endY, startY, lastY, lastX);
		} else {
			walkWide(mode, topX, topY, x1, y1, endX, endY, startY, lastY, lastX);
		}
	}

	private static void walkFixed(int mode, int longTopX, int longTopY, int shortTopX, int shortTopY, int longEndX, int longEndY, int startY, int endY, int maxX) {
		int longSlope = (longEndX - longTopX << 16) / (longEndY - longTopY);
		// A flat top or flat bottom gives a zero divisor, so that edge gets slope 0. The loop
		// never walks such an edge, because its rows are empty.
		int shortA = shortTopY != longTopY ? ((shortTopX - longTopX) << 16) / (shortTopY - longTopY) : 0;
		int shortB = longEndY != shortTopY ? ((longEndX - shortTopX) << 16) / (longEndY - shortTopY) : 0;
		// Starting positions are advanced to startY, so rows clipped off the top are skipped
		// without being walked.
		int longX = (longTopX << 16) + (startY - longTopY) * longSlope;
		int left;
		int leftSlope;
		if (startY < shortTopY) {
			left = (longTopX << 16) + (startY - longTopY) * shortA;
			leftSlope = shortA;
		} else {
			left = (shortTopX << 16) + (startY - shortTopY) * shortB;
			leftSlope = shortB;
		}
		for (int y = startY; y < endY; y++) {
			// At the middle vertex, the second short edge restarts from its exact x. This discards
			// any error built up on the first edge.
			if (y == shortTopY && shortTopY != longTopY) {
				left = shortTopX << 16;
				leftSlope = shortB;
			}
			// The two x values may arrive in either order, and span swaps them.
			span(mode, y, longX >> 16, left >> 16, maxX);
			longX += longSlope;
			left += leftSlope;
		}
	}

	private static void walkWide(int mode, int longTopX, int longTopY, int shortTopX, int shortTopY, int longEndX, int longEndY, int startY, int endY, int maxX) {
		double longSlope = slope(longEndX - longTopX, longEndY - longTopY);
		double longX = longTopX * FIXED_ONE + longSlope * (startY - longTopY);
		double shortA = shortTopY != longTopY ? slope(shortTopX - longTopX, shortTopY - longTopY) : 0.0D;
		double shortB = longEndY != shortTopY ? slope(longEndX - shortTopX, longEndY - shortTopY) : 0.0D;
		double left = startY < shortTopY ? longTopX * FIXED_ONE + shortA * (startY - longTopY) : shortTopX * FIXED_ONE + shortB * (startY - shortTopY);
		double leftSlope = startY < shortTopY ? shortA : shortB;
		for (int y = startY; y < endY; y++) {
			if (y == shortTopY && shortTopY != longTopY) {
				left = shortTopX * FIXED_ONE;
				leftSlope = shortB;
			}
			// Edge x values are clamped to -1 or maxX + 1 before the int cast. This keeps the cast
			// in range while still letting span clip the span to the screen.
			span(mode, y, clampSpan(Math.floor(longX / FIXED_ONE), maxX), clampSpan(Math.floor(left / FIXED_ONE), maxX), maxX);
			longX += longSlope;
			left += leftSlope;
		}
	}

	/** Rasterise one horizontal span (z-test + dispatch). xa/xb are signed screen-pixel span endpoints. */
	private static void span(int mode, int y, int xa, int xb, int width) {
		if (xa > xb) {
			int t = xa;
			xa = xb;
			xb = t;
		}
		// Clamps both ends to 0..width. The span covers xStart up to but not including xEnd, so a
		// span of zero or negative length draws nothing.
		int xStart = xa < 0 ? 0 : Math.min(xa, width);
		int xEnd = xb > width ? width : Math.max(xb, 0);
		if (xStart >= xEnd) {
			return;
		}
		int offset = Rasterizer2D.width * y;
		// Rows whose offset is above this fixed threshold do not get rowShift added.
		if (offset <= 259086) {
			offset += rowShift;
		}
		// Depth and shade are computed directly from the plane at the span's first pixel, not
		// carried from the row above. This avoids error drifting down the triangle.
		double depth = wOrigin + dwdx * (xStart - originX) + dwdy * (y - originY);
		int hslX = hOrigin + dhdx * (xStart - originX);
		int hsl = dhdy * (y - originY) + hslX;
		int length = xEnd - xStart;
		if (mode == MODE_GOURAUD) {
			gouraudScanline(offset + xStart, length, depth, hsl);
		} else if (mode == MODE_FLAT) {
			flatScanline(offset + xStart, length, depth);
		} else {
			texturedScanline(offset + xStart, xStart, length, y, depth, hsl);
		}
	}

	private static void gouraudScanline(int pixel, int pixelWidth, double depth, int hslX) {
		int[] pixels = Rasterizer2D.pixels;
		int[] depths = ZBufferRenderer.depth;
		int[] colours = Rasterizer3D.hslToRgb;
		int a = Rasterizer3D.alpha;
		double xDelta = dwdx;
		if (a == 0) {
			for (; --pixelWidth >= 0; hslX += dhdx, pixel++) {
				// Ties pass with >=, so a later triangle at exactly equal depth overwrites an
				// earlier one.
				if (depth >= depths[pixel]) {
					depths[pixel] = (int) depth;
					pixels[pixel] = colours[hslX >> 8 & 65535];
				}
				depth += xDelta;
			}
		} else {
			int invAlpha = 256 - a;
			// Translucent pixels are depth-tested but never write depth, so geometry behind them
			// can still be tested normally afterwards.
			for (; --pixelWidth >= 0; hslX += dhdx, pixel++, depth += xDelta) {
				if (depth >= depths[pixel]) {
					int colour = colours[hslX >> 8 & 65535];
					int dst = pixels[pixel];
					// Red and blue are blended in one multiply using the 0xFF00FF mask, and green
					// separately. The source is weighted by 256 - alpha and the existing pixel by
					// alpha.
					colour = (((colour & 16711935) * invAlpha >> 8 & 16711935) + ((colour & 65280) * invAlpha >> 8 & 65280));
					int dstRB = (dst & 16711935) * a >> 8 & 16711935;
					int dstG = (dst & 65280) * a >> 8 & 65280;
					pixels[pixel] = colour + dstRB + dstG;
				}
			}
		}
	}

	private static void flatScanline(int pixel, int length, double depth) {
		int[] pixels = Rasterizer2D.pixels;
		int[] depths = ZBufferRenderer.depth;
		int a = Rasterizer3D.alpha;
		int colour = flatRgb;
		double xDelta = dwdx;
		if (a == 0) {
			for (; --length >= 0; pixel++, depth += xDelta) {
				if (depth >= depths[pixel]) {
					depths[pixel] = (int) depth;
					pixels[pixel] = colour;
				}
			}
		} else {
			int invAlpha = 256 - a;
			// The colour is constant across the span, so its weighted source part is computed
			// once, outside the loop.
			int src = (((colour & 16711935) * invAlpha >> 8 & 16711935) + ((colour & 65280) * invAlpha >> 8 & 65280));
			for (; --length >= 0; pixel++, depth += xDelta) {
				if (depth >= depths[pixel]) {
					int dst = pixels[pixel];
					int dstRB = (dst & 16711935) * a >> 8 & 16711935;
					int dstG = (dst & 65280) * a >> 8 & 65280;
					pixels[pixel] = src + dstRB + dstG;
				}
			}
		}
	}

	/** Textured span with perspective-correct texture coordinates computed every 8 pixels. */
	private static void texturedScanline(int pixel, int x, int length, int y, double depth, int hsl) {
		int[] pixels = Rasterizer2D.pixels;
		int[] depths = ZBufferRenderer.depth;
		int[] textures = texels;
		// Texture terms are evaluated relative to the view origin, matching the origin-based
		// coefficients built in fillTextured.
		int w = y - Rasterizer3D.originViewY;
		int z = x - Rasterizer3D.originViewX;
		int uFP = texA + texRowA * w + (texDa >> 3) * z;
		int vFP = texB + texRowB * w + (texDb >> 3) * z;
		int wFP = texC + texRowC * w + (texDc >> 3) * z;
		// The low-detail flag picks a different set of divisor shift, coordinate shift, mask and
		// lookup shift for the texel array.
		int cShift = lowDetail ? 12 : 14;
		int uvShift = lowDetail ? 20 : 18;
		int uvMask = lowDetail ? 4032 : 16256;
		int argbShift = lowDetail ? 26 : 25;
		boolean drawAll = drawAllTexels;
		int a = Rasterizer3D.alpha;
		int invAlpha = 256 - a;
		double xDelta = dwdx;
		int hslIncr = dhdx << 3;
		int wSeg = wFP >> cShift;
		int uSeg;
		int vSeg;
		// Guards the perspective divide. Where the w term rounds to zero, both coordinates fall
		// back to 0.
		if (wSeg != 0) {
			uSeg = Math.min(Math.max(uFP / wSeg, 0), uvMask);
			vSeg = vFP / wSeg;
		} else {
			uSeg = 0;
			vSeg = 0;
		}
		// The true perspective divide happens once per 8 pixels. Between divides, texelIndex steps
		// linearly by one eighth of the change toward the next segment's coordinates.
		while (length > 0) {
			uFP += texDa;
			vFP += texDb;
			wFP += texDc;
			wSeg = wFP >> cShift;
			int nextU;
			int nextV;
			if (wSeg != 0) {
				nextU = Math.min(Math.max(uFP / wSeg, 0), uvMask);
				nextV = vFP / wSeg;
			} else {
				nextU = 0;
				nextV = 0;
			}
			int texelIndex = (uSeg << uvShift) + vSeg;
			int texelStep = (nextU - uSeg >> 3 << uvShift) + (nextV - vSeg >> 3);
			// Shading is constant within each 8-pixel segment. hsl advances by eight x steps once
			// the segment ends.
			int shade = hsl >> 8;
			int pixelsToProcess = Math.min(length, 8);
			for (int j = 0; j < pixelsToProcess; j++) {
				int texel = textures[(texelIndex & uvMask) + (texelIndex >>> argbShift)];
				// Texels equal to 0 are skipped unless the texture's transparent flag is set.
				// Skipped texels neither draw nor write depth.
				if ((drawAll || texel != 0) && depth >= depths[pixel]) {
					// Multiplies each channel by the shade factor and shifts back down by 8.
					texel = ((texel & 16711935) * shade & -16711936) + ((texel & 65280) * shade & 16711680) >> 8;
					if (a == 0) {
						depths[pixel] = (int) depth;
						pixels[pixel] = texel;
					} else {
						int dst = pixels[pixel];
						pixels[pixel] = ((texel & 16711935) * invAlpha >> 8 & 16711935) + ((texel & 65280) * invAlpha >> 8 & 65280) + ((dst & 16711935) * a >> 8 & 16711935) + ((dst & 65280) * a >> 8 & 65280);
					}
				}
				texelIndex += texelStep;
				depth += xDelta;
				pixel++;
			}
			length -= pixelsToProcess;
			hsl += hslIncr;
			uSeg = nextU;
			vSeg = nextV;
		}
	}

	private static double area(int x1, int y1, int x2, int y2, int x3, int y3) {
		// Twice the signed area of the triangle, computed in double to avoid int overflow. For
		// example, (0,0), (10,0), (0,10) gives 100. Its sign depends on vertex winding, and the
		// gradient formulas divide by it.
		return (double) (x2 - x1) * (y3 - y1) - (double) (x3 - x1) * (y2 - y1);
	}

	private static int clampSpan(double value, int maxX) {
		if (value < 0.0D) {
			// Returning one past each edge keeps the value outside 0..maxX, so span clamps it the
			// same way as an unclamped coordinate.
			return -1;
		}
		if (value > maxX) {
			return maxX + 1;
		}
		return (int) value;
	}

	private static boolean fixedRange(int value) {
		// Both bounds are exclusive, so ±16384 itself goes to the double walker.
		return value > -FIXED_LIMIT && value < FIXED_LIMIT;
	}

	/** Staging buffers filled by the near-plane clipper (used by {@link #drawNearTriangle}). */
	private static final int[] clipX = new int[4];
	private static final int[] clipY = new int[4];
	private static final int[] clipZ = new int[4];
	private static final int[] clipColour = new int[4];
	private static final int[] clipScreenX = new int[4];
	private static final int[] clipScreenY = new int[4];

}
