package com.client.mobile;

/**
 * The mobile client's settings: one long-lived instance that the panels change
 * in place and that is stored through the platform.
 */
public final class MobileSettings {

    public static final int[] FPS_LIMITS = {15, 20, 30, 45, 60};
    public static final int[] BACKGROUND_MINUTES = {1, 5, 15};
    /** Logical screen height per UI size (Small, Normal, Large): a larger UI has fewer pixels. */
    private static final int[] HEIGHTS = {503, 460, 420};
    private static final String KEY = "mobile.settings";

    public int uiSize = 1;
    public int fpsLimit = 30;
    public int longPressMs = 400;
    public boolean singleTapMenu;
    public boolean tapToDrop;
    public boolean pinchZoom = true;
    public int vibration = 1;
    public int edgeGap;
    public boolean leftHanded;
    public boolean statusIcons = true;
    public int backgroundMinutes = 5;

    /** The logical canvas height the UI size asks for. */
    public int logicalHeight() {
        return HEIGHTS[Math.max(0, Math.min(HEIGHTS.length - 1, uiSize))];
    }

    public void save(MobilePlatform platform) {
        platform.save(KEY, uiSize + "," + fpsLimit + "," + longPressMs + "," + singleTapMenu + ","
                + tapToDrop + "," + pinchZoom + "," + vibration + "," + edgeGap + ","
                + leftHanded + "," + statusIcons + "," + backgroundMinutes);
    }

    /** Reads the stored settings into this instance; a missing store keeps the defaults. */
    public void load(MobilePlatform platform) {
        String stored = platform.load(KEY);
        String[] v = stored == null ? new String[0] : stored.split(",");
        if (v.length != 11) {
            return;
        }
        try {
            uiSize = Integer.parseInt(v[0]);
            fpsLimit = Integer.parseInt(v[1]);
            longPressMs = Integer.parseInt(v[2]);
            singleTapMenu = Boolean.parseBoolean(v[3]);
            tapToDrop = Boolean.parseBoolean(v[4]);
            pinchZoom = Boolean.parseBoolean(v[5]);
            vibration = Integer.parseInt(v[6]);
            edgeGap = Integer.parseInt(v[7]);
            leftHanded = Boolean.parseBoolean(v[8]);
            statusIcons = Boolean.parseBoolean(v[9]);
            backgroundMinutes = Integer.parseInt(v[10]);
        } catch (NumberFormatException ignored) {
            // A damaged store leaves the values read so far.
        }
    }
}
