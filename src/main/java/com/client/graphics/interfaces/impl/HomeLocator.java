/*
 * Builds a client panel that lists up to ten saved locations, and turns the player's clicks and
 * key presses into action packets sent to the server. handle parses the server's text into three
 * parallel static arrays, and refresh copies those arrays into widget text and visibility.
 * Right-clicking a row yields per-slot action ids from menuActions and menuText, and click then
 * either sends the action at once or opens a dialog. Removal and keybind capture share that
 * dialog, tracked by dialogSlot and capturing. build must run before handle, click or keyPressed,
 * because refresh writes into the cache entries that build creates.
 */
package com.client.graphics.interfaces.impl;

import com.client.Client;
import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;
import com.velnenia.android.emul.java.awt.event.KeyEvent;

/**
 * Home Locator Orb panel: lists the saved locations, lets the player
 * teleport, set or clear a keybinding, or remove a location.
 *
 * The server pushes the saved-location data down with the PACKET_PREFIX
 * packet. Actions go back up through OPCODE.
 */
public final class HomeLocator {

    /** The Home Locator Orb. */
    public static final int ORB = 33577;

    /**
     * Opcode of the packet sent for every action: an action code, the slot,
     * a key code and the modifiers. Keybinds fire with no panel open.
     */
    public static final int OPCODE = 2;

    /** Data packet prefix: "homelocator:" followed by locations. */
    public static final String PACKET_PREFIX = "homelocator:";

    private static final String DIR = "Interfaces/homeorb";

    /**
     * Every widget and action id the panel uses lies in ID..BLOCK_END, and build checks that range
     * for collisions before creating anything.
     */
    public static final int ID = 62900;
    private static final int PANEL = 62901;
    private static final int CLOSE = 62902;
    private static final int TITLE = 62903;
    private static final int SUBTITLE = 62904;
    private static final int FOOTER = 62905;
    private static final int EMPTY_FIRST = 62906;
    private static final int EMPTY_SECOND = 62907;

    /**
     * Each row takes three consecutive ids: hover sprite, name text, then key text. Row 2 is
     * 62916, 62917 and 62918, and the ten rows fill 62910-62939, ending just below PRESET_BASE.
     */
    private static final int ROW_BASE = 62910;
    private static final int ROW_STRIDE = 3;
    private static final int MAX = 10;

    /**
     * click treats PRESET_BASE through PRESET_BASE + PRESETS.length - 1 (62940-62944) as preset
     * buttons and sends the index within PRESETS.
     */
    private static final int PRESET_BASE = 62940;
    public static final String[] PRESETS = {
            "Chest area",
            "Slayer tent",
            "Shops",
            "Crafting table",
            "Monolith",
    };

    private static final int DIALOG = 62950;
    private static final int DIALOG_TITLE = 62951;
    private static final int DIALOG_FIRST = 62952;
    private static final int DIALOG_SECOND = 62953;
    private static final int LEFT_BUTTON = 62954;
    private static final int LEFT_TEXT = 62955;
    private static final int RIGHT_BUTTON = 62956;
    private static final int RIGHT_TEXT = 62957;
    private static final int CENTER_BUTTON = 62958;
    private static final int CENTER_TEXT = 62959;

    /** Last id of the panel's reserved range. */
    public static final int BLOCK_END = 62999;

    /**
     * Each slot has four menu action ids: ACTION_BASE + slot * 4 + code, with code 0-3 from
     * TELEPORT..REMOVE. Slot 3's remove is 62960 + 12 + 3 = 62975, and slot 9's last id is 62999,
     * which is BLOCK_END.
     */
    private static final int ACTION_BASE = 62960;

    /**
     * These codes are sent as the packet's first byte, and codes 0-3 also serve as the offset
     * inside a slot's four action ids.
     */
    private static final int TELEPORT = 0;
    private static final int SET_KEYBIND = 1;
    private static final int CLEAR_KEYBIND = 2;
    private static final int REMOVE = 3;
    /**
     * For PRESET the slot byte carries the preset's index, not a saved-location slot.
     */
    private static final int PRESET = 4;
    // Sent when a bound key is pressed.
    private static final int KEYBIND_TELEPORT = 5;

    private static final int GOLD = 0xDCBC81;
    private static final int LIGHT = 0xE0D8C0;
    private static final int GREY = 0xA59D89;

    /**
     * Parallel arrays indexed by slot, kept the same length and replaced together by handle. A
     * keyCode of 0 means the slot has no binding.
     */
    private static String[] names = new String[0];
    private static int[] keyCodes = new int[0];
    private static int[] modifiers = new int[0];

    /**
     * Children shown or hidden as a group by show: the dialog frame and text, the two-button
     * removal choice, and the single button shown during key capture.
     */
    private static final int[] DIALOG_CHILDREN = {DIALOG, DIALOG_TITLE,
            DIALOG_FIRST, DIALOG_SECOND};
    private static final int[] REMOVE_CHILDREN = {LEFT_BUTTON, LEFT_TEXT,
            RIGHT_BUTTON, RIGHT_TEXT};
    private static final int[] CAPTURE_CHILDREN = {CENTER_BUTTON, CENTER_TEXT};

    /** Slot the dialog is open for, or -1; capturing picks the keybind dialog over removal. */
    private static int dialogSlot = -1;
    private static boolean capturing;

    private HomeLocator() {
    }

    /**
     * Creates every widget and child position, then calls refresh so the panel starts with all
     * rows and the dialog hidden.
     */
    public static void build(TextDrawingArea[] textArea) {
        // Only warns; the break means just the first id already in use is reported, and the build
        // carries on regardless.
        for (int i = ID; i <= BLOCK_END; i++) {
            if (RSInterface.interfaceCache[i] != null) {
                System.out.println("HomeLocator: id " + i
                        + " in " + ID + "-" + BLOCK_END + " already in use");
                break;
            }
        }

        RSInterface rsi = RSInterface.addInterface(ID);
        // 7 fixed children + 10 rows × 3 + 4 + 4 + 2 = 47, which must match the number of
        // rsi.child calls below.
        rsi.totalChildren(7 + MAX * ROW_STRIDE + DIALOG_CHILDREN.length + REMOVE_CHILDREN.length + CAPTURE_CHILDREN.length);

        RSInterface.addNamedSprite(PANEL, DIR, "panel", true);
        RSInterface.addNamedHoverSprites(CLOSE, "Close", DIR, true, "close_off", "close_on");

        Interfaces.addText(TITLE, "Home Locator Orb", textArea, 2, GOLD, true, true);
        Interfaces.addText(SUBTITLE, "", textArea, 0, LIGHT, true, true);
        Interfaces.addText(FOOTER, "Right-click a location for keybinds and removal", textArea, 0, GREY, true, true);
        Interfaces.addText(EMPTY_FIRST, "You have no saved locations.", textArea, 1, GOLD, true, true);
        Interfaces.addText(EMPTY_SECOND, "Use Save location on your Home Locator Orb to add one.", textArea, 0, LIGHT, true, true);

        int child = 0;
        rsi.child(child++, PANEL, 56, 17);
        rsi.child(child++, CLOSE, 426, 26);
        rsi.child(child++, TITLE, 256, 29);
        rsi.child(child++, SUBTITLE, 256, 55);
        rsi.child(child++, FOOTER, 256, 297);
        rsi.child(child++, EMPTY_FIRST, 256, 163);
        rsi.child(child++, EMPTY_SECOND, 256, 181);

        for (int i = 0; i < MAX; i++) {
            int hover = ROW_BASE + i * ROW_STRIDE;
            RSInterface.addNamedHoverSprites(hover, "Teleport", DIR, true, "row_off", "row_on");
            Interfaces.addText(hover + 1, "", textArea, 1, GOLD, false, true);
            Interfaces.addText(hover + 2, "", textArea, 0, GREY, false, true);
            RSInterface.interfaceCache[hover + 2].type = 22;

            // Rows sit 21 pixels apart from y = 75, so the last row (i = 9) is at y = 264, above
            // the footer at 297.
            int y = 75 + i * 21;
            rsi.child(child++, hover, 74, y);
            rsi.child(child++, hover + 1, 84, y + 3);
            rsi.child(child++, hover + 2, 428, y + 4);
        }

        RSInterface.addNamedSprite(DIALOG, DIR, "dialog", true);

        Interfaces.addText(DIALOG_TITLE, "", textArea, 2, GOLD, true, true);
        Interfaces.addText(DIALOG_FIRST, "", textArea, 1, GOLD, true, true);
        Interfaces.addText(DIALOG_SECOND, "", textArea, 0, LIGHT, true, true);

        RSInterface.addNamedHoverSprites(LEFT_BUTTON, "Cancel", DIR, true, "button_off", "button_on");
        Interfaces.addText(LEFT_TEXT, "Cancel", textArea, 1, GOLD, true, true);
        RSInterface.addNamedHoverSprites(RIGHT_BUTTON, "Confirm removal", DIR, true, "button_off", "button_on");
        Interfaces.addText(RIGHT_TEXT, "Confirm removal", textArea, 1, GOLD, true, true);
        // The center button overlaps the left and right buttons' area; refresh shows either the
        // center pair or the left/right pairs, never both.
        RSInterface.addNamedHoverSprites(CENTER_BUTTON, "Cancel", DIR, true, "button_off", "button_on");
        Interfaces.addText(CENTER_TEXT, "Cancel", textArea, 1, GOLD, true, true);

        rsi.child(child++, DIALOG, 116, 102);
        rsi.child(child++, DIALOG_TITLE, 256, 112);
        rsi.child(child++, DIALOG_FIRST, 256, 142);
        rsi.child(child++, DIALOG_SECOND, 256, 164);
        rsi.child(child++, LEFT_BUTTON, 132, 194);
        rsi.child(child++, LEFT_TEXT, 190, 200);
        rsi.child(child++, RIGHT_BUTTON, 264, 194);
        rsi.child(child++, RIGHT_TEXT, 322, 200);
        rsi.child(child++, CENTER_BUTTON, 198, 194);
        rsi.child(child++, CENTER_TEXT, 256, 200);

        refresh();
    }

    /** The server's data packet. Replaces everything and closes the dialog. */
    public static void handle(String data) {
        // Entries are separated by "|" and each is "keyCode,modifiers,name". The split limit of 3
        // keeps any commas inside the name. An empty string gives zero slots, and entries after
        // the tenth are dropped. For example, "0,0,Bank|75,1,Shops" gives two slots, the second
        // bound to key code 75 with Ctrl (1).
        String[] chunk = data.isEmpty() ? new String[0] : data.split("\\|");
        int count = Math.min(chunk.length, MAX);

        names = new String[count];
        keyCodes = new int[count];
        modifiers = new int[count];

        for (int i = 0; i < count; i++) {
            String[] part = chunk[i].split(",", 3);
            keyCodes[i] = Integer.parseInt(part[0]);
            modifiers[i] = Integer.parseInt(part[1]);
            names[i] = part[2];
        }

        // Slot numbers may refer to different locations after the update, so any open dialog is
        // dropped. closeDialog also redraws the panel.
        closeDialog();
    }

    private static void refresh() {
        int count = names.length;
        set(SUBTITLE, "Select a location to teleport - " + count + "/" + MAX + " saved");

        // The two-line empty message appears only when there are no saved locations.
        RSInterface.interfaceCache[EMPTY_FIRST].invisible = count > 0;
        RSInterface.interfaceCache[EMPTY_SECOND].invisible = count > 0;

        for (int i = 0; i < MAX; i++) {
            int hover = ROW_BASE + i * ROW_STRIDE;
            boolean shown = i < count;
            RSInterface.interfaceCache[hover].invisible = !shown;
            RSInterface.interfaceCache[hover + 1].invisible = !shown;
            RSInterface.interfaceCache[hover + 2].invisible = !shown;

            set(hover + 1, shown ? names[i] : "");
            String bind = "";
            // Unbound slots (keyCode 0) get a blank key label.
            if (shown && keyCodes[i] != 0) {
                bind = keyText(keyCodes[i], modifiers[i]);
            }
            set(hover + 2, bind);
        }

        // During capture only the center Cancel button is shown; otherwise the dialog offers
        // Cancel and Confirm removal.
        boolean open = dialogSlot >= 0;
        show(DIALOG_CHILDREN, open);
        show(REMOVE_CHILDREN, open && !capturing);
        show(CAPTURE_CHILDREN, open && capturing);

        if (open) {
            if (capturing) {
                set(DIALOG_TITLE, "Set keybinding");
                set(DIALOG_FIRST, names[dialogSlot]);
                set(DIALOG_SECOND, "Hold Ctrl or Alt and press a key. Esc cancels.");
            } else {
                set(DIALOG_TITLE, "Remove saved location?");
                set(DIALOG_FIRST, names[dialogSlot]);
                set(DIALOG_SECOND, "This will also remove any associated keybinding.");
            }
        }
    }

    private static void show(int[] children, boolean vis) {
        for (int id : children)
            RSInterface.interfaceCache[id].invisible = !vis;
    }

    private static void set(int id, String value) {
        RSInterface.interfaceCache[id].message = value;
    }

    /**
     * True only for a row's hover sprite: ids 62910-62939 whose offset is a multiple of 3. 62913
     * is row 1's sprite; 62914 is its name text and is rejected.
     */
    public static boolean isRow(int clicked) {
        return clicked >= ROW_BASE && clicked < PRESET_BASE
                && (clicked - ROW_BASE) % ROW_STRIDE == 0;
    }

    /** Dynamic menu for a saved location. Empty while a dialog is open
     *  or when the slot is out of range. */
    public static int[] menuActions(int clicked) {
        // Assumes clicked is a row sprite id. Ids are returned remove first and teleport last, and
        // clear is included only when the slot has a key. For slot 1 (base 62964) with no key the
        // result is {62967, 62965, 62964}.
        int slot = (clicked - ROW_BASE) / ROW_STRIDE;
        if (dialogSlot >= 0 || slot >= names.length)
            return new int[0];

        int base = ACTION_BASE + slot * 4;
        if (keyCodes[slot] != 0) {
            return new int[] {base + 3, base + 2, base + 1, base};
        }
        return new int[] {base + 3, base + 1, base};
    }

    public static String menuText(int action) {
        int slot = (action - ACTION_BASE) / 4;
        String target = " @or1@" + names[slot];
        switch ((action - ACTION_BASE) % 4) {
            case 0: return "Teleport" + target;
            case 1: return "Set keybinding" + target;
            case 2: return "Clear keybinding" + target;
            default: return "Remove" + target;
        }
    }

    // -- preset buttons --

    public static int presetAction(int index) {
        // Index 2 ("Shops") maps to 62942.
        return PRESET_BASE + index;
    }

    /** @return true when handled. */
    public static boolean click(int clicked) {
        // Checks are ordered from fixed buttons to id ranges. Any id outside every range returns
        // false so the caller can handle it.
        if (clicked == CLOSE) {
            closeDialog();
            Client.instance.clearTopInterfaces();
            return true;
        }

        if (clicked == LEFT_BUTTON || clicked == CENTER_BUTTON) {
            closeDialog();
            return true;
        }

        // Sends REMOVE only when the removal dialog, not the key capture, is open. The dialog
        // closes either way.
        if (clicked == RIGHT_BUTTON) {
            if (dialogSlot >= 0 && !capturing)
                send(REMOVE, dialogSlot, 0, 0);
            closeDialog();
            return true;
        }

        if (clicked >= PRESET_BASE && clicked < PRESET_BASE + PRESETS.length) {
            send(PRESET, clicked - PRESET_BASE, 0, 0);
            return true;
        }

        if (clicked >= ACTION_BASE && clicked < ACTION_BASE + MAX * 4) {
            int slot = (clicked - ACTION_BASE) / 4;
            switch ((clicked - ACTION_BASE) % 4) {
                // Set keybinding and Remove do not send anything yet. They open the dialog for
                // that slot, and the clicked code decides whether it captures a key or confirms
                // removal.
                case SET_KEYBIND:
                case REMOVE:
                    if (slot >= names.length)
                        return true;
                    dialogSlot = slot;
                    capturing = (clicked - ACTION_BASE) % 4 == SET_KEYBIND;
                    refresh();
                    return true;
                // Teleport (0) and Clear keybinding (2) are sent at once, reusing the id's offset
                // as the action code. A slot beyond the saved count is still consumed but ignored.
                default:
                    if (slot < names.length)
                        send((clicked - ACTION_BASE) % 4, slot, 0, 0);
                    return true;
            }
        }

        return false;
    }

    // -- key handling --

    /** @return true when the key was consumed. */
    public static boolean keyPressed(KeyEvent event) {
        int code = event.getKeyCode();

        // Capture is abandoned if the panel is no longer open, and the key then goes to other
        // handlers.
        if (capturing) {
            if (Client.openInterfaceID != ID) {
                closeDialog();
                return false;
            }
            if (code == 27) { // Escape
                closeDialog();
                return true;
            }
            int mods = modifiers(event);
            // A binding needs a non-modifier key together with Ctrl or Alt; Shift alone is not
            // enough. Ctrl+Shift+K sends code 75 with mods 5.
            if (!isModifier(code) && (mods & (CTRL | ALT)) != 0) {
                send(SET_KEYBIND, dialogSlot, code, mods);
                closeDialog();
            }
            // consume everything, including bare modifiers
            return true;
        }

        // Outside capture, keybinds fire only when logged in, when no text entry is active and for
        // non-modifier keys. They work whether or not the panel is open.
        if (!Client.loggedIn || Client.textEntryActive()
                || isModifier(code))
            return false;

        int mods = modifiers(event);
        if ((mods & (CTRL | ALT)) == 0)
            return false;

        // Modifiers must match exactly, so Ctrl+K does not trigger a slot bound to Ctrl+Shift+K.
        // The first matching slot wins.
        for (int slot = 0; slot < names.length; slot++) {
            if (keyCodes[slot] == code && modifiers[slot] == mods) {
                send(KEYBIND_TELEPORT, slot, 0, 0);
                return true;
            }
        }
        return false;
    }

    private static void closeDialog() {
        dialogSlot = -1;
        capturing = false;
        refresh();
    }

    /** Client packets are written on the game thread. */
    private static void send(int action, int slot, int code, int mods) {
        // The lambda captures the arguments, and the frame is built later on the game thread. The
        // key code is written as a word, and the other fields as single bytes.
        Client.runOnGameThread(() -> {
            Client.stream.createFrame(OPCODE);
            Client.stream.writeUnsignedByte(action);
            Client.stream.writeUnsignedByte(slot);
            Client.stream.writeWord(code);
            Client.stream.writeUnsignedByte(mods);
        });
    }

    /**
     * Bit flags OR'd together by modifiers, so a combination ranges from 0 to 7 and is sent and
     * stored as one byte.
     */
    private static final int CTRL = 1;
    private static final int ALT = 2;
    private static final int SHIFT = 4;

    private static int modifiers(KeyEvent event) {
        return (event.isControlDown() ? CTRL : 0)
                | (event.isAltDown() ? ALT : 0)
                | (event.isShiftDown() ? SHIFT : 0);
    }

    /**
     * Ctrl+Alt with F5 (mods 3, code 116) gives "Ctrl + Alt + F5".
     */
    private static String keyText(int code, int mods) {
        StringBuilder text = new StringBuilder();
        if ((mods & CTRL) != 0) text.append("Ctrl + ");
        if ((mods & ALT) != 0) text.append("Alt + ");
        if ((mods & SHIFT) != 0) text.append("Shift + ");
        return text.append(keyName(code)).toString();
    }

    private static String keyName(int code) {
        // Digit and capital-letter key codes equal their character codes, so code 75 prints as
        // "K".
        if ((code >= '0' && code <= '9') || (code >= 'A' && code <= 'Z'))
            return String.valueOf((char) code);
        // Code 116 gives "F" + (116 - 112 + 1) = "F5".
        if (code >= 112 && code <= 123) // F1-F12
            return "F" + (code - 112 + 1);
        if (code >= 96 && code <= 105) // numpad 0-9
            return "Num " + (code - 96);
        // Any code not listed falls back to "Key " plus the number, such as "Key 200".
        switch (code) {
            case 32: return "Space";
            case 10: return "Enter";
            case 8: return "Backspace";
            case 9: return "Tab";
            case 127: return "Delete";
            case 155: return "Insert";
            case 36: return "Home";
            case 35: return "End";
            case 33: return "Page Up";
            case 34: return "Page Down";
            case 38: return "Up";
            case 40: return "Down";
            case 37: return "Left";
            case 39: return "Right";
            case 45: return "-";
            case 61: return "=";
            case 91: return "[";
            case 93: return "]";
            case 92: return "\\";
            case 59: return ";";
            case 222: return "'";
            case 44: return ",";
            case 46: return ".";
            case 47: return "/";
            case 192: return "`";
            default: return "Key " + code;
        }
    }

    /** Ctrl, Alt, Shift, AltGr, Meta, Windows, context menu and Caps Lock. */
    private static boolean isModifier(int code) {
        // A key in this set can never complete a captured binding or trigger a saved one.
        return code == 17 || code == 18
                || code == 16 || code == 65406
                || code == 157
                || code == 524
                || code == 525
                || code == 20;
    }
}
