package com.client;

/** One line of the chat log: its type (0 game, 1-2 public, 3-7 private, 4/8/31 trade, 11 clan...), the sender and the text. */
public final class ChatMessage {

	public final int type;
	private final String name;
	private final String message;

	public ChatMessage(int type, String name, String message) {
		this.type = type;
		this.name = name;
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}
}
