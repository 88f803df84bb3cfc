/*
 * Runs the app's process-wide lifecycle from static state shared by the UI thread and the Boot,
 * UpdateCheck and UpdateScreen threads. The first start call launches a Boot thread that unpacks
 * bundled assets and uses them as the cache. That thread waits for the first surface size, checks
 * for an update, syncs the real cache and starts the client. A main-looper handler polls each
 * second to push a status line to SessionService. The WORK counter, visibility and login state
 * decide when that service may stop. Updates found while a player is online are parked in
 * updatePending until a later resume, logout or check.
 */
package com.velnenia.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.client.Client;
import com.client.mobile.MobileMode;
import com.client.mobile.MobilePanel;
import com.client.mobile.panels.DownloadScreen;
import com.velnenia.android.emul.Host;
import com.velnenia.android.shim.RuneLite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class Game
{
    private static final long POLL_MS = 1_000L;
    /**
     * taskRemoved polls the logout state every 50 ms for up to 1000 ms, so about 20 checks happen
     * before the process exits regardless.
     */
    private static final long EXIT_CHECK_MS = 50L;
    private static final long EXIT_WAIT_MS = 1_000L;
    /**
     * 10 * 60 * 1000 = 600000 ms, so resumed() starts at most one background update check per ten
     * minutes.
     */
    private static final long RECHECK_MS = 10L * 60L * 1_000L;

    private static final Object LOCK = new Object();
    /**
     * One stored Runnable, so the instance poll reposts with postDelayed is always the same
     * object.
     */
    private static final Runnable POLL = Game::poll;
    /**
     * Set while any update flow owns the screen, either from startUpdate or from boot finding a
     * release; a second flow is refused while it is true.
     */
    private static final AtomicBoolean UPDATING = new AtomicBoolean();
    /**
     * Keeps resumed() from starting a second UpdateCheck thread while one is still running.
     */
    private static final AtomicBoolean CHECKING = new AtomicBoolean();
    /**
     * Counts running background tasks, the Boot thread included; the session service is only
     * stopped from this class when it is zero.
     */
    private static final AtomicInteger WORK = new AtomicInteger();

    private static Context app;
    private static volatile Handler handler;
    private static volatile MainActivity activity;
    // Lifecycle state written by the UI thread and read by the boot/poll threads.
    private static volatile Client client;
    /**
     * Boot screen waiting for the first client frame; clientFrame finishes it and clears the
     * field.
     */
    private static volatile BootScreen loading;
    /**
     * Screen currently installed as the touch overlay, re-attached by start to a newly created
     * activity's TouchBridge.
     */
    private static volatile BootScreen boot;
    /**
     * Guarded by LOCK; makes the setup in start run once per process.
     */
    private static boolean started;
    private static volatile Presenter presenter;
    private static volatile TouchBridge touch;
    private static volatile KeyboardBridge keyboard;
    private static Updater updater;
    private static volatile boolean visible;
    private static volatile boolean updatePending;
    private static volatile long lastCheck;
    private static volatile String workText;

    /**
     * Guarded by LOCK; the Boot thread waits on LOCK until resize sets it.
     */
    private static boolean sized;

    private Game()
    {
    }

    /**
     * Called from every onCreate. The view references are replaced each time, but the setup after
     * the started check runs only on the first call in the process, so a recreated activity
     * reattaches to the running boot or client.
     */
    static void start(MainActivity newActivity, Presenter newPresenter,
                      TouchBridge newTouch, KeyboardBridge newKeyboard)
    {
        activity = newActivity;
        presenter = newPresenter;
        touch = newTouch;
        keyboard = newKeyboard;
        // Put any boot or update overlay back onto the new activity's touch bridge.
        BootScreen b = boot;
        if (b != null)
            newTouch.setOverlay(b);

        synchronized (LOCK)
        {
            if (started)
                return;
            started = true;
        }

        app = newActivity.getApplicationContext();
        updater = new Updater(app);
        // Startup counts as a check, so resumed() waits a full RECHECK_MS before its first
        // background check.
        lastCheck = SystemClock.elapsedRealtime();
        AndroidPlatform platform = new AndroidPlatform(app, Game::startUpdate);
        handler = new Handler(Looper.getMainLooper());
        handler.post(POLL);

        File data = app.getFilesDir();
        AssetManager assets = app.getAssets();
        // Incremented before the thread starts, so WORK can't reach zero and stop the service
        // before boot is under way.
        workStarted();
        new Thread(() -> { try { boot(data, assets, platform); } finally { workDone(); }},
            "Boot").start();
    }

    /**
     * Clears the references only if the destroyed activity is still the current one, so a
     * replacement that already called start keeps its place.
     */
    static void destroyed(MainActivity destroyedActivity)
    {
        if (activity == destroyedActivity)
        {
            activity = null;
            keyboard = null;
        }
    }

    static MainActivity activity()
    {
        return activity;
    }

    static Presenter presenter()
    {
        return presenter;
    }

    static KeyboardBridge keyboard()
    {
        return keyboard;
    }

    /**
     * Releases the Boot thread's wait for a size, then passes the size to the client once it
     * exists; before that, startClient reads the size from the presenter.
     */
    static void resize(int width, int height)
    {
        synchronized (LOCK)
        {
            sized = true;
            LOCK.notifyAll();
        }
        Client c = client;
        if (c != null)
            c.setSize(width, height);
    }

    static void visible(boolean nowVisible)
    {
        visible = nowVisible;
    }

    static void installResult(int id, int status)
    {
        Updater u = updater;
        if (u != null)
            u.installResult(id, status);
    }

    /**
     * Lets the updater recheck, then offers a parked update if there is one. Otherwise it starts a
     * background check only when the client is running, no update flow is active, RECHECK_MS has
     * passed and no check is in flight.
     */
    static void resumed()
    {
        Updater u = updater;
        if (u == null)
            return;
        u.recheck();
        if (updatePending)
        {
            showPendingUpdate();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (client == null || UPDATING.get() || now - lastCheck < RECHECK_MS)
            return;
        // Only the caller that wins this swap sets lastCheck and starts the thread.
        if (!CHECKING.compareAndSet(false, true))
            return;
        lastCheck = now;
        new Thread(() -> {
            try
            {
                if (u.check() != null)
                {
                    // The result is parked and handed to the main thread, where showPendingUpdate
                    // decides whether it can be shown now.
                    updatePending = true;
                    Handler h = handler;
                    if (h != null)
                        h.post(Game::showPendingUpdate);
                }
            }
            finally
            {
                CHECKING.set(false);
            }
        }, "UpdateCheck").start();
    }

    private static void showPendingUpdate()
    {
        // Leaves the update parked unless the app is visible and nobody is logged in or
        // reconnecting.
        if (!updatePending || !visible || MobileApi.loggedIn() || MobileApi.reconnecting())
            return;
        // Cleared before startUpdate so one parked result leads to one attempt.
        updatePending = false;
        startUpdate();
    }

    /**
     * On the main thread, stops the session service if the app is hidden and no background work
     * runs, then offers any parked update.
     */
    static void loggedOut()
    {
        Handler h = handler;
        if (h == null)
            return;
        h.post(() -> {
            if (!visible && WORK.get() == 0)
                SessionService.stop(app);
            if (updatePending)
                showPendingUpdate();
        });
    }

    static void workStarted()
    {
        WORK.incrementAndGet();
    }

    /**
     * Only the call that brings WORK to zero clears the progress text and schedules stopIfIdle.
     * stopIfIdle reads the counter again on the main thread in case new work started meanwhile.
     */
    static void workDone()
    {
        if (WORK.decrementAndGet() > 0)
            return;
        workText = null;
        Handler h = handler;
        if (h != null)
            h.post(Game::stopIfIdle);
    }

    /**
     * The percentage is clamped to 100, and is 0 when the total is unknown. For example, done 512
     * and total 2048 give the name followed by "25%".
     */
    static void workProgress(String name, long done, long total)
    {
        workText = name + " " + (total > 0 ? Math.min(100, done * 100 / total) : 0) + '%';
    }

    private static void stopIfIdle()
    {
        if (!visible && WORK.get() == 0 && !MobileApi.loggedIn()
            && !MobileApi.reconnecting())
            SessionService.stop(app);
    }

    /**
     * With a client running, the client is told the app is hidden; before that, loggedOut decides
     * whether to stop the service.
     */
    static void hidden()
    {
        if (client != null)
            MobileApi.appHidden();
        else
            loggedOut();
    }

    static void notificationLogout(Context ctx)
    {
        // A null handler means start never ran in this process, so there is nothing to log out and
        // only the service is stopped.
        if (handler == null)
        {
            SessionService.stop(ctx);
            return;
        }
        if (client != null)
            MobileApi.sessionLogout();
        else
            loggedOut();
    }

    /**
     * Exits at once if nobody is logged in. Otherwise it asks the client to log out and exits as
     * soon as it has, or after EXIT_WAIT_MS at the latest.
     */
    static void taskRemoved(Context ctx)
    {
        Handler h = handler;
        if (h == null || !MobileApi.loggedIn())
        {
            exit(ctx);
            return;
        }
        MobileApi.requestLogout();
        // uptimeMillis is the clock Handler.postDelayed uses, so the deadline and the retries
        // agree.
        long deadline = SystemClock.uptimeMillis() + EXIT_WAIT_MS;
        h.postDelayed(() -> exitWhenLoggedOut(ctx, deadline), EXIT_CHECK_MS);
    }

    private static void exitWhenLoggedOut(Context ctx, long deadline)
    {
        if (!MobileApi.loggedIn() || SystemClock.uptimeMillis() >= deadline)
            exit(ctx);
        else
            handler.postDelayed(() -> exitWhenLoggedOut(ctx, deadline), EXIT_CHECK_MS);
    }

    private static void exit(Context ctx)
    {
        // The service is stopped first, since System.exit ends the process without further
        // callbacks.
        SessionService.stop(ctx);
        System.exit(0);
    }

    /**
     * Runs on the main looper and reschedules itself at the end. The status text prefers work
     * progress, then the logged-in name, then reconnecting, then the idle text.
     */
    private static void poll()
    {
        // Copies the client's frame limit into Host on every tick, so a changed setting takes
        // effect within POLL_MS.
        Host.fpsLimit = MobileApi.fpsLimit();
        String loggedIn = MobileApi.loggedInName();
        String work = workText;
        if (work != null)
            SessionService.update(work);
        else if (loggedIn != null)
            SessionService.update("Logged in as " + loggedIn);
        else if (MobileApi.reconnecting())
            SessionService.update("Reconnecting...");
        else
            SessionService.update("VelneNia is open");
        handler.postDelayed(POLL, POLL_MS);
    }

    /**
     * The check runs on its own thread. With no release the guard is dropped. With a player online
     * the release is parked and the guard dropped. Otherwise an update screen takes over the
     * display.
     */
    private static void startUpdate()
    {
        if (!UPDATING.compareAndSet(false, true))
            return;
        new Thread(() -> {
            Updater.Release release = updater.check();
            if (release == null)
            {
                UPDATING.set(false);
                return;
            }
            if (MobileApi.loggedIn() || MobileApi.reconnecting())
            {
                updatePending = true;
                UPDATING.set(false);
                return;
            }
            BootScreen screen = new BootScreen();
            screen.show(updatePanel(screen, release));
            Host.hold = true;
            boot = screen;
            touch.setOverlay(screen);
            // The screen's loop runs on this UpdateScreen thread itself rather than on a new one.
            screen.run();
        }, "UpdateScreen").start();
    }

    /**
     * Builds the update panel at the presenter's logical size; its start action hands the screen
     * to the updater, and its close action quits the app.
     */
    private static MobilePanel updatePanel(BootScreen screen, Updater.Release release)
    {
        Presenter p = presenter;
        return MobileApi.updateScreen(p.logicalWidth(), p.logicalHeight(),
            Updater.name(11900), Updater.name(release.app),
            () -> updater.start(screen), Game::closeApp);
    }

    /**
     * Prefers the activity's close path; with no activity it stops the service and exits directly.
     */
    private static void closeApp()
    {
        MainActivity a = activity;
        if (a != null)
            a.closeApp();
        else
        {
            SessionService.stop(app);
            System.exit(0);
        }
    }

    private static void boot(File data, AssetManager assets, AndroidPlatform platform)
    {
        try
        {
            File bootstrap = new File(data, "bootstrap");
            File cache = new File(data, "cache");
            File temp = new File(data, "tmp");
            // Only tmp is created here; bootstrap is created by extraction and cache by useCache.
            temp.mkdirs();

            // Code reading user.home now resolves to the app's internal files directory.
            System.setProperty("user.home", data.getAbsolutePath());
            System.setProperty("velnenia.server", "play.gameserver.example");
            Host.tempDir = temp;

            extractBootstrap(assets, bootstrap);
            // the bundled cache is used until the real cache has been synced
            useCache(bootstrap);
            MobileMode.enable(platform);
            presenter.refresh();
            // Blocks until resize has run once, so the logical width and height read below come
            // from a real surface; an interrupt ends boot through the catch below.
            synchronized (LOCK)
            {
                while (!sized)
                    LOCK.wait();
            }

            // Progress screen shown while checking for updates, syncing the
            // cache and loading the client.
            BootScreen screen = new BootScreen();
            DownloadScreen download = MobileApi.downloadScreen(
                presenter.logicalWidth(), presenter.logicalHeight());
            download.setTitle("Checking game files...");
            download.setNotice("Checking for updates...");
            screen.show(download);
            boot = screen;
            touch.setOverlay(screen);
            // The screen draws on its own thread while this thread goes on checking and syncing.
            new Thread(screen, "BootScreen").start();

            // When an update exists, boot stops here with UPDATING set, so startUpdate cannot open
            // a second flow, and the client is not started.
            Updater.Release release = updater.check();
            if (release != null)
            {
                UPDATING.set(true);
                screen.show(updatePanel(screen, release));
                return;
            }
            download.setNotice(null);
            // Syncs the real cache with progress on the same screen, then switches the cache
            // directory from bootstrap to it.
            new CacheSync(cache, screen).sync();
            useCache(cache);
            download.setTitle("Loading game...");
            download.setStep(0, "Starting up...");
            // Before each frame, mirrors the client's loading progress; client is null until
            // startClient, so early frames keep showing the starting-up step.
            screen.beforeFrame(() -> {
                Client c = client;
                if (c != null && c.loadingStep() != null)
                    download.setStep(c.loadingPercent(), c.loadingStep());
            });
            // Set before startClient, so the client's first frame finds the screen to close.
            loading = screen;
            startClient();
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
        catch (Throwable e)
        {
            // Any other failure is printed, and boot ends with the current screen left in place.
            e.printStackTrace();
        }
    }

    /**
     * Called for each client frame. The first one after boot nulls loading so finish runs once,
     * then clears sprite caches. The overlay is removed only if that screen is still the installed
     * one, since startUpdate may have replaced it.
     */
    static void clientFrame()
    {
        BootScreen done = loading;
        if (done != null)
        {
            loading = null;
            done.finish();
            MobileApi.clearSpriteCaches();
            if (boot == done)
            {
                boot = null;
                TouchBridge t = touch;
                if (t != null)
                    t.setOverlay(null);
            }
        }
        // the frame is presented here unless the host loop presents it itself
        if (!Host.looping)
            Host.present();
    }

    private static void useCache(File dir)
    {
        dir.mkdirs();
        // The property gets the path with a trailing slash, while RuneLite gets the directory
        // itself.
        System.setProperty("velnenia.cacheDir", dir.getAbsolutePath() + '/');
        RuneLite.setCacheDir(dir);
    }

    /**
     * Callbacks and size are set before the client is published; client is assigned before init,
     * so resize and the boot screen's progress hook can reach it while it loads.
     */
    private static void startClient()
    {
        Client c = new Client();
        c.setCallbacks(new AndroidCallbacks());
        c.setSize(presenter.logicalWidth(), presenter.logicalHeight());
        client = c;
        c.init();
        c.start();
    }

    /**
     * Skips the copy when .stamp already holds exactly the stamp string. The marker is written
     * only after every asset is copied, so an interrupted copy is redone on the next launch.
     */
    private static void extractBootstrap(AssetManager assets, File dir) throws IOException
    {
        String stamp = 11900 + "-release";
        File marker = new File(dir, ".stamp");
        if (marker.isFile() && stamp.equals(new String(Files.readAllBytes(marker.toPath()),
            StandardCharsets.UTF_8)))
            return;
        copyAssets(assets, "bootstrap", dir);
        try (OutputStream out = new FileOutputStream(marker))
        {
            out.write(stamp.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void copyAssets(AssetManager assets, String path, File target)
        throws IOException
    {
        // An asset path that lists no children is copied as a file; any other path is created as a
        // directory and walked recursively.
        String[] children = assets.list(path);
        if (children == null || children.length == 0)
        {
            target.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target))
            {
                byte[] buffer = new byte[16_384];
                int read;
                // read returns -1 at end of stream, which ends the loop.
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
            }
            return;
        }
        target.mkdirs();
        for (String child : children)
            copyAssets(assets, path + '/' + child, new File(target, child));
    }
}
