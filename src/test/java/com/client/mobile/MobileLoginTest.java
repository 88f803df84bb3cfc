package com.client.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.client.Buffer;
import com.client.Client;
import com.client.RasterProvider;
import com.velnenia.stubs.GameServer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login, captcha, resume and logout on the mobile login screen, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest {

    /** The device's part: one store for values and secrets, and a count of logged-out calls. */
    static final class Phone implements MobilePlatform {
        final Map<String, String> store = new HashMap<>();
        /**
         * Counts loggedOut calls; the notification logout test expects exactly one.
         */
        int loggedOut;

        @Override public String name() { return "android"; }
        @Override public String installId() { return "install"; }
        @Override public void vibrate(int ms) {}
        @Override public void showKeyboard(boolean number) {}
        @Override public void hideKeyboard() {}
        @Override public int batteryPercent() { return -1; }
        @Override public boolean charging() { return false; }
        @Override public String network() { return "wifi"; }
        @Override public String load(String key) { return store.get(key); }
        @Override public void save(String key, String value) {
            if (value == null) store.remove(key); else store.put(key, value);
        }
        /**
         * Secrets share the value map under a "secret." prefix, so a key such as "pw.alice" is
         * stored as "secret.pw.alice".
         */
        @Override public String loadSecret(String key) { return store.get("secret." + key); }
        @Override public void saveSecret(String key, String value) { store.put("secret." + key, value); }
        @Override public void deleteSecret(String key) { store.remove("secret." + key); }
        /**
         * The resume token is kept as the "resume" secret, which tests read to see a token stored,
         * replaced or cleared.
         */
        @Override public void storeResumeToken(String token) { saveSecret("resume", token); }
        @Override public void startUpdate() {}
        @Override public void loggedOut() { loggedOut++; }
        @Override public boolean notificationsBlocked() { return false; }
    }

    private final Phone phone = new Phone();
    private GameServer server;
    private Client client;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0);
        System.setProperty("velnenia.server", "play.gameserver.example:" + server.port());
        MobileMode.enable(phone);
        client = new Client();
        Client.canvasWidth = 1022;
        Client.canvasHeight = 460;
        Client.rasterProvider = new RasterProvider(1022, 460);
        Client.stream = new Buffer(new byte[256]);
        Client.clientLoaded = true;
    }

    @After
    public void tearDown() throws Exception {
        if (Client.loggedIn) {
            MobileMode.requestLogout();
            // Waits for the logout to finish, so the server is not closed under a live session.
            until(() -> !Client.loggedIn);
        }
        server.close();
    }

    /** The login screen as after a logout: the account picker lists the phone's accounts. */
    private void loginScreen() throws Exception {
        Client.loggedIn = true;
        cycle();
        Client.loggedIn = false;
        cycle();
    }

    private void cycle() throws Exception {
        Method method = Client.class.getDeclaredMethod("processCycle");
        method.setAccessible(true);
        method.invoke(client);
    }

    /** Runs client cycles until the condition holds, for at most five seconds. */
    private void until(BooleanSupplier condition) throws Exception {
        // Up to 250 cycles with 20 ms sleeps, about five seconds; the assertion after the loop
        // fails if time ran out.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            cycle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void tap(int x, int y) throws Exception {
        TouchInput.down(0, x, y);
        TouchInput.up(0, x, y);
        cycle();
    }

    private void logIn(String name, String password) throws Exception {
        client.mobileSetLogin(name, password);
        client.mobileLogin();
        assertTrue(Client.loggedIn);
    }

    @Test
    public void typedLoginIsAcceptedAndRememberedThenAWrongPasswordIsRefused() throws Exception {
        loginScreen();
        // "Add account" under the empty list, then the form's fields through the keyboard.
        tap(800, 90);
        // Each newline ends a field: the name, then the password, which submits the form.
        TouchInput.text("alice\nsecret\n");
        until(() -> Client.loggedIn);
        assertEquals("alice", MobileMode.loggedInName());
        // The picker list stores the name, and the password goes to the secret "pw.alice".
        assertEquals("alice", phone.load("mobile.accounts"));
        assertEquals("secret", phone.loadSecret("pw.alice"));
        assertNotNull(phone.loadSecret("resume"));

        MobileMode.requestLogout();
        until(() -> !Client.loggedIn);
        client.mobileSetLogin("alice", "wrong");
        client.mobileLogin();
        assertFalse(Client.loggedIn);
        // The wrong password leaves the client logged out with code 3 and its message.
        assertEquals(3, client.mobileLoginCode());
        assertEquals("Invalid username or password. Please try again.", client.mobileLoginMessage());
    }

    @Test
    public void emptyUsernameIsRefused() throws Exception {
        loginScreen();
        tap(800, 90);
        // Both fields are left empty, so the client stops at its error screen.
        TouchInput.text("\n\n");
        until(() -> client.ErrorScreen);
        assertFalse(Client.loggedIn);
        assertEquals("Please enter your username.", client.mobileLoginMessage());
    }

    @Test
    public void rememberedAccountLogsInFromThePicker() throws Exception {
        phone.save("mobile.accounts", "bob");
        phone.saveSecret("pw.bob", "hunter2");
        loginScreen();
        // The tap lands on the remembered account's row, which logs in with the stored password.
        tap(800, 100);
        until(() -> Client.loggedIn);
        assertEquals("bob", MobileMode.loggedInName());
    }

    @Test
    public void captchaIsSolvedOnThePad() throws Exception {
        loginScreen();
        server.command("captcha on");
        client.mobileSetLogin("carol", "pw");
        client.mobileLogin();
        assertNotNull(client.mobileCaptcha());
        cycle();
        // The code the server expects for carol is typed on the pad and submitted.
        TouchInput.text(server.captchaCode("carol") + "\n");
        until(() -> Client.loggedIn);
        assertNull(client.mobileCaptcha());
    }

    @Test
    public void droppedSessionResumesWithItsToken() throws Exception {
        loginScreen();
        logIn("dave", "pw");
        String token = phone.loadSecret("resume");
        server.command("drop");
        // Resuming must store a new token, so the wait also needs the saved token to differ from
        // the one before the drop.
        until(() -> Client.loggedIn && !token.equals(phone.loadSecret("resume")));
        assertEquals("dave", MobileMode.loggedInName());
    }

    @Test
    public void notificationLogoutEndsTheSession() throws Exception {
        loginScreen();
        logIn("erin", "pw");
        // The notification logout must clear the resume token and call loggedOut once.
        MobileMode.sessionLogout();
        until(() -> !Client.loggedIn);
        assertNull(phone.loadSecret("resume"));
        assertEquals(1, phone.loggedOut);
    }
}
