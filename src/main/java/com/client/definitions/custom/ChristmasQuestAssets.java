/*
 * Builds client-side definitions for custom Christmas quest ids. npc fills a passed NpcDefinition
 * by NPC id, and adjust overrides fields of a passed ObjectDefinition by object id. source maps
 * each custom object id to another object id, held in the SOURCE constants. Each method changes
 * only the definition it is given, and an id it does not list leaves that definition as it was.
 */
package com.client.definitions.custom;

import com.client.definitions.NpcDefinition;
import com.client.definitions.ObjectDefinition;

/**
 * Virtual definitions for the Christmas quest.
 */
public final class ChristmasQuestAssets {

	/**
	 * A private constructor, because the class only holds static members and is never
	 * instantiated.
	 */
	private ChristmasQuestAssets() {
	}

	// NPCs
	public static final int NPC_JINGLE = 14864;
	public static final int NPC_TINSEL = 14865;
	public static final int NPC_SPROCKET = 14866;
	public static final int NPC_HOLLY = 14867;
	public static final int NPC_BLITZEN = 14868;
	public static final int NPC_ANTI_SANTA = 14869;
	public static final int NPC_EVIL_SNOWMAN = 14870;
	public static final int NPC_GIANT_ANTI_SANTA = 14871;
	public static final int NPC_CHRISTMAS_IMP = 14872;

	// Objects
	public static final int OBJ_FROZEN_LAKE = 65522;
	public static final int OBJ_SNOWY_PINE = 65523;
	public static final int OBJ_FROZEN_CAVE = 65524;
	public static final int OBJ_ICE_CELL = 65525;
	public static final int OBJ_CAVE_ENTRANCE = 65526;
	public static final int OBJ_TRACKS = 65528;

	private static final int ELF = 8906;
	private static final int SANTA_BASE = 2315;
	private static final int STAG = 1845;
	private static final int IMP = 5007;
	private static final int SNOWMAN_MODEL = 43074;
	private static final int CHRISTMAS_IMP_MODEL = 46779;
	private static final int IMP_SCALE = 160;
	private static final int GIANT_SCALE = 512;

	/**
	 * Most branches first copy a base definition with copyCacheDefinition and then assign their
	 * own values. The copy has to come first, or it would overwrite those values. Every actions
	 * array has five slots; friendly NPCs put "Talk-to" at index 0 and hostile ones put "Attack"
	 * at index 1.
	 */
	public static void npc(NpcDefinition def, int id) {
		switch (id) {
		case NPC_JINGLE:
			elf(def, "Head Elf Jingle", "He runs Santa's workshop.");
			break;

		case NPC_TINSEL:
			elf(def, "Tinsel", "She looks after the reindeer.");
			break;

		case NPC_SPROCKET:
			elf(def, "Sprocket", "He builds the toys.");
			break;

		case NPC_HOLLY:
			elf(def, "Holly", "She wraps the presents.");
			break;

		case NPC_BLITZEN:
			// noMorph runs after the copy so that the config and variable fields taken from STAG
			// are cleared, not kept.
			NpcDefinition.copyCacheDefinition(def, STAG);
			noMorph(def);
			def.name = "Blitzen";
			def.description = "One of Santa's reindeer.";
			def.combatLevel = 0;
			def.actions = new String[] { "Talk-to", null, null, null, null };
			break;

		case NPC_ANTI_SANTA:
			antiSanta(def);
			def.name = "Anti-Santa";
			def.description = "He wants to cancel Christmas.";
			def.combatLevel = 98;
			break;

		case NPC_EVIL_SNOWMAN:
			// No base definition is copied here. Any field that neither snowman nor this branch
			// sets keeps whatever value def already held.
			snowman(def, IMP_SCALE);
			def.name = "Frostbitten Snowman";
			def.description = "It holds the key to Santa's cell.";
			def.size = 2;
			def.combatLevel = 72;
			def.actions = new String[] { null, "Attack", null, null, null };
			break;

		case NPC_GIANT_ANTI_SANTA:
			// Starts from the same look as Anti-Santa, then raises size to 4 and both scales to
			// GIANT_SCALE. That is 512, against the 160 used for the imp and the snowman.
			antiSanta(def);
			def.name = "Giant Anti-Santa";
			def.description = "Anti-Santa, only much, much bigger.";
			def.combatLevel = 525;
			def.size = 4;
			def.npcWidth = GIANT_SCALE;
			def.npcHeight = GIANT_SCALE;
			break;

		case NPC_CHRISTMAS_IMP:
			NpcDefinition.copyCacheDefinition(def, IMP);
			noMorph(def);
			noTurnAnims(def);
			def.name = "Christmas imp";
			def.description = "It is stuffed with stolen snowballs.";
			def.models = new int[] { CHRISTMAS_IMP_MODEL };
			// The colour arrays are nulled because they were copied from the imp definition and
			// should not be applied to the replacement model.
			def.originalColors = null;
			def.newColors = null;
			def.npcWidth = IMP_SCALE;
			def.npcHeight = IMP_SCALE;
			def.chatheadModels = null;
			def.combatLevel = 14;
			def.size = 1;
			def.actions = new String[] { null, "Attack", null, null, null };
			break;
		}
	}

	/**
	 * Public, unlike the other helpers, and takes the scale as a parameter. It writes that one
	 * value to both width and height, so the model scales evenly. It also clears the animations,
	 * the turn-animation indices, the config and variable fields and the chathead models.
	 */
	public static void snowman(NpcDefinition def, int scale) {
		def.models = new int[] { SNOWMAN_MODEL };
		def.originalColors = null;
		def.newColors = null;
		def.standingAnimation = -1;
		def.walkingAnimation = -1;
		def.rotate180AnimIndex = -1;
		def.rotate90CWAnimIndex = -1;
		def.rotate90CCWAnimIndex = -1;
		def.configs = null;
		def.varbitId = -1;
		def.varpIndex = -1;
		def.chatheadModels = null;
		def.npcWidth = scale;
		def.npcHeight = scale;
	}

	/**
	 * Clears the config list and sets both variable indices to -1, replacing the values a copied
	 * base definition brought with it.
	 */
	private static void noMorph(NpcDefinition def) {
		def.configs = null;
		def.varbitId = -1;
		def.varpIndex = -1;
	}

	private static void noTurnAnims(NpcDefinition def) {
		def.rotate180AnimIndex = -1;
		def.rotate90CWAnimIndex = -1;
		def.rotate90CCWAnimIndex = -1;
	}

	/**
	 * The two colour arrays have six entries each and are read as pairs by index. For example,
	 * originalColors[0] = 8741 goes with newColors[0] = 5210. Callers set name, description and
	 * combat level afterwards.
	 */
	private static void antiSanta(NpcDefinition def) {
		NpcDefinition.copyCacheDefinition(def, SANTA_BASE);
		noMorph(def);
		noTurnAnims(def);
		def.models = new int[] { 189, 217, 253, 28975, 28984, 28982, 28977, 28980, 28988 };
		def.originalColors = new int[] { 8741, 25238, 7073, 10297, 9104, 906 };
		def.newColors = new int[] { 5210, 7333, 7467, 5206, 7452, 8596 };
		def.chatheadModels = null;
		def.standingAnimation = 808;
		def.walkingAnimation = 819;
		def.actions = new String[] { null, "Attack", null, null, null };
	}

	/**
	 * Every elf shares the ELF base, the combat level 0 and a lone "Talk-to" action; only the name
	 * and description differ.
	 */
	private static void elf(NpcDefinition def, String name, String desc) {
		NpcDefinition.copyCacheDefinition(def, ELF);
		noMorph(def);
		def.name = name;
		def.description = desc;
		def.combatLevel = 0;
		def.actions = new String[] { "Talk-to", null, null, null, null };
	}

	/**
	 * Edits def in place and sets only the fields named in each branch. Fields a branch does not
	 * touch keep the values def already had.
	 */
	public static void adjust(ObjectDefinition def, int id) {
		switch (id) {
		case OBJ_FROZEN_LAKE:
			def.name = "Icy pond";
			def.description = "Something red floats in the icy water.";
			def.actions = new String[] { "Fish", null, null, null, null };
			def.isInteractive = true;
			def.contouredGround = true;
			break;

		case OBJ_SNOWY_PINE:
			def.name = "Snowy pine";
			def.description = "Its low branches hang over the sleigh tracks.";
			def.actions = new String[] { "Chop", null, null, null, null };
			def.isInteractive = true;
			break;

		case OBJ_FROZEN_CAVE:
			def.name = "Ice spikes";
			def.description = "They block the way into the cave.";
			def.actions = new String[] { "Mine", null, null, null, null };
			def.isInteractive = true;
			break;

		case OBJ_ICE_CELL:
			def.name = "Ice cell";
			def.description = "Santa is frozen inside.";
			def.actions = new String[] { "Melt", null, null, null, null };
			def.isInteractive = true;
			break;

		case OBJ_CAVE_ENTRANCE:
			def.name = "Icy cavern";
			def.description = "Sleigh tracks lead inside.";
			def.actions = new String[] { "Enter", null, null, null, null };
			def.isInteractive = true;
			break;

		case OBJ_TRACKS:
			def.name = "Sleigh tracks";
			def.description = "Deep tracks from Santa's sleigh.";
			def.actions = new String[] { "Look-at", null, null, null, null };
			def.isInteractive = true;
			// isInteractive stays true so "Look-at" is still offered, while interactType and
			// blocksProjectile are both set to false.
			def.interactType = false;
			def.blocksProjectile = false;
			break;
		}
	}

	/** Source object ids that the custom objects map to. */
	public static final int SOURCE_FROZEN_LAKE = 2878;
	public static final int SOURCE_SNOWY_PINE = 1318;
	public static final int SOURCE_FROZEN_CAVE = 32015;
	public static final int SOURCE_ICE_CELL = 5043;
	public static final int SOURCE_CAVE_ENTRANCE = 10595;
	public static final int SOURCE_TRACKS = 2702;

	/**
	 * Returns the matching SOURCE constant for each of the six custom object ids, and -1 for any
	 * other id. For example, source(OBJ_TRACKS) gives 2702, and an NPC id such as 14864 gives -1.
	 */
	public static int source(int id) {
		switch (id) {
		case OBJ_FROZEN_LAKE:
			return SOURCE_FROZEN_LAKE;
		case OBJ_SNOWY_PINE:
			return SOURCE_SNOWY_PINE;
		case OBJ_FROZEN_CAVE:
			return SOURCE_FROZEN_CAVE;
		case OBJ_ICE_CELL:
			return SOURCE_ICE_CELL;
		case OBJ_CAVE_ENTRANCE:
			return SOURCE_CAVE_ENTRANCE;
		case OBJ_TRACKS:
			return SOURCE_TRACKS;
		default:
			return -1;
		}
	}
}
