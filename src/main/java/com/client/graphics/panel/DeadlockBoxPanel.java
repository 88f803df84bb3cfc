/*
 * Parses a '|'-separated snapshot of box counts, damage progress, rewards and relics into fields,
 * and draws the page from those fields. receive overwrites the counters and refills the two lists,
 * and draw reads them to lay out two progress rows in a top panel and the reward and relic grids
 * in a lower panel. Each row's Open button sends its command string through the client instance,
 * if one exists. Until receive accepts a snapshot, the defaults draw the "no box" state with
 * damage targets of 100,000 and 75,000.
 */
package com.client.graphics.panel;

import com.client.Client;

import java.util.ArrayList;
import java.util.List;

/**
 * Deadlock box page, drawn from one '|'-separated snapshot string.
 */
public final class DeadlockBoxPanel extends Panel {

    /**
     * ROOT is handed to the Panel constructor. BOX, READY and IMBUED are the ids that the rows
     * pass to the icon, name lookup and item tooltip.
     */
    public static final int ROOT = 35950;
    public static final int BOX = 33628;
    public static final int READY = 33629;
    public static final int IMBUED = 33630;

    /**
     * W is the width of both inner panels. GY is the top of the upper panel, which is 94 tall, so
     * the lower panel at GY + 98 starts 4 px below it.
     */
    private static final int W = 458;
    private static final int GY = 44;

    private int boxes;
    private int ready;
    private long damage;
    /**
     * need and ineed are divisors in boxRow and imbuedRow, so receive never stores a value below 1
     * in them.
     */
    private long need = 100_000;
    private boolean imbued;
    private long idamage;
    private long ineed = 75_000;
    private String relicChance = "";
    /**
     * Each entry holds at least four raw fields: id, low amount, high amount and chance text.
     */
    private final List<String[]> rewards = new ArrayList<>();
    private final List<Integer> relics = new ArrayList<>();

    public DeadlockBoxPanel() {
        super(ROOT);
    }

    @Override
    protected void receive(String data) {
        // The -1 limit keeps trailing empty fields, so field positions stay fixed even when the
        // relic field is empty.
        String[] p = data.split("\\|", -1);

        // A short snapshot is ignored whole, so the previous state stays on screen.
        if (p.length < 9) return;

        // num turns an unparsable field into 0, and max turns a negative one into 0, so the
        // counters are never negative.
        boxes = (int) Math.max(0, num(p[0]));
        ready = (int) Math.max(0, num(p[1]));
        damage = Math.max(0, num(p[2]));
        need = Math.max(1, num(p[3]));
        // Only the exact value 1 marks the imbued box as owned; 0, 2 or garbage all read as not
        // owned.
        imbued = num(p[4]) == 1;
        idamage = Math.max(0, num(p[5]));
        ineed = Math.max(1, num(p[6]));

        rewards.clear();

        // Rewards are separated by '^' and their fields by '~'. An entry is dropped when it has
        // fewer than four fields or a non-positive id, so an empty field 7 yields no rewards.
        for (String reward : p[7].split("\\^", -1)) {
            String[] f = reward.split("~", -1);

            if (f.length >= 4 && num(f[0]) > 0) rewards.add(f);
        }

        relics.clear();

        // Field 8 looks like "1/50~101^102", which gives the chance "1/50" and relics 101 and 102.
        // With no '~', split is -1, so substring(0) reads the whole field as ids and the chance
        // text is empty.
        int split = p[8].indexOf('~');
        relicChance = split < 0 ? "" : p[8].substring(0, split).trim();

        for (String relic : p[8].substring(split + 1).split("\\^", -1)) {
            if (num(relic) > 0) relics.add((int) num(relic));
        }
    }

    /**
     * Any RuntimeException, including the one thrown by trim on null, gives 0, so "0", "" and
     * "abc" all read the same.
     */
    private static long num(String raw) {
        try {
            return Long.parseLong(raw.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Does nothing when no client instance exists.
     */
    private static void send(String command) {
        if (Client.instance != null) Client.instance.sendString(8, command);
    }

    @Override
    protected void draw(Ui ui) {
        frame(ui, "Deadlock Box");

        // The returned array is read below as x, y, width and height.
        int[] box = ui.panel("inner_tall", 26, GY, W, 94);
        // The two rows share the height equally. An odd height leaves 1 px unused, and the audit
        // checks the span as pair * 2.
        int pair = Math.floorDiv(box[3], 2);
        boxRow(ui, box[1], pair);
        imbuedRow(ui, box[1] + pair, pair);
        ui.audit("dl top in panel", box[0], box[1], box[2], box[3], box[0], box[1], box[2], pair * 2, 0, 3);

        int[] rewardPanel = ui.panel("inner_tall", 26, GY + 98, W, 164);
        // At least one column, so the width division below never divides by zero when there are no
        // rewards.
        int columns = Math.max(1, rewards.size());
        ui.header(rewardPanel[0], rewardPanel[1], rewardPanel[2],
            "Rewards: 1 roll = 1 of these " + rewards.size());
        ui.hit(rewardPanel[0], rewardPanel[1], rewardPanel[2], 14)
            .tip("Counts your PvM damage while the box is in your bank, inventory or looting bag.");
        int width = Math.floorDiv(rewardPanel[2], columns);
        int y = rewardPanel[1] + 18;

        for (int i = 0; i < rewards.size(); i++) {
            String[] r = rewards.get(i);
            int id = (int) num(r[0]);
            long lo = num(r[1]);
            long hi = num(r[2]);
            String name = Names.of(id);
            String amount = Ui.fmt(lo);
            // Equal bounds show one amount. Low 5 and high 10 show the two formatted values joined
            // by "-".
            if (lo != hi) amount += "-" + Ui.fmt(hi);
            String chance = chance(r[3]);

            // An over-wide name that ends in a parenthesised part has that part moved into the
            // amount. For example, "Arrow (50)" with amount "10" becomes "Arrow" with "10 x 50".
            // hint > 0 skips names that start with " (".
            int hint = name.lastIndexOf(" (");
            if (Ui.RSS.inkWidth(name) > width - 4 && hint > 0 && name.endsWith(")")) {
                amount += " x " + name.substring(hint + 2, name.length() - 1);
                name = name.substring(0, hint);
            }

            int x = rewardPanel[0] + i * width;
            int slotX = x + Math.floorDiv(width - 34, 2);
            ui.well(slotX, y, 34, 34);
            ui.icon(id, 1, slotX + 1, y + 1, 32, 32, 1.0, "dl r " + id);

            ui.text(Text.of(Ui.fit(name, Ui.RSS, width), 0xE9DCC0), Ui.RSS, x, y + 38,
                width, Ui.RSS.capHeight, 1, "dl rn " + i);
            ui.text(Text.of(amount + "   ", 0xF2C45A).add(chance, 0xB49A74), Ui.RSS, x,
                y + 38 + Ui.RSS.capHeight + 4, width, Ui.RSS.capHeight, 1, "dl ra " + i);

            ui.hit(x, y, width, 60).tip(amount + " x " + name + ", chance " + chance + " per roll").item(id);
        }

        // The relic header is placed from the reward row's y, so it keeps its position even when
        // there are no rewards.
        int relicY = y + 38 + Ui.RSS.capHeight * 2;
        ui.header(rewardPanel[0], relicY + 10, rewardPanel[2],
            "Plus on every roll: " + relicChance + " for 1 hero relic");
        int relicWidth = Math.floorDiv(rewardPanel[2], Math.max(1, relics.size()));
        relicY += 28;

        for (int i = 0; i < relics.size(); i++) {
            int id = relics.get(i);
            int x = rewardPanel[0] + i * relicWidth;
            String name = Names.of(id);
            ui.well(x + 4, relicY, 34, 34);
            ui.icon(id, 1, x + 5, relicY + 1, 32, 32, 1.0, "dl h " + id);

            // 46 px are reserved for the 34 px well and the gap, since the text starts at x + 44.
            int nameWidth = relicWidth - 46;
            List<String> lines = Ui.wrap(name, Ui.RSS, nameWidth, 2);
            int height = lines.size() * Ui.RSS.capHeight + (lines.size() - 1) * 4;
            // The one or two wrapped lines are centred against the 34 px icon. Two lines with a
            // cap height of 10 give a height of 24 and an offset of 5.
            int textY = relicY + Math.floorDiv(34 - height, 2);
            int inner = 0;

            for (int line = 0; line < lines.size(); line++) {
                ui.text(Text.of(lines.get(line), 0xE9DCC0), Ui.RSS, x + 44,
                    textY + line * (Ui.RSS.capHeight + 4), nameWidth, Ui.RSS.capHeight, 0, 3,
                    true, "dl hn " + i + line);
                inner = Math.max(inner, Ui.RSS.inkWidth(lines.get(line)));
            }

            ui.audit("dl relic " + i, x + 44, relicY, nameWidth, 34, x + 44, textY, inner,
                height, 0, 1);
            ui.hit(x, relicY, relicWidth, 34)
                .tip(name + ": 1 of the " + relics.size() + " hero relics, " + relicChance + " per roll")
                .item(id);
        }

        ui.audit("dl bottom in panel", rewardPanel[0], rewardPanel[1], rewardPanel[2],
            rewardPanel[3], rewardPanel[0], rewardPanel[1], rewardPanel[2],
            relicY + 34 - rewardPanel[1], 0, 3);
    }

    private void boxRow(Ui ui, int y, int height) {
        // receive clamps both counts to 0 or more, so any non-zero value means at least one box.
        boolean hasBox = boxes != 0 || ready != 0;
        Text status;
        double progress;

        if (!hasBox) {
            status = Text.of("You have no Deadlock box", 0xB49A74);
            progress = 0;
        } else if (ready > 0 && boxes == 0) {
            String boxUnit = ready == 1 ? " box" : " boxes";
            status = Text.of(ready + boxUnit + " ready to open", 0x7FD86A);
            progress = 1;
        } else {
            // Damage is capped at need, so the bar never passes 1 and "to go" never goes negative.
            long shown = Math.min(damage, need);
            progress = (double) shown / need;
            status = ready > 0
                ? Text.of(ready + " ready   ", 0x7FD86A).add(Ui.fmt(shown) + " / " + Ui.fmt(need) + " damage", 0xB49A74)
                : Text.of(Ui.fmt(shown), 0xF2C45A)
                    .add(" / " + Ui.fmt(need) + " damage   ", 0xB49A74)
                    .add(Ui.fmt(need - shown) + " to go", 0xE9DCC0);
        }

        String detail = ready > 0
            ? "Opens 1 ready Deadlock box"
            : "Opens at " + Ui.fmt(need) + " PvM damage";
        // The button is enabled, and the READY icon is shown, only while at least one box is
        // ready.
        row(ui, y, height, "Deadlock box", 0xE8A24A, status, progress, ready > 0, detail,
            false, ready > 0 ? READY : BOX, 1.0, "db:open");
    }

    private void imbuedRow(Ui ui, int y, int height) {
        // Without the imbued box, the row is dimmed, the icon is drawn at 0.35, the button is
        // disabled and the command is null.
        if (!imbued) {
            row(ui, y, height, "Deadlock box (i)", 0x6F6252, Text.of("Use 2 Deadlock boxes on each other", 0xB49A74),
                0, false, "Use 2 Deadlock boxes on each other to make one", true,
                IMBUED, 0.35, null);
            return;
        }

        // This local ready shadows the field and counts rolls. Each whole ineed is one roll and
        // the remainder drives the bar. For example, 160,000 damage with ineed 75,000 gives 2
        // rolls, 10,000 left and a bar of about 0.13.
        long ready = idamage / ineed;
        long left = idamage % ineed;
        Text status = ready > 0
            ? Text.of(ready + (ready == 1 ? " roll" : " rolls") + " ready   ", 0x7FD86A)
                .add(Ui.fmt(left) + " / " + Ui.fmt(ineed) + " to the next roll", 0xB49A74)
            : Text.of(Ui.fmt(left), 0xF2C45A)
                .add(" / " + Ui.fmt(ineed) + " damage   ", 0xB49A74)
                .add(Ui.fmt(ineed - left) + " to go", 0xE9DCC0);

        String detail = ready > 0
            ? "Opens " + ready + (ready != 1 ? " rolls" : " roll")
                + ". Every " + Ui.fmt(ineed) + " damage adds 1 roll"
            : "Opens at " + Ui.fmt(ineed) + " PvM damage. Every "
                + Ui.fmt(ineed) + " damage adds 1 roll";
        row(ui, y, height, "Deadlock box (i)", 0xE8A24A, status, (double) left / ineed,
            ready > 0, detail, false, IMBUED, 1.0, "db:openi");
    }

    /**
     * Draws one 437 px strip with an icon well, a name, a progress bar, status text and an Open
     * button. dim only changes the background colour, icon is passed straight to ui.icon, and
     * title is the command sent on click.
     */
    private void row(Ui ui, int y, int height, String name, int color, Text detail,
                     double progress, boolean open, String detailTip, boolean dim, int id,
                     double icon, String title) {
        ui.fill(35, y, 437, height, dim ? 0x2B241B : 0x241E17);
        int iconY = y + Math.floorDiv(height - 34, 2);
        ui.well(41, iconY, 34, 34);
        ui.icon(id, 1, 42, iconY + 1, 32, 32, icon, "dl icon " + name);
        ui.hit(41, iconY, 34, 34).tip(Names.of(id)).item(id);

        // The name block is the bold cap height plus 22 px for the bar and its gap, centred in the
        // row.
        int nameHeight = Ui.RSB.capHeight + 22;
        int nameY = y + Math.floorDiv(height - nameHeight, 2);
        int textX = 83;
        int textWidth = 316;
        ui.text(Text.of(name, color), Ui.RSB, textX, nameY, textWidth, Ui.RSB.capHeight, 0, 3,
            true, "dl n " + name);
        ui.bar(textX, nameY + Ui.RSB.capHeight + 6, textWidth, progress);
        // The status text's bottom is aligned with the bottom of the bold name line.
        ui.text(detail, Ui.RSS, textX, nameY + Ui.RSB.capHeight - Ui.RSS.capHeight, textWidth,
            Ui.RSS.capHeight, 2, 3, true, "dl s " + name);
        ui.audit("dl blk " + name, textX, y, textWidth, height, textX, nameY, textWidth,
            nameHeight, 0, 1);

        int buttonY = y + Math.floorDiv(height - 16, 2);
        // The button is disabled when open is false, and the lambda sends title only when clicked.
        ui.smallButton("btn56", 409, buttonY, 56, "Open", "dlb" + name,
            detailTip, !open, () -> send(title));
    }

    /**
     * A plain positive integer such as "50" becomes "1/" followed by the formatted number.
     * Anything else, such as "2.5%" or "007" (whose parsed form prints as "7"), is shown as given.
     */
    private static String chance(String raw) {
        String value = raw.trim();
        long divisor = num(value);
        return divisor > 0 && String.valueOf(divisor).equals(value)
            ? "1/" + Ui.fmt(divisor) : value;
    }
}
