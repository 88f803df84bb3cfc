package com.client.mobile.panels;

import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.graphics.panel.Ui;
import com.client.mobile.MobilePanel;

/**
 * The mandatory update: both revisions, the download's progress and status lines, an Update
 * button and a Close button. Progress and status come from the update thread, so every readout is
 * volatile and the panel is drawn from a snapshot.
 */
public final class UpdateScreen implements MobilePanel {

  private static final String FRAME = "frame";

  /**
   * The 512x334 frame is centred; the buttons sit on its bottom row.
   */
  private static final int FW = 512, FH = 334, BY = 274, BW = 218, BH = 40;

  private final int w, h;
  private final String from, to;
  private final Runnable start, closeGame;

  /**
   * An eta of -1 means unknown, and no time estimate is shown.
   */
  private volatile long done, total, eta = -1;

  private volatile String message;
  private volatile boolean notice;

  public UpdateScreen(int w, int h, String fromRevision, String toRevision, Runnable start,
      Runnable closeGame) {
    this.w = w; this.h = h;
    from = fromRevision; to = toRevision;
    this.start = start; this.closeGame = closeGame;
  }

  /** Bytes so far, the total, and the estimated seconds left; clears the status line. */
  public void setProgress(long doneBytes, long totalBytes, long secondsLeft) {
    done = doneBytes; total = totalBytes; eta = secondsLeft;
    message = null;
  }

  /** A failure or a hint, in the warning colour. */
  public void setMessage(String line) { notice = false; message = line; }

  /** The installer has the download; shown in the muted colour. */
  public void setInstalling(String line) { notice = true; message = line; }

  private int fx() { return (w - FW) / 2; }

  private int fy() { return (h - FH) / 2; }

  @Override public int width() { return w; }

  @Override public int height() { return h; }

  @Override public void draw(Canvas c, int x, int y) {
    MobileKit k = MobileKit.of(c);
    c.translate(x, y); Backdrop.cover(k, w, h, 170); c.translate(fx(), fy());
    k.dialog(FRAME, 0, 0, "Update required");
    k.label("A new version is out. Update to keep playing.", 0xE9DCC0, Ui.RS, 24, 48, 464, 14);

    k.card("card_brown", 24, 74, BW, 64);
    k.label("Installed", 0xB49A74, Ui.RSS, 24, 80, BW, 14);
    k.label(from, 0xE9DCC0, Ui.TTL, 24, 98, BW, 32);
    k.card("card_brown", 270, 74, BW, 64);
    k.label("New", 0xB49A74, Ui.RSS, 270, 80, BW, 14);
    k.label(to, 0xF2C45A, Ui.TTL, 270, 98, BW, 32);

    // Each field is read once, so this frame stays self-consistent.
    long d = done, t = total, left = eta;
    String msg = message;
    double frac = t > 0 ? Math.min(1, (double) d / t) : 0;
    k.bar(24, 160, 464, frac);
    if (t > 0) {
      k.left(DownloadScreen.mb(d) + " of " + DownloadScreen.mb(t), 0xE9DCC0, Ui.RS, 24, 178, 240, 14);
      k.right((int) Math.floor(100 * frac) + "%", 0xF2C45A, Ui.RSB, 388, 178, 100, 14);
    }
    if (msg != null)
      k.left(Ui.fit(msg, Ui.RSS, 464), notice ? 0xB49A74 : 0xE0604A, Ui.RSS, 24, 204, 464, 12);
    else if (t > 0)
      k.left(DownloadScreen.eta(left), 0xB49A74, Ui.RSS, 24, 204, 464, 12);

    k.cardLabel("card_red", 24, BY, BW, BH, "Close", 0xE9DCC0, Ui.RSB);
    k.cardLabel("card_green", 270, BY, BW, BH, "Update", 0xE9DCC0, Ui.RSB);
    c.translate(-fx(), -fy()); c.translate(-x, -y);
  }

  /** Update runs the start action on every tap; it may follow a failure. Consumes every tap. */
  @Override public boolean tap(int x, int y) {
    int lx = x - fx(), ly = y - fy();
    if (MobileKit.inCloseBox(FRAME, lx, ly) || MobileKit.inside(24, BY, BW, BH, lx, ly))
      closeGame.run();
    else if (MobileKit.inside(270, BY, BW, BH, lx, ly))
      start.run();
    return true;
  }
}
