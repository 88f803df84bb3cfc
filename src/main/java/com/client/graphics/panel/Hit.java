package com.client.graphics.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/** One clickable, hoverable thing: identity (key), tooltip, wheel hook, and context-menu options. */
public final class Hit {
    /**
     * Bounds are half-open. With x=10 and w=5 the hit covers columns 10 to 14, so two hits that
     * share an edge never both contain the same point.
     */
    int x, y, w, h;
    String key, tip;
    boolean under;
    IntConsumer wheel;
    /**
     * -1 means the hit stands for no inventory slot.
     */
    int item = -1;
    boolean dead; // never hoverable/clickable while set
    final List<Option> options = new ArrayList<>();

    Hit(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /** Stable identity for this hit. */
    public Hit key(String key) {
        this.key = key;
        return this;
    }

    /** Hover tooltip. */
    public Hit tip(String tooltip) {
        this.tip = tooltip;
        return this;
    }

    /** The inventory slot this hit represents. */
    public Hit item(int slot) {
        this.item = slot;
        return this;
    }

    /** Marks this hit as lying under other widgets. */
    public Hit under() {
        this.under = true;
        return this;
    }

    /** A context-menu option whose action runs directly. */
    public Hit option(String verb, String subject, Runnable run) {
        // Runnable options are stored with type -1, which is what sets them apart from options
        // added by game().
        options.add(new Option(verb, subject, run, -1, 0, 0, 0));
        return this;
    }

    public Hit option(String verb, Runnable run) {
        // The subject is left empty.
        return option(verb, "", run);
    }

    /** A context-menu option that stores a game menu action (opcode, p0, p1, identifier) instead of a runnable. */
    public Hit game(String verb, String subject, int action, int p0, int p1, int id) {
        // No runnable here; the option carries only the packed menu values.
        options.add(new Option(verb, subject, null, action, p0, p1, id));
        return this;
    }

    Hit wheel(IntConsumer w) {
        this.wheel = w;
        return this;
    }

    boolean contains(int mx, int my) {
        return !dead && mx >= x && mx < x + w && my >= y && my < y + h;
    }

    public static final class Option {
        final String label, target;
        final Runnable action;
        final int type, param0, param1, identifier; // -1 type ⇒ a runnable option; otherwise an action packed as a menu entry

        private Option(String label, String target, Runnable action, int type, int param0, int param1, int identifier) {
            this.label = label;
            this.target = target;
            this.action = action;
            this.type = type;
            this.param0 = param0;
            this.param1 = param1;
            this.identifier = identifier;
        }
    }
}
