package com.client.mobile.panels;

import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.graphics.panel.Text;
import com.client.graphics.panel.Ui;

import java.util.function.IntPredicate;

/**
 * A long-press menu: a small dark option list with a "Choose Option" header,
 * the first row tinted, and a ring marking where the press happened.
 *
 * <p>The menu builds its own Text rows and only reports which slot was chosen.
 */
public final class LongPressMenu {

    /** Row height in pixels. */
    public static final int ROW = 26;
    /** Header height in pixels. */
    public static final int HEAD = 22;
    private static final int MIN_W = 210;
    private static final int EDGE = 4;
    /**
     * Extra horizontal clearance sampled on each side of the menu when testing for blocked points.
     */
    private static final int MARGIN = 7;
    private static final int GAP = 28; // press point to menu bottom
    /**
     * The slide search gives up after 400 px in each direction.
     */
    private static final int MAX_SHIFT = 400;

    private LongPressMenu() {
    }

    /**
     * The menu's label line: the action name, followed by the target in its
     * own colour, separated by a space unless the name is empty or already
     * ends with one.
     */
    private static Text row(String name, String target, int targetColour) {
        Text t = Text.of(name == null ? "" : name, 0xF4ECDC);
        if (target == null || target.isEmpty()) {
            return t;
        }
        // No space is added after a null, empty or space-terminated name: "Use" and "Door" give
        // "Use Door".
        boolean spaced = name != null && !name.isEmpty() && !name.endsWith(" ");
        t.add(spaced ? " " + target : target, targetColour);
        return t;
    }

    /** Target colour, defaulting to yellow. */
    private static int colour(int[] colours, int i) {
        // Rows with no colour, or no colours array at all, fall back to yellow.
        return colours != null && i < colours.length ? colours[i] : 0xF2C45A;
    }

    /** The menu bounds, grown to fit the labels, anchored above the press, kept fully on screen. */
    public static int[] bounds(int px, int py, String[] names, String[] targets,
            int stageW, int stageH, IntPredicate blocked) {
        int n = names.length;
        int widest = 0;
        for (int i = 0; i < n; i++) {
            // Only the ink width matters here, so colour 0 is passed.
            widest = Math.max(widest, MobileKit.inkWidth(
                    row(names[i], targets == null ? null : targets[i], 0), Ui.RS));
        }
        // For example, a widest label of 250 gives 270; it is then capped at the stage width less
        // 8.
        int w = Math.max(MIN_W, widest + 20);
        w = Math.min(stageW - EDGE * 2, w);
        // For example, 3 rows give 22 + 78 + 2 = 102, the 2 being the top and bottom border.
        int h = HEAD + n * ROW + 2;
        int y = py - GAP - h;
        // Prefer above the press; if that crosses the top edge, flip below it.
        if (y < EDGE) {
            y = py + GAP;
        }
        if (y + h > stageH - EDGE) {
            // If the menu is taller than the space left, it is pinned to the top edge.
            y = Math.max(EDGE, stageH - EDGE - h);
        }
        // Never below EDGE, so x stays at least 4 even when the menu fills the stage width.
        int right = Math.max(EDGE, stageW - EDGE - w);
        int x = Math.max(EDGE, Math.min(right, px - w / 2));
        if (blocked != null && blocked(blocked, x, y, w, h)) {
            // Slide horizontally to the nearest free spot, trying left before right
            int out = x;
            // Each distance is tried left then right, so the nearest free spot wins with ties
            // going left. If none is found, the original x stays.
            for (int dx = 1; dx <= MAX_SHIFT; dx++) {
                if (x - dx >= EDGE && !blocked(blocked, x - dx, y, w, h)) {
                    out = x - dx;
                    break;
                }
                if (x + dx <= right && !blocked(blocked, x + dx, y, w, h)) {
                    out = x + dx;
                    break;
                }
            }
            x = out;
        }
        return new int[]{x, y, w, h};
    }

    /** Whether any sampled point over the menu rect is blocked, sampled over an 8 px grid. */
    private static boolean blocked(IntPredicate blocked, int x, int y, int w, int h) {
        int left = x - MARGIN;
        int right = x + w + MARGIN - 1;
        int bottom = y + h - 1;
        // Terminates because the clamped step reaches bottom exactly.
        for (int sy = y; ; sy = Math.min(bottom, sy + 8)) {
            for (int sx = left; ; sx = Math.min(right, sx + 8)) {
                // The steps are clamped so the far edges are always sampled.
                if (blocked.test(pack(sx, sy))) {
                    return true;
                }
                if (sx == right) {
                    break;
                }
            }
            if (sy == bottom) {
                return false;
            }
        }
    }

    /** Packs a point for the blocked test, x in the high 16 bits and y in the low 16. */
    public static int pack(int x, int y) {
        // y is masked so a negative y cannot overwrite x's bits; for example pack(3, 5) is
        // 0x00030005.
        return (x << 16) | (y & 0xffff);
    }

    /** The zero-based row under the point, or -1 when it misses the rows. */
    public static int rowAt(int[] bounds, int rows, int px, int py) {
        if (px < bounds[0] || px >= bounds[0] + bounds[2]) {
            return -1;
        }
        // Excludes the header and the 1 px border at top and bottom.
        if (py < bounds[1] + HEAD + 1 || py >= bounds[1] + bounds[3] - 1) {
            return -1;
        }
        // The clamp guards a rows count that does not match the height the bounds were built for.
        return Math.min(rows - 1, (py - bounds[1] - HEAD - 1) / ROW);
    }

    /** Draws the menu into stage coordinates and rings the press point. */
    public static void draw(Canvas g, int[] b, int px, int py,
            String[] names, String[] targets, int[] colours) {
        MobileKit kit = MobileKit.of(g);
        int x = b[0], y = b[1], w = b[2];
        kit.fill(x, y, w, b[3], 0x0B0907);               // border
        kit.fill(x + 1, y + 1, w - 2, HEAD, 0x191410);  // header
        kit.label("Choose Option", 0xB49A74, Ui.RSB, x + 1, y + 1,
                w - 2, HEAD);
        for (int i = 0; i < names.length; i++) {
            int ry = y + HEAD + 1 + i * ROW;
            // The top row is tinted
            kit.fill(x + 1, ry, w - 2, ROW - 1, i == 0 ? 0x3A2F23 : 0x241E17);
            // Name and target are two colours on one line
            Text line = row(names[i], targets == null ? null : targets[i], colour(colours, i));
            kit.text(MobileKit.fit(line, Ui.RS, w - 20), Ui.RS,
                    x + 10, ry, w - 20, ROW - 1, 0, 1, true, "menu " + i);
        }
        // The ring around the press point, with a faint filled centre
        for (int dy = -18; dy <= 18; dy++) {
            for (int dx = -18; dx <= 18; dx++) {
                double d = Math.sqrt(dx * dx + dy * dy);
                if (d >= 14 && d <= 17) {
                    // Alpha peaks at 230 at d = 15.5 and falls to 57 at d = 14 and d = 17.
                    kit.blend(px + dx, py + dy, 0xF2C45A, (int) (230 * (1 - Math.abs(d - 15.5) / 2.0)));
                }
                if (d < 14) {
                    kit.blend(px + dx, py + dy, 0xF2C45A, 50);
                }
            }
        }
    }

}
