package com.velnenia.android.emul;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.velnenia.android.emul.java.awt.Font;

import java.nio.ByteBuffer;

/**
 * Software text raster backed by Android's {@link Paint} in {@code ALPHA_8}
 * mode.
 */
public final class TextRaster
{
	private TextRaster()
	{
	}

	/** A rasterized glyph-run coverage mask. */
	public static final class Mask
	{
		/** Row stride in bytes, from Bitmap.getRowBytes. */
		public final int width;
		public final int height;
		/** Baseline offset from the top. */
		public final int ascent;
		/** Coverage bytes, stride {@link #width}. */
		public final byte[] alpha;

		Mask(int width, int height, int ascent, byte[] alpha)
		{
			this.width = width;
			this.height = height;
			this.ascent = ascent;
			this.alpha = alpha;
		}
	}

	/** Paint for {@code font} in Android's typeface vocabulary. */
	public static Paint paint(Font font)
	{
		String name = font.getName().toLowerCase();
		// Matched in lowercase: "mono" or "courier" gives monospace. Only an exact "serif" or a
		// "times" name gives serif, so "SansSerif" stays sans.
		Typeface family = name.contains("mono") || name.contains("courier")
			? Typeface.MONOSPACE
			: name.equals("serif") || name.contains("times") ? Typeface.SERIF : Typeface.SANS_SERIF;
		int style = (font.isBold() ? Typeface.BOLD : 0) | (font.isItalic() ? Typeface.ITALIC : 0);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(family, style));
		paint.setTextSize(font.getSize());
		return paint;
	}

	public static int width(Font font, String text)
	{
		// Rounded up so a fractional advance is never undercounted.
		return text == null || text.isEmpty() ? 0 : (int) Math.ceil(paint(font).measureText(text));
	}

	public static int ascent(Font font)
	{
		// Font ascent is negative because it lies above the baseline, hence the negation.
		return (int) Math.ceil(-paint(font).getFontMetrics().ascent);
	}

	public static int descent(Font font)
	{
		return (int) Math.ceil(paint(font).getFontMetrics().descent);
	}

	/** Rasterizes {@code text} over a bitmap whose width is a multiple of four. */
	public static Mask rasterize(Font font, String text)
	{
		if (text == null || text.isEmpty()) return null;
		Paint paint = paint(font);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int ascent = (int) Math.ceil(-metrics.ascent);
		// One extra row below the descent.
		int height = ascent + (int) Math.ceil(metrics.descent) + 1;
		// Adds 5, then rounds down to a multiple of four, leaving at least 2 spare columns.
		// Example: 10 gives 12 and 11 gives 16.
		int bitmapWidth = ((int) Math.ceil(paint.measureText(text)) + 5) & ~3;
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ALPHA_8);
		new Canvas(bitmap).drawText(text, 0, ascent, paint);
		// Row bytes may exceed bitmapWidth. The mask takes the stride as its width, and the array
		// holds the bitmap's full byte count.
		int stride = bitmap.getRowBytes();
		byte[] alpha = new byte[stride * height];
		bitmap.copyPixelsToBuffer(ByteBuffer.wrap(alpha));
		bitmap.recycle();
		return new Mask(stride, height, ascent, alpha);
	}
}
