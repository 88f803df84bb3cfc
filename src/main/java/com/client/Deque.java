package com.client;

/** A doubly linked list of {@link Linkable} nodes. */
public final class Deque {
	private final Linkable head = new Linkable();

	public Deque() {
		head.prev = head;
		head.next = head;
	}

	/** Puts the node first, taking it out of any list it was in. */
	public void insertHead(Linkable node) {
		node.unlink();
		node.prev = head;
		node.next = head.next;
		head.next.prev = node;
		head.next = node;
	}

	/**
	 * The node after {@code node}, or the first node when it is null; null at the end. Take the next
	 * node before unlinking the current one.
	 */
	public Linkable next(Linkable node) {
		Linkable after = (node == null ? head : node).next;
		return after == head ? null : after;
	}
}
