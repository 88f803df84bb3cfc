/*
 * Keeps one looping ground graphic for each visible NPC whose id is AOD_ID, so that the graphic
 * follows that NPC. attach must run every cycle. It skips NPCs that already have an aura,
 * refreshing their lastSeen, and queues a new aura for the others. update ends an aura once its
 * NPC goes unseen for more than two cycles, changes id or becomes invisible. Otherwise it copies
 * the NPC's position and ground height before GraphicObject animates it.
 */
package com.client;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

final class AngelOfDeathAura extends GraphicObject {
	private static final long AOD_ID = 14849L;
	/**
	 * Keyed by object identity, so each Npc instance has at most one aura here.
	 */
	private static final Map<Npc, AngelOfDeathAura> ACTIVE = new IdentityHashMap<>();
	/**
	 * Set by the latest attach call and shared by every aura; update keeps the old height while it
	 * is null.
	 */
	private static ToIntFunction<Npc> ground;

	private final Npc npc;
	private int lastSeen = Client.loopCycle;

	private AngelOfDeathAura(Npc npc, int plane, int height) {
		super(plane, Client.loopCycle, 0, 0x1016, height, npc.y, npc.x);
		this.npc = npc;
	}

	static void attach(ToIntFunction<Npc> ground, Npc[] npcs, int[] indices, int count, Deque deque, int plane) {
		AngelOfDeathAura.ground = ground;

		// Finished auras are dropped first, so an NPC whose aura has ended gets a new one below.
		ACTIVE.values().removeIf(aura -> aura.isFinished);

		for (int i = 0; i < count; i++) {
			final Npc npc = npcs[indices[i]];
			if (npc == null || npc.desc == null || npc.desc.npcId != AOD_ID) {
				continue;
			}

			final AngelOfDeathAura existing = ACTIVE.get(npc);
			if (existing != null) {
				existing.lastSeen = Client.loopCycle;
				continue;
			}

			final AngelOfDeathAura aura = new AngelOfDeathAura(npc, plane, ground.applyAsInt(npc));
			ACTIVE.put(npc, aura);
			deque.insertHead(aura);
		}
	}

	@Override
	public void update(int time) {
		// With lastSeen 100, loop cycle 103 gives 3 and ends the aura, while 102 keeps it.
		if (Client.loopCycle - lastSeen > 2 || npc.desc == null || npc.desc.npcId != AOD_ID || !npc.isVisible()) {
			isFinished = true;
			return;
		}

		x = npc.x;
		y = npc.y;
		final ToIntFunction<Npc> ground = AngelOfDeathAura.ground;
		if (ground != null) {
			z = ground.applyAsInt(npc);
		}

		super.update(time);
	}

	@Override
	protected boolean isLooping() {
		// Keeps looping while the NPC stays visible.
		return true;
	}
}
