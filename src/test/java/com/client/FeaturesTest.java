/*
 * Robolectric tests that drive one shared Client through its handlePacket, drawScene and
 * processCycle methods by reflection. Each test feeds server frames as bytes, then checks static
 * feature state, pixels drawn into a 765x503 buffer, or the bytes left in Client.stream. frame()
 * runs before every test: it builds the client once and resets the canvas and drawing area. The
 * client lives in a static field, so boards, players and npcs left by one test are still there in
 * the next. The ShortWrites shadow counts the 16-bit samples handed to AudioTrack, which the sound
 * test then reads.
 */
package com.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.media.MediaPlayer;

import com.client.engine.impl.MouseHandler;
import com.client.features.debuffs.DebuffTimers;
import com.client.mobile.MobileClient;
import com.client.mobile.MobileMode;
import com.velnenia.android.emul.Host;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The features the server feeds, each through the client's packet handler as the server sends it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FeaturesTest.ShortWrites.class)
public class FeaturesTest {

    /**
     * Built once for all tests, so any state a test leaves behind is seen by the tests that run
     * after it.
     */
    private static Client client;
    /**
     * A fresh zeroed buffer each time frame() runs; a pixel at (x, y) is read at index y * 765 +
     * x.
     */
    private int[] pixels;

    @Before
    public void frame() {
        if (client == null) {
            // The bundled cache path is set before the Client is built and init runs.
            System.setProperty("velnenia.cacheDir", "src/main/assets/bootstrap/");
            client = new Client();
            client.init();
            Client.localPlayer = new Player();
        }
        // This runs before every test and also when a test calls frame() itself, which wipes the
        // pixels before a redraw.
        Client.canvasWidth = 765;
        Client.canvasHeight = 503;
        pixels = new int[765 * 503];
        // The height comes before the width here.
        Rasterizer2D.initDrawingArea(503, 765, pixels);
    }

    /** Handles one server frame; fields as the server stand-in types them: b byte, w word, d dword, s string. */
    private static void packet(int opcode, String fields, Object... values) throws Exception {
        // 256 bytes is enough for the fields any test writes.
        Buffer in = new Buffer(new byte[256]);
        for (int i = 0; i < values.length; i++) {
            // Each character of fields types the value at the same index, so "bwww" with 1, 5, 33,
            // 99 writes one byte and then three words; any other letter writes a string.
            switch (fields.charAt(i)) {
                case 'b' -> in.writeUnsignedByte((Integer) values[i]);
                case 'w' -> in.writeWord((Integer) values[i]);
                case 'd' -> in.writeDWord((Integer) values[i]);
                default -> in.writeString((String) values[i]);
            }
        }
        // The writes above moved the position, so it is rewound to make handlePacket read from the
        // first field.
        in.currentPosition = 0;
        call("handlePacket", new Class<?>[] {int.class, Buffer.class}, opcode, in);
    }

    /**
     * The method is found by its exact parameter types and invoked on the shared client.
     * setAccessible allows non-public methods, and anything the method throws comes back wrapped
     * in InvocationTargetException.
     */
    private static void call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = Client.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(client, args);
    }

    private void drawScene() throws Exception {
        call("drawScene", new Class<?>[0]);
    }

    @Test
    public void damageBoardShowsRowsAndHidesOnOff() throws Exception {
        packet(8, "s", "dmgboard:1,Zezima,500|2,Bob,300");
        assertEquals(2, BossDamageBoard.getRows().size());
        assertEquals("Zezima", BossDamageBoard.getRows().get(0).getName());
        assertEquals(300, BossDamageBoard.getRows().get(1).getDamage());
        packet(8, "s", "dmgboard:off");
        assertTrue(BossDamageBoard.getRows().isEmpty());
        assertNull(client.chatMessages[0]);
    }

    @Test
    public void molchBoardTakesCaughtAndLimit() throws Exception {
        // The text after "molch:" is read as caught/limit.
        packet(8, "s", "molch:3/10");
        assertEquals(3, MolchLimitBoard.getProgress().getCaught());
        assertEquals(10, MolchLimitBoard.getProgress().getLimit());
    }

    @Test
    public void moneyPouchSyncsThenDropsTheChange() throws Exception {
        // The pouch is static, so it is cleared first. Syncing from 1000 to 13000 gives a change
        // of 12000, shown as the drop "+12K".
        MoneyPouch.clear();
        packet(8, "s", "moneypouch:1000");
        packet(8, "s", "moneypouch:13000");
        assertEquals("13,000", MoneyPouch.exactAmount(MoneyPouch.getBalance()));
        assertEquals("+12K", MoneyPouch.drops().get(0).text());
    }

    @Test
    public void moneyPouchOffersItsOptionsAndOfferOnlyOnAnOfferScreen() throws Exception {
        // Both boards are cleared so that no other line sits above the pouch.
        BossDamageBoard.clear();
        MolchLimitBoard.clear();
        packet(8, "s", "moneypouch:125000");
        drawScene();
        // The pouch is the first board line, right-aligned below the debuffs.
        MouseHandler.mouseX = (MobileMode.enabled() ? MobileClient.xpAnchorX() : 765 - 4) - 5;
        MouseHandler.mouseY = 72 + 14 - 5;
        // A fresh stream makes payload[0] the opcode of the first frame this cycle sends.
        Client.stream = new Buffer(new byte[256]);
        MouseHandler.instance.clickMode1 = 1;
        call("processCycle", new Class<?>[0]);
        assertEquals(185, Client.stream.payload[0] & 0xFF);
        // The button id is in payload bytes 3 and 4, high byte first.
        assertEquals(MoneyPouch.WITHDRAW_BUTTON, (Client.stream.payload[3] & 0xFF) << 8 | Client.stream.payload[4] & 0xFF);
        // With no offer screen open, the top menu row is not "Offer". Opening 3323 and running a
        // second cycle puts "Offer" on the top row.
        assertNotEquals("Offer", client.menuActionName[client.menuActionRow - 1]);
        Client.openInterfaceID = 3323;
        call("processCycle", new Class<?>[0]);
        assertEquals("Offer", client.menuActionName[client.menuActionRow - 1]);
        // Reset so that later tests see no interface open.
        Client.openInterfaceID = -1;
    }

    @Test
    public void itemHoverLinesFollowedByEnchantLines() throws Exception {
        // The two hover lines are indexes 0 and 1, so the enchant line appended after them is
        // index 2.
        packet(8, "s", "itemhover:21295|Fire cape upgrade|Strength +8");
        packet(8, "s", "itemenchant:21295|Enchanted");
        ItemHoverInfo info = ItemHoverInfo.lookup(21295);
        assertEquals(3, info.getLineCount());
        assertEquals("Enchanted", info.getLine(2));
        assertTrue(ItemHoverInfo.isEnabled());
    }

    @Test
    public void debuffIsDrawnRunsOutAfterItsTicksAndSlot255ClearsAll() throws Exception {
        // Puts a one-second debuff in slot 1.
        packet(13, "bw", 1, 1);
        drawScene();
        // The middle of slot 1's red swatch, in the 52 px panel left of the XP anchor, 8 from the top.
        int right = MobileMode.enabled() ? MobileClient.xpAnchorX() : 765 - 4;
        // Off mobile, right is 761, so the pixel index is 27 * 765 + 735 = 21390.
        assertEquals(0xD42020, pixels[(8 + 19) * 765 + right - 52 + 26]);
        // One second is one 600 ms tick, shown for a whole tick first: gone within two game ticks.
        for (int i = 0; i < 60; i++) {
            call("processCycle", new Class<?>[0]);
        }
        assertFalse(DebuffTimers.isActive());
        // These two debuffs last 30 seconds, but slot 255 clears every debuff at once, with no
        // cycles in between.
        packet(13, "bw", 2, 30);
        packet(13, "bw", 3, 30);
        packet(13, "bw", 255, 0);
        assertFalse(DebuffTimers.isActive());
    }

    @Test
    public void targetBoxShowsThePlayersHealth() throws Exception {
        Player bob = new Player();
        bob.displayName = "Bob";
        client.players[5] = bob;
        // Type 1 targets the player in slot 5, here at 33 of 99 health. Type 0 targets an npc, and
        // 255 clears the target.
        packet(14, "bwww", 1, 5, 33, 99);
        drawScene();
        assertEquals(33, bob.currentHealth);
        // A third of the 124 px bar is green (41 px), the rest red; the bar is 3 in and 18 down the box.
        int[] at = MobileMode.enabled() ? MobileClient.entityTargetAt() : new int[] {6, 26};
        int row = (at[1] + 24) * 765 + at[0] + 3;
        // Pixel +10 falls inside the 41 green pixels and +100 past them. Green is bits 8-15 and
        // red is bits 16-23.
        assertTrue((pixels[row + 10] >> 8 & 0xFF) > (pixels[row + 10] >> 16 & 0xFF));
        assertTrue((pixels[row + 100] >> 16 & 0xFF) > (pixels[row + 100] >> 8 & 0xFF));
        packet(14, "bwww", 255, 0, 0, 0);
        // frame() gives a zeroed buffer, so the redraw with no target leaves the bar's pixel at 0.
        frame();
        drawScene();
        assertEquals(0, pixels[row + 10]);
    }

    @Test
    public void npcPlacedByTheServerIsTargetedByItsCustomName() throws Exception {
        // Places npc 14849 in slot 7 at tile (2, 3). Its x in fine units is 2 * 128 + 64 = 320,
        // the centre of the tile.
        packet(18, "wwww", 7, 14849, 2, 3);
        packet(14, "bwww", 0, 7, 500, 1000);
        Npc angel = client.npcs[7];
        assertEquals("Angel of Death", angel.desc.name);
        assertEquals(2 * 128 + 64, angel.x);
        assertEquals(500, angel.currentHealth);
        drawScene();
        // Id 0xffff removes the npc from slot 7.
        packet(18, "wwww", 7, 0xffff, 0, 0);
        assertNull(client.npcs[7]);
    }

    @Test
    public void valuableGroundItemGetsABeamUntilItIsTaken() throws Exception {
        // Byte 2 places item 21295 on tile (1, 1); at 737, byte 0 on the same tile and item
        // removes it.
        packet(15, "wwwbd", 1, 1, 21295, 2, 1);
        assertTrue(client.hasGroundItem(1, 1, 21295));
        drawScene();
        int[] base = client.tileScreenPos(1, 1, 0);
        // Checks the pixel 20 rows above the tile's screen point, where the beam shows.
        assertNotEquals(0, pixels[(base[1] - 20) * 765 + base[0]]);
        packet(15, "wwwbd", 1, 1, 21295, 0, 1);
        assertFalse(client.hasGroundItem(1, 1, 21295));
        frame();
        drawScene();
        assertEquals(0, pixels[(base[1] - 20) * 765 + base[0]]);
    }

    @Test
    public void itemStatsAreReadAtInitWithTheDyedCopies() {
        // No packet is sent here; the stats are already loaded by the init that frame() ran.
        assertEquals(8, ItemStats.itemstats[21295].strengthBonus);
        assertEquals(18, ItemStats.itemstats[26235].attackBonus[ItemStats.RANGED]);
        // 39015 is the first dye of base 33156.
        assertEquals(120, ItemStats.itemstats[39015].defenceBonus[ItemStats.STAB]);
    }

    @Test
    public void songPlaysAndTheNextSongReplacesIt() throws Exception {
        // A new temporary directory keeps this run's scratch song files apart from others.
        Host.tempDir = Files.createTempDirectory("music").toFile();
        // Gives every source a duration of 1000 ms, so each song has media info to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Shadows are collected in creation order, so index 0 is the first song and index 1 the
        // second.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        packet(11, "w", 0);
        packet(11, "w", 1);
        assertEquals(2, players.size());
        // Starting the second song ends the first player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        // The second song goes to the second scratch file.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/bootstrap/songs/1.mid").toPath()),
                Files.readAllBytes(new File(Host.tempDir, "music1.mid").toPath()));
        // Hiding the app pauses the song and showing it resumes it, as MainActivity's onPause and onResume do.
        com.velnenia.android.emul.javax.sound.midi.MidiSystem.pauseMusic(true);
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(1).getState());
        com.velnenia.android.emul.javax.sound.midi.MidiSystem.pauseMusic(false);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    /** Robolectric's AudioTrack takes no 16-bit samples: this one counts them. */
    @Implements(AudioTrack.class)
    public static class ShortWrites extends ShadowAudioTrack {
        /**
         * A static count that nothing resets.
         */
        static int written;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Counts the samples and reports all of them as written.
            written += size;
            return size;
        }
    }

    @Test
    public void soundIsWrittenToAnAudioTrack() throws Exception {
        // Sound 0 plays through an AudioTrack, whose 16-bit writes reach the shadow above.
        packet(12, "w", 0);
        // The tone is 1000 samples of 8-bit mono.
        assertEquals(1000, ShortWrites.written);
    }
}
