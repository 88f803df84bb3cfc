package com.velnenia.android.emul.javax.swing;

import com.velnenia.android.emul.Host;
import com.velnenia.android.emul.java.awt.event.MouseEvent;

/** Mouse-button tests and AWT-event-thread dispatch helpers. */
public final class SwingUtilities {
    private SwingUtilities() { }

    // Button numbers 1..3 and their BUTTONn_DOWN_MASK bits (0x400, 0x800, 0x1000).
    public static boolean isLeftMouseButton(MouseEvent e) {
        // Either the reported button or a held-button mask bit counts, so an event with no button
        // set still matches while the button is down.
        return e.getButton() == 1
                || (e.getModifiersEx() & 0x400) != 0;
    }

    public static boolean isMiddleMouseButton(MouseEvent e) {
        return e.getButton() == 2
                || (e.getModifiersEx() & 0x800) != 0;
    }

    public static boolean isRightMouseButton(MouseEvent e) {
        return e.getButton() == 3
                || (e.getModifiersEx() & 0x1000) != 0;
    }

    /** Posts the task through {@link Host}. */
    public static void invokeLater(Runnable task) {
        Host.post(task);
    }

    /** Runs the task directly on the calling thread. */
    public static void invokeAndWait(Runnable task) {
        // Nothing is posted or awaited. Exceptions from the task reach the caller directly.
        task.run();
    }

    /**
     * Only the thread name is compared, so any thread with this name passes.
     */
    public static boolean isEventDispatchThread() {
        // The "EDT" is taken to be the thread with this name.
        return "AWT-EventQueue-0".equals(Thread.currentThread().getName());
    }
}
