package com.velnenia.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.client.mobile.MobileMode;
import com.velnenia.android.emul.Host;

import java.nio.IntBuffer;

/**
 * Owns the game surface: holds it, tracks its size, decides the logical size each frame is drawn
 * at, sizes the drawing rectangle, and copies frames to the screen.
 */
final class Presenter implements SurfaceHolder.Callback, Host.Services {

  /** Reports the chosen logical size on the first layout and when it changes. */
  interface SizeListener {
    void logicalSize(int width, int height);
  }

  /** Everything touch mapping reads, swapped together so readers see a consistent set. */
  private static final class Shown {
    final Rect view;
    final int width;
    final int height;

    Shown(Rect view, int width, int height) {
      this.view = view;
      this.width = width;
      this.height = height;
    }
  }

  private final SizeListener listener;
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

  /** The insets of the system bars around the usable area. */
  private Rect insets = new Rect();

  /** The usable area of the surface inside the insets. */
  private Rect safe = new Rect(0, 0, 765, 503);

  /** The logical size. */
  private volatile int logicalWidth = 765;
  private volatile int logicalHeight = 503;
  /** False until the first layout, which is reported even when it keeps the default size. */
  private boolean laidOut;
  private volatile Shown shown =
      new Shown(
          new Rect(0, 0, 765, 503),
          765,
          503);

  private SurfaceHolder holder;
  private int surfaceWidth;
  private int surfaceHeight;

  // The frame written by the engine.
  private int frameWidth;
  private int frameHeight;
  private Bitmap bitmap;
  private IntBuffer staging;

  Presenter(SizeListener listener) {
    this.listener = listener;
  }

  /** The chosen logical size. */
  int logicalWidth() {
    return logicalWidth;
  }

  int logicalHeight() {
    return logicalHeight;
  }

  /** Maps a touch x/y on the physical screen to the logical space of the shown frame. */
  int toLogicalX(float screenX) {
    Shown s = shown; // one read, so the mapping uses one consistent view rectangle
    // Screen points inside the letterbox bars map to negative or beyond-width values; nothing
    // clamps them. Example: view left 138, width 1643, logical width 765, screenX 959 gives (821 *
    // 765) / 1643 = 382. The max(1, …) stops an empty rectangle from dividing by zero.
    return (int) ((screenX - s.view.left) * s.width / Math.max(1, s.view.width()));
  }

  int toLogicalY(float screenY) {
    Shown s = shown; // one read, so the mapping uses one consistent view rectangle
    return (int) ((screenY - s.view.top) * s.height / Math.max(1, s.view.height()));
  }

  /** Records the insets around the usable area and re-lays out. */
  synchronized void setInsets(Rect safe) {
    insets = new Rect(safe);
    relayout();
  }

  /** Re-lays out with the current insets and surface size. */
  synchronized void refresh() {
    relayout();
  }

  // ---- SurfaceHolder.Callback ----

  @Override
  public synchronized void surfaceCreated(SurfaceHolder holder) {
    this.holder = holder;
  }

  @Override
  public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    this.holder = holder;
    surfaceWidth = width;
    surfaceHeight = height;
    relayout();
  }

  @Override
  public synchronized void surfaceDestroyed(SurfaceHolder holder) {
    this.holder = null;
  }

  /** Computes the safe area, asks the engine for the logical size, and fits the view rectangle. Caller holds the lock. */
  private void relayout() {
    // Until the first surfaceChanged the size is zero, so the default 765x503 layout stays in
    // place.
    if (surfaceWidth <= 0 || surfaceHeight <= 0) return;

    // Insets wider than the surface clamp the area to 1 pixel, so fit() never divides by zero.
    int w = Math.max(1, surfaceWidth - insets.left - insets.right);
    int h = Math.max(1, surfaceHeight - insets.top - insets.bottom);
    safe = new Rect(insets.left, insets.top, insets.left + w, insets.top + h);
    MobileApi.setPhysicalSize(w, h);

    int[] size = MobileMode.logicalSize(w, h);
    // Compared before the fields are overwritten, so after the first layout the listener fires
    // only on a real change.
    boolean resized = !laidOut || size[0] != logicalWidth || size[1] != logicalHeight;
    laidOut = true;
    logicalWidth = size[0];
    logicalHeight = size[1];

    // Fit the last frame's size when one is known, the logical size otherwise.
    if (frameWidth > 0 && frameHeight > 0) {
      shown = new Shown(fit(frameWidth, frameHeight), frameWidth, frameHeight);
    } else {
      shown = new Shown(fit(size[0], size[1]), size[0], size[1]);
    }

    // The listener runs under this object's lock and must not wait on a thread that needs it.
    if (resized) listener.logicalSize(size[0], size[1]);
  }

  /** The aspect-fit of an fw x fh buffer in the safe area, centred — the view rectangle to draw into. */
  private Rect fit(int fw, int fh) {
    Rect area = safe;
    // Example: a 1920x1080 area and a 765x503 frame give scale min(2.51, 2.147) = 2.147, so the
    // frame draws at 1643x1080 with left = 138.
    double scale = Math.min(area.width() / (double) fw, area.height() / (double) fh);
    int w = (int) Math.round(fw * scale);
    int h = (int) Math.round(fh * scale);
    int left = area.left + (area.width() - w) / 2;
    int top = area.top + (area.height() - h) / 2;
    return new Rect(left, top, left + w, top + h);
  }

  /** Draws one frame; synchronized against the surface callbacks. */
  @Override
  public synchronized void frame(int[] argb, int width, int height) {
    // A new buffer size or a changed logical height: re-lay out first so the blit below maps 1:1.
    if (width != frameWidth
        || height != frameHeight
        || MobileMode.settings().logicalHeight() != logicalHeight) {
      frameWidth = width;
      frameHeight = height;
      relayout();
    }
    // Layout above still updates without a surface, so touch mapping stays current.
    if (holder == null) return;

    // The staging buffer is reallocated together with the bitmap, so its length is always width *
    // height.
    if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      staging = IntBuffer.allocate(width * height);
    }

    // Convert the engine frame from 0xAARRGGBB to the bitmap's byte order (R,G,B,A), forcing it
    // opaque.
    int[] dst = staging.array();
    // Copying stops at the shorter array, so neither index runs past its end.
    int n = Math.min(dst.length, argb.length);
    for (int i = 0; i < n; i++) {
      int p = argb[i];
      // Example: 0x80112233 becomes 0xFF332211, stored little-endian as bytes 11 22 33 FF, that is
      // R, G, B, A.
      dst[i] = 0xFF000000           // opaque
          | (p & 0xFF00)            // + green
          | ((p >> 16) & 0xFF)      // + red
          | ((p & 0xFF) << 16);     // + blue
    }
    // copyPixelsFromBuffer reads from the buffer position and advances it, so the position is
    // reset every frame.
    staging.rewind();
    bitmap.copyPixelsFromBuffer(staging);

    // Read once, so the draw uses the rectangle matching the layout done above.
    Rect view = shown.view;
    Canvas canvas = null;
    try {
      canvas = holder.lockHardwareCanvas();
      if (canvas == null) return;
      // The view rectangle may not cover the whole surface, so the rest is cleared.
      canvas.drawColor(Color.BLACK); // letterbox bars
      canvas.drawBitmap(bitmap, null, view, paint);
    } catch (IllegalStateException | IllegalArgumentException expected) {
      // The surface was destroyed between the null check and the lock.
    } finally {
      if (canvas != null) {
        try {
          holder.unlockCanvasAndPost(canvas);
        } catch (IllegalStateException | IllegalArgumentException alreadyGone) {
          // The surface was destroyed mid-draw; this frame is not needed.
        }
      }
    }
  }

  // ---- Host.Services ----

  @Override
  public void openUrl(String url) {
    MainActivity a = Game.activity();
    if (a != null) a.openUrl(url);
  }

  @Override
  public void setClipboard(String text) {
    MainActivity a = Game.activity();
    if (a != null) a.setClipboard(text);
  }
}
