package com.client;

import java.util.ArrayList;
import java.util.List;

/** A client font with centred drawing and word wrapping by the width of the drawn text. */
public class RSFont extends TextDrawingArea {

    public RSFont(int size, boolean bold) {
        super(size, bold);
    }

    /** Draws text centred on x, baseline y; shadow is the shadow colour, or -1 for none. */
    public void drawCenteredString(String text, int x, int y, int colour, int shadow) {
        int left = x - getTextWidth(text) / 2;
        if (shadow >= 0) {
            drawText(strip(text), left + 1, y + 1, shadow, false);
        }
        drawText(text, left, y, colour, false);
    }

    /** Splits text into lines no wider than width, breaking at spaces. */
    public List<String> wrapInk(String text, int width) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && getTextWidth(next) > width) {
                lines.add(line);
                next = word;
            }
            line = next;
        }
        lines.add(line);
        return lines;
    }
}
