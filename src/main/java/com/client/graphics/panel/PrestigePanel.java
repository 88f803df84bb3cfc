/*
 * Shows the prestige tier of each of 22 skills in a grid, with a detail column for the selected
 * skill, and alternately an information page. receive() parses a pipe-delimited message into
 * tiers, levels, reward, points, the confirm flag, the damage bonus and the glow setting. draw()
 * reads those fields to build the tabs, the grid and a Detail column. Clicks send "pm:" commands.
 * Selecting a skill also updates sel and clears confirm locally so the column switches at once.
 * The info tab is client-only state and is reset when a message arrives while the interface is not
 * open.
 */
package com.client.graphics.panel;

import com.client.Client;

/**
 * The Prestige Manager: a grid of skills with their prestige, and a detail column for the
 * selected skill.
 */
public final class PrestigePanel extends Panel {

    public static final int ROOT = 37300;

    /**
     * The order fixes the skill indexes that damage() and the detail rows test: 0 Attack, 1
     * Defence, 2 Strength, 3 Hitpoints, 4 Ranged, 5 Prayer, 6 Magic, 18 Slayer.
     */
    private static final String[] SKILLS = {"Attack", "Defence", "Strength", "Hitpoints", "Ranged", "Prayer", "Magic", "Cooking", "Woodcutting", "Fletching", "Fishing", "Firemaking", "Crafting", "Smithing", "Mining", "Herblore", "Agility", "Thieving", "Slayer", "Farming", "Runecrafting", "Hunter"};

    boolean infoOpen;
    
    private int sel;
    /**
     * A value of -1 hides the glow toggle, 1 shows it as on, and any other value shows it as off.
     */
    private int glow = -1;

    /** Whether the prestige button is on its second click. */
    private boolean confirm;

    private int reward;
    private long points;
    /**
     * Tiers 0 to 10 per skill, indexed like SKILLS; levels holds the matching skill levels.
     */
    private final int[] prestige = new int[SKILLS.length];
    private final int[] levels = new int[SKILLS.length];

    /** Damage bonus percentage shown for the selected skill. */
    private int damageBonus;

    public PrestigePanel() {
        super(ROOT);
    }

    @Override
    protected void receive(String data) {
        String[] f = data.split("\\|", -1);
        // The six required fields are sel|tiers|levels|reward|points|confirm; the seventh and
        // eighth are optional.
        if (f.length < 6) return;
        // A message arriving while this interface is closed returns the panel to the Skills tab,
        // with the info scroll reset, for the next opening.
        if (Client.openInterfaceID != ROOT) {
            infoOpen = false;
            resetScroll("pminfo");
        }
        // Clamped to 0..21 so the arrays and SKILLS are always indexed in range.
        sel = Math.max(0, Math.min(SKILLS.length - 1, (int) num(f[0])));
        fill(prestige, f[1]);
        fill(levels, f[2]);
        reward = (int) num(f[3]);
        points = num(f[4]);
        confirm = "1".equals(f[5]);
        // Without a seventh field, the bonus falls back to the selected skill's tier, for example
        // 4% at tier 4.
        damageBonus = f.length > 6 ? (int) num(f[6]) : prestige[sel];
        glow = f.length > 7 ? (int) num(f[7]) : -1;
    }

    private static void fill(int[] out, String data) {
        String[] f = data.split("\\^", -1);
        // Caret-separated values; missing entries become 0 and extra entries are ignored.
        for (int i = 0; i < out.length; i++) out[i] = i < f.length ? (int) num(f[i]) : 0;
    }

    /**
     * Parses as long so the points total fits; the int fields are cast from this.
     */
    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static void send(String line) {
        if (Client.instance != null) Client.instance.sendString(8, line);
    }

    /** The damage type a skill's prestige boosts, or null if it boosts none. */
    private static String damage(int skill) {
        return skill == 2 ? "melee" : skill == 4 ? "ranged" : skill == 6 ? "magic" : null;
    }

    @Override
    protected void draw(Ui ui) {
        frame(ui, "Prestige Manager");
        tabs(ui);

        if (infoOpen) {
            // The info page fills the area below the tabs, and the grid and detail column are
            // skipped.
            Info.draw(ui, InfoPages.PM_INFO, 26, 44 + 22, 458, 240, "pminfo");
            return;
        }

        // 4 columns of 63 with a 4px gap is 264px; 6 rows of 32 with a 3px gap is 207px.
        int[] grid = ui.panel("inner_tall", 4 + 22, 44 + 22, 294, 240);
        int gx = grid[0] + Math.floorDiv(grid[2] - (4 * 63 + 3 * 4), 2);
        // The 22 skills fill five full rows of four and two cells of a sixth row.
        int gy = grid[1] + Math.floorDiv(grid[3] - (5 * 35 + 32), 2);
        for (int i = 0; i < SKILLS.length; i++) {
            // Strides are 67 = 63+4 across and 35 = 32+3 down; Slayer (18) sits at column 2, row
            // 4.
            int x = gx + (i % 4) * 67;
            int y = gy + (i / 4) * 35;
            int lvl = prestige[i];
            int lv = levels[i];
            boolean max = lvl >= 10;
            // A skill at tier 10 is never ready, even at level 99.
            boolean ready = lv >= 99 && !max;
            boolean picked = sel == i;
            String key = "sk" + i;
            boolean over = ui.hot(key);

            ui.rect(x, y, 63, 32,
                picked ? 0x4A3C2A : over ? 0x3A3024 : 0x2B241B,
                picked ? 0xE8A24A : ready ? 0x3F7A2F : 0x191410);
            ui.sprite("sk" + i, x + 2, y + 1, 28, 30, "ski " + i);
            ui.text(Text.of(lvl + "/10", max ? 0x7FD86A : 0xE9DCC0),
                Ui.RSS, x + 31, y + 7, 29, Ui.RSS.capHeight, 1, "skp " + i);
            // Ten 2px pips, 3px apart, one lit per tier earned; all turn green at tier 10.
            for (int d = 0; d < 10; d++) {
                ui.fill(x + 31 + d * 3, y + 21, 2, 4, d < lvl ? max ? 0x7FD86A : 0xF2C45A : 0x191410);
            }

            int index = i;
            ui.hit(x, y, 63, 32).key(key).tip(SKILLS[i] + " - level " + lv + ", prestige "
                + lvl + "/10" + (ready ? ". Ready to prestige." : max ? ". Max prestige." : ". Needs level 99."))
                .option("Select", "@lre@" + SKILLS[i], () -> {
                    sel = index;
                    // Clearing confirm keeps a pending second click from carrying over to a
                    // different skill.
                    confirm = false;
                    send("pm:sel|" + index);
                });
        }

        // right side, the selected skill
        int lvl = prestige[sel];
        int lv = levels[sel];
        boolean max = lvl >= 10;
        boolean ready = lv >= 99 && !max;
        int[] b = ui.panel("inner_col", 4 + 294 + 4 + 22, 44 + 22, 160, 240);

        Detail d = new Detail();
        d.skill = sel;
        d.name = SKILLS[sel];
        d.row("Prestige", lvl + " / 10", max ? 0x7FD86A : 0xE9DCC0);
        d.row("Level", String.valueOf(lv), lv >= 99 ? 0x7FD86A : 0xE0604A);
        // Five percent per tier; tier 3 shows +15%.
        d.row("XP bonus", "+" + (lvl * 5) + "%", 0x7FD86A);
        // Only Strength, Ranged and Magic get a damage row.
        if (damage(sel) != null) d.row("Damage", "+" + damageBonus + "% " + damage(sel), 0x7FD86A);
        if (sel == 5) d.row("Prayer drain", "-" + lvl + "%", 0x7FD86A);
        if (sel == 0) d.row("Accuracy", "+" + lvl + "%", 0x7FD86A);
        if (sel == 1) d.row("Damage taken", "-" + lvl + "%", 0x7FD86A);
        if (sel == 3) d.row("Max health", "+" + lvl, 0x7FD86A);
        if (sel == 18) d.row("Task damage", "+" + lvl + "%", 0x7FD86A);
        d.row("Reward", reward + (reward == 1 ? " point" : " points"), 0xF2C45A);
        d.row("Your points", Ui.fmt(points), 0xE9DCC0);
        // The warning shows only on the second-click state of a ready skill; Hitpoints resets to
        // 10 and every other skill to 1.
        d.warn = confirm && ready
            ? "Resets to level " + (sel == 3 ? 10 : 1) : null;

        // Label priority: max tier, then under 99, then the confirm step.
        String label = max ? "Max prestige" : !ready ? "Need level 99" : confirm ? "Confirm" : "Prestige";
        d.button(label, "pbtn", max ? "This skill is fully prestiged"
                : !ready ? "Train " + SKILLS[sel] + " to 99 first"
                : confirm ? "Click to prestige. Take off all equipment first."
                : "Click twice to prestige", !ready, () -> send("pm:prestige"));
        d.draw(ui, b);
    }

    private void tabs(Ui ui) {
        String[] names = {"Skills", "Information"};
        for (int i = 0; i < names.length; i++) {
            // Tabs are 112px wide, spaced 116px apart.
            int x = 26 + i * 116;
            boolean info = i == 1;
            ui.tab(x, 44, 112, names[i], infoOpen == info, ui.hot("pt" + i));
            // Switching tabs only flips infoOpen locally and sends nothing.
            ui.hit(x, 44, 112, 18).key("pt" + i).option(names[i], () -> infoOpen = info);
        }
        ui.smallButton("btn112", 348 + 24, 22 + 23, 112, "Prestige Shop", "pshop",
            "Open the Prestige Shop", false, () -> send("pm:shop"));

        // The glow toggle is drawn only when the eighth field arrived with a value of 0 or more.
        if (glow >= 0) {
            ui.smallButton("btn90", 252 + 24, 22 + 23, 90,
                glow == 1 ? "Skill glow: On" : "Skill glow: Off", "pglow",
                glow == 1 ? "Max prestige skills have a gold frame in your Skills tab. Click to hide it."
                    : "Click to show a gold frame on max prestige skills in your Skills tab.", false, () -> send("pm:glow"));
        }
    }
}
