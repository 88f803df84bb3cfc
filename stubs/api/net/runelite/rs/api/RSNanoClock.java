/*
 * Stands in for RuneLite's net.runelite.rs.api.RSNanoClock (that API is not served): the clock
 * type that com.client.engine.task.impl.NanoClock implements. Called members only.
 */
package net.runelite.rs.api;

public interface RSNanoClock {

	long getLastTimeNano();

	void setLastTimeNano(long lastTimeNano);
}
