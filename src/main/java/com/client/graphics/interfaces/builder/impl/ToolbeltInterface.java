/*
 * Builds the toolbelt window: a frame with title and close button, ten sections each headed by a
 * centred icon and title, 26 tool slots placed by the SECTIONS table, a panel of info text, and a
 * button added to the equipment tab. load first reports ids in the block that are already taken,
 * then build registers each widget with RSInterface and positions it through child. Each slot
 * takes three ids from SLOT_START, and hidesAction decodes that same layout to decide when option
 * 1 is hidden. Missing or empty art falls back to blank sprites of a fixed size, so the layout
 * maths still works.
 */
package com.client.graphics.interfaces.builder.impl;

import com.client.Sprite;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.InterfaceBuilder;
import com.client.sign.Signlink;

import java.io.File;

/**
 * One tab grouping the toolbelt's tool slots, organised by category, plus a
 * button on the equipment tab that opens it.
 */
public class ToolbeltInterface extends InterfaceBuilder {

    public static final int BASE = 25000;

    private static final String DIR = "interfaces/toolbelt/";

    private static final int FRAME            = BASE + 1;
    private static final int TITLE            = BASE + 2;
    private static final int CLOSE            = BASE + 3;
    private static final int CLOSE_HOVER      = BASE + 4;
    private static final int CLOSE_HOVER_IMAGE = BASE + 5;
    private static final int ICON_START       = BASE + 10;
    private static final int HEADER_START     = BASE + 20;
    private static final int INFO_START       = BASE + 30;
    /**
     * Slot g uses SLOT_START + 3g for its item group, +1 for its label and +2 for its box sprite,
     * so slot 25 ends at BASE + 177, which is BLOCK_END.
     */
    public  static final int SLOT_START       = BASE + 100;   // 26 slots, 3 ids each
    private static final int BLOCK_END        = BASE + 177;
    public  static final int EQUIPMENT_BUTTON = BASE + 99;

    /**
     * Columns are x, y, width, height, the first global slot index (into SLOT_LABELS) and the slot
     * count; rows sit 74 apart vertically, and the Info row has no slots.
     */
    private static final int[][] SECTIONS = {
            // x,   y,   w,   h, start, n
            {  6,  32, 90, 72,   0, 1 },   // Mining
            { 98,  32, 90, 72,   1, 1 },   // Woodcutting
            {190,  32, 90, 72,   2, 1 },   // Firemaking
            {282,  32, 90, 72,   3, 1 },   // Fletching
            {374,  32,132, 72,   4, 2 },   // Smithing
            {  6, 106,500, 72,   6, 8 },   // Fishing
            {  6, 180,212, 72,  14, 3 },   // Crafting
            {220, 180,286, 72,  17, 4 },   // Moulds
            {  6, 254,312, 72,  21, 5 },   // Farming
            {320, 254,186, 72,   0, 0 },   // Info
    };

    private static final String[] SECTION_TITLES = {
            "Mining", "Woodcutting", "Firemaking", "Fletching", "Smithing",
            "Fishing", "Crafting", "Moulds", "Farming", "Info",
    };

    private static final String[] INFO_LINES = {
            "Stored tools work as if carried.",
            "The best usable tool is used.",
            "Right-click a tool to add it.",
            "Tools here are kept on death.",
    };

    private static final String[] SLOT_LABELS = {
            "Pickaxe", "Axe", "Tinderbox",
            "Knife", "Hammer", "Ammo mould",
            "Small net", "Big net", "Rod", "Fly rod", "Oily rod", "Karambwan", "Lobster pot", "Harpoon",
            "Chisel", "Needle", "Glass pipe",
            "Ring", "Necklace", "Amulet", "Bracelet",
            "Rake", "Seed dibber", "Spade", "Trowel", "Secateurs",
    };

    private static final int LABEL_TOP = 54;
    private static final int LABEL_COLOUR = 0xFFFFFF;

    private static final int ICON_GAP = 3;
    private static final int BUTTON_SIZE = 36;
    private static final int BUTTON_X = 37;
    private static final int BUTTON_Y = 4;
    private static final int EQUIPMENT_TAB = 1644;
    private static final int SLOT_MARGIN = 8;
    private static final int SLOT_BOX = 34;
    private static final int SLOT_TOP = 19;
    private static final int STRIP_TOP = 4;
    private static final int STRIP_H = 10;
    /**
     * Global slot indices that get an extra "Toggle effect" menu option; 0, 1 and 13 are Pickaxe,
     * Axe and Harpoon in SLOT_LABELS.
     */
    private static final int[] EFFECT_SLOTS = { 0, 1, 13 };
    /**
     * Item ids compared against the slot's item in hidesAction; for these, option 1 stays visible.
     */
    private static final int[] EFFECT_TOOLS = { 25110, 25112, 25114 };

    private static final int SLOTS = 26;
    private static final int SLOT_STRIDE = 3;
    private static final int HEADER_COLOUR = 0xFFB83F;
    private static final int INFO_COLOUR = 0xFFCC33;
    private static final int TITLE_COLOUR = 0xFF981F;

    public ToolbeltInterface() {
        super(BASE);
    }

    public static void load() {
        // Runs before build so it sees only ids registered by others, not the ones this builder is
        // about to add.
        warnOnCollisions();
        new ToolbeltInterface().build();
    }

    @Override
    public void build() {
        RSInterface.addSprite(FRAME, art("frame 0", 512, 334));
        child(FRAME, 0, 0);
        RSInterface.addText(TITLE, 2, TITLE_COLOUR, true, "Toolbelt");
        child(TITLE, 256, 8);
        RSInterface.addHoverButton(CLOSE, "interfaces/crafting/close", 0, 16, 16, "Close", 0, CLOSE_HOVER, 3);
        RSInterface.addHoveredButton(CLOSE_HOVER, "interfaces/crafting/close", 1, 16, 16, CLOSE_HOVER_IMAGE);
        child(CLOSE, 486, 7);
        child(CLOSE_HOVER, 486, 7);

        for (int i = 0; i < SECTIONS.length; i++) {
            buildHeader(i);
        }
        // Slot box sprite shared by every slot.
        Sprite slotBox = art("slot 0", SLOT_BOX, SLOT_BOX);
        for (int i = 0; i < SECTIONS.length; i++) {
            buildSlots(i, slotBox);
        }
        // The info text is centred in the last section: x = 320 + 186/2 = 413, with lines at y
        // 274, 285, 296 and 307.
        int[] info = SECTIONS[SECTIONS.length - 1];
        for (int i = 0; i < INFO_LINES.length; i++) {
            int id = INFO_START + i;
            RSInterface.addText(id, 0, INFO_COLOUR, true, INFO_LINES[i]);
            child(id, info[0] + info[2] / 2, info[1] + 20 + i * 11);
        }
        buildEquipmentButton();
    }

    private void buildHeader(int i) {
        int[] s = SECTIONS[i];
        Sprite icon = art("icon " + i, 10, 10);
        // Clamped at zero so a sprite with negative size cannot shift the centring below.
        int iconW = Math.max(0, icon.myWidth);
        int iconH = Math.max(0, icon.myHeight);
        int iconId = ICON_START + i;
        RSInterface.addSprite(iconId, icon);

        int textW = RSInterface.defaultTextDrawingAreas[0].getTextWidth(SECTION_TITLES[i]);
        // Centres icon, gap and title together inside the section width; for Mining (x 6, width
        // 90) with a 10px icon and a 40px title, labelX = 6 + (90 - 53)/2 = 24.
        int labelX = s[0] + (s[2] - (iconW + ICON_GAP + textW)) / 2;
        child(iconId, labelX, s[1] + STRIP_TOP + (STRIP_H - iconH) / 2);
        int header = HEADER_START + i;
        RSInterface.addText(header, 0, HEADER_COLOUR, false, SECTION_TITLES[i]);
        child(header, labelX + iconW + ICON_GAP, s[1] + STRIP_TOP - 1);
    }

    private void buildSlots(int section, Sprite slotBox) {
        int[] s = SECTIONS[section];
        int n = s[5];
        // Sections with no slots, such as Info, are skipped.
        if (n == 0) return;
        for (int slot = 0; slot < n; slot++) {
            int global = s[4] + slot;
            // Splits the width inside the margins into n equal cells and takes the midpoint of
            // each. It multiplies before dividing to keep precision; for Fishing (x 6, width 500,
            // n 8), slot 0 is 14 + 484/16 = 44 and slot 7 is 14 + 7260/16 = 467.
            int centre = s[0] + SLOT_MARGIN + (2 * slot + 1) * (s[2] - 2 * SLOT_MARGIN) / (2 * n);
            int top    = s[1] + SLOT_TOP;

            int box = SLOT_START + global * SLOT_STRIDE + 2;
            RSInterface.addSprite(box, slotBox);
            child(box, centre - SLOT_BOX / 2, top);

            int item = SLOT_START + global * SLOT_STRIDE;
            if (hasEffect(global)) {
                RSInterface.addToItemGroup(item, 1, 1, 0, 0, true, "Remove", "Toggle effect");
            } else {
                RSInterface.addToItemGroup(item, 1, 1, 0, 0, true, "Remove");
            }
            // The item is inset 1px inside the box sprite at the same corner.
            child(item, centre - SLOT_BOX / 2 + 1, top + 1);

            int label = SLOT_START + global * SLOT_STRIDE + 1;
            RSInterface.addText(label, 0, LABEL_COLOUR, true, SLOT_LABELS[global]);
            // Labels are centred under the slot at a fixed offset from the section top, not from
            // the slot.
            child(label, centre, s[1] + LABEL_TOP);
        }
    }

    private void buildEquipmentButton() {
        RSInterface b = RSInterface.addInterface(EQUIPMENT_BUTTON);
        b.type = 11;
        b.atActionType = 1;
        b.tooltip = "Toolbelt";
        b.sprite2 = art("button 0", BUTTON_SIZE, BUTTON_SIZE);
        b.sprite1 = art("button 1", BUTTON_SIZE, BUTTON_SIZE);
        // The alternate sprites reuse the same two images, so both states share one pair.
        b.enabledAltSprite = b.sprite1;
        b.disabledAltSprite = b.sprite2;
        b.active = true;
        b.spriteOpacity = 255;
        b.width = BUTTON_SIZE;
        b.height = BUTTON_SIZE;

        RSInterface tab = RSInterface.interfaceCache[EQUIPMENT_TAB];
        // If the equipment tab is not loaded yet, the button is still registered but not attached
        // to the tab.
        if (tab == null || tab.children == null) return;
        // Grows the tab's child, x and y arrays by one and appends the button, keeping all
        // existing children in their places.
        int n = tab.children.length;
        int[] children = new int[n + 1];
        int[] x = new int[n + 1];
        int[] y = new int[n + 1];
        System.arraycopy(tab.children, 0, children, 0, n);
        System.arraycopy(tab.childX, 0, x, 0, n);
        System.arraycopy(tab.childY, 0, y, 0, n);
        children[n] = EQUIPMENT_BUTTON;
        x[n] = BUTTON_X;
        y[n] = BUTTON_Y;
        tab.children = children;
        tab.childX = x;
        tab.childY = y;
    }

    /**
     * Whether menu option 1 on a toolbelt item slot is hidden: it is, unless
     * the item in the slot is one of the effect tools.
     */
    public static boolean hidesAction(int actionId, int option, int itemId) {
        // Only the item-group id of a slot counts: the offset must be a non-negative multiple of 3
        // within the 26 slots. For example, 25103 is slot 1's item (hidden unless itemId is an
        // effect tool), while 25104 is a label and returns false.
        int offset = actionId - SLOT_START;
        if (option != 1 || offset < 0 || offset % SLOT_STRIDE != 0) return false;
        if (offset / SLOT_STRIDE >= SLOTS) return false;
        for (int effect : EFFECT_TOOLS) {
            if (effect == itemId) return false;
        }
        return true;
    }

    private static boolean hasEffect(int slot) {
        for (int effect : EFFECT_SLOTS) {
            if (effect == slot) {
                return true;
            }
        }
        return false;
    }

    private static Sprite art(String name, int width, int height) {
        // The lookup path is lowercased under the cache's sprites folder, but the load itself uses
        // the name with its original case.
        String path = Sprite.resolveSpritePath(Signlink.getCacheDirectory() + "sprites/" + (DIR + name).toLowerCase() + ".png");
        if (path != null && new File(path).exists()) {
            Sprite sprite = Sprite.loadTransparent(DIR + name);
            // A sprite that loads with no pixels or no size is treated as missing, so callers
            // always get usable dimensions.
            if (sprite.myPixels != null && sprite.myWidth > 0 && sprite.myHeight > 0) {
                return sprite;
            }
        }
        // The blank fallback has the requested size, so layout code such as buildHeader still
        // measures a 10x10 icon.
        return new Sprite(width, height);
    }

    private static void warnOnCollisions() {
        int used = 0;
        int first = -1;
        // Also bounded by the cache length so a short cache cannot cause an out-of-range read; it
        // counts every non-null entry and notes the first.
        for (int id = BASE; id <= BLOCK_END && id < RSInterface.interfaceCache.length; id++) {
            if (RSInterface.interfaceCache[id] != null) {
                if (first == -1) first = id;
                used++;
            }
        }
        if (used > 0) {
            // Only prints a warning; building goes on and replaces those entries.
            System.out.println("ToolbeltInterface: " + used + " ids in " + BASE + "-" + BLOCK_END + " were already used, first at " + first);
        }
    }
}
