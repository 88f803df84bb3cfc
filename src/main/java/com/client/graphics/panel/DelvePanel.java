package com.client.graphics.panel;

import com.client.Client;

import java.util.ArrayList;
import java.util.List;

/**
 * The Delve Expedition panel (interface 35400).
 *
 * <p>Three states, all pushed by the server; actions go back with {@code Client.sendString(8, "dv:...")}:
 *
 * <ul>
 *   <li><b>0</b> idle - pick a team from the stored pets and send it.
 *   <li><b>1</b> on a delve - the team that was sent and the time left.
 *   <li><b>2</b> awaiting claim - the points, the rolls and the pets that died.
 * </ul>
 *
 * <p>Receives "state|keys|points|stored|team|seconds-left|run-seconds|points-per-run[|rolls[|died[|points-earned]]]".
 * Rolls are "itemId~qty" separated by ^; a roll without an item is a miss. Died is a ^-separated list of pet ids.
 */
public final class DelvePanel extends Panel {

    public static final int ROOT = 35400;
    /**
     * The position of a letter here is the tier number. The three tier arrays below follow the
     * same order with six entries each.
     */
    private static final String TIERS = "DEMHLS";
    public static final int
            DELVE_PET = 33592,
            LOOT_SACK = 33593;

    private static final String KEYTIP = "Delve access keys stored in the panel. Click keys in your inventory to deposit them. Right-click here to withdraw.";

    private static final String[] TIER_NAMES = {"Delve pet", "Easy", "Medium", "Hard", "Legendary", "Superior"};
    /**
     * Cuts are in minutes, indexed by Pet.tier like TIER_NAMES and TIER_COLOURS. Tier 0 is the
     * safe pet, and 240 shows as "4h".
     */
    private static final int[]    TIER_CUTS = {240, 30, 60, 120, 180, 240};
    private static final int[]    TIER_COLOURS = {0x7FD86A, 0xB49A74, 0xE9DCC0, 0xF2C45A, 0xE8A24A, 0xD07CF0};

    /** Length of a delve before any pet cuts, in minutes. */
    private static final int BASE = 24 * 60;

    private static final int LW = 146, MW = 124, RW = 180;   // team / run / storage column widths
    private static final int MX = 26 + LW + 4, RX = MX + MW + 4, PH = 262;
    private static final int CELL = 44;

    // ====== The loot table ======
    private static final String[] ODDS = {"1/5", "1/20", "1/50", "1/150", "1/350"};

    /**
     * Each group lines up with ODDS by index and holds {item id, quantity} pairs. drawRewards
     * places the entries 37 px apart in one row per group.
     */
    private static final int[][][] TABLE = {
        // 1/5
        {   {33500, 2}, {6199, 1}, {2677, 3}, {2528, 2}, {11681, 250}, {26882, 3}, {537, 50}, {989, 4}   },
        // 1/20
        {   {2801, 3}, {33456, 10}, {10935, 6}, {6828, 1}, {23804, 1}, {33541, 1},
            {26882, 4}, {11681, 550}, {2528, 4}, {989, 7}   },
        // 1/50
        {   {13346, 1}, {6679, 3}, {26883, 1}, {10935, 15},
            {2722, 4}, {33579, 1}, {2528, 7}, {989, 10}   },
        // 1/150
        {   {24463, 1}, {12588, 1}, {33579, 1}, {19835, 5},
            {10935, 30}, {33457, 1}, {2528, 15}, {6679, 6}   },
        // 1/350
        {   {4558, 1}, {4560, 1}, {4563, 1}, {LOOT_SACK, 1}   },
    };

    public static final int KEY = 20608;

    private final List<Pet> storage = new ArrayList<>();
    private final List<Pet> team    = new ArrayList<>();

    private int    state;
    private long   keys, points;
    private long   endsAt;          // lets the timer count down locally between server pushes
    private int    runSeconds;   // the run length this state was pushed with (progress denominator)
    private long   pointsEarned;    // what this run paid out, shown on the completion screen
    private long   pointsPerRun = 10000L;
    private final List<int[]> rolls = new ArrayList<>();
    private final List<Integer> died = new ArrayList<>();   // ids that died on a completed run
    /**
     * sel holds the storage index picked for each of the four team slots, -1 when empty. selIds
     * holds the pet id seen at pick time so a stale index can be caught. The two arrays are always
     * changed together.
     */
    private final int[] sel = {0, -1, -1, -1};      private final int[] selIds = {0, 0, 0, 0};
    String view = "main";

    public DelvePanel() { super(ROOT); }

    @Override
    protected void receive(String args) {
        // The -1 limit keeps trailing empty fields, so a push ending in "|" still has an empty
        // rolls field. A push with fewer than 8 fields is dropped whole and the panel keeps its
        // last state.
        String[] f = args.split("\\|", -1);
        if (f.length < 8) return;
        // A push counts as fresh when this panel is not the open interface or was last drawn more
        // than a second ago. A fresh push resets the view, every scroll list and the team picks,
        // as on open. A push to a panel already on screen keeps them, so a player mid-pick does
        // not lose the team.
        boolean fresh = com.client.Client.openInterfaceID != ROOT || System.currentTimeMillis() - drawnAt > 1000;
        int before = state;
        // States outside 0..2 are clamped, and unreadable ones read as 0, the idle screen.
        state = Math.max(0, Math.min(2, (int) num(f[0])));
        keys = Math.max(0, num(f[1]));
        points = Math.max(0, num(f[2]));
        pets(storage, f[3], true);
        pets(team, f[4], false);
        // The seconds left become a wall-clock end time so secondsLeft can count down between
        // pushes. 90 becomes now + 90,000 ms, and a negative or unreadable value ends the
        // countdown at once.
        endsAt = System.currentTimeMillis() + Math.max(0, num(f[5])) * 1000L;
        // Clamped to int range and kept apart from endsAt, since the progress bar needs the full
        // length and not the time left.
        runSeconds = (int) Math.max(0, Math.min(Integer.MAX_VALUE, num(f[6])));   // the length of this run
        // Zero, negative or unreadable values fall back to 10,000.
        pointsPerRun = num(f[7]) > 0 ? num(f[7]) : 10000L;

        rolls.clear();
        if (f.length > 8 && !f[8].trim().isEmpty())
            for (String token : f[8].split("\\^", -1))
            {
                String[] r = token.split("~", -1);
                int id = (int) num(r[0]), qty = r.length > 1
                        ? (int) Math.max(0, Math.min(Integer.MAX_VALUE, num(r[1]))) : 0;
                // A roll with a missing, zero or negative item id or quantity is kept as null, a
                // miss, so the roll count still matches the wire. For example, "33500~2^^6199~1"
                // gives a hit, a miss and a hit.
                rolls.add(id <= 0 || qty <= 0 ? null : new int[]{id, qty});
            }

        died.clear();
        if (f.length > 9 && !f[9].trim().isEmpty())
            for (String d : f[9].split("\\^", -1))
            {
                int id = (int) num(d);
                if (id > 0) died.add(id);
            }

        // Without this field the completion screen shows +0.
        pointsEarned = f.length > 10 ? Math.max(0, num(f[10])) : 0;

        if (fresh) {
            view = "main";
            resetScroll("pets");
            resetScroll("petsr");
            resetScroll("petsd");
            resetScroll("guide");
            resetSelection();
        } else if (before != state && state == 0)
            resetSelection();   // a run just ended - selection starts clean like it does on open
        else
            keepSelection();
    }

    private static void pets(List<Pet> out, String wire, boolean keepInventory) {
        out.clear();
        if (wire == null || wire.trim().isEmpty()) return;
        for (String s : wire.split("\\^", -1)) {
            String[] f = s.split("~", -1);
            int id = (int) num(f[0]);
            if (id <= 0) continue;
            // The tier is the position of a single letter in TIERS, so "D" is 0 and "S" is 5. A
            // missing, longer or unknown letter gives -1 and falls back below.
            int tier = f.length > 1 && f[1].trim().length() == 1
                    ? TIERS.indexOf(Character.toUpperCase(f[1].trim().charAt(0))) : -1;
            if (tier < 0) tier = id == DELVE_PET ? 0 : 1;   // tier fallback
            // A storage entry's index is its position among the entries kept so far, so a skipped
            // entry with a bad id does not use up an index. Team entries get -1.
            out.add(new Pet(id, tier, keepInventory ? out.size() : -1));   // -1 = not a storage entry
        }
    }

    /**
     * Any unreadable input, including null or a number outside long range, reads as 0, and callers
     * clamp from there.
     */
    private static long num(String s) { try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return 0; } }

    /**
     * Slot 0 starts with the first storage entry in wire order, not the first one shown after
     * sorting. An empty storage leaves all four slots empty.
     */
    private void resetSelection() {
        for (int sl = 0; sl < 4; sl++) { sel[sl] = -1; selIds[sl] = 0; }
        if (!storage.isEmpty()) { sel[0] = 0; selIds[0] = storage.get(0).id; }
    }

    /**
     * The server gets both index and id as "index~id", so it can tell when an index has gone
     * stale. An empty slot goes as "-1~0".
     */
    private String slotArg(int sl) { return sel[sl] < 0 ? "-1~0" : (sel[sl] + "~" + selIds[sl]); }

    /**
     * Storage indexes shift when the server adds or removes pets, so each picked slot is looked up
     * again by its pet id. The old index stays if it still holds that id and no earlier slot has
     * it. Otherwise the first other index with that id not held by an earlier slot is used, else
     * the slot is cleared. When the same pet id is stored twice, earlier slots win.
     */
    private void keepSelection() {
        for (int sl = 0; sl < 4; sl++) {
            if (sel[sl] < 0) continue;
            int idx = -1;
            if (sel[sl] < storage.size() && storage.get(sel[sl]).id == selIds[sl] && !takenBefore(sl, sel[sl])) idx = sel[sl];
            for (int i = 0; idx < 0 && i < storage.size(); i++)
                if (storage.get(i).id == selIds[sl] && !takenBefore(sl, i)) idx = i;
            sel[sl] = idx;
            if (idx < 0) selIds[sl] = 0;
        }
    }

    private boolean takenBefore(int slot, int idx) {
        // Only earlier slots are checked; they have already been looked up again in this pass.
        for (int i = 0; i < slot; i++) if (sel[i] == idx) return true;
        return false;
    }

    private static void send(String action) {
        // Nothing is sent while Client.instance is null.
        if (Client.instance != null) Client.instance.sendString(8, action);
    }

    private void go(String to) { this.view = to; }

    /**
     * For example, 90 gives "1h 30m", 120 gives "2h", 30 gives "30m" and 0 gives "0m".
     */
    private static String fmtT(int minutes) {
        int h = minutes / 60, m = minutes % 60;
        return h == 0 ? m + "m" : m == 0 ? h + "h" : h + "h " + m + "m";
    }

    private static String name(int id) { return Names.of(id); }

    /** The tooltip of a team / storage slot. */
    private static String petTip(Pet p) {
        String cut = "Cuts " + fmtT(TIER_CUTS[p.tier]) + ".";
        String risk = p.safe() ? "Can never die."
                : "1/25 chance to die on each run. A pet that dies is gone forever.";
        return name(p.id) + " - " + TIER_NAMES[p.tier] + ". " + cut + " " + risk;
    }

    private static int cutOf(Pet[] t) {
        int c = 0;
        for (Pet p : t) if (p != null) c += TIER_CUTS[p.tier];
        return c;
    }

    /** Pets that can die, so a player sees the risk before sending. */
    private static int risky(Pet[] t) {
        int n = 0;
        for (Pet p : t) if (p != null && !p.safe()) n++;
        return n;
    }

    private static int count(Pet[] t) {
        int n = 0;
        for (Pet p : t) if (p != null) n++;
        return n;
    }

    private Pet[] idleTeam() {
        Pet[] t = new Pet[4];
        // The bounds check makes a stale index draw as an empty slot instead of throwing.
        for (int sl = 0; sl < 4; sl++) t[sl] = sel[sl] >= 0 && sel[sl] < storage.size()
                ? storage.get(sel[sl]) : null;
        return t;
    }

    private Pet[] activeTeam() {
        Pet[] t = new Pet[4];
        // Only the first four team entries are shown.
        for (int sl = 0; sl < 4; sl++) t[sl] = sl < team.size() ? team.get(sl) : null;
        return t;
    }

    /** Whole seconds left on the run, counted down locally between server pushes. */
    private int secondsLeft() {
        long ms = endsAt - System.currentTimeMillis();
        // (ms + 999) / 1000 rounds up, so 1,500 ms left reads 2 s, and 0 shows only once the end
        // time has passed.
        return ms <= 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, (ms + 999) / 1000);
    }

    /** A 16px tall button with a tooltip; a disabled one gets no click option. */
    private void smallBtn(com.client.graphics.panel.Ui ui, int x, int y, int w, String label, String key,
                          String tip, Runnable act, String sprite, boolean disabled) {
        // The button shows hovered only while enabled.
        ui.button(sprite, x, y, w, label, !disabled && ui.hot(key), disabled);
        Hit h = ui.hit(x, y, w, 16).key(key).tip(tip);
        if (!disabled) h.option(label, act);
    }

    /** One box: the glow is on when filled; hovering an empty box adds a half glow. */
    private static void cell(com.client.graphics.panel.Ui ui, int x, int y, boolean filled, boolean hover) {
        ui.image(filled ? "cell_glow_on" : "cell_glow_off", x, y);
        if (hover && !filled) ui.image("cell_glow_on", x, y, 0.5);
    }

    /** A thin divider line. */
    private static void rule(com.client.graphics.panel.Ui ui, int x, int y, int w) {
        ui.rule(x, y - 2, w);
    }

    /** Examine option for any item slot in this panel. */
    private static Hit examine(Hit h, int id) {
        return h.game("Examine", "@lre@" + name(id), 1126, 0, ROOT, id);
    }

    @Override
    protected void draw(com.client.graphics.panel.Ui ui) {
        // The rewards and guide views are checked before the state, so they show over any of the
        // three screens.
        if ("rewards".equals(view)) { drawRewards(ui); return; }
        if ("guide".equals(view)) { drawGuide(ui); return; }
        frame(ui, "Delve Expedition");

        if (state == 2) { drawDone(ui); return; }

        if (state == 1)
        {
            // ON A DELVE: the team that was sent and the time left
            Pet[] ap = activeTeam();
            // With 61 seconds left, (61 + 59) / 60 = 2, shown as "2m".
            String back = fmtT((secondsLeft() + 59) / 60);   // rounded UP while counting - a run is
                                                             // never "back in 0m" with time still on it
            teamPanel(ui, ap, true, back);
            // Math.max keeps the division defined when the push carried a run length of 0.
            int span = Math.max(1, runSeconds);   // this run's own length
            runPanel(ui, ap, true, back, 1.0 - (double) secondsLeft() / span,
                    runSeconds / 60);

            storagePanel(ui, display(true), true, "r", null);
            return;
        }

        // MAIN
        Pet[] tm = idleTeam();
        teamPanel(ui, tm, false, null);
        runPanel(ui, tm, false, null, 0, 0);

        storagePanel(ui, sorted(new ArrayList<>(storage)), false, "", tm);
    }

    /**
     * The storage list while on a delve ({@code running}) or on the completion screen.
     *
     * <p>The first safe team pet is folded into a safe pet at the head of the storage (which is
     * greyed out while running). The other team pets are added with index -2 while running and -1
     * once done; on the completion screen a team pet that died is left out.
     */
    private List<Pet> display(boolean running) {
        List<Pet> base = new ArrayList<>(storage);
        List<Pet> sent = new ArrayList<>();
        List<Integer> dead = new ArrayList<>(died);   // a duplicate in the team loses one copy only
        boolean rider = false;
        for (Pet p : team)
        {
            if (!running && dead.remove((Integer) p.id)) continue;   // died - gone, not returned

            int safeIdx = -2;
            // Only the raw storage head is checked, before any sorting, and only the first safe
            // team pet is folded into it. While running, the head is swapped for a copy with index
            // -2 so it draws greyed as in the team. Once done, the head is left as it is and the
            // safe team pet is not listed a second time.
            if (!rider && p.safe() && !base.isEmpty() && base.get(0).safe())
            {
                if (running) base.set(0, new Pet(base.get(0).id, base.get(0).tier, -2));
                rider = true;
                continue;
            }
            if (!running) safeIdx = -1;
            sent.add(new Pet(p.id, p.tier, safeIdx));
        }
        base.addAll(sent);
        return sorted(base);
    }

    /** Safe pets first, then the highest tier first. */
    private static List<Pet> sorted(List<Pet> l) {
        // The sort key is 0 for tier 0 and 6 - tier otherwise, so tier 5 sorts as 1 and tier 1 as
        // 5. List.sort is stable, so pets of one tier keep their wire order. The list is sorted in
        // place, so callers pass a copy.
        l.sort((x, y) -> Integer.compare(x.tier == 0 ? 0 : 6 - x.tier, y.tier == 0 ? 0 : 6 - y.tier));
        return l;
    }

    // ====== Column 1: team ======

    private void teamPanel(com.client.graphics.panel.Ui ui, Pet[] tm, boolean running, String back)
    {
        int[] p = ui.panel("inner_col", 26, 44, LW, PH);
        ui.header(p[0], p[1] + 2, p[2], running ? "Team - on a delve" : "Team");

        int top = p[1] + 22;
        for (int i = 0; i < 4; i++)
        {
            Pet pet = tm[i];
            // The slots form a 2 x 2 grid: i % 2 picks the column, 66 px apart, and i / 2 the row,
            // 82 px apart.
            int cx = p[0] + (i % 2) * 66, cy = top + (i / 2) * 82;
            int ix = cx + 8, iy = cy + 4;
            String key = "t" + i;
            ui.well(cx, cy, 60, 76);
            cell(ui, ix, iy, pet != null, !running && ui.hot(key));

            if (pet != null)
            {
                ui.icon(pet.id, 1, ix, iy, CELL, CELL, 1.0, "team icon " + i);
                ui.text(Text.of("-" + fmtT(TIER_CUTS[pet.tier]), TIER_COLOURS[pet.tier]),
                        Ui.RSS, cx + 2, cy + 51, 56, Ui.RSS.capHeight, 1, "team cut " + i);
                ui.text(Text.of(pet.safe() ? "Safe" : "1/25 death",
                                pet.safe() ? 0x7FD86A : 0xE0604A), Ui.RSS, cx + 2, cy + 63, 56,
                        Ui.RSS.capHeight, 1, "team risk " + i);
                Hit h = ui.hit(cx, cy, 60, 76).key(key).tip(petTip(pet) + (running ? "" : " Click to take it out of the team."));
                if (!running)
                {
                    int fi = i;
                    h.option("Remove", "@lre@" + name(pet.id), () -> { sel[fi] = -1; selIds[fi] = 0; });
                }
                examine(h, pet.id);
            }
            else
            {
                ui.text(Text.of("Empty", 0x6F6252), Ui.RSS, ix, iy, CELL, CELL, 1, "empty " + i);
                ui.text(Text.of("Pick a pet", 0x6F6252), Ui.RSS, cx + 2, cy + 57, 56, Ui.RSS.capHeight, 1, "pick " + i);
                ui.hit(cx, cy, 60, 76).key(key).tip("Click a pet in Delve pets to put it here");
            }
        }

        // The summary is centred in the band below the slots.
        int summaryH = 6 + Ui.RS.capHeight + 7 + Ui.RS.capHeight + 8 + Ui.RSS.capHeight;
        int bandTop = p[1] + 180, bandH = p[1] + p[3] - bandTop;
        int summaryY = bandTop + Math.floorDiv(bandH - summaryH - 2, 2);
        rule(ui, p[0], summaryY + 2, p[2]);
        int base = summaryY + 2 + 6;   // below the divider
        int cut = cutOf(tm);
        int riskN = risky(tm);
        ui.text(Text.of("Time cut", 0xB49A74), Ui.RS, p[0] + 2, base, p[2] - 4, Ui.RS.capHeight, 0, "tc l");
        ui.text(Text.of(cut != 0 ? "-" + fmtT(cut) : "none", cut != 0 ? 0x7FD86A : 0x6F6252), Ui.RS,
                p[0] + 2, base, p[2] - 4, Ui.RS.capHeight, 2, "tc v");
        base += Ui.RS.capHeight + 7;
        ui.text(Text.of("Can die", 0xB49A74), Ui.RS, p[0] + 2, base, p[2] - 4, Ui.RS.capHeight, 0, "rk l");
        ui.text(Text.of(riskN != 0 ? riskN + (riskN > 1 ? " pets" : " pet") : "none",
                        riskN != 0 ? 0xE0604A : 0x7FD86A), Ui.RS, p[0] + 2, base, p[2] - 4,
                Ui.RS.capHeight, 2, "rk v");
        base += Ui.RS.capHeight + 8;
        ui.text(Text.of(running ? "Back in " + back : "Click a slot to remove", 0x6F6252),
                Ui.RSS, p[0], base, p[2], Ui.RSS.capHeight, 1, "team hint");
        ui.audit("team summary", p[0], bandTop, p[2], bandH,
                p[0], summaryY, p[2], base + Ui.RSS.capHeight - (summaryY + 2) + 2, 1, 1);
    }

    // ====== Column 2: the run and the actions ======

    private static Object[] row(String label, String value, Integer colour, boolean bold, String tip)
    { return new Object[]{"row", label, value, colour, bold, tip}; }

    private void runPanel(com.client.graphics.panel.Ui ui, Pet[] tm, boolean running, String back,
                          double frac, int minutes)
    {
        int[] p = ui.panel("inner_col", MX, 44, MW, PH);

        List<Object[]> rows = new ArrayList<>();
        if (running)
        {
            rows.add(row("Time left", back, 0xF2C45A, true,
                    "The run ends on its own, also while you are logged out"));
            rows.add(new Object[]{"bar", frac});   // no number - the time left row says it
            rows.add(row("Run time", fmtT(minutes), null, false, null));
            rows.add(new Object[]{"rule"});
            rows.add(row("Points", "+" + Ui.fmt(pointsPerRun), 0xF2C45A, false, null));
            // Two rolls per team pet, so at most 8 with four slots.
            rows.add(row("Rolls", String.valueOf(count(tm) * 2), null, false,
                    "2 rolls for every pet in the team, max 8. Click Rewards to see the loot table."));
            rows.add(new Object[]{"gap", 6});
            rows.add(new Object[]{"btn", "On a delve", "send",
                    "Your team is on a delve. You can send the next one when it is back.",
                    (Runnable) () -> { }, true});
        }
        else
        {
            int cut = cutOf(tm);
            // BASE is 1,440 minutes and four pets cut at most 4 x 240, so the run is never under
            // 480 minutes. That is the 8 hours the guide gives.
            int run = BASE - cut;
            int riskN = risky(tm);
            boolean noTeam = count(tm) == 0, noKeys = keys < 1;

            rows.add(row("Base time", fmtT(BASE), null, false, "Every delve takes 24 hours before pets"));
            rows.add(row("Team", cut != 0 ? "-" + fmtT(cut) : "none", cut != 0 ? 0x7FD86A : 0x6F6252,
                    false, null));
            rows.add(row("Run time", fmtT(run), 0xF2C45A, true, null));
            rows.add(new Object[]{"rule"});
            rows.add(row("Points", "+" + Ui.fmt(pointsPerRun), 0xF2C45A, false,
                    "Delve points for a finished run"));
            rows.add(row("Rolls", String.valueOf(count(tm) * 2), null, false,
                    "2 rolls for every pet in the team, max 8. Click Rewards to see the loot table."));
            rows.add(new Object[]{"rule"});
            rows.add(row("Balance", Ui.fmt(points), null, false,
                    "Your Delve points. Spend them in the Delve shop."));
            rows.add(new Object[]{"gap", 6});
            // The button is disabled without a team pet or a stored key. Its action sends all four
            // slots in slot order, empty ones included.
            rows.add(new Object[]{"btn", noTeam ? "Pick a pet" : noKeys ? "Need a key" : "Send on Delve", "send",
                    noTeam ? "Put at least one pet in the team"
                            : noKeys ? "Deposit a Delve access key first. Click one in your inventory."
                            : riskN > 0 ? "Uses 1 key. You confirm the risk in the chatbox."
                            : "Uses 1 key. You confirm in the chatbox.",
                    (Runnable) () -> send("dv:send|" + slotArg(0) + "|" + slotArg(1) + "|"
                            + slotArg(2) + "|" + slotArg(3)), noTeam || noKeys});
        }
        rows.add(new Object[]{"btn", "Rewards", "rew", "The Delve loot table", (Runnable) () -> go("rewards"), false});
        rows.add(new Object[]{"btn2"});   // Guide | Shop

        vstack(ui, p, "Delve run", rows);
    }

    /** Row heights for the column stack ({@code gap} is whatever {@code r[1]} says). */
    private static int heightOf(Object[] r)
    {
        // These heights must match the y steps in the vstack loop, or the stack is no longer
        // centred.
        switch ((String) r[0])
        {
            case "rule": return 2 + 6 + 6;
            case "gap":  return (Integer) r[1];
            case "bar":  return 24;
            case "btn":
            case "btn2": return 22;
            default:     return Ui.RS.capHeight + 7;
        }
    }

    /**
     * Stacks rows down a panel, centred in the space below the header.
     * Row kinds: {@code ["row", label, value, colour|null, bold, tip]},
     * {@code ["btn", label, key, tip, action, disabled]}, {@code ["gap", px]}, {@code ["rule"]},
     * {@code ["bar", fraction]} (the progress meter),
     * {@code ["btn2"]} (the Guide / Shop pair).
     */
    private void vstack(com.client.graphics.panel.Ui ui, int[] p, String head, List<Object[]> rows)
    {
        ui.header(p[0], p[1] + 2, p[2], head);
        int top = p[1] + 16, avail = p[1] + p[3] - top;
        int total = 0;
        for (Object[] r : rows) total += heightOf(r);
        // the last row's trailing space is left out of the centring
        total -= ((String) rows.get(rows.size() - 1)[0]).startsWith("btn") ? 6 : 7;
        int y = top + Math.floorDiv(avail - total, 2);

        for (Object[] r : rows)
        {
            String kind = (String) r[0];
            if ("rule".equals(kind))
            {
                rule(ui, p[0], y + 6, p[2]);
                y += 2 + 6 + 6;   // divider, a breath, a preamble before the next value
                continue;
            }
            else if ("gap".equals(kind))
            {
                y += (Integer) r[1];
                continue;
            }
            else if ("bar".equals(kind))
            {
                ui.bar(p[0], y, p[2], (Double) r[1]);
                y += 24;
                continue;
            }
            else if ("btn2".equals(kind))
            {
                // Guide and Shop share the row, half the width each
                int right = Math.floorDiv(p[2] - 4, 2);
                // Each half is (w - 4) / 2 wide, which leaves 4 px between them; a width of 124
                // gives 60 and 60.
                smallBtn(ui, p[0], y, right, "Guide", "guide", "How the Delve works",
                        () -> go("guide"), "btn56", false);
                smallBtn(ui, p[0] + p[2] - right, y, right, "Shop", "shop",
                        "Opens the Delve shop, the same one Jukat has", () -> send("dv:shop"), "btn56", false);
            }
            else if ("btn".equals(kind))
            {
                smallBtn(ui, p[0], y, p[2], (String) r[1], (String) r[2], (String) r[3],
                        (Runnable) r[4], "btn112", (Boolean) r[5]);
            }
            else
            {
                String label = (String) r[1], value = (String) r[2], tip = (String) r[5];
                Integer colour = (Integer) r[3];
                boolean bold = (Boolean) r[4];
                ui.text(Text.of(label, 0xB49A74), Ui.RS, p[0] + 2, y, p[2] - 4, Ui.RS.capHeight, 0, "row " + label);

                ui.text(Text.of(value, colour == null ? 0xE9DCC0 : colour), bold ? Ui.RSB : Ui.RS, p[0] + 2,
                        bold ? y + Math.floorDiv(Ui.RS.capHeight - Ui.RSB.capHeight, 2) : y, p[2] - 4,
                        bold ? Ui.RSB.capHeight : Ui.RS.capHeight, 2, "val " + label);
                if (tip != null) ui.hit(p[0], y - 2, p[2], Ui.RS.capHeight + 4).tip(tip);
                y += Ui.RS.capHeight + 7;
                continue;
            }
            y += 22;   // button row
        }
    }

    // ====== Column 3: storage ======

    /**
     * @param pets   the team being picked, so its pets show as in the team; null where pets cannot
     *               be added
     * @param key    suffix of this list's scroll state
     */
    private void storagePanel(com.client.graphics.panel.Ui ui, List<Pet> list, boolean running, String key,
                              Pet[] pets)
    {
        int[] p = ui.panel("inner_tall", RX, 44, RW, PH);
        int cols = 3, gap = 3, cell = CELL;
        ui.header(p[0], p[1] + 2, p[2], "Delve pets - " + list.size());

        // the grid is centred in the width left of the scrollbar
        int gx = p[0] + Math.floorDiv(p[2] - 20 - cols * cell - (cols - 1) * gap, 2), gy = p[1] + 20;
        // The viewport takes whole rows of 47 px (cell plus gap) after leaving 39 px for the key
        // strip, less the trailing gap. For example, 200 px gives 3 rows and 3 x 47 - 3 = 138.
        int viewH = p[1] + p[3] - gy, vh = Math.floorDiv(viewH - 39, (cell + gap)) * (cell + gap) - gap;
        // Rows round up, so 7 pets need 3 rows and 138 px.
        int used = ((list.size() + cols - 1) / cols) * (cell + gap) - gap;
        int maxOff = ui.scrollArea("pets" + key, p[0], gy, p[2] - 20, vh, used, () -> {
            for (int i = 0; i < list.size(); i++)
            {
                Pet pet = list.get(i);
                int cx = gx + (i % cols) * (cell + gap), cy = gy + (i / cols) * (cell + gap);
                // Index -2 marks team pets while on a delve. Otherwise membership goes by identity
                // with the idle team, which holds the very Pet objects from storage. The sorted
                // list is a copy of those references, so == still matches.
                boolean inTeam = pet.index == -2 || inTeam(pets, pet);
                String slotKey = "p" + i;
                cell(ui, cx, cy, false, !inTeam && !running && ui.hot(slotKey));
                ui.icon(pet.id, 1, cx, cy, CELL, CELL, inTeam ? 0.35 : 1.0, "pet " + i);
                if (!inTeam)
                    ui.text(Text.of("-" + fmtT(TIER_CUTS[pet.tier]), TIER_COLOURS[pet.tier]), Ui.RSS, cx + 5, cy + 5, 34, Ui.RSS.capHeight, 0, 3, true, "pcut " + i);
                else
                    ui.text(Text.of("Team", 0xE9DCC0), Ui.RSS, cx + 5, cy + 5, 34, Ui.RSS.capHeight, 0, 3, true, "pteam " + i);

                boolean canAdd = pets != null && !inTeam && !running && pet.index >= 0;
                // Withdraw is offered only for a storage index above 0, outside the team, on a pet
                // that is not safe. Team copies with index -1 or -2 never get it.
                boolean canWithdraw = pet.index > 0 && !inTeam && !pet.safe();
                Hit h = ui.hit(cx, cy, CELL, CELL).key(slotKey).tip(petTip(pet)
                        + (inTeam ? " In the team." : (canAdd ? " Click to add it to the team." : "")
                        + (canWithdraw ? " Right-click: Withdraw." : "")));
                // Add to team is the left-click option; examine follows it
                String tgt = "@lre@" + name(pet.id);
                if (canAdd)
                {
                    int fi = pet.index, fid = pet.id;
                    h.option("Add to team", tgt, () -> add(fi, fid));   // default
                }
                else examine(h, pet.id);

                if (canWithdraw)
                {
                    // The withdraw action captures both index and id, like slotArg, so the server
                    // can check them against each other.
                    int fi = pet.index;   // the server's storage index, not the list position
                    int fid = pet.id;
                    h.option("Withdraw", tgt, () -> send("dv:withdraw|" + fi + "~" + fid));
                }
                if (canAdd) examine(h, pet.id);
            }
        });
        ui.scrollbar(p[0] + p[2] - 16, gy, vh, maxOff, used);

        // Delve access keys stored in the panel, centred in the space below the list
        int sh = 34, below = gy + vh, ky = below + Math.floorDiv(p[1] + p[3] - below - sh, 2);
        String kc = Ui.fmt(keys) + (keys == 1 ? " key stored" : " keys stored");
        // The strip sizes to its content and is centred in the panel.
        int kw = Math.max(Ui.RSB.inkWidth(kc), Ui.RSS.inkWidth("Click keys to deposit"));
        int sw = kw + sh + 6;
        int sx = p[0] + Math.floorDiv(p[2] - sw, 2);
        ui.well(sx, ky, sh, sh);
        ui.icon(KEY, 1, sx + 1, ky + 1, sh - 2, sh - 2, 1.0, "key icon");
        int ktx = sx + sh + 6;   // the text follows the icon
        ui.text(Text.of(kc, keys > 0 ? 0xF2C45A : 0xE0604A), Ui.RSB, ktx, ky + 3, kw,
                Ui.RSB.capHeight, 0, "keys stored");
        ui.text(Text.of("Click keys to deposit", 0x6F6252), Ui.RSS, ktx, ky + sh - 3 - Ui.RSS.capHeight,
                kw, Ui.RSS.capHeight, 0, "keys hint");
        Hit kh = examine(ui.hit(sx, ky, sw, sh)
                        .tip(keys > 0 ? KEYTIP + " Each delve uses 1 key." : "Delve access keys stored in the panel. Click keys in your inventory to deposit them. Each delve uses 1 key."),
                KEY);
        if (keys > 0)
        {
            // Withdraw options appear only while at least one key is stored.
            kh.option("Withdraw-1", "@lre@" + name(KEY), () -> send("dv:keys|1"));
            kh.option("Withdraw-All", "@lre@" + name(KEY), () -> send("dv:keys|all"));
        }
        ui.audit("key strip", p[0], ky, p[2], sh, sx, ky, sw, sh, 1, 1);
    }

    private static boolean inTeam(Pet[] team, Pet pet) {
        // The completion and running lists pass null, so nothing there counts as in the idle team.
        if (team == null) return false;
        for (Pet p : team) if (p == pet) return true;
        return false;
    }

    /** Put storage index {@code idx} into the first open team slot. */
    private void add(int idx, int id) {
        // Picks are taken only while idle; on a delve or the completion screen a stray click
        // changes nothing.
        if (state != 0) return;
        // A stale index is looked up again by id, skipping pets already in a slot.
        if (idx < 0 || idx >= storage.size() || storage.get(idx).id != id)
        {
            idx = -1;
            for (int i = 0; i < storage.size() && idx < 0; i++)
            {
                boolean held = false;
                for (int s = 0; s < 4; s++) held |= sel[s] == i;
                if (storage.get(i).id == id && !held) idx = i;
            }
            if (idx < 0) return;
        }
        // A pet already in a slot is not added twice. With all four slots full, the click does
        // nothing.
        for (int s = 0; s < 4; s++) if (sel[s] == idx) return;   // already there
        for (int s = 0; s < 4; s++) if (sel[s] < 0) { sel[s] = idx; selIds[s] = id; return; }
    }

    // ====== Completion state ======

    private void drawDone(com.client.graphics.panel.Ui ui) {
        int[] p = ui.panel("inner_col", 26, 44, LW + 4 + MW, PH);
        ui.header(p[0], p[1] + 2, p[2], "Delve complete");

        List<String> died_lines = new ArrayList<>();
        if (!died.isEmpty())
        {
            StringBuilder nm = new StringBuilder();
            for (int i = 0; i < died.size(); i++)
            {
                // Names join as "A, B and C", and a single name gets no separator.
                if (i > 0) nm.append(i == died.size() - 1 ? " and " : ", ");
                nm.append(name(died.get(i)));
            }
            died_lines.addAll(Ui.wrap(nm + " died on the delve.", Ui.RSS, p[2]));
            died_lines.add(died.size() > 1 ? "They are gone forever." : "It is gone forever.");
        }
        int diedH = died_lines.size();

        // A Loot sack is never shown as a grid cell; it gets its own line below the grid.
        List<int[]> visible = new ArrayList<>();
        // The Loot sack is pulled out of visible, so the roll count in the summary leaves it out.
        boolean got = false;
        for (int[] r : rolls) {
            if (r != null && r[0] == LOOT_SACK) got = true;
            else visible.add(r);
        }

        int top = p[1] + 16, end = p[1] + p[3];
        int block = Ui.RSS.capHeight + (40 + 110) + (got ? Ui.RSS.capHeight + 12 : 0)
                + (diedH > 0 ? diedH * (Ui.RSS.capHeight + 4) + 8 : 0) + 16;
        int start = top + Math.floorDiv(end - top - block, 2);   // the whole stack is centred
        int y = start;

        // The points the run paid; the icon and text are centred as one block.
        String pts = "+" + Ui.fmt(pointsEarned) + " Delve points";
        int tw = Ui.RSB.inkWidth(pts);
        int bw = 24 + 6 + tw;   // icon + gap + text
        int bx = p[0] + Math.floorDiv(p[2] - bw, 2);
        ui.image("icon_points_24", bx, y);
        ui.audit("pts icon", bx, y, 24, 24, bx, y, 24, 24, 0, 1);
        ui.text(Text.of(pts, 0xF2C45A), Ui.RSB, bx + 24 + 6, y, tw, 24, 0, "pts");

        // The tip adds pointsEarned to the balance from the last push.
        ui.hit(bx, y, bw, 24).tip("You now have " + Ui.fmt(this.points + pointsEarned) + " Delve points");
        y += 24 + 10;

        int lootRolls = 0;
        // Hits are the non-null rolls; misses still count as rolls in the line below.
        for (int[] r : visible) if (r != null) lootRolls++;
        int petCount = team.size();
        ui.text(Text.of(petCount + (petCount == 1 ? " pet = " : " pets = ")
                        + visible.size() + (visible.size() == 1 ? " roll - " : " rolls - ")
                        + lootRolls + (lootRolls == 1 ? " hit" : " hits"), 0xB49A74),
                Ui.RSS, p[0], y, p[2], Ui.RSS.capHeight, 1, "rolls");
        y += Ui.RSS.capHeight + 8;

        // the rolls in a 4x2 grid
        int per = 4, perW = 4, perH = 2, gw = per * 44 + (per - 1) * 8, gx = p[0] + Math.floorDiv(p[2] - gw, 2);
        // Only the first eight rolls fit the 4 x 2 grid. Any beyond that count in the summary line
        // but are not drawn.
        for (int i = 0; i < visible.size() && i < perW * perH; i++)
        {
            int[] r = visible.get(i);
            int cx = gx + (i % perW) * (CELL + 8), cy = y + (i / perW) * (CELL + 8);
            cell(ui, cx, cy, r != null, false);
            if (r != null)
            {
                ui.icon(r[0], 1, r[1] > 1 ? Ui.stack(r[1]) : null,
                        Ui.stackColour(r[1]), cx, cy, CELL, CELL, 1.0, "loot " + i);
                examine(ui.hit(cx, cy, CELL, CELL).item(r[0])
                                .tip("Roll " + (i + 1) + ": " + Ui.fmt(r[1]) + " x " + name(r[0])),
                        r[0]);
            }
            else
            {
                ui.text(Text.of("Miss", 0x6F6252), Ui.RSS, cx, cy, CELL, CELL, 1, "miss " + i);
                ui.hit(cx, cy, CELL, CELL).tip("Roll " + (i + 1) + ": nothing");
            }
        }
        y += 108;

        if (got)
        {
            ui.text(Text.of("Bonus find: " + name(LOOT_SACK) + "!", 0x7FD86A),
                    Ui.RSS, p[0], y, p[2], Ui.RSS.capHeight, 1, "sack");
            y += Ui.RSS.capHeight + 12;
        }

        for (int i = 0; i < diedH; i++)
            ui.text(Text.of(died_lines.get(i), 0xE0604A), Ui.RSS, p[0], y + i * (Ui.RSS.capHeight + 4),
                    p[2], Ui.RSS.capHeight, 1, "died " + i);
        y += diedH > 0 ? diedH * (Ui.RSS.capHeight + 4) + 8 : 0;

        smallBtn(ui, p[0] + Math.floorDiv(p[2] - 150, 2), y, 150, "Claim loot & points", "claim",
                "Loot goes to your inventory, or the bank if it is full", () -> send("dv:claim"), "btn134", false);
        ui.audit("done stack", p[0], top, p[2], end - top, p[0], start, p[2], y + 16 - start, 1, 1);

        storagePanel(ui, display(false), true, "d", null);
    }

    // ====== Rewards and guide ======

    private void backButton(com.client.graphics.panel.Ui ui) {
        smallBtn(ui, 26, 45, 56, "Back", "back", "Back to the Delve Expedition",
                () -> go("main"), "btn56", false);
    }

    private void drawRewards(com.client.graphics.panel.Ui ui) {
        frame(ui, "Delve Rewards");
        backButton(ui);

        ui.text(Text.of("Every run: ", 0xE9DCC0)
                        .add(Ui.fmt(pointsPerRun) + " Delve points", 0xF2C45A)
                        .add(" + ", 0xE9DCC0)
                        .add("2 rolls per pet", 0xF2C45A)
                        .add(" (max 8)", 0xE9DCC0),
                Ui.RS, 86, 44, 398, 18, 1, "rew head");

        int[] p = ui.panel("inner_tall", 26, 66, 458, 240);
        ui.header(p[0], p[1] + 2, p[2], "Chance per roll - one item set per hit");

        int top = p[1] + 20, end = p[1] + p[3], row = 38;
        int sy = top + Math.floorDiv(end - top - TABLE.length * row, 2);

        for (int g = 0; g < TABLE.length; g++)
        {
            int y = sy + g * row;
            ui.fill(p[0], y, p[2], row, (g & 1) == 1 ? 0x2B241B : 0x241E17);
            ui.text(Text.of(ODDS[g], 0xF2C45A), Ui.RSB, p[0] + 2, y + 6, 60, Ui.RSB.capHeight, 1, "odds " + g);
            ui.text(Text.of("per roll", 0xB49A74), Ui.RSS, p[0] + 2, y + row - 6 - Ui.RSS.capHeight, 60, Ui.RSS.capHeight, 1, "per " + g);

            for (int c = 0; c < TABLE[g].length; c++)
            {
                int[] r = TABLE[g][c];
                int cx = p[0] + 64 + c * 37, cy = y + 2;
                ui.well(cx, cy, CELL - 10, CELL - 10);

                ui.icon(r[0], 1, r[1] > 1 ? Ui.stack(r[1]) : null,
                        Ui.stackColour(r[1]), cx + 1, y + 3, CELL - 12, CELL - 12, 1.0, "tbl " + g + "-" + c);
                Hit h = ui.hit(cx, cy, CELL - 10, CELL - 10).item(r[0]);
                // The Loot sack is its own roll rather than an item set of the tier
                String tip = r[0] == LOOT_SACK
                        ? name(r[0]) + " - its own " + ODDS[g] + " roll on every roll, only if you own none"
                        : Ui.fmt(r[1]) + " x " + name(r[0]) + " - " + ODDS[g] + " per roll";
                examine(h.tip(tip), r[0]);
            }
        }
    }

    /**
     * The guide sections: a title followed by either bullet paragraphs, or column fractions, a
     * table head and the table rows.
     */
    private static final Object[] GUIDE = {
            new Object[]{"How a delve works",
                    new String[]{
                            "Click the Delve door to open this panel.",
                            "Deposit pets and Delve access keys: click them in your inventory while the panel is open. Right-click to withdraw.",
                            "Put up to 4 pets in the team, then click Send on Delve. It uses 1 key.",
                            "A delve takes 24 hours. Each pet in the team makes it shorter. The fastest team takes 8 hours.",
                            "The delve comes back on its own, also while you are logged out. Open the panel and click Claim."
                    }},

            new Object[]{"Pet time cuts", new double[]{0.40, 0.30, 0.30},
                    new String[]{"Pet", "Time cut", "Can die"},
                    new Object[][]{
                            {new Object[]{"Delve pet", TIER_COLOURS[0]},      "4h",  new Object[]{"Never", 0x7FD86A}},
                            {new Object[]{"Easy boss pet", TIER_COLOURS[1]},  "30m", new Object[]{"1/25", 0xE0604A}},
                            {new Object[]{"Medium boss pet", TIER_COLOURS[2]}, "1h",  new Object[]{"1/25", 0xE0604A}},
                            {new Object[]{"Hard boss pet", TIER_COLOURS[3]},  "2h",  new Object[]{"1/25", 0xE0604A}},
                            {new Object[]{"Legendary boss pet", TIER_COLOURS[4]}, "3h", new Object[]{"1/25", 0xE0604A}},
                            {new Object[]{"Superior boss pet", TIER_COLOURS[5]}, "4h", new Object[]{"1/25", 0xE0604A}}
                    }},

            new Object[]{"Pets can die",
                    new String[]{
                            "Every boss pet in the team has a 1/25 chance to die on each delve.",
                            "A pet that dies is gone forever. It is removed from your Delve pets.",
                            "The Delve pet never dies. Everyone has one, and new accounts also start with 1 key stored."
                    }},

            new Object[]{"Rewards",
                    new String[]{
                            "Every finished delve gives 10,000 Delve points (20,000 with the Delve relic), plus 2 rolls on the loot table for every pet in the team (max 8 with 4 pets). Click Rewards to see the table.",
                            "More pets = more rolls, but every boss pet takes its own 1/25 risk.",
                            "Spend Delve points in the Delve shop. Click Shop, or talk to Jukat."
                    }},

            new Object[]{"Getting keys", new double[]{0.60, 0.40},
                    new String[]{"Source", "Cost / rate"},
                    new Object[][]{
                            {"Any kill on your slayer task",   "1/750"},
                            {"Vote Shop",      "35 vote points"},
                            {"Task Point Store", "50 points"},
                            {"PvM Token Store",  "175 tokens"}
                    }},

            new Object[]{"Keys",
                    new String[]{
                            "Delve access keys stack. Left-click a key and choose Go-to Delve to "
                                    + "teleport to the Delve door."}}
    };

    private void drawGuide(com.client.graphics.panel.Ui ui) {
        frame(ui, "Delve Guide");
        backButton(ui);
        ui.text(Text.of("Everything about the Delve Expedition", 0xE9DCC0), Ui.RS, 86, 44,
                398, 18, 1, "guide head");

        int[] p = ui.panel("inner_tall", 26, 66, 458, 240);
        // 28 px of the width are kept clear for the scrollbar.
        int ix = p[0] + 4, iy = p[1] + 4, iw = p[2] - 28, ih = p[3] - 8;   // thumb room
        // The layout runs twice because scrollArea needs the content height before anything is
        // drawn.
        int used = layoutGuide(null, ix, iy, iw);                  // measure pass, nothing drawn
        int off = ui.scrollArea("guide", ix, iy, iw, ih, used,
                () -> layoutGuide(ui, ix, iy, iw));
        ui.scrollbar(p[0] + p[2] - 20, iy, ih, off, used);
    }

    /**
     * Lays out the guide. With {@code ui == null} it only measures; otherwise it draws the same
     * layout. Returns the height of the content.
     */
    private static int layoutGuide(com.client.graphics.panel.Ui ui, int ix, int iy, int iw) {
        int pad = 4, bullet = 8, bullet3 = Ui.RSS.capHeight + 5;
        int body = iw - 8;   // paragraph width right of the bullet
        int y = iy;
        // Every y step sits outside the ui != null checks, so the measuring pass and the drawing
        // pass give the same height.
        for (Object o : GUIDE) {
            Object[] sec = (Object[]) o;
            if (ui != null) ui.header(ix, y, iw, (String) sec[0]);
            y += 19;   // below the header

            Object body_ = sec[1];
            if (body_ instanceof String[]) {
                String[] paras = (String[]) body_;
                for (String t : paras) {
                    List<String> lines = Ui.wrap(t, Ui.RSS, body);
                    for (int i = 0; i < lines.size(); i++) {
                        if (ui != null) {
                            if (i == 0) ui.fill(ix + 1, y + 3, 3, 3, 0xE8A24A);   // bullet on the first line only
                            ui.text(Text.of(lines.get(i), 0xE9DCC0), Ui.RSS, ix + bullet, y,
                                    body, Ui.RSS.capHeight, 0,
                                    "p " + lines.get(i).substring(0, Math.min(12, lines.get(i).length())));
                        }
                        y += bullet3;
                    }
                    y += 2;
                }
            } else {   // table: {title, column fractions, head, rows}, columns proportional
                double[] cols = (double[]) body_;
                String[] head = (String[]) sec[2];
                Object[][] rows = (Object[][]) sec[3];
                int cy = y;
                int[] colW = new int[cols.length];
                int used = 0;
                // Every column but the last is floored and the last takes the rest, so the widths
                // always add up to iw. For example, 430 with 0.40, 0.30 and 0.30 gives 172, 129
                // and 129.
                for (int c = 0; c < cols.length - 1; c++) used += colW[c] = (int) Math.floor(iw * cols[c]);
                colW[cols.length - 1] = iw - used;
                int rh = Ui.RSS.capHeight + 7;
                if (ui != null)
                {
                    int cx = ix;
                    for (int c = 0; c < head.length; c++)
                    {
                        ui.text(Text.of(head[c], 0xE8A24A), Ui.RSS, cx + 4, cy,
                                colW[c] - 8, Ui.RSS.capHeight + 4,
                                c == 0 ? 0 : 1, "th " + head[c]);
                        cx += colW[c];
                    }
                    ui.hline(ix, cy + Ui.RSS.capHeight + 5, iw, 0x5A4A36);
                }
                cy += Ui.RSS.capHeight + 7;
                for (int r = 0; r < rows.length; r++) {
                    if (ui != null) {
                        // striped rows
                        ui.fill(ix, cy, iw, rh, r % 2 == 1 ? 0x2B241B : 0x241E17);
                        int cx = ix;
                        for (int c = 0; c < rows[r].length; c++) {
                            Object cell = rows[r][c];
                            String text; int color;
                            if (cell instanceof Object[]) { Object[] pair = (Object[]) cell; text = String.valueOf(pair[0]); color = (Integer) pair[1]; }
                            else { text = String.valueOf(cell); color = c == 0 ? 0xF2C45A : 0xE9DCC0; }
                            ui.text(Text.of(text, color), Ui.RSS, cx + 4, cy, colW[c] - 8, rh,
                                    c == 0 ? 0 : 1, "td " + r + "-" + c);
                            cx += colW[c];
                        }
                    }
                    cy += rh;
                }
                y = cy + 6;
            }
            y += 4;   // inter-section gap
        }
        // Subtracting pad drops the last section's 4 px gap from the content height.
        return y - iy - pad;
    }

    /**
     * A team / storage pet; {@code index} is the storage index, negative for a pet that is not in
     * storage (-2 marks team pets while on a delve).
     */
    static final class Pet {
        final int id, tier, index;
        Pet(int id, int tier, int index) { this.id = id; this.tier = tier; this.index = index; }
        /**
         * Only tier 0 is safe; this drives the risk text, the risk count and the withdraw rule.
         */
        boolean safe() { return tier == 0; }
    }
}
