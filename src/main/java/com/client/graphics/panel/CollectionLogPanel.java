/*
 * Shows a player's collection log from a pipe-separated string that receive parses into tabs, list
 * rows, a header, a grid of items and a list of rewards. draw then lays out, in order, the frame,
 * the tab strip, a scrolling list of logs, the selected log's header and item grid, and a reward
 * footer. Clicks only send "cl:" messages through Client.instance on channel 8. Tab, selection and
 * claim state change only when the next data string arrives. Scroll positions reset on a fresh
 * open, and also when the tab or the selected log's name changes.
 */
package com.client.graphics.panel;

import com.client.Client;

import java.util.ArrayList;
import java.util.List;

/**
 * The collection log (interface {@code 23110}): category tabs, the list of logs in the current
 * tab, the selected log's item grid and its reward footer. Unobtained items draw faded.
 */
public final class CollectionLogPanel extends Panel {

    /**
     * Passed to the base class and compared with Client.openInterfaceID to tell whether this log
     * is already on screen.
     */
    public static final int ROOT = 23110;

    /** Height of one row in the left list. */
    private static final int RH = 16;

    private static final String[] TABS = {"Bosses", "Wilderness", "Raids", "Minigames", "Other", "Seasonal"};

    private static final int W = 458, HEAD = 34;
    private static final int FH = 34, FY = 272, GAP = 2;
    /**
     * The detail panel starts at x 220, 4 px after the list that runs from 26 across 190 px.
     */
    private static final int LW = 190, DX = LW + 30, DW = 264, GY = 64;
    private static final int GH = 34 + 170;
    private static final int TG = 2, TH = 18;
    private static final int CELL = 34;
    /**
     * Six 34 px cells with 2 px gaps make the grid 214 px wide.
     */
    private static final int COLS = 6;

    private static final int ROW_SELECTED = 0x3D3224, ROW_HOVER = 0x30281E, LINE = 0x3A3127;
    private static final int SUB_GAP = 6;

    /**
     * Empty means the viewer's own log; only then can the reward be claimed.
     */
    private String owner = "";
    /**
     * claim uses 1 for ready and 2 for claimed. countState picks the sub-line colour: 1 green, 2
     * grey, anything else amber.
     */
    private int tab, selected, icon, claim, countState;
    private final List<Row> rows = new ArrayList<>();
    private String tier = "", countLabel = "", countValue = "";
    private String selectedName = "";
    /**
     * Each entry is {item id, quantity}; quantity 0 marks an item not obtained yet.
     */
    private final List<int[]> items = new ArrayList<>();
    private final List<int[]> rewards = new ArrayList<>();

    public CollectionLogPanel() {
        super(ROOT);
    }

    /**
     * Replaces all displayed state from one server string. It snapshots the previous tab and
     * selected name first, so it can decide afterwards which scroll areas to reset.
     */
    @Override
    protected void receive(String data) {
        // owner|tab|rows|selected|header|items|rewards|claim
        // row : name~got~total      header : icon~tier~countLabel~countValue~countState
        // items/rewards : id~qty^...
        String[] p = data.split("\\|", -1);
        // A string with fewer than eight fields is ignored and the previous state stays. The -1
        // limit keeps trailing empty fields, so an empty claim field still counts.
        if (p.length < 8) {
            return;
        }
        // Treated as a fresh open when another interface is showing or when drawnAt is more than
        // 1000 ms old.
        boolean first = Client.openInterfaceID != ROOT || System.currentTimeMillis() - drawnAt > 1000L;
        int prevTab = tab;
        String prevName = selectedName;
        owner = p[0].trim();
        // Out-of-range or unreadable tab values clamp into 0..5.
        tab = Math.max(0, Math.min(TABS.length - 1, num(p[1])));

        rows.clear();
        for (String row : p[2].split("\\^", -1)) {
            String[] f = row.split("~", -1);
            // Rows with fewer than three fields or a blank name are dropped, and negative counts
            // become 0.
            if (f.length >= 3 && !f[0].trim().isEmpty()) {
                rows.add(new Row(f[0].trim(), Math.max(0, num(f[1])), Math.max(0, num(f[2]))));
            }
        }
        // With no rows, min gives -1 and max lifts it to 0, so selected stays 0 and the name
        // lookup is skipped.
        selected = Math.max(0, Math.min(rows.size() - 1, num(p[3])));
        selectedName = rows.isEmpty() ? "" : rows.get(selected).name;

        String[] header = p[4].split("~", -1);
        icon = header.length > 0 ? num(header[0]) : 0;
        tier = header.length > 1 ? header[1] : "";
        countLabel = header.length > 2 ? header[2] : "";
        countValue = header.length > 3 ? header[3] : "";
        countState = header.length > 4 ? num(header[4]) : 0;

        parseItems(p[5], items, true);
        parseItems(p[6], rewards, false);
        claim = num(p[7]);

        // The list keeps its scroll across refreshes within one tab. The grid also resets when a
        // different log is selected, so refreshing the same selection keeps both positions.
        if (first || tab != prevTab) {
            resetScroll("list");
        }
        if (first || tab != prevTab || !selectedName.equals(prevName)) {
            resetScroll("grid");
        }
    }

    /**
     * An empty field splits to one empty string, which parses to id 0 and is dropped, so the list
     * ends up empty. A missing quantity defaults to 1.
     */
    private static void parseItems(String raw, List<int[]> out, boolean gridSlot) {
        out.clear();
        for (String s : raw.split("\\^", -1)) {
            String[] f = s.split("~", -1);
            int id = num(f[0]);
            int qty = f.length > 1 ? num(f[1]) : 1;
            // Log items keep a zero count (not obtained yet); rewards need a positive one.
            if (id > 0 && (gridSlot ? qty >= 0 : qty > 0)) {
                out.add(new int[] {id, qty});
            }
        }
    }

    /**
     * Any text that is not an integer after trimming gives 0 rather than an exception.
     */
    private static int num(String n) {
        try {
            return Integer.parseInt(n.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Does nothing while Client.instance is null, so clicks made before the client exists are
     * lost.
     */
    private static void send(String msg) {
        if (Client.instance != null) {
            Client.instance.sendString(8, msg);
        }
    }

    /**
     * Counts items with a positive quantity; zero-quantity grid slots are not obtained.
     */
    private int obtained() {
        int seen = 0;
        for (int[] item : items) {
            if (item[1] > 0) {
                seen++;
            }
        }
        return seen;
    }

    @Override
    protected void draw(Ui ui) {
        frame(ui, owner.isEmpty() ? "Collection Log" : owner + "'s Log");
        tabs(ui);
        list(ui);
        detail(ui);
        footer(ui);
    }

    // Splits the width evenly between the tabs; the leftover pixels widen the first ones.
    private void tabs(Ui ui) {
        // Example: 458 - 5 * 2 = 448 usable pixels over 6 tabs gives 74 each with 4 left over, so
        // the first four tabs are 75 px and the last two 74 px, filling 458 px exactly.
        int usable = W - (TABS.length - 1) * TG;
        int width = usable / TABS.length;
        int remainder = usable - width * TABS.length;
        int x = 26;
        for (int i = 0; i < TABS.length; i++) {
            int tabWidth = width + (i < remainder ? 1 : 0);
            String key = "tab" + i;
            ui.tab(x, 44, tabWidth, TABS[i], i == tab, ui.hot(key), 6, 0xE8A24A);
            // Copied because the lambda cannot capture the changing loop variable.
            int which = i;
            ui.hit(x, 44, tabWidth, TH).key(key)
                    .tip("Show the " + TABS[i].toLowerCase() + " logs")
                    .option("Select", "@lre@" + TABS[i], () -> send("cl:tab|" + which));
            x += tabWidth + TG;
        }
    }

    private void list(Ui ui) {
        // The returned rect is read as x, y, width, height. Rows stop 18 px short of its right
        // edge to leave room for the scrollbar drawn 16 px in.
        int[] panel = ui.panel("inner_tall", 26, GY, LW, GH);
        int rowX = panel[0]; int rowY = panel[1]; int rowWidth = panel[2] - 18; int rowHeight = RH;

        int content = rows.size() * rowHeight;
        // The visible height snaps down to whole rows, and the leftover is split above and below.
        // Example: a height of 200 gives 12 rows, 192 px, and a 4 px top offset.
        int slots = Math.floorDiv(panel[3], rowHeight);
        int chartH = slots * rowHeight;
        int start = rowY + Math.floorDiv(panel[3] - chartH, 2);

        ui.scrollbar(panel[0] + panel[2] - 16, start, chartH,
                ui.scrollArea("list", rowX, start, rowWidth, chartH, content, () -> {
                    for (int i = 0; i < rows.size(); i++) {
                        Row r = rows.get(i);
                        int y = start + i * rowHeight;
                        boolean active = i == selected, complete = r.total > 0 && r.got >= r.total;
                        String key = "row" + i;
                        // Selected, hovered, then alternating row shades.
                        int fill = active ? ROW_SELECTED : ui.hot(key) ? ROW_HOVER
                                : i % 2 == 1 ? 0x2B241B : 0x241E17;
                        ui.fill(panel[0], y, rowWidth, rowHeight, fill);
                        if (active) {
                            ui.fill(panel[0], y, 2, rowHeight, 0xE8A24A);
                        }
                        String count = r.got + "/" + r.total;
                        // The name is fitted into the space left of the right-aligned count.
                        int strip = Ui.RSS.inkWidth(count);
                        // The name is limited to the row width minus the count's ink width and its
                        // 5 px right margin, leaving gaps on both sides.
                        int textX = panel[0] + 6, textMax = rowWidth - 11 - strip - 8;
                        // The selected row wins, then complete (green), then partly obtained, then
                        // untouched (muted).
                        int nameColour = active ? 0xE8A24A : complete ? 0x7FD86A : r.got > 0 ? 0xE9DCC0 : 0xB49A74;
                        ui.text(Text.of(Ui.fit(r.name, Ui.RS, textMax), nameColour), Ui.RS,
                                textX, y, textMax, rowHeight, 0, "name " + r.name);
                        ui.text(Text.of(count, complete ? 0x7FD86A : r.got > 0 ? 0xF2C45A : 0x6F6252), Ui.RSS,
                                panel[0] + rowWidth - 5 - strip, y, strip, rowHeight, 2, "count " + r.name);
                        // Captured by the click action, which sends the row index rather than the
                        // name.
                        int id = i;
                        ui.hit(panel[0], y, rowWidth, rowHeight).key(key)
                                .tip(r.name + ": " + r.got + " of " + r.total + " items")
                                .option("Select", "@lre@" + r.name, () -> send("cl:row|" + id));
                    }

                    // The seasonal tab explains its event logs below the rows.
                    if (tab == TABS.length - 1) {
                        // The note gets the space under the last row. When rows fill the view that
                        // height is zero or negative, and note draws nothing.
                        note(ui, panel[0] + 6, start + content, rowWidth - 12, chartH - content);
                    }
                }), content);
    }

    /** Wraps the seasonal note into the given box and centres it vertically, if it fits. */
    private static void note(Ui ui, int x, int y, int width, int height) {
        // Draws nothing unless the wrapped block plus 19 px fits. The ink height leaves out the 5
        // px gap after the last line, so centring uses the visible text only.
        List<String> lines = Ui.wrap(SEASONAL_NOTE, Ui.RSS, width);
        int lineHeight = Ui.RSS.capHeight + 5;
        int block = lines.size() * lineHeight;
        int inkHeight = block - 5;
        if (block + 19 > height) {
            return;
        }
        int rowY = y + Math.floorDiv(height - inkHeight, 2);
        for (int i = 0; i < lines.size(); i++) {
            ui.text(Text.of(lines.get(i), 0x6F6252), Ui.RSS, x, rowY + i * lineHeight,
                    width, Ui.RSS.capHeight, 1, 3, true, "note " + i);
        }
        ui.audit("note block", x, y, width, height, x, rowY, width, inkHeight, 0, 1);
    }

    private void detail(Ui ui) {
        int[] detail = ui.panel("inner_tall", DX, GY, DW, GH);
        // The empty detail panel is still drawn; with rows present, selected is always a valid
        // index because receive clamps it.
        if (rows.isEmpty()) {
            return;
        }
        Row row = rows.get(selected);
        int seen = obtained(), total = items.size();
        int padding = HEAD;

        ui.well(detail[0], detail[1], padding, padding);
        ui.icon(icon, 1, detail[0] + 1, detail[1] + 1, padding - 2, padding - 2, 1, "head icon");

        // Obtained count, right aligned beside the header.
        String obtainedValue = seen + " / " + total;
        // The figure column is as wide as the wider of its label and value, right-aligned 2 px
        // inside the panel.
        int figure = Math.max(Ui.RSS.inkWidth("Obtained"), Ui.RSB.inkWidth(obtainedValue));
        int figureX = detail[0] + detail[2] - figure - 2;
        int textX = detail[0] + padding + 8, textWidth = figureX - 8 - textX;

        Text detailSub = sub(textWidth);
        // One line when there is no sub text, otherwise name, gap and sub line; the block is then
        // centred in the 34 px header.
        int lines = Ui.RSB.capHeight + (detailSub != null ? SUB_GAP + Ui.RSS.capHeight : 0);
        int textY = detail[1] + Math.floorDiv(padding - lines, 2);
        ui.text(Text.of(Ui.fit(row.name, Ui.RSB, textWidth), 0xE8A24A), Ui.RSB, textX, textY,
                textWidth, Ui.RSB.capHeight, 0, "sel name");
        if (detailSub != null) {
            ui.text(detailSub, Ui.RSS, textX, textY + Ui.RSB.capHeight + SUB_GAP,
                    textWidth, Ui.RSS.capHeight, 0, "sel sub");
        }
        ui.audit("sel head", textX, detail[1], textWidth, padding, textX, textY, textWidth, lines,
                0, 1);

        int statLines = Ui.RSS.capHeight + SUB_GAP + Ui.RSB.capHeight;
        int stackY = detail[1] + Math.floorDiv(padding - statLines, 2);
        // Green only when every item is obtained and there is at least one, so an empty 0 / 0 log
        // stays amber.
        int hue = seen > 0 && seen >= total ? 0x7FD86A : 0xF2C45A;
        ui.text(Text.of("Obtained", 0xB49A74), Ui.RSS, figureX, stackY, figure, Ui.RSS.capHeight, 2, "got l");
        ui.text(Text.of(obtainedValue, hue), Ui.RSB, figureX, stackY + Ui.RSS.capHeight + SUB_GAP,
                figure, Ui.RSB.capHeight, 2, "got v");
        // Tooltip over the obtained count.
        ui.hit(figureX, detail[1], figure + 2, padding).tip(
                seen + " of " + total + " items in this log");

        int gridTop = detail[1] + padding + 5;
        ui.hline(detail[0], gridTop - 3, detail[2], LINE);

        // Height left below the header for the grid.
        int gridArea = detail[3] - (gridTop - detail[1]);
        int gridX = detail[0] + Math.floorDiv(detail[2] - 234, 2);
        // The clip height snaps to whole grid rows.
        int gridHeight = Math.floorDiv(gridArea + GAP, CELL + GAP) * (CELL + GAP) - GAP;
        int gridTopY = gridTop + Math.floorDiv(gridArea - gridHeight, 2);
        int gridWidth = (CELL + GAP) * COLS - GAP;

        // Whole grid rows times the cell pitch. Example: 13 items give 3 rows, 106 px; no items
        // give 0 instead of -2.
        int gridContent = Math.max(0, ((total + COLS - 1) / COLS) * (CELL + GAP) - GAP);
        // Obtained items draw at full strength, unobtained ones at 30%.
        ui.scrollbar(detail[0] + detail[2] - 16, gridTopY, gridHeight,
                ui.scrollArea("grid", gridX, gridTopY, gridWidth, gridHeight, gridContent, () -> {
                    for (int i = 0; i < total; i++) {
                        int[] item = items.get(i);
                        int x = gridX + (i % COLS) * (CELL + GAP);
                        int y = gridTopY + (i / COLS) * (CELL + GAP);
                        boolean have = item[1] > 0;
                        String key = "it" + i;
                        if (ui.hot(key)) {
                            ui.rect(x, y, CELL, CELL, 0x2B241B, 0xE8A24A);
                        } else {
                            ui.well(x, y, CELL, CELL);
                        }
                        int id = item[0];
                        // An unobtained item is drawn with quantity 1 so its icon shows. A stack
                        // label appears only for obtained quantities above 1.
                        int qty = Math.max(1, item[1]);
                        String stackText = have && item[1] > 1 ? Ui.stack(item[1]) : null;
                        ui.icon(id, qty, stackText, Ui.stackColour(item[1]),
                                x + 1, y + 1, CELL - 2, CELL - 2, have ? 1 : 0.3, "grid " + i);
                        String itemName = Names.of(item[0]);
                        ui.hit(x, y, CELL, CELL).key(key)
                                .tip(have ? itemName + " - obtained " + Ui.fmt(item[1]) : itemName + " - not obtained yet")
                                .item(item[0]);
                    }
                }), gridContent);
    }

    /**
     * Returns null when there is no count value, and detail then draws a single line. If label and
     * value do not fit, the label loses one character at a time until "label.. value" fits or one
     * character is left; the value itself is never shortened.
     */
    private Text sub(int maxWidth) {
        if (countValue.isEmpty()) {
            return null;
        }
        int colour = countState == 1 ? 0x7FD86A : countState == 2 ? 0x6F6252 : 0xF2C45A;
        if (countLabel.isEmpty()) {
            return Text.of(Ui.fit(countValue, Ui.RSS, maxWidth), colour);
        }
        String label = countLabel;
        if (Ui.RSS.inkWidth(label + " " + countValue) > maxWidth) {
            while (label.length() > 1 && Ui.RSS.inkWidth(label + ".. " + countValue) > maxWidth) {
                label = label.substring(0, label.length() - 1);
            }
            label = label.trim() + "..";
        }
        return Text.of(label + " ", 0xB49A74).add(countValue, colour);
    }

    private void footer(Ui ui) {
        String tierName = tier.isEmpty() ? "No reward" : tier + " tier";
        int group = Math.max(Ui.RSB.inkWidth("Log reward"), Ui.RSS.inkWidth(tierName));
        int headerHeight = Ui.RSB.capHeight + SUB_GAP + Ui.RSS.capHeight;
        int top = FY + Math.floorDiv(FH - headerHeight, 2);
        ui.text(Text.of("Log reward", 0xE8A24A), Ui.RSB, 28, top, group, Ui.RSB.capHeight, 0, "rew l");

        ui.text(Text.of(tierName, 0xB49A74), Ui.RSS, 28, top + Ui.RSB.capHeight + SUB_GAP, group,
                Ui.RSS.capHeight, 0, "rew tier");
        ui.audit("rew label", 28, FY, group, FH, 28, top, group, headerHeight, 0, 1);

        // Up to five reward cells start 40 px right of the label block's width, 38 px apart.
        int rewardX = group + 40;
        for (int i = 0; i < Math.min(rewards.size(), 5); i++) {
            int[] reward = rewards.get(i);
            int x = rewardX + i * (CELL + 4);
            ui.well(x, FY, CELL, CELL);
            ui.icon(reward[0], reward[1], x + 1, FY + 1, CELL - 2, CELL - 2, 1, "rew " + i);
            ui.hit(x, FY, CELL, CELL).tip(Ui.fmt(reward[1]) + " x " + Names.of(reward[0])).item(reward[0]);
        }

        int buttonY = FY + 9;
        // The button is enabled only when the log is ready and the viewer owns it. The status text
        // covers claimed, ready, and incomplete states, with wording that differs between own and
        // other logs.
        boolean own = owner.isEmpty(), ready = claim == 1, claimed = claim == 2;
        boolean active = ready && own;
        String status = claimed ? "Reward claimed"
                : ready ? (own ? "Ready to claim" : "Log complete")
                : tier.isEmpty() ? "" : (own ? "Fill the log to claim" : "Not complete");
        // The status is fitted into the span that ends at 404, 10 px before the button at 414.
        int statusX = group + 234;
        int statusWidth = 404 - statusX;
        if (!status.isEmpty()) {
            ui.text(Text.of(Ui.fit(status, Ui.RS, statusWidth), ready ? 0x7FD86A : 0x6F6252), Ui.RS,
                    statusX, FY, statusWidth, FH, 2, "status");
        }
        // The tooltip checks ownership first, so another player's log always explains that only
        // your own can be claimed, whatever its state.
        ui.smallButton("btn70", 414, buttonY, 70, claimed ? "Claimed" : "Claim", "claim",
                !own ? "You can only claim rewards from your own log" : claimed ? "You claimed this reward" : ready ? "Claim the log reward" : "Get every item in this log first",
                !active, () -> send("cl:claim"));
    }

    /** Shown below the seasonal tab's list. */
    private static final String SEASONAL_NOTE = "Each event adds a log here. Event items only drop while the event is live. Your log stays after the event ends.";

    /** One entry in the left list. */
    private static final class Row {
        final String name;
        /**
         * Both counts are clamped to zero or more by receive.
         */
        final int got, total;

        Row(String name, int got, int total) {
            this.name = name;
            this.got = got;
            this.total = total;
        }
    }
}
