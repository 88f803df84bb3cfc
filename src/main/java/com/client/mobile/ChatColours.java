package com.client.mobile;

import com.client.graphics.panel.Text;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns a chat line with the server's colour tags into coloured text segments. */
final class ChatColours {

    /** Crown icons @crN@, colour codes @xxx@ and angle-bracket tags such as <col=ff0000>. */
    private static final Pattern TAGS = Pattern.compile("@cr\\d+@|@[a-z0-9]{3}@|<[^>]*>");

    private static final Map<String, Integer> CODES = Map.ofEntries(
            Map.entry("red", 0xff0000), Map.entry("gre", 0x00ff00), Map.entry("blu", 0x0000ff),
            Map.entry("yel", 0xffff00), Map.entry("cya", 0x00ffff), Map.entry("mag", 0xff00ff),
            Map.entry("whi", 0xffffff), Map.entry("bla", 0x000000), Map.entry("lre", 0xff9040),
            Map.entry("dre", 0x800000), Map.entry("dbl", 0x000080), Map.entry("or1", 0xffb000),
            Map.entry("or2", 0xff9040), Map.entry("or3", 0xff7000), Map.entry("gr1", 0xc0ff00),
            Map.entry("gr2", 0x80ff00), Map.entry("gr3", 0x40ff00));

    private ChatColours() {}

    /**
     * Appends {@code raw} to {@code into}: text before any tag in {@code defaultColour}, after a
     * colour tag in that colour until the next one, and after "</col>" in the default again.
     * Icons and other tags are dropped. For example "a<col=ff0000>b</col>c" gives "a", red "b",
     * "c".
     */
    static Text append(Text into, String raw, int defaultColour) {
        int colour = defaultColour;
        int from = 0;
        Matcher tag = TAGS.matcher(raw);
        while (tag.find()) {
            if (tag.start() > from) {
                into.add(raw.substring(from, tag.start()), colour);
            }
            from = tag.end();
            String found = tag.group();
            if (found.startsWith("<col=")) {
                try {
                    colour = Integer.parseInt(found.substring(5, found.length() - 1), 16);
                } catch (NumberFormatException ignored) {
                    // An unreadable colour leaves the current one.
                }
            } else if (found.equals("</col>")) {
                colour = defaultColour;
            } else if (found.charAt(0) == '@') {
                colour = CODES.getOrDefault(found.substring(1, found.length() - 1), colour);
            }
        }
        if (from < raw.length()) {
            into.add(raw.substring(from), colour);
        }
        return into;
    }
}
