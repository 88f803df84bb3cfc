/*
 * Hosts the game in one immersive window. onCreate builds the presenter, touch and keyboard
 * bridges and hands them to Game.start. The lifecycle callbacks tell Game, Host, the MIDI player
 * and TouchInput when the app is shown, hidden, resumed or paused. Cutout and navigation-bar
 * insets go to the presenter. The other helpers let the client open links, set the clipboard and
 * close the app on the UI thread.
 */
package com.velnenia.android;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.client.mobile.TouchInput;
import com.velnenia.android.emul.Host;
import com.velnenia.android.emul.javax.sound.midi.MidiSystem;

public final class MainActivity extends Activity
{
    private Presenter presenter;
    private TouchBridge touch;
    private KeyboardBridge keyboard;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Lets the window draw into cutouts on the short edges; the insets passed to the
            // presenter describe what to keep clear.
            attrs.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attrs);
        }
        presenter = new Presenter(Game::resize);
        touch = new TouchBridge(presenter);
        keyboard = new KeyboardBridge(this);

        FrameLayout root = new FrameLayout(this);
        // The keyboard field is added first, at 1x1, so the full-size game view sits above it.
        root.addView(keyboard, new FrameLayout.LayoutParams(1, 1));
        root.addView(new GameView(this, presenter, touch),
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The insets are passed on unchanged after the presenter has copied the values it needs.
        root.setOnApplyWindowInsetsListener((view, insets) -> {
            presenter.setInsets(safeInsets(insets));
            return insets;
        });
        setContentView(root);
        immersive();
        Host.install(presenter);
        // Asked only on a fresh launch, not on recreation, and only on Android 13 or later, where
        // the notification permission exists.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 1);
        }
        Game.start(this, presenter, touch, keyboard);
    }

    /**
     * Starts from the cutout's safe insets on all sides, then widens only left and right to cover
     * navigation bars. For example, cutout left 80 with bars left 0 and right 126 gives left 80
     * and right 126; top and bottom keep the cutout values.
     */
    private static Rect safeInsets(WindowInsets insets)
    {
        Rect safe = new Rect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null)
                safe.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                    cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        }

        int navLeft;
        int navRight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // Counted even while the bars are hidden, so the layout doesn't shift when a swipe
            // reveals them.
            Insets bars =
                insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
            navLeft = bars.left;
            navRight = bars.right;
        }
        else
        {
            navLeft = insets.getStableInsetLeft();
            navRight = insets.getStableInsetRight();
        }

        safe.left = Math.max(safe.left, navLeft);
        safe.right = Math.max(safe.right, navRight);
        return safe;
    }

    private void immersive()
    {
        View decor = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = decor.getWindowInsetsController();
            if (controller != null)
            {
                controller.hide(WindowInsets.Type.systemBars());
                controller.setSystemBarsBehavior(
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
        else
        {
            decor.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focus)
    {
        super.onWindowFocusChanged(focus);
        // Focus returning can follow a swipe that revealed the system bars, so immersive mode is
        // applied again.
        if (focus)
            immersive();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Game.visible(true);
        SessionService.start(this);
    }

    @Override
    protected void onStop()
    {
        // Visibility is cleared before hidden() runs, so the logged-out path sees the app as
        // hidden when deciding to stop the service.
        Game.visible(false);
        Game.hidden();
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Host.background = false;
        MidiSystem.pauseMusic(false);
        TouchInput.appVisible(true);
        immersive();
        Game.resumed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Marks Host as backgrounded and pauses music until onResume undoes both.
        Host.background = true;
        MidiSystem.pauseMusic(true);
        TouchInput.appVisible(false);
    }

    @Override
    protected void onDestroy()
    {
        Game.destroyed(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open client window; with none open, the task moves to the
        // background instead of finishing.
        if (!MobileApi.closeWindow())
            moveTaskToBack(true);
    }

    void openUrl(final String url)
    {
        runOnUiThread(() -> {
            try
            {
                // A failure to open the link, such as no app to handle it, is swallowed.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            catch (RuntimeException ignored)
            {
            }
        });
    }

    void setClipboard(final String text)
    {
        runOnUiThread(() -> {
            ClipboardManager clipboard = getSystemService(ClipboardManager.class);
            if (clipboard != null)
                clipboard.setPrimaryClip(ClipData.newPlainText("VelneNia", text));
        });
    }

    void closeApp()
    {
        runOnUiThread(() -> {
            SessionService.stop(this);
            finishAndRemoveTask();
            // The process is ended 300 ms after the task removal is requested.
            handler.postDelayed(() -> System.exit(0), 300L);
        });
    }
}
