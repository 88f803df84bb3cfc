/*
 * Shows a weekly task-and-reward vault from a pipe-delimited server string and turns clicks into
 * commands sent back. receive parses that string into six task rows, six reward slots, a list of
 * chance tiers and counters such as stored shards, claim state and reset time. draw then picks one
 * of four tabs and lays out cards, a footer or a chance grid from that shared state. Pick and tab
 * clicks change only local fields. Roll, Claim and Deposit send a "gv:" command, and the next
 * receive replaces the state. The reset countdown is worked out at draw time from the seconds
 * received and the moment they arrived.
 */
package com.client.graphics.panel;

import com.client.Client;
import com.client.graphics.interfaces.RSInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GreatVaultPanel extends Panel {

    /**
     * Interface id passed to the superclass and compared with Client.openInterfaceID to tell
     * whether this panel is on screen.
     */
    public static final int ROOT = 35650;

    private static final String CARD = "/interfaces/weekly_merchant/card";
    private static final String CARD_BTN = "/interfaces/weekly_merchant/btn_off";
    private static final String CARD_BTN_ON = "/interfaces/weekly_merchant/btn_on";
    private static final String CHECK = "/interfaces/weekly_merchant/check";
    private static final String CLAIM_ON = "/interfaces/weekly_merchant/claim_on";
    private static final String CLAIM_OFF = "/interfaces/weekly_merchant/claim_off";
    private static final String CLAIM_DIM = "/interfaces/weekly_merchant/claim_dim";

    /**
     * Cards sit on a three-by-two grid: card i uses CARD_X[i % 3] and CARD_Y[i / 3], so index 4
     * lands at x 179, y 184.
     */
    private static final int CARD_W = 152;
    private static final int CARD_H = 88;
    private static final int[] CARD_X = {26, 179, 332};
    private static final int[] CARD_Y = {80, 184};

    /**
     * Top of the 30-pixel footer strip. Taller parts are centred with floorDiv(30 - height, 2), so
     * a 34-pixel box starts at 274.
     */
    private static final int FY = 276;
    /**
     * Item id used for the shard icon, its tooltip and the inventory count in liveShards.
     */
    private static final int FUSION_SHARD = 33457;

    /**
     * WELL fills icon wells, INK colours card body text, and OVERLAY darkens spoiled cards and
     * bars.
     */
    private static final int WELL = 0x2E2016, INK = 0x3B2414, OVERLAY = 0x120E0A;

    private static final String[] TABS = {"Tasks", "Rewards", "Chances", "Info"};
    /**
     * Length of both the task and slot arrays. receive pads missing entries with blanks, so every
     * index up to SLOTS - 1 is always filled.
     */
    private static final int SLOTS = 6;

    /**
     * Static text for the Info tab. None of it depends on received state.
     */
    private static final Info.Section[] INFO = {
            Info.text("How it works",
                    "Click The Great Vault to open it. Type ::vault to go there.",
                    "You get 6 random tasks every week. Every player gets their own 6.",
                    "Each task you finish unlocks 1 vault slot for the next week."),
            Info.text("Rewards",
                    "After the weekly reset, open the Rewards tab. Feed 1 Fusion shard into an unlocked slot to roll its reward.",
                    "Each slot rolls once. Pick ONE of your rolls and click Claim reward. You get that item and the other rolls are lost.",
                    "Rewards you do not claim before the next reset are lost."),
            Info.text("Fusion shards",
                    "Click Deposit shards to put every Fusion shard from your inventory in the vault.",
                    "Stored shards stay in the vault from week to week. They can not be taken back out."),
            Info.text("Reset",
                    "The vault resets every Monday at 00:00 UK time. The timer at the top shows the time left.",
                    "See the Chances tab for every reward and its chance.")
    };

    /**
     * Both arrays are filled once in the constructor and changed in place by receive, so draw code
     * never meets a null element.
     */
    private final Row[] tasks = new Row[SLOTS];
    private final Slot[] slots = new Slot[SLOTS];
    /**
     * Cleared and rebuilt on every receive, in the order the server lists the groups.
     */
    private final List<Tier> tiers = new ArrayList<>();
    /**
     * secondsLeft is the countdown at the moment receivedAt was stamped; timeLeft subtracts the
     * time elapsed since then.
     */
    private long secondsLeft, receivedAt, shards;
    /**
     * state 1 enables picking and claiming, and state 2 marks the week's reward as claimed in slot
     * claimed. lastDone is only shown in the footer. inventoryShards is the fallback when the
     * inventory interface cannot be read.
     */
    private int state, lastDone, claimed = -1, inventoryShards;
    /**
     * Shown in the footer instead of the default text. It is cleared when the tab changes or a
     * reward is picked.
     */
    private String message = "";
    int tab;
    /**
     * -1 means no pick. Otherwise it holds the index of a slot the player picked with Pick.
     */
    int selected = -1;

    public GreatVaultPanel() {
        super(ROOT);
        for (int i = 0; i < SLOTS; i++) {
            tasks[i] = new Row();
            slots[i] = new Slot();
        }
    }

    @Override
    protected void receive(String data) {
        // The -1 limit keeps trailing empty fields, so each field stays at its index: 0 seconds, 1
        // stored shards, 2 inventory shards, 3 tasks, 4 state, 5 lastDone, 6 slots, 7 claimed, 8
        // message, 9 opening tab, 10 tiers. An update with fewer than 11 fields is ignored and
        // leaves the old state.
        String[] f = data.split("\\|", -1);
        if (f.length < 11) return;

        // Treat the update as a fresh open unless the panel is showing and was drawn within the last second
        boolean opening = !(Client.openInterfaceID == ROOT && System.currentTimeMillis() - drawnAt <= 1000);

        secondsLeft = num(f[0]);
        // Stamped together with secondsLeft so the timer keeps counting down between updates.
        receivedAt = System.currentTimeMillis();
        shards = num(f[1]);
        inventoryShards = (int) num(f[2]);

        String[] t = f[3].split(";", -1);
        // Each task is text~icon~label~frac~done. A missing entry gets an empty array, so its row
        // becomes blank and not done.
        for (int i = 0; i < SLOTS; i++) fill(tasks[i], i < t.length ? t[i].split("~", -1) : new String[0], 0);

        state = (int) num(f[4]);
        lastDone = (int) num(f[5]);

        // Each slot entry is unlocked~item~amount~chance, followed by the five fields of the task
        // that unlocks it, starting at index 4. Item 0 means the slot is not rolled.
        String[] s = f[6].split(";", -1);
        for (int i = 0; i < SLOTS; i++) {
            String[] h = i < s.length ? s[i].split("~", -1) : new String[0];
            Slot slot = slots[i];
            slot.unlocked = h.length > 0 && num(h[0]) == 1;
            slot.item = h.length > 1 ? (int) num(h[1]) : 0;
            slot.amount = h.length > 2 ? (int) num(h[2]) : 0;
            slot.chance = h.length > 3 ? (int) num(h[3]) : 0;
            fill(slot.task, h, 4);
        }

        // A malformed value parses as 0, which reads as slot 0.
        claimed = (int) num(f[7]);
        message = f[8].trim();
        tiers.clear();
        // Groups are chance~id:amount,id:amount. For example "10~1:2,3:4" gives a 10 percent tier
        // holding items 1 and 3. Groups without exactly one tilde are skipped, and entries without
        // one colon or with an id of 0 or less are dropped.
        for (String group : f[10].split(";")) {
            String[] part = group.split("~", -1);
            if (part.length != 2) continue;
            Tier tier = new Tier();
            tier.chance = (int) num(part[0]);
            for (String entry : part[1].split(",")) {
                String[] pair = entry.split(":");
                if (pair.length == 2 && num(pair[0]) > 0)
                    tier.items.add(new int[]{(int) num(pair[0]), (int) num(pair[1])});
            }
            tiers.add(tier);
        }

        // Only a fresh open sets the tab: Rewards if field 9 is "rewards", otherwise Tasks. It
        // also clears the pick and resets the Info scroll. A refresh while the panel is shown
        // keeps the player's tab and selection.
        if (opening) {
            tab = "rewards".equals(f[9].trim()) ? 1 : 0;
            selected = -1;
            resetScroll("info");
        }

        // A kept selection is dropped once it can no longer be claimed, because state left 1 or
        // the slot no longer holds a rolled item.
        if (selected >= 0 && (state != 1 || slots[selected].item <= 0)) selected = -1;
    }

    /**
     * Reads five fields in a row, starting at offset at. Any missing field falls back to an empty
     * string, 0 or false. frac is in thousandths, as progressWell shows.
     */
    private static void fill(Row r, String[] v, int at) {
        r.text = v.length > at ? v[at] : "";
        r.icon = v.length > at + 1 ? (int) num(v[at + 1]) : 0;
        r.label = v.length > at + 2 ? v[at + 2] : "";
        r.frac = v.length > at + 3 ? (int) num(v[at + 3]) : 0;
        r.done = v.length > at + 4 && num(v[at + 4]) == 1;
    }

    /**
     * Any failure is caught and gives 0. That covers non-numeric text, an empty string, and null,
     * which throws on trim.
     */
    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Does nothing when there is no client instance, so a click then has no effect.
     */
    private static void send(String command) {
        if (Client.instance != null) Client.instance.sendString(8, command);
    }

    /**
     * Counts shards across interface 3214 by comparing each stored id minus one with FUSION_SHARD.
     * It loops only over the shorter of the id and amount arrays, and falls back to the server's
     * count when the interface or either array is missing.
     */
    private int liveShards() {
        RSInterface inv = RSInterface.get(3214);
        if (inv == null || inv.inventoryItemId == null || inv.inventoryAmounts == null) return inventoryShards;
        int count = 0;
        for (int i = 0, n = Math.min(inv.inventoryItemId.length, inv.inventoryAmounts.length); i < n; i++)
            if (inv.inventoryItemId[i] - 1 == FUSION_SHARD) count += inv.inventoryAmounts[i];
        return count;
    }

    @Override
    protected void draw(Ui ui) {
        frame(ui, "The Great Vault");
        tabs(ui);
        if (tab == 0) {
            taskCards(ui);
            footer(ui);
        } else if (tab == 1) {
            rewardCards(ui);
            footer(ui);
        } else if (tab == 2) chances(ui);
        else Info.draw(ui, INFO, 26, 68, 458, 238, "info");
    }

    /**
     * Tab buttons are 84 wide with an 88 step from x 26, giving x 26, 114, 202 and 290. index
     * copies x because the click lambda needs an effectively final value.
     */
    private void tabs(Ui ui) {
        for (int x = 0; x < TABS.length; x++) {
            int at = 26 + x * 88;
            String id = "tab" + x;
            ui.tab(at, 44, 84, TABS[x], tab == x, ui.hot(id));
            int index = x;
            ui.hit(at, 44, 84, 18).key(id).tip(TABS[x]).option(TABS[x], () -> {
                tab = index;
                message = "";
            });
        }

        // Label and time are centred as one group: cx = x + floorDiv(w - (tw + gap + sw), 2).
        int x = 378, w = 106, h = 18, gap = 4;
        ui.well(x, 44, w, h);
        String time = timeLeft(), label = "Reset";
        int tw = Ui.RS.inkWidth(label), sw = Ui.RSB.inkWidth(time),
                cx = x + Math.floorDiv(w - (tw + gap + sw), 2);
        ui.text(Text.of(label, 0xB49A74), Ui.RS, cx, 44, tw, h, 0, "reset l");
        ui.text(Text.of(time, 0xF2C45A), Ui.RSB, cx + tw + gap, 44, sw, h, 0, "reset v");
        ui.hit(x, 44, w, h).tip("The vault resets every Monday at 00:00 UK time");
    }

    /**
     * Elapsed time is cut to whole seconds and the result is clamped at zero. For example 90061
     * seconds gives "1d 1h 1m", and 125 seconds gives "2m 5s".
     */
    private String timeLeft() {
        long live = Math.max(0, secondsLeft - (System.currentTimeMillis() - receivedAt) / 1000);
        long days = live / 86400, hours = live % 86400 / 3600, minutes = live % 3600 / 60, secs = live % 60;
        return days > 0 ? days + "d " + hours + "h " + minutes + "m"
                : hours > 0 ? hours + "h " + minutes + "m" : minutes + "m " + secs + "s";
    }

    /**
     * The title sits 14 pixels above the card. Spoiled cards get a dark layer at alpha 110 inside
     * a 2-pixel inset.
     */
    private void cardBase(Ui ui, int x, int y, String title, int titleColour, boolean spoiled, String id) {
        ui.text(Text.of(title, titleColour), Ui.RSB, x, y - 14, CARD_W, 12, 1, "lab " + id);
        ui.image(CARD, x, y);
        ui.fill(x + 7, y + 63, 17, 17, WELL);
        if (spoiled) ui.canvas.fill(x + 2, y + 2, CARD_W - 4, CARD_H - 4, OVERLAY, 110);
    }

    private void cardText(Ui ui, int x, int y, String text, boolean spoiled, String id) {
        List<String> lines = Ui.wrap(text, Ui.RS, 94, 2);
        int gap = Ui.RS.capHeight + 5, top = y + 4 + Math.floorDiv(24 - (lines.size() * gap - 5), 2);
        for (int i = 0; i < lines.size(); i++)
            ui.text(Text.of(lines.get(i), spoiled ? 0x5E4B36 : INK), Ui.RS, x + 49, top + i * gap,
                    94, Ui.RS.capHeight, 0, 1, false, "txt " + id + i);
    }

    /**
     * frac is scaled from thousandths to a 93-pixel bar and capped at 1000. For example 500 gives
     * round(46.5) = 47. A value of zero or below draws no bar, only the label.
     */
    private void progressWell(Ui ui, int x, int y, Row r, boolean spoiled, String id) {
        int w = (int) Math.round(Math.min(1000, r.frac) * 93 / 1000.0), bx = x + 50, by = y + 34;
        if (w > 0) {
            ui.fill(bx, by, w, 11, r.done ? 0x2F5A22 : 0x6A4F1E);
            ui.fill(bx, by, w, 2, r.done ? 0x7FD86A : 0xF2C45A);
            if (spoiled) ui.canvas.fill(bx, by, w, 11, OVERLAY, 140);
        }
        cardWellText(ui, x, y, r.label, spoiled ? 0x6F6252 : 0xE9DCC0, id);
    }

    private void cardWellText(Ui ui, int x, int y, String text, int colour, String id) {
        ui.text(Text.of(Ui.fit(text, Ui.RSS, 91), colour), Ui.RSS, x + 48, y + 32, 97, 15, 1, "well " + id);
    }

    private void status(Ui ui, int x, int y, String text, int colour, String id) {
        ui.text(Text.of(Ui.fit(text, Ui.RSS, 67), colour), Ui.RSS, x + 24, y + 62, 71, 19, 1, "st " + id);
    }

    /**
     * A locked button never shows its hover sprite, is drawn at half alpha and gets no click
     * option, so only its tooltip works.
     */
    private void cardButton(Ui ui, int x, int y, String label, String id, String tip, boolean locked, Runnable click) {
        String sprite = locked || !ui.hot(id) ? CARD_BTN : CARD_BTN_ON;
        int bx = x + 100, by = y + 62;
        ui.image(sprite, bx, by, locked ? 0.5 : 1);
        ui.text(Text.of(label, locked ? 0x6F6252 : 0xE9DCC0), Ui.RSS, bx, by, 46, 20, 1, "btn " + id);
        Hit hit = ui.hit(bx, by, 46, 20).key(id).tip(tip);
        if (!locked) hit.option(label, click);
    }

    /**
     * Done tasks get a gold title, a dimmed icon with a check drawn over it, and a tooltip noting
     * the slot they unlock.
     */
    private void taskCards(Ui ui) {
        for (int x = 0; x < SLOTS; x++) {
            int card = CARD_X[x % 3], card1 = CARD_Y[x / 3];
            Row row = tasks[x];
            int number = x + 1;
            String tag = row.done ? " - done" : "";
            cardBase(ui, card, card1, "Task " + number + tag, row.done ? 0xF2C45A : 0xB49A74, false, "t" + x);
            if (row.icon > 0) ui.icon(row.icon, 1, null, 0, card + 6, card1 + 6, 35, 35, row.done ? 0.6 : 1, "ic t" + x);
            if (row.done) ui.sprite(CHECK, card + 6, card1 + 6, 35, 35, "chk t" + x);
            cardText(ui, card, card1, row.text, false, "t" + x);
            progressWell(ui, card, card1, row, false, "t" + x);
            status(ui, card, card1, row.done ? "Complete" : "In progress",
                    row.done ? 0x7FD86A : 0xB49A74, "t" + x);
            ui.hit(card, card1, CARD_W, CARD_H).tip(row.text + " - " + row.label
                    + (row.done ? ". Slot unlocked for next week." : ""));
        }
    }

    private void rewardCards(Ui ui) {
        boolean anyUsable = false;
        // A slot counts if it is unlocked or carries task text. With none, a centred notice
        // replaces all six cards.
        for (Slot s : slots) if (s.unlocked || !s.task.text.isEmpty()) anyUsable = true;

        if (!anyUsable) {
            int top = CARD_Y[0], bottom = CARD_Y[1] + CARD_H;
            int height = bottom - top;
            int[] box = ui.panel("inner_tall", 26, top - 14, 458, height + 14);
            // Height of the three notice lines plus their 10 and 6 pixel gaps, used to centre them
            // in the box.
            int block = Ui.RSB.capHeight + 10 + Ui.RS.capHeight + 6 + Ui.RS.capHeight;
            int y = box[1] + Math.floorDiv(box[3] - block, 2);
            ui.text(Text.of("No vault rewards this week", 0xE8A24A), Ui.RSB, box[0], y, box[2], Ui.RSB.capHeight, 1, "none 1");
            ui.text(Text.of("Finish tasks this week to unlock slots.", 0xE9DCC0), Ui.RS, box[0], y + Ui.RSB.capHeight + 10, box[2], Ui.RS.capHeight, 1, "none 2");
            ui.text(Text.of("You can roll them after the weekly reset.", 0xB49A74), Ui.RS, box[0], y + Ui.RSB.capHeight + 16 + Ui.RS.capHeight, box[2], Ui.RS.capHeight, 1, "none 3");
            return;
        }

        for (int x = 0; x < SLOTS; x++) {
            int card = CARD_X[x % 3], card1 = CARD_Y[x / 3];
            Slot slot = slots[x];
            // rolled means the server sent an item. In state 2 every slot other than claimed is
            // lapsed, and locked or lapsed cards are darkened.
            boolean rolled = slot.item > 0;
            boolean chosen = state == 2 && claimed == x;
            boolean lapsed = state == 2 && claimed != x;
            boolean spoiled = !slot.unlocked || lapsed;
            int number = x + 1;
            // For example an unlocked slot rolled in a 5 percent group gets the title "Slot 1 -
            // 5%".
            String tag = slot.unlocked ? (rolled ? " - " + slot.chance + "%" : "") : " - locked";
            cardBase(ui, card, card1, "Slot " + number + tag, spoiled ? 0x6F6252 : 0xF2C45A, spoiled, "s" + x);

            boolean picked = state == 1 && selected == x;
            // A gold frame marks the picked slot while state is 1, or the claimed slot once state
            // is 2.
            if (picked || chosen) ui.rect(card + 6, card1 + 6, 35, 35, WELL, 0xF2C45A);

            // A locked slot shows the task that failed to unlock it, dimmed. continue skips all
            // reward controls for it.
            if (!slot.unlocked) {
                if (slot.task.icon > 0) ui.icon(slot.task.icon, 1, null, 0, card + 6, card1 + 6, 35, 35, 0.35, "ic s" + x);
                cardText(ui, card, card1, slot.task.text, true, "s" + x);
                progressWell(ui, card, card1, slot.task, true, "s" + x);
                status(ui, card, card1, "Not done", 0x6F6252, "s" + x);
                ui.hit(card, card1, CARD_W, CARD_H).tip("Locked. Last week's task was not finished: "
                        + slot.task.text + " - " + slot.task.label);
                continue;
            }

            if (rolled) {
                ui.icon(slot.item, slot.amount, card + 6, card1 + 6, 35, 35, lapsed ? 0.45 : 1, "ic s" + x);
                String name = (slot.amount > 1 ? Ui.fmt(slot.amount) + " x " : "") + Names.of(slot.item);
                cardText(ui, card, card1, name, lapsed, "s" + x);
                cardWellText(ui, card, card1, slot.chance + "% group", lapsed ? 0x6F6252 : 0xE9DCC0, "s" + x);
                ui.hit(card + 6, card1 + 6, 35, 35).item(slot.item).tip(name);
            } else {
                ui.text(Text.of("?", lapsed ? 0x6F6252 : 0xF2C45A), Ui.TTL, card + 6, card1 + 6, 35, 35, 1, "q s" + x);
                cardText(ui, card, card1, "Feed 1 Fusion shard to roll", lapsed, "s" + x);
                cardWellText(ui, card, card1, "Not rolled", lapsed ? 0x6F6252 : 0xE9DCC0, "s" + x);
            }

            // After a claim the cards only show status. Before that, rolled slots get Pick and
            // unrolled slots get Roll.
            if (state == 2) status(ui, card, card1, chosen ? "Claimed" : "Lost", chosen ? 0x7FD86A : 0x6F6252, "s" + x);
            else {
                status(ui, card, card1, picked ? "Selected" : "Ready", picked ? 0xF2C45A : 0x7FD86A, "s" + x);
                if (rolled) {
                    String label = picked ? "Picked" : "Pick", id = "p" + x;
                    int slot1 = x;
                    cardButton(ui, card, card1, label, id,
                            picked ? "Click Claim reward to take it" : "Pick this reward", false, () -> {
                                selected = slot1;
                                message = "";
                            });
                } else {
                    // Roll is gated on stored shards, not inventory shards. It sends only the slot
                    // index, and the rolled item arrives with a later receive.
                    boolean locked = shards <= 0;
                    String id = "r" + x;
                    int slot1 = x;
                    cardButton(ui, card, card1, "Roll", id,
                            locked ? "You need 1 Fusion shard in the vault. Deposit shards first."
                                    : "Use 1 Fusion shard to roll this slot", locked, () -> send("gv:roll|" + slot1));
                }
            }
        }
    }

    private void shardBox(Ui ui) {
        // floorDiv(30 - 34, 2) is -2, so the 34-pixel box starts at 274 and overhangs the strip
        // evenly.
        int fy = FY + Math.floorDiv(30 - 34, 2);
        ui.well(26, fy, 34, 34);
        ui.icon(FUSION_SHARD, 1, null, 0, 27, fy + 1, 32, 32, 1, "shard");
        ui.hit(26, fy, 34, 34).item(FUSION_SHARD).tip("Fusion shards stored in the vault: " + Ui.fmt(shards));
        int block = Ui.RSB.capHeight + 4 + Ui.RSS.capHeight + 4 + Ui.RSS.capHeight;
        int y = fy + Math.floorDiv(34 - block, 2);
        ui.text(Text.of("Fusion shards", 0xE8A24A), Ui.RSB, 66, y, 120, Ui.RSB.capHeight, 0, "sh 1");
        ui.text(Text.of("Stored ", 0xB49A74).add(Ui.fmt(shards), 0xF2C45A), Ui.RSS, 66, y + Ui.RSB.capHeight + 4, 120, Ui.RSS.capHeight, 0, "sh 2");
        // Read live each frame, so the count follows the inventory before the server sends a new
        // update.
        ui.text(Text.of("In inventory ", 0xB49A74).add(Ui.fmt(liveShards()), 0xE9DCC0), Ui.RSS, 66, y + Ui.RSB.capHeight + 4 + Ui.RSS.capHeight + 4, 120, Ui.RSS.capHeight, 0, "sh 3");
    }

    private void footerLines(Ui ui, int x, int w, String top, int topColour, String sub, int subColour) {
        int thick = Ui.RS.capHeight + 5 + Ui.RSS.capHeight;
        int y = FY + Math.floorDiv(30 - thick, 2);
        ui.text(Text.of(Ui.fit(top, Ui.RS, w), topColour), Ui.RS, x, y, w, Ui.RS.capHeight, 1, "msg 1");
        ui.text(Text.of(Ui.fit(sub, Ui.RSS, w), subColour), Ui.RSS, x, y + Ui.RS.capHeight + 5, w, Ui.RSS.capHeight, 1, "msg 2");
    }

    private void footer(Ui ui) {
        shardBox(ui);
        if (tab == 1) {
            int y = FY + Math.floorDiv(30 - 34, 2);
            // The tooltip below reads slots[selected] only when ready is true, so a -1 selection
            // is never used as an index.
            boolean ready = state == 1 && selected >= 0 && slots[selected].item > 0;
            String skin = ready ? (ui.hot("claim") ? CLAIM_ON : CLAIM_OFF) : CLAIM_DIM;
            ui.image(skin, 356, y);
            ui.text(Text.of("Claim reward", ready ? 0x2B2119 : 0x6B5A45), Ui.RSB, 396, y, 80, 34, 1, "claim");
            Hit hit = ui.hit(356, y, 128, 34).key("claim").tip(ready
                    ? "Claim " + Names.of(slots[selected].item) + ". The other rolls are lost."
                    : state == 2 ? "You already claimed this week's reward" : "Pick a rolled reward first");
            if (ready) {
                int pick = selected;
                hit.option("Claim reward", () -> send("gv:pick|" + pick));
            }

            String top, sub;
            int topColour, subColour;
            // Priority order: server message first, then state 0, state 2, a current pick, and
            // finally last week's task count.
            if (!message.isEmpty()) {
                top = message;
                sub = state == 1 ? "Then pick ONE reward" : "New rewards next week";
                topColour = 0xF2C45A;
                subColour = 0xB49A74;
            } else if (state == 0) {
                top = "Nothing to claim this week";
                sub = "Finish tasks to unlock slots";
                topColour = 0xB49A74;
                subColour = 0x6F6252;
            } else if (state == 2) {
                top = "Reward claimed";
                sub = "New rewards next week";
                topColour = 0x7FD86A;
                subColour = 0xB49A74;
            } else if (selected >= 0) {
                top = "Selected: " + Names.of(slots[selected].item);
                sub = "Other rolls are lost";
                topColour = 0xF2C45A;
                subColour = 0xB49A74;
            } else {
                top = "Last week: " + lastDone + " of " + SLOTS + " tasks done";
                sub = "Roll slots, then pick ONE";
                topColour = 0xE9DCC0;
                subColour = 0xB49A74;
            }

            footerLines(ui, 192, 156, top, topColour, sub, subColour);
        } else {
            // Centres the button in the strip at FY + 7 = 283.
            int y = FY + Math.floorDiv(14, 2);
            int count = liveShards();
            boolean dim = count <= 0;
            // The button is disabled when the live count is zero. The command carries no count,
            // and the tooltip shows the live number.
            ui.smallButton("btn112", 372, y, 112, "Deposit shards", "dep",
                    dim ? "You have no Fusion shards in your inventory"
                            : "Put all " + count + " Fusion shards from your inventory in the vault. They can not be taken back out.",
                    dim, () -> send("gv:deposit"));

            // Counts this week's finished tasks, each of which unlocks a slot for the next week.
            int done = 0;
            for (Row task : tasks) if (task.done) done++;
            if (!message.isEmpty()) {
                footerLines(ui, 192, 172, message, 0xF2C45A, "1 shard rolls 1 slot", 0x6F6252);
            } else {
                footerLines(ui, 192, 172, done + " of " + SLOTS + " slots unlocked",
                        done > 0 ? 0x7FD86A : 0xE9DCC0, "Roll them after the weekly reset", 0xB49A74);
            }
        }
    }

    private void chances(Ui ui) {
        int[] box = ui.panel("inner_tall", 26, 68, 458, 238);
        ui.text(Text.of("Each roll picks a chance group first, then one item from it.",
                0xE9DCC0), Ui.RSS, box[0], box[1], box[2], Ui.RSS.capHeight + 4, 1, "ch head");

        int top = box[1] + Ui.RSS.capHeight + 10, x = box[0], y = top, cell = 34;
        // per is how many 34-pixel cells fit beside the 30-pixel chance label, with at least one.
        int per = Math.max(1, (box[2] - 30) / cell), origin = box[0];
        for (Tier tier : tiers) {
            int count = tier.items.size(), rows = (count + per - 1) / per;
            int rowWidth = Math.min(count, per) * cell;
            // A tier moves to a new line unless it already starts at the left edge, and only if it
            // would overflow or needs more than one row.
            boolean wraps = x != origin && (30 + rowWidth + x > box[0] + box[2] || rows > 1);
            if (wraps) {
                y += cell + 2;
                x = origin;
            }
            ui.text(Text.of(tier.chance + "%", 0xF2C45A), Ui.RSB, x, y, 28, cell - 2, 1, "tier " + tier.chance);
            for (int z = 0; z < count; z++) {
                int[] item = tier.items.get(z);
                int ix = x + 30 + z % per * cell, iy = y + z / per * cell;
                ui.well(ix, iy, cell - 2, cell - 2);
                ui.icon(item[0], item[1], ix, iy, cell - 2, cell - 2, 1, "ci " + tier.chance + "-" + z);
                // Splits the tier's chance evenly over its items to two decimals with a dot, then
                // strips trailing zeros and the dot. For example 5 over 4 items gives "1.25", 10
                // over 4 gives "2.5", and 10 over 2 gives "5".
                String odds = String.format(Locale.US, "%.2f", tier.chance * 1.0 / count).replaceAll("\\.?0+$", "");
                String name = (item[1] > 1 ? Ui.fmt(item[1]) + " x " : "") + Names.of(item[0]);
                ui.hit(ix, iy, cell - 2, cell - 2).item(item[0]).tip(name + " - " + odds + "% per roll");
            }
            // After a multi-row tier, y drops to its last row and x continues 4 pixels past the
            // last item there. For example 14 items at 12 per row leave x at origin + 30 + 2 * 34
            // + 4.
            if (rows > 1) {
                y += (rows - 1) * cell;
                x = origin + 30 + (count - (rows - 1) * per) * cell + 4;
            } else x += rowWidth + cell;
        }
    }

    /**
     * One chance group: chance is the group's percentage, and each items entry is an {id, amount}
     * pair.
     */
    private static final class Tier {
        int chance;
        final List<int[]> items = new ArrayList<>();
    }

    /**
     * item, amount and chance are 0 until rolled. task is the task that decides whether the slot
     * unlocks.
     */
    private static final class Slot {
        boolean unlocked;
        int item, amount, chance;
        final Row task = new Row();
    }

    /**
     * frac is task progress in thousandths. icon 0 means no icon is drawn.
     */
    private static final class Row {
        String text = "", label = "";
        int icon, frac;
        boolean done;
    }
}
