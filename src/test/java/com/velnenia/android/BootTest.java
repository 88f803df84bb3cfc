package com.velnenia.android;

import static org.junit.Assert.assertTrue;

import com.client.Client;
import com.client.mobile.MobileMode;
import com.velnenia.stubs.Device;
import com.velnenia.stubs.DeviceKeyStore;
import com.velnenia.stubs.FileHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
  }
}
