/*
 * A Frame that adds one Panel to itself in both constructors, so components added through
 * getContentPane() sit inside the frame.
 */
package com.velnenia.android.emul.javax.swing;

import com.velnenia.android.emul.java.awt.Container;
import com.velnenia.android.emul.java.awt.Frame;
import com.velnenia.android.emul.java.awt.Panel;

/** Top-level window; exposes a content pane. */
public class JFrame extends Frame {
    public static final int DO_NOTHING_ON_CLOSE = 0;
    public static final int DISPOSE_ON_CLOSE = 2;
    public static final int EXIT_ON_CLOSE = 3;

    private final Panel contentPane = new Panel();

    public JFrame() {
        super();
        add(contentPane);
    }

    public JFrame(String title) {
        super(title);
        add(contentPane);
    }

    public Container getContentPane() { return contentPane; }

    /**
     * The close operation is ignored, so the constants above have no effect here.
     */
    public void setDefaultCloseOperation(int op) { }
}
