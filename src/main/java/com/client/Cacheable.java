/*
 * Adds a second pair of links so that a node can also sit in a separate doubly linked list.
 */
package com.client;

public class Cacheable extends Linkable
{
	Cacheable nextNodeSub;
	public Cacheable prevNodeSub;

	public Cacheable()
	{
	}

	public final void unlinkSub()
	{
		// Needs prevNodeSub set whenever nextNodeSub is, and clearing both makes a repeat call do
		// nothing.
		if (nextNodeSub != null)
		{
			nextNodeSub.prevNodeSub = prevNodeSub;
			prevNodeSub.nextNodeSub = nextNodeSub;
			prevNodeSub = null;
			nextNodeSub = null;
		}
	}
}
