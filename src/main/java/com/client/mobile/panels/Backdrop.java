package com.client.mobile.panels;

import com.client.Sprite;
import com.client.graphics.panel.MobileKit;

/**
 * Login-screen artwork drawn behind the mobile panels.
 */
public final class Backdrop {

  static final String ART = "/loginscreen/loading-background";
  static final int BG = 0x100D0A;

  private Backdrop() {}

  /** The background art scaled to fill the panel, with an optional dark veil on top. */
  public static void cover(MobileKit k, int w, int h, int veil) {
    k.fill(0, 0, w, h, BG);
    Sprite art = MobileKit.sprite(ART);
    if (art.myPixels != null) {
      // Takes the larger ratio so the art covers both axes and crops the excess. For example,
      // 1000x600 art on 765x503 gives s=0.838, drawn at 838x503.
      double s = Math.max((double) w / art.myWidth, (double) h / art.myHeight);
      int dw = (int) Math.round(art.myWidth * s), dh = (int) Math.round(art.myHeight * s);
      // Centred horizontally. Vertical overflow is shifted up by 150/212 of it, so more is cut
      // from the top; 212 px of overflow puts the art at y=-150.
      k.draw(MobileKit.scaled(ART, dw, dh), (w - dw) / 2, -(dh - h) * 150 / 212);
    }
    if (veil > 0) k.fill(0, 0, w, h, 0x0B0907, veil);
  }

  /** Art fills the area left of px and fades into the solid background on the right. */
  static void side(MobileKit k, int w, int h, int px) {
    k.fill(0, 0, w, h, BG);
    Sprite art = MobileKit.sprite(ART);
    if (art.myPixels == null) return;

    double s = Math.max((double) px / art.myWidth, (double) h / art.myHeight);
    int dw = (int) Math.round(art.myWidth * s), dh = (int) Math.round(art.myHeight * s);
    k.draw(MobileKit.scaled(ART, dw, dh), (px - dw) / 2, (h - dh) / 2);

    int band = 80;
    // Alpha ramps across 80 px from 0 at px-80 to 251 just left of px; at px-40 it is 127.
    for (int x = px - band; x < px; x++)
      k.fill(x, 0, 1, h, BG, 255 * (x - (px - band)) / band);
    // The solid fill right of px also hides any art that overhangs px.
    k.fill(px, 0, w - px, h, BG);
  }
}
