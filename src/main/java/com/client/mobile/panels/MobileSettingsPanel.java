/*
 * Shows and edits a MobileSettings object in a modal window of eleven rows, each either a run of
 * choice segments or a slider. Drawing and tapping use the same geometry helpers, so a segment is
 * hit where it is drawn. Segment taps go through select and slider taps through drag; both write
 * straight into the shared settings and then pass it to onChange, while the close box runs
 * onClose. The row index links NAMES, OPTIONS, selected and select, so they must keep the same
 * order.
 */
package com.client.mobile.panels;

import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.graphics.panel.Ui;
import com.client.mobile.MobilePanel;
import com.client.mobile.MobileSettings;

import java.util.function.Consumer;

/**
 * The mobile-client settings window: one row per option, each either a row of
 * choice segments or a slider.
 */
public final class MobileSettingsPanel implements MobilePanel {

    /**
     * Row i spans Y0 + i * RH, so the eleven rows end at y 306, inside the 334 px height.
     */
    private static final int W = 468, X0 = 22, Y0 = 42, RH = 24;
    /**
     * CTL is the left edge of every control: sliders start there and are BAR wide, and choice
     * segments are right-aligned within CW from it.
     */
    private static final int CW = 274, CTL = 214, BAR = 200;
    private static final String FRAME = "frame";

    private static final String[] NAMES = {
            "UI size", "FPS limit", "Long-press delay", "Single-tap opens menu",
            "Tap-to-drop", "Pinch zoom", "Vibration", "Gap from screen edge",
            "Left-handed layout", "Battery and network icons",
            "Log out in background after"};

    /** Choice labels per row; null rows are sliders. */
    private static final String[][] OPTIONS = {
            {"Small", "Normal", "Large"},
            {"15", "20", "30", "45", "60"},
            null,
            {"On", "Off"},
            {"On", "Off"},
            {"On", "Off"},
            {"Off", "Low", "Medium", "High"},
            null,
            {"On", "Off"},
            {"On", "Off"},
            {"1 min", "5 min", "15 min"}};

    /**
     * Edited in place; onChange receives this same instance after each change.
     */
    private final MobileSettings s;
    private final Consumer<MobileSettings> onChange;
    private final Runnable onClose;

    public MobileSettingsPanel(MobileSettings settings, Consumer<MobileSettings> onChange,
            Runnable onClose) {
        this.s = settings;
        this.onChange = onChange;
        this.onClose = onClose;
    }

    /** The selected segment index for a choice row. */
    private int selected(int row) {
        // Booleans map On to segment 0 and Off to 1, matching the option order. A stored FPS or
        // minutes value absent from its table gives -1, and so do the slider rows 2 and 7, so no
        // segment is highlighted.
        return switch (row) {
            case 0 -> s.uiSize;
            case 1 -> index(MobileSettings.FPS_LIMITS, s.fpsLimit);
            case 3 -> s.singleTapMenu ? 0 : 1;
            case 4 -> s.tapToDrop ? 0 : 1;
            case 5 -> s.pinchZoom ? 0 : 1;
            case 6 -> s.vibration;
            case 8 -> s.leftHanded ? 0 : 1;
            case 9 -> s.statusIcons ? 0 : 1;
            case 10 -> index(MobileSettings.BACKGROUND_MINUTES, s.backgroundMinutes);
            default -> -1;
        };
    }

    /** Applies a segment choice and saves. */
    private void select(int row, int index) {
        // Slider rows reach default and return without calling onChange.
        switch (row) {
            case 0 -> s.uiSize = index;
            case 1 -> s.fpsLimit = MobileSettings.FPS_LIMITS[index];
            case 3 -> s.singleTapMenu = index == 0;
            case 4 -> s.tapToDrop = index == 0;
            case 5 -> s.pinchZoom = index == 0;
            case 6 -> s.vibration = index;
            case 8 -> s.leftHanded = index == 0;
            case 9 -> s.statusIcons = index == 0;
            case 10 -> s.backgroundMinutes = MobileSettings.BACKGROUND_MINUTES[index];
            default -> { return; }
        }
        onChange.accept(s);
    }

    /**
     * Linear search; -1 when the value is not in the table.
     */
    private static int index(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int width() {
        return 512;
    }

    @Override
    public int height() {
        return 334;
    }

    /** Segment geometry shared by drawing and hit testing. */
    private static int segWidth(int count) {
        // Segments share CW with 4 px gaps and are capped at 70 px: five options get (274 - 16) /
        // 5 = 51 px, while two options are capped at 70.
        return Math.min(70, (CW - (count - 1) * 4) / count);
    }

    private static int segX(int count) {
        // Right-aligns the run so it ends at CTL + CW = 488; two 70 px segments start at 488 - 140
        // - 4 = 344.
        return CTL + CW - segWidth(count) * count - (count - 1) * 4;
    }

    /** A slider's value fraction, for its handle. */
    private double fraction(int row) {
        // Row 2 maps 250..800 ms onto 0..1; the other slider maps a 0..40 px edge gap onto 0..1.
        return row == 2 ? (s.longPressMs - 250.0) / 550.0 : (double) s.edgeGap / 40.0;
    }

    /** A slider row's numeric readout. */
    private String sliderText(int row) {
        return row == 2 ? s.longPressMs + " ms" : s.edgeGap + " px";
    }

    @Override
    public void draw(Canvas g, int ox, int oy) {
        MobileKit kit = MobileKit.of(g);
        g.translate(ox, oy);
        kit.dialog(FRAME, 0, 0, "Mobile settings");
        // One row per option: choice segments, or a bar with its readout
        for (int i = 0; i < NAMES.length; i++) {
            int ry = Y0 + i * RH;
            kit.fill(X0, ry, W, RH,
                    i % 2 == 0 ? 0x241E17 : 0x2B241B);
            kit.left(NAMES[i], 0xE9DCC0, Ui.RS, X0 + 8, ry,
                    CTL - X0 - 12, RH);
            if (OPTIONS[i] != null) {
                String[] choices = OPTIONS[i];
                int chosen = selected(i);
                int segments = segWidth(choices.length);
                int segX0 = segX(choices.length);
                for (int c = 0; c < choices.length; c++) {
                    // A chosen index of -1 matches no segment, so none is drawn selected.
                    kit.tab(segX0 + c * (segments + 4), ry + 3, segments,
                            choices[c], c == chosen, 6, 0xE8A24A);
                }
            } else {
                kit.bar(CTL, ry + 4, BAR, fraction(i));
                kit.right(sliderText(i), 0xF2C45A, Ui.RS,
                        CTL + BAR + 4, ry, 68, RH);
            }
        }
        g.translate(-ox, -oy);
    }

    @Override
    public boolean tap(int x, int y) {
        // Checked first so the close box wins over anything beneath it.
        if (MobileKit.inCloseBox(FRAME, x, y)) {
            onClose.run();
            return true;
        }
        // drag returns false on choice rows, so only those fall through to the segment test.
        if (drag(x, y)) {
            return true;
        }
        int row = row(y);
        String[] choices = row < 0 ? null : OPTIONS[row];
        if (choices != null) {
            int segments = segWidth(choices.length), segX0 = segX(choices.length);
            for (int c = 0; c < choices.length; c++) {
                int sx = segX0 + c * (segments + 4);
                // Each segment accepts 2 px beyond either side, which splits the 4 px gap between
                // neighbours so no tap in the run falls between them.
                if (x >= sx - 2 && x < sx + segments + 2) {
                    select(row, c);
                    return true;
                }
            }
        }
        // The window is modal: a tap may change a setting, but it never reaches
        // the canvas and walks the player.
        return MobileKit.inside(0, 0, width(), height(), x, y);
    }

    /** Sets a slider row from a point on it; returns whether the point was on a slider. */
    public boolean drag(int x, int y) {
        int row = row(y);
        // Accepts x from 206 to 421, slightly wider than the drawn bar.
        if (row < 0 || OPTIONS[row] != null || x < CTL - 8 || x >= CTL + BAR + 8) {
            return false;
        }
        // Maps x linearly from 227 over 174 px, clamped at both ends: x = 314 gives t = 0.5.
        double t = Math.max(0, Math.min(1, (x - (CTL + 13)) / 174.0));
        if (row == 2) {                                 // 250..800 ms in steps of 10
            // Snaps to 10 ms: t = 0.5 gives 27.5, rounded to 28, so 530 ms.
            s.longPressMs = 250 + (int) Math.round(t * 550 / 10) * 10;
        } else {
            s.edgeGap = (int) Math.round(t * 40);
        }
        onChange.accept(s);
        return true;
    }

    /** The row index under a window-local y, or -1. */
    private static int row(int y) {
        // floorDiv stays negative above Y0, and the y < Y0 test turns that into -1; y = 90 gives
        // (90 - 42) / 24 = row 2.
        int row = Math.floorDiv(y - Y0, RH);
        return y < Y0 || row >= NAMES.length ? -1 : row;
    }
}
