/*
 * Drives each panel through the client's own paths. open() feeds a "panel:root:payload" string to
 * PanelHost.receive. pick() draws the panel, finds the first hit whose options carry a label,
 * rests the mouse on that hit's centre, builds the menu and runs the matching row through
 * Client.doAction. sent() turns the bytes written to Client.stream into text that the tests
 * search. One Client, built on the first start() and kept in a static field, serves every test.
 */
package com.client.graphics.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.client.Buffer;
import com.client.Client;
import com.client.Rasterizer2D;
import com.client.engine.impl.MouseHandler;
import com.client.graphics.interfaces.RSInterface;
import com.velnenia.android.AndroidCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each screen as the server drives it: its payload arrives as "panel:root:payload", it is drawn, the
 * mouse rests on the hit offering an option, the menu is built there and that row is picked. The
 * check is what goes to the server (frames of Client.stream) or what the pick did.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

	/**
	 * Static, so the guard in start() builds and initialises the client only once and later tests
	 * reuse it.
	 */
	private static Client client;

	@Before
	public void start() {
		if (client != null) {
			return;
		}
		client = new Client();
		client.setCallbacks(new AndroidCallbacks());
		client.init();
	}

	/** Opens {@code root} with {@code payload}, picks each option in turn and returns what was sent. */
	private static String open(int root, String payload, String... options) {
		// A fresh 5000-byte buffer, so sent() sees only the frames written by this open and its
		// picks.
		Client.stream = new Buffer(new byte[5000]);
		Client.openInterfaceID = root;
		// The assertion fails the test when receive rejects the payload string.
		assertTrue(PanelHost.receive("panel:" + root + ":" + payload));
		RSInterface host = RSInterface.get(root);
		for (String option : options) {
			// Draw and menu are passed as Runnables so pick() also serves overlays, which draw and
			// build their menus through their own static methods.
			pick(PanelHost.of(root), option, () -> PanelHost.draw(host, 0, 0),
					() -> PanelHost.menu(host, 0, 0, MouseHandler.mouseX, MouseHandler.mouseY));
		}
		return sent();
	}

	/** Draws, rests the mouse on the first hit offering {@code option}, builds the menu and picks that row. */
	private static void pick(Panel panel, String option, Runnable draw, Runnable menu) {
		// Gives each draw a fresh 765 * 503 pixel array, so nothing left by an earlier draw or
		// test is drawn over.
		Rasterizer2D.initDrawingArea(503, 765, new int[765 * 503]);
		draw.run();
		// The draw refills panel.hits; the first hit in list order whose options include the exact
		// label wins, else the test fails naming the option.
		Hit hit = panel.hits.stream().filter(h -> h.options.stream().anyMatch(o -> o.label.equals(option)))
				.findFirst().orElseThrow(() -> new AssertionError("no " + option));
		// The hit's centre in screen terms: a hit at x 10 with w 40 on a panel drawn at drawX 100
		// puts mouseX at 130.
		MouseHandler.mouseX = panel.drawX + hit.x + hit.w / 2;
		MouseHandler.mouseY = panel.drawY + hit.y + hit.h / 2;
		// Resetting the row count empties the menu, so the scan below sees only rows this build
		// adds.
		client.menuActionRow = 0;
		menu.run();
		for (int row = 0; row < client.menuActionRow; row++) {
			if (option.equals(client.menuActionName[row])) {
				client.doAction(row);
				return;
			}
		}
		throw new AssertionError("no row " + option);
	}

	/** The frames sent: "185:id" for a button, "op:a,b,c" for an item option, else the payload's text. */
	private static String sent() {
		Buffer out = Client.stream;
		out.endFrame();
		StringBuilder text = new StringBuilder();
		// Each frame is a one-byte opcode, a two-byte big-endian length, then that many payload
		// bytes.
		for (int at = 0; at < out.currentPosition; ) {
			// For example, bytes 185, 0, 2, 0xDE, 0x4E give op 185 and length 2, and the frame
			// reads " 185:56910".
			int op = out.payload[at] & 0xFF, length = (out.payload[at + 1] & 0xFF) << 8 | out.payload[at + 2] & 0xFF;
			text.append(' ').append(op).append(':');
			for (int i = at + 3; i < at + 3 + length; i++) {
				int b = out.payload[i] & 0xFF;
				// For opcode 185 only the first two payload bytes are read, as one word; the later
				// branches exclude 185, so any further bytes add nothing.
				if (op == 185 && i == at + 3) {
					text.append(b << 8 | out.payload[i + 1] & 0xFF);
				} else if (op == 145 || op == 117) {
					// For 145 and 117, each byte pair is a word whose low byte was sent with 128
					// added. 4151 (0x1037) arrives as 0x10, 0xB7 and reads back as 4151. Words are
					// joined by commas.
					text.append(i > at + 3 ? "," : "").append(b << 8 | out.payload[++i] - 128 & 0xFF);
				} else if (op != 185 && b >= 32) {
					// Any other opcode is read as text; bytes below 32 are dropped.
					text.append((char) b);
				}
			}
			// Skips the three header bytes and the payload to reach the next frame.
			at += 3 + length;
		}
		return text.toString();
	}

	@Test
	public void bingoBuysFromItsShop() {
		// Options are picked in order, each after a fresh draw, so "Buy" is looked for in the view
		// left by picking "Shop".
		assertTrue(open(BingoPanel.ROOT, "100|5d|0|1~a~b~0~1|995~1~50~Coins~0|0", "Shop", "Buy").contains("185:56910"));
	}

	@Test
	public void boardOpensTheCollectionBox() {
		assertTrue(open(BoardPanel.ROOT, "0|60|||0|0|0|0", "Open").contains("185:18815"));
	}

	@Test
	public void collectionLogAsksForATab() {
		assertTrue(open(CollectionLogPanel.ROOT, "|0|Sire~1~5|0|0~~~~0|4151~1||0", "Select").contains("cl:tab|0"));
	}

	@Test
	public void milestonesCloseTheInterface() {
		open(CollectionMilestonePanel.ROOT, "10|0|10|100|995~1", "Close");
		// No frame is checked here: the pick itself resets openInterfaceID to -1.
		assertEquals(-1, Client.openInterfaceID);
	}

	@Test
	public void combatAchievementsHideCompleted() {
		assertTrue(open(CombatAchievementPanel.ROOT, "0|0||", "Hide completed").contains("ca:hide|1"));
	}

	@Test
	public void deadlockBoxOpens() {
		assertTrue(open(DeadlockBoxPanel.ROOT, "1|1|10|10|0|0|10||", "Open").contains("db:open"));
	}

	@Test
	public void delveWithdrawsAKey() {
		assertTrue(open(DelvePanel.ROOT, "0|5|0|||0|0|0", "Withdraw-1").contains("dv:keys|1"));
	}

	@Test
	public void altarTakesADroppedWeapon() {
		// No options are given, so open only receives the payload and returns whatever was sent.
		open(ElementalistPanel.ROOT, "2|0|1|1|0|0,0,0|1|0,0,0,0,0,0|0|0|0|0|");
		// The mouse is seen over the weapon panel (x 26 to 175, down to y 305) in the frame the drop is let go.
		PanelHost.draw(RSInterface.get(ElementalistPanel.ROOT), 0, 0);
		PanelHost.menu(RSInterface.get(ElementalistPanel.ROOT), 0, 0, 30, 304);
		// dropWeapon must report the drop taken while the menu pass above saw the mouse over the
		// weapon panel.
		assertTrue(ElementalistPanel.dropWeapon(4151, 3));
		assertTrue(sent().contains("145:42070,4151,3"));
	}

	@Test
	public void greatVaultDepositsShards() {
		// The vault counts the shards in the inventory.
		client.setItems(3214, new int[] {33457 + 1}, new int[] {3});
		assertTrue(open(GreatVaultPanel.ROOT, "0|5|3|;;;;;|0|0|;;;;;|0|||", "Deposit shards").contains("gv:deposit"));
	}

	@Test
	public void wardrobeWithdrawsAPiece() {
		assertTrue(open(LimitedWardrobePanel.ROOT, "Outfit~4151:1~Bonus|", "Withdraw").contains("lw:withdraw|4151"));
	}

	@Test
	public void lootSackBanksAll() {
		assertTrue(open(LootSackPanel.ROOT, "0|1|4151~2", "Bank all items").contains("ls:bank"));
	}

	@Test
	public void outfitStatueDeposits() {
		assertTrue(open(OutfitStatuePanel.ROOT, "Outfit~4151:1~Bonus|", "Deposit outfits").contains("os:deposit"));
	}

	@Test
	public void passUnlocksGold() {
		assertTrue(open(PassPanel.ROOT, "1|5d|0|0|100|0|995~1~996~1", "Unlock Gold").contains("185:59965"));
	}

	@Test
	public void presetSaves() {
		assertTrue(open(PresetPanel.ROOT, "0|1|Main|||0|0", "Save").contains("ps:save"));
	}

	@Test
	public void prestigeOpensItsShop() {
		assertTrue(open(PrestigePanel.ROOT, "0|0|1|0|0|0", "Prestige Shop").contains("pm:shop"));
	}

	@Test
	public void shopBuysThroughTheItemOption() {
		assertTrue(open(ShopPanel.ROOT, "Shop||coins|100|0|0|General||995~5~-1|3900|1", "Buy 1")
				.contains("117:3900,995,0"));
	}

	@Test
	public void pointShopWithoutTabsDraws() {
		assertTrue(open(ShopPanel.ROOT, "Points|point|Points|100|0|0|||995~5~-1|3900|1", "Purchase").contains("117:3900,995,0"));
	}

	@Test
	public void starterTaskTeleports() {
		assertTrue(open(StarterTasksPanel.ROOT, "1|0|0|Task~req~995~2~0~Teleport|||", "Teleport").contains("st:go|0|0"));
	}

	@Test
	public void statueFills() {
		assertTrue(open(StatuePanel.ROOT, "0|0|0|0|0||", "Fill").contains("sc:fill"));
	}

	@Test
	public void tradingPostSearches() {
		// Fifteen empty fields follow the first two.
		assertTrue(open(TradePostPanel.ROOT, "1|home" + "|".repeat(15), "Search").contains("tp:search"));
	}

	@Test
	public void tradingPostSellsFromTheInventory() {
		// Inventory slots hold item id plus one: 21296 here is reported as item 21295 in the
		// tp:pick frame.
		client.setItems(3214, new int[] {21296}, new int[] {1});
		assertTrue(open(TradePostPanel.ROOT, "1|home" + "|".repeat(15), "Sell", "Offer").contains("tp:pick|0|21295"));
	}

	@Test
	public void tradingPostSelectsTheFirstOfferWhenTheSelectedOneIsGone() {
		// Offers are joined by "^" inside one field; each offer's fields are split by "~".
		String first = "995~5~10~c~bob~1", second = "4151~1~90~c~ann~1", rest = "|".repeat(7);
		open(TradePostPanel.ROOT, "1|forsale|||||s||0|" + first + "^" + second + rest);
		Panel post = PanelHost.of(TradePostPanel.ROOT);
		((TradePostPanel) post).selectRow(1);
		// The update carries only the first offer, so the selected row no longer exists.
		PanelHost.receive("panel:" + TradePostPanel.ROOT + ":0|forsale|||||s||0|" + first + rest);
		PanelHost.draw(RSInterface.get(TradePostPanel.ROOT), 0, 0);
		// After the redraw the panel must still offer "Buy 1", which needs an offer to be selected
		// in place of the removed one.
		assertEquals(2, post.hits.stream().filter(h -> h.options.stream().anyMatch(o -> o.label.equals("Buy 1"))).count());
	}

	@Test
	public void transmuteStarts() {
		assertTrue(open(TransmutePanel.ROOT, "0|0|1|1|99|1511:1:1:1:10:1511:995|5|5|5", "Transmute")
				.contains("185:42150"));
	}

	@Test
	public void detailDrawsBothOfTwoButtons() {
		// A 512 * 334 canvas; the shop panel is only the host the Ui draws for.
		Ui ui = new Ui(new Canvas(new int[512 * 334], 512, 0, 0, 512, 334), PanelHost.of(ShopPanel.ROOT));
		new Detail().button("Load", "l", "Load", false, () -> { }).button("Save", "s", "Save", false, () -> { })
				.draw(ui, new int[] {0, 0, 200, 300});
		// Only hits with at least one option count, which here are the two buttons.
		assertEquals(2, ui.hits.stream().filter(h -> !h.options.isEmpty()).count());
	}

	@Test
	public void superiorPetCardOpensFromItsIcon() {
		Client.stream = new Buffer(new byte[5000]);
		Client.loggedIn = true;
		Client.openInterfaceID = -1;
		// The root is written as a number here; PanelHost.of(SuperiorPetPanel.ROOT) fetches the
		// same panel below.
		PanelHost.receive("panel:35985:1|5|10|0|0|0|Wolf|995~1~0|0");
		Panel card = PanelHost.of(SuperiorPetPanel.ROOT);
		// The mouse rests at (480, 160) for the icon's menu; the last row added, at menuActionRow
		// - 1, is then run to open the card.
		MouseHandler.mouseX = 480;
		MouseHandler.mouseY = 160;
		client.menuActionRow = 0;
		SuperiorPetPanel.menu(client);
		client.doAction(client.menuActionRow - 1);
		// The card is then driven like any panel, but drawn and menued through its overlay
		// methods.
		pick(card, "Attachments", () -> SuperiorPetPanel.drawOverlay(client), () -> SuperiorPetPanel.menu(client));
		assertTrue(sent().contains("sp:attach"));
	}

	@Test
	public void transmuteProgressStops() {
		Client.stream = new Buffer(new byte[5000]);
		Client.loggedIn = true;
		Client.openInterfaceID = -1;
		// The progress payload arrives with no interface open, and the overlay draws from it.
		PanelHost.receive("panel:42101:1|995|1|5|10");
		pick(PanelHost.of(TransmuteProgress.ROOT), "Stop", () -> TransmuteProgress.drawOverlay(client),
				() -> TransmuteProgress.menu(client));
		assertTrue(sent().contains("185:42160"));
	}
}
