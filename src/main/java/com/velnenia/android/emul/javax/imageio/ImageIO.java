package com.velnenia.android.emul.javax.imageio;

import com.velnenia.android.emul.Images;
import com.velnenia.android.emul.java.awt.image.BufferedImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Reads images through the shim's decoder. */
public final class ImageIO {
    private ImageIO() { }

    /**
     * As in the JDK, bytes that are not an image give null, and a failed read throws IOException.
     */
    public static BufferedImage read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            BufferedImage image = BufferedImage.decode(Images.read(in));
            return image.isBroken() ? null : image;
        }
    }
}
