/*
 * Builds a pet attachment window in the interface cache under id 52800. It adds a panel sprite, a
 * close button, a title, a pet name line and a hint, then three identical attachment slots. build
 * first counts cache entries in the 52800–52899 block that are already filled and only prints that
 * count. It then creates the root, declares 20 children and fills child indices 0–19 in order.
 * Each slot takes five consecutive ids: a hover button, a one-item container and three empty text
 * lines.
 */
package com.client.graphics.interfaces.impl;

import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;

public class PetAttachmentsInterface {

    public static final int ID = 52800;

    private static final String DIR = "Interfaces/pet_attachments";

    private static final int PANEL = ID + 1;
    private static final int CLOSE = ID + 2;
    private static final int TITLE = ID + 3;
    private static final int PET_NAME = ID + 4;
    private static final int HINT = ID + 5;

    private static final int SLOTS = 3;
    /**
     * Slot i owns ids SLOT_BASE + 5i through SLOT_BASE + 5i + 4, so the three slots use
     * 52810–52824. SLOT_STRIDE must stay at least 5, and the last slot must end at or below
     * BLOCK_END.
     */
    private static final int SLOT_BASE = ID + 10;
    private static final int SLOT_STRIDE = 5;
    private static final int BLOCK_END = ID + 99;

    private static final int SLOT_SIZE = 64;
    private static final int SLOT_Y = 30 + 46;
    private static final int[] SLOT_X = {30 + 26, 30 + 130, 30 + 234};

    private static final int GOLD = 0xFFB000;
    private static final int INK = 0x3B2414;
    private static final int BROWN = 0x6B4423;

    private PetAttachmentsInterface() {
    }

    public static void build(TextDrawingArea[] font) {
        // The scan only reports collisions; construction continues either way. The length check
        // keeps ids beyond the cache array from throwing.
        int used = 0;
        for (int id = ID; id <= BLOCK_END; id++) {
            if (id < RSInterface.interfaceCache.length && RSInterface.interfaceCache[id] != null) {
                used++;
            }
        }
        if (used > 0) {
            System.out.println("PetAttachmentsInterface: " + used + " ids in 52800-52899 already in use");
        }

        RSInterface window = RSInterface.addInterface(ID);
        window.totalChildren(5 + SLOTS * 5);

        RSInterface.addNamedSprite(PANEL, DIR, "panel", true);
        RSInterface.addNamedHoverSprites(CLOSE, "Close", DIR, true, "close_off", "close_on");
        RSInterface.addText(TITLE, "Pet attachments", font, 2, GOLD, true, true);
        RSInterface.addText(PET_NAME, "", font, 1, INK, true, false);
        RSInterface.addText(HINT, "Use an attachment on your pet to add it. Click one to take it off.", font, 0,
                BROWN, true, false);

        window.child(0, PANEL, 30 + 34, 30 + 16);
        window.child(1, CLOSE, 30 + 372, 30 + 30);
        window.child(2, TITLE, 30 + 226, 30 + 35);
        window.child(3, PET_NAME, 30 + 226, 30 + 70);
        window.child(4, HINT, 30 + 226, 30 + 216);

        // Child indices 0–4 hold the fixed widgets, so slot children start at 5 and c ends at 20,
        // matching totalChildren. For slot 1, slot is 52815 and sx is 160, so its button is placed
        // at x 224.
        int c = 5;
        for (int i = 0; i < SLOTS; i++) {
            int slot = SLOT_BASE + i * SLOT_STRIDE;
            int sx = SLOT_X[i];

            RSInterface.addNamedHoverSprites(slot, "Take off", DIR, true, "slot_off", "slot_on");
            RSInterface stored = RSInterface.addItemContainer(slot + 1, 1, 1, 0, 0, false);
            stored.hideInvStackSizes = true;
            stored.suppressItemMenu = true;
            RSInterface.addText(slot + 2, "", font, 0, INK, true, false);
            RSInterface.addText(slot + 3, "", font, 0, BROWN, true, false);
            RSInterface.addText(slot + 4, "", font, 0, BROWN, true, false);

            window.child(c++, slot, sx + 64, 76 + 46);
            window.child(c++, slot + 1, sx + 80, 92 + 46);
            window.child(c++, slot + 2, sx + 96, 146 + 46);
            window.child(c++, slot + 3, sx + 96, 158 + 46);
            window.child(c++, slot + 4, sx + 96, 169 + 46);
        }
    }
}
