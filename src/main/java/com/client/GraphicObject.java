package com.client;

import com.client.definitions.GraphicsDefinition;
import com.client.definitions.SeqDefinition;

/** A graphic placed on its own in the scene, playing its animation once (or looping). */
public class GraphicObject extends Renderable {
	private final GraphicsDefinition graphic;
	final int plane;
	/** The loop cycle from which the graphic plays. */
	final int startCycle;
	public int x;
	public int y;
	public int z;
	public boolean isFinished;
	private int frame;
	private int elapsed;

	public GraphicObject(int plane, int cycle, int delay, int graphicId, int z, int y, int x) {
		graphic = GraphicsDefinition.lookup(graphicId);
		this.plane = plane;
		startCycle = cycle + delay;
		this.z = z;
		this.y = y;
		this.x = x;
	}

	/** Advances the animation by {@code time} cycles; past its last frame it finishes, unless it loops. */
	public void update(int time) {
		SeqDefinition seq = graphic == null ? null : graphic.animationSequence;
		if (seq == null || seq.frameCount <= 0) {
			isFinished = !isLooping();
			return;
		}
		// Each frame lasts its delay plus one cycle; for example, delays {2, 2} end after 6 cycles.
		for (elapsed += time; elapsed > seq.delays[frame]; ) {
			elapsed -= seq.delays[frame] + 1;
			if (++frame >= seq.frameCount) {
				frame = 0;
				isFinished = !isLooping();
			}
		}
	}

	protected boolean isLooping() {
		return false;
	}
}
