/*
 * Draws into a caller-supplied int array laid out as rows of `width` pixels. It supports solid and
 * translucent rectangle fills, single blended pixels and nearest-neighbour scaled sprite blits.
 * Each public drawing call adds the current origin, intersects the result with the clip rect, and
 * then writes through put or through a row loop. The clip rect and the origin are shared mutable
 * state: clip and translate change them, and saveClip/restoreClip snapshot all six values so that
 * nested clipping can be undone. In coverage mode each stored pixel also carries its accumulated
 * alpha in the top byte.
 */
package com.client.graphics.panel;

import com.client.Sprite;

import java.util.Arrays;

/**
 * A software drawing target over an int pixel buffer, with a clip rect and a translated origin.
 *
 * <p>Every primitive clips as it writes. Alpha is a straight source-over blend, rounded with a
 * +127 bias and divided by 255 through (v * 32897) >>> 23. When {@code coverage} is set, the
 * alpha is accumulated in the top byte of each stored pixel.
 */
public final class Canvas {

    /**
     * The caller's array is kept and written in place; pixel (x, y) lives at index y * width + x.
     */
    private final int[] pixels;
    private final int width;
    private final boolean coverage;
    /**
     * Absolute buffer coordinates, half-open: left and top are inclusive, right and bottom are
     * exclusive, as the tests in blend show.
     */
    private int clipLeft, clipTop, clipRight, clipBottom;
    /**
     * Added to every coordinate passed to clip, visible, blend, fill and draw.
     */
    private int originX, originY;

    /**
     * Builds a canvas that writes plain RGB pixels with no coverage byte.
     */
    public Canvas(int[] pixels, int width, int clipLeft, int clipTop, int clipRight, int clipBottom) {
        this(pixels, width, clipLeft, clipTop, clipRight, clipBottom, false);
    }

    /**
     * The coverage flag is final, so a canvas keeps one write mode for its whole life.
     */
    public Canvas(int[] pixels, int width, int clipLeft, int clipTop, int clipRight, int clipBottom,
                  boolean coverage) {
        this.pixels = pixels;
        this.width = width;
        this.coverage = coverage;
        this.clipLeft = clipLeft;
        this.clipTop = clipTop;
        this.clipRight = clipRight;
        this.clipBottom = clipBottom;
    }

    /** Shifts the origin for every coordinate that follows. */
    public void translate(int dx, int dy) {
        originX += dx;
        originY += dy;
    }

    /**
     * Order is left, top, right, bottom, originX, originY, which is the layout restoreClip reads
     * back.
     */
    public int[] saveClip() {
        return new int[] {clipLeft, clipTop, clipRight, clipBottom, originX, originY};
    }

    /**
     * Expects an array from saveClip; because the origin is restored too, any translate made after
     * the save is also undone.
     */
    public void restoreClip(int[] saved) {
        clipLeft = saved[0];
        clipTop = saved[1];
        clipRight = saved[2];
        clipBottom = saved[3];
        originX = saved[4];
        originY = saved[5];
    }

    /** Intersects the live region with a rect, in the current {@link #translate translated} space. */
    public void clip(int x, int y, int width, int height) {
        // Intersection can only shrink the region. If the rect misses it, left can pass right
        // (clip 0..100, then clip(120, 0, 10, 10) gives left 120, right 100), and every later fill
        // returns at its left >= right check.
        x += originX;
        y += originY;
        clipLeft = Math.max(clipLeft, x);
        clipTop = Math.max(clipTop, y);
        clipRight = Math.min(clipRight, x + width);
        clipBottom = Math.min(clipBottom, y + height);
    }

    /** Source-over blend of src onto dst with alpha a, rounded per channel. */
    private static int mix(int src, int dst, int a) {
        // Each channel sum is at most 255 * 255 + 127 = 65152. Example: a = 128, source 255 and
        // destination 0 give 32767, which div255 turns into 128.
        int rb = a * ((src >> 16) & 0xFF) + (255 - a) * ((dst >> 16) & 0xFF) + 127;
        rb = div255(rb);
        int g = a * ((src >> 8) & 0xFF) + (255 - a) * ((dst >> 8) & 0xFF) + 127;
        g = div255(g);
        int b = a * (src & 0xFF) + (255 - a) * (dst & 0xFF) + 127;
        b = div255(b);
        return (rb << 16) | (g << 8) | b;
    }

    public void blend(int x, int y, int colour, int alpha) {
        x += originX;
        y += originY;
        if (alpha > 0 && x >= clipLeft && x < clipRight && y >= clipTop && y < clipBottom) {
            // The bounds were checked just above, so put can index the buffer without testing
            // again.
            put(y * width + x, colour, alpha);
        }
    }

    private void put(int index, int colour, int alpha) {
        int dst = pixels[index];
        if (!coverage) {
            // Full alpha writes the colour with its top byte masked off, so a stray alpha byte in
            // colour never reaches the buffer.
            pixels[index] = alpha >= 255 ? colour & 0xFFFFFF : mix(colour, dst, alpha);
            return;
        }
        int dstAlpha = dst >>> 24;
        // Stored alpha becomes a + (255 - a) * dstAlpha / 255, truncated because there is no +127
        // bias here. Example: a = 128 over dstAlpha 128 gives 128 + 63 = 191.
        int outAlpha = alpha + ((255 - alpha) * dstAlpha * 32897 >>> 23);
        // A destination with zero coverage is blended against black instead of whatever RGB it
        // still holds.
        int rgb = alpha >= 255 ? colour : mix(colour, dstAlpha == 0 ? 0 : dst, alpha);
        pixels[index] = (outAlpha << 24) | (rgb & 0xFFFFFF);
    }

    /** Whether a fill or blit of this rect would touch the clip rect at all. */
    public boolean visible(int x, int y, int width, int height) {
        x += originX;
        y += originY;
        return width + x > clipLeft && x < clipRight && height + y > clipTop && y < clipBottom;
    }

    public void fill(int x, int y, int width, int height, int colour) {
        fill(x, y, width, height, colour, 255);
    }

    public void fill(int x, int y, int width, int height, int colour, int alpha) {
        x += originX;
        y += originY;
        // The rect is clipped first. An empty vertical range needs no check because the row loop
        // then runs zero times.
        int left = Math.max(clipLeft, x);
        int right = Math.min(clipRight, x + width);
        int top = Math.max(clipTop, y);
        int bottom = Math.min(clipBottom, y + height);
        if (alpha <= 0 || left >= right) {
            return;
        }
        for (int py = top; py < bottom; py++) {
            int row = py * this.width;
            // Coverage mode must go through put per pixel to update alpha. The opaque case can
            // bulk-fill, and the translucent case reuses per-row precomputed source terms.
            if (coverage) {
                for (int i = row + left; i < row + right; i++) {
                    put(i, colour, alpha);
                }
            } else if (alpha >= 255) {
                Arrays.fill(pixels, row + left, row + right, 0xFFFFFF & colour);
            } else {
                mixRow(row + left, row + right, colour, alpha);
            }
        }
    }

    /** Blends a run of pixels toward one colour; the source terms carry the +127 rounding bias. */
    private void mixRow(int from, int to, int colour, int alpha) {
        // Moving the +127 bias into the precomputed source terms gives the same result as mix,
        // with a third of the multiplies per pixel.
        int inverse = 255 - alpha;
        int wr = alpha * ((colour >> 16) & 0xFF) + 127;
        int wg = alpha * ((colour >> 8) & 0xFF) + 127;
        int wb = alpha * (colour & 0xFF) + 127;
        int[] pixels = this.pixels;
        for (int i = from; i < to; i++) {
            int dst = pixels[i];
            pixels[i] = div255(inverse * ((dst >> 16) & 0xFF) + wr) << 16
                    | div255(inverse * ((dst >> 8) & 0xFF) + wg) << 8
                    | div255(inverse * (dst & 0xFF) + wb);
        }
    }

    public void draw(Sprite sprite, int x, int y) {
        draw(sprite, x, y, 1D);
    }

    public void draw(Sprite sprite, int x, int y, double opacity) {
        if (sprite == null) {
            return;
        }
        draw(sprite, 0, 0, sprite.myWidth, sprite.myHeight, x, y, sprite.myWidth, sprite.myHeight, opacity);
    }

    public void draw(Sprite sprite, int sourceX, int sourceY, int sourceWidth, int sourceHeight,
                     int destinationX, int destinationY, int destinationWidth, int destinationHeight) {
        draw(sprite, sourceX, sourceY, sourceWidth, sourceHeight, destinationX, destinationY, destinationWidth,
                destinationHeight, 1D);
    }

    /**
     * Nearest-neighbour scaled blit of a sprite region: down-scaling skips whole rows and columns,
     * and up-scaling repeats them. An {@code opacity} below 1 scales each pixel's alpha.
     */
    public void draw(Sprite sprite, int sourceX, int sourceY, int sourceWidth, int sourceHeight,
                     int destinationX, int destinationY, int destinationWidth, int destinationHeight,
                     double opacity) {
        // Empty source or destination sizes draw nothing. Without this check, the fixed-point step
        // below would divide by zero.
        if (sprite == null || sprite.myPixels == null || sourceWidth <= 0 || sourceHeight <= 0
                || destinationWidth <= 0 || destinationHeight <= 0) {
            return;
        }
        int[] source = sprite.myPixels;
        int sourceStride = sprite.myWidth;
        // Sprites with the advancedSprite flag take alpha from each pixel's top byte; other
        // sprites treat 0 as transparent and any other value as opaque.
        boolean alphaAware = sprite.advancedSprite;
        boolean translucent = opacity < 1D;
        // Visible destination columns and rows, relative to the destination rect and clamped to
        // its size. Example: clipLeft 0, origin 0 and destinationX -10 give clipX0 = 10.
        int clipX0 = Math.max(0, clipLeft - originX - destinationX);
        int clipX1 = Math.min(destinationWidth, clipRight - originX - destinationX);
        int clipY0 = Math.max(0, clipTop - originY - destinationY);
        int clipY1 = Math.min(destinationHeight, clipBottom - originY - destinationY);
        // Only the horizontal range is tested here; an empty vertical range makes the row loop run
        // zero times.
        if (clipX0 >= clipX1) {
            return;
        }

        // Source column for destination column c is floor(((2c + 1) * sourceWidth - 1) / (2 *
        // destinationWidth)), which samples each destination pixel's centre. The value is kept as
        // a whole part plus a fraction over `denominator`. Example: sourceWidth 4,
        // destinationWidth 8 gives step 0 + 8/16, so columns run 0, 0, 1, 1, and so on;
        // sourceWidth 8, destinationWidth 4 gives step 2 + 0/8, so columns run 0, 2, 4, 6.
        int denominator = destinationWidth << 1;
        int stepNumerator = sourceWidth << 1;
        int stepWhole = stepNumerator / denominator;
        int stepFraction = stepNumerator % denominator;
        int leadNumerator = ((clipX0 << 1) + 1) * sourceWidth - 1;
        int sourceX0 = leadNumerator / denominator;
        int fractionX0 = leadNumerator % denominator;

        for (int row = clipY0; row < clipY1; row++) {
            // Rows use the same centre-sampling formula, computed directly for each row instead of
            // stepped.
            int rowBase = (sourceY + (((row * 2) + 1) * sourceHeight - 1) / (destinationHeight * 2)) * sourceStride
                    + sourceX;
            // Absolute buffer index of the first visible pixel in this destination row.
            int destBase = (destinationY + row + originY) * width + destinationX + originX + clipX0;
            int sX = sourceX0;
            int fraction = fractionX0;
            for (int col = clipX0; col < clipX1; col++) {
                int pixel = source[rowBase + sX];
                int alpha = alphaAware ? (pixel >>> 24) : (pixel == 0 ? 0 : 255);
                if (translucent) {
                    alpha = (int) Math.round(alpha * opacity);
                }
                if (alpha > 0) {
                    // Writes without a bounds check; the clipped column and row ranges above keep
                    // destBase inside the clip rect.
                    put(destBase, pixel, alpha);
                }
                // advance the source column by the fixed-point step
                int wholeCarry = fraction + stepFraction;
                sX += stepWhole;
                // Both fraction and stepFraction are below denominator, so their sum carries at
                // most one whole column.
                if (wholeCarry >= denominator) {
                    sX++;
                    fraction = wholeCarry - denominator;
                } else {
                    fraction = wholeCarry;
                }
                destBase++;
            }
        }
    }

    /** (v * 32897) >>> 23, a division by 255 for the sums the blends produce. */
    private static int div255(int v) {
        // For sums up to 65152 this equals floor(v / 255) exactly, and 65152 * 32897 still fits in
        // a signed int.
        return (v * 32897) >>> 23;
    }
}
