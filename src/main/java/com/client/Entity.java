package com.client;

/** A player or NPC in the scene. */
public class Entity extends Renderable {
	/** Position in scene units, 128 to a tile, from the south-west corner of the loaded map. */
	public int x;
	public int y;
	public int currentHealth;
	public int maxHealth;
}
