/*
 * A Panel that takes an optional layout manager. Its double-buffering and opacity setters do
 * nothing.
 */
package com.velnenia.android.emul.javax.swing;

import com.velnenia.android.emul.java.awt.LayoutManager;
import com.velnenia.android.emul.java.awt.Panel;

/** A panel whose Swing-specific settings are ignored. */
public class JPanel extends Panel {
    public JPanel() { super(); }

    public JPanel(LayoutManager mgr) { super(mgr); }

    public void setDoubleBuffered(boolean on) { }

    public void setOpaque(boolean on) { }
}
