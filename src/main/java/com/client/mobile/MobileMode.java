package com.client.mobile;

import com.client.Client;

/**
 * Static gateway between the platform layer and the mobile client: holds the
 * platform, the settings and the hotkeys, and hands calls made on the
 * platform's thread to the client thread through {@link TouchInput#post}.
 * Sizes, the settings and the frame limit work before {@link #enable}.
 */
public final class MobileMode {

    private static final MobileSettings SETTINGS = new MobileSettings();
    private static volatile MobilePlatform platform;
    private static volatile Hotkeys hotkeys;
    private static volatile boolean enabled;

    private MobileMode() {}

    /** Turns mobile mode on with the platform's stored settings and hotkeys. */
    public static void enable(MobilePlatform mobilePlatform) {
        platform = mobilePlatform;
        SETTINGS.load(mobilePlatform);
        hotkeys = Hotkeys.load(mobilePlatform);
        enabled = true;
    }

    public static boolean enabled() {
        return enabled;
    }

    public static MobilePlatform platform() {
        return platform;
    }

    public static MobileSettings settings() {
        return SETTINGS;
    }

    public static Hotkeys hotkeys() {
        return hotkeys;
    }

    public static int fpsLimit() {
        return SETTINGS.fpsLimit;
    }

    public static void loggedOut() {
        MobilePlatform current = platform;
        if (current != null) {
            current.loggedOut();
        }
    }

    /**
     * The safe-area size in device pixels. Nothing is kept: {@link #logicalSize}
     * is handed the same size.
     */
    public static void setPhysicalSize(int width, int height) {
    }

    /**
     * The canvas size for a physical size: the height the UI size asks for and
     * the width that keeps the screen's aspect, at least 765.
     */
    public static int[] logicalSize(int width, int height) {
        int logicalHeight = SETTINGS.logicalHeight();
        int logicalWidth = (int) Math.round(logicalHeight * (double) width / Math.max(1, height));
        return new int[] {Math.max(765, logicalWidth), logicalHeight};
    }

    public static String loggedInName() {
        return MobileClient.loggedInName();
    }

    public static boolean reconnecting() {
        return MobileClient.reconnecting();
    }

    public static boolean loggedIn() {
        return Client.loggedIn;
    }

    public static void requestLogout() {
        TouchInput.post(MobileClient::requestLogout);
    }

    /** The back button: true when it closed the open window, false to let the task go back. */
    public static boolean closeWindow() {
        if (!MobileClient.windowOpen()) {
            return false;
        }
        TouchInput.post(MobileClient::closeWindow);
        return true;
    }

    public static void sessionLogout() {
        TouchInput.post(MobileClient::sessionLogout);
    }

    /** The app went to the background: tells the platform when nobody is logged in. */
    public static void appHidden() {
        if (enabled) {
            MobileClient.hidden();
        }
    }
}
