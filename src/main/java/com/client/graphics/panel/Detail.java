/*
 * Collects a selected-entry card through chained row and button calls and the package fields, then
 * lays it out in draw inside the given rectangle. draw wraps the name to at most two lines and
 * measures the whole stack with height. If the stack is too tall, it first narrows the row gaps
 * and then trims header and button spacing, and it centres the result vertically. Each row puts
 * its label and value on the same line, followed by an optional warning and the buttons.
 */
package com.client.graphics.panel;

import java.util.ArrayList;
import java.util.List;

final class Detail {
    static final int CELL = 44;
    int id;
    int skill = -1;
    /**
     * A skill of 0 or more draws that skill's sprite instead of the item icon for id. A null warn
     * means no warning line.
     */
    String name = "", head = "Selected", warn;

    /**
     * labels, values and colours are parallel lists that row keeps the same length.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<String> values = new ArrayList<>();
    private final List<Integer> colours = new ArrayList<>();
    private final List<Button> buttons = new ArrayList<>();

    Detail row(String label, String value, int colour) {
        labels.add(label);
        values.add(value);
        colours.add(colour);
        return this;
    }

    Detail button(String text, String key, String tip, boolean disabled, Runnable action) {
        buttons.add(new Button(text, key, tip, disabled, action));
        return this;
    }

    /**
     * Mirrors every y step in draw: 74 is the header's 22 plus the 44 px cell plus 8. slack is
     * taken twice, as draw does after the header and before the buttons, and the trailing gap is
     * removed even with no rows, matching draw.
     */
    private int height(int nameLines, int gap, int slack, int buttonArea) {
        int nameHeight = nameLines * (Ui.TTL2.capHeight + 5);
        int textHeight = 15 + labels.size() * (Ui.RS.capHeight + gap)
            - gap + (warn == null ? 0 : Ui.RSS.capHeight + 8);
        return 74 - slack + nameHeight + textHeight + 12 - slack + buttonArea;
    }

    void draw(Ui ui, int[] r) {
        final int pad = 6;
        int x = r[0] + pad;
        int width = r[2] - pad * 2;
        List<String> lines = Ui.wrap(name, Ui.TTL2, width);

        if (lines.size() > 2) {
            // Keep the name to two lines; everything after the first line is fitted into the second.
            lines = List.of(lines.get(0),
                Ui.fit(String.join(" ", lines.subList(1, lines.size())), Ui.TTL2, width));
        }

        int lineHeight = Ui.TTL2.capHeight;
        // Three or more buttons reserve 38 px for two button rows; otherwise 16 px are reserved.
        int actionRows = buttons.size() > 2 ? 38 : 16;
        // Fitting happens in two steps against r[3] - 8. First the gap drops from 5 to 4; then, if
        // the stack is still too tall, slack 4 is taken.
        int gap = height(lines.size(), 5, 0, actionRows) > r[3] - 8 ? 4 : 5;
        int slack = height(lines.size(), gap, 0, actionRows) > r[3] - 8 ? 4 : 0;
        int contentHeight = height(lines.size(), gap, slack, actionRows);

        // When the content is taller than r[3], floorDiv gives a negative offset and the stack
        // starts above r[1].
        int y = r[1] + Math.floorDiv(r[3] - contentHeight, 2);
        ui.header(r[0] + 2, y, r[2] - 4, head);
        y += 22 - slack;

        int slot = r[0] + Math.floorDiv(r[2] - CELL, 2);
        ui.image("cell_glow_on", slot, y);
        if (skill >= 0) {
            ui.sprite("sk" + skill, slot, y, CELL, CELL, "dsk");
        } else {
            ui.icon(id, 1, slot, y, CELL, CELL, 1.0, "d icon");
        }
        y += CELL + 8;

        for (String line : lines) {
            ui.text(Text.of(line, 0xFFB83F), Ui.TTL2, x, y, width, lineHeight, 1, "d name");
            y += lineHeight + 5;
        }
        ui.rule(x, y + 3, width);
        y += 15;

        for (int i = 0; i < labels.size(); i++) {
            ui.text(Text.of(labels.get(i), 0xB49A74), Ui.RS, x, y, width, Ui.RS.capHeight, 0, "dl " + i);
            ui.text(Text.of(values.get(i), colours.get(i)), Ui.RS, x, y, width, Ui.RS.capHeight, 2, "dv " + i);
            y += Ui.RS.capHeight + gap;
        }
        y -= gap;
        if (warn != null) {
            y += 8;
            ui.text(Text.of(warn, 0xE0604A), Ui.RSS, x, y, width, Ui.RSS.capHeight, 1, "warn");
            y += Ui.RSS.capHeight;
        }
        y += 12 - slack;

        // Two or more buttons form a two-column grid of 56 px buttons spaced 62 px apart, 118 px
        // in all and centred. i / 2 moves every second button down by 22 px.
        if (buttons.size() > 1) {
            int buttonX = r[0] + Math.floorDiv(r[2] - 118, 2);
            for (int i = 0; i < buttons.size(); i++) {
                Button button = buttons.get(i);
                ui.smallButton("btn56", buttonX + i % 2 * 62, y + i / 2 * 22, 56,
                    button.label, button.key, button.tip, button.disabled, button.action);
            }
        } else if (!buttons.isEmpty()) {
            Button button = buttons.get(0);
            ui.smallButton("btn112", r[0] + Math.floorDiv(r[2] - 112, 2), y, 112,
                button.label, button.key, button.tip, button.disabled, button.action);
        }
        // The audited span runs from the centred top through the reserved button area.
        ui.audit("detail stack", r[0], r[1], r[2], r[3], x, r[1] + Math.floorDiv(r[3] - contentHeight, 2),
            width, y + actionRows - (r[1] + Math.floorDiv(r[3] - contentHeight, 2)), 1, 1);
    }

    private static final class Button {
        final String label, key, tip;
        final boolean disabled;
        final Runnable action;
        Button(String label, String key, String tip, boolean disabled, Runnable action) {
            this.label = label;
            this.key = key;
            this.tip = tip;
            this.disabled = disabled;
            this.action = action;
        }
    }
}
