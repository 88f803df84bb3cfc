package com.client.mobile.panels;

import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.graphics.panel.Text;
import com.client.graphics.panel.Ui;
import com.client.mobile.HotkeyAction;
import com.client.mobile.Hotkeys;
import com.client.mobile.MobilePanel;
import com.client.mobile.MobilePlatform;

/** The hotkey setup editor: rename the three setups and choose the five actions of each, five choices per row. */
public final class HotkeyEditor implements MobilePanel {
    /**
     * Grid order of the action choices: index i is drawn and hit-tested at column i % 5, row i /
     * 5, so these 17 fill four rows with two in the last. NONE is not offered, so a slot can't be
     * emptied from here.
     */
    private static final HotkeyAction[] ACTIONS = {
            HotkeyAction.TAB_COMBAT, HotkeyAction.TAB_SKILLS, HotkeyAction.TAB_QUESTS,
            HotkeyAction.TAB_INVENTORY, HotkeyAction.TAB_EQUIPMENT, HotkeyAction.TAB_PRAYER,
            HotkeyAction.TAB_MAGIC, HotkeyAction.TAB_CLAN, HotkeyAction.TAB_FRIENDS,
            HotkeyAction.TAB_EMOTES, HotkeyAction.TAB_SETTINGS, HotkeyAction.SPECIAL_ATTACK,
            HotkeyAction.QUICK_PRAYER, HotkeyAction.RUN, HotkeyAction.DROP_MODE,
            HotkeyAction.KEYBOARD, HotkeyAction.ZOOM_LOCK
    };

    private final Hotkeys hotkeys;
    private final MobilePlatform platform;
    private final Runnable onClose;
    /**
     * The selected setup is 0 to 2 and the selected slot is 0 to 4; together they index
     * hotkeys.slots[setup][slot].
     */
    private int setup;
    private int slot;
    /** Name being edited for the selected setup, or null when not renaming. */
    private StringBuilder rename;

    public HotkeyEditor(Hotkeys hotkeys, MobilePlatform platform, Runnable onClose) {
        this.hotkeys = hotkeys;
        this.platform = platform;
        this.onClose = onClose;
        // Opens on the setup in use, with slot H1 selected.
        this.setup = hotkeys.active;
    }

    public boolean renaming() {
        return rename != null;
    }

    @Override
    public int width() {
        return 512;
    }

    @Override
    public int height() {
        return 334;
    }

    /// Full action name for the editor's column. Short labels fit the HUD stones; here there's room.
    static String longName(HotkeyAction action) {
        return switch (action) {
            case SPECIAL_ATTACK -> "Special attack";
            case QUICK_PRAYER -> "Quick prayer";
            case DROP_MODE -> "Drop mode";
            case KEYBOARD -> "Keyboard";
            case ZOOM_LOCK -> "Zoom lock";
            case NONE -> "Empty";
            default -> action.label();
        };
    }

    /// Draw an action glyph filling its cell: the tab icon when there is one, otherwise its label, or nothing for
    /// an empty slot.
    static void action(MobileKit kit, int x, int y, int w, int h, boolean sel, HotkeyAction a, String alt) {
        // A tab icon wins over the label, so tab actions always show their icon; NONE draws a bare
        // cell.
        if (a.sideIcon() >= 0) kit.cellIcon(x, y, w, h, sel, MobileKit.side(a.sideIcon()), alt);
        else if (a == HotkeyAction.NONE) kit.cell(x, y, w, h, sel);
        else kit.cellLabel(x, y, w, h, sel, a.label());
    }

    @Override
    public void draw(Canvas canvas, int x, int y) {
        MobileKit kit = MobileKit.of(canvas);
        canvas.translate(x, y);
        kit.dialog("frame", 0, 0, "Hotkeys");

        for (int i = 0; i < 3; i++) {
            int tabX = 24 + i * 104;
            // Only the selected tab shows the edit buffer, with a trailing bar as the caret.
            String name = i == setup && rename != null ? rename + "|" : hotkeys.names[i];
            kit.tab(tabX, 44, 100, Ui.fit(name, Ui.RSB, 76), i == setup);
        }
        kit.button("btn112", 378, 45, 110, rename != null ? "Done" : "Rename setup");

        for (int i = 0; i < 5; i++) {
            int rowY = 72 + i * 47;
            boolean sel = i == slot;

            // Each slot is its own selectable row: the action glyph, the key it corresponds to, then the action
            // spelled out.
            HotkeyAction bound = hotkeys.slots[setup][i];
            action(kit, 24, rowY, 44, 44, sel, bound, "slot " + i);
            kit.label("H" + (i + 1), 0xB49A74, Ui.RSB, 74, rowY, 22, 44);
            kit.left(longName(bound), sel ? 0xF2C45A : 0xE9DCC0, Ui.RS, 100, rowY, 120, 44);
        }
        kit.header(232, 72, 256, "Choose an action for H" + (slot + 1));
        HotkeyAction current = hotkeys.slots[setup][slot];
        for (int i = 0; i < ACTIONS.length; i++) {
            // This must match the hit test in tap(). For example, action 7 sits at column 2, row
            // 1, so its cell starts at (336, 140).
            int cx = 236 + i % 5 * 50;
            int cy = 92 + i / 5 * 48;
            HotkeyAction action = ACTIONS[i];
            action(kit, cx, cy, 44, 44, action == current, action, "action " + i);
        }
        Text tip = Text.of("Long press H1 in game to switch setup.", 0xB49A74);
        kit.text(tip, Ui.RSS, 232, 290, 256, 12, 1, 1, true, "hint");
        // Undo the translation so the caller's canvas origin is as it was.
        canvas.translate(-x, -y);
    }

    @Override
    public boolean tap(int x, int y) {
        // A pending rename is committed before closing, so a typed name is kept.
        if (MobileKit.inCloseBox("frame", x, y)) {
            enter();
            hotkeys.save(platform);
            onClose.run();
            return true;
        }
        // Same box as the rename button drawn in draw(), 16 high.
        if (MobileKit.inside(378, 45, 110, 16, x, y)) {
            if (rename != null) enter();
            else {
                rename = new StringBuilder(hotkeys.names[setup]);
                platform.showKeyboard(false);
            }
            return true;
        }
        for (int i = 0; i < 3; i++) {
            if (MobileKit.inside(24 + i * 104, 40, 100, 26, x, y)) {
                // Commit before switching: enter() writes the name to the current setup, so
                // swapping these lines would store it under the new one.
                enter();
                setup = i;
                return true;
            }
        }
        for (int i = 0; i < 5; i++) {
            // Each row's box spans the glyph, the key and the name, 196 wide.
            if (MobileKit.inside(24, 72 + i * 47, 196, 44, x, y)) {
                slot = i;
                return true;
            }
        }
        for (int i = 0; i < ACTIONS.length; i++) {
            int cx = 236 + i % 5 * 50;
            int cy = 92 + i / 5 * 48;
            if (MobileKit.inside(cx, cy, 44, 44, x, y)) {
                hotkeys.slots[setup][slot] = ACTIONS[i];
                // Every pick is saved at once, not only on close.
                hotkeys.save(platform);
                return true;
            }
        }
        // Any other tap inside the panel is swallowed; only taps outside return false.
        return MobileKit.inside(0, 0, width(), height(), x, y);
    }

    /// Append one keyboard character to the name being edited; only ASCII letters, digits and spaces are taken,
    /// up to 12 characters.
    public void type(char character) {
        if (rename == null || rename.length() >= 12) return;
        if (Character.isLetterOrDigit(character) || character == ' ') {
            // isLetterOrDigit also accepts non-ASCII letters and digits; this keeps only the ASCII
            // ones.
            if (character < 128) rename.append(character);
        }
    }

    public void backspace() {
        if (rename != null && rename.length() > 0) rename.setLength(rename.length() - 1);
    }

    /// Leave the name edit, keeping and saving what was typed.
    public void enter() {
        // This is a no-op when not renaming, so tap() can call it before any setup change or
        // close.
        if (rename == null) return;
        hotkeys.names[setup] = Hotkeys.cleanName(rename.toString());
        rename = null;
        platform.hideKeyboard();
        hotkeys.save(platform);
    }
}
