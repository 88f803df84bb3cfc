package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.Graphics2D
 *
 * <p>Holds the drawing state that a subclass such as {@link PixelGraphics} reads. The defaults are
 * those of the JDK's image graphics: white paint, a black background, 12 point Dialog, no clip and
 * no translation.
 */
public abstract class Graphics2D extends Graphics {
  protected int translateX;
  protected int translateY;
  /**
   * The clip in device space, that is with the translation already added; null means none.
   */
  protected Rectangle clip;
  protected Color color = new Color(0xFFFFFF);
  protected Color background = Color.black;
  protected Font font = new Font("Dialog", 0, 12);
  /**
   * Null draws as the JDK's default, source-over at full alpha.
   */
  protected Composite composite;

  protected abstract void fillShape(Shape shape);

  protected abstract void outlineShape(Shape shape);

  /**
   * The extra alpha of an AlphaComposite; any other composite, or none, gives 1.
   */
  protected float alpha() {
    return composite instanceof AlphaComposite ? ((AlphaComposite) composite).getAlpha() : 1f;
  }

  /**
   * The clip is copied, so later changes to one object's clip do not reach the other.
   */
  protected void copyStateTo(Graphics2D target) {
    target.translateX = translateX;
    target.translateY = translateY;
    target.clip = clip == null ? null : new Rectangle(clip.x, clip.y, clip.width, clip.height);
    target.color = color;
    target.background = background;
    target.font = font;
    target.composite = composite;
  }
}
