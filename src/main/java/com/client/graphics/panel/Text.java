package com.client.graphics.panel;

import java.util.ArrayList;
import java.util.List;

/** A run of coloured text segments. plain() joins the segments without their colours. */
public final class Text {

	/**
	 * Parallel lists: add is the only writer, so both always hold the same count and index i pairs
	 * them.
	 */
	private final List<String> strings = new ArrayList<>();
	private final List<Integer> colours = new ArrayList<>();

	public static Text of(String text, int rgb) { return new Text().add(text, rgb); }

	public Text add(String text, int rgb) {
		strings.add(text);
		colours.add(rgb);
		return this;
	}

	int size() { return strings.size(); }
	String string(int i) { return strings.get(i); }
	int colour(int i) { return colours.get(i); }

	/**
	 * Colours are dropped; segments join with no separator.
	 */
	public String plain() { return String.join("", strings); }
}
