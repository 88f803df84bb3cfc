/*
 * Decodes image bytes with Android's BitmapFactory into packed ARGB ints and drains files or
 * streams into byte arrays. Decoding takes two passes: a bounds-only pass rejects data that is not
 * an image without allocating pixels, then a full pass produces an unpremultiplied
 * 8-bit-per-channel bitmap. That bitmap is copied out as RGBA bytes and repacked into ints.
 */
package com.velnenia.android.emul;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** Decodes image bytes for the shim. */
public final class Images
{
	private Images()
	{
	}

	public static final class Decoded
	{
		public final int width;
		public final int height;
		public final int[] pixels;

		Decoded(int width, int height, int[] pixels)
		{
			this.width = width;
			this.height = height;
			this.pixels = pixels;
		}
	}

	/**
	 * Decodes image bytes into packed ARGB ints, or {@code null} when the
	 * bytes are not an image. Bitmaps are decoded without density scaling and
	 * in their embedded RGB color space.
	 */
	public static Decoded decode(byte[] data)
	{
		if (data == null || data.length == 0) return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		// A bounds-only decode of non-image bytes leaves the sizes at zero or below, so the method
		// returns null here.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Unpremultiplied output keeps the color channels independent of alpha, which the packed
		// ints carry unchanged.
		options.inPremultiplied = false;
		options.inScaled = false;
		ColorSpace colorSpace = bounds.outColorSpace;
		// Only an RGB color space is requested; any other model leaves the decoder's default.
		if (colorSpace != null && colorSpace.getModel() == ColorSpace.Model.RGB) options.inPreferredColorSpace = colorSpace;
		Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (decoded == null) return null;
		// If the decoder returns another config, the bitmap is copied to ARGB_8888 so the byte
		// layout below always holds four bytes per pixel.
		if (decoded.getConfig() != Bitmap.Config.ARGB_8888)
		{
			Bitmap converted = decoded.copy(Bitmap.Config.ARGB_8888, false);
			decoded.recycle();
			decoded = converted;
		}
		int width = decoded.getWidth();
		int height = decoded.getHeight();
		ByteBuffer rgba = ByteBuffer.allocate(width * height * 4);
		decoded.copyPixelsToBuffer(rgba);
		decoded.recycle();
		byte[] bytes = rgba.array();
		int[] pixels = new int[width * height];
		for (int i = 0, p = 0; i < pixels.length; i++, p += 4)
		{
			// ARGB_8888 copies out as R, G, B, A bytes; these are moved into A-R-G-B int order.
			// Example: 10 20 30 FF becomes 0xFF102030.
			pixels[i] = ((bytes[p + 3] & 0xFF) << 24)
				| ((bytes[p] & 0xFF) << 16) | ((bytes[p + 1] & 0xFF) << 8) | (bytes[p + 2] & 0xFF);
		}
		return new Decoded(width, height, pixels);
	}

	/** Reads a whole file to a byte array. */
	public static byte[] read(File file) throws java.io.IOException
	{
		try (InputStream in = new FileInputStream(file))
		{
			return read(in);
		}
	}

	/** Drains a stream to a byte array. */
	public static byte[] read(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] chunk = new byte[16384];
		// Reading stops at the first read that returns zero or -1.
		for (int read; (read = in.read(chunk)) > 0;)
		{
			body.write(chunk, 0, read);
		}
		return body.toByteArray();
	}
}
