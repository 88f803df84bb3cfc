package com.client.mobile.panels;

import com.client.graphics.panel.Text;

import java.util.ArrayList;
import java.util.List;

/**
 * The data the HUD draws from. It is plain mutable state that the window
 * populates.
 */
public final class HudState {
    /** The built-in sidebar tab currently open, or {@code -1} when closed. */
    public int openTab = -1;

    /** Whether the extra tab is open instead of a built-in one. */
    public boolean extraTab;

    /** The connection label shown on the HUD. */
    public String network;

    /** Battery percent as drawn. */
    public int battery;

    /** Whether the device is charging (as drawn). */
    public boolean charging;

    /** Whether the chat is expanded. */
    public boolean chatOpen;

    /** Whether the battery and network status is shown. */
    public boolean showStatus;

    /** The chat lines shown on the HUD. */
    public List<Text> chatLines = new ArrayList<>();

    /** The text currently being typed into the chat. */
    public String inputLine;

    /** Whether the sidebar is collapsed. */
    public boolean collapsed;

    /** Whether the tab window is open. */
    public boolean windowOpen;

    /** How far the tab window is shifted. */
    public int windowShift;
}
