/*
 * Mutable rectangle held as public low and high corners, with no check that low stays below high.
 */
package com.client;

import net.runelite.rs.api.RSBounds;

public class Bounds implements RSBounds
{
	public int lowX;
	public int lowY;
	public int highX;
	public int highY;

	public Bounds(int lowX, int lowY, int highX, int highY)
	{
		this.setLow(lowX, lowY);
		this.setHigh(highX, highY);
	}

	/**
	 * Bounds(10, 20) spans (0, 0) to (10, 20).
	 */
	public Bounds(int highX, int highY)
	{
		this(0, 0, highX, highY);
	}

	public void setLow(int lowX, int lowY)
	{
		this.lowX = lowX;
		this.lowY = lowY;
	}

	public void setHigh(int highX, int highY)
	{
		this.highX = highX;
		this.highY = highY;
	}

	@Override
	public String toString()
	{
		return null;
	}
}
