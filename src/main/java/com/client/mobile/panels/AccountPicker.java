/*
 * Lists saved account names as cards on the right of the panel, with an "Add account" card below
 * them and the background art on the left. All layout is worked out on demand from the panel
 * height and the number of names. When there are more names than fit() allows, the cards narrow
 * and a scrollbar appears. The scroll offset off is the only state the methods share, and scrollTo
 * always clamps it to 0..maxOff(). press must come before drag, because it records the anchor and
 * the grab mode. tap sends names to onRemove or onPick, or runs onAdd.
 */
package com.client.mobile.panels;

import com.client.Sprite;
import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.graphics.panel.Ui;
import com.client.mobile.MobileMode;
import com.client.mobile.MobilePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class AccountPicker implements MobilePanel {
  private static final int PW = 288;
  private static final int CARD_H = 56;
  private static final int ROW = 62;
  private static final int LIST_Y = 72;
  private static final int BAR = 16;
  private static final int ARROW = BAR;

  private final int w, h;
  private final List<String> names;
  private final Consumer<String> onPick;
  private final Consumer<String> onRemove;
  private final Runnable onAdd;
  private int off;
  private int anchorY;
  private int anchorOff;
  private int grab;

  public AccountPicker(int w, int h, List<String> names,
      Consumer<String> onPick, Consumer<String> onRemove, Runnable onAdd) {
    // Width is raised to at least 765. The names are copied into a new list, so later changes to
    // the caller's list do not reach the panel.
    this.w = Math.max(765, w); this.h = h; this.names = new ArrayList<>(names);
    this.onPick = onPick; this.onRemove = onRemove; this.onAdd = onAdd;
  }

  private int px() { return w - PW - 16; }

  /**
   * Counts the rows that fit once 184 px are reserved, and never returns less than 1. For example,
   * h=503 gives (503-184)/62 = 5 rows.
   */
  private int fit() { return Math.max(1, (h - 94 - 90) / ROW); }

  private boolean scrolls() { return names.size() > fit(); }

  private int rows() { return Math.min(names.size(), fit()); }

  /**
   * Subtracts the 6 px gap after the last card, which is not needed. Five rows give 5*62-6 = 304.
   */
  private int viewH() { return Math.max(0, rows() * ROW - (ROW - CARD_H)); }

  private int contentH() { return Math.max(0, names.size() * ROW - (ROW - CARD_H)); }

  private int maxOff() { return Math.max(0, contentH() - viewH()); }

  private int cardW() { return scrolls() ? PW - BAR - 4 : PW; }

  private int barX() { return px() + cardW() + 4; }

  /**
   * The Add card sits 8 px below the list, or at LIST_Y itself when there are no names.
   */
  private int addY() { return LIST_Y + rows() * ROW + (rows() > 0 ? 8 : 0); }

  /**
   * The thumb is sized to the visible fraction of the track and clamped between 8 and the track
   * length. For 8 names with viewH 304, track is 272, contentH is 490 and raw is 304*272/490 =
   * 168.
   */
  private int thumbH() {
    int track = viewH() - 2 * ARROW;
    int raw = viewH() * track / Math.max(contentH(), viewH());
    return Math.max(8, Math.min(track, raw));
  }

  /**
   * The thumb travel is kept at least 1 so that drag never divides by zero. In the example above
   * it is 304-32-168 = 104.
   */
  private int room() { return Math.max(1, viewH() - 2 * ARROW - thumbH()); }

  public int scroll() { return off; }

  public void scrollTo(int want) { off = Math.max(0, Math.min(maxOff(), want)); }

  @Override public int width() { return w; }

  @Override public int height() { return h; }

  @Override public void draw(Canvas c, int x, int y) {
    MobileKit k = MobileKit.of(c);
    c.translate(x, y);
    scrollTo(off);
    Backdrop.side(k, w, h, px() - 18);
    int px = px(), cw = cardW();

    boolean empty = names.isEmpty();
    k.label(empty ? "Welcome" : "Welcome back", 0xFFB83F, Ui.TTL, px, 22, PW, 22);
    k.label(empty ? "Add an account to log in" : "Tap an account to log in",
        0xB49A74, Ui.RS, px, 46, PW, 14);

    Sprite acc = MobileKit.sprite("/loginscreen/account");
    int[] clip = c.saveClip();
    // Clips to the list viewport so that cards cut off by scrolling are trimmed at its edges.
    c.clip(px, LIST_Y, cw, viewH());
    for (int i = 0; i < names.size(); i++) {
      int y2 = LIST_Y + i * ROW - off;
      // Skips cards that lie wholly above or below the viewport.
      if (y2 + CARD_H <= LIST_Y || y2 >= LIST_Y + viewH()) continue;
      k.card("card_brown", px, y2, cw, CARD_H);
      k.icon(acc, px + 8, y2 + 7, 48, 42, "acc " + i);
      k.left(Ui.fit(names.get(i), Ui.RSB, 180), 0xE9DCC0, Ui.RSB,
          px + 48 + 16, y2 + 8, 180, 40);
      // The "x" mark sits inside the 44 px strip that tap treats as the remove zone.
      k.label("x", 0x6F6252, Ui.RSB, px + cw - 34, y2 + 10, 24, 36);
    }
    c.restoreClip(clip);
    if (scrolls()) k.scrollbar(barX(), LIST_Y, viewH(), off, contentH());

    int addY = addY();
    k.cardLabel("card_green", px, addY, PW, 40, "Add account", 0xE9DCC0, Ui.RSB);
    String note = MobileMode.enabled() && "web".equals(MobileMode.platform().name())
        ? "Passwords are saved in this browser."
        : "Passwords are stored encrypted on this phone.";
    k.label(note, 0xB49A74, Ui.RSS, px, addY + 52, PW, 12);
    k.right("World 1", 0xB49A74, Ui.RSS, px, h - 26, PW, 12);
    c.translate(-x, -y);
  }

  public void press(int x, int y) {
    // Records where the drag began. grab is 0 for no drag, 1 for dragging the list and 2 for
    // dragging the thumb.
    anchorY = y; anchorOff = off; grab = 0;
    if (!scrolls()) return;
    // The thumb track excludes the two arrow squares at the ends of the bar.
    if (MobileKit.inside(barX(), LIST_Y + ARROW, BAR, viewH() - 2 * ARROW, x, y)) grab = 2;
    else if (MobileKit.inside(px(), LIST_Y, cardW(), viewH(), x, y)) grab = 1;
  }

  public void drag(int x, int y) {
    // A list drag moves the content against the finger. A thumb drag is scaled by maxOff/room:
    // with maxOff 186 and room 104, a 10 px drag scrolls 10*186/104 = 17.
    if (grab == 1) scrollTo(anchorOff - (y - anchorY));
    else if (grab == 2) scrollTo(anchorOff + (y - anchorY) * maxOff() / room());
  }

  @Override public boolean tap(int x, int y) {
    int px = px(), cw = cardW();
    if (scrolls() && MobileKit.inside(barX(), LIST_Y, BAR, viewH(), x, y)) {
      int span = viewH() - 2 * ARROW;
      int th = thumbH();
      // Puts the thumb's top in proportion to off within room. It stays at the track start when
      // nothing scrolls.
      int thumb = LIST_Y + ARROW + (maxOff() > 0 ? room() * off / maxOff() : 0);
      // The arrows step one row (62 px), and taps on the track above or below the thumb page by a
      // full viewH.
      if (y < LIST_Y + ARROW) scrollTo(off - ROW);
      else if (y >= LIST_Y + ARROW + span) scrollTo(off + ROW);
      else if (y < thumb) scrollTo(off - viewH());
      else if (y >= thumb + th) scrollTo(off + viewH());
      return true;
    }
    if (MobileKit.inside(px, LIST_Y, cw, viewH(), x, y)) {
      for (int i = 0; i < names.size(); i++) {
        int y2 = LIST_Y + i * ROW - off;
        // The remove strip is tested before the whole card because it lies inside the card. The
        // enclosing check limits hits to the visible viewport.
        if (MobileKit.inside(px + cw - 44, y2, 44, CARD_H, x, y)) {
          onRemove.accept(names.get(i));
          return true;
        }
        if (MobileKit.inside(px, y2, cw, CARD_H, x, y)) {
          onPick.accept(names.get(i));
          return true;
        }
      }
    }
    if (MobileKit.inside(px, addY(), PW, 40, x, y)) {
      onAdd.run();
      return true;
    }
    // Any other tap inside the panel is consumed.
    return MobileKit.inside(0, 0, w, h, x, y);
  }
}
