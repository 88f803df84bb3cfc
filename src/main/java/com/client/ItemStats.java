/*
 * Loads per-item combat bonuses from itemstats.dat in the cache directory into a static array
 * indexed by item id, then fills dyed item ids with copies of their base item's entry.
 * readDefinitions skips lines until a "[STATS]" header and then parses each non-blank line as one
 * item; the static readType keeps that header state across calls. applyDyedStats runs after the
 * read and may replace the array with a longer copy.
 */
package com.client;

import com.client.definitions.ItemDefinition;
import com.client.definitions.custom.DyedItems;
import com.client.sign.Signlink;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class ItemStats {

	/**
	 * Sized from ItemDefinition.totalItems when positive, else 35000; a file id at or past the
	 * length throws ArrayIndexOutOfBoundsException, which the IOException catch does not handle.
	 */
	public static ItemStats[] itemstats = new ItemStats[
			ItemDefinition.totalItems > 0 ? ItemDefinition.totalItems : 35000];
	private static int readType = 0;
	public int itemId;
	public int[] attackBonus;
	public int[] defenceBonus;
	public int prayerBonus;
	public int strengthBonus;
	public int rangeBonus;
	public int magicBonus;
	public int healAmount;
	public int type;
	public int[][] rewards;
	public String information;

	/**
	 * Indices into attackBonus and defenceBonus.
	 */
	public static final int STAB = 0;
	public static final int SLASH = 1;
	public static final int CRUSH = 2;
	public static final int MAGIC = 3;
	public static final int RANGED = 4;

	public ItemStats(int id, int type) {
		itemId = id;
		attackBonus = new int[] { 0, 0, 0, 0, 0 };
		defenceBonus = new int[] { 0, 0, 0, 0, 0 };
		prayerBonus = 0;
		strengthBonus = 0;
		rangeBonus = 0;
		magicBonus = 0;
		healAmount = 0;
		this.type = type;
	}

	public static void readDefinitions() {
		File file = new File(Signlink.getCacheDirectory() + "itemstats.dat");
		try (FileReader fileInReader = new FileReader(file)) {
			BufferedReader reader = new BufferedReader(fileInReader);
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.equals("[STATS]")) {
					readType = 1;
					continue;
				} else if (readType == 1) {
					if (line.trim().isEmpty())
						continue;
					// Tokens are read in order: for "7 1 2 3 4 5 6 7 8 9 10 11 12 13 14", 7 is the
					// id, 1-5 are attack, 6-10 defence, then strength 11, range 12, magic 13 and
					// prayer 14.
					String[] tokens = line.split(" ");
					int index = 1;
					int itemId = Integer.parseInt(tokens[0]);
					// A repeated id replaces the earlier entry; heal amount, rewards and
					// information keep their defaults.
					itemstats[itemId] = new ItemStats(itemId, readType);
					for (int i = 0; i < 5; i++) {
						itemstats[itemId].attackBonus[i] = Integer.parseInt(tokens[index]);
						index++;
					}
					for (int i = 0; i < 5; i++) {
						itemstats[itemId].defenceBonus[i] = Integer.parseInt(tokens[index]);
						index++;
					}
					itemstats[itemId].strengthBonus = Integer.parseInt(tokens[index]);
					itemstats[itemId].rangeBonus = Integer.parseInt(tokens[index + 1]);
					itemstats[itemId].magicBonus = Integer.parseInt(tokens[index + 2]);
					itemstats[itemId].prayerBonus = Integer.parseInt(tokens[index + 3]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs even when the file could not be opened.
		applyDyedStats();
	}

	/**
	 * Synthesizes {@link ItemStats} entries for all dyed item ids using the stats
	 * of their base item, so dyed items inherit the same stat bonuses as their base.
	 */
	private static void applyDyedStats() {
		if (itemstats.length <= DyedItems.LAST_ID) {
			itemstats = Arrays.copyOf(itemstats, DyedItems.LAST_ID + 1);
		}
		for (int id = 39015; id <= DyedItems.LAST_ID; id++) {
			int base = DyedItems.baseOf(id);
			// Dyed ids whose base has no loaded entry are skipped and stay as they were.
			if (base < 0 || base >= itemstats.length || itemstats[base] == null)
				continue;
			ItemStats src = itemstats[base];
			ItemStats dyed = new ItemStats(id, src.type);
			// Bonus arrays are cloned so editing a dyed entry leaves its base untouched.
			dyed.attackBonus = src.attackBonus == null ? null : src.attackBonus.clone();
			dyed.defenceBonus = src.defenceBonus == null ? null : src.defenceBonus.clone();
			dyed.prayerBonus = src.prayerBonus;
			dyed.rangeBonus = src.rangeBonus;
			dyed.strengthBonus = src.strengthBonus;
			dyed.magicBonus = src.magicBonus;
			dyed.healAmount = src.healAmount;
			dyed.rewards = src.rewards;
			dyed.information = src.information;
			itemstats[id] = dyed;
		}
	}

}
