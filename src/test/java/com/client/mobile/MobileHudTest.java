/*
 * Drives the mobile HUD as a user would. Touches and typed text go into TouchInput and take effect
 * when the client's private processCycle runs, reached by reflection; drawFrame draws. Server
 * frames are faked by packing fields into a Buffer and passing it to the private handlePacket.
 * Output is checked in the first frame of Client.stream: the opcode at byte 0, the payload from
 * byte 3. Device stands in for the platform and keeps settings and hotkeys in a map, so a fresh
 * load sees what was saved.
 */
package com.client.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.client.Buffer;
import com.client.Client;
import com.client.RSFont;
import com.client.Rasterizer2D;
import com.client.RasterProvider;
import com.client.engine.impl.MouseHandler;
import com.client.graphics.interfaces.RSInterface;
import com.client.mobile.panels.HudHit;
import com.client.mobile.panels.LongPressMenu;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The in-game HUD, its panels and the gestures, driven by touches and keys through the client's cycles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileHudTest {

    /** The device's part: a key-value store and the last vibration. */
    static final class Device implements MobilePlatform {
        /**
         * Saving null removes the key, so a later load of it returns null.
         */
        final Map<String, String> store = new HashMap<>();
        /**
         * Only the latest duration is kept; the long-press test expects 15.
         */
        int vibrated;

        @Override public String name() { return "android"; }
        @Override public String installId() { return "test"; }
        @Override public void vibrate(int ms) { vibrated = ms; }
        @Override public void showKeyboard(boolean number) {}
        @Override public void hideKeyboard() {}
        @Override public int batteryPercent() { return 80; }
        @Override public boolean charging() { return false; }
        @Override public String network() { return "wifi"; }
        @Override public String load(String key) { return store.get(key); }
        @Override public void save(String key, String value) {
            if (value == null) store.remove(key); else store.put(key, value);
        }
        @Override public String loadSecret(String key) { return null; }
        @Override public void saveSecret(String key, String value) {}
        @Override public void deleteSecret(String key) {}
        @Override public void storeResumeToken(String token) {}
        @Override public void startUpdate() {}
        @Override public void loggedOut() {}
        @Override public boolean notificationsBlocked() { return false; }
    }

    private final Device device = new Device();
    /**
     * Static so it outlives the new Client each setUp builds; it guards the one-time init in
     * inventoryHolds.
     */
    private static boolean loaded;
    private Client client;

    @Before
    public void setUp() {
        // Points the client's cache reads at the bootstrap assets in the source tree.
        System.setProperty("velnenia.cacheDir", "src/main/assets/bootstrap/");
        // MobileMode keeps one settings object: the defaults are stored first so enable reads them.
        new MobileSettings().save(device);
        // MobileMode is enabled only after the default settings are saved, so it reads them.
        MobileMode.enable(device);
        client = new Client();
        Client.latoBold = new RSFont(13, true);
        // Every tap coordinate and pixel index below assumes this 1022 * 460 canvas.
        Client.canvasWidth = 1022;
        Client.canvasHeight = 460;
        Client.rasterProvider = new RasterProvider(1022, 460);
        // A fresh buffer each test, so byte 0 is always the opcode of the first frame this test
        // sends.
        Client.stream = new Buffer(new byte[256]);
        Client.loggedIn = true;
        Client.tabID = 0;
        Client.showTabComponents = false;
    }

    private void call(String name) throws Exception {
        // getDeclaredMethod with no parameter types finds the private no-argument method by name.
        Method method = Client.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(client);
    }

    private void tap(int x, int y) throws Exception {
        // Down and up at the same point, then one cycle to handle both.
        TouchInput.down(0, x, y);
        TouchInput.up(0, x, y);
        call("processCycle");
    }

    /** Taps a row of the HUD's menu button's mini menu, opened at (30, 30). */
    private void mainMenu(int row) throws Exception {
        tap(30, 30);
        // Computes the box the same way the HUD does: box[0] and box[1] are its left and top,
        // box[2] its width.
        int[] box = LongPressMenu.bounds(30, 30, new String[] {"Logout", "Mobile settings", "Hotkeys", "Cancel"},
                null, 1022, 460, null);
        // A row's centre is top + HEAD + 1 + row * ROW + ROW / 2; row 1 is "Mobile settings" and
        // row 2 is "Hotkeys".
        tap(box[0] + box[2] / 2, box[1] + LongPressMenu.HEAD + 1 + row * LongPressMenu.ROW + LongPressMenu.ROW / 2);
    }

    /** Handles one server frame; fields as the server stand-in types them: b byte, w word, d dword. */
    private void packet(int opcode, String fields, int... values) throws Exception {
        // Each value is written per its letter in fields; any letter other than b or w writes a
        // dword.
        Buffer in = new Buffer(new byte[64]);
        for (int i = 0; i < values.length; i++) {
            switch (fields.charAt(i)) {
                case 'b' -> in.writeUnsignedByte(values[i]);
                case 'w' -> in.writeWord(values[i]);
                default -> in.writeDWord(values[i]);
            }
        }
        // Rewinds so handlePacket reads the fields from the start.
        in.currentPosition = 0;
        Method handle = Client.class.getDeclaredMethod("handlePacket", int.class, Buffer.class);
        handle.setAccessible(true);
        handle.invoke(client, opcode, in);
    }

    /** Loads the client at the HUD's size, then the server sets the inventory tab and puts item in its first slot. */
    private void inventoryHolds(int item, int amount) throws Exception {
        // The interfaces are built once: init reads itemstats.dat, which reads once.
        if (!loaded) {
            client.setSize(1022, 460);
            client.init();
            loaded = true;
        }
        // Opcode 3 with byte 3 and word 3214 ties tab 3 to interface 3214.
        packet(3, "bw", 3, 3214);
        // Opcode 6: interface 3214, one slot, then the id stored plus one and the amount.
        packet(6, "wwwd", 3214, 1, item + 1, amount);
    }

    private int word(int at) {
        // Big-endian word: bytes 0x00 and 0x98 give 152.
        return (Client.stream.payload[at] & 0xff) << 8 | Client.stream.payload[at + 1] & 0xff;
    }

    @Test
    public void hotkeySendsItsAction() throws Exception {
        // Slot 0 of the active hotkey page; the tap at (30, 84) lands on it and sends a 185 frame
        // carrying 152.
        MobileMode.hotkeys().slots[MobileMode.hotkeys().active][0] = HotkeyAction.RUN;
        tap(30, 84);
        assertEquals(185, Client.stream.payload[0] & 0xff);
        assertEquals(152, word(3));
    }

    @Test
    public void stoneOpensItsSideTabAndClosesItAgain() throws Exception {
        Client.tabInterfaceIDs[3] = 3214;
        // The same stone tapped twice: the first opens tab 3, the second hides the tab again.
        tap(992, 246);
        assertEquals(3, Client.tabID);
        assertTrue(Client.showTabComponents);
        tap(992, 246);
        assertFalse(Client.showTabComponents);
    }

    @Test
    public void typedChatIsSentAndShown() throws Exception {
        // The newline submits the line as a chat frame, opcode 4, and clears the input.
        TouchInput.text("hi\n");
        call("processCycle");
        assertEquals(4, Client.stream.payload[0] & 0xff);
        // The text starts at payload byte 3.
        assertEquals("hi", new String(Client.stream.payload, 3, 2));
        assertEquals("hi", client.chatMessages[0].getMessage());
        assertEquals("", Client.inputString);
    }

    @Test
    public void settingIsSavedReloadedAndMirrorsTheHud() throws Exception {
        mainMenu(1);
        // "Left-handed layout" On: row 8 of the settings window centred at (255, 63).
        tap(255 + 379, 63 + 42 + 8 * 24 + 12);
        // A fresh settings object loaded from the device store shows the choice was saved, not
        // only held in memory.
        MobileSettings reloaded = new MobileSettings();
        reloaded.load(device);
        assertTrue(reloaded.leftHanded);
        // With the layout mirrored, the menu button answers at the top right, 30 from the right
        // edge.
        assertEquals(HudHit.Kind.MENU, MobileClient.hud().hit(1022 - 30, 30).kind);
        // A tap at (5, 5), outside the window, closes the panel.
        tap(5, 5);
        assertFalse(MobileClient.panelOpen());
    }

    @Test
    public void hotkeyEditorPickIsSavedAndLoaded() throws Exception {
        mainMenu(2);
        // Slot H2, then the action cell of RUN (grid index 13) in the editor centred at (255, 63).
        tap(255 + 100, 63 + 72 + 47 + 22);
        // The action cell of RUN.
        tap(255 + 386 + 22, 63 + 188 + 22);
        // Hotkeys are reloaded from the store, and slot 1 (H2) of the active page must now hold
        // RUN.
        assertEquals(HotkeyAction.RUN, Hotkeys.load(device).slots[MobileMode.hotkeys().active][1]);
        tap(5, 5);
    }

    @Test
    public void numberPadAnswersTheAmountPrompt() throws Exception {
        // prompt is private and takes an int, the prompt text and an int; 208 is also the opcode
        // the answer is checked under.
        Method prompt = Client.class.getDeclaredMethod("prompt", int.class, String.class, int.class);
        prompt.setAccessible(true);
        prompt.invoke(client, 1, "Enter amount:", 208);
        call("processCycle");
        assertTrue(MobileClient.panelOpen());
        // "5k" typed on the pad is stored as "5000" and sent.
        TouchInput.text("5k\n");
        call("processCycle");
        assertEquals("5000", client.amountOrNameInput);
        assertEquals(208, Client.stream.payload[0] & 0xff);
        // The amount is read from payload bytes 5 and 6.
        assertEquals(5000, word(5));
        assertEquals(0, Client.inputDialogState);
    }

    @Test
    public void holdOpensTheMenuNearTheFingerAndARowIsPicked() throws Exception {
        // A button in the inventory tab, whose interface sits at (700, 185) on a 1022x460 canvas.
        RSInterface tab = RSInterface.addInterfaceContainer(60000, 190, 261, 0);
        // A 40 * 40 button at (10, 10) in a container at (700, 185) spans 710 to 750 and 195 to
        // 235; the press at (730, 215) is its centre.
        RSInterface.addRectangle(60001, 40, 40, 0x804020, 0, true);
        RSInterface.get(60001).atActionType = 1;
        RSInterface.get(60001).tooltip = "Press";
        tab.totalChildren(1);
        tab.child(0, 60001, 10, 10);
        Client.tabInterfaceIDs[3] = 60000;
        Client.tabID = 3;
        Client.showTabComponents = true;
        // The hold threshold is 250 ms; the 300 ms sleep between cycles passes it.
        MobileMode.settings().longPressMs = 250;
        TouchInput.down(0, 730, 215);
        call("processCycle");
        Thread.sleep(300);
        call("processCycle");
        assertEquals(15, device.vibrated);
        // A frame is drawn and a cycle run before the menu counts as open.
        call("drawFrame");
        call("processCycle");
        assertTrue(client.menuOpen);
        TouchInput.up(0, 730, 215);
        // The box is computed with the HUD's blocked areas, so it matches where the menu was
        // placed near the finger.
        int[] box = LongPressMenu.bounds(730, 215, new String[] {"Press"}, new String[] {""}, 1022, 460,
                MobileClient.hud().blocked());
        // 20 pixels in from the box's left, at the centre of the first and only row.
        tap(box[0] + 20, box[1] + LongPressMenu.HEAD + 1 + LongPressMenu.ROW / 2);
        assertFalse(client.menuOpen);
        assertEquals(185, Client.stream.payload[0] & 0xff);
        assertEquals(60001, word(3));
    }

    @Test
    public void tapIsALeftClickAndPinchZooms() throws Exception {
        // The press lands a frame after the hover.
        tap(500, 250);
        call("drawFrame");
        call("processCycle");
        assertEquals(0, MouseHandler.instance.clickType);
        assertEquals(500, MouseHandler.saveClickX);
        // Two fingers 100 apart spread to 190 apart; that pinch must raise zoom from 600 to 735.
        Client.cameraZoom = 600;
        TouchInput.down(0, 400, 250);
        TouchInput.down(1, 500, 250);
        TouchInput.move(1, 590, 250);
        TouchInput.up(1, 590, 250);
        TouchInput.up(0, 400, 250);
        call("processCycle");
        assertEquals(600 + 3 * 45, Client.cameraZoom);
    }

    @Test
    public void inventoryTabShowsTheServersItemsAndATapWearsOne() throws Exception {
        inventoryHolds(21295, 1);
        tap(992, 246);
        call("drawFrame");
        // Slot 0 of the inventory, whose interface sits at (700, 185): the item's placeholder, not the panel.
        assertNotEquals(0x3E3529, Rasterizer2D.pixels[201 * 1022 + 716]);
        // A tap on slot 0 picks the item's first menu row, checked below as its Wear option.
        tap(716, 201);
        call("drawFrame");
        call("processCycle");
        // Wear, the cape's option 2: opcode 117 with interface 3214, item 21295 and slot 0, each word's low byte + 128.
        assertEquals(117, Client.stream.payload[0] & 0xff);
        assertEquals(3214, word(3) & 0xFF00 | word(3) - 128 & 0xFF);
        assertEquals(21295, word(5) & 0xFF00 | word(5) - 128 & 0xFF);
    }

    @Test
    public void hoveredItemShowsItsStatsUnderTheTooltip() throws Exception {
        inventoryHolds(21295, 1);
        Client.tabID = 3;
        Client.showTabComponents = true;
        MouseHandler.mouseX = 716;
        MouseHandler.mouseY = 201;
        call("processCycle");
        call("drawFrame");
        // The last menu row is the top option; the tooltip's place depends on that option's text
        // width.
        String top = (client.menuActionName[client.menuActionRow - 1] + " " + client.menuActionTarget[client.menuActionRow - 1]).trim();
        int[] at = MobileClient.tooltipAt(Client.latoBold.getTextWidth(top));
        // The third line under the tooltip (strength, ranged strength, magic damage, prayer) is drawn in white.
        boolean white = false;
        // Scans the ten rows ending 48 below the tooltip's top, across 200 pixels, for any pure
        // white pixel.
        for (int y = at[1] + 48 - 10; y <= at[1] + 48; y++) {
            for (int x = at[0]; x < at[0] + 200; x++) {
                white |= Rasterizer2D.pixels[y * 1022 + x] == 0xFFFFFF;
            }
        }
        assertTrue(white);
    }

    @Test
    public void offhandChargeBarShowsUnderTheSpecialAttackHotkey() throws Exception {
        // Slot 3 of the active page shows the special attack, under which the bar is drawn.
        MobileMode.hotkeys().slots[MobileMode.hotkeys().active][3] = HotkeyAction.SPECIAL_ATTACK;
        // 13004: 12 of 20 offhand charges, split mode, the offhand selected.
        packet(5, "wd", 16438, 13004);
        call("drawFrame");
        int[] cell = MobileClient.hud().hotkey(3);
        // The 33-wide bar is centred right under the hotkey; 18 of its 31 inner pixels are selected yellow.
        int x = cell[0] + (cell[2] - 33) / 2, y = cell[1] + cell[3];
        // The bar's inner pixels start at x + 1, so x + 3 is within the 18 yellow ones.
        assertEquals(0xFFFF00, Rasterizer2D.pixels[(y + 1) * 1022 + x + 3] & 0xFFFFFF);
        // x + 30 lies past the 18 filled pixels and shows the bar's empty colour.
        assertEquals(0x4C4338, Rasterizer2D.pixels[(y + 1) * 1022 + x + 30] & 0xFFFFFF);
    }
}
