package com.client;

import com.client.definitions.CacheTable;
import com.client.definitions.SeqDefinition;
import com.client.definitions.SeqFrame;
import com.client.definitions.anims.defs.SeqFrameDefs;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A model's data: vertices, triangles and their colours (16-bit HSL: hue bits 10-15, saturation
 * 7-9, lightness 0-6), with vertex and face labels that animation frames move. Models come from
 * the cache's defs/models.txt; an id that the cache lacks gets its placeholder entry -1. Drawing
 * (renderModel, light, playSkeletal) is the plain 3D renderer's stand-in.
 */
public class Model {

	/** Sine and cosine for 2048 angle units a turn, in 16.16 fixed point. */
	public static final int[] SINE = new int[2048];
	public static final int[] COSINE = new int[2048];

	static {
		for (int i = 0; i < 2048; i++) {
			SINE[i] = (int) (65536.0 * Math.sin(i * Math.PI / 1024));
			COSINE[i] = (int) (65536.0 * Math.cos(i * Math.PI / 1024));
		}
	}

	private static Map<Integer, Map<String, String>> table;

	public int verticesCount;
	public int[] verticesX;
	public int[] verticesY;
	public int[] verticesZ;
	public int trianglesCount;
	public int[] trianglesX;
	public int[] trianglesY;
	public int[] trianglesZ;
	/** Lit colours per corner, filled when the model is lit for drawing. */
	public int[] colorsX;
	public int[] colorsY;
	public int[] colorsZ;
	public short[] colors;
	/** Material per face, -1 = untextured. */
	public short[] materials;
	/** Alpha per face, 0 = opaque. */
	public byte[] triangleAlpha;
	/** Bit 0x2 = textured. */
	public int[] drawType;
	/** Texture coordinate set per face, -1 = none. */
	public byte[] textures;
	public byte[] textureTypes;
	public int texturesCount;
	public int[] texturesX;
	public int[] texturesY;
	public int[] texturesZ;
	public byte facePriority;
	public byte[] renderPriorities;
	public byte[] faceZOffsets;
	/** Animation label per vertex. */
	public int[] vertexData;
	/** Animation label per face (alpha transforms). */
	public int[] triangleData;
	public int[][] skeletalBones;
	public int[][] skeletalScales;
	/** Vertices, and faces, by label: made by generateBones. */
	public int[][] groupedVertexLabels;
	public int[][] groupedTriangleLabels;
	public boolean singleTile;
	/** Height above the origin, lowest point below it, and radius in the x-z plane. */
	public int modelBaseY;
	public int maxY;
	public int diagonal2DAboveOrigin;
	public int minX;
	public int maxX;
	public int minZ;
	public int maxZ;
	private int originX;
	private int originY;
	private int originZ;

	public Model() {
	}

	/** A new copy of model {@code id} from the cache, or null when the cache has no models. */
	public static synchronized Model getModel(int id) {
		if (table == null) {
			table = CacheTable.load("models");
		}
		Map<String, String> row = table.containsKey(id) ? table.get(id) : table.get(-1);
		if (row == null) {
			return null;
		}
		Model model = new Model();
		int[] vertices = CacheTable.nums(row, "v");
		int[] faces = CacheTable.nums(row, "f");
		model.verticesCount = vertices.length / 3;
		model.verticesX = new int[model.verticesCount];
		model.verticesY = new int[model.verticesCount];
		model.verticesZ = new int[model.verticesCount];
		for (int i = 0; i < model.verticesCount; i++) {
			model.verticesX[i] = vertices[i * 3];
			model.verticesY[i] = vertices[i * 3 + 1];
			model.verticesZ[i] = vertices[i * 3 + 2];
		}
		model.trianglesCount = faces.length / 3;
		model.trianglesX = new int[model.trianglesCount];
		model.trianglesY = new int[model.trianglesCount];
		model.trianglesZ = new int[model.trianglesCount];
		model.colors = new short[model.trianglesCount];
		int[] colours = CacheTable.nums(row, "c");
		for (int i = 0; i < model.trianglesCount; i++) {
			model.trianglesX[i] = faces[i * 3];
			model.trianglesY[i] = faces[i * 3 + 1];
			model.trianglesZ[i] = faces[i * 3 + 2];
			model.colors[i] = (short) colours[i];
		}
		model.vertexData = CacheTable.nums(row, "vl");
		model.triangleData = CacheTable.nums(row, "fl");
		return model;
	}

	/**
	 * A copy of {@code model} for posing: vertices are copied unless shared, colours and alpha
	 * are shared when asked (alpha when no frame changes it); everything else is shared.
	 */
	public Model(boolean shareColours, boolean shareAlpha, boolean shareVertices, Model model) {
		verticesCount = model.verticesCount;
		verticesX = shareVertices ? model.verticesX : model.verticesX.clone();
		verticesY = shareVertices ? model.verticesY : model.verticesY.clone();
		verticesZ = shareVertices ? model.verticesZ : model.verticesZ.clone();
		trianglesCount = model.trianglesCount;
		trianglesX = model.trianglesX;
		trianglesY = model.trianglesY;
		trianglesZ = model.trianglesZ;
		colors = shareColours || model.colors == null ? model.colors : model.colors.clone();
		triangleAlpha = shareAlpha || model.triangleAlpha == null ? model.triangleAlpha : model.triangleAlpha.clone();
		colorsX = model.colorsX;
		colorsY = model.colorsY;
		colorsZ = model.colorsZ;
		materials = model.materials;
		drawType = model.drawType;
		textures = model.textures;
		textureTypes = model.textureTypes;
		texturesCount = model.texturesCount;
		texturesX = model.texturesX;
		texturesY = model.texturesY;
		texturesZ = model.texturesZ;
		facePriority = model.facePriority;
		renderPriorities = model.renderPriorities;
		faceZOffsets = model.faceZOffsets;
		vertexData = model.vertexData;
		triangleData = model.triangleData;
		skeletalBones = model.skeletalBones;
		skeletalScales = model.skeletalScales;
		groupedVertexLabels = model.groupedVertexLabels;
		groupedTriangleLabels = model.groupedTriangleLabels;
		singleTile = model.singleTile;
		modelBaseY = model.modelBaseY;
		maxY = model.maxY;
		diagonal2DAboveOrigin = model.diagonal2DAboveOrigin;
	}

	/**
	 * Merges the first {@code count} parts into one model. An optional array that only some
	 * parts have is filled for the others with its neutral value (opaque, untextured, the part's
	 * own face priority, label 0).
	 */
	public Model(int count, Model[] parts) {
		boolean priorities = false;
		for (int i = 0; i < count; i++) {
			Model part = parts[i];
			if (part == null) {
				continue;
			}
			if (verticesCount == 0 && trianglesCount == 0) {
				facePriority = part.facePriority;
			}
			priorities |= part.renderPriorities != null || part.facePriority != facePriority;
			verticesCount += part.verticesCount;
			trianglesCount += part.trianglesCount;
			texturesCount += part.texturesCount;
			triangleAlpha = part.triangleAlpha != null && triangleAlpha == null ? new byte[0] : triangleAlpha;
			materials = part.materials != null && materials == null ? new short[0] : materials;
			drawType = part.drawType != null && drawType == null ? new int[0] : drawType;
			textures = part.textures != null && textures == null ? new byte[0] : textures;
			vertexData = part.vertexData != null && vertexData == null ? new int[0] : vertexData;
			triangleData = part.triangleData != null && triangleData == null ? new int[0] : triangleData;
			skeletalBones = part.skeletalBones != null && skeletalBones == null ? new int[0][] : skeletalBones;
		}
		verticesX = new int[verticesCount];
		verticesY = new int[verticesCount];
		verticesZ = new int[verticesCount];
		trianglesX = new int[trianglesCount];
		trianglesY = new int[trianglesCount];
		trianglesZ = new int[trianglesCount];
		colors = new short[trianglesCount];
		triangleAlpha = triangleAlpha == null ? null : new byte[trianglesCount];
		materials = materials == null ? null : new short[trianglesCount];
		drawType = drawType == null ? null : new int[trianglesCount];
		textures = textures == null ? null : new byte[trianglesCount];
		renderPriorities = priorities ? new byte[trianglesCount] : null;
		vertexData = vertexData == null ? null : new int[verticesCount];
		triangleData = triangleData == null ? null : new int[trianglesCount];
		skeletalBones = skeletalBones == null ? null : new int[verticesCount][];
		skeletalScales = skeletalBones == null ? null : new int[verticesCount][];
		textureTypes = new byte[texturesCount];
		texturesX = new int[texturesCount];
		texturesY = new int[texturesCount];
		texturesZ = new int[texturesCount];
		int v = 0;
		int t = 0;
		int tx = 0;
		for (int i = 0; i < count; i++) {
			Model part = parts[i];
			if (part == null) {
				continue;
			}
			for (int j = 0; j < part.verticesCount; j++, v++) {
				verticesX[v] = part.verticesX[j];
				verticesY[v] = part.verticesY[j];
				verticesZ[v] = part.verticesZ[j];
				if (vertexData != null && part.vertexData != null) {
					vertexData[v] = part.vertexData[j];
				}
				if (skeletalBones != null && part.skeletalBones != null) {
					skeletalBones[v] = part.skeletalBones[j];
					skeletalScales[v] = part.skeletalScales == null ? null : part.skeletalScales[j];
				}
			}
			int base = v - part.verticesCount;
			for (int j = 0; j < part.trianglesCount; j++, t++) {
				trianglesX[t] = part.trianglesX[j] + base;
				trianglesY[t] = part.trianglesY[j] + base;
				trianglesZ[t] = part.trianglesZ[j] + base;
				colors[t] = part.colors == null ? 0 : part.colors[j];
				if (triangleAlpha != null && part.triangleAlpha != null) {
					triangleAlpha[t] = part.triangleAlpha[j];
				}
				if (materials != null) {
					materials[t] = part.materials == null ? -1 : part.materials[j];
				}
				if (drawType != null && part.drawType != null) {
					drawType[t] = part.drawType[j];
				}
				if (textures != null) {
					textures[t] = part.textures == null || part.textures[j] == -1 ? -1 : (byte) ((part.textures[j] & 0xff) + tx);
				}
				if (renderPriorities != null) {
					renderPriorities[t] = part.renderPriorities == null ? part.facePriority : part.renderPriorities[j];
				}
				if (triangleData != null && part.triangleData != null) {
					triangleData[t] = part.triangleData[j];
				}
			}
			for (int j = 0; j < part.texturesCount; j++, tx++) {
				textureTypes[tx] = part.textureTypes == null ? 0 : part.textureTypes[j];
				texturesX[tx] = part.texturesX[j] + base;
				texturesY[tx] = part.texturesY[j] + base;
				texturesZ[tx] = part.texturesZ[j] + base;
			}
		}
	}

	/** Replaces each face colour found in {@code find} by the colour at the same index of {@code replace}. */
	public void recolor(int[] find, int[] replace) {
		if (find == null || replace == null || colors == null) {
			return;
		}
		for (int face = 0; face < trianglesCount; face++) {
			for (int i = 0; i < find.length && i < replace.length; i++) {
				if (colors[face] == (short) find[i]) {
					colors[face] = (short) replace[i];
					break;
				}
			}
		}
	}

	/** Gives the faces whose colour is one of {@code tones} the material {@code material}. */
	public void paint(int[] tones, int material) {
		if (tones == null || material < 0 || colors == null) {
			return;
		}
		for (int face = 0; face < trianglesCount; face++) {
			for (int tone : tones) {
				if (colors[face] == (short) tone) {
					if (materials == null) {
						materials = new short[trianglesCount];
						Arrays.fill(materials, (short) -1);
					}
					materials[face] = (short) material;
					break;
				}
			}
		}
	}

	/** Groups the vertices and the faces by their labels, for interpolate. */
	public void generateBones() {
		groupedVertexLabels = group(vertexData, verticesCount);
		groupedTriangleLabels = group(triangleData, trianglesCount);
	}

	private static int[][] group(int[] labels, int count) {
		if (labels == null) {
			return null;
		}
		int[] sizes = new int[Arrays.stream(labels, 0, count).max().orElse(0) + 1];
		for (int i = 0; i < count; i++) {
			sizes[labels[i]]++;
		}
		int[][] groups = new int[sizes.length][];
		for (int label = 0; label < sizes.length; label++) {
			groups[label] = new int[sizes[label]];
			sizes[label] = 0;
		}
		for (int i = 0; i < count; i++) {
			groups[labels[i]][sizes[labels[i]]++] = i;
		}
		return groups;
	}

	/** Poses the model by frame {@code frameId}, (group << 16) | index; an unknown frame leaves it as it is. */
	public void interpolate(int frameId) {
		if (groupedVertexLabels == null || frameId == -1) {
			return;
		}
		List<SeqFrame> frames = SeqFrameDefs.getInstance().getDefinitions().get(frameId >>> 16);
		if (frames == null || (frameId & 0xFFFF) >= frames.size()) {
			return;
		}
		SeqFrame frame = frames.get(frameId & 0xFFFF);
		originX = originY = originZ = 0;
		for (int k = 0; k < frame.baseCount; k++) {
			int slot = frame.bases[k];
			transform(frame.base.types[slot], frame.base.groupLabels[slot], frame.xModifier[k], frame.yModifier[k],
					frame.zModifier[k]);
		}
	}

	private void transform(int type, int[] labels, int dx, int dy, int dz) {
		if (type == 5) {
			if (groupedTriangleLabels == null) {
				return;
			}
			if (triangleAlpha == null) {
				triangleAlpha = new byte[trianglesCount];
			}
			for (int label : labels) {
				for (int face : label < groupedTriangleLabels.length ? groupedTriangleLabels[label] : new int[0]) {
					triangleAlpha[face] = (byte) Math.max(0, Math.min(255, (triangleAlpha[face] & 0xFF) + dx * 8));
				}
			}
			return;
		}
		long sumX = 0;
		long sumY = 0;
		long sumZ = 0;
		int n = 0;
		for (int label : labels) {
			for (int v : label < groupedVertexLabels.length ? groupedVertexLabels[label] : new int[0]) {
				if (type == 0) {
					sumX += verticesX[v];
					sumY += verticesY[v];
					sumZ += verticesZ[v];
					n++;
				} else if (type == 1) {
					verticesX[v] += dx;
					verticesY[v] += dy;
					verticesZ[v] += dz;
				} else if (type == 2) {
					rotate(v, dx & 2047, dy & 2047, dz & 2047);
				} else if (type == 3) {
					verticesX[v] = (verticesX[v] - originX) * dx / 128 + originX;
					verticesY[v] = (verticesY[v] - originY) * dy / 128 + originY;
					verticesZ[v] = (verticesZ[v] - originZ) * dz / 128 + originZ;
				}
			}
		}
		if (type == 0) {
			originX = (n > 0 ? (int) (sumX / n) : 0) + dx;
			originY = (n > 0 ? (int) (sumY / n) : 0) + dy;
			originZ = (n > 0 ? (int) (sumZ / n) : 0) + dz;
		}
	}

	/** Rotates vertex v about the origin: z (roll), then x (pitch), then y (yaw). */
	private void rotate(int v, int pitch, int yaw, int roll) {
		int x = verticesX[v] - originX;
		int y = verticesY[v] - originY;
		int z = verticesZ[v] - originZ;
		if (roll != 0) {
			int nx = y * SINE[roll] + x * COSINE[roll] >> 16;
			y = y * COSINE[roll] - x * SINE[roll] >> 16;
			x = nx;
		}
		if (pitch != 0) {
			int ny = y * COSINE[pitch] - z * SINE[pitch] >> 16;
			z = y * SINE[pitch] + z * COSINE[pitch] >> 16;
			y = ny;
		}
		if (yaw != 0) {
			int nx = z * SINE[yaw] + x * COSINE[yaw] >> 16;
			z = z * COSINE[yaw] - x * SINE[yaw] >> 16;
			x = nx;
		}
		verticesX[v] = x + originX;
		verticesY[v] = y + originY;
		verticesZ[v] = z + originZ;
	}

	/** Scales x, z and y by the given 128ths. */
	public void scale(int x, int z, int y) {
		for (int v = 0; v < verticesCount; v++) {
			verticesX[v] = verticesX[v] * x / 128;
			verticesY[v] = verticesY[v] * y / 128;
			verticesZ[v] = verticesZ[v] * z / 128;
		}
	}

	public void offsetBy(int x, int y, int z) {
		for (int v = 0; v < verticesCount; v++) {
			verticesX[v] += x;
			verticesY[v] += y;
			verticesZ[v] += z;
		}
	}

	/** Height above the origin (y grows downwards), depth below it, and radius in the x-z plane. */
	public void calculateBoundsCylinder() {
		modelBaseY = 0;
		maxY = 0;
		long radius = 0;
		for (int v = 0; v < verticesCount; v++) {
			modelBaseY = Math.max(modelBaseY, -verticesY[v]);
			maxY = Math.max(maxY, verticesY[v]);
			radius = Math.max(radius, (long) verticesX[v] * verticesX[v] + (long) verticesZ[v] * verticesZ[v]);
		}
		diagonal2DAboveOrigin = (int) (Math.sqrt(radius) + 0.99);
	}

	/**
	 * Stand-in for drawing the model at camera offset (x, y, z) with the given angles, as the 3D
	 * renderer is plain: one solid box of its first colour over its bounds as seen from the camera's
	 * distance, centred on the view.
	 */
	public void renderModel(int yaw, int roll, int pitch, int x, int y, int z) {
		int depth = (int) Math.hypot(y, z);
		if (depth <= 0) {
			return;
		}
		int width = diagonal2DAboveOrigin * 2 * Rasterizer3D.fieldOfView / depth;
		int height = (modelBaseY + maxY) * Rasterizer3D.fieldOfView / depth;
		int colour = colors == null || colors.length == 0 ? 0x808080 : Rasterizer3D.hslToRgb[colors[0] & 0xFFFF];
		Rasterizer2D.drawBox(Rasterizer3D.originViewX + x * Rasterizer3D.fieldOfView / depth - width / 2,
				Rasterizer3D.originViewY - height / 2, width, height, colour);
	}

	/**
	 * Stand-in for posing the model with a skeletal sequence: the cache holds no skeletal
	 * animations, so the model keeps its unposed vertices.
	 */
	public void playSkeletal(SeqDefinition seq, int frame) {
	}

	/**
	 * Stand-in for the renderer's face lighting: each face gets its colour at the ambient light on
	 * all three corners, with no directional shading, and the bounds that drawing reads.
	 */
	public void light(int ambient, int contrast, int lightX, int lightY, int lightZ, boolean flatShading) {
		colorsX = new int[trianglesCount];
		colorsY = new int[trianglesCount];
		colorsZ = new int[trianglesCount];
		for (int face = 0; face < trianglesCount && colors != null; face++) {
			colorsX[face] = colorsY[face] = colorsZ[face] = Rasterizer3D.light(colors[face] & 0xffff, ambient);
		}
		calculateBoundsCylinder();
	}

	/** Recomputes the x and z extents after the vertices changed. */
	public void resetBounds() {
		minX = minZ = Integer.MAX_VALUE;
		maxX = maxZ = Integer.MIN_VALUE;
		for (int v = 0; v < verticesCount; v++) {
			minX = Math.min(minX, verticesX[v]);
			maxX = Math.max(maxX, verticesX[v]);
			minZ = Math.min(minZ, verticesZ[v]);
			maxZ = Math.max(maxZ, verticesZ[v]);
		}
	}
}
