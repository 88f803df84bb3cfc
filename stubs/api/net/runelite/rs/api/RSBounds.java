/*
 * Stands in for RuneLite's net.runelite.rs.api.RSBounds (that API is not served): the type that
 * com.client.Bounds implements. No member of it is called.
 */
package net.runelite.rs.api;

public interface RSBounds {
}
