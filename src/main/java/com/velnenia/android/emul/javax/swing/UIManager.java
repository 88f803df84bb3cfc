/*
 * A static map of UI defaults shared by the whole process, with no-op look-and-feel methods.
 */
package com.velnenia.android.emul.javax.swing;

import java.util.HashMap;
import java.util.Map;

/** Small defaults registry; look-and-feel selection is ignored. */
public final class UIManager {
    private static final Map<Object, Object> DEFAULTS = new HashMap<>();

    private UIManager() { }

    public static Object put(Object key, Object value) {
        // Returns the value previously stored under the key, or null if there was none.
        return DEFAULTS.put(key, value);
    }

    public static Object get(Object key) {
        return DEFAULTS.get(key);
    }

    public static String getSystemLookAndFeelClassName() {
        return "";
    }

    /**
     * Accepts any name and changes nothing.
     */
    public static void setLookAndFeel(String name) { }
}
