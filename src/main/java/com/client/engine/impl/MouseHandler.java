package com.client.engine.impl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The pointer as the client reads it each cycle: where it is, where the last press landed and
 * which button is down. On Android TouchInput writes it from gestures on the client's thread.
 */
public final class MouseHandler {

    public static final MouseHandler instance = new MouseHandler();

    public static int idleCycles;
    public static int mouseX = -1;
    public static int mouseY = -1;
    /** Where the last press landed. */
    public static int saveClickX;
    public static int saveClickY;
    public static int leftPressX;
    public static int leftPressY;
    public static int currentButton;
    public static long lastMoved;
    public static long lastPressed;
    /** Set by a left press, for whoever wants to know a press came since the last frame. */
    public static final AtomicBoolean pressedSinceDraw = new AtomicBoolean();

    /** The last event: 4 moved, 0 left press, 1 right press, 2 drag, 3 release. */
    public int clickType = 4;
    /** The button of a press the client has not handled yet: 1 left, 2 right, 0 none. */
    public int clickMode1;
    /** The button held down: 1 left, 2 right, 0 none. */
    public int clickMode2;

    private MouseHandler() {}
}
