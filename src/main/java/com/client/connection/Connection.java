package com.client.connection;

/** The game world the client connects to. */
public enum Connection {
	WORLD_1
}
