/*
 * Loads PNG images from a classpath folder into Sprite pixel arrays and caches each one per name
 * and mode in a map shared under synchronized access. alpha keeps the ARGB pixels, grey stores a
 * darkened greyscale, and flat packs opaque RGB with low-alpha pixels written as 0.
 */
package com.client.graphics.panel;

import com.client.Sprite;
import com.velnenia.android.emul.java.awt.image.BufferedImage;
import com.velnenia.android.emul.javax.imageio.ImageIO;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Cached sprites loaded from the /images/elementalist/ resources. */
public final class ElementalistArt {
	private static final String DIR = "/images/elementalist/";
	/**
	 * Keys carry the mode prefix, so one name is cached separately per mode. A null result is not
	 * stored by computeIfAbsent, so a missing image is read again on every call.
	 */
	private static final Map<String, Sprite> CACHE = new HashMap<>();

	private ElementalistArt() {}

	public static synchronized Sprite alpha(String name) {
		return CACHE.computeIfAbsent("alpha " + name, key -> read(name, true, false));
	}

	public static synchronized Sprite grey(String name) {
		return CACHE.computeIfAbsent("grey " + name, key -> read(name, true, true));
	}

	public static synchronized Sprite flat(String name) {
		return CACHE.computeIfAbsent("flat " + name, key -> read(name, false, false));
	}

	private static Sprite read(String name, boolean advanced, boolean greyscale) {
		URL source = ElementalistArt.class.getResource(DIR + name + ".png");
		if (source == null) return null;
		try {
			BufferedImage image = ImageIO.read(source);
			int width = image.getWidth(), height = image.getHeight();
			Sprite sprite = new Sprite(width, height);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int argb = image.getRGB(x, y);
					int alpha = argb >>> 24;
					int index = y * width + x;
					if (advanced) {
						// Fully transparent pixels are skipped and keep the value the new Sprite
						// gave them.
						if (alpha == 0) continue;
						if (greyscale) {
							// A 30/59/11 weighted average is then scaled to three quarters: white
							// gives 25500 / 100 = 255, then 255 * 3 / 4 = 191.
							int grey = ((argb >> 16 & 0xff) * 30
								+ (argb >> 8 & 0xff) * 59 + (argb & 0xff) * 11) / 100 * 3 / 4;
							argb = alpha << 24 | grey << 16 | grey << 8 | grey;
						}
						sprite.myPixels[index] = argb;
					} else {
						// Pure black becomes 1, so it is not written as 0 like pixels with alpha
						// below 128.
						sprite.myPixels[index] = alpha < 128 ? 0 : (argb & 0xffffff) == 0 ? 1 : argb & 0xffffff;
					}
				}
			}
			sprite.advancedSprite = advanced;
			return sprite;
		} catch (Exception e) { return null; }
	}
}
