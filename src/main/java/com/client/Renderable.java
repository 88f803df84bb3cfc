package com.client;

/** Something the scene can hold and draw through its model. */
public class Renderable extends Cacheable {

	/** The model posed and rotated for drawing, or null when there is none. */
	Model getRotatedModel() {
		return null;
	}
}
