/*
 * A Container whose static lightweight-popup setter does nothing.
 */
package com.velnenia.android.emul.javax.swing;

import com.velnenia.android.emul.java.awt.Container;

/** Stub popup menu. */
public class JPopupMenu extends Container {
    public static void setDefaultLightWeightPopupEnabled(boolean enabled) { }
}
