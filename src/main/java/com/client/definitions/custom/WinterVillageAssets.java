/*
 * Patches NPC and object definitions in place for a fixed set of ids and leaves every other id
 * untouched. npc first copies an existing cache definition into the target. It then resets the
 * fields that depend on configs, turning and combat through clear, and only after that sets the
 * new name, description and actions. adjust only rewrites text and actions on objects that already
 * exist.
 */
package com.client.definitions.custom;

import com.client.definitions.NpcDefinition;
import com.client.definitions.ObjectDefinition;

public final class WinterVillageAssets {
    public static final int NPC_FROST_MOTH = 14873;
    public static final int NPC_FISHING_SPOT = 14874;
    public static final int NPC_ELFINLOCKS = 14880;

    public static final int OBJ_FAIRY_TREE = 40788;
    public static final int OBJ_WHITE_TREE = 9221;
    public static final int OBJ_ROLL_BOARD = 21181;

    private static final int SNOWY_KNIGHT = 5554;
    private static final int NET_FISHING_SPOT = 1530;
    private static final int ELFINLOCKS = 539;

    private static final int SCYTHE_STAND = 8057;
    private static final int SCYTHE_WALK = 1146;

    /**
     * The outfit item ids are passed both to the model lookup and to the recolour lookup, so
     * models and colours come from the same list.
     */
    private static final int[] ELFINLOCKS_OUTFIT = {
            12887,
            12888,
            12889,
            12890,
            12891,
            20834,
            33161
    };

    private WinterVillageAssets() { }

    public static void npc(NpcDefinition npc, int id) {
        if (id == NPC_FROST_MOTH) {
            NpcDefinition.copyCacheDefinition(npc, SNOWY_KNIGHT);
            // clear runs after the copy, so its resets apply to the copied data.
            clear(npc);
            npc.name = "Frost moth";
            npc.description = "It flutters through the cold air.";
            npc.actions = new String[]{"Catch", null, null, null, null};
            return;
        }
        if (id == NPC_FISHING_SPOT) {
            NpcDefinition.copyCacheDefinition(npc, NET_FISHING_SPOT);
            clear(npc);
            npc.name = "Fishing spot";
            npc.description = "Frozen fish swim under the ice.";
            npc.actions = new String[]{"Fish", null, null, null, null};
            return;
        }
        if (id != NPC_ELFINLOCKS) {
            return;
        }

        NpcDefinition.copyCacheDefinition(npc, ELFINLOCKS);
        clear(npc);
        npc.name = "Elfinlocks";
        npc.description = "Elfinlocks the keeper of the Christmas shop.";
        // The options fill slots 0, 2 and 3, leaving slots 1 and 4 empty.
        npc.actions = new String[]{"Trade", null, "Trade-in", "Monthly's", null};
        npc.models = NpcDefinition.equipmentModels(ELFINLOCKS_OUTFIT);
        // The first row holds the colours to find and the second the colours that replace them.
        int[][] colours = NpcDefinition.equipmentRecolours(ELFINLOCKS_OUTFIT);
        npc.originalColors = colours[0];
        npc.newColors = colours[1];
        npc.standingAnimation = SCYTHE_STAND;
        npc.walkingAnimation = SCYTHE_WALK;
    }

    public static void adjust(ObjectDefinition object, int id) {
        if (id == OBJ_ROLL_BOARD) {
            object.name = "Snowball Roll Board";
            object.description = "Trade snowballs for Christmas rewards.";
            object.actions = new String[]{"Roll", null, null, null, null};
            object.isInteractive = true;
            return;
        }
        if (id == OBJ_WHITE_TREE) {
            object.name = "White tree";
            object.description = "A tree covered in snow.";
            object.actions = new String[]{"Chop down", null, null, null, null};
            object.isInteractive = true;
            return;
        }
        // The fairy tree keeps its existing name and description; only its action and
        // interactivity change.
        if (id != OBJ_FAIRY_TREE) {
            return;
        }

        object.actions = new String[]{"Decorate", null, null, null, null};
        object.isInteractive = true;
    }

    /**
     * Removes the config links (configs null, varbit and varp -1) and the turn animations. It also
     * makes the NPC clickable, level 0 and one tile in size.
     */
    private static void clear(NpcDefinition npc) {
        npc.configs = null;
        npc.varbitId = -1;
        npc.varpIndex = -1;
        npc.rotate180AnimIndex = -1;
        npc.rotate90CWAnimIndex = -1;
        npc.rotate90CCWAnimIndex = -1;
        npc.clickable = true;
        npc.combatLevel = 0;
        npc.size = 1;
    }
}
