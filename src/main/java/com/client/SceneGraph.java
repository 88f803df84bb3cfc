package com.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the client's scene graph: the scene is not drawn. It keeps the objects placed in
 * it for the frame and projects scene points to the screen for a flat ground seen straight from
 * above, 32 pixels to a tile, centred on the camera point.
 */
public final class SceneGraph {

	/** The objects placed this frame; the scene pass empties it first. */
	final List<Renderable> animables = new ArrayList<>();

	public void addAnimableA(int plane, int rotation, int height, long uid, int y, int size, int x, Renderable renderable,
			boolean rotate) {
		animables.add(renderable);
	}

	/**
	 * Screen position of scene point (x, y) at {@code height} above the ground, with the camera over
	 * (cameraX, cameraY); null when it falls outside the drawing area. For example, two tiles east
	 * of the camera at height 128 is 64 px right of and 32 px above the view origin.
	 */
	int[] project(int x, int y, int height, int cameraX, int cameraY) {
		int sx = Rasterizer3D.originViewX + (x - cameraX) / 4;
		int sy = Rasterizer3D.originViewY - (y - cameraY) / 4 - height / 4;
		if (sx < 0 || sy < 0 || sx >= Rasterizer2D.width || sy >= Rasterizer2D.height) {
			return null;
		}
		return new int[] { sx, sy };
	}
}
