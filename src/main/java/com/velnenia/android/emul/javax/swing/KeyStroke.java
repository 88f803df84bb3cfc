/*
 * Pairs a key code with a modifier mask, created through getKeyStroke. Equality and hashing use
 * both fields, so equal strokes can serve as matching map keys.
 */
package com.velnenia.android.emul.javax.swing;

/** Immutable key code + modifier pair for binding actions to keys. */
public class KeyStroke {
    private final int keyCode;
    private final int modifiers;

    private KeyStroke(int keyCode, int modifiers) {
        this.keyCode = keyCode;
        this.modifiers = modifiers;
    }

    public static KeyStroke getKeyStroke(int keyCode, int modifiers) {
        return new KeyStroke(keyCode, modifiers);
    }

    public int getKeyCode() { return keyCode; }

    public int getModifiers() { return modifiers; }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyStroke
                && ((KeyStroke) o).keyCode == keyCode
                && ((KeyStroke) o).modifiers == modifiers;
    }

    @Override
    public int hashCode() { return keyCode * 31 + modifiers; }
}
