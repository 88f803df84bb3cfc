package com.client.mobile.panels;

import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.graphics.panel.Text;
import com.client.graphics.panel.Ui;
import com.client.mobile.MobilePanel;

import java.util.function.LongConsumer;

/**
 * A quantity keypad: an input field with a caret over a digit grid with K / M
 * multiplier keys, a Delete button and a confirm button. The value never grows
 * past the given maximum.
 */
public final class NumberPad implements MobilePanel {

    private static final int W = 320, H = 272;
    private static final String FRAME = "frame_dlg";

    private final String title;
    private final String confirm;
    private final long max;
    private final LongConsumer onSubmit;
    private final Runnable onCancel;
    private long value;

    /**
     * @param max the largest value that can be entered; zero or less means no
     *            limit
     */
    public NumberPad(String title, long max, LongConsumer onSubmit, Runnable onCancel) {
        this.title = title;
        // Zero or less becomes Long.MAX_VALUE, and times() still stops the value overflowing.
        this.max = max <= 0 ? Long.MAX_VALUE : max;
        this.onSubmit = onSubmit;
        this.onCancel = onCancel;
        // The title must not be null.
        this.confirm = title.startsWith("Withdraw") ? "Withdraw" : "OK";
    }

    public long value() {
        return value;
    }

    @Override
    public int width() {
        return W;
    }

    @Override
    public int height() {
        return H;
    }

    @Override
    public void draw(Canvas g, int ox, int oy) {
        MobileKit kit = MobileKit.of(g);
        g.translate(ox, oy);
        kit.dialog(FRAME, 0, 0, title);
        int ix = 20;
        kit.well(ix, 44, W - 40, 30);
        // Zero is drawn as an empty field, so typing 0 or K first leaves it empty.
        kit.text(Text.of(value == 0 ? "" : "" + value, 0xF2C45A)
                        .add("|", 0xE9DCC0), Ui.TTL,
                ix + 10, 45, W - 60, 28, 0, 1, true, "field");
        // Three columns of 90 px with 5 px gaps and a 36 px row pitch; tap() repeats these values
        // and the two must match.
        final int KW = 90, KH = 32, KX = 20, KY = 80, KG = 5;
        for (int i = 0; i < KEYS.length; i++) {
            kit.cardLabel("card_brown", KX + (i % 3) * (KW + KG), KY + (i / 3) * (KH + 4), KW, KH,
                    KEYS[i], 0xE9DCC0, Ui.TTL);
        }
        // The Delete and confirm buttons below the grid
        kit.cardLabel("card_red", KX, KY + 4 * (KH + 4), W / 2 - 23, KH,
                "Delete", 0xE9DCC0, Ui.RSB);
        kit.cardLabel("card_green", KX + W / 2 - 17, KY + 4 * (KH + 4), W / 2 - 23, KH,
                confirm, 0xE9DCC0, Ui.RSB);

        g.translate(-ox, -oy);
    }

    /** The digit grid keys; K and M are multipliers. */
    private static final String[] KEYS =
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "K", "0", "M"};

    @Override
    public boolean tap(int x, int y) {
        if (MobileKit.inCloseBox(FRAME, x, y)) {
            onCancel.run();
            return true;
        }
        final int KW = 90, KH = 32, KX = 20, KY = 80, KG = 5;
        for (int i = 0; i < KEYS.length; i++) {
            int kx = KX + (i % 3) * (KW + KG), ky = KY + (i / 3) * (KH + 4);
            if (MobileKit.inside(kx, ky, KW, KH, x, y)) {
                type(KEYS[i].charAt(0));
                return true;
            }
        }
        // ix() is 20, the same as KX in draw().
        if (MobileKit.inside(ix(), KY + 4 * (KH + 4), W / 2 - 23, KH, x, y)) {
            backspace();
            return true;
        }
        if (MobileKit.inside(ix() + W / 2 - 17, KY + 4 * (KH + 4), W / 2 - 23, KH,
                x, y)) {
            enter();
            return true;
        }
        // The pad is modal: a tap it doesn't handle never reaches the canvas and walks the player.
        return MobileKit.inside(0, 0, width(), height(), x, y);

    }

    private static int ix() {
        return 20;
    }

    /** Types a character; digits append, K/M/B multiply (capped); other input is ignored. */
    public void type(char c) {
        if (c >= '0' && c <= '9') {
            value = times(value, 10, c - '0');
        } else if (c == 'k' || c == 'K') {
            value = times(value, 1_000, 0);
        } else if (c == 'm' || c == 'M') {
            value = times(value, 1_000_000, 0);
        } else if (c == 'b' || c == 'B') {
            value = times(value, 1_000_000_000, 0);
        }
    }

    /** value*factor + add, clamped to the maximum (no overflow). */
    private long times(long value, long factor, long add) {
        long limit = max;
        // Tests value * factor + add > limit without computing it. For example, with max 5000, a
        // value of 6 followed by K gives 6 > 5, so the result is 5000.
        if (value > (limit - add) / factor) {
            return limit;
        }
        return Math.min(limit, value * factor + add);
    }

    public void backspace() {
        // Drops the last digit, including from a value that was clamped to the maximum.
        value /= 10;
    }

    public void enter() {
        // Submits the value as it is, including 0.
        onSubmit.accept(value);
    }

}
