package com.client.mobile.panels;

import com.client.graphics.panel.AaFont;
import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.graphics.panel.Text;
import com.client.graphics.panel.Ui;
import com.client.mobile.MobilePanel;

import java.util.List;
import java.util.function.IntConsumer;

/**
 * The login form: username and password fields, a remember-me toggle, and
 * log in and back buttons.
 *
 * <p>The form owns no game state: the screen feeds it the live fields through a
 * {@link Fields} supplier and acts on the tap callbacks.
 */
public final class LoginForm implements MobilePanel {

    /** The data the form reads while drawing. */
    public interface Fields {
        /** The current page message (status / error), or null for the prompt. */
        String message();

        /** The username as typed. */
        String username();

        /** The password as typed; the form masks it when drawing. */
        String password();

        /** Which field has the cursor: 0 username or 1 password. */
        int focus();

        /** Whether the login is remembered. */
        boolean remember();
    }

    private static final int PW = 288;             // panel and field width
    private static final int FIELD_H = 32;         // each input well
    private static final int LABEL_W = 84;         // field label column

    private static final int USER_Y = 62;          // username row
    private static final int PASS_Y = 100;         // password row
    private static final int REMEMBER_Y = 138;     // remember-me row
    private static final int ROW_H = 24;           // remember-me row
    private static final int TOGGLE_W = 52;        // On / Off segment width
    private static final int TOGGLE_GAP = 4;       // On / Off segment gap
    private static final int BUTTON_Y = 168;       // log in / back buttons
    private static final int BUTTON_H = 34;        // button height
    private static final int BACK_W = 96;          // back button width

    private final int w;                            // the stage width
    private final int h;                            // the stage height
    private final Fields fields;                    // the live screen state
    private final IntConsumer onFocus;              // tap a field: focus it
    private final Runnable onRemember;               // toggle remember-me
    private final Runnable onLogin;                 // tap log in
    private final Runnable onBack;                  // tap back

    /**
     * @param w        the stage width
     * @param h        the stage height
     * @param fields   the live screen state
     * @param onFocus  focuses a field
     * @param onRemember toggles remember-me
     * @param onLogin  logs in
     * @param onBack   goes back
     */
    public LoginForm(int w, int h, Fields fields, IntConsumer onFocus,
                     Runnable onRemember, Runnable onLogin, Runnable onBack) {
        // Narrower stages are raised to 765 px, so the 288 px form at 16 px from the right starts
        // no further left than x = 461.
        this.w = Math.max(765, w);
        this.h = h;
        this.fields = fields;
        this.onFocus = onFocus;
        this.onRemember = onRemember;
        this.onLogin = onLogin;
        this.onBack = onBack;
    }

    /** The form's left edge, 16 px in from the right of the stage. */
    private int px() {
        // For example, with w = 765 the form spans x 461 to 748.
        return w - PW - 16;
    }

    /** The left edge of one Remember Me On / Off segment. */
    private int toggleX(int i) {
        // The segments are right-aligned to the form: On starts at px + 180 and Off at px + 236,
        // each 52 wide with a 4 px gap between them.
        return px() + PW - (2 - i) * TOGGLE_W - (1 - i) * TOGGLE_GAP;
    }

    @Override
    public int width() {
        return w;
    }

    @Override
    public int height() {
        return h;
    }

    @Override
    public void draw(Canvas g, int ox, int oy) {
        MobileKit kit = MobileKit.of(g);
        g.translate(ox, oy);
        // The backdrop starts 18 px left of the form, so the form sits inside it with a margin.
        Backdrop.side(kit, w, h, px() - 18);
        int x = px();

        // Heading in orange
        kit.label("Log in", 0xFFB83F, Ui.TTL, x, 10, PW, 22);

        // The status line, wrapped to two lines
        String msg = fields.message();
        // A null or empty message shows the prompt instead of a blank status line.
        if (msg != null && !msg.isEmpty()) {
            java.util.List<String> lines = Ui.wrap(msg, Ui.RSS, PW, 2);
            for (int i = 0; i < lines.size(); i++) {
                kit.label(lines.get(i), 0xE8A24A, Ui.RSS, x, 35 + i * 12, PW, 11);
            }
        } else {
            kit.label("Enter your username and password", 0xB49A74, Ui.RS, x, 38, PW, 14);
        }

        // The two labelled fields (caret on the focused one)
        int f = fields.focus();
        // A null username is drawn as empty; stars() handles a null password itself.
        String user = fields.username();
        field(kit, x, USER_Y, "Username", user == null ? "" : user, f == 0, "user");
        field(kit, x, PASS_Y, "Password", stars(fields.password()), f == 1, "pass");

        // Remember me, with On / Off tabs
        kit.left("Remember me", 0xE9DCC0, Ui.RS, x + 10, REMEMBER_Y,
                160, ROW_H);
        // Read once so exactly one of On and Off is drawn selected.
        boolean remember = fields.remember();
        kit.tab(toggleX(0), REMEMBER_Y + 3, TOGGLE_W, "On", remember, 6, 0xE8A24A);
        kit.tab(toggleX(1), REMEMBER_Y + 3, TOGGLE_W, "Off", !remember, 6, 0xE8A24A);

        // The log in / back buttons, on green and brown cards
        kit.cardLabel("card_green", x, BUTTON_Y, PW - BACK_W - 8, BUTTON_H,
                "Log in", 0xE9DCC0, Ui.RSB);
        // Back is right-aligned; Log in is 288 - 96 - 8 = 184 px wide, which leaves an 8 px gap
        // before it.
        kit.cardLabel("card_brown", x + PW - BACK_W, BUTTON_Y, BACK_W, BUTTON_H,
                "Back", 0xE9DCC0, Ui.RSB);

        // World 1, right-aligned near the bottom
        kit.right("World 1", 0xB49A74, Ui.RSS, x, h - 26, PW, 12);

        // Undoes the translate at the top so the caller's origin is restored; the two must stay
        // paired.
        g.translate(-ox, -oy);
    }

    /**
     * One labelled input field: a well with the label on the left and the
     * value beside it, bordered when focused.
     */
    private static void field(MobileKit kit, int x, int y, String label, String value,
                              boolean focused, String segment) {
        kit.well(x, y, PW, FIELD_H);
        if (focused) {
            kit.fill(x, y, PW, 1, 0xE8A24A);
            kit.fill(x, y + FIELD_H - 1, PW, 1, 0xE8A24A);
            kit.fill(x, y, 1, FIELD_H, 0xE8A24A);
            kit.fill(x + PW - 1, y, 1, FIELD_H, 0xE8A24A);
        }
        kit.left(label, 0xB49A74, Ui.RSS, x + 10, y + 1, LABEL_W, FIELD_H - 2);
        // An unfocused empty field shows only its label; a focused one still draws the caret.
        if (value.isEmpty() && !focused) {
            return;
        }
        // The value column starts 10 px after the 84 px label column and is 288 - 84 - 20 = 184 px
        // wide.
        int valueX = x + LABEL_W + 10;
        int valueW = PW - LABEL_W - 20;
        // Show the longest tail of the value that still fits, so the end stays visible.
        kit.text(fitTail(value, focused, valueW), Ui.RSB, valueX, y + 1, valueW, FIELD_H - 2,
                0, 1, true, segment);
    }

    /** The value with the input cursor appended when focused. */
    private static Text shown(String value, boolean focused) {
        Text label = Text.of(value, 0xE9DCC0);
        return focused ? label.add("|", 0xF2C45A) : label;
    }

    /** The longest tail of the value that still fits the field width. */
    private static Text fitTail(String value, boolean focused, int width) {
        // Tails are tried from longest to shortest, so the first one that fits is the longest. An
        // empty value skips the loop.
        for (int i = 0; i < value.length(); i++) {
            Text candidate = shown(value.substring(i), focused);
            if (MobileKit.inkWidth(candidate, Ui.RSB) <= width) {
                return candidate;
            }
        }
        // Reached for an empty value, or when even the last character plus caret is too wide.
        return shown("", focused);        // no tail fits
    }

    private static String stars(String password) {
        StringBuilder out = new StringBuilder();
        // One star per character, so only the length shows; a null password gives an empty string.
        for (int i = 0; password != null && i < password.length(); i++) {
            out.append('*');
        }
        return out.toString();
    }

    @Override
    public boolean tap(int x, int y) {
        int ox = px();
        if (MobileKit.inside(ox, USER_Y, PW, FIELD_H, x, y)) {
            onFocus.accept(0);
        } else if (MobileKit.inside(ox, PASS_Y, PW, FIELD_H, x, y)) {
            onFocus.accept(1);
        } else if (MobileKit.inside(ox, REMEMBER_Y, PW, ROW_H, x, y)) {
            // Tapping the segment that is already selected leaves the setting as it is.
            int selected = fields.remember() ? 0 : 1;
            if (!MobileKit.inside(toggleX(selected), REMEMBER_Y, TOGGLE_W, ROW_H, x, y)) {
                onRemember.run();
            }
        } else if (MobileKit.inside(ox, BUTTON_Y, PW - BACK_W - 8, BUTTON_H, x, y)) {
            onLogin.run();
        } else if (MobileKit.inside(ox + PW - BACK_W, BUTTON_Y, BACK_W, BUTTON_H, x, y)) {
            onBack.run();
        }
        // Any tap inside the stage is reported as handled, even one that hits no control.
        return MobileKit.inside(0, 0, w, h, x, y);
    }
}
