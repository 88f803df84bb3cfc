/*
 * Builds a tabbed client information panel as a tree of RSInterface widgets stored in
 * interfaceCache, then keeps it in step with two server configs. build must run first: it creates
 * the four content panels and then the master panel, whose tab strip and single content slot refer
 * to them, and finally selects the first tab. After that, onConfigChanged swaps the master's
 * content child when CONFIG_ID changes and resizes the quest progress bar when QUEST_BAR_CONFIG
 * changes. Plain rectangles and icon sprites are shared by key through a reserved id range, so
 * identical art gets one widget id placed many times. Layout collects child placements and writes
 * them into a parent in one pass.
 */
package com.client.graphics.interfaces.impl;

import com.client.Client;
import com.client.Sprite;
import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

/**
 * Used only through static members; extending RSInterface lets it call the inherited add* builders
 * and interfaceCache without qualification.
 */
public class ServerInfoTabs extends RSInterface {

    public static final int ROWS = 30;
    public static final int CONFIG_ID = 1386;
    public static final int QUEST_BAR_CONFIG = 1387;

    public static final int MASTER = 10280;
    public static final int OVERVIEW = 62001;
    public static final int EVENTS = 62002;
    public static final int SLAYER = 62003;
    public static final int QUESTS = 62004;

    /**
     * Each event row uses ROW_STRIDE consecutive ids: base is the background, base+1 a hidden
     * hover panel, base+2 its clickable rectangle, base+3 the label and base+4 the value. With 30
     * rows this spans 62100 to 62249, ending just below the first tile button id 62250.
     */
    public static final int ROW_BASE = 62100;
    public static final int ROW_STRIDE = 5;
    public static final int ROW_HEIGHT = 17;

    public static final int PLAYERS_ONLINE = 62289;
    public static final int STAFF_ONLINE = 62290;
    public static final int SERVER_TIME = 62291;
    public static final int SERVER_UPTIME = 62292;
    public static final int DONATOR_RANK = 62293;
    public static final int TOTAL_DONATED = 62294;

    private static final int GAP = 3;
    private static final int HEADER_H = 20;
    private static final int STAT_W = 87;
    private static final int STAT_H = 28;

    private static final int TILE_W = 43;
    private static final int TILE_H = 31;
    private static final int TILE_GAP = 2;

    private static final int PANEL_X = 2;
    private static final int PANEL_W = 186;
    private static final int BODY_Y = 22;
    private static final int BODY_H = 237;
    private static final int TAB_Y = 2;
    private static final int TAB_W = 45;
    private static final int TAB_H = 21;
    private static final int TAB_GAP = 2;
    public static final int TAB_BUTTON_START = 62050;
    /**
     * Four tab buttons take 62050 to 62053, so covers start at 62054; a fifth tab name would make
     * button and cover ids collide.
     */
    private static final int TAB_COVER_START = 62054;

    private static final int CONTENT_X = 6;
    private static final int CONTENT_Y = 26;
    public static final int CONTENT_W = 178;
    public static final int CONTENT_H = 229;

    private static final int BLACK = 0x000000;
    private static final int PANEL = 0x4b4234;
    private static final int EDGE = 0x1a1610;
    private static final int HILITE = 0x6a5f4f;
    private static final int WELL = 0x221d16;
    private static final int WELL_HOVER = 0x3a3226;
    private static final int TAB_OFF = 0x3a3226;
    private static final int BOX = 0x544a3c;
    private static final int BOX_HOVER = 0x6b5a3e;
    private static final int LABEL = 0xc8bfae;
    private static final int VALUE = 0x0dc10d;
    private static final int ORANGE = 0xff981f;
    private static final int WHITE = 0xffffff;
    private static final int BAR = 0x1fb51f;

    private static final String[] TAB_NAME = {"Overview", "Events & Buffs", "Slayer", "Quests"};
    private static final int[] TAB_ICON = {157, 169, 164, 50};
    private static final int[] CONTENT = {OVERVIEW, EVENTS, SLAYER, QUESTS};
    /**
     * Index of the content panel among the master's children, recorded by buildMaster and written
     * by setTab; it is only valid once build has run.
     */
    private static int contentSlot;
    private static TextDrawingArea[] fonts;

    /**
     * The TILE_* arrays are indexed together and must stay the same length. Outline ids run 62257
     * to 62268 and label ids 62269 to 62280, so the Overview header id 62281 follows directly
     * after them.
     */
    public static final int TILE_BUTTON[] = {10282, 10283, 10284, 10285, 10286, 62250, 62251, 62252, 62253, 62254, 62255, 62256};
    private static final int TILE_OUTLINE_START = 62257;
    private static final int TILE_LABEL_START = 62269;
    private static final int[] TILE_ICON = {157, 179, 166, 164, 13, 51, 169, 206, 81, 9, 290, 288};
    private static final String[] TILE_LABEL = {"Hub", "Drops", "Loot", "Kills", "Profile", "Titles", "Events", "Help", "Donate", "Vote", "Guides", "Discord"};
    private static final String[] TILE_TOOLTIP = {"Progression Hub", "Drop Tables", "Loot Tables", "Kill Log", "Character Information", "Titles", "World Events", "Help", "Donate", "Vote", "Guides", "Discord"};

    public static final int SLAYER_TASK = 62336;
    public static final int SLAYER_POINTS = 62337;
    public static final int SLAYER_STREAK = 62338;

    public static final int BLOOD_TASK = 62339;
    public static final int BLOOD_POINTS = 62340;
    public static final int BLOOD_STREAK = 62341;

    public static final int QUEST_POINTS = 62373;
    public static final int QUESTS_COMPLETED = 62374;
    private static final int QUEST_BAR_FILL = 62375;

    public static final int QUEST_LINE_START = 50615;
    public static final int QUEST_LINE_COUNT = 7;
    public static final int QUEST_ROW_START = 62377;
    /**
     * Leaves one pixel on each side inside the 178-wide black frame, giving 176 pixels at 100%.
     */
    private static final int QUEST_BAR_W = CONTENT_W - 2;

    public static final int EVENTS_W = 162;

    /**
     * One hundred ids are reserved for shared art; shared throws once they run out.
     */
    private static final int ART_START = 62400;
    private static final int ART_END = 62499;
    private static int nextArt;
    private static final Map<String, Integer> art = new HashMap<>();

    public static void onConfigChanged(int configId, int stateId) {
        if (configId == CONFIG_ID) {
            setTab(stateId);
        } else if (configId == QUEST_BAR_CONFIG) {
            RSInterface bar = interfaceCache[QUEST_BAR_FILL];
            if (bar != null) {
                // Clamps the percentage before scaling: 150 becomes 100 and gives width 176, while
                // 50 gives 50 * 176 / 100 = 88.
                int pct = stateId < 0 ? 0 : stateId > 100 ? 100 : stateId;
                bar.width = pct * QUEST_BAR_W / 100;
                Client.needDrawTabArea = true;
            }
        }
    }

    /**
     * Ignores indices outside CONTENT and calls made before the master exists. It replaces only
     * the content child and resets that panel's scroll to the top. Tab highlighting is not changed
     * here, because the selectable widgets carry their own CONFIG_ID comparison.
     */
    private static void setTab(int index) {
        if (index < 0 || index >= CONTENT.length) return;
        RSInterface master = interfaceCache[MASTER];
        if (master == null || master.children == null) return;
        master.children[contentSlot] = CONTENT[index];
        interfaceCache[CONTENT[index]].scrollPosition = 0;
        Client.needDrawTabArea = true;
    }

    /**
     * Order matters: the content panels must exist before buildMaster adds CONTENT[0] as a child,
     * and before setTab reads the chosen panel's scrollPosition. Clearing the art map and
     * resetting nextArt means a rebuild hands out the same ids from ART_START again.
     */
    public static void build(TextDrawingArea[] tda) {
        fonts = tda;
        art.clear();
        nextArt = ART_START;

        buildOverview();
        buildEvents();
        buildSlayer();
        buildQuests();
        buildMaster();

        setTab(0);
    }

    private static void buildMaster() {
        RSInterface master = addInterface(MASTER);
        // The capacity is exact. Three body pieces plus five children per tab plus the content
        // slot gives 3 + 20 + 1 = 24.
        Layout L = new Layout(master, 4 + TAB_NAME.length * 5);

        L.add(fill(PANEL_W - 2, BODY_H - 2, PANEL), PANEL_X + 1, BODY_Y + 1);   // master fill
        L.add(outline(PANEL_W, BODY_H, EDGE), PANEL_X, BODY_Y);                 // outer box
        L.add(fill(PANEL_W - 2, 1, HILITE), PANEL_X + 1, BODY_Y + 1);           // inner box glow


        for (int i = 0; i < TAB_NAME.length; i++) {
            final int tab = i;
            // Tab i starts at 2 + i * 47, so the last tab starts at 143 and ends at 188, the
            // body's right edge.
            int tx = PANEL_X + i * (TAB_W + TAB_GAP);

            // selectable fill
            selectable(TAB_BUTTON_START + i, TAB_W - 2, TAB_H - 2, TAB_OFF, PANEL, i);
            RSInterface col = interfaceCache[TAB_BUTTON_START + i];
            col.atActionType = 4;
            col.tooltip = TAB_NAME[i];
            col.ignoreConfigClicking = true;
            // The lambda captures the final copy tab, because the loop variable i cannot be
            // captured.
            col.buttonListener = button -> setTab(tab);

            // tab button
            L.add(TAB_BUTTON_START + i, tx + 1, TAB_Y + 1);

            // tab box border
            L.add(outline(TAB_W, TAB_H, EDGE), tx, TAB_Y);
            L.add(fill(TAB_W - 2, 1, HILITE), tx + 1, TAB_Y + 1);

            // active state element
            selectable(TAB_COVER_START + i, TAB_W - 2, 1, EDGE, PANEL, i);
            // A one-pixel strip laid over the body's top border under each tab. Its colour
            // switches between EDGE and PANEL according to the CONFIG_ID comparison set up in
            // selectable.
            L.add(TAB_COVER_START + i, tx + 1, BODY_Y);

            // icon
            Sprite img = icon(TAB_ICON[i]);
            // Centres the icon in the tab's inner area. For example, a 20-pixel-wide icon lands at
            // tx + (45 - 20) / 2 = tx + 12.
            L.add(sprite(TAB_ICON[i]), tx + (TAB_W - img.myWidth) / 2, TAB_Y + 1 + (TAB_H - 2 - img.myHeight) / 2);
        }

        // After the 23 art and tab children this is 23, the index that setTab later overwrites.
        contentSlot = L.size();
        L.add(CONTENT[0], CONTENT_X, CONTENT_Y);
        L.done();
    }

    private static void buildOverview() {
        RSInterface o = panel(OVERVIEW, CONTENT_W, CONTENT_H);
        Layout L = new Layout(o, 200);

        int y = 0;
        y = header(L, y, 62281, "Server Information");

        y = statPair(L, y, 62282, "Players Online", PLAYERS_ONLINE,
                62283, "Staff Online", STAFF_ONLINE);

        y = rowsWell(L, y, new int[]{62284, 62285},
                new String[]{"Server time", "Server uptime"},
                new int[]{SERVER_TIME, SERVER_UPTIME});

        // Tracing y: the header ends at 23, the stat pair at 54 and the rows well at 86. This
        // title sits at 84, inside the preceding GAP, and y moves on to 101.
        text(62286, "Player Information", 2, ORANGE, false);
        L.add(62286, 4, y - 2);
        y += 15;

        // The returned value is discarded; the next line advances y by the same STAT_H + GAP, to
        // 132.
        statPair(L, y, 62287, "Donator Rank", DONATOR_RANK,
                62288, "Total Donated", TOTAL_DONATED);
        y += STAT_H + GAP;

        for (int i = 0; i < TILE_BUTTON.length; i++) {
            // Tiles form four columns by three rows. For example, i = 5 gives c = 1 and r2 = 1, so
            // tx = 45 and ty = y + 33. The last row ends at 132 + 66 + 31 = 229, exactly
            // CONTENT_H.
            int c = i % 4, r2 = i / 4;
            int tx = c * (TILE_W + TILE_GAP);
            int ty = y + r2 * (TILE_H + TILE_GAP);
            hoverRect(TILE_BUTTON[i], TILE_W - 2, TILE_H - 2, BOX, BOX_HOVER, TILE_TOOLTIP[i]);
            L.add(TILE_BUTTON[i], tx + 1, ty + 1);

            int oid = TILE_OUTLINE_START + i;
            hoverOutline(oid, TILE_W, TILE_H, EDGE, ORANGE);
            L.add(oid, tx, ty);

            L.add(fill(TILE_W - 2, 1, HILITE), tx + 1, ty + 1);
            Sprite img = icon(TILE_ICON[i]);
            L.add(sprite(TILE_ICON[i]), tx + (TILE_W - img.myWidth) / 2, ty + 4);
            int lid = TILE_LABEL_START + i;
            text(lid, TILE_LABEL[i], 0, ORANGE, true);
            // Widening the label to the tile lets its centred text line up with the tile.
            interfaceCache[lid].width = TILE_W;
            L.add(lid, tx, ty + 18);
        }

        L.done();
    }

    private static void buildEvents() {
        RSInterface panel = panel(EVENTS, EVENTS_W, CONTENT_H);
        // Only four children per row are placed here (base, base+1, base+3, base+4), so 120 of the
        // 150 slots are used; done publishes just that count.
        Layout L = new Layout(panel, ROWS * 5);

        for (int i = 0; i < ROWS; i++) {
            // Row 2, for example, uses ids 62110 to 62114 at y = 34.
            int base = ROW_BASE + i * ROW_STRIDE;
            int ry = i * ROW_HEIGHT;

            addRectangle(base, EVENTS_W, ROW_HEIGHT, WELL, BLACK, true);
            L.add(base, 0, ry);

            // The clickable rectangle is wrapped in its own hidden panel, so the whole hover
            // target starts invisible while the plain background underneath stays drawn.
            RSInterface bar = panel(base + 1, EVENTS_W, ROW_HEIGHT);
            addRectangle(base + 2, EVENTS_W, ROW_HEIGHT, WELL, BLACK, true);
            interfaceCache[base + 2].secondaryColor = WELL_HOVER;
            interfaceCache[base + 2].atActionType = 1;
            interfaceCache[base + 2].tooltip = "Teleport";
            bar.totalChildren(1);
            bar.child(0, base + 2, 0, 0);
            bar.interfaceHidden = true;
            L.add(base + 1, 0, ry);

            text(base + 3, "", 0, LABEL, false);
            L.add(base + 3, 3, ry + 5);

            text(base + 4, "", 0, VALUE, false);
            interfaceCache[base + 4].type = 22;
            // The value is anchored three pixels from the right edge, the same way rowsWell places
            // its values.
            L.add(base + 4, EVENTS_W - 3, ry + 5);
        }

        L.done();
    }

    private static void buildSlayer() {
        RSInterface panel = panel(SLAYER, CONTENT_W, CONTENT_H);
        Layout L = new Layout(panel, 60);

        int y = 0;
        y = header(L, y, 62330, "Slayer");

        // These two label widgets are created once, before card runs, because statText sets their
        // width on the existing cache entry. Both cards then place the same two ids.
        text(62334, "Points", 0, LABEL, true);
        text(62335, "Streak", 0, LABEL, true);
        y = card(L, y, 62331, "Slayer", ORANGE, 164,
                SLAYER_TASK, SLAYER_POINTS, SLAYER_STREAK);
        card(L, y, 62332, "Blood Slayer", 0xff3a2a, 18,
                BLOOD_TASK, BLOOD_POINTS, BLOOD_STREAK);

        L.done();
    }

    /**
     * Returns the y just below the card. partsY is y + 35 and bottom is y + 67, so the pitch is
     * 70. The first card starts at 23 and the second at 93, which ends at 160.
     */
    private static int card(Layout L, int y, int label, String name, int nameColor,
                            int iconId, int taskVal, int pointsVal, int streakVal) {
        int valX = 2;
        int partsY = y + 35;
        int partsH = STAT_H;
        int bottom = partsY + partsH + 4;
        int pitch = bottom - y + GAP;

        box(L, 0, y, CONTENT_W, bottom - y, BOX);
        L.add(sprite(iconId), valX + 2, y + 4);
        text(label, name, 2, nameColor, false);
        L.add(label, valX + 19, y + 5);
        text(taskVal, "", 0, VALUE, false);
        L.add(taskVal, valX + 2, y + 22);
        int partW = STAT_W - 4;
        // The second part starts at 2 + 2 + 87 = 91 and, being 83 wide, ends at 174.
        int px = valX + 2 + STAT_W;
        box(L, valX + 2, partsY, partW, partsH, BOX);
        box(L, px, partsY, partW, partsH, BOX);

        statText(L, 62334, pointsVal, valX + 2, partsY, partW);
        statText(L, 62335, streakVal, px, partsY, partW);

        return y + pitch;
    }

    private static void buildQuests() {
        RSInterface panel = panel(QUESTS, CONTENT_W, CONTENT_H);
        Layout L = new Layout(panel, 60);

        int y = 0;
        y = header(L, y, 62370, "Quests");
        y = statPair(L, y, 62371, "Quest Points", QUEST_POINTS,
                62372, "Completed", QUESTS_COMPLETED);

        // The bar sits at y = 54, below the header and stat pair. It has a black 178x10 frame, an
        // inset 176x8 well, and a fill that starts at width 0 and is later sized by
        // onConfigChanged.
        L.add(fill(CONTENT_W, 10, BLACK), 0, y);
        L.add(fill(QUEST_BAR_W, 8, WELL), 0 + 1, y + 1);
        int id = QUEST_BAR_FILL; {
            addRectangle(id, 0, 8, BAR, BLACK, true);
        }
        L.add(id, 0 + 1, y + 1);
        y += 13;

        for (int i = 0; i < QUEST_LINE_COUNT; i++) {
            int tid = QUEST_LINE_START + i;
            int underline = QUEST_ROW_START + i;
            // Rows start at y = 67 and step 17 pixels, so the seventh row covers 169 to 186. That
            // stays clear of the legend at 210.
            int ly = y + 17 * i;

            addRectangle(underline, CONTENT_W, 17, WELL, BLACK, true);
            L.add(underline, 0, ly);
            addClickableText(tid, "", "Open quest journal", fonts, 0, WHITE, false, true, CONTENT_W - 6, 13);
            RSInterface q = interfaceCache[tid];
            q.newButtonClicking = true;
            L.add(tid, 3, ly + 5);
        }
        // legend pinned to the bottom of the panel
        y = CONTENT_H - 19;
        // The legend strip starts at 229 - 19 = 210.
        L.add(fill(CONTENT_W, 19, WELL), 0, y);
        L.add(outline(CONTENT_W, 19, BLACK), 0, y);
        text(62376, "<icon=209> To do   <icon=211> Started   <icon=212> Done", 0, LABEL, true);
        RSInterface l4 = interfaceCache[62376];
        l4.width = CONTENT_W;
        L.add(62376, 0, y + 6);

        L.done();
    }

    /**
     * Draws the framed title and returns y + 23.
     */
    private static int header(Layout L, int y, int id, String title) {
        L.add(fill(CONTENT_W, HEADER_H, WELL), 0, y);
        L.add(outline(CONTENT_W, HEADER_H, BLACK), 0, y);
        text(id, title, 2, ORANGE, true);
        RSInterface h = interfaceCache[id];
        h.width = CONTENT_W;
        L.add(id, 0, y + 3);
        return y + HEADER_H + GAP;
    }

    /**
     * The two boxes span 87 + 3 + 87 = 177 pixels. The labels are created here, before statText
     * resizes them.
     */
    private static int statPair(Layout L, int y, int l1, String n1, int v1,
                                int l2, String n2, int v2) {
        box(L, 0, y, STAT_W, STAT_H, BOX);
        box(L, 0 + STAT_W + GAP, y, STAT_W, STAT_H, BOX);
        text(l1, n1, 0, LABEL, true);
        text(l2, n2, 0, LABEL, true);
        statText(L, l1, v1, 0, y, STAT_W);
        statText(L, l2, v2, 0 + STAT_W + GAP, y, STAT_W);
        return y + STAT_H + GAP;
    }

    /**
     * The label id must already be in interfaceCache, because its width is set before anything
     * else. The label sits 2 pixels into the box and the value 13 pixels in, both widened to pw so
     * their text can be centred.
     */
    private static void statText(Layout L, int id, int v, int px, int py, int pw) {
        interfaceCache[id].width = pw;
        L.add(id, px, py + 2);
        RSInterface vv = text(v, "", 2, VALUE, true);
        vv.width = pw;
        L.add(v, px, py + 13);
    }

    /**
     * Each row is 14 pixels tall, plus one pixel of frame. For two rows h is 29, and the method
     * returns y + 32.
     */
    private static int rowsWell(Layout L, int y, int[] labelIds, String[] names, int[] valIds) {
        int h = names.length * 14 + 1;
        L.add(fill(CONTENT_W, h, WELL), 0, y);
        L.add(outline(CONTENT_W, h, BLACK), 0, y);
        for (int i = 0; i < names.length; i++) {
            int ry = y + 1 + i * 14;
            text(labelIds[i], names[i], 0, LABEL, false);
            L.add(labelIds[i], 0 + 4, ry);
            RSInterface vid = text(valIds[i], "", 0, VALUE, false);
            vid.type = 22;
            L.add(valIds[i], 0 + CONTENT_W - 5, ry);
        }
        return y + h + GAP;
    }

    /**
     * Adds four children: an inset fill, an EDGE outline, and one-pixel highlights along the top
     * and the left inner edges.
     */
    private static void box(Layout L, int px, int py, int w, int h, int col) {
        L.add(fill(w - 2, h - 2, col), px + 1, py + 1);
        L.add(outline(w, h, EDGE), px, py);
        L.add(fill(w - 2, 1, HILITE), px + 1, py + 1);
        L.add(fill(1, h - 3, HILITE), px + 1, py + 2);
    }

    private static RSInterface panel(int id, int w, int h) {
        RSInterface p = addInterface(id);
        p.width = w;
        p.height = h;
        return p;
    }

    private static RSInterface text(int id, String s, int font, int color, boolean shadow) {
        addText(id, s, fonts, font, color, shadow, true);
        interfaceCache[id].inkAligned = true;
        return interfaceCache[id];
    }

    private static void hoverRect(int id, int w, int h, int color, int hover, String tip) {
        addRectangle(id, w, h, color, BLACK, true);
        RSInterface r = interfaceCache[id];
        r.secondaryColor = hover;
        r.atActionType = 1;
        r.tooltip = tip;
    }

    private static void hoverOutline(int id, int w, int h, int border, int hover) {
        addRectangle(id, w, h, border, BLACK, false);
        interfaceCache[id].secondaryColor = hover;
    }

    /**
     * Sets up the widget to check config CONFIG_ID against this tab index, with hover as the
     * alternate colour. The tab buttons and covers both use it.
     */
    private static void selectable(int id, int w, int h, int color, int hover, int tab) {
        addRectangle(id, w, h, color, BLACK, true);
        RSInterface r = interfaceCache[id];
        r.secondaryColor = hover;
        r.valueCompareType = new int[]{1};
        r.requiredValues = new int[]{tab};
        r.scripts = new int[][]{{5, CONFIG_ID, 0}};
    }

    /**
     * The key encodes size and colour, so every request for the same rectangle returns one id.
     * That single widget is then placed as a child at many positions.
     */
    private static int fill(int w, int h, int color) {
        return shared("f" + w + "x" + h + "#" + color, id -> addRectangle(id, w, h, color, BLACK, true));
    }

    private static int outline(int w, int h, int border) {
        return shared("o" + w + "x" + h + "#" + border, id -> addRectangle(id, w, h, border, BLACK, false));
    }

    /**
     * Keyed by icon number. The icon helper loads a new Sprite on every call, which is why callers
     * can read dimensions from a separate instance.
     */
    private static int sprite(int icon) {
        return shared("i" + icon, id -> addSprite(id, icon(icon)));
    }

    private static Sprite icon(int icon) {
        return new Sprite("icon_pack/" + icon);
    }

    /**
     * The add callback runs only on the first request for a key. The id is stored only after the
     * widget has been created, and later requests return it unchanged.
     */
    private static int shared(String key, IntConsumer add) {
        Integer id = art.get(key);
        if (id != null) return id;
        if (nextArt > ART_END) throw new IllegalStateException("ServerInfoTabs art ids exhausted");
        id = nextArt++;
        add.accept(id);
        art.put(key, id);
        return id;
    }

    /**
     * Buffers children in add order with a fixed capacity, so adding beyond cap throws an
     * ArrayIndexOutOfBoundsException. done must come after the last add. It sizes the parent to
     * the actual count, so unused capacity never appears as children.
     */
    private static final class Layout {
        private final RSInterface parent;
        private final int[] ids;
        private final int[] xs;
        private final int[] ys;
        private int count;

        Layout(RSInterface parent, int cap) {
            this.parent = parent;
            this.ids = new int[cap];
            this.xs = new int[cap];
            this.ys = new int[cap];
        }

        int size() {
            return count;
        }

        void add(int id, int x, int y) {
            ids[count] = id;
            xs[count] = x;
            ys[count] = y;
            count++;
        }

        void done() {
            parent.totalChildren(count);
            for (int i = 0; i < count; i++) {
                parent.child(i, ids[i], xs[i], ys[i]);
            }
        }
    }
}
