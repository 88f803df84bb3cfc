/*
 * Holds an image as one packed int per pixel, in row-major order, inside a DataBufferInt that a
 * WritableRaster owns. pixels() hands out that backing array, so the RGB accessors, the raster and
 * the PixelGraphics from createGraphics all read and write the same data. Opaque images store only
 * the low 24 bits on write and report alpha as 0xff on read. decode and of turn bytes or any Image
 * into an instance, and fall back to the broken sentinel when that fails. The image is its own
 * ImageProducer, which lets FilteredImageSource run filters on it.
 */
package com.velnenia.android.emul.java.awt.image;

import com.velnenia.android.emul.Images;
import com.velnenia.android.emul.java.awt.Graphics;
import com.velnenia.android.emul.java.awt.Graphics2D;
import com.velnenia.android.emul.java.awt.Image;
import com.velnenia.android.emul.java.awt.PixelGraphics;

import java.util.Hashtable;

/**
 * Image backed by a packed int pixel array, with direct access to that array.
 */
public class BufferedImage extends Image implements ImageProducer {

    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_INT_RGB = 1;
    public static final int TYPE_INT_ARGB = 2;
    public static final int TYPE_INT_ARGB_PRE = 3;
    public static final int TYPE_INT_BGR = 4;
    public static final int TYPE_3BYTE_BGR = 5;
    public static final int TYPE_4BYTE_ABGR = 6;
    public static final int TYPE_4BYTE_ABGR_PRE = 7;
    public static final int TYPE_BYTE_GRAY = 10;
    public static final int TYPE_BYTE_INDEXED = 13;

    private final int width;
    private final int height;
    private final int type;
    /**
     * Chooses whether getRGB forces the alpha byte to 0xff and whether setRGB strips it.
     */
    private final boolean alpha;
    private final WritableRaster raster;
    private final ColorModel colorModel;
    /**
     * True only for the sentinel built by brokenImage.
     */
    private final boolean broken;

    public BufferedImage(int width, int height, int type) {
        this.width = width;
        this.height = height;
        this.type = type;
        // Every type except the opaque ones keeps an alpha channel.
        this.alpha = !(type == TYPE_INT_RGB || type == TYPE_INT_BGR || type == TYPE_3BYTE_BGR
                || type == TYPE_BYTE_GRAY);
        // Negative sizes are clamped so the buffer never gets a negative length; for example width
        // -1 with height 5 gives an empty buffer.
        int w = Math.max(0, width);
        int h = Math.max(0, height);
        this.raster = new WritableRaster(new SampleModel(width, height), new DataBufferInt(w * h));
        // Opaque types get a 24-bit model with no alpha mask, while alpha types share the lazily
        // created default model.
        this.colorModel = alpha ? ColorModel.getRGBdefault() : new DirectColorModel(24, 0xff0000, 0xff00, 0xff);
        this.broken = false;
    }

    /**
     * Wraps the given raster without copying it, and the type comes only from whether the color
     * model has alpha. pixels() casts the raster's buffer to DataBufferInt, so pixel access needs
     * that buffer type.
     */
    public BufferedImage(ColorModel colorModel, WritableRaster raster, boolean isRasterPremultiplied, Hashtable<?, ?> properties) {
        this.raster = raster;
        this.colorModel = colorModel;
        this.width = raster.getWidth();
        this.height = raster.getHeight();
        this.alpha = colorModel.hasAlpha();
        this.type = alpha ? TYPE_INT_ARGB : TYPE_INT_RGB;
        this.broken = false;
    }

    /**
     * Gives width and height -1 with an empty buffer, so callers can spot the sentinel by its size
     * as well as by isBroken.
     */
    private BufferedImage(boolean broken) {
        this.width = -1;
        this.height = -1;
        this.type = TYPE_INT_ARGB;
        this.alpha = true;
        this.raster = new WritableRaster(new SampleModel(0, 0), new DataBufferInt(0));
        this.colorModel = ColorModel.getRGBdefault();
        this.broken = broken;
    }

    /** Empty "broken image" sentinel (width and height -1) used when an image cannot be read. */
    public static BufferedImage brokenImage() {
        return new BufferedImage(true);
    }

    /**
     * Always produces TYPE_INT_ARGB, and a null decode result yields the broken sentinel.
     */
    public static BufferedImage decode(byte[] data) {
        Images.Decoded d = Images.decode(data);
        if (d == null) {
            return brokenImage();
        }
        BufferedImage img = new BufferedImage(d.width, d.height, TYPE_INT_ARGB);
        int[] px = img.pixels();
        // Copies only the shorter length: for a 4x3 image (12 ints) and 10 decoded pixels, the
        // last two stay 0, which is transparent black.
        System.arraycopy(d.pixels, 0, px, 0, Math.min(px.length, d.pixels.length));
        return img;
    }

    /**
     * A BufferedImage comes back as the same instance. Any other image is built by its producer,
     * and a null image or one with no source gives the broken sentinel.
     */
    public static BufferedImage of(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        if (image == null || image.getSource() == null) {
            return brokenImage();
        }
        return image.getSource().produce();
    }

    public boolean isBroken() {
        return broken;
    }

    /**
     * Returns the live backing array, not a copy. Pixel (x, y) is at index y * width + x.
     */
    public int[] pixels() {
        return ((DataBufferInt) raster.getDataBuffer()).getData();
    }

    public boolean hasAlpha() {
        return alpha;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth(ImageObserver imageObserver) {
        return width;
    }

    @Override
    public int getHeight(ImageObserver imageObserver) {
        return height;
    }

    public int getType() {
        return type;
    }

    public WritableRaster getRaster() {
        return raster;
    }

    public ColorModel getColorModel() {
        return colorModel;
    }

    /**
     * For an opaque image, a stored 0x00123456 reads back as 0xFF123456.
     */
    public int getRGB(int x, int y) {
        int argb = pixels()[y * width + x];
        return alpha ? argb : (argb | 0xff000000);
    }

    /**
     * For an opaque image, 0x80123456 is stored as 0x00123456.
     */
    public void setRGB(int x, int y, int rgb) {
        pixels()[y * width + x] = alpha ? rgb : (rgb & 0xffffff);
    }

    /**
     * scansize is the row stride in rgbArray. When rgbArray is null it is allocated as offset + h
     * * scansize; for example w=3, h=2, offset=1, scansize=4 gives 9 ints, with rows starting at 1
     * and 5.
     */
    public int[] getRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize) {
        if (rgbArray == null) {
            rgbArray = new int[offset + h * scansize];
        }
        int[] px = pixels();
        for (int y = 0; y < h; y++) {
            int srcRow = (startY + y) * width + startX;
            int dstRow = offset + y * scansize;
            for (int x = 0; x < w; x++) {
                int argb = px[srcRow + x];
                rgbArray[dstRow + x] = alpha ? argb : (argb | 0xff000000);
            }
        }
        return rgbArray;
    }

    /**
     * Mirrors the bulk getRGB with the same offset and stride layout, but rgbArray must be
     * supplied.
     */
    public void setRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize) {
        int[] px = pixels();
        for (int y = 0; y < h; y++) {
            int dstRow = (startY + y) * width + startX;
            int srcRow = offset + y * scansize;
            for (int x = 0; x < w; x++) {
                int argb = rgbArray[srcRow + x];
                px[dstRow + x] = alpha ? argb : (argb & 0xffffff);
            }
        }
    }

    /** Returns a copy of a rectangular region. */
    public BufferedImage getSubimage(int x, int y, int w, int h) {
        BufferedImage sub = new BufferedImage(w, h, alpha ? TYPE_INT_ARGB : TYPE_INT_RGB);
        int[] row = new int[w];
        for (int yy = 0; yy < h; yy++) {
            getRGB(x, y + yy, w, 1, row, 0, w);
            sub.setRGB(0, yy, w, 1, row, 0, w);
        }
        return sub;
    }

    @Override
    public Graphics getGraphics() {
        return createGraphics();
    }

    public Graphics2D createGraphics() {
        return new PixelGraphics(this);
    }

    @Override
    public ImageProducer getSource() {
        return this;
    }

    @Override
    public BufferedImage produce() {
        return this;
    }
}
