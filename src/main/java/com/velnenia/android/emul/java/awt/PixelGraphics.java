/*
 * Rasterizes drawing calls in software into the ARGB int array of one BufferedImage, whose size
 * and alpha flag are read once in the constructor. The draw methods add translateX/translateY,
 * intersect their pixel range with the clip and the image, and send each pixel through plot. plot
 * applies the colour's alpha, the coverage, alpha() and the AlphaComposite rule. clearRect and the
 * opaque 1:1 image path write the array directly instead. The inherited colour, font, clip and
 * composite are read on every call, so a change takes effect on the next draw.
 */
package com.velnenia.android.emul.java.awt;

import com.velnenia.android.emul.TextRaster;
import com.velnenia.android.emul.java.awt.image.BufferedImage;
import com.velnenia.android.emul.java.awt.image.ImageObserver;

/**
 * A software {@link Graphics2D} that draws straight into the pixel array of a
 * {@link BufferedImage}: shapes are filled by point sampling, text is
 * coverage-blended over a glyph mask, and images are drawn pixel-by-pixel
 * (compositing their alpha or the active {@link AlphaComposite}).
 */
public class PixelGraphics extends Graphics2D {
  private final BufferedImage target;
  private final int[] pixels;
  private final int width;
  private final int height;
  /**
   * When false, every write drops the top byte and blending treats the destination alpha as 255.
   */
  private final boolean targetAlpha;

  public PixelGraphics(BufferedImage target) {
    this.target = target;
    this.pixels = target.pixels();
    this.width = target.getWidth();
    this.height = target.getHeight();
    this.targetAlpha = target.hasAlpha();
  }

  @Override
  public Graphics create() {
    PixelGraphics copy = new PixelGraphics(target);
    copyStateTo(copy);
    return copy;
  }

  // === Clip bounds ===

  private int clipX1() {
    // Clip edges are device pixels, already past translation, clamped to the image; x1/y1 are
    // inclusive and x2/y2 exclusive. A null clip means the whole image; clip x=-5, width=20 on a
    // 10-wide image gives 0..10.
    return clip != null ? Math.max(0, clip.x) : 0;
  }

  private int clipY1() {
    return clip != null ? Math.max(0, clip.y) : 0;
  }

  private int clipX2() {
    return clip == null ? width : Math.min(width, clip.x + clip.width);
  }

  private int clipY2() {
    return clip == null ? height : Math.min(height, clip.y + clip.height);
  }

  // === Pixels ===

  private boolean rule(int r) {
    // Any composite that is not an AlphaComposite yields false here, so plot blends normally.
    return composite instanceof AlphaComposite
        && ((AlphaComposite) composite).getRule() == r;
  }

  /**
   * Composites one pixel with the full alpha model. Honors both opaque and
   * transparent targets — transparent buffers use
   * {@code a = srcA + dstA(1-srcA)}; opaque targets stay fully opaque.
   */
  private void plot(int index, int argb, int coverage) {
    // Source alpha is scaled by coverage with rounding, then by alpha(). For example, alpha byte
    // 255, coverage 128 and alpha() 0.5 give (32640+127)/255 = 128, then 128*0.5+0.5 = 64.5,
    // stored as 64.
    int sa = (int) (((((argb >>> 24) * coverage + 127) / 255) * alpha()) + 0.5f);

    // Rules 2 and 1 replace the pixel instead of blending: rule 2 writes the
    // source colour, rule 1 clears the pixel.
    if (rule(2) || rule(1)) {
      // This branch runs before the sa<=0 exit, so a source with zero computed alpha still
      // overwrites the pixel.
      int out = !rule(1)
          ? ((sa << 24) | (argb & 0xFFFFFF)) : 0;
      pixels[index] = targetAlpha ? out : (out & 0xFFFFFF);
      return;
    }
    if (sa <= 0) {
      return;
    }
    
    int r = (argb >> 16) & 0xFF;
    int g = (argb >> 8) & 0xFF;
    int b = argb & 0xFF;
    if (sa >= 255) {
      pixels[index] = targetAlpha ? (argb | 0xFF000000) : (argb & 0xFFFFFF);
      return;
    }
    
    int d = pixels[index];
    int da = targetAlpha ? (d >>> 24) : 255;
    int dr = (d >> 16) & 0xFF;
    int dg = (d >> 8) & 0xFF;
    int db = d & 0xFF;
    
    // Opaque target: a straight linear mix, so sa=128 with red 255 over 0 gives 32640/255 = 128.
    if (!targetAlpha) {
      int inverseA = 255 - sa;
      pixels[index] = (((r * sa + dr * inverseA) / 255) << 16)
          | (((g * sa + dg * inverseA) / 255) << 8)
          | ((b * sa + db * inverseA) / 255);
      return;
    }
    
    // Non-premultiplied source-over: outA = sa + da*(1-sa), and each channel is divided by outA.
    // sa=128 over da=255 gives outA 255, while over da=0 outA equals sa and the source colour is
    // kept unchanged.
    int inverseA = 255 - sa;
    int outA = sa + (da * inverseA) / 255;
    if (outA <= 0) {
      pixels[index] = 0;
      return;
    }
    
    pixels[index] = (outA << 24)
        | (((r * sa + (dr * da * inverseA) / 255) / outA) << 16)
        | (((g * sa + (dg * da * inverseA) / 255) / outA) << 8)
        | ((b * sa + (db * da * inverseA) / 255) / outA);
  }

  @Override
  public void fillRect(int x, int y, int w, int h) {
    // Zero or negative w/h leave x2<=x1 or y2<=y1, so nothing is drawn.
    int x1 = Math.max(clipX1(), translateX + x);
    int y1 = Math.max(clipY1(), translateY + y);
    int x2 = Math.min(clipX2(), translateX + x + w);
    int y2 = Math.min(clipY2(), translateY + y + h);
    int argb = color.getRGB();
    for (int row = y1; row < y2; row++) {
      int offset = row * width;
      for (int col = x1; col < x2; col++) {
        plot(offset + col, argb, 255);
      }
    }
  }

  // clearRect writes the background colour (or transparency on targets with
  // alpha) into the buffer, ignoring the composite.
  @Override
  public void clearRect(int x, int y, int w, int h) {
    int x1 = Math.max(clipX1(), translateX + x);
    int y1 = Math.max(clipY1(), translateY + y);
    int x2 = Math.min(clipX2(), translateX + x + w);
    int y2 = Math.min(clipY2(), translateY + y + h);
    int out = targetAlpha ? 0 : (background.getRGB() & 0xFFFFFF);
    for (int row = y1; row < y2; row++) {
      int offset = row * width;
      for (int col = x1; col < x2; col++) {
        pixels[offset + col] = out;
      }
    }
  }

  /**
   * Expects translated coordinates and drops points outside the clip or image.
   */
  private void point(int x, int y, int argb) {
    if (x >= clipX1() && y >= clipY1() && x < clipX2() && y < clipY2()) {
      plot(y * width + x, argb, 255);
    }
  }

  @Override
  public void drawLine(int x1, int y1, int x2, int y2) {
    // Endpoints move to device space, and clipping happens per pixel in point, so off-image parts
    // of the line are still walked.
    x1 += translateX;
    x2 += translateX;
    y1 += translateY;
    y2 += translateY;
    int argb = color.getRGB();
    int dx = Math.abs(x2 - x1);
    int dy = -Math.abs(y2 - y1);
    int sx = x1 < x2 ? 1 : -1;
    int sy = y1 < y2 ? 1 : -1;
    // Integer Bresenham for every octant, with both endpoints drawn; dy is kept negative so one
    // error term drives both steps. Example: (0,0) to (3,1) starts with error 2 and plots (0,0),
    // (1,0), (2,1), (3,1).
    int error = dx + dy;
    while (true) {
      point(x1, y1, argb);
      if (x1 == x2 && y1 == y2) {
        break;
      }
      int e2 = 2 * error;
      if (e2 >= dy) {
        error += dy;
        x1 += sx;
      }
      if (e2 <= dx) {
        error += dx;
        y1 += sy;
      }
    }
  }

  @Override
  protected void fillShape(Shape shape) {
    Rectangle bounds = shape.getBounds();
    int argb = color.getRGB();
    int x1 = Math.max(clipX1(), bounds.x + translateX);
    int y1 = Math.max(clipY1(), bounds.y + translateY);
    // The far edges get one extra pixel because bounds such as Polygon.getBounds span max-min;
    // without it the last column and row would never be tested.
    int x2 = Math.min(clipX2(), bounds.x + translateX + bounds.width + 1);
    int y2 = Math.min(clipY2(), bounds.y + translateY + bounds.height + 1);
    for (int row = y1; row < y2; row++) {
      for (int col = x1; col < x2; col++) {
        // Pixel centres are tested in user space: column 10 with translateX 4 tests x = 6.5.
        if (shape.contains(col - translateX + 0.5, row - translateY + 0.5)) {
          plot(row * width + col, argb, 255);
        }
      }
    }
  }

  @Override
  protected void outlineShape(Shape shape) {
    Rectangle bounds = shape.getBounds();
    int argb = color.getRGB();
    // Scans one pixel beyond the bounds on each side without clipping; point clips each hit.
    for (int row = bounds.y - 1; row <= bounds.y + bounds.height + 1; row++) {
      for (int col = bounds.x - 1; col <= bounds.x + bounds.width + 1; col++) {
        double fx = col + 0.5; 
        double fy = row + 0.5;
        // A pixel is on the edge when its centre is inside and at least one of the four
        // neighbouring centres one pixel away is outside.
        if (shape.contains(fx, fy)
            && (!shape.contains(fx - 1, fy) || !shape.contains(fx + 1, fy)
            || !shape.contains(fx, fy - 1) || !shape.contains(fx, fy + 1))) {
          point(translateX + col, translateY + row, argb);
        }
      }
    }
  }

  @Override
  public void drawString(String text, int x, int y) {
    TextRaster.Mask mask = TextRaster.rasterize(font, text);
    if (mask == null) {
      return;
    }
    int argb = color.getRGB();
    int left = x + translateX;
    // y is the baseline, the mask's top row sits ascent pixels above it.
    int top = y + translateY - mask.ascent;
    int x1 = Math.max(clipX1(), left);
    int y1 = Math.max(clipY1(), top);
    int x2 = Math.min(clipX2(), left + mask.width);
    int y2 = Math.min(clipY2(), top + mask.height);
    for (int row = y1; row < y2; row++) {
      for (int col = x1; col < x2; col++) {
        // Indices are measured from the unclipped corner, so clipping trims glyphs without
        // shifting them; & 0xFF reads the byte as 0..255.
        int coverage = mask.alpha[(row - top) * mask.width + (col - left)] & 0xFF;
        // Zero coverage is skipped, so plot's replace rules never touch those pixels.
        if (coverage > 0) {
          plot(row * width + col, argb, coverage);
        }
      }
    }
  }

  // === Images ===

  @Override
  public boolean drawImage(Image image, int dx, int dy, int w, int h,
      ImageObserver observer) {
    // Always returns true, even when nothing is drawn.
    if (image == null) {
      return true;
    }
    BufferedImage source = BufferedImage.of(image);
    int sw = source.getWidth();
    int sh = source.getHeight();
    if (sw <= 0 || sh <= 0 || w <= 0 || h <= 0) {
      return true;
    }
    int[] src = source.pixels();
    boolean srcAlpha = source.hasAlpha();
    int x1 = Math.max(clipX1(), dx + translateX);
    int y1 = Math.max(clipY1(), dy + translateY);
    int x2 = Math.min(clipX2(), dx + translateX + w);
    int y2 = Math.min(clipY2(), dy + translateY + h);
    // FAST PATH: 1:1 opaque straight blit (bulk arraycopy).
    if (!srcAlpha && !targetAlpha && w == sw && h == sh
        && alpha() >= 1f && !rule(1)) {
      // Rows are copied without plot; the source offset skips the rows and columns removed by
      // clipping.
      for (int row = y1; row < y2; row++) {
        if (x2 > x1) {
          System.arraycopy(src, (row - (dy + translateY)) * sw
              + (x1 - (dx + translateX)), pixels, row * width + x1, x2 - x1);
        }
      }
      return true;
    }
    for (int row = y1; row < y2; row++) {
      // Nearest-neighbour scaling: the destination offset stays below h, so sy stays below sh. A
      // 4-wide source drawn 8 wide maps offset 5 to 5*4/8 = 2.
      int sy = (row - (dy + translateY)) * sh / h;
      int offset = row * width;
      for (int col = x1; col < x2; col++) {
        int sx = (col - (dx + translateX)) * sw / w;
        int argb = src[sy * sw + sx];
        if (!srcAlpha) {
          // Opaque source: force full alpha.
          argb |= 0xFF000000;
        }
        plot(offset + col, argb, 255);
      }
    }
    return true;
  }
}
