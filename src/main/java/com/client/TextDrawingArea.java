/*
 * Draws one font's text into Rasterizer2D's pixels, splitting it into runs at the colour markup.
 * drawText flushes the pending run in the current colour whenever a code or tag starts, then
 * switches colour. drawRun turns each run into an alpha mask, and blit blends that mask into the
 * clip rectangle. Masks and widths are cached by run string in HashMaps, which are locked while in
 * use and emptied once they pass a size limit.
 */
package com.client;

import com.velnenia.android.emul.TextRaster;
import com.velnenia.android.emul.java.awt.Font;

import java.util.HashMap;
import java.util.Map;

/**
 * A client font drawn through the shim's TextRaster into {@link Rasterizer2D}. Text may carry
 * colour markup: {@code @red@}-style codes and {@code <col=rrggbb>...</col>}; other tags
 * ({@code <img>}, {@code <icon>}, {@code <str>}) are left out.
 */
public class TextDrawingArea {

    /**
     * Parallel to CODE_COLOURS: the code at index i selects the colour at index i, so both arrays
     * must keep the same order and length. strip also builds its pattern from these names.
     */
    private static final String[] CODES = {"red", "gre", "blu", "yel", "cya", "mag", "whi", "bla", "lre", "dre", "dbl",
            "or1", "or2", "or3", "gr1", "gr2", "gr3"};
    private static final int[] CODE_COLOURS = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF, 0xFF00FF, 0xFFFFFF,
            0x000000, 0xFF9040, 0x800000, 0x000080, 0xFFB000, 0xFF7000, 0xFF3000, 0xC0FF00, 0x80FF00, 0x40FF00};

    private final Font font;
    /** Rasterized runs and their widths, kept as measuring builds a Paint each time. */
    private final Map<String, TextRaster.Mask> masks = new HashMap<>();
    private final Map<String, Integer> widths = new HashMap<>();
    /** The height of the text above its baseline. */
    public int ascent;

    public TextDrawingArea(int size, boolean bold) {
        font = new Font("SansSerif", bold ? 1 : 0, size);
        ascent = TextRaster.ascent(font);
    }

    public int getTextWidth(String text) {
        return text == null ? 0 : width(strip(text));
    }

    private int width(String run) {
        synchronized (widths) {
            // Emptied whole once past 2000 runs, so memory stays bounded at the cost of measuring
            // again.
            if (widths.size() > 2000) {
                widths.clear();
            }
            return widths.computeIfAbsent(run, t -> TextRaster.width(font, t));
        }
    }

    /** Draws text centred on x with its baseline at y. */
    public void drawCentredText(int colour, int x, String text, int y, boolean shadow) {
        // Half the width is floored by int division: a 41-pixel text at x 100 starts at 80.
        drawText(text, x - getTextWidth(text) / 2, y, colour, shadow);
    }

    /** Draws text from x with its baseline at y, following its colour markup. */
    public void drawText(String text, int x, int y, int colour, boolean shadow) {
        if (text == null) {
            return;
        }
        int current = colour;
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A '<' with no later '>' gets end -1 and is drawn as a plain character.
            int end = c == '<' ? text.indexOf('>', i) : -1;
            // A code needs an '@' with another '@' exactly four places on. In "@red@Hi" the name
            // "red" gives index 0. An unknown three-letter name gives -1, and the '@' stays as
            // text.
            int code = c == '@' && i + 4 < text.length() && text.charAt(i + 4) == '@' ? code(text.substring(i + 1, i + 4)) : -1;
            if (end < 0 && code < 0) {
                run.append(c);
                continue;
            }
            // The run so far is drawn in the old colour before the switch, and x moves on by its
            // width.
            x += drawRun(run.toString(), x, y, current, shadow);
            run.setLength(0);
            if (code >= 0) {
                current = CODE_COLOURS[code];
                // Lands on the closing '@'; the loop's i++ then steps past it.
                i += 4;
            } else {
                String tag = text.substring(i + 1, end);
                if (tag.startsWith("col=")) {
                    current = parseHex(tag.substring(4), current);
                } else if (tag.equals("/col")) {
                    // Restores the caller's colour, not the one in force before the last col tag,
                    // so nested colour tags do not stack.
                    current = colour;
                }
                // Any other tag is dropped whole.
                i = end;
            }
        }
        drawRun(run.toString(), x, y, current, shadow);
    }

    /** Text with its markup removed. */
    public static String strip(String text) {
        return text.replaceAll("<[^>]*>", "").replaceAll("@(" + String.join("|", CODES) + ")@", "");
    }

    private static int code(String name) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static int parseHex(String hex, int fallback) {
        try {
            return Integer.parseInt(hex.trim(), 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private int drawRun(String text, int x, int y, int colour, boolean shadow) {
        if (text.isEmpty()) {
            return 0;
        }
        TextRaster.Mask mask;
        synchronized (masks) {
            // Emptied whole once past 500 runs; the lock covers the size check and the insert
            // together.
            if (masks.size() > 500) {
                masks.clear();
            }
            mask = masks.computeIfAbsent(text, t -> TextRaster.rasterize(font, t));
        }
        if (shadow) {
            // The shadow sits one pixel down and right in colour 0 and is drawn first, so the text
            // covers it.
            blit(mask, x + 1, y + 1, 0);
        }
        blit(mask, x, y, colour);
        return width(text);
    }

    private static void blit(TextRaster.Mask mask, int x, int baseline, int colour) {
        int top = baseline - mask.ascent;
        // Clipped to Rasterizer2D's bounds: leftX and topY are inclusive, while bottomX and
        // bottomY are exclusive because the loops use '<'.
        int x0 = Math.max(x, Rasterizer2D.leftX), y0 = Math.max(top, Rasterizer2D.topY);
        int x1 = Math.min(x + mask.width, Rasterizer2D.bottomX), y1 = Math.min(top + mask.height, Rasterizer2D.bottomY);
        for (int py = y0; py < y1; py++) {
            for (int px = x0; px < x1; px++) {
                int a = mask.alpha[(py - top) * mask.width + px - x] & 0xFF;
                if (a != 0) {
                    int i = py * Rasterizer2D.width + px;
                    // a + (a >> 7) stretches 0..255 to 0..256 so that full coverage weighs 256:
                    // 255 gives 256, 128 gives 129, and 127 stays 127.
                    Rasterizer2D.pixels[i] = Rasterizer2D.blend(Rasterizer2D.pixels[i], colour, a + (a >> 7));
                }
            }
        }
    }
}
