/*
 * Draws a centred 512x334 dialog holding the server's captcha image scaled into a box, the typed
 * code, a Clear card, a 3x4 keypad and a Log in card. Taps are moved into dialog coordinates and
 * checked in a fixed order: close box, Clear, Log in, then the keypad. The typed buffer is the
 * shared state. Keys and type() append to it and backspace trims it. Cancel, Clear, New and
 * setCaptcha empty it. enter hands it to onSubmit only when it is not empty.
 */
package com.client.mobile.panels;

import com.client.Sprite;
import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.graphics.panel.Text;
import com.client.graphics.panel.Ui;
import com.client.mobile.MobilePanel;

import java.util.function.Consumer;

/**
 * Captcha entry panel: the server's code image beside an on-screen keypad.
 */
public final class CaptchaPad implements MobilePanel {

  /**
   * The longest code type() accepts.
   */
  private static final int MAX = 10;

  /**
   * Left edge of the keypad and the size of each key. Keys repeat every KW+4 across and KH+4 down.
   */
  private static final int KX = 266, KW = 72, KH = 40;

  /**
   * Laid out row by row in three columns. tap relies on "Del" being index 9 and "New" index 11.
   */
  private static final String[] LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9",
      "Del", "0", "New"};

  private final int w, h;
  private final Runnable onNewCode, onCancel;
  private final StringBuilder typed = new StringBuilder();
  private Sprite captcha;

  private final Consumer<String> onSubmit;

  public CaptchaPad(int w, int h, Sprite captcha, Consumer<String> onSubmit,
      Runnable onNewCode, Runnable onCancel) {
    this.w = w; this.h = h;
    this.captcha = captcha; this.onSubmit = onSubmit;
    this.onNewCode = onNewCode; this.onCancel = onCancel;
  }

  /** A freshly loaded code invalidates anything half typed. */
  public void setCaptcha(Sprite next) { captcha = next; typed.setLength(0); }

  public String typed() { return typed.toString(); }

  /**
   * Centres the 512-wide frame, as fy() centres its 334 height. draw and tap both use these
   * offsets.
   */
  private int fx() { return (w - 512) / 2; }

  private int fy() { return (h - 334) / 2; }

  @Override public int width() { return w; }

  @Override public int height() { return h; }

  @Override public void draw(Canvas c, int x, int y) {
    MobileKit k = MobileKit.of(c);
    // A veil of 170 darkens the art behind the dialog.
    c.translate(x, y); Backdrop.cover(k, w, h, 170); c.translate(fx(), fy());
    k.dialog("frame", 0, 0, "Security check");

    k.label("Type the code you see", 0xE9DCC0, Ui.RS, 24, 46, 218, 14);

    k.fill(24, 66, 218, 96, 0x191410);
    k.fill(25, 67, 216, 94, 0xD9CBAE);
    // A missing or zero-sized image is skipped, which also keeps the scale below from dividing by
    // zero.
    if (captcha != null && captcha.myPixels != null
        && captcha.myWidth > 0 && captcha.myHeight > 0) {
      // Scales the image to fit 216x94 and keeps its aspect. A 120x40 image takes min(1.8, 2.35) =
      // 1.8 and becomes 216x72, centred 11 px down.
      double s = Math.min(216.0 / captcha.myWidth, 94.0 / captcha.myHeight);
      int dw = Math.max(1, (int) (captcha.myWidth * s));
      int dh = Math.max(1, (int) (captcha.myHeight * s));
      k.draw(captcha, 25 + (216 - dw) / 2, 67 + (94 - dh) / 2, dw, dh);
    }
    k.label("Image from the server", 0xB49A74, Ui.RSS, 24, 168, 218, 12);

    k.well(24, 188, 218, 34);
    k.text(Text.of(typed.toString(), 0xF2C45A).add("|", 0xE9DCC0),
        Ui.TTL, 34, 189, 198, 32, 0, 1, true, "typed");

    k.cardLabel("card_red", 24, 230, 218, 36, "Clear", 0xE9DCC0, Ui.RSB);
    for (int i = 0; i < LABELS.length; i++) {
      // For index 10 ("0"), column 1 and row 3 give cx 266+76 = 342 and cy 46+132 = 178.
      int cx = KX + (i % 3) * (KW + 4), cy = 46 + (i / 3) * (KH + 4);
      // Multi-letter keys get the smaller bold font and the muted colour.
      boolean wide = LABELS[i].length() > 1;
      k.cardLabel("card_brown", cx, cy, KW, KH, LABELS[i],
          wide ? 0xB49A74 : 0xE9DCC0, wide ? Ui.RSB : Ui.TTL);
    }
    k.cardLabel("card_green", 266, 230, 224, 36, "Log in", 0xE9DCC0, Ui.RSB);
    c.translate(-fx(), -fy()); c.translate(-x, -y);
  }

  @Override public boolean tap(int x, int y) {
    // Uses the same frame offset as draw, so the hit boxes match what is drawn.
    int lx = x - fx(), ly = y - fy();
    if (MobileKit.inCloseBox("frame", lx, ly)) {
      typed.setLength(0);
      onCancel.run();
      return true;
    }
    if (MobileKit.inside(24, 230, 218, 36, lx, ly)) {
      typed.setLength(0);
      return true;
    }
    if (MobileKit.inside(266, 230, 224, 36, lx, ly)) {
      enter();
      return true;
    }
    for (int i = 0; i < LABELS.length; i++) {
      int cx = KX + (i % 3) * (KW + 4), cy = 46 + (i / 3) * (KH + 4);
      if (!MobileKit.inside(cx, cy, KW, KH, lx, ly)) continue;
      if (i == 9) backspace();
      else if (i == 11) {
        typed.setLength(0);
        onNewCode.run();
      } else type(LABELS[i].charAt(0));
      return true;
    }
    // Taps that miss every control are still consumed.
    return true;
  }

  /** Appends an ASCII letter or digit, up to MAX characters. */
  public void type(char ch) {
    // Ignores the character when the buffer is full, when it is outside ASCII, or when it is not a
    // letter or digit.
    if (typed.length() >= MAX || ch >= 128 || !Character.isLetterOrDigit(ch)) return;
    typed.append(ch);
  }

  public void backspace() {
    if (typed.length() > 0) typed.setLength(typed.length() - 1);
  }

  public void enter() {
    // Empty input is never submitted. The buffer is left as it is after submitting.
    if (typed.length() > 0) onSubmit.accept(typed.toString());
  }
}
