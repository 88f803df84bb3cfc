package com.velnenia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.client.mobile.panels.UpdateScreen;
import com.velnenia.stubs.Device;
import com.velnenia.stubs.DeviceKeyStore;
import com.velnenia.stubs.FileHost;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

  /**
   * Release 120 is served: boot shows the update screen instead of starting the client. The first
   * Update gets a damaged download, which fails on its SHA-256; the second gets the real APK and
   * hands it to the installer, whose answer comes back through InstallReceiver.
   */
  @Test
  public void updateScreenDownloadsChecksAndInstalls() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    DeviceKeyStore.install();
    FileHost.start();
    FileHost.release(true);
    Device device = new Device(Robolectric.buildActivity(MainActivity.class).setup().get(), 1280, 720);
    assertTrue(device.runUntil(() -> screen() != null, 30_000));
    Presenter p = Game.presenter();
    int x = (p.logicalWidth() - 512) / 2 + 379, y = (p.logicalHeight() - 334) / 2 + 294;

    device.tap(x, y);
    assertTrue(device.runUntil(() -> "Update failed: the download is damaged".equals(message()), 30_000));

    FileHost.release(false);
    device.tap(x, y);
    // Robolectric's installer answers the commit at once, with no status, which the app ignores.
    assertTrue(device.runUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty(), 30_000));
    assertEquals("Confirm the install when Android asks.", message());
    assertEquals(3L << 20, get(UpdateScreen.class, screen(), "done"));
    PackageInstaller.SessionInfo session =
        app.getPackageManager().getPackageInstaller().getAllSessions().get(0);
    assertEquals("com.velnenia.app", session.getAppPackageName());

    // The user cancels the installer's confirmation.
    PendingIntent.getBroadcast(app, session.getSessionId(), new Intent(app, InstallReceiver.class),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).send(app, 0, new Intent()
        .putExtra(PackageInstaller.EXTRA_SESSION_ID, session.getSessionId())
        .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED));
    assertTrue(device.runUntil(() -> "Install cancelled. Tap Update to try again.".equals(message()), 10_000));
  }

  private static UpdateScreen screen() {
    Object boot = get(Game.class, null, "boot");
    Object panel = boot == null ? null : get(BootScreen.class, boot, "panel");
    return panel instanceof UpdateScreen ? (UpdateScreen) panel : null;
  }

  private static String message() {
    return (String) get(UpdateScreen.class, screen(), "message");
  }

  /** A private field: the test reads what the screen shows. */
  private static Object get(Class<?> type, Object owner, String name) {
    try {
      Field f = type.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
