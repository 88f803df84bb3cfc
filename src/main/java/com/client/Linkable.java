package com.client;

/** A node of a {@link Deque}, which links its nodes in a ring through a sentinel. */
public class Linkable {
	Linkable prev;
	Linkable next;

	/** Takes the node out of its list; does nothing when it is in none. */
	public final void unlink() {
		if (next != null) {
			next.prev = prev;
			prev.next = next;
			prev = null;
			next = null;
		}
	}
}
