/*
 * For an NPC whose definition id is 25000, each started spot animation with id 5009 is posed, lit,
 * rotated to the NPC's facing and cut into pieces by the 256-unit cell that holds each triangle's
 * centroid. Each piece is then added to the scene as its own renderable at the NPC position plus
 * the piece's offset. addToScene filters the animations, pieces looks up or fills a shared
 * four-entry cache, build poses the model and groups its triangles, and subset copies one group
 * into a new model centred on its cell.
 */
package com.client;

import com.client.definitions.GraphicsDefinition;
import com.client.definitions.SeqDefinition;
import com.client.definitions.SeqFrame;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

final class DragonkinBeam extends Renderable {
	private static final int CELL = 256;

	private static final DragonkinBeam[] NONE = new DragonkinBeam[0];

	// Small access-ordered cache of split models, keyed by frame, orientation, tile offset and height.
	private static final Map<Long, DragonkinBeam[]> BUILT = new LinkedHashMap<>(8, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, DragonkinBeam[]> eldest) {
			return size() > 4;
		}
	};

	private final Model model;
	private final int offsetX;
	private final int offsetY;

	private DragonkinBeam(Model model, int offsetX, int offsetY) {
		this.model = model;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	Model getRotatedModel() {
		return model;
	}

	static void addToScene(SceneGraph sceneGraph, int plane, Npc mob, int bucket) {
		if(mob.desc == null || mob.desc.npcId != 25000L) {
			return;
		}
		for(EntitySpotAnim anim : mob.spotAnims) {
			// Frames below zero and animations whose start cycle is still ahead of
			// Client.loopCycle are skipped.
			if(!detached(anim.getId()) || anim.getFrame() < 0 || Client.loopCycle < anim.getCycle()) {
				continue;
			}
			for(DragonkinBeam piece : pieces(mob, anim)) {
				sceneGraph.addAnimableA(plane, 0, bucket, -1L, mob.y + piece.offsetY, 127, mob.x + piece.offsetX,
						piece, false);
			}
		}
	}

	private static DragonkinBeam[] pieces(Npc mob, EntitySpotAnim anim) {
		int degrees = (mob.orientation & 2047);
		// Bit layout: frame in bits 0-11, facing (0-2047) in bits 12-22, sub-tile x in 23-30,
		// sub-tile y in 31-38, height in 16 bits from 39. Sub-tile position is part of the key
		// because it changes which cell each triangle falls in.
		long key = (long) anim.getFrame() | ((long) degrees << 12) | ((long) (mob.x & 255) << 23)
				| ((long) (mob.y & 255) << 31) | ((long) (anim.getHeight() & 65535) << 39);
		DragonkinBeam[] parts = BUILT.get(key);
		if(parts == null) {
			parts = build(anim, degrees, mob.x & 255, mob.y & 255);
			// NONE is cached too, so a graphic with no model is not rebuilt for the same key.
			BUILT.put(key, parts);
		}
		return parts;
	}

	/**
	 * Poses and rotates the graphic, then splits its triangles into one piece per
	 * scene cell so each piece is depth-sorted on its own.
	 */
	private static DragonkinBeam[] build(EntitySpotAnim anim, int degrees, int offsetX, int offsetY) {
		GraphicsDefinition def = GraphicsDefinition.lookup(anim.getId());
		Model pose = def.getModel();
		if(pose == null) {
			return NONE;
		}
		SeqDefinition seq = def.animationSequence;
		int frame = anim.getFrame();
		Model model = new Model(true, SeqFrame.noAnimationInProgress(frame), false, pose);
		model.offsetBy(0, -anim.getHeight(), 0);
		if(frame != -1 && seq != null) {
			if(seq.isSkeletalAnimation()) {
				model.playSkeletal(seq, frame);
			} else {
				model.generateBones();
				model.interpolate(seq.frameIDs[frame]);
			}
		}
		model.groupedTriangleLabels = null;
		model.groupedVertexLabels = null;
		// Scaling is skipped when both factors are 128.
		if(def.resizeXY != 128 || def.resizeZ != 128) {
			model.scale(def.resizeXY, def.resizeXY, def.resizeZ);
		}
		model.light(64 + def.modelBrightness, 850 + def.modelShadow, -30, -50, -30, true);
		int sin = Model.SINE[degrees];
		int cos = Model.COSINE[degrees];
		int[] worldX = new int[model.verticesCount];
		int[] worldY = new int[model.verticesCount];
		for(int i = 0; i < model.verticesCount; i++) {
			int x = model.verticesX[i];
			int y = model.verticesZ[i];
			// The sum is shifted as a whole, because + binds tighter than >>. Facing 0 keeps the
			// raw coordinates, with no rounding from the fixed-point step. Example: mob.x = 1000
			// gives offsetX = 232, and a vertex at x = 100 becomes worldX 332.
			worldX[i] = offsetX + (degrees == 0 ? x : y * sin + x * cos >> 16);
			worldY[i] = offsetY + (degrees == 0 ? y : y * cos - x * sin >> 16);
		}
		Map<Long, int[]> counts = new LinkedHashMap<>();
		long[] centroids = new long[model.trianglesCount];
		for(int t = 0; t < model.trianglesCount; t++) {
			int a = model.trianglesX[t];
			int b = model.trianglesY[t];
			int c = model.trianglesZ[t];
			int cx = (worldX[a] + worldX[b] + worldX[c]) / 3;
			int cy = (worldY[a] + worldY[b] + worldY[c]) / 3;
			// floorDiv sends negative centroids to the lower cell, so cx = -10 lands in cell -1,
			// not 0. The cell x sits in the high 32 bits and the masked cell y in the low 32 bits.
			long key = ((long) Math.floorDiv(cx, CELL) << 32) | (Math.floorDiv(cy, CELL) & 0xffffffffL);
			centroids[t] = key;
			// LinkedHashMap keeps cells in the order their first triangle appears, which fixes the
			// order of the returned pieces.
			counts.computeIfAbsent(key, k -> new int[] { 0 })[0]++;
		}
		DragonkinBeam[] parts = new DragonkinBeam[counts.size()];
		int index = 0;
		for(Map.Entry<Long, int[]> entry : counts.entrySet()) {
			long key = entry.getKey();
			int triangleCount = entry.getValue()[0];
			// (int) key takes the low 32 bits back as a signed cell y, and key >> 32 keeps the
			// sign of cell x. Cell 1 gives the centre 384.
			int cy = (int) key * CELL + CELL / 2;
			int cx = (int) (key >> 32) * CELL + CELL / 2;
			Model piece = subset(model, centroids, key, triangleCount, worldX, worldY, cx, cy);
			// Subtracting the sub-tile offset means mob.x + piece.offsetX lands on the tile origin
			// plus the cell centre. Continuing the example: 384 - 232 = 152, and 1000 + 152 = 1152
			// = 768 + 384.
			parts[index++] = new DragonkinBeam(piece, cx - offsetX, cy - offsetY);
		}
		return parts;
	}

	/**
	 * Copies the triangles whose centroid cell equals {@code key} into a new model,
	 * with vertices made relative to the cell centre.
	 */
	private static Model subset(Model source, long[] centroids, long key, int keep, int[] worldX, int[] worldY,
			int cx, int cy) {
		int[] vertexRemap = new int[source.verticesCount];
		Arrays.fill(vertexRemap, -1);
		int[] textureRemap = source.texturesCount > 0 ? new int[source.texturesCount] : null;
		if(textureRemap != null) {
			Arrays.fill(textureRemap, -1);
		}
		int[] kept = new int[keep];
		int vertices = 0;
		int faces = 0;
		int textures = 0;
		for(int t = 0; t < source.trianglesCount; t++) {
			if(centroids[t] != key) {
				continue;
			}
			kept[faces++] = t;
			int[] verts = { source.trianglesX[t], source.trianglesY[t], source.trianglesZ[t] };
			for(int vert : verts) {
				// New vertex indices are handed out in order of first use, so the piece holds only
				// the vertices its triangles reference.
				if(vertexRemap[vert] == -1) {
					vertexRemap[vert] = vertices++;
				}
			}
			if(textureRemap == null || source.textures == null || source.textures[t] == -1) {
				continue;
			}
			// Texture ids are read as unsigned bytes. The vertices of each texture's coordinate
			// triangle are pulled in as well, so texturesX/Y/Z can be remapped below.
			int tex = (source.textures[t] & 0xff);
			if(textureRemap[tex] != -1) {
				continue;
			}
			textureRemap[tex] = textures++;
			int[] texVerts = { source.texturesX[tex], source.texturesY[tex], source.texturesZ[tex] };
			for(int vert : texVerts) {
				if(vertexRemap[vert] == -1) {
					vertexRemap[vert] = vertices++;
				}
			}
		}
		Model m = new Model();
		m.singleTile = false;
		m.verticesCount = vertices;
		m.verticesX = new int[vertices];
		m.verticesY = new int[vertices];
		m.verticesZ = new int[vertices];
		for(int v = 0; v < source.verticesCount; v++) {
			int mapped = vertexRemap[v];
			if(mapped == -1) {
				continue;
			}
			m.verticesX[mapped] = worldX[v] - cx;
			// Height is copied unchanged. Only the horizontal axes are rebuilt from the rotated
			// world coordinates, relative to the cell centre.
			m.verticesY[mapped] = source.verticesY[v];
			m.verticesZ[mapped] = worldY[v] - cy;
		}
		m.trianglesCount = keep;
		m.trianglesX = new int[keep];
		m.trianglesY = new int[keep];
		m.trianglesZ = new int[keep];
		m.colorsX = new int[keep];
		m.colorsY = new int[keep];
		m.colorsZ = new int[keep];
		m.colors = source.colors != null ? new short[keep] : null;
		m.drawType = source.drawType != null ? new int[keep] : null;
		m.renderPriorities = source.renderPriorities != null ? new byte[keep] : null;
		// Only the face-priority value is shared as is. Every per-triangle array is rebuilt with
		// length keep, or left null when the source has none.
		m.facePriority = source.facePriority;
		m.triangleAlpha = source.triangleAlpha != null ? new byte[keep] : null;
		m.faceZOffsets = source.faceZOffsets != null ? new byte[keep] : null;
		m.materials = source.materials != null ? new short[keep] : null;
		m.textures = source.textures != null ? new byte[keep] : null;
		for(int i = 0; i < keep; i++) {
			int t = kept[i];
			m.trianglesX[i] = vertexRemap[source.trianglesX[t]];
			m.trianglesY[i] = vertexRemap[source.trianglesY[t]];
			m.trianglesZ[i] = vertexRemap[source.trianglesZ[t]];
			m.colorsX[i] = source.colorsX[t];
			m.colorsY[i] = source.colorsY[t];
			m.colorsZ[i] = source.colorsZ[t];
			if(m.colors != null)
				m.colors[i] = source.colors[t];
			if(m.drawType != null)
				m.drawType[i] = source.drawType[t];
			if(m.renderPriorities != null)
				m.renderPriorities[i] = source.renderPriorities[t];
			if(m.triangleAlpha != null)
				m.triangleAlpha[i] = source.triangleAlpha[t];
			if(m.faceZOffsets != null)
				m.faceZOffsets[i] = source.faceZOffsets[t];
			if(m.materials != null)
				m.materials[i] = source.materials[t];
			if(m.textures != null) {
				m.textures[i] = source.textures[t] == -1 || textureRemap == null ? -1
						: (byte) textureRemap[(source.textures[t] & 0xff)];
			}
		}
		m.texturesCount = textures;
		if(textures > 0) {
			m.textureTypes = new byte[textures];
			m.texturesX = new int[textures];
			m.texturesY = new int[textures];
			m.texturesZ = new int[textures];
			for(int i = 0; i < textureRemap.length; i++) {
				int mapped = textureRemap[i];
				if(mapped == -1) {
					continue;
				}
				// When the source has no type entry for a texture, its type defaults to 0.
				m.textureTypes[mapped] = source.textureTypes != null && i < source.textureTypes.length
						? source.textureTypes[i] : 0;
				m.texturesX[mapped] = vertexRemap[source.texturesX[i]];
				m.texturesY[mapped] = vertexRemap[source.texturesY[i]];
				m.texturesZ[mapped] = vertexRemap[source.texturesZ[i]];
			}
		}
		// Bounds are computed from the new, cell-relative vertices.
		m.calculateBoundsCylinder();
		m.resetBounds();
		return m;
	}

	static boolean detached(int id) {
		return id == 5009;
	}
}
