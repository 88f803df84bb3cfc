package com.client.mobile.panels;

import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.graphics.panel.Ui;
import com.client.mobile.MobilePanel;

/**
 * Download progress screen. Progress may be reported from another thread,
 * so every readout is volatile and the panel is drawn from a snapshot.
 */
public final class DownloadScreen implements MobilePanel {

  private static final int CW = 520, CH = 96;

  private final int w, h;
  private volatile String title = "Downloading game files";

  /**
   * An eta of -1 means unknown, and no time estimate is shown.
   */
  private volatile long done, total, eta = -1;

  private volatile String message, step;
  private volatile boolean notice;

  public DownloadScreen(int w, int h) { this.w = w; this.h = h; }

  /** Heading shown on the progress card. */
  public void setTitle(String next) { title = next; }

  /** Bytes so far, the total, and the estimated seconds left. */
  public void setProgress(long doneBytes, long totalBytes, long secondsLeft) {
    // New byte counts clear any status or step line.
    done = doneBytes; total = totalBytes; eta = secondsLeft;
    message = null; step = null;
  }

  /** A percentage with a text line in place of byte counts. */
  public void setStep(int value, String line) {
    // The value is clamped to 0..100 against a total of 100, so the percentage shown equals the
    // value.
    done = Math.max(0, Math.min(100, value));
    total = 100; eta = -1;
    message = null;
    step = line;
  }

  /** Shows a status line in the warning colour. */
  public void setMessage(String line) { notice = false; message = line; }

  /** Shows a status line in the muted notice colour. */
  public void setNotice(String line) { notice = true; message = line; }

  /** Whole megabytes, formatted by Ui.fmt. */
  static String mb(long bytes) {
    // Rounds to the nearest whole MB, so 157286400 bytes shows as "150 MB".
    return Ui.fmt(Math.round(bytes / 1048576.0)) + " MB";
  }

  /** Seconds left as a rough minute count; empty when unknown. */
  static String eta(long secondsLeft) {
    if (secondsLeft < 0) return "";
    if (secondsLeft < 60) return "Less than a minute left";
    // Rounds minutes up: 61 s gives 2 min and 60 s gives 1.
    return "About " + (secondsLeft + 59) / 60 + " min left";
  }

  @Override public int width() { return w; }

  @Override public int height() { return h; }

  @Override public void draw(Canvas c, int x, int y) {
    MobileKit k = MobileKit.of(c);
    c.translate(x, y);

    Backdrop.cover(k, w, h, 0);

    // Dark at the bottom, where the card sits, so progress reads against any art.
    int darkFrom = h - CH - 64;
    // Darkness grows by 2 alpha per row from darkFrom, capped at 0xe6, which it reaches after 115
    // rows.
    for (int yy = Math.max(0, darkFrom); yy < h; yy++)
      k.fill(0, yy, w, 1, 0x0B0907, Math.min(0xe6, (yy - darkFrom) * 2));

    // Each field is read once, so this frame stays self-consistent. Done and total are still
    // separate reads, and other fields may change while the frame is drawn.
    long d = done, t = total;
    String msg = message, line = step;
    // Fraction is capped at 1 and is 0 when the total is unknown; the percentage and byte counts
    // then stay hidden.
    double frac = t > 0 ? Math.min(1, (double) d / t) : 0;

    int cx = (w - CW) / 2, cy = h - CH - 14;
    k.card("card_brown", cx, cy, CW, CH);
    k.left(title, 0xFFB83F, Ui.TTL2, cx + 16, cy + 12, 300, 18);
    if (t > 0)
      k.right((int) Math.floor(100 * frac) + "%", 0xF2C45A, Ui.RSB, cx + CW - 116, cy + 12, 100, 18);
    k.bar(cx + 16, cy + 36, CW - 32, frac);

    if (line != null) {
      k.left(Ui.fit(line, Ui.RS, CW - 32), 0xE9DCC0, Ui.RS, cx + 16, cy + 56, CW - 32, 14);
    } else if (t > 0) {
      k.left(mb(d) + " of " + mb(t), 0xE9DCC0, Ui.RS, cx + 16, cy + 56, 240, 14);
    }
    // The estimate is hidden whenever a status or step line is showing.
    String rate = msg != null || line != null ? "" : eta(eta);
    if (!rate.isEmpty())
      k.right(rate, 0xB49A74, Ui.RS, cx + CW - 256, cy + 56, 240, 14);

    // A status line takes the place of the Wi-Fi hint.
    if (msg != null)
      k.left(Ui.fit(msg, Ui.RSS, CW - 32), notice ? 0xB49A74 : 0xE0604A, Ui.RSS,
          cx + 16, cy + 74, CW - 32, 12);
    else if (line == null && t > 0)
      k.left("Wi-Fi recommended. Only the first download is this big.", 0xB49A74, Ui.RSS,
          cx + 16, cy + 74, 400, 12);

    c.translate(-x, -y);
  }

  /** Consumes every tap. */
  @Override public boolean tap(int x, int y) {
    // Nothing beneath the screen receives taps while it is shown.
    return true;
  }
}
