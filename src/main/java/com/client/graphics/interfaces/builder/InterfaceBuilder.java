/*
 * Gives subclasses a root widget created at construction, plus protected helpers that create
 * widgets through RSInterface's static factories and then set extra fields on them. A subclass's
 * build() makes widgets by id and places them with child(), which grows the root's children array
 * by one each call, so call order fixes each child's index. The constructor also refreshes the
 * shared static text drawing areas from RSInterface, so each new builder sees the array held at
 * that moment.
 */
package com.client.graphics.interfaces.builder;

import com.client.RSFont;
import com.client.Sprite;
import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;

/**
 * Builds one interface: the root widget exists from the constructor on, and each child() call
 * appends to the root's children at once, in call order.
 */
public abstract class InterfaceBuilder {

    protected static TextDrawingArea[] defaultTextDrawingAreas;

    private final RSInterface root;

    public InterfaceBuilder(int baseId) {
        // The copy is made again on every construction, so all builders share whichever array was
        // assigned last.
        defaultTextDrawingAreas = RSInterface.defaultTextDrawingAreas;
        root = RSInterface.addInterface(baseId);
    }

    public abstract void build();

    public RSInterface getRoot() {
        return root;
    }

    protected void child(int id, int x, int y) {
        RSInterface.expandChildren(1, root);
        // After growing by one, the new slot is the last index; with three children already
        // placed, the new child lands at index 3.
        root.child(root.children.length - 1, id, x, y);
    }

    protected RSInterface addInterface(int id) {
        return RSInterface.addInterface(id);
    }

    protected RSInterface addText(int id, int font, int colour, boolean centred, String text) {
        return RSInterface.addText(id, font, colour, centred, text);
    }

    protected RSInterface addText(int id, int font, int colour, boolean centred, String text, boolean shadow) {
        RSInterface rsi = RSInterface.addText(id, font, colour, centred, text);
        // The shadow flag is set after creation, since the base factory call takes no shadow
        // argument.
        rsi.textShadow = shadow;
        return rsi;
    }

    /** A filled box with a border; alpha 255 is opaque. */
    protected void addBox(int id, int width, int height, int borderWidth, int borderColour, int fillColour, int alpha) {
        // The helper takes opacity but the rectangle takes transparency, so alpha 200 becomes 55
        // and alpha 255 becomes 0.
        RSInterface.addRectangle(id, width, height, fillColour, 255 - alpha, true);
        // This looks up the rectangle just registered under id, so it must follow addRectangle.
        RSInterface.get(id).drawBorder(borderWidth, borderColour);
    }

    protected RSInterface addSprite(int id, Sprite sprite) {
        return RSInterface.addSprite(id, sprite);
    }

    protected RSInterface addButton(int id, Sprite sprite, String tooltip, int actionType) {
        RSInterface rsi = RSInterface.addSprite(id, sprite);
        rsi.tooltip = tooltip;
        rsi.atActionType = actionType;
        return rsi;
    }

    protected void addRectangle(int id, int width, int height, int colour, int transparency, boolean filled) {
        RSInterface.addRectangle(id, width, height, colour, transparency, filled);
    }

    protected RSInterface addItemContainer(int id, int columns, int rows, int padX, int padY, boolean unused) {
        return RSInterface.addItemContainer(id, columns, rows, padX, padY, unused);
    }

    protected RSInterface addItemContainer(int id, int columns, int rows, int padX, int padY, boolean unused, String[] actions) {
        return RSInterface.addItemContainer(id, columns, rows, padX, padY, unused, false, actions);
    }

    /** An invisible clickable area offering actions in its menu. */
    protected void addNonSpriteButton(int id, int width, int height, int actionType, String tooltip, String[] actions) {
        // No sprite is given, so width and height are set here to size the clickable area.
        RSInterface rsi = RSInterface.addSprite(id, null);
        rsi.width = width;
        rsi.height = height;
        rsi.atActionType = actionType;
        rsi.tooltip = tooltip;
        rsi.actions = actions;
    }

    /** Strings laid out like an item grid; the message holds them split by '|'. */
    protected void addHorizontalStringContainer(int id, int columns, int padX, int padY, RSFont font, boolean centred,
                                                boolean shadow, int colour, String[] strings) {
        RSInterface rsi = RSInterface.addStringRow(id, columns, padX, padY, font, centred, shadow, colour);
        // A null array gives an empty message; {"Gold", "Gems"} becomes "Gold|Gems".
        rsi.message = strings == null ? "" : String.join("|", strings);
    }
}
