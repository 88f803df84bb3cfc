package com.client.mobile;

import com.client.graphics.panel.Canvas;

/**
 * A full-window touch panel: drawn at an origin, tapped in panel-local
 * coordinates.
 */
public interface MobilePanel {

    int width();

    int height();

    /** Draws the panel with its top-left corner at x, y. */
    void draw(Canvas canvas, int x, int y);

    /** A tap in panel-local coordinates; true when the panel consumed it. */
    boolean tap(int x, int y);
}
