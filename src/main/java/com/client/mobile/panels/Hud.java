package com.client.mobile.panels;

import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.graphics.panel.Text;
import com.client.graphics.panel.Ui;
import com.client.mobile.Hotkeys;
import com.client.mobile.MobileSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

/**
 * The touch controls drawn over the game: the menu button, the setup chip, the hotkeys, the side-tab stones,
 * the status pill and the chat window, all laid out mirrored when settings say left-handed. It is also the
 * single authority on where those controls are, so a tap and the picture can't disagree.
 */
public final class Hud {
    /** The two stone columns of side tabs; COLUMN_1 is the outer one. */
    public static final int[] COLUMN_1 = {0, 3, 4, 5, 6, 2};
    /**
     * Entries are side tab ids, listed top to bottom.
     */
    public static final int[] COLUMN_2 = {1, 8, 7, 12, 11, 10};
    /** Side icon drawn on the extra tab's stone. */
    private static final int EXTRA_ICON = 14;

    private static final int CELL = 44;
    /** Top margin of the menu button and the status pill, and the base gap from the screen edge. */
    private static final int EY = 8;
    private static final int CHIP_H = 20;

    /** The message window and the number of message rows it shows. */
    private static final int CHAT_W = 372;
    private static final int CHAT_H = 112;
    private static final int CHAT_ROWS = 5;

    /**
     * These are copied from HudState in draw(); the hit tests and cover boxes use the values of
     * the last drawn frame.
     */
    private boolean collapsed;
    private boolean chatOpen;
    private boolean showStatus;
    private int statusW;
    /** Memo for clearSpot, keyed by everything its scan reads. */
    private final Map<String, int[]> spots = new HashMap<>();

    /** The wrapped chat rows, recomputed only when a different message list is passed in. */
    private List<Text> wrapped = new ArrayList<>();
    /**
     * Compared by identity, not by contents.
     */
    private List<Text> wrappedFrom;
    /**
     * Screen size and edge gap used until layout() is first called.
     */
    private int w = 1022;
    private int h = 460;
    private int ex = EY;
    private boolean lefty;
    /** The tab panel's size, stored when it is placed so blocked() can cover it. */
    private int tabW = 204;
    private int tabH = 275;
    /** The open side tab, or -1 when none is. */
    private int openTab = -1;
    /** Whether the first stone column carries the extra tab. */
    private boolean extraTab;
    /**
     * Minimap size used until minimapOrigin() records the real one.
     */
    private int mapW = 249;
    private int mapH = 167;
    private final Hotkeys hotkeys;
    private final MobileSettings settings;

    /** The extra tab's id in the stone columns. */
    public static final int EXTRA_TAB = 13;

    public Hud(Hotkeys hotkeys, MobileSettings settings) {
        this.hotkeys = hotkeys;
        this.settings = settings;
    }

    /** The setup chip's face: the name of the active setup. */
    private String name() {
        return hotkeys.names[hotkeys.active];
    }

    /** Mirror an x origin about the screen centre for left-handed play; identity otherwise. */
    private int mx(int x, int w) {
        // For example, on a 1022-wide screen a 44-wide box at x 8 moves to x 970.
        return lefty ? this.w - x - w : x;
    }

    /** Takes the screen size and the edge gap and handedness settings. */
    public void layout(int w, int h) {
        this.w = w;
        this.h = h;
        // The edge gap moves controls inward horizontally only; vertical positions keep EY.
        this.ex = settings.edgeGap + EY;
        this.lefty = settings.leftHanded;
    }

    /** The HUD menu button, top-left. */
    private int[] menu() {
        return new int[] {mx(ex, CELL), EY, CELL, CELL};
    }

    /** The setup chip, right of the menu button and sized to its name, with 56px as the floor. */
    private int[] chip() {
        /// Sized with the same font that draws it.
        int textW = Math.max(56, Ui.RSB.inkWidth(name()) + 16);
        return new int[] {mx(ex + CELL + 6, textW), 20, textW, CHIP_H};
    }

    /** The type button's y. */
    private int typeY() {
        // This is 49 above the toggle button at h - 52, leaving a 5px gap. On a 460-high screen,
        // type sits at 359 and toggle at 408.
        return this.h - CELL - 57;
    }

    /** The five hotkey slots down the left edge. The step is capped at CELL+5 and the slot at CELL. */
    public int[] hotkey(int i) {
        // For example, h 460 gives (460 - 185) / 5 = 55, capped to a 49 step and 44 slots; h 400
        // gives a 43 step and 38 slots.
        int step = Math.min(CELL + 5, (this.h - 185) / 5);
        int size = Math.min(CELL, step - 5);
        return new int[] {mx(ex, size), 62 + i * step, size, size};
    }

    /** Stones in the first column: six, or seven with the extra tab. */
    private int rows() {
        return extraTab ? COLUMN_1_EXTRA.length : COLUMN_1.length;
    }

    /** The tabs of stone column c. */
    private int[] column(int c) {
        return c == 1 ? COLUMN_2 : extraTab ? COLUMN_1_EXTRA : COLUMN_1;
    }

    /** COLUMN_1 with the extra tab on top. */
    private static final int[] COLUMN_1_EXTRA = {EXTRA_TAB, 0, 3, 4, 5, 6, 2};

    /** The row step of the stones, fitted between the minimap and the bottom edge and capped at CELL+1. */
    private int pitch() {
        // The +1 is there because the last stone has no gap below it. For example, h 460, a
        // 167-high minimap and six rows give 270 / 6 = 45; seven rows give 38.
        return Math.min(CELL + 1, (this.h - 12 - (this.mapH + 12) + 1) / rows());
    }

    /** The drawn stone size, one pixel short of the pitch and at most CELL. */
    private int cellSize() {
        return Math.min(CELL, pitch() - 1);
    }

    private int stonesY() {
        // This puts the bottom of the last stone at h - 12. With pitch 45 and six rows, stonesY is
        // 460 - 12 - 269 = 179.
        return this.h - 12 - (rows() * pitch() - 1);
    }

    private int col1X() {
        return this.w - ex - CELL;
    }

    private int col2X() {
        // The inner column sits 2px left of the outer one.
        return col1X() - (CELL + 2);
    }

    /**
     * A tab's stone in the given column and row. Collapsed, the single column spans the width of both.
     */
    private int[] stone(int column, int row) {
        int y = stonesY() + row * pitch();
        int size = cellSize();
        if (collapsed) {
            int left = col2X();
            // 44 + 2 + 44 = 90: both columns and the gap between them.
            int w = (col1X() + CELL) - left;
            return new int[] {mx(left, w), y, w, size};
        }
        return new int[] {mx(column == 0 ? col1X() : col2X(), CELL), y, CELL, size};
    }

    /** The handle beside the bottom row of stones. */
    private int[] handle() {
        // Collapsed, the handle sits 2px further from the stone.
        int x = collapsed ? col2X() - 22 : col2X() - 20;
        int w = 18, size = cellSize();
        return new int[] {mx(x, w), stonesY() + (rows() - 1) * pitch(), w, size};
    }

    /** The close button of a full-screen window, right of the screen centre and moved with the window's shift. */
    private int[] closeCell() {
        // Reads the windowShift field set by the last draw, not the method of the same name.
        return new int[] {w / 2 + 113 + windowShift, Math.max(36, h / 2 - 226), 44, 44};
    }

    /// How far a window spanning left..right has to move sideways to stay 4px clear of a bar at barX of width barW,
    /// limited by the room left on that side of the screen; 0 when it is already clear.
    public int windowShift(int left, int right, int barX, int barW) {
        if (lefty) {
            int overlap = barX + barW + 4 - left;
            // Shifts right, never past the room left before the right edge; a bar that is already
            // cleared gives 0.
            return overlap > 0 ? Math.max(0, Math.min(overlap, w - ex - 46 - right)) : 0;
        }
        int overlap = right + 4 - barX;
        // Right-handed, the shift is negative and bounded by the room left of the window. For
        // example, window 300..700, bar at 690 and ex 8 give overlap 14 and room 246, so the shift
        // is -14.
        return overlap > 0 ? -Math.max(0, Math.min(overlap, left - ex - 46)) : 0;
    }

    /** The keyboard button: at the edge, or beside the chat window while it is open. */
    private int[] typeCell() {
        return new int[] {mx(chatOpen ? ex + CHAT_W + 4 : ex, CELL), typeY(), 44, 44};
    }

    /** The chat hide/show button, below the type button. */
    private int[] toggleCell() {
        return new int[] {mx(chatOpen ? ex + CHAT_W + 4 : ex, CELL), this.h - CELL - 8, 44, 44};
    }

    /** The chat window in the bottom-left corner. */
    public int[] chatBounds() {
        return new int[] {mx(ex, CHAT_W), this.h - 8 - CHAT_H, CHAT_W, CHAT_H};
    }

    /** Whether a tap at py landed below the message lines, on the input line. */
    public boolean chatInputAt(int py) {
        // 84 is where draw() puts the separator under the message rows.
        return py >= chatBounds()[1] + 84;
    }

    /**
     * The minimap's {x,y} in the top-right corner; also remembers its size.
     */
    public int[] minimapOrigin(int mw, int mh) {
        // Side effect: the size stored here feeds pitch(), status(), the cover boxes and
        // clearSpot's key. Internal callers pass mapW and mapH back to read the origin without
        // changing it.
        mapW = mw;
        mapH = mh;
        // The minimap sits 2px nearer the edge than the other controls and 4px from the top.
        return new int[] {mx(this.w - (ex - 2) - mw, mw), 4};
    }

    /**
     * A tab panel's {x,y}: beside the stones' handle and resting on the bottom edge.
     *
     * @param tw the panel's width
     * @param th the panel's height
     */
    public int[] tabPanelOrigin(int tw, int th) {
        // Stored for blocked(), which places the panel again with these sizes.
        tabW = tw;
        tabH = th;
        // Clear of the stones' handle on the inner side.
        int[] lowest = handle();
        int px = lefty ? lowest[0] + lowest[2] + 4 : lowest[0] - 4 - tw;
        int py = this.h - 8 - th;
        // A panel tall enough to reach the minimap's band keeps clear of the minimap too.
        if (py < mapH + 8) {
            // Reached only when the panel's top comes within 8px of the minimap's bottom; the
            // panel then keeps 4px from the minimap's inner edge as well as from the handle.
            int[] oxp = minimapOrigin(mapW, mapH);
            if (lefty) px = Math.max(px, oxp[0] + mapW + 4);
            else px = Math.min(px, oxp[0] - 4 - tw);
        }
        return new int[] {px, py};
    }

    /** The status pill beside the minimap on its inner side; it grows with its text. */
    private int[] status() {
        // statusW is measured in draw(); before the pill's first draw it is 0, so the 74 floor
        // applies.
        int[] oxy = minimapOrigin(mapW, mapH);
        int w = Math.max(74, statusW);
        return new int[] {lefty ? oxy[0] + mapW + 8 : oxy[0] - 8 - w, EY, w, CHIP_H};
    }

    /** The status pill's text: the network name when there is one, then the battery level, coloured while
     *  charging. */
    private Text statusText(HudState s) {
        Text t = new Text();
        if (s.network != null && !s.network.isEmpty()) t.add(s.network + "  ", 0xB49A74);
        return t.add(s.battery + "%", s.charging ? 0x7FD86A : 0xB49A74);
    }

    /** Draws the HUD and keeps the state the hit tests read. */
    public void draw(Canvas canvas, HudState s) {
        MobileKit k = MobileKit.of(canvas);
        // These must be set before any box below is computed, since closeCell(), stone(),
        // handle(), typeCell() and the rest read them.
        collapsed = s.collapsed;
        chatOpen = s.chatOpen;
        showStatus = s.showStatus;
        windowOpen = s.windowOpen;
        windowShift = s.windowShift;
        openTab = s.openTab;
        extraTab = s.extraTab;

        // The close button of a full-screen window: a cell with an X.
        if (windowOpen) {
            int[] cl = closeCell();
            k.cell(cl[0], cl[1], cl[2], cl[3], false);
            // Two diagonals of fourteen 2x2 dots, from (15,15) to (28,28) and from (28,15) to
            // (15,28), form the X.
            for (int i = 0; i < 14; i++) {
                k.fill(cl[0] + 15 + i, cl[1] + 15 + i, 2, 2, 0xE9DCC0);
                k.fill(cl[0] + 28 - i, cl[1] + 15 + i, 2, 2, 0xE9DCC0);
            }
        }

        int[] menu = menu();
        k.cell(menu[0], menu[1], menu[2], menu[3], false);
        for (int i = 0; i < 3; i++) k.fill(menu[0] + 12, menu[1] + 15 + i * 6, 20, 3, 0xE9DCC0);

        int[] chip = chip();
        k.fill(chip[0], chip[1], chip[2], chip[3], 0x191410);
        k.fill(chip[0] + 1, chip[1] + 1, chip[2] - 2, chip[3] - 2, 0x2B241B);
        k.label(name(), 0xF2C45A, Ui.RSB, chip[0] + 1, chip[1] + 1, chip[2] - 2, chip[3] - 2);

        for (int i = 0; i < 5; i++) {
            int[] hk = hotkey(i);
            HotkeyEditor.action(k, hk[0], hk[1], hk[2], hk[3], false, hotkeys.get(i), "hotkey " + i);
        }

        // One column while collapsed, both otherwise; the open tab's stone is lit.
        for (int c = 0; c < (collapsed ? 1 : 2); c++) {
            int[] rows = column(c);
            for (int r = 0; r < rows.length; r++) {
                int a = rows[r];
                // A shorter column sits at the foot of the rail.
                int[] p = stone(c, rows() - rows.length + r);
                k.cellIcon(p[0], p[1], p[2], p[3], a == s.openTab,
                        MobileKit.side(a == EXTRA_TAB ? EXTRA_ICON : a, p[3] - 4), "stone " + a);
            }
        }
        // The handle; its chevron flips with the collapsed state and with handedness.
        int[] h = handle();
        k.cell(h[0], h[1], h[2], h[3], false);
        k.label(collapsed != lefty ? "<" : ">", 0xF2C45A, Ui.RSB, h[0] + 3, h[1] + 6, 12, h[3] - 12);

        if (s.showStatus) {
            Text st = statusText(s);
            // Measured before status() so the pill fits this frame's text.
            statusW = MobileKit.inkWidth(st, Ui.RSS) + 16; /// the font this run draws in
            int[] pr = status();
            k.fill(pr[0], pr[1], pr[2], pr[3], 0x191410, 200);
            k.text(st, Ui.RSS, pr[0] + 1, pr[1] + 1, pr[2] - 2, pr[3] - 2,
                    1, 1, true, "status");
        }

        if (s.chatOpen) {
            int[] ch = chatBounds();
            int wx = ch[0], wy = ch[1];
            k.glass(wx, wy, CHAT_W, CHAT_H);
            List<Text> wrapped = chatRows(s.chatLines);
            // When there are fewer than CHAT_ROWS rows, they fill the bottom slots, so the newest
            // row always sits last, at wy + 66.
            int n = Math.min(CHAT_ROWS, wrapped.size());
            for (int i = 0; i < n; i++)
                k.text(wrapped.get(wrapped.size() - n + i), Ui.RS,
                        wx + 8, wy + 6 + (CHAT_ROWS - n + i) * 15, CHAT_W - 16, 13,
                        0, 1, true, "chat " + (CHAT_ROWS - n + i));
            // The input line under the messages.
            k.fill(wx + 6, wy + 84, CHAT_W - 12, 1, 0x5A4A36);
            // A null input line and an empty one both show the placeholder.
            Text field = s.inputLine != null && !s.inputLine.isEmpty()
                    ? Text.of(s.inputLine, 0xE9DCC0).add("|", 0xF2C45A) : Text.of("Type a message...", 0x6F6252);
            k.text(MobileKit.fit(field, Ui.RS, CHAT_W - 16), Ui.RS,
                    wx + 8, wy + 89, CHAT_W - 16, 15, 0, 1, true, "chat input");
        }

        // The buttons that raise them. They move beside the window while it is up.
        int[] ty = typeCell();
        k.cellLabel(ty[0], ty[1], ty[2], ty[3], false, "Type");
        int[] gy = toggleCell();
        k.cellLabel(gy[0], gy[1], gy[2], gy[3], false, s.chatOpen ? "Hide" : "Chat");
    }

    /// The last five source messages, wrapped into the window's width - recomputed only when a different list
    /// arrives, so the identity test costs one compare.
    private List<Text> chatRows(List<Text> source) {
        // A list changed in place keeps the old rows; only a different list object triggers
        // rewrapping.
        if (source != wrappedFrom) {
            wrappedFrom = source;
            wrapped = new ArrayList<>();
            // Only the last five messages are wrapped. Wrapping can yield more than five rows, and
            // draw() shows only the last five. A null list gives no rows.
            int from = source != null ? Math.max(0, source.size() - CHAT_ROWS) : 0;
            for (int i = from; source != null && i < source.size(); i++)
                wrapped.addAll(MobileKit.wrap(source.get(i), Ui.RS, CHAT_W - 16));
        }
        return wrapped;
    }

    /// Whether a full-screen window is up. Updated each frame by draw().
    private boolean windowOpen;
    /// The full-screen window's sideways shift; the close button follows it.
    private int windowShift;

    /** The tap targets, in hit-test order. */
    private List<HudHit> regions() {
        // Order matters because hit() returns the first match: the close button beats anything
        // under it, and the chat area comes after the buttons.
        ArrayList<HudHit> r = new ArrayList<>();
        if (windowOpen) r.add(new HudHit(HudHit.Kind.CLOSE_WINDOW, 0, closeCell()));
        r.add(new HudHit(HudHit.Kind.MENU, 0, menu()));
        r.add(new HudHit(HudHit.Kind.SETUP_CHIP, hotkeys.active, chip()));
        for (int i = 0; i < 5; i++) r.add(new HudHit(HudHit.Kind.HOTKEY, i, hotkey(i)));
        for (int c = 0; c < (collapsed ? 1 : 2); c++) {
            int[] cells = column(c);
            for (int r0 = 0; r0 < cells.length; r0++)
                r.add(new HudHit(HudHit.Kind.TAB, cells[r0], stone(c, rows() - cells.length + r0)));
        }
        r.add(new HudHit(HudHit.Kind.HANDLE, 0, handle()));
        r.add(new HudHit(HudHit.Kind.CHAT_TYPE, 0, typeCell()));
        r.add(new HudHit(HudHit.Kind.CHAT_TOGGLE, 0, toggleCell()));
        if (chatOpen) r.add(new HudHit(HudHit.Kind.CHAT_AREA, 0, chatBounds()));
        return r;
    }

    /** Every box the HUD occupies: the tap targets, the status pill when shown, and the minimap. */
    private List<int[]> cover() {
        List<int[]> boxes = new ArrayList<>();
        for (HudHit hit : regions()) boxes.add(hit.area);
        if (showStatus) boxes.add(status());
        // Uses the stored size, so the minimap box reflects the last minimapOrigin() call.
        int[] map = minimapOrigin(mapW, mapH);
        boxes.add(new int[] {map[0], map[1], mapW, mapH});
        return boxes;
    }

    private static boolean inside(List<int[]> boxes, int x, int y) {
        for (int[] r : boxes) if (MobileKit.inside(r, x, y)) return true;
        return false;
    }

    /** The control under {px,py}, by the same rectangles draw() paints. */
    public HudHit hit(int px, int py) {
        for (HudHit t : regions())
            if (MobileKit.inside(t.area, px, py)) return t;
        return null;
    }

    /// Whether a point lies on any HUD control, the status pill or the minimap.
    public boolean covers(int x, int y) {
        return inside(cover(), x, y);
    }

    /** A test for points packed as (x << 16 | y) that the HUD covers, plus the open tab panel. */
    public IntPredicate blocked() {
        // The boxes are captured now; the predicate does not follow later layout or state changes.
        List<int[]> boxes = cover();
        /// The open tab panel's box.
        if (openTab >= 0) {
            int[] tp = tabPanelOrigin(tabW, tabH);
            boxes.add(new int[] {tp[0], tp[1], tabW, tabH});
        }
        // Unpacks x from the high bits and y from the low 16, so y must lie in 0..65535. For
        // example, (100, 50) packs to 6553650.
        return (a) -> inside(boxes, a >> 16, a & 0xFFFF);
    }

    /** The x an XP float anchors to beside the minimap, or beside the status pill when it shows. Only the
     *  left-handed anchor includes the gap. */
    public int xpAnchor(int gap) {
        int[] m = minimapOrigin(mapW, mapH), p = status();
        int left;
        if (lefty) {
            // The right edge of the pill, or of the minimap when the pill is hidden, plus 4.
            left = (showStatus ? p[0] : m[0]) + (showStatus ? p[2] : mapW) + 4;
            return left + gap;
        }
        // Right-handed, the anchor is 4 left of the pill or minimap; overlaySpot subtracts the gap
        // on this side.
        left = (showStatus ? p[0] : m[0]) - 4;
        return left;
    }

    /** The floating target mark's {x,y} for its width, under the setup chip. */
    public int[] targetSpot(int tw) {
        // y 46 is below the chip, which spans y 20 to 40.
        return new int[] {mx(ex + CELL + 6, tw), 32 + 14};
    }

    /** Where an overlay of width w draws: in the top row beside the XP anchor when it stops short of the target
     *  mark, lower down otherwise. */
    public int[] overlaySpot(int w, int gap, int targetW, int h) {
        int xpX = xpAnchor(gap);
        int[] tg = targetSpot(targetW);
        if (lefty) {
            int left = xpX + 8;
            // Left-handed, the top row is used when the overlay ends at least 6px short of the
            // target mark; otherwise it drops to y 42.
            if (left + w <= tg[0] - 6) return new int[] {left, 8};
            return new int[] {Math.max(xpX - gap, tg[0] - 6 - w), 32 + 10};
        }
        // Example with the default sizes: a 100-wide target mark at x 58 gives close = 164. The XP
        // anchor is 763, so gap 10 and w 200 give left 545, and the overlay sits in the top row at
        // (545, 8).
        int close = tg[0] + targetW + 6, left = xpX - gap - 8 - w;
        if (left >= close) return new int[] {left, 8};
        return new int[] {Math.min(close, xpX - w), 32 + 10};
    }

    /** A spot for a box of {pw,ph} clear of the HUD, scanned on a 4px grid from the top down, or from the bottom up
     *  when bottom is set. Falls back to the widest free run found. Answers are memoised. */
    public int[] clearSpot(int pw, int ph, boolean bottom) {
        // The key joins the layout state and the request into one string. An equal key returns the
        // stored array itself, so callers must not modify it.
        String from = w + "," + h + "," + ex + "," + lefty + "," + collapsed + "," + chatOpen + "," + showStatus + ","
                + statusW + "," + openTab + "," + extraTab + "," + mapW + "," + mapH + "," + tabW + "," + tabH + ","
                + windowOpen + "," + windowShift + "," + pw + "," + ph + "," + bottom;
        int[] hit = spots.get(from);
        if (hit != null) return hit;
        // Keep the memo small.
        if (spots.size() > 32) spots.clear();
        IntPredicate covered = blocked();
        // The free run must be pw + 8 wide. Rows run from y 56 down to floor, so the box ends 4px
        // above the bottom edge.
        int band = pw + 8, ceil = 56, floor = h - 4 - ph;
        int[] best = null;
        int bestRun = 0;
        scan:
        for (int by = ceil; by <= floor; by += 4) {
            // Bottom-up scans the same rows in reverse: floor, floor - 4, and so on.
            int y = bottom ? floor - (by - ceil) : by;
            // Slide across the whole width, keeping the widest free run of the band.
            int runStart = 0, runLen = 0;
            // Going one step past the last column forces the else branch, so a run that reaches
            // the right edge is still weighed.
            for (int x = 0; x <= w; x += 4) {
                if (x < w && free(covered, x, y, ph)) {
                    if (runLen == 0) runStart = x;
                    // The answer is the run's start plus 4 and the box's bottom minus 4. For
                    // example, a run from x 300 at y 120 with ph 40 gives {304, 156}.
                    if ((runLen += 4) >= band) { hit = new int[] {runStart + 4, y + ph - 4}; break scan; }
                } else {
                    // Runs are compared only when they end; the first of equal longest runs is
                    // kept.
                    if (runLen > bestRun) { best = new int[] {runStart + 4, y + ph - 4}; bestRun = runLen; }
                    runLen = 0;
                }
            }
        }
        // With no free column at all, this falls back to x ex at y h - 8.
        if (hit == null) hit = best != null ? best : new int[] {ex, floor + ph - 4};
        spots.put(from, hit);
        return hit;
    }

    /** Whether column x is clear at the top, middle and bottom of a box of height h starting at y. */
    private static boolean free(IntPredicate blocked, int x, int y, int h) {
        // Only three rows of the box are sampled per column, and columns are 4px apart.
        return !blocked.test((x << 16) | y)
                && !blocked.test((x << 16) | (y + h / 2))
                && !blocked.test((x << 16) | (y + h - 1));
    }
}
