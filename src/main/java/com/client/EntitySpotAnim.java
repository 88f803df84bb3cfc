package com.client;

/** A graphic playing on an entity: graphic id, current frame, start cycle and height above the ground. */
public final class EntitySpotAnim {
	private final int id;
	private final int frame;
	private final int cycle;
	private final int height;

	public EntitySpotAnim(int id, int frame, int cycle, int height) {
		this.id = id;
		this.frame = frame;
		this.cycle = cycle;
		this.height = height;
	}

	public int getId() {
		return id;
	}

	public int getFrame() {
		return frame;
	}

	public int getCycle() {
		return cycle;
	}

	public int getHeight() {
		return height;
	}
}
