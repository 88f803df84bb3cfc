package com.client;

import com.client.sign.Signlink;
import com.velnenia.android.emul.Images;

import java.io.File;
import java.io.IOException;

/**
 * An image in the client's pixel format. A plain sprite holds RGB with 0 as transparent; an
 * advanced sprite holds ARGB with the alpha in the top byte. Sprites load from the cache as
 * {@code <cache>/sprites/<name, lower case>.png}.
 */
public class Sprite {

    public int[] myPixels;
    public int myWidth;
    public int myHeight;
    public int maxWidth;
    public int maxHeight;
    public boolean advancedSprite;

    public Sprite() {
    }

    public Sprite(int width, int height) {
        myPixels = new int[width * height];
        myWidth = maxWidth = width;
        myHeight = maxHeight = height;
    }

    /** Loads a plain sprite by name; a missing file leaves myPixels null. */
    public Sprite(String name) {
        load(name, false);
    }

    /** Loads a sprite by name keeping its alpha; never null, myPixels is null when it is missing. */
    public static Sprite loadTransparent(String name) {
        Sprite sprite = new Sprite();
        sprite.load(name, true);
        return sprite;
    }

    /** The path itself when that file exists, else null. */
    public static String resolveSpritePath(String path) {
        return path != null && new File(path).isFile() ? path : null;
    }

    static File file(String name) {
        return new File(Signlink.getCacheDirectory() + "sprites/" + name.toLowerCase().replace("//", "/") + ".png");
    }

    private void load(String name, boolean advanced) {
        Images.Decoded image;
        try {
            File file = file(name);
            image = file.isFile() ? Images.decode(Images.read(file)) : null;
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            return;
        }
        myWidth = maxWidth = image.width;
        myHeight = maxHeight = image.height;
        myPixels = image.pixels;
        advancedSprite = advanced;
        if (!advanced) {
            for (int i = 0; i < myPixels.length; i++) {
                int argb = myPixels[i];
                // Opaque black becomes 1 so that only transparent pixels are 0.
                myPixels[i] = argb >>> 24 < 128 ? 0 : Math.max(argb & 0xFFFFFF, 1);
            }
        }
    }

    public void drawSprite(int x, int y) {
        drawTransparentSprite(x, y, 256);
    }

    public void drawAdvancedSprite(int x, int y) {
        drawTransparentSprite(x, y, 256);
    }

    /** Draws at (x, y) with the sprite's own alpha scaled by opacity/256, clipped to the area. */
    public void drawTransparentSprite(int x, int y, int opacity) {
        if (myPixels == null) {
            return;
        }
        int x0 = Math.max(x, Rasterizer2D.leftX), y0 = Math.max(y, Rasterizer2D.topY);
        int x1 = Math.min(x + myWidth, Rasterizer2D.bottomX), y1 = Math.min(y + myHeight, Rasterizer2D.bottomY);
        int[] dst = Rasterizer2D.pixels;
        for (int py = y0; py < y1; py++) {
            for (int px = x0; px < x1; px++) {
                int src = myPixels[(py - y) * myWidth + px - x];
                int alpha = advancedSprite ? (src >>> 24) + (src >>> 31) : src == 0 ? 0 : 256;
                alpha = alpha * opacity >> 8;
                int i = py * Rasterizer2D.width + px;
                if (alpha >= 256) {
                    dst[i] = src & 0xFFFFFF;
                } else if (alpha > 0) {
                    dst[i] = Rasterizer2D.blend(dst[i], src, alpha);
                }
            }
        }
    }

    /** Drops a one-pixel shadow of rgb down and right of the opaque shape. */
    public void shadow(int rgb) {
        if (myPixels == null) {
            return;
        }
        int colour = advancedSprite ? 0xFF000000 | rgb : rgb;
        for (int y = myHeight - 1; y > 0; y--) {
            for (int x = myWidth - 1, i = y * myWidth + x; x > 0; x--, i--) {
                int above = myPixels[i - myWidth - 1];
                if (myPixels[i] == 0 && (advancedSprite ? above >>> 24 != 0 : above != 0)) {
                    myPixels[i] = colour;
                }
            }
        }
    }
}
