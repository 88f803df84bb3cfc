package com.client.graphics.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.client.Buffer;
import com.client.Client;
import com.client.Rasterizer2D;
import com.client.engine.impl.MouseHandler;
import com.client.graphics.interfaces.impl.HomeLocator;
import com.client.graphics.interfaces.impl.RondacheSpecBar;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each family as the server drives it: the packets arrive through the client's packet handler, the
 * interface is drawn, the mouse rests on a widget and a left press runs the top menu row; the check
 * is the frame that goes to the server or what the click changed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterfacesTest {

    private static Client client;

    /** Built once: init() builds every interface, and the fonts need the Android runtime of a test. */
    @Before
    public void start() {
        if (client == null) {
            System.setProperty("velnenia.cacheDir", "src/main/assets/bootstrap/");
            client = new Client();
            client.init();
        }
    }

    /** Handles one server frame: opcode, then words (int) and strings. */
    private static void packet(int opcode, Object... fields) throws Exception {
        Buffer in = new Buffer(new byte[256]);
        for (Object field : fields) {
            if (field instanceof String) {
                in.writeString((String) field);
            } else {
                in.writeWord((Integer) field);
            }
        }
        in.currentPosition = 0;
        Method handle = Client.class.getDeclaredMethod("handlePacket", int.class, Buffer.class);
        handle.setAccessible(true);
        handle.invoke(client, opcode, in);
    }

    /** Opens root (packet 1), draws it, presses on widget id and returns the first frame sent: "op:payload bytes". */
    private static String click(int root, int id) throws Exception {
        packet(1, root);
        int[] pixels = new int[765 * 503];
        Rasterizer2D.initDrawingArea(503, 765, pixels);
        RSInterface.drawInterface(RSInterface.get(root), 4, 4);
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> p != 0));
        int[] at = find(RSInterface.get(root), 4, 4, id);
        List<RSInterface.Hit> hits = RSInterface.hits(RSInterface.get(root), 4, 4, at[0], at[1]);
        assertEquals(id, hits.get(hits.size() - 1).widget.id);
        MouseHandler.mouseX = at[0];
        MouseHandler.mouseY = at[1];
        MouseHandler.instance.clickMode1 = 1;
        cycle();
        return sent();
    }

    /** One client cycle from a fresh stream: the menu under the mouse is built, a left press runs its top row. */
    private static void cycle() throws Exception {
        Client.stream = new Buffer(new byte[256]);
        Method cycle = Client.class.getDeclaredMethod("processCycle");
        cycle.setAccessible(true);
        cycle.invoke(client);
    }

    /** The first frame sent: "op:payload bytes". */
    private static String sent() {
        Buffer out = Client.stream;
        out.endFrame();
        StringBuilder text = new StringBuilder().append(out.payload[0] & 0xFF).append(':');
        for (int i = 3; i < out.currentPosition; i++) {
            text.append(i > 3 ? "," : "").append(out.payload[i] & 0xFF);
        }
        return text.toString();
    }

    /** The middle of widget id drawn in rsi at (x, y), checked to be the top hit there; null when absent. */
    private static int[] find(RSInterface rsi, int x, int y, int id) {
        for (int i = 0; rsi.children != null && i < rsi.children.length; i++) {
            RSInterface child = RSInterface.get(rsi.children[i]);
            int cx = x + rsi.childX[i], cy = y + rsi.childY[i];
            int[] at = child == null ? null : child.id == id ? new int[] {cx + Math.min(child.width, 32) / 2, cy + Math.min(child.height, 32) / 2}
                    : child.type == 0 ? find(child, cx, cy, id) : null;
            if (at != null) {
                return at;
            }
        }
        return null;
    }

    private static String button(int id) {
        return "185:" + (id >> 8) + "," + (id & 0xFF);
    }

    @Test
    public void toaRefreshIsSentAndRosterRowsHaveNoEmptySlot() throws Exception {
        assertEquals(button(64348), click(64330, 64348));
        for (int child : RSInterface.get(61600 + 39).children) {
            assertTrue(child != 0);
        }
    }

    @Test
    public void tfaPartyListFromTheServerRefreshes() throws Exception {
        packet(8, "tfa:list;1;0;0;Bob|3|0|Normal|120");
        assertEquals("Bob", RSInterface.get(45490 + 2 + 1).message);
        assertEquals(button(45482), click(45460, 45482));
        assertTrue(RSInterface.get(45483).message.contains("..."));
    }

    @Test
    public void toolbeltItemIsRemovedThroughItsOption() throws Exception {
        packet(6, 25100, 1, 1266, 0, 1);
        assertEquals(1266, RSInterface.get(25100).inventoryItemId[0]);
        // Remove: item option 1, opcode 145 with interface 25100, item 1265 and slot 0, each word's low byte + 128.
        assertEquals("145:98,140,4,113,0,128", click(25000, 25100));
    }

    @Test
    public void clanTabShowsOnlyItsPanel() throws Exception {
        assertEquals(button(58932), click(58900, 58932));
        assertFalse(RSInterface.get(58936).interfaceHidden);
        assertTrue(RSInterface.get(58935).interfaceHidden);
        assertTrue(RSInterface.get(58937).interfaceHidden);
    }

    @Test
    public void homeLocatorRowTeleportsThroughOpcodeTwo() throws Exception {
        packet(8, "homelocator:0,0,Bank|65,1,Home");
        assertEquals("Home", RSInterface.get(62914).message);
        // Teleport (action 0) for slot 1, with no key code or modifiers.
        assertEquals("2:0,1,0,0,0", click(62900, 62913));
    }

    @Test
    public void rollBoardClosesByItsCloseButton() throws Exception {
        assertEquals("0:", click(64440, 47902));
        assertEquals(-1, Client.openInterfaceID);
    }

    @Test
    public void holdingTheButtonOnAScrollbarScrollsItsList() throws Exception {
        packet(1, 53650);
        RSInterface list = RSInterface.get(53670);
        int[] at = find(RSInterface.get(53650), 4, 4, 53670);
        // Dragged down to near the bottom of the bar beside the list, with the left button held.
        MouseHandler.mouseX = at[0] - 16 + list.width + 8;
        MouseHandler.mouseY = at[1] - 16 + list.height - 2;
        MouseHandler.instance.clickMode2 = 1;
        cycle();
        MouseHandler.instance.clickMode2 = 0;
        assertTrue(list.scrollPosition > 0);
    }

    @Test
    public void homeLocatorOrbInTheInventoryOffersThePresets() throws Exception {
        packet(6, 3214, 1, HomeLocator.ORB + 1, 0, 1);
        packet(1, 3214);
        // Slot 0 of the inventory opened at (4, 4).
        MouseHandler.mouseX = 20;
        MouseHandler.mouseY = 20;
        cycle();
        assertEquals("Open", client.menuActionName[client.menuActionRow - 1]);
        int row = java.util.Arrays.asList(client.menuActionName).indexOf("Teleport @or1@" + HomeLocator.PRESETS[2]);
        client.doAction(row);
        cycle();
        // Preset (action 4) number 2.
        assertEquals("2:4,2,0,0,0", sent());
    }

    @Test
    public void splitSpecialBarsWeaponHalfIsTheWeaponsButtonAndTheOffhandHalfNone() throws Exception {
        // A weapon's bar container with its 20-wide special attack button at (80, 0).
        RSInterface bar = RSInterface.addInterfaceContainer(7474, 190, 28, 0);
        RSInterface.addRectangle(7475, 20, 28, 0x804020, 0, true);
        RSInterface.get(7475).atActionType = 1;
        RSInterface.get(7475).tooltip = "Use Special Attack";
        bar.totalChildren(1);
        bar.child(0, 7475, 80, 0);
        client.setConfig(RondacheSpecBar.CONFIG, 13004);
        packet(1, 7474);
        // The 170-wide split bar centres on the button: its weapon half spans x 9 to 91, its offhand half 96 to 178.
        MouseHandler.mouseX = 20;
        MouseHandler.mouseY = 18;
        MouseHandler.instance.clickMode1 = 1;
        cycle();
        assertEquals(button(7475), sent());
        MouseHandler.mouseX = 100;
        cycle();
        assertEquals(0, client.menuActionRow);
    }
}
