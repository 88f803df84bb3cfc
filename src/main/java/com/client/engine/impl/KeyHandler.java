package com.client.engine.impl;

import com.client.graphics.interfaces.impl.HomeLocator;
import com.velnenia.android.emul.java.awt.event.KeyEvent;

import java.util.ArrayDeque;

/**
 * Keys for the client: each pressed key is queued as the character it types, or as its key code
 * (8 backspace, 10 enter, 27 escape) when it types none, and read by the client each cycle.
 */
public final class KeyHandler {

    public static final KeyHandler instance = new KeyHandler();

    private final ArrayDeque<Integer> typed = new ArrayDeque<>();

    private KeyHandler() {}

    public synchronized void keyPressed(KeyEvent event) {
        // A key bound by the home locator is taken by it and types nothing.
        if (HomeLocator.keyPressed(event)) {
            return;
        }
        // TouchInput sends typed text as key code 0 with the character, Enter as 10 with '\n'.
        char c = event.getKeyChar();
        int key = c != KeyEvent.CHAR_UNDEFINED ? c : event.getKeyCode();
        if (key > 0) {
            typed.add(key);
        }
    }

    /** Nothing is read from held keys, so a release changes nothing. */
    public void keyReleased(KeyEvent event) {
    }

    /** The next typed key, or -1 when none is waiting. */
    public synchronized int readChar() {
        Integer key = typed.poll();
        return key == null ? -1 : key;
    }
}
