/*
 * Starts the app on this machine in the device's place: the stand-in servers (FileHost and
 * GameServer), MainActivity under Robolectric with its surface sized (Device),
 * the main looper run in step with real time, the screen written to <build>/shots/screen.png
 * every two seconds, and typed lines read from a script file or standard input, one a line:
 *   tap X Y, hold X Y, drag X1 Y1 X2 Y2 (logical frame coordinates), type TEXT, key NAME
 *   (a KeyEvent name without KEYCODE_, e.g. ENTER or DEL), back, wait MS, shot NAME
 *   (<build>/shots/NAME.png), server LINE (to the game server), quit; # starts a comment.
 * The end of the script or of standard input quits. Options, before the script file:
 *   --size=WxH the surface in pixels (default 1280x720); --release serves release 120 as an
 *   update; --bad-release serves it with an APK whose SHA-256 is not the one named.
 * Run by: mvn -q test-compile exec:exec -Dscript="[OPTIONS] [FILE]"
 */
package com.velnenia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.BatteryManager;
import android.view.MotionEvent;

import com.velnenia.android.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Launcher {

    private Launcher() {
    }

    public static void main(String[] args) {
        // Maven passes ${script} as one argument, and unresolved when -Dscript is not given.
        for (String word : String.join(" ", args).trim().split("\\s+")) {
            if (word.startsWith("--size="))
                System.setProperty("stubs.size", word.substring(7));
            else if (word.equals("--release") || word.equals("--bad-release"))
                System.setProperty("stubs.release", word);
            else if (!word.isEmpty() && !word.startsWith("${"))
                System.setProperty("stubs.script", word);
        }
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run, inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    public static final class Run {
        @Test
        public void run() throws Exception {
            DeviceKeyStore.install();
            FileHost.start();
            String release = System.getProperty("stubs.release");
            if (release != null)
                FileHost.release(release.equals("--bad-release"));
            GameServer server = GameServer.start(GameServer.PORT);
            // The device's part: the user allows installs from this app; the battery is at 80%.
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            shadowOf(app.getSystemService(BatteryManager.class))
                    .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);

            String[] size = System.getProperty("stubs.size", "1280x720").split("x");
            Device device = new Device(Robolectric.buildActivity(MainActivity.class).setup().get(),
                    Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            File shots = Paths.get(System.getProperty("javax.net.ssl.trustStore"))
                    .toAbsolutePath().getParent().getParent().resolve("shots").toFile();

            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            String script = System.getProperty("stubs.script");
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(script == null
                        ? new InputStreamReader(System.in) : new FileReader(script))) {
                    for (String line; (line = in.readLine()) != null; )
                        lines.add(line.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lines.add("quit");
            }, "Script");
            reader.setDaemon(true);
            reader.start();

            android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);
            String notice = null;
            for (long nextShot = 0; ; ) {
                String line = lines.poll();
                if (line == null)
                    device.run(15);
                else if (line.equals("quit"))
                    return;
                else
                    try {
                        command(device, server, line, shots);
                    } catch (Exception e) {
                        System.out.println("[launcher] " + line + ": " + e);
                    }
                // The device shows the session notification: each new text is printed with its actions.
                android.app.Notification shown = shadowOf(notifications).getNotification(1);
                String text = shown == null ? null : shown.extras.getString(android.app.Notification.EXTRA_TEXT);
                if (text != null && !text.equals(notice)) {
                    notice = text;
                    System.out.println("[notification] " + text + " [" + shown.actions[0].title + "] [" + shown.actions[1].title + "]");
                }
                if (System.currentTimeMillis() >= nextShot) {
                    device.shot(new File(shots, "screen.png"));
                    nextShot = System.currentTimeMillis() + 2_000;
                }
            }
        }
    }

    private static void command(Device d, GameServer server, String line, File shots) throws Exception {
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        String[] w = rest.split("\\s+");
        switch (parts[0]) {
            case "tap":
                d.tap(Integer.parseInt(w[0]), Integer.parseInt(w[1]));
                break;
            case "hold":
                d.touch(MotionEvent.ACTION_DOWN, Integer.parseInt(w[0]), Integer.parseInt(w[1]));
                d.run(1_000);
                d.touch(MotionEvent.ACTION_UP, Integer.parseInt(w[0]), Integer.parseInt(w[1]));
                break;
            case "drag": {
                int x1 = Integer.parseInt(w[0]), y1 = Integer.parseInt(w[1]);
                int x2 = Integer.parseInt(w[2]), y2 = Integer.parseInt(w[3]);
                d.touch(MotionEvent.ACTION_DOWN, x1, y1);
                // Ten moves 30 ms apart, as a finger sliding for 0.3 s.
                for (int i = 1; i <= 10; i++) {
                    d.run(30);
                    d.touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
                }
                d.touch(MotionEvent.ACTION_UP, x2, y2);
                break;
            }
            case "type":
                d.type(rest);
                break;
            case "key":
                d.key(rest);
                break;
            case "back":
                d.back();
                break;
            case "wait":
                d.run(Long.parseLong(rest));
                break;
            case "shot":
                File file = new File(shots, rest + ".png");
                System.out.println("[launcher] " + (d.shot(file) ? "wrote " + file : "no frame yet"));
                break;
            case "server":
                if (!server.command(rest))
                    System.out.println("[launcher] unknown server line: " + rest);
                break;
            default:
                if (!line.isEmpty() && !line.startsWith("#"))
                    System.out.println("[launcher] unknown line: " + line);
        }
    }
}
