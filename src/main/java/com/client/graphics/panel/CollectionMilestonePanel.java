/*
 * Shows a scrollable grid of collection log milestones, one reward cell every step entries up to a
 * ceiling, with a progress header above it. The panel gets its state only through receive, which
 * parses a pipe-separated message into the entry count, rewards paid, step, ceiling and reward
 * list. draw then reads those fields: progress renders the header and bar, and grid lays out and
 * culls the cells that cell paints. The reward list is cycled, so the server can send fewer
 * rewards than there are milestones.
 */
package com.client.graphics.panel;

import com.client.Client;

import java.util.ArrayList;
import java.util.List;

//collectionlogmilestones
public final class CollectionMilestonePanel extends Panel {

    public static final int ROOT = 35800;

    private static final int W = 458;
    private static final int GY = 72;

    private static final int COLS = 10;
    private static final int CELL = 36;
    private static final int GAP = 4;

    private static final String LOCK = "/clanboss/locked";
    private static final String CHECK = "/interfaces/weekly_merchant/check";

    private int last = 840;
    private int step = 10;
    private int entries;
    private int rewarded;
    private final List<int[]> rewards = new ArrayList<>();

    public CollectionMilestonePanel() {
        super(ROOT);
    }

    @Override
    protected void receive(String data) {
        // The -1 limit keeps trailing empty fields, so a message with an empty reward list still
        // has five fields and is accepted.
        String[] fields = data.split("\\|", -1);
        if (fields.length < 5) {
            return;
        }

        // A refresh that arrives within a second of the last draw while the panel is open counts
        // as an update, so it keeps the player's scroll position.
        boolean fresh = Client.openInterfaceID != ROOT || System.currentTimeMillis() - drawnAt > 1000;

        // step and last must be set before milestones() is used to clamp rewarded. A step of at
        // least 1 keeps last / step from dividing by zero.
        step = Math.max(1, num(fields[2]));
        int ceiling = Math.max(step, num(fields[3]));
        last = ceiling;
        entries = Math.max(0, num(fields[0]));
        rewarded = Math.max(0, Math.min(milestones(), num(fields[1])));

        rewards.clear();
        for (String one : fields[4].split("\\^", -1)) {
            String[] kv = one.split("~", -1);
            int id = num(kv[0]);
            // A reward with no amount defaults to 1, and any entry with a non-positive id or
            // amount is dropped.
            int amount = kv.length > 1 ? num(kv[1]) : 1;
            if (id > 0 && amount > 0) {
                rewards.add(new int[] { id, amount });
            }
        }

        if (fresh) {
            // Scrolls so the row before the next reward sits at the top. For example, with 84
            // milestones and 25 rewarded: min(25, 83) / 10 - 1 = 1, so the grid scrolls down one
            // row.
            jumpScroll("ms", Math.max(0, Math.min(rewarded, milestones() - 1) / COLS - 1) * rowH());
        }
    }

    /**
     * Any text that does not parse, including blanks, becomes 0 and is then clamped by the caller.
     */
    private static int num(String raw) {
        try {
            return Integer.parseInt(raw.trim());
        } catch (RuntimeException ignored) {
            return 0;
        }
    }

    private int milestones() {
        // Integer division drops a partial last step. The defaults give 840 / 10 = 84 milestones.
        return last / step;
    }

    private static int rowH() {
        // The row height is a cell plus room for the entry label drawn below it.
        return Ui.RSS.capHeight + CELL + 9;
    }

    @Override
    protected void draw(Ui ui) {
        frame(ui, "Log Milestones");
        progress(ui);
        grid(ui);
    }

    private void progress(Ui ui) {
        int total = milestones();
        // The shown count and the bar fraction are capped at last. Because last is at least 1, the
        // division cannot fail.
        int shown = Math.min(entries, last);
        boolean finished = rewarded >= total;

        ui.text(Text.of("Collection log ", 0xB49A74).add(Ui.fmt(shown), 0xE9DCC0).add(" / " + Ui.fmt(last), 0xB49A74),
                Ui.RS, 28, 44, W - 4, 18, 0, "prog l");
        ui.hit(26, 44, 150, 18).tip("Every " + step + "th item you add to your collection log gives a reward, up to entry " + last + ".");

        ui.text(Text.of("Rewards ", 0xB49A74).add(rewarded + " / " + total, finished ? 0x7FD86A : 0xF2C45A),
                Ui.RS, 26, 44, W, 18, 1, "prog m");

        Text next = finished
                ? Text.of("All rewards received", 0x7FD86A)
                : Text.of("Next reward at ", 0xB49A74)
                .add(Ui.fmt((rewarded + 1) * step), 0xF2C45A)
                .add(" - " + Math.max(0, (rewarded + 1) * step - entries) + " to go", 0x6F6252);
        ui.text(next, Ui.RS, 28, 44, W - 4, 18, 2, "prog r");
        ui.hit(323, 44, 160, 18).tip("Rewards go to your inventory, or to your bank when your inventory is full.");

        ui.pbar(28, 65, W - 4, (double) shown / last, finished);
    }

    private void grid(Ui ui) {
        int total = milestones();
        int row = rowH();
        int[] frame = ui.panel("inner_tall", 26, GY, W, 234);
        // Fits only whole rows into the frame. The added and removed 6 account for the gap after
        // the last row.
        int viewH = Math.floorDiv(frame[3] + 6, row) * row - 6;
        int cx = frame[0] + GAP;
        // Centres the visible rows vertically in whatever height is left over.
        int cy = frame[1] + Math.floorDiv(frame[3] - viewH, 2);
        int ox = cx + Math.floorDiv(frame[2] - 424, 2);
        int rows = (total + COLS - 1) / COLS;

        int x = ox;
        int y = cy;
        int content = rows * row - 6;
        int scroll = ui.scrollArea("ms", x, y, COLS * (CELL + GAP) - GAP, viewH, content, () -> {
            for (int i = 1; i <= total; i++) {
                int col = (i - 1) % COLS;
                int cellY = (i - 1) / COLS * row;
                int cellX = ox + col * (CELL + GAP);
                int innerY = cy + cellY;
                // Skips cells whose row lies wholly above or below the scrolled window, so only
                // visible rows are drawn.
                if (innerY + row <= y + scroll("ms") || innerY >= y + scroll("ms") + viewH) {
                    continue;
                }
                cell(ui, i, cellX, innerY);
            }
        });
        ui.scrollbar(frame[0] + frame[2] - 20, cy, viewH, scroll, content);
    }

    private void cell(Ui ui, int index, int x, int y) {
        int entry = index * step;
        boolean paid = index <= rewarded;
        boolean nextUp = index == rewarded + 1;
        // Milestone i uses reward (i - 1) mod size. With three rewards, milestone 5 shows reward
        // 1. An empty list gives id 0, which is labelled plain "Reward".
        int[] reward = rewards.isEmpty() ? new int[] { 0, 0 } : rewards.get((index - 1) % rewards.size());

        if (nextUp) {
            ui.rect(x, y, CELL, CELL, 0x2B241B, 0xE8A24A);
        } else {
            ui.well(x, y, CELL, CELL);
        }

        String stack = reward[1] > 1 ? Ui.stack(reward[1]) : null;
        int count = reward[1];
        int colour = paid || nextUp ? Ui.stackColour(count) : 0xB49A74;
        // Milestones past the next one are drawn at 0.4 opacity in a muted colour.
        ui.icon(reward[0], count, stack, colour, x + 2, y + 2, CELL - 4, CELL - 4, paid || nextUp ? 1.0 : 0.4, "ms icon " + index);

        if (paid) {
            ui.sprite(CHECK, x + 13, y + 15, 22, 20, "ms check " + index);
        } else {
            ui.sprite(LOCK, x + 19, y + 19, 16, 16, "ms lock " + index);
        }

        int idColour = paid ? 0x7FD86A : nextUp ? 0xF2C45A : 0x6F6252;
        ui.text(Text.of(String.valueOf(entry), idColour), Ui.RSS, x - 2, y + CELL + 3, CELL + 4, Ui.RSS.capHeight,
                1, "ms entry " + index);

        String name = reward[0] > 0 ? Ui.fmt(reward[1]) + " x " + Names.of(reward[0]) : "Reward";
        String state = paid ? " - received" : nextUp ? " - next, " + Math.max(0, entry - entries) + " more entries" : " - locked";
        // The hover area also covers the entry label under the cell.
        ui.hit(x, y, CELL, Ui.RSS.capHeight + CELL + 3).key("m" + index).tip("Entry " + entry + ": " + name + state).item(reward[0]);
    }
}
