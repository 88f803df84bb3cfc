package com.client.mobile;

/**
 * The three hotkey setups, each a name and five actions, and the setup in use. They are kept in
 * the platform's storage under one key.
 */
public final class Hotkeys {

    private static final String KEY = "hotkeys";
    private static final int NAME_MAX = 12;

    public final String[] names = {"Setup 1", "Setup 2", "Setup 3"};
    public final HotkeyAction[][] slots = {
            {HotkeyAction.TAB_INVENTORY, HotkeyAction.TAB_PRAYER, HotkeyAction.TAB_MAGIC,
                    HotkeyAction.SPECIAL_ATTACK, HotkeyAction.RUN},
            {HotkeyAction.QUICK_PRAYER, HotkeyAction.TAB_COMBAT, HotkeyAction.TAB_EQUIPMENT,
                    HotkeyAction.DROP_MODE, HotkeyAction.KEYBOARD},
            {HotkeyAction.TAB_SKILLS, HotkeyAction.TAB_QUESTS, HotkeyAction.TAB_FRIENDS,
                    HotkeyAction.TAB_CLAN, HotkeyAction.ZOOM_LOCK}};
    /** The setup in use, 0 to 2. */
    public int active;

    /** The action of a slot in the setup in use. */
    public HotkeyAction get(int slot) {
        return slots[active][slot];
    }

    /** Moves to the next setup, from the last back to the first. */
    public void nextSetup() {
        active = (active + 1) % names.length;
    }

    /**
     * Stores the setup in use on the first line, then one line per setup: its name, a bar and its
     * actions by name. For example "0\nSetup 1|TAB_INVENTORY,RUN,...".
     */
    public void save(MobilePlatform platform) {
        StringBuilder out = new StringBuilder().append(active);
        for (int i = 0; i < names.length; i++) {
            out.append('\n').append(names[i]).append('|');
            for (int j = 0; j < slots[i].length; j++) {
                out.append(j == 0 ? "" : ",").append(slots[i][j].name());
            }
        }
        platform.save(KEY, out.toString());
    }

    /** The stored hotkeys, or the default ones when none are stored. */
    public static Hotkeys load(MobilePlatform platform) {
        Hotkeys hotkeys = new Hotkeys();
        String stored = platform.load(KEY);
        if (stored == null) {
            return hotkeys;
        }
        String[] lines = stored.split("\n");
        hotkeys.active = Integer.parseInt(lines[0]);
        for (int i = 0; i < hotkeys.names.length && i + 1 < lines.length; i++) {
            // Names never hold a bar: cleanName keeps only letters, digits and spaces.
            int bar = lines[i + 1].indexOf('|');
            hotkeys.names[i] = lines[i + 1].substring(0, bar);
            String[] actions = lines[i + 1].substring(bar + 1).split(",");
            for (int j = 0; j < actions.length && j < hotkeys.slots[i].length; j++) {
                hotkeys.slots[i][j] = HotkeyAction.valueOf(actions[j]);
            }
        }
        return hotkeys;
    }

    /**
     * A typed setup name made safe: ASCII letters, digits and spaces only, trimmed, at most 12
     * characters; "Setup" when nothing is left.
     */
    public static String cleanName(String typed) {
        StringBuilder name = new StringBuilder();
        for (char c : typed.toCharArray()) {
            if (c < 128 && (Character.isLetterOrDigit(c) || c == ' ') && name.length() < NAME_MAX) {
                name.append(c);
            }
        }
        String clean = name.toString().trim();
        return clean.isEmpty() ? "Setup" : clean;
    }
}
