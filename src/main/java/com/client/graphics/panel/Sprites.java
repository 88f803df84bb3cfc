package com.client.graphics.panel;

import com.client.Client;
import com.client.Sprite;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared, cached access to the engine's image assets.
 *
 * <p>This class loads each name once and hands back the same instance after
 * that. Panels resolve images through here rather than call
 * {@code Sprite.loadTransparent} directly.
 *
 * <h2>Names</h2>
 * The name a caller passes picks a directory:
 * <ul>
 *   <li>a name starting with {@code /slayer interface/} loads the rest and keys
 *       out magenta</li>
 *   <li>any other name starting with {@code /} loads the rest verbatim - e.g.
 *       {@code /clanboss/locked}</li>
 *   <li>a {@code cell_glow...} name loads {@code interfaces/auras/<name>}</li>
 *   <li>a {@code lb...} name loads {@code interfaces/leaderboard/icon <rest>}</li>
 *   <li>a {@code sk<number>} name loads
 *       {@code interfaces/prestige/playerstats/skills/img <number>}</li>
 *   <li>an {@code osrs<number>} name loads {@code osrs/<number>}</li>
 *   <li>anything else loads {@code clan/<name>} - e.g. {@code emptysquare}</li>
 * </ul>
 */
final class Sprites {
	/** Names already resolved to a sprite. Guarded by the class lock. */
	private static final Map<String, Sprite> CACHE = new HashMap<>();

	private Sprites() {
	}

	/**
	 * Returns the image for {@code name}, loading it the first time it is asked
	 * for. Later calls with the same name return the identical {@link Sprite}.
	 */
	static synchronized Sprite get(String name) {
		// A null result from load is not stored, so a missing image is looked up again on every
		// call. Loading runs under the class lock.
		return CACHE.computeIfAbsent(name, Sprites::load);
	}

	/** Drops every cached image so it reloads on next use. */
	static synchronized void clear() {
		CACHE.clear();
	}

	private static Sprite load(String name) {
		// Must come before the generic "/" test, or these names would load without the magenta
		// key.
		if (name.startsWith("/slayer interface/")) {
			// substring(1) drops only the leading slash: "/slayer interface/check 2" loads "slayer
			// interface/check 2".
			return keyMagenta(Sprite.loadTransparent(name.substring(1)));
		}

		// "/name" loads from the sprite root up.
		if (name.startsWith("/")) {
			return Sprite.loadTransparent(name.substring(1));
		}

		// Glow cells live under interfaces/auras/.
		if (name.startsWith("cell_glow")) {
			return Sprite.loadTransparent("interfaces/auras/" + name);
		}

		// Leaderboard icons.
		if (name.startsWith("lb")) {
			// Any name starting "lb" lands here: "lb3" loads "interfaces/leaderboard/icon 3".
			return keyMagenta(Sprite.loadTransparent("interfaces/leaderboard/icon " + name.substring(2)));
		}

		// Player-stats skill icons.
		if (name.matches("sk[0-9]+")) {
			return keyMagenta(
					Sprite.loadTransparent("interfaces/prestige/playerstats/skills/img " + name.substring(2)));
		}

		if (name.matches("osrs[0-9]+")) {
			// "osrs773" loads "osrs/773".
			return Sprite.loadTransparent("osrs/" + name.substring(4));
		}

		// Everything else loads from clan/.
		return Sprite.loadTransparent("clan/" + name);
	}

	/**
	 * Clears near-magenta pixels, which some images use as a transparency key.
	 */
	private static Sprite keyMagenta(Sprite sprite) {
		// The pixels are changed in place. Caching means this runs once per name.
		int[] myPixels = sprite.myPixels;
		if (myPixels == null)
			return sprite;

		for (int i = 0; i < myPixels.length; i++) {
			int pixel = myPixels[i];
			int r = (pixel >> 16) & 0xff;
			int g = (pixel >> 8) & 0xff;
			int b = pixel & 0xff;
			// "r > 240" is strict: 0xFF00FF and 0xF505F8 are cleared, 0xF010F0 is kept.
			if (r > 240 && g < 16 && b > 240)
				myPixels[i] = 0;
		}
		return sprite;
	}

	/**
	 * Old-school scroll arrow sprites.
	 */
	static Sprite up() {
		return oldSchool(773);
	}

	static Sprite down() {
		return oldSchool(788);
	}

	/** Prefers the client's old-school sprite, else loads {@code osrs/<id>}; cached by id. */
	private static synchronized Sprite oldSchool(int id) {
		// The key has a space, so it never matches a get() name and cannot share a cache entry
		// with "osrs773".
		return CACHE.computeIfAbsent("osrs " + id, key -> {
			// With no client yet, or no sprite from it, this falls back to the file.
			Sprite real = Client.instance == null ? null : Client.instance.getOldSchoolSprite(id);
			return real != null ? real : Sprite.loadTransparent("osrs/" + id);
		});
	}
}
