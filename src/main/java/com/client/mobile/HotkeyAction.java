package com.client.mobile;

/**
 * What a HUD hotkey does: nothing, a toggle, or open one side tab. A tab action's side icon is also
 * its side-tab index, so TAB_INVENTORY is 3.
 */
public enum HotkeyAction {
    NONE(-1, ""),
    KEYBOARD(-1, "Keys"),
    SPECIAL_ATTACK(-1, "Spec"),
    QUICK_PRAYER(-1, "Pray"),
    RUN(-1, "Run"),
    DROP_MODE(-1, "Drop"),
    ZOOM_LOCK(-1, "Zoom"),
    TAB_COMBAT(0, "Combat"),
    TAB_SKILLS(1, "Skills"),
    TAB_QUESTS(2, "Quests"),
    TAB_INVENTORY(3, "Inventory"),
    TAB_EQUIPMENT(4, "Equipment"),
    TAB_PRAYER(5, "Prayer"),
    TAB_MAGIC(6, "Magic"),
    TAB_CLAN(7, "Clan"),
    TAB_FRIENDS(8, "Friends"),
    TAB_EMOTES(12, "Emotes"),
    TAB_SETTINGS(11, "Settings");

    private final int sideIcon;
    private final String label;

    HotkeyAction(int sideIcon, String label) {
        this.sideIcon = sideIcon;
        this.label = label;
    }

    /** The side tab this action opens (also its icon number), or -1 when it opens none. */
    public int sideIcon() {
        return sideIcon;
    }

    /** The short name that fits a HUD cell. */
    public String label() {
        return label;
    }
}
