/*
 * Builds a translucent box with a party-status title above eight centred name lines, and updates
 * it through the static set and refresh methods. set records the status in a static field,
 * rewrites the title and names, then calls refresh. refresh acts only while the status is
 * STATUS_STEP_INSIDE, pulsing the title colour from the wall clock, so it must be called
 * repeatedly for the pulse to animate.
 */
package com.client.graphics.interfaces.builder.impl.tfa;

import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;

public class TfaLobbyHud extends InterfaceBuilder {

    /**
     * Status codes accepted by set; any value other than 1 or 2 shows "No Party".
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_PARTY = 1;
    public static final int STATUS_STEP_INSIDE = 2;

    public static final int ROOT = 45400;

    public static final int SLOTS = 8;

    private static final int BACKGROUND = 45401;
    private static final int BORDER = 45402;
    private static final int TITLE = 45403;
    private static final int FIRST_NAME = 45404;

    private static final int BACKGROUND_TRANSPARENCY = 80;

    private static final int TITLE_H = 20;
    private static final int NAME_FONT = 1;
    private static final int TITLE_FONT = 2;
    private static final int LINE_HEIGHT = 15;
    private static final int TEXT_INSET = 4;

    private static final int PULSE_STEPS = 90;
    private static final int PULSE_HALF = PULSE_STEPS / 2;
    private static final long CLIENT_CYCLE_MILLIS = 20L;

    private static final int ORANGE = 0xff981f;
    private static final int BOX_X = 2;
    private static final int BOX_Y = 2;
    private static final int BOX_W = 124;
    private static final int BOX_H = 151;
    private static final int NAMES_TOP = 24;

    private static int status = STATUS_NONE;

    public TfaLobbyHud() {
        super(ROOT);
    }

    @Override
    public void build() {
        RSInterface background = addSprite(BACKGROUND, OsrsChrome.tiled(297, BOX_W, BOX_H));
        background.drawsTransparent = true;
        // The transparency is stored as 256 - 80 = 176.
        background.transparency = 256 - BACKGROUND_TRANSPARENCY;
        child(BACKGROUND, BOX_X, BOX_Y);
        addSprite(BORDER, OsrsChrome.hudBorder(BOX_W, BOX_H));
        child(BORDER, BOX_X, BOX_Y);

        addText(TITLE, TITLE_FONT, ORANGE, true, "No Party", true);
        child(TITLE, BOX_X + BOX_W / 2, OsrsChrome.textY(TITLE_FONT, 6, TITLE_H));

        for (int i = 0; i < SLOTS; i++) {
            // Name lines sit 15 pixels apart starting at y 27, so the eighth line starts at 27 + 7
            // * 15 = 132.
            int y = 27 + (i * LINE_HEIGHT);
            addText(FIRST_NAME + i, NAME_FONT, ORANGE, true, "-", true);
            child(FIRST_NAME + i, BOX_X + BOX_W / 2, OsrsChrome.textY(NAME_FONT, y, LINE_HEIGHT));
        }
    }

    public static void set(int status, String[] names) {
        // The status is stored before the null check, so a later refresh still sees it even if the
        // title has not been built.
        TfaLobbyHud.status = status;
        RSInterface title = RSInterface.interfaceCache[TITLE];
        if (title == null) return;

        title.message = TfaLobbyHud.status == STATUS_STEP_INSIDE ? "Step Inside Now!"
                : TfaLobbyHud.status == STATUS_PARTY ? "Party" : "No Party";
        // Resets the colour to orange because refresh may have left a pulse colour from an earlier
        // step-inside status.
        title.textColor = ORANGE;
        for (int i = 0; i < SLOTS; i++) {
            // Missing array entries, null names and empty names all show "-".
            String name = names != null && i < names.length ? names[i] : null;
            RSInterface slot = RSInterface.interfaceCache[FIRST_NAME + i];
            slot.message = name == null || name.isEmpty() ? "-" : name;
        }
        refresh();
    }

    public static void refresh() {
        if (status != STATUS_STEP_INSIDE) return;
        RSInterface title = RSInterface.interfaceCache[TITLE];
        if (title == null) return;
        // Position in a 90-step cycle of 20 ms steps, so one pulse lasts 1800 ms; distance rises
        // from 0 to 45 and falls back.
        int position = (int) ((System.currentTimeMillis() / CLIENT_CYCLE_MILLIS) % PULSE_STEPS);
        int distance = position > PULSE_HALF ? PULSE_STEPS - position : position;
        // Brightness is 255 * sqrt(distance / 45): 0 gives 0, 11 gives 126 and 45 gives 255.
        int brightness = Math.max(0, Math.min(255, (int) Math.round(
                Math.sqrt(distance * 255.0) * 255.0 / Math.sqrt(PULSE_HALF * 255.0))));
        // Brightness goes into green and blue over full red, moving from 0xff0000 red to 0xffffff
        // white; 126 gives 0xff7e7e.
        title.textColor = 0xff0000 | (brightness << 8) | brightness;
    }
}
