/*
 * Draws a game interface's panels, cells, tabs, banners and text onto one Canvas, and measures,
 * shortens and wraps coloured Text by its measured ink width. Each kit is a thin layer over its
 * Canvas and a Ui built on it, and most drawing methods delegate to one or the other. The static
 * caches hold colour-keyed sprites, resampled sprites and banner plate rectangles. The
 * synchronized static methods that read them hold the class lock, and clearCaches empties them.
 * The text helpers are static and stateless, so they can be used without a kit.
 */
package com.client.graphics.panel;

import com.client.Sprite;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Draws interface chrome, sprites and fitted text onto a software canvas.
 * Sprites, resampled copies and banner plates are cached.
 */
public final class MobileKit {

    public static final int INK = 0x0B0907;

    public static final int CELL = 44;                    // default on-screen cell
    /**
     * One inset array serves as left, top, right and bottom of the cell border. A 44-wide cell
     * therefore keeps 6 px corners and stretches a 32 px middle.
     */
    private static final int[] CELL_IN = {6, 6, 6, 6};    // border inset: left, top, right, bottom
    /**
     * Matching codes are passed to Ui.text as the horizontal alignment: label passes 1, left
     * passes 0 and right passes 2.
     */
    public static final int LEFT = 0, CENTRE = 1, RIGHT = 2, TOP = 3;

    /**
     * The canvases are weak keys and each kit is held through a WeakReference, because a strongly
     * held kit keeps its canvas reachable and would stop the entry from ever clearing. A kit that
     * no caller still holds can be collected, and the next of() then builds a new one with a fresh
     * Ui.
     */
    private static final Map<Canvas, WeakReference<MobileKit>> KITS = new WeakHashMap<>();
    /**
     * Colour-keyed copies, keyed by resource name.
     */
    private static final Map<String, Sprite> KEYED = new HashMap<>();
    /**
     * Resampled copies, keyed by "name@WxH". Side icons use a "sideicon<slot>" prefix, and
     * resource paths start with "/", so the two kinds of key do not meet.
     */
    private static final Map<String, Sprite> SCALED = new HashMap<>();
    /**
     * Plate rectangles {x, y, width, height}, keyed by banner name.
     */
    private static final Map<String, int[]> PLATES = new HashMap<>();

    private final Canvas canvas;
    private final Ui ui;

    private MobileKit(Canvas canvas) {
        this.canvas = canvas;
        this.ui = new Ui(canvas, null);
    }

    /** The kit for a canvas; each canvas gets its own. */
    public static synchronized MobileKit of(Canvas canvas) {
        WeakReference<MobileKit> ref = KITS.get(canvas);
        // The reference may be present but already cleared, so a null result from get() also means
        // a new kit is needed.
        MobileKit kit = ref == null ? null : ref.get();
        if (kit == null) {
            kit = new MobileKit(canvas);
            KITS.put(canvas, new WeakReference<>(kit));
        }
        return kit;
    }

    public static synchronized void clearCaches() {
        // Only the three caches and the Sprites loader are reset; existing kits and their Ui audit
        // state are kept.
        KEYED.clear();
        SCALED.clear();
        PLATES.clear();
        Sprites.clear();
    }

    public static void setAudit(boolean on) {
        // The audit flag is a static field of Ui, so it switches auditing for every kit at once.
        Ui.audit = on;
    }

    public List<String> auditFailures() {
        // Returns the Ui's own list rather than a copy, so it also shows failures added later.
        return ui.auditFailures;
    }

    public int audited() {
        return ui.audited;
    }

    public Canvas canvas() {
        return canvas;
    }

    // ----- sprites -----

    public static Sprite sprite(String resource) {
        return Sprites.get(resource);
    }

    public static Sprite side(int slot) {
        return keyed("/gameframe/sideicons/sideicon" + slot);
    }

    /** A side icon resampled with area averaging so it fits a box of boxSize,
     * keeping its aspect ratio. Icons already small enough are returned as they are. */
    public static synchronized Sprite side(int slot, int boxSize) {
        Sprite source = side(slot);
        // Fits the longer side to the box. For example, a 36x24 icon in a 30 box gives 30x20
        // (24*30/36 = 20), cached as "sideicon<slot>@30x20".
        int maximum = Math.max(source.myWidth, source.myHeight);
        if (maximum <= boxSize || boxSize <= 0) {
            return source;
        }
        int width = Math.max(1, source.myWidth * boxSize / maximum);
        int height = Math.max(1, source.myHeight * boxSize / maximum);
        return SCALED.computeIfAbsent("sideicon" + slot + "@" + width + "x" + height,
            key -> resample(source, width, height));
    }

    /** The sprite with its magenta colour key turned transparent, as a private copy so the
     * shared loaded sprite is never mutated. */
    public static synchronized Sprite keyed(String resource) {
        // The cached copy is shared: every call for a resource returns the same instance, made
        // once.
        return KEYED.computeIfAbsent(resource, key -> {
            Sprite copy = copy(Sprites.get(key));
            if (copy.myPixels != null) {
                for (int i = 0; i < copy.myPixels.length; i++) {
                    int p = copy.myPixels[i];
                    // A pixel counts as magenta when red and blue are both above 240 and green is
                    // below 16, whatever its top byte. For example, 0xF808F8 becomes 0, which
                    // resample treats as transparent on a plain sprite.
                    if (((p >> 16) & 0xFF) > 240 && ((p >> 8) & 0xFF) < 16 && (p & 0xFF) > 240) {
                        copy.myPixels[i] = 0;
                    }
                }
            }
            return copy;
        });
    }

    /** A cached resampled copy at the given size. */
    public static synchronized Sprite scaled(String resource, int width, int height) {
        return SCALED.computeIfAbsent(resource + "@" + width + "x" + height,
            key -> resample(Sprites.get(resource), width, height));
    }

    private static Sprite copy(Sprite source) {
        Sprite copy = new Sprite();
        copy.myWidth = source.myWidth;
        copy.myHeight = source.myHeight;
        // maxWidth and maxHeight are set to the visible size and not copied from the source.
        copy.maxWidth = source.myWidth; copy.maxHeight = source.myHeight;
        // Cloning the pixels is what lets keyed() clear pixels without touching the loaded sprite.
        copy.myPixels = source.myPixels == null ? null : source.myPixels.clone();
        copy.advancedSprite = source.advancedSprite;
        return copy;
    }

    /** Area-average resample with alpha-weighted (premultiplied) colour averaging, so icon edges keep their antialias. */
    private static Sprite resample(Sprite source, int width, int height) {
        Sprite result = new Sprite();
        result.myWidth = width; result.myHeight = height;
        result.maxWidth = width; result.maxHeight = height;
        result.advancedSprite = true;
        // With no pixels or any non-positive size, the result is returned with sized fields but a
        // null pixel array.
        if (source.myPixels == null || source.myWidth <= 0 || source.myHeight <= 0 || width <= 0 || height <= 0) {
            return result;
        }
        int[] pixels = new int[width * height];
        int sourceWidth = source.myWidth, sourceHeight = source.myHeight;
        for (int y = 0; y < height; y++) {
            // Each output pixel averages a block of source rows [y0, y1) and columns [x0, x1),
            // always at least one wide. For example, a 36-wide source at 30 wide gives x=4 the
            // columns 4..5 (144/30 to 180/30), and gives x=0 only column 0.
            int y0 = y * sourceHeight / height;
            int y1 = Math.max(y0 + 1, (y + 1) * sourceHeight / height);
            for (int x = 0; x < width; x++) {
                int x0 = x * sourceWidth / width;
                int x1 = Math.max(x0 + 1, (x + 1) * sourceWidth / width);
                double alpha = 0, red = 0, green = 0, blue = 0;
                int samples = 0;
                for (int sy = y0; sy < y1; sy++) {
                    for (int sx = x0; sx < x1; sx++) {
                        int pixel = source.myPixels[sy * sourceWidth + sx];
                        // Sprites without an alpha channel treat 0 as transparent and any other
                        // value as opaque.
                        int a = source.advancedSprite ? (pixel >>> 24) : (pixel == 0 ? 0 : 0xFF);
                        alpha += a;
                        red += ((pixel >> 16) & 0xFF) * a;
                        green += ((pixel >> 8) & 0xFF) * a;
                        blue += (pixel & 0xFF) * a;
                        samples++;
                    }
                }
                // Colour is divided by the summed alpha and alpha by the sample count. One opaque
                // red sample beside one transparent sample therefore gives 0x7FFF0000: full red at
                // half alpha. Blocks with no alpha stay 0.
                if (alpha > 0) {
                    pixels[y * width + x] = ((int) (alpha / samples) << 24)
                        | ((int) (red / alpha) << 16) | ((int) (green / alpha) << 8) | (int) (blue / alpha);
                }
            }
        }
        result.myPixels = pixels;
        return result;
    }

    // ----- draw -----

    public void draw(Sprite sprite, int x, int y) {
        canvas.draw(sprite, x, y);
    }

    /** The whole sprite blitted scaled into the given rectangle. */
    public void draw(Sprite sprite, int x, int y, int width, int height) {
        // A sprite or pixel array that is null draws nothing rather than reaching the canvas.
        if (sprite == null || sprite.myPixels == null) {
            return;
        }
        canvas.draw(sprite, 0, 0, sprite.myWidth, sprite.myHeight, x, y, width, height);
    }

    public void fill(int x, int y, int width, int height, int colour) {
        canvas.fill(x, y, width, height, colour);
    }

    /** Translucent fill (0..255). */
    public void fill(int x, int y, int width, int height, int colour, int alpha) {
        canvas.fill(x, y, width, height, colour, alpha);
    }

    /** Blends a region with the pixels beneath it; see Canvas.blend. */
    public void blend(int x, int y, int width, int height) {
        canvas.blend(x, y, width, height);
    }

    public void well(int x, int y, int width, int height) {
        ui.well(x, y, width, height);
    }

    /** A dark card: an opaque rim with a translucent dark fill inside it. */
    public void glass(int x, int y, int w, int h) {
        // A 1 px opaque rim, then the inner area filled at alpha 220 over whatever is already
        // there.
        canvas.fill(x, y, w, h, 0x5A4A36);
        canvas.fill(x + 1, y + 1, w - 2, h - 2, 0x17120D, 220);
    }

    /** The scalable cell: the border sprite drawn as a nine-slice, its corners kept
     *  at their size and its edges and centre stretched to the rectangle. */
    public void cell(int x, int y, int width, int height, boolean selected) {
        String base = selected ? "cell_glow_on" : "cell_glow_off";
        Sprite border = Sprites.get(base);
        int[] left = CELL_IN, top = CELL_IN, right = CELL_IN, bottom = CELL_IN;
        // Each column slice pairs with each row slice. For a 20x20 border drawn 44 wide, the
        // columns are source 0..5 to 6 px, source 6..13 stretched to 32 px, and source 14..19 to 6
        // px.
        int bw = border.myWidth, bh = border.myHeight;

        // Each slice: source offset, source extent, destination offset, destination extent.
        int[][] cols = {{0, left[0], x, left[0]},
                        {left[0], bw - left[0] - right[2], x + left[0], width - left[0] - right[2]},
                        {bw - right[2], right[2], x + width - right[2], right[2]}};
        int[][] rows = {{0, top[1], y, top[1]},
                        {top[1], bh - top[1] - bottom[3], y + top[1], height - top[1] - bottom[3]},
                        {bh - bottom[3], bottom[3], y + height - bottom[3], bottom[3]}};
        for (int[] col : cols) {
            for (int[] row : rows) {
                // Any slice with no source or destination extent is skipped. A cell 12 px wide or
                // narrower therefore gets no stretched middle column.
                if (col[1] > 0 && row[1] > 0 && col[3] > 0 && row[3] > 0) {
                    canvas.draw(border, col[0], row[0], col[1], row[1], col[2], row[2], col[3], row[3]);
                }
            }
        }
    }

    /** A cell with a centred icon, fitted to the cell. */
    public void cellIcon(int x, int y, int width, int height, boolean selected, Sprite icon, String audit) {
        cell(x, y, width, height, selected);
        // The inset only changes the box handed to icon and its audit, because icon centres the
        // sprite in that box either way. For a 44 cell and a 36 icon the inset is (44-36)/2 = 4;
        // for a 24 icon it is 10, capped at 6.
        int inset = Math.min(CELL_IN[0], Math.max(0, (Math.min(width, height) - Math.max(icon.myWidth, icon.myHeight)) / 2));
        icon(icon, x + inset, y + inset, width - 2 * inset, height - 2 * inset, audit);
    }

    public void cellLabel(int x, int y, int width, int height, boolean selected, String text) {
        cell(x, y, width, height, selected);
        label(text, selected ? 0xF2C45A : 0xE9DCC0, Ui.RSS, x + CELL_IN[0], y + CELL_IN[1],
            width - CELL_IN[0] - CELL_IN[2], height - CELL_IN[1] - CELL_IN[3]);
    }

    public void icon(Sprite sprite, int x, int y, int width, int height, String audit) {
        if (sprite == null || sprite.myPixels == null) {
            return;
        }
        // floorDiv keeps the sprite centred when it is larger than the box. A 33 px sprite in 30
        // px starts 2 px left of the box, not 1.
        int drawX = x + Math.floorDiv(width - sprite.myWidth, 2);
        int drawY = y + Math.floorDiv(height - sprite.myHeight, 2);
        canvas.draw(sprite, drawX, drawY);
        // The audit receives both the requested box and the rectangle actually drawn.
        ui.audit(audit, x, y, width, height, drawX, drawY, sprite.myWidth, sprite.myHeight, 1, 1);
    }

    /** A panel drawn from the given art over the full rectangle. */
    public int[] card(String art, int x, int y, int width, int height) {
        return ui.panel(art, x, y, width, height);
    }

    /** A card with a centred label inside it. */
    public void cardLabel(String art, int x, int y, int width, int height,
                            String text, int colour, AaFont font) {
        card(art, x, y, width, height);
        // The label area is the card less 4 px on every side.
        label(text, colour, font, x + 4, y + 4, width - 8, height - 8);
    }

    public void tab(int x, int y, int width, String caption, boolean active) {
        ui.tab(x, y, width, caption, active, false);
    }

    public void tab(int x, int y, int width, String caption, boolean active, int trimmedWidth, int height) {
        ui.tab(x, y, width, caption, active, false, trimmedWidth, height);
    }

    public void button(String caption, int x, int y, int width, String audit) {
        ui.button(caption, x, y, width, audit, false, false);
    }

    public void bar(int x, int y, int width, double fraction) {
        ui.bar(x, y, width, fraction);
    }

    public void scrollbar(int x, int y, int height, int track, int thumb) {
        ui.scrollbar(x, y, height, track, thumb);
    }

    public void header(int x, int y, int width, String title) {
        ui.header(x, y, width, title);
    }

    /** A title banner with its fitted caption on the banner's plate.
     * Returns the plate so a caller can place its close mark on it. */
    public int[] dialog(String banner, int x, int y, String title) {
        Sprite art = Sprites.get(banner);
        canvas.draw(art, x, y);
        int[] plate = plate(banner);
        // The title gets the plate width less 4 px on each side. It uses TTL when the whole title
        // fits and otherwise TTL2, shortened with ".." by Ui.fit if it is still too wide.
        int titleWidth = plate[2] - 8;
        AaFont font = Ui.TTL.inkWidth(title) <= titleWidth ? Ui.TTL : Ui.TTL2;
        label(Ui.fit(title, font, titleWidth), 0xFFB83F, font,
            x + plate[0] + 4, y + plate[1] + 2, titleWidth, plate[3] - 4);
        // This is the cached plate array itself, the same one every later call for this banner
        // returns.
        return plate;
    }

    /** Where the close cross sits on a banner: a 30 px square 4 px in from the banner's
     * right edge and 8 px down from its top. */
    public static int[] closeBox(String banner) {
        Sprite art = Sprites.get(banner);
        // The box is relative to the banner's top-left, so the coordinates tested against it must
        // be too. A 400 px banner gives {366, 8, 30, 30}.
        return new int[] {art.myWidth - 34, 8, 30, 30};
    }

    /** True when (x, y) lands on a banner's close box. */
    public static boolean inCloseBox(String banner, int x, int y) {
        return inside(closeBox(banner), x, y);
    }

    public static boolean inside(int[] rect, int x, int y) {
        // Half-open bounds: the right and bottom edges are outside.
        return x >= rect[0] && y >= rect[1] && x < rect[0] + rect[2] && y < rect[1] + rect[3];
    }

    /** The plate of a banner: the run of like colour around the pixel at the middle of row 18,
     * extended along that row and that column. */
    public static synchronized int[] plate(String banner) {
        return PLATES.computeIfAbsent(banner, key -> {
            Sprite art = Sprites.get(key);
            if (art.myPixels == null) {
                // Without pixels the plate falls back to the full width and 30 px from the
                // top-left.
                return new int[] {0, 0, Math.max(1, art.myWidth), 30};
            }
            int row = 18, mid = art.myWidth / 2;
            // The seed is the pixel at the middle of row 18, so the banner needs at least 19 rows.
            // If the seed's own alpha is 200 or less, close() fails at once and the plate is 1x1.
            int seed = art.myPixels[row * art.myWidth + mid];
            int left = mid, right = mid, top = row, bottom = row;
            // The plate grows one pixel at a time left and right along row 18, then up and down
            // along the middle column. The result is a cross-shaped measurement, not a flood fill.
            while (left > 0 && close(art.myPixels[row * art.myWidth + left - 1], seed)) {
                left--;
            }
            while (right < art.myWidth - 1 && close(art.myPixels[row * art.myWidth + right + 1], seed)) {
                right++;
            }
            while (top > 0 && close(art.myPixels[(top - 1) * art.myWidth + mid], seed)) {
                top--;
            }
            while (bottom < art.myHeight - 1 && close(art.myPixels[(bottom + 1) * art.myWidth + mid], seed)) {
                bottom++;
            }
            return new int[] {left, top, right - left + 1, bottom - top + 1};
        });
    }

    public int text(Text text, AaFont font,
                               int x, int y, int width, int height,
                               int horizontal, int vertical, boolean shadow, String audit) {
        return ui.text(text, font, x, y, width, height, horizontal, vertical, shadow, audit);
    }

    public int label(String value, int colour, AaFont font, int x, int y, int w, int h) {
        // Each of label, left and right uses vertical alignment 1 and a shadow, and uses
        // "text@x,y" as the audit key. Two identical labels at the same place share a key.
        return ui.text(Text.of(value, colour), font, x, y, w, h, 1, 1, true, value + "@" + x + "," + y);
    }

    public int left(String value, int colour, AaFont font, int x, int y, int w, int h) {
        return ui.text(Text.of(value, colour), font, x, y, w, h, 0, 1, true, value + "@" + x + "," + y);
    }

    public int right(String value, int colour, AaFont font, int x, int y, int w, int h) {
        return ui.text(Text.of(value, colour), font, x, y, w, h, 2, 1, true, value + "@" + x + "," + y);
    }

    /** Measured ink width of a Text. */
    public static int inkWidth(Text text, AaFont font) {
        int[] span = font.inkSpan(text);
        // The span is inclusive, so ink from column 3 to 10 measures 8.
        return span[1] - span[0] + 1;
    }

    /** Shortens a Text to fit a pixel width, ending it with "..", keeping its colour segments. */
    public static Text fit(Text text, AaFont font, int maxWidth) {
        // Text that already fits is returned as it is, not copied.
        if (inkWidth(text, font) <= maxWidth) {
            return text;
        }
        Text out = new Text();
        for (int segment = 0; segment < text.size(); segment++) {
            String string = text.string(segment);
            // Grows a prefix one character at a time, always with ".." in the current segment's
            // colour. The first length that overflows returns the previous prefix. For example, if
            // "Dra.." overflows, "Dr.." is returned. When even one character overflows, the result
            // is the earlier segments plus an empty string and "..".
            for (int length = 1; length <= string.length(); length++) {
                Text grown = copyUpTo(text, segment, length).add("..", text.colour(segment));
                if (inkWidth(grown, font) > maxWidth) {
                    return copyUpTo(text, segment, length - 1).add("..", text.colour(segment));
                }
            }
            out.add(string, text.colour(segment));
        }
        return out;
    }

    /** Word-wraps a Text into lines of at most maxWidth of measured ink. */
    public static List<Text> wrap(Text text, AaFont font, int maxWidth) {
        List<Text> lines = new ArrayList<>();
        Text line = new Text();
        boolean empty = true;
        for (int segment = 0; segment < text.size(); segment++) {
            int colour = text.colour(segment);
            for (String word : words(text.string(segment))) {
                // The line is copied first so that a rejected candidate leaves the line unchanged.
                Text candidate = copyOf(line).add(word, colour);
                if (inkWidth(candidate, font) <= maxWidth) {
                    line = candidate;
                    empty = false;
                    continue;
                }
                // After a line is flushed, the word's leading spaces are dropped so the next line
                // does not begin with a gap. A word that is all spaces then ends up empty and is
                // skipped.
                if (!empty) {
                    lines.add(line);
                    // Leading spaces are only stripped here, so a word that overflows an empty
                    // line keeps them.
                    word = word.replaceAll("^ +", "");
                }
                line = new Text();
                empty = word.isEmpty();
                if (empty) {
                    continue;
                }
                // A word longer than the panel hard-breaks rather than overflowing.
                while (word.length() > 1 && inkWidth(Text.of(word, colour), font) > maxWidth) {
                    int cut = word.length() - 1;
                    while (cut > 1 && inkWidth(Text.of(word.substring(0, cut), colour), font) > maxWidth) {
                        cut--;
                    }
                    lines.add(Text.of(word.substring(0, cut), colour));
                    word = word.substring(cut);
                }
                // The remainder after hard breaks starts the new line, and the next word's width
                // check applies to it.
                line.add(word, colour);
            }
        }
        // Empty or all-space text produces no lines.
        if (!empty) {
            lines.add(line);
        }
        return lines;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        int start = 0;
        // Splits only where a space follows a non-space, so each later word keeps its leading
        // spaces. "ab  cd" gives "ab" and "  cd". Words never cross colour segments, so a colour
        // change inside a word is also a break point.
        for (int index = 1; index <= text.length(); index++) {
            if (index == text.length()
                || (text.charAt(index) == ' ' && text.charAt(index - 1) != ' ')) {
                words.add(text.substring(start, index));
                start = index;
            }
        }
        return words;
    }

    private static Text copyOf(Text text) {
        Text copy = new Text();
        for (int i = 0; i < text.size(); i++) {
            copy.add(text.string(i), text.colour(i));
        }
        return copy;
    }

    private static Text copyUpTo(Text text, int segment, int length) {
        Text out = new Text();
        for (int i = 0; i < segment; i++) {
            out.add(text.string(i), text.colour(i));
        }
        // Takes every earlier segment whole plus the first length characters of this one. A length
        // of 0 adds an empty string.
        out.add(text.string(segment).substring(0, length), text.colour(segment));
        return out;
    }

    private static boolean close(int a, int b) {
        int dr = ((a >> 16) & 255) - ((b >> 16) & 255);
        int dg = ((a >> 8) & 255) - ((b >> 8) & 255);
        int db = (a & 255) - (b & 255);
        // Only a's alpha is tested, which must exceed 200. The colours must lie within a squared
        // RGB distance under 1600, that is, less than 40 apart. For example, 0x806040 and 0x806060
        // differ by 32 in blue (1024), so they count as close.
        return (a >>> 24) > 200 && dr * dr + dg * dg + db * db < 1600;
    }

    public static boolean inside(int x, int y, int width, int height, int px, int py) {
        // Same half-open test as inside(rect, x, y), with the rectangle passed as separate values.
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
