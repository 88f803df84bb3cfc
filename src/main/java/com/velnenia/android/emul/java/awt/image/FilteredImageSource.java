/*
 * Produces an image by asking the source for its image and passing it through the filter.
 */
package com.velnenia.android.emul.java.awt.image;

/** Connects an {@link ImageFilter} to an {@link ImageProducer}. */
public class FilteredImageSource implements ImageProducer {

    private final ImageProducer source;
    private final ImageFilter filter;

    public FilteredImageSource(ImageProducer source, ImageFilter filter) {
        this.source = source;
        this.filter = filter;
    }

    @Override
    public BufferedImage produce() {
        // Calls the source on every produce, and may return the source's own instance when the
        // filter leaves the image unchanged.
        return filter.filter(source.produce());
    }
}
