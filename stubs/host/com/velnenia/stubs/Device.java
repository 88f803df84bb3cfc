/*
 * Stands in for the device around MainActivity under Robolectric: its display, touch screen and
 * input method. It gives the GameView's surface a size through the surface callbacks (the
 * Presenter), keeps each frame that the Presenter draws on that surface, runs the main looper
 * in step with real time, and turns logical-frame coordinates into touches on the GameView and
 * text and keys into what an input method sends the keyboard field.
 */
package com.velnenia.stubs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.velnenia.android.SessionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

public final class Device {

    private final Activity activity;
    private final SurfaceView view;
    private final EditText field;
    private final int width, height;
    private volatile Frame frame;
    private long downTime;
    /** The session service as the system runs it, null while it is not running. */
    private ServiceController<SessionService> service;
    private int startId;

    /** One frame as the Presenter drew it, and the rectangle it was drawn into. */
    private static final class Frame {
        final int[] argb;
        final int width, height;
        final Rect view;

        Frame(int[] argb, int width, int height, Rect view) {
            this.argb = argb; this.width = width; this.height = height; this.view = view;
        }
    }

    /** The surface: lockHardwareCanvas gives a canvas that keeps the bitmap drawn on it. */
    private final class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
        private final Canvas canvas = new Canvas() {
            @Override public void drawColor(int color) {
            }

            @Override public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint paint) {
                int[] px = new int[b.getWidth() * b.getHeight()];
                b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
                // The Presenter fills the bitmap in the byte order R,G,B,A that the device reads;
                // Robolectric's bitmap keeps those ints as ARGB, so red and blue swap back here.
                for (int i = 0; i < px.length; i++)
                    px[i] = (px[i] & 0xFF00FF00) | ((px[i] >> 16) & 0xFF) | ((px[i] & 0xFF) << 16);
                frame = new Frame(px, b.getWidth(), b.getHeight(), new Rect(dst));
            }
        };

        @Override public Canvas lockHardwareCanvas() { return canvas; }

        @Override public void unlockCanvasAndPost(Canvas c) { }

        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, width, height); }
    }

    /** Finds the GameView and the keyboard field and gives the surface width x height pixels. */
    public Device(Activity activity, int width, int height) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        view = (SurfaceView) views.stream().filter(v -> v instanceof SurfaceView).findFirst().get();
        field = (EditText) views.stream().filter(v -> v instanceof EditText).findFirst().get();
        Screen surface = new Screen();
        for (SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).getCallbacks()) {
            c.surfaceCreated(surface);
            c.surfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
        }
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Runs the main looper for about ms of real time, its clock in step; at least one pass. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(15, TimeUnit.MILLISECONDS);
            services();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Does the system's part for the session service: each start reaches onStartCommand, a stop ends it. */
    private void services() {
        ShadowApplication app = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (android.content.Intent start; (start = app.getNextStartedService()) != null; ) {
            if (service == null)
                service = Robolectric.buildService(SessionService.class, start).create();
            service.withIntent(start).startCommand(0, ++startId);
        }
        boolean stopped = app.getNextStoppedService() != null;
        if (service != null && (stopped || org.robolectric.Shadows.shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            service = null;
        }
    }

    /** Runs the main looper until done holds or ms have passed; true when it held. */
    public boolean runUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            run(15);
        }
        return true;
    }

    /** Writes the last frame as a PNG; false when nothing was drawn yet. */
    public boolean shot(File file) throws IOException {
        Frame f = frame;
        if (f == null)
            return false;
        BufferedImage image = new BufferedImage(f.width, f.height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, f.width, f.height, f.argb, 0, f.width);
        file.getParentFile().mkdirs();
        return ImageIO.write(image, "png", file);
    }

    /** A touch at logical x, y: the Presenter's view rectangle maps the frame onto the surface. */
    public void touch(int action, int x, int y) {
        Frame f = frame;
        float px = f == null ? x : f.view.left + (x + 0.5f) * f.view.width() / f.width;
        float py = f == null ? y : f.view.top + (y + 0.5f) * f.view.height() / f.height;
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN)
            downTime = now;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, px, py, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        run(50);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Text as an input method commits it to the focused keyboard field. */
    public void type(String text) {
        connection().commitText(text, 1);
    }

    /** A key press (down and up) as an input method sends it, by KeyEvent name without KEYCODE_. */
    public void key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
        InputConnection c = connection();
        c.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        c.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private InputConnection connection() {
        return field.onCreateInputConnection(new EditorInfo());
    }

    public void back() {
        activity.onBackPressed();
    }
}
