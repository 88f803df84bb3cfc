package com.velnenia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.client.Client;
import com.client.mobile.MobileMode;
import com.velnenia.stubs.Device;
import com.velnenia.stubs.DeviceKeyStore;
import com.velnenia.stubs.FileHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

  /**
   * The small UI size is 503 high and a 4:3 surface keeps the 765 minimum width, so the first
   * layout is the Presenter's starting 765x503; boot must still go on to the client's first frame,
   * which ends the boot screen's thread.
   */
  @Test
  public void bootReachesTheClientsFirstFrameAtTheStartingSize() throws Exception {
    DeviceKeyStore.install();
    FileHost.start();
    MobileMode.settings().uiSize = 0;
    Device device = new Device(Robolectric.buildActivity(MainActivity.class).setup().get(), 1024, 768);
    assertTrue(device.runUntil(() -> Client.instance != null
        && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("BootScreen")),
        60_000));
    // The cache was synced from the stand-in host, and the session notification shows its idle text.
    assertTrue(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "cache/.complete").isFile());
    NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    assertTrue(device.runUntil(() -> "VelneNia is open".equals(
        shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT)), 5_000));
    Notification shown = shadowOf(notifications).getNotification(1);
    assertEquals("Open", shown.actions[0].title);
    assertEquals("Log out", shown.actions[1].title);
  }
}
