package com.client.mobile.panels;

/**
 * One tappable control on the HUD: what it is, an optional index (for example
 * which tab), and the on-screen area it covers.
 */
public final class HudHit {

    /** What a HUD control does when tapped. */
    public enum Kind {
        MENU,
        SETUP_CHIP,
        HOTKEY,
        TAB,
        HANDLE,
        CHAT_TYPE,
        CHAT_TOGGLE,
        CHAT_AREA,
        CLOSE_WINDOW
    }

    /** The control's kind. */
    public final Kind kind;

    /** Kind-specific index (tab index, hotkey position, ...). */
    public final int index;

    /** The control's on-screen area. */
    final int[] area;

    /**
     * Keeps the given array itself rather than a copy, so later writes to it move this control's
     * hit area.
     */
    HudHit(Kind kind, int index, int[] Area) {
        this.kind = kind;
        this.index = index;
        this.area = Area;
    }

    @Override
    public String toString() {
        return kind + " " + index;
    }
}
