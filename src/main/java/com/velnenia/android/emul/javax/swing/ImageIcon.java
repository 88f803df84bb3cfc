/*
 * Wraps an Image that is either given directly or loaded through the default Toolkit from a path
 * or URL. Its size and load status are reported from that image.
 */
package com.velnenia.android.emul.javax.swing;

import com.velnenia.android.emul.java.awt.Image;
import com.velnenia.android.emul.java.awt.Toolkit;

import java.net.URL;

/** Image with dimensions, loaded from a URL, path or existing image. */
public class ImageIcon {
    private Image image;

    public ImageIcon(Image image) {
        this.image = image;
    }

    public ImageIcon(String path) {
        image = Toolkit.getDefaultToolkit().getImage(path);
    }

    public ImageIcon(URL url) {
        image = Toolkit.getDefaultToolkit().getImage(url);
    }

    public Image getImage() { return image; }

    public void setImage(Image image) { this.image = image; }

    public int getIconWidth() {
        // Returns -1 when there is no image. Otherwise it returns whatever the image reports when
        // asked with no observer.
        return image != null ? image.getWidth(null) : -1;
    }

    public int getIconHeight() {
        return image != null ? image.getHeight(null) : -1;
    }

    /** 4 = errored, 8 = complete. */
    public int getImageLoadStatus() {
        // The status depends only on the width: a negative width, which includes having no image,
        // gives 4, and anything else gives 8.
        return getIconWidth() < 0 ? 4 : 8;
    }
}
