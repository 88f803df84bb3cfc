package com.client;

import com.client.definitions.NpcDefinition;

import java.util.ArrayList;
import java.util.List;

public final class Npc extends Entity {
	/** The definition, or null while the NPC is not loaded. */
	public NpcDefinition desc;
	/** Facing, 0-2047 for a full turn. */
	public int orientation;
	/** Graphics playing on the NPC. */
	public final List<EntitySpotAnim> spotAnims = new ArrayList<>();

	public boolean isVisible() {
		return desc != null;
	}
}
