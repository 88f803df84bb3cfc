/*
 * Shows chat lines from a supplier in a fixed 512x334 dialog, wrapping each Text into display rows
 * of width textW(). refresh runs on construction and on each draw, and it rewraps only when the
 * supplier returns a different list object. If the view was at the bottom, it stays pinned there.
 * off is clamped by scrollTo and is shared by drawing, press/drag dragging and tap's scrollbar
 * handling. press must come before drag.
 */
package com.client.mobile.panels;

import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.graphics.panel.Text;
import com.client.graphics.panel.Ui;
import com.client.mobile.MobilePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Scrollable chat history; rows are rewrapped whenever the source list changes. */
public final class ChatHistory implements MobilePanel {

  private static final String FRAME = "frame";
  private static final int ROW = 15;

  /**
   * The viewport is 468 px wide, with the scrollbar taking its right 16 px.
   */
  private static final int X0 = 22, Y0 = 44, W = 512 - 44;
  private static final int VIEW_H = 262;
  private static final int BAR = 16;
  private static final int ARROW = 16;

  private int barX() { return X0 + W - BAR; }
  /**
   * 468-16-12 = 440 px of text width.
   */
  private int textW() { return W - BAR - 12; }

  private final Supplier<List<Text>> source;
  private final Runnable onClose;
  private List<Text> from;
  private List<Text> rows = new ArrayList<>();
  private int off;
  private int anchorY, anchorOff, grab;

  public ChatHistory(Supplier<List<Text>> source, Runnable onClose) {
    this.source = source; this.onClose = onClose;
    refresh();
  }

  private int contentH() { return rows.size() * ROW; }

  private int maxOff() { return Math.max(0, contentH() - VIEW_H); }

  private boolean scrolls() { return contentH() > VIEW_H; }

  private int thumbH() {
    int track = VIEW_H - 2 * ARROW;
    // With 30 rows, contentH is 450, the track is 230 and raw is 262*230/450 = 133.
    int raw = VIEW_H * track / Math.max(contentH(), VIEW_H);
    return Math.max(8, Math.min(track, raw));
  }

  /**
   * In that example room is 262-32-133 = 97. It never falls below 1, which protects the drag
   * division.
   */
  private int room() { return Math.max(1, VIEW_H - 2 * ARROW - thumbH()); }

  private void scrollTo(int want) { off = Math.max(0, Math.min(maxOff(), want)); }

  @Override public int width() { return 512; }

  @Override public int height() { return 334; }

  private void refresh() {
    List<Text> now = source.get();
    // This is a reference comparison, so a list changed in place and returned again is not
    // rewrapped.
    if (now == from) return;
    // Checked before rows is replaced, because maxOff() still reflects the old rows. A view at the
    // end then follows new messages.
    boolean atEnd = off >= maxOff();
    from = now;
    List<Text> next = new ArrayList<>();
    // A null list yields no rows.
    for (int i = 0; now != null && i < now.size(); i++)
      next.addAll(MobileKit.wrap(now.get(i), Ui.RS, textW()));
    rows = next;
    scrollTo(atEnd ? maxOff() : off);
  }

  @Override public void draw(Canvas c, int x, int y) {
    refresh();
    MobileKit k = MobileKit.of(c);
    c.translate(x, y);
    k.dialog(FRAME, 0, 0, "Chat");

    int[] clip = c.saveClip();
    c.clip(X0, Y0, W, VIEW_H);
    // Short histories sit at the bottom of the view.
    int off2 = contentH() < VIEW_H ? VIEW_H - contentH() : 0;
    for (int i = 0; i < rows.size(); i++) {
      int y2 = Y0 + off2 + i * ROW - off;
      if (y2 + ROW <= Y0 || y2 >= Y0 + VIEW_H) continue;
      k.text(rows.get(i), Ui.RS, X0 + 6, y2 + 1, textW(), ROW - 2,
          0, 1, true, "history " + i);
    }
    c.restoreClip(clip);
    if (scrolls()) k.scrollbar(barX(), Y0, VIEW_H, off, contentH());
    if (rows.isEmpty())
      k.label("No messages yet.", 0x6F6252, Ui.RS, X0, Y0, W, VIEW_H);
    c.translate(-x, -y);
  }

  /** Starts a drag on the scrollbar track or on the message list. */
  public void press(int x, int y) {
    anchorY = y; anchorOff = off; grab = 0;
    if (!scrolls()) return;
    // Track drags set grab 2. Drags on the text area, left of the bar, set grab 1.
    if (MobileKit.inside(barX(), Y0 + ARROW, BAR, VIEW_H - 2 * ARROW, x, y)) grab = 2;
    else if (MobileKit.inside(X0, Y0, W - BAR, VIEW_H, x, y)) grab = 1;
  }

  public void drag(int x, int y) {
    // Same rule as in AccountPicker: a list drag is 1:1, and a thumb drag is scaled by
    // maxOff/room.
    if (grab == 1) scrollTo(anchorOff - (y - anchorY));
    else if (grab == 2) scrollTo(anchorOff + (y - anchorY) * maxOff() / room());
  }

  @Override public boolean tap(int x, int y) {
    if (MobileKit.inCloseBox(FRAME, x, y)) {
      onClose.run();
      return true;
    }
    if (scrolls() && MobileKit.inside(barX(), Y0, BAR, VIEW_H, x, y)) {
      int span = VIEW_H - 2 * ARROW, th = thumbH();
      int thumb = Y0 + ARROW + (maxOff() > 0 ? room() * off / maxOff() : 0);
      // The arrows step three rows (45 px), and taps on the track beside the thumb page by VIEW_H.
      if (y < Y0 + ARROW) scrollTo(off - 3 * ROW);
      else if (y >= Y0 + ARROW + span) scrollTo(off + 3 * ROW);
      else if (y < thumb) scrollTo(off - VIEW_H);
      else if (y >= thumb + th) scrollTo(off + VIEW_H);
      return true;
    }
    // Any other tap inside the dialog bounds is consumed.
    return MobileKit.inside(0, 0, width(), height(), x, y);
  }
}
