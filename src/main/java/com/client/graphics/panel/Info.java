package com.client.graphics.panel;

import java.util.List;

/**
 * Instruction sheets + data tables. A section is a heading plus paragraphs OR a table; all sections scroll as one body.
 */
public final class Info {

    private Info() {
    }

    /** A heading over one or more paragraphs. */
    public static Section text(String head, String... paragraphs) {
        return new Section(head, paragraphs, null);
    }

    /** A heading over a table whose column widths are fractions of the body width. */
    public static Section table(String head, double[] fracs, String[] headers, Object[][] rows) {
        return new Section(head, null, new Table(fracs, headers, rows, false));
    }

    /** Like {@link #table}, but with taller rows; Integer cells are item ids drawn as an icon plus name. */
    public static Section iconTable(String head, double[] fracs, String[] headers, Object[][] rows) {
        return new Section(head, null, new Table(fracs, headers, rows, true));
    }

    /** One inner pane holding the sections scrolled as one body, with a scrollbar on the right. */
    public static void draw(Ui ui, Section[] sections, int x, int y, int w, int h, String scrollKey) {
        int[] pane = ui.panel("inner_tall", x, y, w, h);
        // The body is inset 4px from the pane on each side. Its width drops by 28px so text stays
        // clear of the 20px scrollbar column at the pane's right edge.
        int bx = pane[0] + 4, by = pane[1] + 4, bw = pane[2] - 28, vh = pane[3] - 8;
        // The measure pass runs first because the scroll range needs the full body height before
        // the draw pass. Both passes go through layout, so the measured and drawn heights always
        // agree.
        int bodyH = layout(null, sections, bx, by, bw);
        int scroll = ui.scrollArea(scrollKey, bx, by, bw, vh, bodyH, () -> layout(ui, sections, bx, by, bw));
        ui.scrollbar(pane[0] + pane[2] - 20, by, vh, scroll, bodyH);
    }

    /** Walks the sections at y itself (null ui ⇒ measure only). Heading +19, wrapped lines with a bullet on the first,
     * table with a header rule. Returns body height. */
    static int layout(Ui ui, Section[] sections, int bx, int by, int bw) {
        int ly = by;
        int lineH = Ui.RSS.capHeight + 4;
        for (Section s : sections) {
            if (ui != null) ui.header(bx, ly, bw, s.head);
            ly += 19;
            if (s.paragraphs != null) for (String para : s.paragraphs) {
                List<String> lines = Ui.wrap(para, Ui.RSS, bw - 8);
                for (int i = 0; i < lines.size(); i++) {
                    if (ui != null) {
                        if (i == 0) ui.fill(bx + 1, ly + 3, 3, 3, 0xE8A24A);
                        ui.text(Text.of(lines.get(i), 0xF4ECDC), Ui.RSS, bx + 8, ly, bw - 8, Ui.RSS.capHeight, 0,
                                "p " + lines.get(i).substring(0, Math.min(12, lines.get(i).length())));
                    }
                    ly += lineH;
                }
                // A 2px gap follows every paragraph, and 4px follows every section.
                ly += 2;
            }
            if (s.table != null) ly = table(ui, s.table, bx, ly, bw);
            ly += 4;
        }
        // The gap after the last section is taken back, so a single section holding only a heading
        // measures 19.
        return ly - by - 4;
    }

    private static int table(Ui ui, Table t, int bx, int ly, int bw) {
        int[] cws = new int[t.cols.length];
        int used = 0;
        // Every column but the last is floored from its fraction. The last takes the rest, so the
        // widths always sum to bw and its own fraction is never read. With bw 300 and {0.62, 0.38}
        // this gives 186 and 114.
        for (int i = 0; i < cws.length - 1; i++) {
            cws[i] = (int) Math.floor(bw * t.cols[i]);
            used += cws[i];
        }
        // the last column takes whatever width is left
        cws[cws.length - 1] = bw - used;
        // Icon rows are 36px: a 32px icon with 2px above and below.
        int rowH = t.icons ? 36 : Ui.RSS.capHeight + 7;
        if (ui != null) {
            int cx = bx;
            // Headers and row cells both index the width array, so neither may have more entries
            // than there are fractions.
            for (int i = 0; i < t.head.length; i++) {
                ui.text(Text.of(t.head[i], 0xE8A24A), Ui.RSS, cx + 4, ly, cws[i] - 8, Ui.RSS.capHeight + 4, i == 0 ? 0 : 1,
                        "th " + t.head[i]);
                cx += cws[i];
            }
            ui.hline(bx, ly + Ui.RSS.capHeight + 5, bw, 0x5A4A36);
        }
        int ty = ly + Ui.RSS.capHeight + 7;
        for (int r = 0; r < t.rows.length; r++) {
            if (ui != null) {
                ui.fill(bx, ty, bw, rowH, r % 2 == 1 ? 0x2B241B : 0x241E17);
                Object[] row = t.rows[r];
                int rx = bx;
                for (int c = 0; c < row.length; c++) {
                    Object cell = row[c];
                    // An Integer cell becomes an icon only in icon tables, whose rows are tall
                    // enough. Plain tables draw it as text.
                    if (t.icons && cell instanceof Integer) {
                        int id = (Integer) cell;
                        ui.icon(id, 1, rx + 2, ty + 2, 32, 32, 1.0, "ti " + id);
                        // The name starts after the icon, and 42px of the column are kept back for
                        // it.
                        ui.text(Text.of(Ui.fit(Names.of(id), Ui.RSS, cws[c] - 42), 0xF2C45A), Ui.RSS, rx + 38, ty, cws[c] - 42,
                                rowH, 0, "tn " + id);
                    } else {
                        ui.text(Text.of(String.valueOf(cell), c == 0 ? 0xF2C45A : c == 1 ? 0xE9DCC0 : 0xF4ECDC), Ui.RSS, rx + 4, ty,
                                cws[c] - 8, rowH, c == 0 ? 0 : 1, "td " + r + "-" + c);
                    }
                    rx += cws[c];
                }
            }
            ty += rowH;
        }
        // This returns a y position 6px below the table, not a height.
        return ty + 6;
    }

    /** One entry: a heading then paragraphs OR a table. */
    public static final class Section {
        final String head;
        final String[] paragraphs;
        final Table table;

        private Section(String head, String[] paragraphs, Table table) {
            this.head = head;
            this.paragraphs = paragraphs;
            this.table = table;
        }
    }

    /** A data table: per-column width fractions + text (or icon) cells. */
    public static final class Table {
        final double[] cols;
        final String[] head;
        final Object[][] rows;
        final boolean icons;

        private Table(double[] cols, String[] head, Object[][] rows, boolean icons) {
            this.cols = cols;
            this.head = head;
            this.rows = rows;
            this.icons = icons;
        }
    }
}
