package com.client.mobile;

import com.client.Client;
import com.client.engine.impl.KeyHandler;
import com.client.engine.impl.MouseHandler;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.impl.Slider;
import com.velnenia.android.emul.java.awt.event.KeyEvent;

import java.util.ArrayDeque;

/**
 * Gesture state machine for the touch port.
 * <p>
 * Touch and key events are posted to a queue from the calling thread and
 * drained on the game thread through {@link #process()}, so the gesture state
 * itself needs no lock. Gestures are turned into synthetic {@code MouseHandler}
 * and {@code KeyHandler} input:
 * <ul>
 *   <li>Tap       = left click (or right click / drop, depending on settings)</li>
 *   <li>Hold      = right click</li>
 *   <li>Drag      = press, drag samples while down, release; outside mouse
 *       areas a one-finger drag rotates the camera</li>
 *   <li>Pinch     = zoom through {@code cameraZoom} and its slider</li>
 * </ul>
 * </p>
 */
public final class TouchInput {

    /**
     * This class has only static members and is never instantiated.
     */
    private TouchInput() {
    }

    // ── Public entry points ──────────────────────────────────────────────────

    public static void down(int pointer, int x, int y) {
        post(() -> onDown(pointer, x, y));
    }

    public static void move(int pointer, int x, int y) {
        post(() -> onMove(pointer, x, y));
    }

    public static void up(int pointer, int x, int y) {
        post(() -> onUp(pointer, x, y));
    }

    public static void cancel() {
        post(TouchInput::reset);
    }

    /**
     * Delivers software-keyboard text. A newline is handled as the enter key;
     * other characters go to an open panel first, otherwise to the client.
     */
    public static void text(String s) {
        if (s == null) return;
        post(() -> {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\n') {
                    onKey(10);
                } else if (!MobileClient.typePanel(c)) {
                    // Typed characters are sent with key code 0 and only their character.
                    tapKey(0, c);
                }
            }
        });
    }

    public static void key(int keyCode) {
        post(() -> onKey(keyCode));
    }

    /**
     * Cancels any gesture in progress when the app is hidden, then passes the
     * visibility change on.
     */
    public static void appVisible(boolean visible) {
        post(() -> {
            // The gesture is reset first, so a held button is released before the client sees the
            // app go hidden.
            if (!visible) reset();
            MobileClient.visible(visible);
        });
    }

    // ── Queue ────────────────────────────────────────────────────────────────

    private static final ArrayDeque<Runnable> QUEUE = new ArrayDeque<>();

    /**
     * The queue is shared with the posting thread, so every access locks it.
     */
    static void post(Runnable action) {
        synchronized (QUEUE) {
            QUEUE.add(action);
        }
    }

    private static Runnable next() {
        synchronized (QUEUE) {
            return QUEUE.poll();
        }
    }

    // ── Gesture state ────────────────────────────────────────────────────────

    private static final int SLOP = 10;

    /** Pending actions staged by {@link #queue}. */
    private static final int LEFT = 1, RIGHT = 2, DROP = 3, PRESS = 4;

    private static final int ZOOM_MIN = 240;
    private static final int ZOOM_MAX = 1220;
    private static final int ZOOM_STEP = 45;

    private enum State {
        IDLE, PENDING, CAMERA, DRAG, PINCH, HELD, HUD, PANEL, MENU, IGNORE
    }

    private static State state = State.IDLE;
    private static int primary = -1;
    private static int secondary = -1;

    private static int startX, startY;   // tap/hold origin
    private static int lastX, lastY;     // previous sample
    private static int secondX, secondY; // latest second finger
    private static int fingerX, fingerY; // latest primary finger, used for pinch distance
    private static int downX, downY, anchorX, anchorY; // finger-down point and its copy for a staged action

    // Action staged to run on a later frame than the hover; 0 when nothing is pending.
    private static int pending;
    private static int pendingX, pendingY;

    // Frame on which the hover sample reached the engine; the matching press
    // must land on a later frame.
    private static int hoverFrame;

    private static boolean pressed; // drag button is currently held down
    private static boolean releaseNext; // release on the next frame
    private static int releaseFrame = -1; // frame of the last drag sample before a lift; the release lands later
    private static boolean releaseAfterPress; // finger lifted before its button went down
    private static boolean mouseArea; // a drag from here presses the mouse instead of rotating the camera

    private static double pinchDistance;
    private static double pinchRest;

    private static long downAt;

    // ── Game-thread processing ───────────────────────────────────────────────

    static void process() {
        Runnable action;
        // This drains everything posted so far, including events posted by the other thread while
        // the queue is being drained.
        while ((action = next()) != null) {
            action.run();
        }
        // Staging runs before longPress, so a right click that longPress stages is pressed on a
        // later call at the earliest.
        stage();
        longPress();
    }

    static void pressKey(int keyCode) {
        tapKey(keyCode, keyChar(keyCode));
    }

    private static void onKey(int key) {
        // Escape (27) on the login screen returns to the account list.
        if (key == 27 && !Client.loggedIn) {
            MobileClient.backToAccounts();
            return;
        }
        if (!MobileClient.keyPanel(key)) pressKey(key);
    }

    private static void tapKey(int keyCode, char keyChar) {
        long now = System.currentTimeMillis();
        // 401 = key pressed, 402 = key released
        KeyHandler.instance.keyPressed(new KeyEvent(Client.instance, 401, now,
                0, keyCode, keyChar));
        KeyHandler.instance.keyReleased(new KeyEvent(Client.instance, 402, now,
                0, keyCode, keyChar));
    }

    private static void onDown(int pointer, int x, int y) {
        // A new gesture starts only when no pointer is tracked. A touch made while a leftover
        // second finger is still down is ignored.
        if (primary == -1 && secondary == -1) {
            primary = pointer;
            startX = lastX = x;
            startY = lastY = y;
            fingerX = x;
            downX = x;
            fingerY = y;
            downY = y;
            downAt = System.currentTimeMillis();

            // While reconnecting, a touch only cancels the pending resume.
            if (MobileClient.reconnecting()) {
                MobileClient.chatPointer = false;
                state = State.IGNORE;
                MobileClient.cancelResume();
                return;
            }
            int[] chat = !MobileClient.panelOpen() && !MobileClient.menuShown()
                    ? MobileClient.chatToChatbox(x, y, false) : null;
            MobileClient.chatPointer = chat != null;
            // The order decides precedence: open panel, then shown menu, then chatbox, then HUD,
            // then the game view.
            if (MobileClient.panelOpen()) {
                state = State.PANEL;
                MobileClient.pressPanel(x, y);
            } else if (MobileClient.menuShown()) {
                state = State.MENU;
            } else if (chat != null) {
                state = State.PENDING;
                // The tap origin becomes the chatbox-mapped point, while downX/downY keep the raw
                // touch.
                lastX = startX = chat[0];
                lastY = startY = chat[1];
                mouseArea = true;
                hover(startX, startY);
            } else if (MobileClient.hudAt(x, y)) {
                state = State.HUD;
            } else {
                state = State.PENDING;
                mouseArea = MobileClient.mouseArea(x, y);
                hover(x, y);
            }
        } else if (pointer != primary && secondary == -1) {
            secondary = pointer;
            secondX = x;
            secondY = y;
            // A second finger starts a pinch only from PENDING or CAMERA while logged in. A second
            // finger on a pending touch while logged out makes the gesture ignored, so lifting
            // does not tap.
            if ((state == State.PENDING || state == State.CAMERA) && Client.loggedIn) {
                state = State.PINCH;
                pinchDistance = distance(fingerX, fingerY, secondX, secondY);
                pinchRest = 0;
            } else if (state == State.PENDING) {
                state = State.IGNORE;
            }
        }
    }

    private static void onMove(int pointer, int x, int y) {
        if (pointer == secondary) {
            secondX = x;
            secondY = y;
            if (state == State.PINCH) pinch();
            return;
        }
        if (pointer != primary) return;

        fingerX = x;
        fingerY = y;
        // Later moves are mapped the same way. When mapping returns null, the raw point is used.
        if (MobileClient.chatPointer) {
            int[] l = MobileClient.chatToChatbox(x, y, true);
            if (l != null) {
                x = l[0];
                y = l[1];
            }
        }

        switch (state) {
            case PENDING -> {
                // SLOP is measured as straight-line distance. A move of (6, 8) is exactly 10 px,
                // so it leaves PENDING.
                if (distance(startX, startY, x, y) < SLOP) return;
                if (mouseArea) {
                    // Press at the origin; later moves become drag samples.
                    state = State.DRAG;
                    queue(PRESS, startX, startY);
                } else {
                    state = State.CAMERA;
                    rotate(x, y);
                }
            }
            case CAMERA -> rotate(x, y);
            case PINCH -> {
                lastX = x;
                lastY = y;
                pinch();
            }
            case PANEL -> MobileClient.dragPanel(x, y);
            default -> {}
        }
        lastX = x;
        lastY = y;
        // Drag samples go to the engine only once the staged press is down. Moves made before that
        // are caught up by stage() with lastX/lastY.
        if (state == State.DRAG && pressed) drag(x, y);
    }

    private static void onUp(int pointer, int x, int y) {
        if (pointer == secondary) {
            secondary = -1;
            // Lifting the second finger ends the pinch without going back to rotation. The
            // remaining finger does nothing until it is lifted.
            if (state == State.PINCH) state = State.IGNORE;
            settle();
            return;
        }
        if (pointer != primary) return;
        primary = -1;
        // A touch routed to the chatbox ends at the mapped point, as its moves did.
        int[] mapped = MobileClient.chatPointer ? MobileClient.chatToChatbox(x, y, true) : null;
        if (mapped != null) {
            x = mapped[0];
            y = mapped[1];
        }

        // Only PANEL and HUD check this flag. A PENDING touch never moved past the slop, so it
        // always taps.
        boolean tap = distance(startX, startY, x, y) < SLOP;
        switch (state) {
            case PENDING -> tap();
            case DRAG -> {
                if (pressed) {
                    drag(x, y);
                    releaseFrame = MobileClient.frames();
                    releaseNext = true;
                } else {
                    // The finger lifted before stage() put the button down. stage() sees this flag
                    // after its press, drags to the last point and releases one frame later.
                    releaseAfterPress = true;
                }
            }
            case PANEL -> {
                if (tap) MobileClient.tapPanel(x, y);
            }
            case HUD -> {
                if (tap) MobileClient.tapHud(startX, startY);
            }
            case MENU -> MobileClient.tapMenu(x, y);
            default -> {}
        }
        // IGNORE makes a finger still down do nothing. settle() returns to IDLE only once both
        // pointers are up.
        state = State.IGNORE;
        settle();
    }

    private static void settle() {
        if (primary == -1 && secondary == -1) state = State.IDLE;
    }

    private static void reset() {
        // When a button is down, a press is staged, or a release is still owed, the engine gets a
        // release here. Otherwise it would keep the button held after a cancel or after the app is
        // hidden.
        if (pressed || pending == PRESS || releaseNext || releaseAfterPress) {
            pending = 0;
            release();
        }
        releaseNext = false;
        releaseAfterPress = false;
        MobileClient.chatPointer = false;
        pending = 0;
        primary = -1;
        secondary = -1;
        state = State.IDLE;
    }

    // ── Button staging — hover one frame, click the next ─────────────────────

    private static void tap() {
        MobileSettings s = MobileMode.settings();
        if (!Client.loggedIn) {
            // On the login screen every tap is a left click.
            queue(LEFT, startX, startY);
            MobileClient.loginTapped();
        } else if (s.singleTapMenu) {
            queue(RIGHT, startX, startY);
        } else if (s.tapToDrop
                && !MobileClient.chatPointer
                && Client.tabID == 3
                && MobileClient.tabInterfaceAt(startX, startY) != null) {
            queue(DROP, startX, startY);
        } else {
            queue(LEFT, startX, startY);
        }
    }

    /**
     * Turns a hold that has lasted the configured time into a right click, or
     * into a HUD long press.
     */
    private static void longPress() {
        // This runs every frame, but it acts only in PENDING or HUD. After the switch to HELD it
        // does not fire again for the same hold.
        if (System.currentTimeMillis() - downAt < MobileMode.settings().longPressMs) return;
        if (state == State.PENDING && Client.loggedIn) {
            // HELD ignores further moves, so the hold no longer rotates the camera.
            state = State.HELD;
            queue(RIGHT, startX, startY);
            MobileClient.vibrate();
        } else if (state == State.HUD && MobileClient.longPressHud(startX, startY)) {
            state = State.HELD;
            MobileClient.vibrate();
        }
    }

    /**
     * The anchor keeps the raw finger-down point. pendingX/pendingY may instead hold
     * chatbox-mapped coordinates.
     */
    private static void queue(int pending, int x, int y) {
        TouchInput.pending = pending;
        pendingX = x;
        pendingY = y;
        anchorX = downX;
        anchorY = downY;
    }

    /**
     * Runs once per frame: releases an earlier click, then performs the
     * pending action once a frame has passed since the hover.
     */
    private static void stage() {
        if (releaseNext && MobileClient.frames() != releaseFrame) {
            releaseNext = false;
            release();
        }
        // The press must land on a later frame than the hover, so the engine sees the cursor at
        // the point before the button goes down. When the frame counter has not advanced since the
        // hover, the action stays staged.
        if (pending == 0 || MobileClient.frames() == hoverFrame) return;
        int button = pending;
        pending = 0;
        // A drop is done through the menu's "Drop" option when it is available.
        if (button == DROP && MobileClient.pickOption("Drop")) return;
        // The menu is placed at the raw finger point, not at the mapped click point.
        if (button == RIGHT) MobileClient.menuFinger(anchorX, anchorY);
        press(pendingX, pendingY, button == RIGHT);
        if (button == PRESS) {
            pressed = true;
            if (releaseAfterPress) {
                // The finger already lifted before the press went down:
                // move to its last point and release on the next frame.
                releaseAfterPress = false;
                drag(lastX, lastY);
                releaseNext = true;
            } else if (state == State.DRAG) {
                // Catch up with where the finger has moved since the press was staged.
                drag(lastX, lastY);
            }
        } else {
            releaseNext = true;
        }
    }

    // ── Synthetic MouseHandler input ─────────────────────────────────────────

    /** Moves the cursor without pressing anything and records the frame it happened on. */
    private static void hover(int x, int y) {
        MouseHandler.idleCycles = 0;
        MouseHandler.lastMoved = System.currentTimeMillis();
        MouseHandler.mouseX = x;
        MouseHandler.mouseY = y;
        MouseHandler.instance.clickType = 4;
        hoverFrame = MobileClient.frames();
    }

    /** Presses the left or right button at the given point. */
    private static void press(int x, int y, boolean rightClick) {
        MouseHandler.idleCycles = 0;
        MouseHandler.saveClickX = x;
        MouseHandler.saveClickY = y;
        MouseHandler.lastPressed = System.currentTimeMillis();
        MouseHandler.mouseX = x;
        MouseHandler.mouseY = y;
        MouseHandler h = MouseHandler.instance;
        if (rightClick) {
            h.clickType = 1;
            h.clickMode1 = 2;
            h.clickMode2 = 2;
        } else {
            h.clickType = 0;
            h.clickMode1 = 1;
            h.clickMode2 = 1;
            MouseHandler.leftPressX = x;
            MouseHandler.leftPressY = y;
            MouseHandler.pressedSinceDraw.set(true);
        }
        // Presses and drags are also passed to the slider handler at the same point.
        Slider.handleSlider(x, y);
    }

    private static void drag(int x, int y) {
        MouseHandler.idleCycles = 0;
        MouseHandler.mouseX = x;
        MouseHandler.mouseY = y;
        MouseHandler h = MouseHandler.instance;
        h.clickType = 2;
        Slider.handleSlider(x, y);
    }

    private static void release() {
        pressed = false;
        MouseHandler.idleCycles = 0;
        MouseHandler.currentButton = 0;
        MouseHandler.instance.clickMode2 = 0;
        MouseHandler.instance.clickType = 3;
    }

    // ── Camera ───────────────────────────────────────────────────────────────

    private static void rotate(int x, int y) {
        if (Client.loggedIn) {
            // lastX still holds the previous sample here. Moving the finger 20 px left sends +20
            // horizontally.
            Client.instance.mouseWheelDragged(lastX - x, y - lastY);
        }
    }

    private static void pinch() {
        double now = distance(fingerX, fingerY, secondX, secondY);
        pinchRest += now - pinchDistance;
        pinchDistance = now;
        // Pinch distance builds up in pinchRest, and each full 30 px of change is one zoom step of
        // 45. For example, spreading the fingers by 75 px zooms in twice (+90) and carries 15 px
        // to the next sample.
        while (pinchRest >= PINCH_STEP) {
            pinchRest -= PINCH_STEP;
            zoom(ZOOM_STEP);
        }
        while (pinchRest <= -PINCH_STEP) {
            pinchRest += PINCH_STEP;
            zoom(-ZOOM_STEP);
        }
    }

    private static final int PINCH_STEP = 30;

    /**
     * Changes {@code cameraZoom} within its limits and re-syncs the zoom
     * slider widget.
     */
    private static void zoom(int delta) {
        // When zoom is turned off, locked or blocked by an open interface, the pinch steps are
        // still used up, so they do not apply later.
        if (!MobileMode.settings().pinchZoom
                || MobileClient.zoomLocked
                || Client.openInterfaceID != -1) return;
        // The zoom is clamped to 240..1220. For example, 1200 + 45 gives 1220, not 1245.
        Client.cameraZoom = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX,
                Client.cameraZoom + delta));
        RSInterface ifc = RSInterface.interfaceCache[42525];
        if (ifc != null && ifc.slider != null) ifc.slider.setValue(Client.cameraZoom);
    }

    private static double distance(int ax, int ay, int bx, int by) {
        double dx = ax - bx;
        double dy = ay - by;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private static char keyChar(int keyCode) {
        if (keyCode == 10) return '\n';
        if (keyCode == 8) return '\b';
        return '\uffff';
    }
}
