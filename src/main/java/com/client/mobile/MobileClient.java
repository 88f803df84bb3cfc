/*
 * Runs the mobile front end from the client tick. tick() forces resizable mode, feeds touch input
 * and tries any due session resume. It then runs the logged-in housekeeping (prompts, background
 * logout, hints) or the login-screen flow of account picker, login form and captcha pad. Static
 * fields hold the shared state: the one open panel, the hold menus, the resume schedule and the
 * cross-window heartbeat. The draw methods read that state each frame. connectionLost,
 * loginAccepted and visible move the resume state machine; the tap, press, drag and key entry
 * points route touches to the HUD, the menus or the open panel.
 */
package com.client.mobile;

import com.client.ChatMessage;
import com.client.Client;
import com.client.Rasterizer2D;
import com.client.Sprite;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.impl.RondacheSpecBar;
import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.graphics.panel.PanelHost;
import com.client.graphics.panel.Text;
import com.client.graphics.panel.Ui;
import com.client.mobile.panels.AccountPicker;
import com.client.mobile.panels.Backdrop;
import com.client.mobile.panels.CaptchaPad;
import com.client.mobile.panels.ChatHistory;
import com.client.mobile.panels.HotkeyEditor;
import com.client.mobile.panels.Hud;
import com.client.mobile.panels.HudHit;
import com.client.mobile.panels.HudState;
import com.client.mobile.panels.LoginForm;
import com.client.mobile.panels.LongPressMenu;
import com.client.mobile.panels.MobileSettingsPanel;
import com.client.mobile.panels.NumberPad;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Mobile control hub: the per-tick loop, the login flow, session resume, the
 * HUD and its panels. One static composition root driven from the client tick.
 */
public final class MobileClient {

    /** The single HUD instance. Created lazily because it reads {@link MobileMode}. */
    private static Hud hud;
    /**
     * One HudState, reused: drawHud overwrites its fields every frame and status() refreshes the
     * battery and network fields in place.
     */
    private static final HudState STATE = new HudState();
    /**
     * Counts drawOverlay calls; exposed to the package through frames().
     */
    private static int frames;
    /** True when the HUD's hotkey bar is collapsed behind its handle. */
    private static boolean collapsed;
    /** Whether the chat box is shown. */
    private static boolean chatOpen = true;

    /**
     * While set, worldAt reports no point on the game world and mouseArea skips the tab-interface
     * check.
     */
    public static boolean chatPointer;

    /**
     * Set on every logged-in tick so loginFlow can tell the first logged-out tick after a session
     * and reset the login screen once.
     */
    private static boolean wasLoggedIn;
    /**
     * Guards notifyHint so platform storage is consulted at most once per run.
     */
    private static boolean notifyHintChecked;
    /** The auto-logout delay last sent to the server. */
    private static int sentBackground;
    /**
     * Raised only for the length of one resume(); reconnecting() reads it together with resumeDue
     * and waitUntil.
     */
    private static volatile boolean resuming;
    /** Session token for instant resume. */
    private static volatile String token = "";

    /**
     * Storage key of the web build's resume flag: canResume treats the stored value "1" as a
     * session to resume, and forgetResume saves null under it.
     */
    public static final String RESUME_COOKIE = "resumeCookie";
    /**
     * Storage keys: the native resume token, the newline-joined remembered accounts, the time the
     * player went away, the native ownership flag and the one-time notification hint.
     */
    private static final String SECRET = "resume";
    private static final String ACCOUNTS = "mobile.accounts";
    private static final String AWAY_AT = "awayAt";
    private static final String OWNER = "session.owner";
    private static final String NOTIFY_HINT = "hint.notifications";

    /** Times of the last two resumes, to spot a session bouncing between windows. */
    private static final long[] resumed = new long[2];
    /**
     * A drop less than this after the older of the last two resumes counts as the session being
     * taken by another window.
     */
    private static final long TAKEN_MS = 30000L;
    /**
     * How long a window waits for another live window to release the session before it opens the
     * account picker.
     */
    private static final long WAIT_MS = 12000L;
    /**
     * Length of the MAC string: the two-character prefix plus fifteen hex digits.
     */
    private static final int MAC_LENGTH = 17;

    /**
     * Pixel sizes of the minimap, XP box, target box, one text line, side tab panel and its inset
     * interface, passed to the HUD's layout queries.
     */
    private static final int MAP_W = 249;
    private static final int MAP_H = 167;
    private static final int XP_BOX_W = 121;
    private static final int TARGET_W = 131;
    private static final int TARGET_H = 34;
    private static final int TEXT_H = 16;
    private static final int TAB_W = 207;
    private static final int TAB_H = 274;
    private static final int TAB_INSET = 7;
    private static final int INTERFACE_W = 190;
    private static final int INTERFACE_H = 261;

    private MobileClient() {}

    /**
     * Builds the HUD on first use and lays it out again on every call, so each caller sees
     * positions for the current canvas size.
     */
    static Hud hud() {
        if (hud == null) {
            hud = new Hud(MobileMode.hotkeys(), MobileMode.settings());
        }
        hud.layout(Client.canvasWidth, Client.canvasHeight);
        return hud;
    }

    static int frames() {
        return frames;
    }

    /** The active character, null on the login screen. */
    public static String loggedInName() {
        // Null both when logged out and when the player object is not there yet.
        return Client.loggedIn && Client.localPlayer != null
                ? Client.localPlayer.displayName : null;
    }

    /** Whether an interface window is open. */
    static boolean windowOpen() {
        // -1 means no interface is open.
        return Client.loggedIn && Client.openInterfaceID != -1;
    }

    /**
     * Cache for needsCloseButton: the window id last probed and whether it had its own close
     * control; -2 cannot equal an open id, which is never -1.
     */
    private static int ownCloseFor = -2;
    private static boolean ownClose;

    /**
     * Whether the open window lacks a close button of its own, so the HUD
     * supplies one. Probed from the live widget tree once per window.
     */
    private static boolean needsCloseButton() {
        // The probe runs once per window id; reopening the same id reuses the cached answer.
        int open = Client.openInterfaceID;
        if (!windowOpen()) {
            return false;
        }
        if (open != ownCloseFor) {
            ownCloseFor = open;
            // A panel hosted through PanelHost counts as having its own close, so the widget tree
            // is not walked for it.
            ownClose = PanelHost.of(open) != null || hasClose(widget(open), 0);
        }
        return !ownClose;
    }

    /**
     * Whether any widget under {@code rsi} offers to close the window: a close
     * action or a "Close" tooltip on a widget at most forty pixels square. The
     * size bound keeps full-screen backdrops from counting; the depth limit
     * only bounds the walk.
     */
    private static boolean hasClose(RSInterface rsi, int depth) {
        // Depth beyond 8 ends the walk with false, so a deeper close button is not found.
        if (rsi == null || depth > 8) {
            return false;
        }
        // toLowerCase makes "Close", "CLOSE" and "close window" all match the tooltip test.
        boolean x = rsi.atActionType == 3
                || (rsi.tooltip != null
                && rsi.tooltip.toLowerCase().startsWith("close"));
        // A close candidate with zero or negative size is skipped here, but its children are still
        // searched below.
        if (x && rsi.width > 0 && rsi.width <= 40 && rsi.height > 0 && rsi.height <= 40) {
            return true;
        }
        if (rsi.children != null) {
            for (int child : rsi.children) {
                if (hasClose(widget(child), depth + 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null for a missing cache, a negative id or one past its end, so callers can treat bad ids as
     * absent widgets.
     */
    private static RSInterface widget(int id) {
        RSInterface[] cache = RSInterface.interfaceCache;
        return cache == null || id < 0 || id >= cache.length ? null : cache[id];
    }

    /** Close the open window, as the HUD's close slot does. */
    static void closeWindow() {
        if (windowOpen()) {
            Client.instance.clearTopInterfaces();
        }
    }

    /** Ask the server to log us out. */
    static void requestLogout() {
        if (Client.loggedIn) {
            // Sends the game's button click 2458; the server then logs the player out.
            Client.instance.sendButtonClick(2458);
        }
    }

    /**
     * A stable fake MAC for logins on mobile, derived from the platform install
     * id. Empty if hashing is unavailable.
     */
    public static String macAddress() {
        // The digest depends only on the install id, so the same install always yields the same
        // string; a null id is hashed as an empty string.
        MobilePlatform platform = MobileMode.platform();
        String install = platform.installId();
        String mac = "";
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((install == null ? "" : install).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder("M-");
            // Digit i takes the high nibble of byte i/2 when i is even and the low nibble when
            // odd; digits are added until the length reaches 17, so fifteen digits come from the
            // first eight digest bytes.
            for (int i = 0; hex.length() < MAC_LENGTH; i++) {
                hex.append(Character.forDigit((digest[i / 2] >> (i % 2 == 0 ? 4 : 0)) & 0xF, 16));
            }
            mac = hex.toString();
        } catch (NoSuchAlgorithmException ignored) {
            // SHA-256 is mandatory in every Java runtime.
        }
        return mac;
    }

    /** Whether this is the browser build. */
    private static boolean web() {
        // The platform name decides every web-only branch below.
        return "web".equals(MobileMode.platform().name());
    }

    /** Remember this login so a drop can be resumed. */
    public static void resumeToken(String newToken) {
        // Outside mobile mode the token is not kept at all.
        if (!MobileMode.enabled()) {
            return;
        }
        token = newToken;
        MobilePlatform platform = MobileMode.platform();
        // Native builds also keep the token in secret storage so it outlives the process; the web
        // build relies on storeResumeToken and the cookie flag instead.
        if (!web()) {
            platform.saveSecret(SECRET, newToken);
        }
        platform.storeResumeToken(newToken);
    }

    /**
     * The saved resume token: always empty on web, otherwise the one in memory
     * or, failing that, the one in secret storage.
     */
    private static String storedToken() {
        if (web()) {
            return "";
        }
        String current = token;
        // The in-memory token wins; secret storage is read only while memory holds the empty
        // string, and may itself return null.
        return current.isEmpty() ? MobileMode.platform().loadSecret(SECRET) : current;
    }

    /** Platform-branched; see {@link #storedToken}. */
    private static boolean canResume() {
        if (web()) {
            // The web build resumes on a stored flag rather than a token it can read.
            return "1".equals(MobileMode.platform().load(RESUME_COOKIE));
        }
        String current = storedToken();
        return current != null && !current.isEmpty();
    }

    public static void serverLogout() {
        // A logout from the server ends any chance of resuming that session.
        forgetResume();
    }

    /** Drop the resume token, in memory and in storage. */
    private static void forgetResume() {
        token = "";
        MobilePlatform platform = MobileMode.platform();
        if (web()) {
            // Saving null clears the web flag; native builds delete the token from secret storage.
            platform.save(RESUME_COOKIE, null);
        } else {
            platform.deleteSecret(SECRET);
        }
    }

    /**
     * Storage keys for this window's id and for the shared heartbeat, plus the heartbeat period
     * and how fresh another window's beat must be to count.
     */
    public static final String TAB = "session.tab";
    private static final String ALIVE = "alive";
    private static String tabId;
    private static long lastBeat;
    private static final long BEAT_MS = 3000L;
    private static final long ALIVE_MS = 10000L;

    /** This window's identity against the browser's other windows. */
    private static String tabId() {
        // Reads the saved id first, so a reloaded window keeps its identity; only a missing or
        // empty value makes a new one.
        if (tabId == null) {
            MobilePlatform platform = MobileMode.platform();
            String stored = platform.load(TAB);
            if (stored == null || stored.isEmpty()) {
                // Masking with Long.MAX_VALUE clears the sign bit, so the base-36 id never starts
                // with a minus sign.
                stored = Long.toString(new Random().nextLong() & Long.MAX_VALUE, 36);
                platform.save(TAB, stored);
            }
            tabId = stored;
        }
        return tabId;
    }

    /** Keep this window marked alive while its game runs or a resume is pending. */
    private static void beat() {
        // Hidden windows stop beating, so after ALIVE_MS another window no longer sees this one as
        // alive.
        if (!web() || hiddenAt != 0) {
            return;
        }
        if (!Client.loggedIn && !resumeDue) {
            return;
        }
        long now = System.currentTimeMillis();
        // Writes at most every three seconds; the lastBeat <= now test forces a write when the
        // clock has moved behind the last beat.
        if (now - lastBeat < BEAT_MS && lastBeat <= now) {
            return;
        }
        lastBeat = now;
        // The beat is "id:millis", which aliveElsewhere splits at the last colon.
        MobileMode.platform().save(ALIVE, tabId() + ":" + now);
    }

    /** Whether some other window's beat is recent enough to trust. */
    private static boolean aliveElsewhere() {
        if (!web()) {
            return false;
        }
        String beat = MobileMode.platform().load(ALIVE);
        // Splitting at the last colon keeps the id intact even if it contained a colon.
        int at = beat == null ? -1 : beat.lastIndexOf(':');
        // An unreadable time parses to zero and is then far outside ALIVE_MS; Math.abs also
        // rejects beats stamped far in the future.
        return at >= 0
                && !beat.substring(0, at).equals(tabId())
                && Math.abs(System.currentTimeMillis() - parseTime(beat.substring(at + 1))) < ALIVE_MS;
    }

    /** Withdraw our beat, if the stored one is ours. */
    private static void clearAlive() {
        // Zeroing lastBeat lets the next beat() write at once instead of waiting out BEAT_MS.
        lastBeat = 0L;
        if (!web()) {
            return;
        }
        MobilePlatform platform = MobileMode.platform();
        String beat = platform.load(ALIVE);
        // Another window's beat is left alone, so withdrawing never erases a live owner's mark.
        if (beat != null && beat.startsWith(tabId() + ":")) {
            platform.save(ALIVE, null);
        }
    }

    /** Whether this window may resume the saved session. */
    private static boolean mayResume() {
        // Web windows may resume unless another window is beating; native ones only with the
        // ownership flag that loginAccepted sets and a takeover clears.
        return web()
                ? !aliveElsewhere()
                : "1".equals(MobileMode.platform().load(OWNER));
    }

    /** Runs one resume attempt, flagged as in progress while it runs. */
    private static void resume(Client client) {
        resuming = true;
        try {
            // The finally block lowers the flag even when the attempt throws, so reconnecting()
            // cannot stay stuck on it.
            attemptResume(client);
        } finally {
            resuming = false;
        }
    }

    /**
     * One resume attempt: checks for a taking window, paints the reconnect screen, tries the
     * token, and on failure either abandons the session or schedules the next try.
     */
    private static void attemptResume(Client client) {
        // Cleared first; only the retry branch at the end raises it again.
        resumeDue = false;
        if (aliveElsewhere()) {
            takenOver = true;
            giveUpResume();
            return;
        }
        // Painted before mobileResume so the reconnect screen shows while that call runs.
        drawReconnecting();
        String current = storedToken();
        // A successful resume returns here; loginAccepted, not this method, resets the resume
        // state.
        if (client.mobileResume(current == null ? "" : current)) {
            return;
        }
        int code = client.mobileLoginCode();
        // Codes 3 and 4 drop the saved token and stop; only code 3 also clears the client's login
        // error, so a code-4 message stays up.
        if (code == 3 || code == 4) {
            forgetResume();
            if (code == 3) {
                client.mobileClearLoginError();
            }
            giveUpResume();
            return;
        }
        // A code of zero or below has its error cleared before the retry is scheduled.
        if (code <= 0) {
            client.mobileClearLoginError();
        }
        long now = System.currentTimeMillis();
        // The wait grows with each failure and then stays at the last step: 2 s after the first, 5
        // s after the second, 10 s from the third on.
        long wait = RETRY_MS[Math.min(resumeFails, RETRY_MS.length - 1)];
        resumeFails++;
        // Code 6, or a retry that would land past the background limit, ends the resume.
        if (code == 6
                || now + wait >= dropAt + MobileMode.settings().backgroundMinutes * 60_000L) {
            giveUpResume();
            return;
        }
        resumeDue = true;
        resumeAt = now + wait;
    }

    /** Stop resuming and fall back to the logged-out screen. */
    private static void giveUpResume() {
        stopResume();
        // Tells the mode the player is logged out after the resume state is cleared.
        MobileMode.loggedOut();
    }

    /** Cancel any pending resume and reopen the picker. */
    private static void stopResume() {
        // Resets every resume field, drops the dimmed frame so the backdrop is drawn instead,
        // withdraws this window's beat and asks for the account picker.
        lastFrame = null;
        resumeDue = false;
        waitUntil = 0L;
        waitBeat = null;
        resumeFails = 0;
        pickerOpen = true;
        clearAlive();
    }

    /** Whether a saved session is being restored, so the login screen should not flash. */
    static boolean reconnecting() {
        // Any pending, running or waiting resume counts, but never while logged in.
        return (resumeDue || resuming || waitUntil != 0L) && !Client.loggedIn;
    }

    /** Kick off the platform auto-update for a stale client. */
    public static void clientOutdated() {
        MobilePlatform platform = MobileMode.platform();
        // Unlike the other platform calls here, this one tolerates a missing platform.
        if (platform != null) {
            platform.startUpdate();
        }
    }

    static void cancelResume() {
        // Does nothing unless a resume is pending, running or waiting.
        if (reconnecting()) {
            giveUpResume();
        }
    }

    static void sessionLogout() {
        // Logged in, the logout goes through the server; otherwise any resume is stopped and the
        // mode is told at once.
        if (Client.loggedIn) {
            requestLogout();
            return;
        }
        if (reconnecting()) {
            stopResume();
        }
        MobileMode.loggedOut();
    }

    static void hidden() {
        // A hidden window keeps a pending resume alive; with none pending it falls back to the
        // logged-out state.
        if (!Client.loggedIn && !reconnecting()) {
            MobileMode.loggedOut();
        }
    }

    public static void tick(Client client) {
        // Forces resizable frame mode once the client has loaded.
        if (Client.clientLoaded && !client.isResized()) {
            client.frameMode(true);
        }
        // Touch input is processed before the resume check and the login flow so those see this
        // tick's taps.
        TouchInput.process();
        // A resume runs only when due, on the login screen of a loaded client and once resumeAt
        // has passed.
        if (resumeDue && !Client.loggedIn && Client.clientLoaded && client.mobileOnLoginScreen()
                && System.currentTimeMillis() >= resumeAt) {
            resume(client);
            // A successful resume ends the tick, so the logged-in housekeeping waits until the
            // next one.
            if (Client.loggedIn) {
                return;
            }
        }
        if (Client.loggedIn) {
            String username = client.mobileUsername();
            // After login with no stored name, the login fields take the player's display name
            // with the current password, or an empty one.
            if ((username == null || username.isEmpty()) && Client.localPlayer != null
                    && Client.localPlayer.displayName != null) {
                client.mobileSetLogin(Client.localPlayer.displayName,
                        client.getPassword() == null ? "" : client.getPassword());
            }
            wasLoggedIn = true;
            notifyHint(client);
            prompts(client);
            background();
        } else {
            loginFlow(client);
        }
        // beat and status run on every tick that gets here, logged in or not.
        beat();
        status();
    }

    public static boolean connectionLost(Client client) {
        long now = System.currentTimeMillis();
        // The drop time anchors the background-delay limit in attemptResume, and resumeAt = now
        // makes the first attempt due at once.
        dropAt = now;
        resumeAt = now;
        resumeFails = 0;
        MobilePlatform platform = MobileMode.platform();
        // Also saved to storage, so a later window or run can read when the session went away.
        platform.save(AWAY_AT, String.valueOf(now));
        resumeDue = canResume();
        // A drop soon after an earlier resume, or another live window, means the session was taken.
        if (resumeDue && (web() && resumed[0] > 0L && now - resumed[0] < TAKEN_MS || aliveElsewhere())) {
            resumeDue = false;
            takenOver = true;
            if (!web()) {
                // Native builds give up ownership, so mayResume refuses this window until it logs
                // in again.
                platform.save(OWNER, null);
            }
        }
        if (!resumeDue) {
            lastFrame = null;
            MobileMode.loggedOut();
        } else {
            // With a resume pending, a dimmed copy of the current frame becomes the reconnect
            // background.
            lastFrame = dimmed(Client.rasterProvider != null ? Client.rasterProvider.pixels : null);
        }
        // Always false.
        return false;
    }

    /** A darkened copy of a frame, for the reconnect screen. */
    private static int[] dimmed(int[] pixels) {
        if (pixels == null) {
            return null;
        }
        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int colour = pixels[i];
            // Each channel becomes half minus an eighth of itself, about three eighths; the masks
            // keep shifted bits from leaking into the next channel. Example: a channel of 200
            // gives 100 - 25 = 75. Half is never below an eighth, so the subtraction never
            // borrows, and the top byte ends as zero.
            out[i] = (colour >> 1 & 0x7f7f7f) - (colour >> 3 & 0x1f1f1f);
        }
        return out;
    }

    public static boolean drawReconnectScreen() {
        // False when not reconnecting or when there is no raster to draw into.
        if (!reconnecting() || Client.rasterProvider == null) {
            return false;
        }
        Client.rasterProvider.setRaster();
        int[] pixels = Client.rasterProvider.pixels;
        int[] frame = lastFrame;
        // The saved frame is used only if its size still matches the raster; a resized canvas
        // falls back to the backdrop.
        if (frame != null && pixels != null && frame.length == pixels.length) {
            System.arraycopy(frame, 0, pixels, 0, pixels.length);
        } else {
            // The backdrop is drawn with 150 as its last argument; drawLoadingBackdrop uses 0.
            Backdrop.cover(MobileKit.of(canvas()), Client.canvasWidth, Client.canvasHeight, 150);
        }
        return true;
    }

    public static void drawLoadingBackdrop() {
        if (Client.rasterProvider == null) {
            return;
        }
        // Targets the raster provider before drawing the loading backdrop.
        Client.rasterProvider.setRaster();
        Backdrop.cover(MobileKit.of(canvas()), Client.canvasWidth, Client.canvasHeight, 0);
    }

    public static void loginAccepted(Client client, String username, String password, boolean wasResumed) {
        // Clears every login-screen state: picker, dimmed frame, error, captcha, hold menu, panel,
        // prompt flag, resume schedule and takeover flag.
        pickerOpen = false;
        lastFrame = null;
        loginError = null;
        shownCaptcha = null;
        miniOpen = false;
        panel = null;
        textPrompt = false;
        resumeDue = false;
        resumeFails = 0;
        takenOver = false;
        if (wasResumed) {
            // After a resume the client's open screens and its login error are cleared.
            client.mobileCloseAll();
            client.mobileClearLoginError();
            // resumed holds the last two resume times, older first; a fresh login clears both so
            // an earlier resume cannot trigger the takeover test.
            resumed[0] = resumed[1];
            resumed[1] = System.currentTimeMillis();
        } else {
            resumed[0] = 0L;
            resumed[1] = 0L;
        }
        MobilePlatform platform = MobileMode.platform();
        if (web()) {
            // Zeroing lastBeat makes beat() write at once, claiming the session for this window
            // immediately.
            lastBeat = 0L;
            beat();
        } else {
            // Native builds mark this install as the owner that mayResume checks.
            platform.save(OWNER, "1");
        }
        platform.hideKeyboard();
        // The server learns the current auto-logout delay on every login.
        sendBackground(MobileMode.settings().backgroundMinutes);
        // Only fresh logins with "remember" on and a non-empty name and password are saved; a
        // resumed session is not re-saved.
        if (!wasResumed && client.mobileRememberLogin() && username != null && !username.isEmpty()
                && password != null && !password.isEmpty()) {
            List<String> list = accounts();
            // Removing then inserting at the front keeps each name once, with the latest login
            // first.
            list.remove(username);
            list.add(0, username);
            platform.save(ACCOUNTS, String.join("\n", list));
            // Passwords sit in secret storage under "pw." plus the name, which pick and forget use
            // too.
            platform.saveSecret("pw." + username, password);
        }
    }

    /** Tell the server the auto-logout delay. */
    private static void sendBackground(int minutes) {
        // Recorded so settingsChanged sends again only when the delay really changes.
        sentBackground = minutes;
        // Frame 235 carrying the minutes as one unsigned byte.
        Client.stream.createFrame(235);
        Client.stream.writeUnsignedByte(minutes);
    }

    static void backToAccounts() {
        // Only acts while the login form is the open panel.
        if (!(panel instanceof LoginForm)) {
            return;
        }
        panel = null;
        loginError = null;
        pickerOpen = true;
        Client.instance.mobileClearLoginError();
        MobileMode.platform().hideKeyboard();
    }

    private static LoginForm loginForm(Client c) {
        // The fields read the client live on each call, so the form always shows the current name,
        // password, focus, remember flag and error.
        LoginForm.Fields fields = new LoginForm.Fields() {
            @Override
            public String username() {
                return c.mobileUsername();
            }

            @Override
            public String password() {
                return c.getPassword();
            }

            @Override
            public int focus() {
                return c.mobileLoginField();
            }

            @Override
            public boolean remember() {
                return c.mobileRememberLogin();
            }

            @Override
            public String message() {
                return loginError;
            }
        };
        // Choosing a field focuses it and shows the keyboard; submitting clears the shown error
        // before logging in; the back action returns to the picker.
        return new LoginForm(Client.canvasWidth, Client.canvasHeight, fields, field -> {
            c.mobileSetLoginField(field);
            MobileMode.platform().showKeyboard(false);
        }, c::mobileToggleRemember, () -> {
            loginError = null;
            c.mobileLogin();
        }, MobileClient::backToAccounts);
    }

    /**
     * Drives the login screen each logged-out tick: one reset after a session, then takeover
     * notice, waiting on another window, the first resume decision, captcha, and picker or form,
     * in that order.
     */
    private static void loginFlow(Client client) {
        if (wasLoggedIn) {
            wasLoggedIn = false;
            pickerOpen = true;
            MobileMode.settings().tapToDrop = false;
            miniOpen = false;
            panel = null;
            // A pending resume keeps this window's beat, so other windows still see the session
            // held; otherwise the beat is withdrawn.
            if (!resumeDue) {
                clearAlive();
            }
        }
        // Nothing else runs until the client is loaded on its login screen with no resume waiting
        // to fire.
        if (!Client.clientLoaded || !client.mobileOnLoginScreen() || resumeDue) {
            return;
        }
        // The takeover notice is shown once, on the login screen, with the picker reopened behind
        // it.
        if (takenOver) {
            takenOver = false;
            pickerOpen = true;
            client.mobileLoginError("Your character was opened in another window.");
        }
        // While waiting on another window, nothing below runs.
        if (waitUntil != 0L && waitOtherTab()) {
            return;
        }
        // The automatic resume decision is made once per run; later visits to the login screen go
        // straight to the panels.
        if (!resumeTried) {
            resumeTried = true;
            MobilePlatform platform = MobileMode.platform();
            if (canResume() && mayResume()) {
                dropAt = parseTime(platform.load(AWAY_AT));
                // resumeAt of zero makes the resume due on the next tick.
                resumeAt = 0L;
                resumeFails = 0;
                resumeDue = true;
                return;
            }
            // Reached on web when another window's beat blocks mayResume; the current beat is kept
            // to see whether it changes.
            if (web() && canResume()) {
                // Another window holds the session; wait to see whether it lets go.
                waitBeat = platform.load(ALIVE);
                waitUntil = System.currentTimeMillis() + WAIT_MS;
                return;
            }
            pickerOpen = true;
        }
        // A pending captcha takes over the panel until the client no longer offers one.
        Sprite captcha = client.mobileCaptcha();
        if (captcha != null) {
            if (!(panel instanceof CaptchaPad)) {
                panel = new CaptchaPad(Client.canvasWidth, Client.canvasHeight, captcha,
                        answer -> submitCaptcha(client, answer), () -> newCaptcha(client),
                        () -> cancelCaptcha(client));
            } else if (captcha != shownCaptcha) {
                ((CaptchaPad) panel).setCaptcha(captcha);
            }
            shownCaptcha = captcha;
            return;
        }
        // Once the captcha is gone its pad is closed before the picker and form decisions.
        if (panel instanceof CaptchaPad) {
            panel = null;
        }
        // The picker is hidden while the client shows an error screen, which lets the form show
        // the error instead.
        boolean showPicker = pickerOpen && !client.ErrorScreen;
        if (showPicker && panel == null) {
            panel = picker(client);
        } else if (!showPicker && panel instanceof AccountPicker) {
            panel = null;
        }
        // The form shows only when the picker is closed and the client reports its login form up.
        boolean showForm = !pickerOpen && client.mobileLoginFormShown();
        if (showForm && panel == null) {
            panel = loginForm(client);
        } else if (!showForm && panel instanceof LoginForm) {
            panel = null;
        }
        // The client's error message moves into loginError, stripped of tags, and is cleared from
        // the client so it is read only once.
        if (panel instanceof LoginForm && client.ErrorScreen) {
            loginError = tags(client.mobileLoginMessage());
            client.mobileClearLoginError();
            String username = client.mobileUsername();
            String password = client.getPassword();
            // With a name but no password, focus moves to field 1, the field pick also selects
            // when a password is missing.
            if (username != null && !username.isEmpty() && (password == null || password.isEmpty())) {
                client.mobileSetLoginField(1);
            }
        }
    }

    private static AccountPicker picker(Client client) {
        // Picking logs in with a saved password, forgetting removes an account, and the
        // new-account action clears the login fields, focuses field 0 and shows the keyboard.
        AccountPicker picker = new AccountPicker(Client.canvasWidth, Client.canvasHeight, accounts(),
                name -> pick(client, name), MobileClient::forget, () -> {
            pickerOpen = false;
            panel = null;
            loginError = null;
            client.mobileSetLogin("", "");
            client.mobileSetLoginField(0);
            MobileMode.platform().showKeyboard(false);
        });
        // Restores the scroll that forget kept, then clears it so only the next rebuild uses it.
        picker.scrollTo(pickerScroll);
        pickerScroll = 0;
        return picker;
    }

    /** The remembered account names, most recent first. */
    private static List<String> accounts() {
        String stored = MobileMode.platform().load(ACCOUNTS);
        List<String> list = new ArrayList<>();
        if (stored != null) {
            // Blank and padded lines are trimmed or skipped, so an empty or null value gives an
            // empty list.
            for (String name : stored.split("\n")) {
                if (!name.trim().isEmpty()) {
                    list.add(name.trim());
                }
            }
        }
        return list;
    }

    private static void pick(Client client, String name) {
        // Returns to the form if the login fails right away, with the password cleared on code 3
        // and field 1 focused; without a saved password the form opens with the name filled in.
        String password = MobileMode.platform().loadSecret("pw." + name);
        panel = null;
        loginError = null;
        if (password != null && !password.isEmpty()) {
            client.mobileSetLogin(name, password);
            // The saved password is used at once, with no form in between.
            client.login(name, password, false);
            if (!Client.loggedIn && client.ErrorScreen && client.mobileLoginFormShown()) {
                pickerOpen = false;
                if (client.mobileLoginCode() == 3) {
                    client.mobileSetLogin(name, "");
                }
                client.mobileSetLoginField(1);
            }
            return;
        }
        pickerOpen = false;
        client.mobileSetLogin(name, "");
        client.mobileSetLoginField(1);
        MobileMode.platform().showKeyboard(false);
    }

    private static void forget(String name) {
        MobilePlatform platform = MobileMode.platform();
        List<String> list = accounts();
        // Removing the name from the list, its saved password and the client's own copy forgets
        // the account everywhere.
        list.remove(name);
        platform.save(ACCOUNTS, String.join("\n", list));
        platform.deleteSecret("pw." + name);
        if (Client.instance != null) {
            Client.instance.mobileForgetPassword(name);
        }
        // Keeps the picker's scroll; clearing the panel makes loginFlow build a fresh picker next
        // tick.
        if (panel instanceof AccountPicker picker) {
            pickerScroll = picker.scroll();
        }
        panel = null;
    }

    /**
     * While another window holds the session: resume once it is gone, or give
     * up when its beat changes or the wait runs out. True while still waiting
     * or resuming.
     */
    private static boolean waitOtherTab() {
        MobilePlatform platform = MobileMode.platform();
        // The other window has gone: resume if a session is saved, otherwise stop waiting and open
        // the picker.
        if (!aliveElsewhere()) {
            waitUntil = 0L;
            waitBeat = null;
            if (!canResume()) {
                pickerOpen = true;
                return false;
            }
            dropAt = parseTime(platform.load(AWAY_AT));
            resumeAt = 0L;
            resumeFails = 0;
            // Schedules the resume exactly as loginFlow's first decision does, due at once.
            resumeDue = true;
            return true;
        }
        String beat = platform.load(ALIVE);
        // && binds tighter than ||. A beat that differs from the one seen when waiting began means
        // the other window is still writing, so this one gives up; so does reaching waitUntil, 12
        // s after the wait began.
        if (beat != null && !beat.equals(waitBeat) || System.currentTimeMillis() >= waitUntil) {
            waitUntil = 0L;
            waitBeat = null;
            pickerOpen = true;
            return false;
        }
        return true;
    }

    /**
     * Null or unparseable text gives zero, which later comparisons treat as long ago.
     */
    private static long parseTime(String text) {
        long time = 0L;
        if (text != null) {
            try {
                time = Long.parseLong(text.trim());
            } catch (NumberFormatException ignored) {
                // Unreadable times count as zero.
            }
        }
        return time;
    }

    private static void submitCaptcha(Client client, String answer) {
        // The answer goes into the client and the login is retried with the stored name and
        // password.
        client.mobileSetCaptcha(answer);
        client.login(client.mobileUsername(), client.getPassword(), false);
    }

    private static void cancelCaptcha(Client client) {
        // Cancelling clears the shown captcha and error and hides the keyboard; loginFlow rebuilds
        // the picker or form next tick.
        client.mobileCancelCaptcha();
        shownCaptcha = null;
        panel = null;
        loginError = null;
        MobileMode.platform().hideKeyboard();
    }

    private static void newCaptcha(Client client) {
        // An empty answer and a repeated login ask the server for a fresh captcha.
        client.mobileSetCaptcha("");
        client.mobileClearLoginError();
        client.login(client.mobileUsername(), client.getPassword(), false);
    }

    /** Once per install, tell the player notifications are blocked. */
    private static void notifyHint(Client client) {
        // Waits for a local player, then checks once per run; the stored hint makes it once per
        // install.
        if (notifyHintChecked || Client.localPlayer == null) {
            return;
        }
        notifyHintChecked = true;
        MobilePlatform platform = MobileMode.platform();
        if (platform.load(NOTIFY_HINT) == null && platform.notificationsBlocked()) {
            platform.save(NOTIFY_HINT, "1");
            client.pushMessage("Allow notifications to log out from the notification.");
        }
    }

    /** Open the number pad for amount prompts and the keyboard for text prompts. */
    private static void prompts(Client client) {
        String amountPrompt = client.mobileAmountPrompt();
        // With no amount prompt the post-submit wait resets and any open pad closes.
        if (amountPrompt == null) {
            amountWait = 0;
            if (panel instanceof NumberPad) {
                panel = null;
            }
        } else if (amountWait > 0) {
            // After an amount is sent, the pad stays shut for two ticks even if the prompt still
            // shows, giving the game time to take the simulated Enter.
            amountWait--;
        } else if (!(panel instanceof NumberPad)) {
            // 2147483647 is Integer.MAX_VALUE, the largest amount the pad takes.
            panel = new NumberPad(amountPrompt, 2147483647L, MobileClient::submitAmount,
                    MobileClient::cancelAmount);
        }
        boolean wantsText = client.mobileTextPrompt();
        // The keyboard is shown or hidden only when the text-prompt state changes, not on every
        // tick.
        if (wantsText && !textPrompt) {
            MobileMode.platform().showKeyboard(false);
        } else if (!wantsText && textPrompt) {
            MobileMode.platform().hideKeyboard();
        }
        textPrompt = wantsText;
    }

    private static void submitAmount(long amount) {
        // A zero or negative amount cancels instead of sending.
        if (amount <= 0L) {
            cancelAmount();
            return;
        }
        panel = null;
        amountWait = 2;
        // The amount is written as the input text and Enter (key 10) is pressed, as if typed.
        Client.instance.amountOrNameInput = String.valueOf(amount);
        TouchInput.pressKey(10);
    }

    private static void cancelAmount() {
        panel = null;
        // Clears the game's input dialog and marks the input as taken.
        Client.inputDialogState = 0;
        Client.inputTaken = true;
    }

    static void visible(boolean shown) {
        // On hiding, the time is kept for background() and beat(); the away time is stored only
        // for a live session.
        if (!shown) {
            hiddenAt = System.currentTimeMillis();
            if (Client.loggedIn) {
                MobileMode.platform().save(AWAY_AT, String.valueOf(hiddenAt));
            }
            return;
        }
        hiddenAt = 0L;
        lastBeat = 0L;
        // Coming back makes a pending resume due at once instead of waiting out its retry delay.
        if (resumeDue) {
            resumeAt = 0L;
        }
        Client c = Client.instance;
        if (c == null) {
            return;
        }
        // A session more than 150 ticks without a packet is dropped on return rather than left to
        // time out.
        if (Client.loggedIn && c.mobileTicksSincePacket() > STALE_TICKS) {
            c.dropClient();
        }
    }

    /** Log out once the app has been in the background past the configured delay. */
    private static void background() {
        if (hiddenAt == 0L) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: with a 5-minute delay, a window hidden at T asks for logout from T+300 s, then
        // again every 10 s while logged in and still hidden.
        if (now - hiddenAt >= MobileMode.settings().backgroundMinutes * 60000L
                && now - lastLogoutTry >= 10000L) {
            lastLogoutTry = now;
            requestLogout();
        }
    }

    /** Refresh battery and network state for the HUD every five seconds. */
    private static void status() {
        long now = System.currentTimeMillis();
        // Runs only with status icons enabled, refreshing at most every five seconds.
        if (MobileMode.settings().statusIcons && now - lastStatus >= 5000L) {
            lastStatus = now;
            MobilePlatform platform = MobileMode.platform();
            STATE.battery = platform.batteryPercent();
            STATE.charging = platform.charging();
            STATE.network = platform.network();
        }
    }

    /**
     * Vibration length in milliseconds by setting level; level 0 and anything out of range make no
     * vibration.
     */
    private static final int[] VIBRATION_MS = {0, 15, 30, 50};
    /**
     * Retry waits in milliseconds, indexed by the failure count in attemptResume.
     */
    private static final long[] RETRY_MS = {2000, 5000, 10000};
    /** Ticks without a packet after which a returning window drops the connection. */
    private static final int STALE_TICKS = 150;

    /** Ticks to wait before the number pad may reopen after an amount is sent. */
    private static int amountWait;
    private static boolean textPrompt;

    /** Whether camera zoom is locked. */
    static boolean zoomLocked;

    private static long lastStatus;
    private static long lastLogoutTry;

    /** Dimmed copy of the last frame, shown while reconnecting. */
    private static int[] lastFrame;

    /**
     * Colours for public, private and trade chat lines.
     */
    private static final int PUBLIC = 0x9FC6FF;
    private static final int PRIVATE = 0x5FE0E8;
    private static final int TRADE = 0xC88CFF;
    private static final Pattern TAGS =
            Pattern.compile("@cr\\d+@|@[a-z0-9]{3}@|<[^>]*>");

    /** The stream view each chat verb opens on, by menu row. */
    private static final int[] CHAT_VIEWS = {0, 5, 1, 2, 11, 3};
    /**
     * runMini acts on these rows by index, so reordering either verb list changes what each row
     * does.
     */
    private static final String[] MAIN_VERBS = {"Logout", "Mobile settings", "Hotkeys", "Cancel"};
    private static final String[] CHAT_VERBS =
            {"All", "Game", "Public", "Private", "Clan", "Trade", "Report", "Cancel"};

    /** The open panel, if any. */
    private static MobilePanel panel;

    /**
     * The hold menu: whether it is open, which verb list it shows, and where it was opened.
     */
    private static boolean miniOpen;
    private static String[] miniVerbs = MAIN_VERBS;
    private static int miniX;
    private static int miniY;

    /**
     * Asks the login flow to show the account picker.
     */
    private static boolean pickerOpen;
    /** The picker's scroll, kept while it is rebuilt. */
    private static int pickerScroll;

    /**
     * Set once the first login-screen resume decision is made.
     */
    private static boolean resumeTried;
    /** When the drop began, and when the next attempt is due. */
    private static long dropAt;
    private static long resumeAt;
    /**
     * Failures since the drop began; it picks the retry wait.
     */
    private static int resumeFails;
    private static volatile boolean resumeDue;
    /**
     * Zero when not waiting on another window, otherwise when that wait ends; waitBeat is the
     * other window's beat as first seen.
     */
    private static volatile long waitUntil;
    private static String waitBeat;
    /**
     * Zero while the window is visible, otherwise when it was hidden.
     */
    private static long hiddenAt;
    /** Whether the last drop's session was taken by another window. */
    private static boolean takenOver;
    /** Menu origin and content, for the in-game menu to draw and hit-test against. */
    private static int menuX; private static int menuY;
    private static int[] menuBox; private static String menuBoxKey;

    /** The captcha image the pad is showing. */
    private static Sprite shownCaptcha;

    /**
     * The error line the login form shows, already stripped of tags.
     */
    private static String loginError;

    static void loginTapped() {
        // Shows the keyboard only when no picker or panel is up.
        if (!pickerOpen && panel == null) {
            MobileMode.platform().showKeyboard(false);
        }
    }

    static void vibrate() {
        int level = MobileMode.settings().vibration;
        if (level > 0 && level < VIBRATION_MS.length) {
            MobileMode.platform().vibrate(VIBRATION_MS[level]);
        }
    }

    /** The minimap's left edge, for the engine to draw into and hit-test against. */
    public static int mapAreaX() {
        // Takes the x of the origin the HUD gives for a minimap of this size.
        return hud().minimapOrigin(MAP_W, MAP_H)[0];
    }

    /** Where the XP drops anchor. */
    public static int xpAnchorX() {
        return hud().xpAnchor(XP_BOX_W);
    }

    /** Where the entity target box draws. */
    public static int[] entityTargetAt() {
        return hud().targetSpot(TARGET_W);
    }

    /**
     * The shift that moves an interface's walkable content onto the free spot
     * the HUD leaves for it.
     */
    public static int[] walkableOverlayAt(RSInterface box) {
        // Starts inverted so the first visible child sets every edge; if none is found, left stays
        // above right and no shift is applied.
        int[] extent = {Integer.MAX_VALUE, Integer.MAX_VALUE,
            Integer.MIN_VALUE, Integer.MIN_VALUE};
        contentBounds(box, 0, 0, extent, 0);
        if (extent[0] > extent[2]) {
            return new int[] {0, 0};
        }
        int width = extent[2] - extent[0];
        // The shift moves the content's top-left corner onto the spot. Example: content starting
        // at (40, 20) and a spot at (300, 60) gives a shift of (260, 40).
        int[] spot = hud().overlaySpot(width, XP_BOX_W, TARGET_W, TARGET_H);
        return new int[] {spot[0] - extent[0], spot[1] - extent[1]};
    }

    /** Union of the visible content that decides where the overlay places an interface. */
    private static void contentBounds(RSInterface rsi, int ox, int oy,
                                      int[] extent, int depth) {
        // Stops at missing child arrays or beyond depth 8, like hasClose.
        if (rsi == null || rsi.children == null
            || rsi.childX == null || rsi.childY == null || depth > 8) {
            return;
        }
        // Uses the shortest of the three child arrays so mismatched lengths cannot index past an
        // end.
        int count = Math.min(rsi.children.length,
            Math.min(rsi.childX.length, rsi.childY.length));
        for (int i = 0; i < count; i++) {
            int childId = rsi.children[i];
            RSInterface child = childId >= 0 && childId < RSInterface.interfaceCache.length
                ? RSInterface.interfaceCache[childId] : null;
            // Hidden, invisible and hidden bounty children add nothing to the bounds.
            if (child == null || child.interfaceHidden || child.invisible
                || Client.hiddenBountyChild(childId)) {
                continue;
            }
            int x = ox + rsi.childX[i] + child.drawOffsetX;
            int y = oy + rsi.childY[i] + child.drawOffsetY;
            int width = child.width;
            int height = child.height;
            // Type 0 children are containers: only their children count, offset by the container's
            // position.
            if (child.type == 0) {
                contentBounds(child, x, y, extent, depth + 1);
                continue;
            }
            if (child.type == 4 && child.textDrawingAreas != null) {
                // Text is sized from its message rather than its declared box.
                if (child.message == null || child.message.isEmpty()) {
                    continue;
                }
                width = child.textDrawingAreas.getTextWidth(child.message);
                if (child.centerText) {
                    // Centred text is shifted by half the gap between its box and its width.
                    // Example: a 100-wide box and 60-wide text move it right by 20.
                    x += child.width / 2 - width / 2;
                }
                // Text is at least ascent + 3 pixels tall, however small its declared box.
                height = Math.max(height, child.textDrawingAreas.ascent + 3);
            }
            // Zero or negative sizes, including empty text boxes, add nothing.
            if (width <= 0 || height <= 0) {
                continue;
            }
            extent[0] = Math.min(extent[0], x);
            extent[1] = Math.min(extent[1], y);
            extent[2] = Math.max(extent[2], x + width);
            extent[3] = Math.max(extent[3], y + height);
        }
    }

    /** Where the broadcast notice draws, clear of the HUD. */
    public static int[] broadcastAt(int width) {
        // The broadcast and the tooltip ask for the same one-line spot, differing only in the last
        // flag.
        return hud().clearSpot(width, TEXT_H, true);
    }

    /** Where the tooltip draws, clear of the HUD. */
    public static int[] tooltipAt(int width) {
        return hud().clearSpot(width, TEXT_H, false);
    }

    /** The open side tab, or -1 when none shows. */
    private static int openTab() {
        // || binds looser than &&: a tab shows when the client's mobile tab interface differs from
        // the current tab's id, or when tab components are shown for a tab with an interface.
        return Client.instance.mobileTabInterface() != Client.tabInterfaceIDs[Client.tabID]
            || Client.showTabComponents && Client.tabInterfaceIDs[Client.tabID] > 0 ? Client.tabID : -1;
    }

    public static int windowShift() {
        // No shift outside mobile mode, when logged out, or with no tab open.
        if (!MobileMode.enabled() || !Client.loggedIn) {
            return 0;
        }
        int[] tab = tabOrigin();
        int centre = Client.canvasWidth / 2;
        // The window spans from 355 left of centre to 161 right of it, and the HUD shifts it away
        // from the tab panel.
        return tab == null ? 0 : hud().windowShift(centre - 355, centre + 161, tab[0], TAB_W);
    }

    private static int[] tabOrigin() {
        return openTab() < 0 ? null : hud().tabPanelOrigin(TAB_W, TAB_H);
    }

    /** The tab interface's origin if a point lands inside it, else null. */
    public static int[] tabInterfaceAt(int x, int y) {
        int[] tab = tabOrigin();
        if (tab == null) {
            return null;
        }
        // The interface sits 7 pixels inside the panel. Example: a panel at (600, 100) gives an
        // interface from (607, 107) to (797, 368).
        int left = tab[0] + TAB_INSET;
        int top = tab[1] + TAB_INSET;
        return MobileKit.inside(left, top, INTERFACE_W, INTERFACE_H, x, y) ? new int[] {left, top} : null;
    }

    /**
     * Map a screen point in the HUD's chat bounds to chatbox space while the
     * game's chatbox takes input. With {@code clamp}, points outside are pulled
     * to the edge instead of rejected.
     */
    static int[] chatToChatbox(int x, int y, boolean clamp) {
        // Null unless logged in with the game's chatbox taking input.
        if (!Client.loggedIn || !Client.instance.mobileChatboxBusy()) {
            return null;
        }
        int[] box = hud().chatBounds();
        if (!clamp && !MobileKit.inside(box, x, y)) {
            return null;
        }
        // Scales the point from the HUD's chat bounds into the 519x165 chatbox at the bottom of
        // the canvas. Example: bounds (10, 300, 260, 82) on a 600-high canvas map (140, 341) to
        // (259, 517).
        int cx = (x - box[0]) * CHATBOX_W / box[2];
        int cy = Client.canvasHeight - CHATBOX_H + (y - box[1]) * CHATBOX_H / box[3];
        // Clamped so even pulled points land on a real chatbox pixel.
        return new int[] {Math.max(0, Math.min(CHATBOX_W - 1, cx)),
            Math.max(Client.canvasHeight - CHATBOX_H, Math.min(Client.canvasHeight - 1, cy))};
    }

    /** Whether a screen point lands on the game world. */
    public static boolean worldAt(Client client, int x, int y) {
        // Each test below keeps a touch off the world: the chat pointer, any HUD element, the busy
        // chat area and the open tab panel.
        if (chatPointer) {
            return false;
        }
        if (hud().covers(x, y)) {
            return false;
        }
        if (client.mobileChatboxBusy() && MobileKit.inside(hud().chatBounds(), x, y)) {
            return false;
        }
        int[] tab = tabOrigin();
        return tab == null || MobileKit.inside(tab[0], tab[1], TAB_W, TAB_H, x, y) == false;
    }

    /**
     * Whether the game's own mouse handling should see a point: always when
     * logged out or a fullscreen interface is up, on the tab interface, and
     * inside the open interface window.
     */
    static boolean mouseArea(int x, int y) {
        Client c = Client.instance;
        // Logged out or under a fullscreen interface, every point goes to the game.
        if (!Client.loggedIn || c.fullscreenInterfaceID != -1) {
            return true;
        }
        if (!chatPointer && tabInterfaceAt(x, y) != null) {
            return true;
        }
        // The interface window is 516x338, starting 355 left of and 230 above the canvas centre,
        // moved by the same shift the HUD applies.
        int left = Client.canvasWidth / 2 - 355 + windowShift();
        int top = Client.canvasHeight / 2 - 230;
        return Client.openInterfaceID != -1
            && MobileKit.inside(left, top, 516, 338, x, y);
    }

    /** Whether a point lands on the mobile HUD. */
    static boolean hudAt(int x, int y) {
        // Any HUD element under the point counts, but only when logged in.
        return Client.loggedIn && hud().hit(x, y) != null;
    }

    private static void openMini(String[] verbs, int x, int y) {
        // The verb list is kept by reference; runMini tells the chat menu from the main one by
        // identity.
        miniVerbs = verbs;
        miniOpen = true;
        miniX = x;
        miniY = y;
    }

    /** A HUD tap: fires whatever element is under it. */
    static void tapHud(int x, int y) {
        if (!Client.loggedIn) {
            return;
        }
        // Nothing happens unless an element is under the tap.
        HudHit hit = hud().hit(x, y);
        if (hit == null) {
            return;
        }
        MobilePlatform platform = MobileMode.platform();
        switch (hit.kind) {
            case MENU -> openMini(MAIN_VERBS, x, y);
            case CLOSE_WINDOW -> closeWindow();
            case SETUP_CHIP -> {
                MobileMode.hotkeys().nextSetup();
                // The setup change is saved right away.
                MobileMode.hotkeys().save(platform);
            }
            case HOTKEY -> run(MobileMode.hotkeys().get(hit.index));
            case TAB -> toggleTab(hit.index);
            case HANDLE -> collapsed = !collapsed;
            case CHAT_TYPE -> {
                chatOpen = true;
                platform.showKeyboard(false);
            }
            case CHAT_TOGGLE -> chatOpen = !chatOpen;
            case CHAT_AREA -> {
                // A tap on the chat input line shows the keyboard; elsewhere in the chat area it
                // opens the chat history panel.
                if (hud().chatInputAt(y)) {
                    platform.showKeyboard(false);
                    break;
                }
                // The history panel reads chatLines through a supplier, so it follows chat as it
                // is rebuilt.
                panel = new ChatHistory(() -> chatLines, MobileClient::closePanel);
            }
            default -> {}
        }
    }

    /**
     * A HUD long press: the chat toggle opens the chat filters, the first
     * hotkey cycles the setup.
     */
    static boolean longPressHud(int x, int y) {
        if (!Client.loggedIn) {
            return false;
        }
        // Returns true only when the press was used, so the caller can handle it otherwise.
        HudHit hit = hud().hit(x, y);
        if (hit == null) {
            return false;
        }
        if (hit.kind == HudHit.Kind.CHAT_TOGGLE) {
            openMini(CHAT_VERBS, x, y);
            return true;
        }
        // Only slot 0 cycles setups on a long press; other hotkeys do nothing.
        if (hit.kind == HudHit.Kind.HOTKEY && hit.index == 0) {
            MobileMode.hotkeys().nextSetup();
            MobileMode.hotkeys().save(MobileMode.platform());
            return true;
        }
        return false;
    }

    /** Open a side tab, or close it when that tab is already open. */
    private static void toggleTab(int side) {
        // Invalid indexes and tabs without an interface are ignored.
        if (side < 0 || side >= Client.tabInterfaceIDs.length
            || Client.tabInterfaceIDs[side] <= 0) {
            return;
        }
        // Tapping the open tab hides the tab panel; any other tab is switched to and shown.
        if (Client.showTabComponents && Client.tabID == side) {
            Client.showTabComponents = false;
            return;
        }
        Client.setTab(side);
        Client.showTabComponents = true;
    }

    /** Act on one hotkey slot. */
    private static void run(HotkeyAction action) {
        Client c = Client.instance;
        MobileSettings settings = MobileMode.settings();
        // Actions not matched here are tab buttons, opened through their side icon.
        switch (action) {
            case NONE -> {}
            case KEYBOARD -> {
                chatOpen = true;
                MobileMode.platform().showKeyboard(false);
            }
            case SPECIAL_ATTACK -> c.toggleSpecialAttack();
            case QUICK_PRAYER -> c.toggleQuickPrayers();
            case RUN -> c.toggleRun();
            case DROP_MODE -> {
                settings.tapToDrop = !settings.tapToDrop;
                c.pushMessage(settings.tapToDrop ? "Tap-to-drop is on." : "Tap-to-drop is off.");
            }
            case ZOOM_LOCK -> {
                zoomLocked = !zoomLocked;
                c.pushMessage(zoomLocked ? "Zoom is locked." : "Zoom is unlocked.");
            }
            default -> toggleTab(action.sideIcon());
        }
    }

    /** Act on a hold-menu choice by its row. */
    private static void runMini(int row) {
        // The menu closes before acting, so any choice, even an outside tap at row -1, dismisses
        // it.
        miniOpen = false;
        if (miniVerbs == CHAT_VERBS) {
            if (row >= 0 && row < CHAT_VIEWS.length) {
                Client.instance.mobileSetChatView(CHAT_VIEWS[row]);
                chatOpen = true;
            } else if (row == CHAT_VIEWS.length) {
                Client.instance.mobileOpenReport();
            }
            return;
        }
        // Main menu rows follow MAIN_VERBS: Logout, Mobile settings, Hotkeys; row 3, Cancel, does
        // nothing.
        switch (row) {
            case 0 -> requestLogout();
            case 1 -> panel = new MobileSettingsPanel(MobileMode.settings(),
                MobileClient::settingsChanged, MobileClient::closePanel);
            case 2 -> panel = new HotkeyEditor(MobileMode.hotkeys(),
                MobileMode.platform(), MobileClient::closePanel);
            default -> {}
        }
    }

    private static void closePanel() {
        panel = null;
    }

    private static void settingsChanged(MobileSettings settings) {
        // Every change is saved; the server hears of a new background delay only while logged in
        // and only when it differs.
        settings.save(MobileMode.platform());
        if (Client.loggedIn && settings.backgroundMinutes != sentBackground) {
            sendBackground(settings.backgroundMinutes);
        }
    }

    /** Whether a panel is open. */
    static boolean panelOpen() {
        return panel != null;
    }

    /**
     * Where a panel is drawn: login-screen panels at the origin, the number pad
     * at the bottom right, the rest centred.
     */
    private static int[] place(MobilePanel target) {
        // Gives the top-left corner where a panel draws; taps, presses and drags are shifted by it
        // into panel space.
        int screenWidth = Client.canvasWidth;
        int screenHeight = Client.canvasHeight;
        if (target instanceof AccountPicker || target instanceof CaptchaPad
            || target instanceof LoginForm) {
            return new int[] {0, 0};
        }
        if (target instanceof NumberPad) {
            // The pad sits 8 pixels from the right and bottom, but its x never goes past 576.
            // Example: a 200-wide pad on a 1000-wide canvas gives min(576, 792) = 576; on a
            // 700-wide one, 492.
            return new int[] {Math.max(0, Math.min(576, screenWidth - target.width() - 8)),
                Math.max(0, screenHeight - 8 - target.height())};
        }
        return new int[] {(screenWidth - target.width()) / 2,
            (screenHeight - target.height()) / 2};
    }

    static void tapPanel(int x, int y) {
        MobilePanel target = panel;
        if (target == null) {
            return;
        }
        int[] at = place(target);
        boolean consumed = target.tap(x - at[0], y - at[1]);
        // If the tap's own handler already replaced or closed the panel, nothing else is done.
        if (!consumed && panel == target) {
            // An unused tap cancels the number pad's amount and closes other panels, but
            // login-screen panels stay open.
            if (target instanceof NumberPad) {
                cancelAmount();
            } else if (!(target instanceof AccountPicker || target instanceof CaptchaPad
                || target instanceof LoginForm)) {
                panel = null;
            }
        }
    }

    static void pressPanel(int x, int y) {
        if (panel instanceof AccountPicker picker) {
            int[] at = place(panel);
            picker.press(x - at[0], y - at[1]);
        } else if (panel instanceof ChatHistory history) {
            int[] at = place(panel);
            history.press(x - at[0], y - at[1]);
        }
    }

    static void dragPanel(int x, int y) {
        if (panel instanceof MobileSettingsPanel settings) {
            int[] at = place(panel);
            settings.drag(x - at[0], y - at[1]);
        } else if (panel instanceof AccountPicker picker) {
            int[] at = place(panel);
            picker.drag(x - at[0], y - at[1]);
        } else if (panel instanceof ChatHistory history) {
            int[] at = place(panel);
            history.drag(x - at[0], y - at[1]);
        }
    }

    /** Type a character into the open panel, if it takes text. */
    static boolean typePanel(char c) {
        if (panel instanceof NumberPad pad) {
            pad.type(c);
            return true;
        }
        if (panel instanceof CaptchaPad pad) {
            pad.type(c);
            return true;
        }
        // A hotkey editor takes text only while renaming.
        if (!(panel instanceof HotkeyEditor editor) || !editor.renaming()) {
            return false;
        }
        ((HotkeyEditor) panel).type(c);
        return true;
    }

    /** Enter (10) and backspace (8) for the panel that takes text. */
    static boolean keyPanel(int code) {
        // Only Enter and backspace are handled; any other code returns false for the game to
        // handle.
        boolean enter = code == 10;
        if (!enter && code != 8) {
            return false;
        }
        if (panel instanceof NumberPad pad) {
            if (enter) { pad.enter(); } else { pad.backspace(); }
            return true;
        }
        if (panel instanceof CaptchaPad pad) {
            if (enter) { pad.enter(); } else { pad.backspace(); }
            return true;
        }
        if (!(panel instanceof HotkeyEditor editor) || !editor.renaming()) {
            return false;
        }
        if (enter) { editor.enter(); } else { editor.backspace(); }
        return true;
    }

    static boolean menuShown() {
        // && binds tighter than ||: the hold menu counts on its own, the game menu only while
        // logged in.
        return miniOpen || Client.loggedIn && Client.instance.menuOpen;
    }

    static void menuFinger(int x, int y) {
        menuX = x;
        menuY = y;
        // A new finger position drops the cached bounds so menuBox lays the menu out again.
        menuBox = null;
    }

    private static int[] menuBox(String[][] rows) {
        // The bounds are rebuilt when the canvas size, options or targets change; otherwise the
        // cached box is reused.
        String key = Client.canvasWidth + "," + Client.canvasHeight + "," + Arrays.toString(rows[0])
            + Arrays.toString(rows[1]);
        if (menuBox == null || !key.equals(menuBoxKey)) {
            menuBoxKey = key;
            // Laid out from the finger position and the canvas, avoiding the areas the HUD reports
            // as blocked.
            menuBox = LongPressMenu.bounds(menuX, menuY, rows[0], rows[1],
                Client.canvasWidth, Client.canvasHeight, hud().blocked());
        }
        return menuBox;
    }

    private static int[] miniBox() {
        // Not cached; laid out anew on each draw and tap with no blocked areas.
        return LongPressMenu.bounds(miniX, miniY, miniVerbs, null,
            Client.canvasWidth, Client.canvasHeight, null);
    }

    static void tapMenu(int x, int y) {
        if (miniOpen) {
            runMini(LongPressMenu.rowAt(miniBox(), miniVerbs.length, x, y));
            return;
        }
        Client c = Client.instance;
        String[][] rows = menuRows(c);
        // A tap outside any row closes the menu.
        int row = LongPressMenu.rowAt(menuBox(rows), rows[0].length, x, y);
        if (row < 0) {
            c.menuOpen = false;
        } else {
            // Rows run top first while menu entries are indexed bottom up. Example: with 4
            // entries, row 0 picks entry 3.
            c.mobilePickMenu(c.menuActionRow - 1 - row);
        }
    }

    static boolean pickOption(String wanted) {
        Client c = Client.instance;
        // Scans from the top row down and picks the first option that matches ignoring case, tags
        // and padding.
        for (int i = c.menuActionRow - 1; i >= 0; i--) {
            if (wanted.equalsIgnoreCase(tags(c.mobileMenuOption(i)).trim())) {
                c.mobilePickMenu(i);
                return true;
            }
        }
        return false;
    }

    /** The menu as options, stripped targets and raw targets, top row first. */
    private static String[][] menuRows(Client c) {
        int n = c.menuActionRow;
        String[] options = new String[n];
        String[] targets = new String[n];
        String[] rawTargets = new String[n];
        for (int i = 0; i < n; i++) {
            // Reverses the game's order so index 0 is the top row; a target that is null or the
            // text "null" shows as empty.
            int displayRow = n - 1 - i;
            options[i] = tags(c.mobileMenuOption(displayRow)).trim();
            String raw = c.mobileMenuTarget(displayRow);
            rawTargets[i] = raw;
            targets[i] = raw != null && !"null".equalsIgnoreCase(raw) ? tags(raw).trim() : "";
        }
        return new String[][] {options, targets, rawTargets};
    }

    /** The colour a menu target renders in, recovered from its server tags. */
    private static int tagColour(String raw) {
        // Returns the default gold for null, unparseable or untagged targets.
        if (raw == null) {
            return 0xF2C45A;
        }
        int col = raw.indexOf("<col=");
        int cr = raw.indexOf('@');
        // A col tag wins when it comes before the first '@'. Example: "<col=ff0000>Goblin" gives
        // 0xff0000; without a closing '>' the parse throws and gives gold.
        if (col >= 0 && (cr < 0 || col < cr)) {
            int end = raw.indexOf('>', col);
            try {
                return Integer.parseInt(raw.substring(col + 5, end), 16);
            } catch (RuntimeException ignored) {
                return 0xF2C45A;
            }
        }
        // An '@' code must be three characters closed by another '@', read from the first '@'.
        if (cr < 0 || cr + 4 >= raw.length() || raw.charAt(cr + 4) != '@') {
            return 0xF2C45A;
        }
        return switch (raw.substring(cr + 1, cr + 4)) {
            case "red" -> 0xff0000;
            case "gre" -> 0x00ff00;
            case "cya" -> 0x00ffff;
            case "mag" -> 0xff00ff;
            case "whi" -> 0xffffff;
            case "lre" -> 0xff9040;
            case "or1" -> 0xffb000;
            case "or2" -> 0xff9040;
            case "or3" -> 0xff7000;
            case "gr1" -> 0xc0ff00;
            case "gr2" -> 0x80ff00;
            case "gr3" -> 0x40ff00;
            default -> 0xF2C45A;
        };
    }

    private static String tags(String text) {
        // Null becomes the empty string, so callers can trim without a null check.
        return text == null ? "" : TAGS.matcher(text).replaceAll("");
    }

    private static Canvas canvas() {
        // Resets the drawing area to full size first, so the canvas spans the whole raster.
        Rasterizer2D.defaultDrawingAreaSize();
        return new Canvas(Rasterizer2D.pixels, Rasterizer2D.width,
            Rasterizer2D.leftX, Rasterizer2D.topY, Rasterizer2D.bottomX, Rasterizer2D.bottomY);
    }

    public static void drawHud(Client client) {
        Hud controls = hud();
        client.mobileDrawMinimap();
        boolean input = client.mobileChatboxBusy();
        // The HUD state is filled in again each frame from the live client and the local flags.
        STATE.openTab = openTab();
        STATE.extraTab = Client.tabInterfaceIDs[13] > 0;
        STATE.collapsed = collapsed;
        // Chat shows whenever the chatbox takes input, even if the player closed it.
        STATE.chatOpen = chatOpen || input;
        STATE.showStatus = MobileMode.settings().statusIcons;
        STATE.windowOpen = needsCloseButton();
        STATE.windowShift = windowShift();
        STATE.chatLines = chat(client);
        STATE.inputLine = Client.inputString;
        controls.draw(canvas(), STATE);
        // The offhand's charge bar under the special attack hotkey while config 16438 gives a mode.
        for (int i = 0; i < 5 && RondacheSpecBar.mode() != RondacheSpecBar.MODE_NONE; i++) {
            if (MobileMode.hotkeys().get(i) == HotkeyAction.SPECIAL_ATTACK) {
                int[] cell = controls.hotkey(i);
                // drawOrbBar puts its 33-wide bar 29 below the y it is given: here, right under the cell.
                RondacheSpecBar.drawOrbBar(cell[0] + (cell[2] - 33) / 2, cell[1] + cell[3] - 29);
            }
        }
        // The tab panel draws after the HUD, at the origin the HUD gives.
        int[] tab = tabOrigin();
        if (tab != null) {
            client.mobileDrawTabPanel(tab[0], tab[1]);
        }
        if (input) {
            drawChatbox(client, controls.chatBounds());
        }
    }

    /**
     * The game's chatbox size, which chatToChatbox and drawChatbox scale between.
     */
    private static final int CHATBOX_W = 519;
    private static final int CHATBOX_H = 165;

    /**
     * The captured chatbox, reused each frame.
     */
    private static int[] chatbox = new int[CHATBOX_W * CHATBOX_H];

    /** Screen pixels under the chatbox, kept while it renders. */
    private static int[] chatSaved = new int[CHATBOX_W * CHATBOX_H];

    private static void drawChatbox(Client client, int[] box) {
        int[] screen = Rasterizer2D.pixels;
        int width = Rasterizer2D.width;
        int top = Client.canvasHeight - CHATBOX_H;
        // On a canvas narrower than 519 only the visible width is copied.
        int saved = Math.min(CHATBOX_W, width);
        /*
         * The game draws its chatbox at a fixed 519x165 at the bottom of the
         * screen. It is captured there, the screen underneath restored, and the
         * capture box-filtered into the HUD's chat bounds.
         */
        if (screen == null || top < 0 || box[2] <= 0 || box[3] <= 0) {
            return;
        }
        // The screen under the chatbox is saved before the game draws over it.
        for (int y = 0; y < CHATBOX_H; y++) {
            System.arraycopy(screen, (top + y) * width, chatSaved, y * CHATBOX_W, saved);
        }
        client.mobileDrawChatbox();
        Rasterizer2D.defaultDrawingAreaSize();
        // Each row of the drawn chatbox is captured and the saved pixels put back, so the fixed
        // chatbox leaves no trace.
        for (int y = 0; y < CHATBOX_H; y++) {
            int row = (top + y) * width;
            System.arraycopy(screen, row, chatbox, y * CHATBOX_W, saved);
            System.arraycopy(chatSaved, y * CHATBOX_W, screen, row, saved);
        }
        for (int y = 0; y < box[3]; y++) {
            int py = box[1] + y;
            // Rows and columns off the canvas are skipped.
            if (py < 0 || py >= Client.canvasHeight) {
                continue;
            }
            // Each target pixel averages the source rectangle it covers, at least one pixel in
            // each direction. Example: bounds 173 wide and 55 high average a 3x3 block of the
            // 519x165 capture.
            int sy0 = y * CHATBOX_H / box[3];
            int sy1 = Math.max(sy0 + 1, (y + 1) * CHATBOX_H / box[3]);
            for (int x = 0; x < box[2]; x++) {
                int px = box[0] + x;
                if (px < 0 || px >= width) {
                    continue;
                }
                int sx0 = x * CHATBOX_W / box[2];
                int sx1 = Math.max(sx0 + 1, (x + 1) * CHATBOX_W / box[2]);
                int red = 0;
                int green = 0;
                int blue = 0;
                int count = 0;
                for (int sy = sy0; sy < sy1; sy++) {
                    for (int sx = sx0; sx < sx1; sx++) {
                        int colour = chatbox[sy * CHATBOX_W + sx];
                        red += colour >> 16 & 0xFF;
                        green += colour >> 8 & 0xFF;
                        blue += colour & 0xFF;
                        count++;
                    }
                }
                // The average is written with a zero top byte.
                screen[py * width + px] = (red / count) << 16
                    | (green / count) << 8 | blue / count;
            }
        }
    }

    /** Draws the reconnect line, or the menus and the open panel, over the frame. */
    public static void drawOverlay(Client client) {
        // Counted before any early return, so every overlay call adds one.
        frames++;
        // While reconnecting only the banner is drawn; menus and panels wait.
        if (reconnecting()) {
            drawReconnectingLine(canvas());
            return;
        }
        // With no menu or panel there is nothing to draw, so no canvas is made.
        if (!miniOpen && panel == null
            && (!Client.loggedIn || !client.menuOpen)) {
            return;
        }
        Canvas canvas = canvas();
        if (Client.loggedIn && client.menuOpen) {
            String[][] rows = menuRows(client);
            int[] colours = new int[rows[2].length];
            // Colours come from the raw targets before their tags are stripped.
            for (int i = 0; i < colours.length; i++) {
                colours[i] = tagColour(rows[2][i]);
            }
            LongPressMenu.draw(canvas, menuBox(rows), menuX, menuY, rows[0], rows[1], colours);
        }
        if (miniOpen) {
            LongPressMenu.draw(canvas, miniBox(), miniX, miniY, miniVerbs, null, null);
        }
        // The panel draws last, over both menus.
        MobilePanel target = panel;
        if (target != null) {
            int[] at = place(target);
            target.draw(canvas, at[0], at[1]);
        }
    }

    /** Paints the reconnect screen immediately. */
    private static void drawReconnecting() {
        if (Client.rasterProvider == null) {
            return;
        }
        // Without a reconnect screen to draw, the raster is still targeted so the banner has
        // somewhere to go.
        if (!drawReconnectScreen()) {
            Client.rasterProvider.setRaster();
        }
        drawReconnectingLine(canvas());
        // Pushes the frame out at once instead of waiting for the next draw.
        Client.rasterProvider.drawFull(0, 0);
    }

    /** The reconnect banner, centred at the top. */
    private static void drawReconnectingLine(Canvas canvas) {
        MobileKit panels = MobileKit.of(canvas);
        // A 160x24 banner, 8 pixels from the top, centred horizontally.
        int left = Client.canvasWidth / 2 - 80;
        panels.glass(left, 8, 160, 24);
        panels.label("Reconnecting...", 0xE9DCC0, Ui.RSB, left, 8, 160, 24);
    }


    /**
     * Change key for the chat cache: the first message object, its text and the view; chatLines
     * holds the lines last built.
     */
    private static ChatMessage chatHead;
    private static String chatHeadText;
    private static int chatView = -1;
    private static List<Text> chatLines = new ArrayList<>();
    private static final int CHAT_LINES = 100;

    /** The chat lines for the current view, newest last; rebuilt only when chat changes. */
    private static List<Text> chat(Client client) {
        ChatMessage[] messages = client.chatMessages;
        ChatMessage head = messages == null ? null : messages[0];
        String text = head == null ? null : head.getMessage();
        int view = client.chatTypeView;
        // Rebuilds when the first message changes object or text, or when the view changes; any
        // other change to the array does not trigger a rebuild.
        if (head != chatHead || view != chatView
            || (text == null ? chatHeadText != null : !text.equals(chatHeadText))) {
            chatHead = head;
            chatHeadText = text;
            chatView = view;
            List<Text> built = new ArrayList<>();
            // Walks from index 0, keeping at most 100 shown lines; inserting at the front turns
            // the first message into the last line.
            for (int i = 0; messages != null && i < messages.length && built.size() < CHAT_LINES; i++) {
                if (messages[i] == null || messages[i].getMessage() == null) {
                    continue;
                }
                if (shown(messages[i].type, view)) {
                    Text line = line(messages[i]);
                    if (line != null) {
                        built.add(0, line);
                    }
                }
            }
            chatLines = built;
        }
        return chatLines;
    }

    private static Text line(ChatMessage message) {
        // Name and body are stripped of tags; game and clan lines pass the raw message to
        // ChatColours instead.
        String name = tags(message.getName());
        String body = tags(message.getMessage());
        return switch (message.type) {
            case 0, 99 -> ChatColours.append(new Text(), message.getMessage(), 0xE9DCC0);
            case 11 -> ChatColours.append(Text.of("[Clan] ", 0xE8A24A), message.getMessage(), 0xE9DCC0);
            case 13 -> Text.of(name + " " + body, 0xE8A24A);
            case 4, 8, 31 -> Text.of(name + " " + body, TRADE);
            case 3, 7 -> Text.of("From " + name + ": ", PRIVATE).add(body, PRIVATE);
            case 6 -> Text.of("To " + name + ": ", PRIVATE).add(body, PRIVATE);
            case 5 -> Text.of(body, PRIVATE);
            case 1, 2 -> Text.of(name + ": ", 0xF4ECDC).add(body, PUBLIC);
            // Unlisted types give null and are left out of the chat.
            default -> null;
        };
    }

    private static boolean shown(int type, int view) {
        // Unlisted views, such as 0, show every type; each listed view keeps the types that line()
        // renders for it.
        return switch (view) {
            case 5 -> type == 0 || type == 99;
            case 1 -> type == 1 || type == 2;
            case 2 -> type == 3 || type == 5 || type == 6 || type == 7;
            case 3 -> type == 4 || type == 8 || type == 31;
            case 11 -> type == 11;
            default -> true;
        };
    }
}
