package com.client;

/** A player in the scene; the local player is the one logged in. */
public final class Player extends Entity {
	/** The name shown for this player. */
	public String displayName;
}
