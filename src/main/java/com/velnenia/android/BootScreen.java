/*
 * Draws the boot-time screen on its own thread, about every 66 ms, while game files download or an
 * update installs. Each frame runs an optional callback, clears a buffer sized to the presenter's
 * logical size, draws the current panel or a fallback progress bar, and hands the buffer to the
 * presenter. Download and update callbacks are forwarded to whichever panel is showing, and taps
 * go to that panel. Fields set from other threads are volatile; the pixel buffer is touched only
 * by the loop thread.
 */
package com.velnenia.android;

import com.client.graphics.panel.Canvas;
import com.client.mobile.MobilePanel;
import com.client.mobile.panels.DownloadScreen;
import com.client.mobile.panels.UpdateScreen;

import java.util.Arrays;

final class BootScreen implements Runnable, TouchBridge.Tapper,
        CacheSync.Progress, Updater.Progress {

    private volatile boolean running = true;
    private volatile MobilePanel panel;
    private volatile double fraction;
    private volatile Runnable beforeFrame;
    private volatile Thread thread;
    /**
     * Starts empty so the first frame allocates a buffer of the right size.
     */
    private int[] pixels = new int[0];

    void show(MobilePanel p) {
        panel = p;
    }

    void beforeFrame(Runnable work) {
        beforeFrame = work;
    }

    /**
     * Only clears the flag, so the loop ends after its current sleep; finish also interrupts and
     * waits.
     */
    void stop() {
        running = false;
    }

    // Stops the loop and waits up to a second for its thread to end.
    void finish() {
        running = false;
        Thread t = thread;
        // Skips the join when called from the loop thread itself, which would otherwise wait a
        // full second on itself.
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join(1_000L);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        // Recorded so finish can interrupt this thread; if finish runs before this line, the
        // cleared flag alone keeps the loop from starting.
        thread = Thread.currentThread();
        while (running) {
            Runnable work = beforeFrame;
            if (work != null) work.run();

            Presenter presenter = Game.presenter();
            int w = presenter.logicalWidth();
            int h = presenter.logicalHeight();
            // Reallocates only when the size changes; an 800 by 480 screen needs 384000 ints.
            if (pixels.length != w * h) pixels = new int[w * h];
            Arrays.fill(pixels, 0x100D0A);

            MobilePanel p = panel;
            if (p != null) {
                try {
                    p.draw(MobileApi.canvas(pixels, w, h), 0, 0);
                } catch (Throwable t) {
                    // Falls back to the progress bar when the panel fails to draw.
                    panel = null;
                    p = null;
                }
            }
            if (p == null) {
                Canvas g = MobileApi.canvas(pixels, w, h);
                // Caps the bar at 520 px and keeps 20 px clear on each side: a width of 400 gives
                // a 360 px bar at x 20, a width of 1280 gives 520 px at x 380.
                int barW = Math.min(520, w - 40);
                int barX = (w - barW) / 2;
                int barY = h - 60;
                g.fill(barX, barY, barW, 12, 0x3A2E22);
                // The filled part scales with fraction; 0.5 of a 520 px bar fills 260 px.
                g.fill(barX, barY, (int) (barW * fraction), 12, 0xC8A050);
            }

            presenter.frame(pixels, w, h);
            try {
                Thread.sleep(66);
            } catch (InterruptedException e) {
                // An interrupt, as sent by finish, ends the loop at once.
                return;
            }
        }
    }

    @Override
    public boolean tap(int x, int y) {
        MobilePanel p = panel;
        if (p == null) return false;
        try {
            return p.tap(x, y);
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void progress(long done, long total, long rate) {
        // Clamped to 1, and 0 when the total is unknown; 30 done of 120 gives 0.25.
        fraction = total > 0 ? Math.min(1.0, done / (double) total) : 0;
        MobilePanel p = panel;
        if (p instanceof DownloadScreen) {
            DownloadScreen d = (DownloadScreen) p;
            d.setTitle("Downloading game files");
            d.setProgress(done, total, rate);
            Game.workProgress("Downloading game files", done, total);
        } else if (p instanceof UpdateScreen) {
            ((UpdateScreen) p).setProgress(done, total, rate);
            Game.workProgress("Downloading update", done, total);
        }
    }

    @Override
    public void message(String text) {
        MobilePanel p = panel;
        if (p instanceof DownloadScreen) {
            ((DownloadScreen) p).setMessage(text);
        } else if (p instanceof UpdateScreen) {
            ((UpdateScreen) p).setMessage(text);
        }
    }

    @Override
    public void installing(String text) {
        MobilePanel p = panel;
        if (p instanceof UpdateScreen) {
            ((UpdateScreen) p).setInstalling(text);
        } else {
            // Panels other than the update screen show the text as an ordinary message.
            message(text);
        }
    }
}
