/*
 * Stores interface widgets in a static array indexed by id, and draws and hit-tests trees of them.
 * The builder methods all go through add and addInterface, which create the widget and store it
 * under its id, replacing any earlier one; the builder then sets the fields for its type.
 * drawInterface walks containers recursively, clipping each one to its bounds, shifting its
 * children by the scroll position and showing mouse-over layers only while a sibling asks for
 * them. hits repeats the same walk with the same offsets, so a point maps to the widgets drawn
 * there. Scripts read the client's config values to switch colours and sprites.
 */
package com.client.graphics.interfaces;

import com.client.Client;
import com.client.Rasterizer2D;
import com.client.Sprite;
import com.client.TextDrawingArea;
import com.client.definitions.ItemDefinition;
import com.client.engine.impl.MouseHandler;
import com.client.graphics.interfaces.impl.RondacheSpecBar;
import com.client.graphics.interfaces.impl.Slider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A widget of the game's interfaces, kept in {@link #interfaceCache} by id, and the code that
 * draws a widget tree and finds the widget under a point.
 *
 * <p>Types: 0 container (clips its children, scrolls by scrollPosition when scrollMax exceeds its
 * size), 2 item grid (width/height are columns/rows), 3 rectangle, 4 text, 5 sprite, 6 model (the
 * scene is not drawn, so neither are models), 8 tooltip box (drawn while hovered), 11 sprite
 * button (enabledAltSprite, disabledAltSprite on hover), 16 input field, 19 sprite set (sprite1
 * picked from backgroundSprites), 22 text ending at its x, 25 row of strings, 92 sprite bar filled
 * by a "cur/max" message.
 */
public class RSInterface {

    /**
     * Ids run from 0 to 65534. The get method checks the range, but addInterface does not, so an
     * id outside it throws.
     */
    public static RSInterface[] interfaceCache = new RSInterface[65535];
    /** Fonts 0 small, 1 regular, 2 bold, 3 large. */
    public static TextDrawingArea[] defaultTextDrawingAreas;
    /** The input field taking typed keys, or -1. */
    public static int focusedInput = -1;

    public int id, parentID, type, atActionType, contentType;
    public String tooltip, message = "", hoverText, aString228;
    public int width, height;
    public int[] children, childX, childY;
    public int textColor, secondaryColor;
    public Sprite sprite1, sprite2, hoverSprite, enabledAltSprite, disabledAltSprite;
    public Sprite[] backgroundSprites;
    public boolean active;
    public int spriteOpacity = 255;
    public int transparency;
    public boolean drawsTransparent;
    /** Rectangles: 0 is opaque, 255 clear; hoverOpacity -1 keeps opacity on hover. */
    public int opacity, hoverOpacity = -1;
    public boolean filled;
    /**
     * Drawn as this many 1-pixel outlines, each one pixel further inside the last.
     */
    int borderWidth, borderColour;
    public boolean interfaceHidden, invisible;
    /**
     * Id of the mouse-over layer to show while this widget is hovered, or -1 for none.
     */
    public int mOverInterToTrigger = -1;
    /**
     * A mouse-over layer is drawn and hit-tested only while a sibling's mOverInterToTrigger equals
     * its id.
     */
    public boolean isMouseoverTriggered;
    /**
     * Both values are in pixels along the scroll axis: scrollMax is the content length and
     * scrollPosition its offset.
     */
    public int scrollMax, scrollPosition;
    public boolean horizontalScroll, clipChildren, hideScrollbar, osrsScrollbar;
    public int[] osrsScrollbarSprites;
    public boolean textShadow, centerText;
    public int textLineHeight, wrapWidth;
    public boolean inkAligned, inkLeft, inkWrap, centerNumbers;
    public boolean showSingleAmounts, hideInvStackSizes, suppressItemMenu, suppressHoverInfo;
    public boolean tooltipFromServer, newButtonClicking, ignoreConfigClicking, inputFieldSendPacket;
    /**
     * Each entry is an opcode followed by operands. Only opcode 5 is read, and it takes the config
     * index from the second element.
     */
    public int[][] scripts;
    public int[] valueCompareType, requiredValues;
    public String[] actions;
    public Consumer<RSInterface> buttonListener;
    public Runnable beforeDraw;
    public TextDrawingArea textDrawingAreas;
    /** Draw offsets added to the child's place. */
    public int drawOffsetX, drawOffsetY;
    /**
     * Placed at this widget's position and width each time the widget is drawn.
     */
    public Slider slider;
    /** Item grids: item id + 1 per slot (0 empty), the amounts, and the gaps between 32-px slots. */
    public int[] inventoryItemId, inventoryAmounts;
    public int invSpritePadX, invSpritePadY;
    public int modelId, modelZoom, modelPitch, modelYaw, modelLift;
    public int inputMaxLength;
    public String inputPlaceholder, inputRegex;

    /**
     * Returns null both for an out-of-range id and for a slot that was never filled.
     */
    public static RSInterface get(int id) {
        return id >= 0 && id < interfaceCache.length ? interfaceCache[id] : null;
    }

    /**
     * The widget starts as its own parent, sized 512 by 334, with empty child arrays, so code that
     * reads the arrays never finds null.
     */
    public static RSInterface addInterface(int id) {
        RSInterface rsi = new RSInterface();
        rsi.id = id;
        rsi.parentID = id;
        rsi.width = 512;
        rsi.height = 334;
        rsi.totalChildren(0);
        interfaceCache[id] = rsi;
        return rsi;
    }

    /**
     * Used by every builder below. It sets the type and size after addInterface has applied its
     * defaults.
     */
    private static RSInterface add(int id, int type, int width, int height) {
        RSInterface rsi = addInterface(id);
        rsi.type = type;
        rsi.width = width;
        rsi.height = height;
        return rsi;
    }

    public static RSInterface addInterfaceContainer(int id, int width, int height, int scrollMax) {
        RSInterface rsi = add(id, 0, width, height);
        rsi.scrollMax = scrollMax;
        return rsi;
    }

    public static void setChildren(int count, RSInterface parent) {
        parent.totalChildren(count);
    }

    /**
     * Keeps the existing children and adds zeroed slots. For example, 3 children plus 2 gives 5,
     * and the two new slots point at widget 0 at (0, 0) until child fills them.
     */
    public static void expandChildren(int extra, RSInterface parent) {
        int n = parent.children.length + extra;
        parent.children = java.util.Arrays.copyOf(parent.children, n);
        parent.childX = java.util.Arrays.copyOf(parent.childX, n);
        parent.childY = java.util.Arrays.copyOf(parent.childY, n);
    }

    /**
     * Discards any existing children, so child must fill the new slots afterwards.
     */
    public void totalChildren(int count) {
        children = new int[count];
        childX = new int[count];
        childY = new int[count];
    }

    /**
     * The index must be below the count passed to totalChildren or setChildren, otherwise this
     * throws.
     */
    public void child(int index, int id, int x, int y) {
        children[index] = id;
        childX[index] = x;
        childY[index] = y;
    }

    // ---------------------------------------------------------------- text

    public static RSInterface addText(int id, int font, int colour, boolean centred, String text) {
        // Type 4 text from the shared fonts, always with a shadow.
        RSInterface rsi = text(id, 4, text, defaultTextDrawingAreas, font, colour);
        rsi.centerText = centred;
        rsi.textShadow = true;
        return rsi;
    }

    public static void addText(int id, String text, TextDrawingArea[] fonts, int font, int colour, boolean centred, boolean shadow) {
        RSInterface rsi = text(id, 4, text, fonts, font, colour);
        rsi.centerText = centred;
        rsi.textShadow = shadow;
    }

    public static RSInterface addText(int id, int type, String text, TextDrawingArea[] fonts, int font, int colour) {
        return text(id, type, text, fonts, font, colour);
    }

    public static void addLeftText(int id, int font, int colour, String text) {
        // Type 22 text is right-aligned: each line ends at the widget's x.
        text(id, 22, text, defaultTextDrawingAreas, font, colour).textShadow = true;
    }

    /**
     * Text widgets start at 0 by 0. Centred text uses the width, so with width 0 it is centred on
     * x. A font index outside the array throws.
     */
    private static RSInterface text(int id, int type, String text, TextDrawingArea[] fonts, int font, int colour) {
        RSInterface rsi = add(id, type, 0, 0);
        rsi.message = text;
        rsi.textDrawingAreas = fonts[font];
        rsi.textColor = colour;
        return rsi;
    }

    public static void addClickableText(int id, String text, String tooltip, TextDrawingArea[] fonts, int font, int colour,
                                        boolean centred, boolean shadow, int width, int height) {
        RSInterface rsi = text(id, 4, text, fonts, font, colour);
        rsi.centerText = centred;
        rsi.textShadow = shadow;
        rsi.width = width;
        rsi.height = height;
        // Action type 1 is what makes plain text count as clickable in the collect method.
        rsi.atActionType = 1;
        rsi.tooltip = tooltip;
    }

    public static void addInputField(int id, int maxLength, int colour, String placeholder, int width, int height,
                                     boolean unused, boolean shadow, String allowed) {
        // Type 16 in the regular font (index 1). The placeholder serves as both the empty-field
        // text and the tooltip, and allowed is kept as the input regex.
        RSInterface rsi = text(id, 16, "", defaultTextDrawingAreas, 1, colour);
        rsi.width = width;
        rsi.height = height;
        rsi.textShadow = shadow;
        rsi.inputMaxLength = maxLength;
        rsi.inputPlaceholder = placeholder;
        rsi.inputRegex = allowed;
        rsi.tooltip = placeholder;
    }

    /** The message broken into lines of at most wrapWidth pixels, joined by "\n". */
    public String wrapMessage(String text) {
        // The text comes back unchanged when no wrap width or no font is set.
        return wrapWidth <= 0 || textDrawingAreas == null ? text : String.join("\n", wrap(text, wrapWidth, textDrawingAreas));
    }

    /**
     * Splits into paragraphs at real newlines or at a literal backslash-n pair, then into words at
     * single spaces. The -1 limit keeps trailing empty paragraphs as blank lines. A word wider
     * than the width is not broken: it takes a line of its own.
     */
    static List<String> wrap(String text, int width, TextDrawingArea font) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\\\\n|\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String next = line.isEmpty() ? word : line + " " + word;
                // Because an empty line never breaks, the first word of each line always goes in.
                // This stops an over-wide word from producing an endless run of empty lines.
                if (!line.isEmpty() && font.getTextWidth(next) > width) {
                    lines.add(line);
                    next = word;
                }
                line = next;
            }
            lines.add(line);
        }
        return lines;
    }

    // ---------------------------------------------------------------- sprites

    /** "dir/name" whether or not dir ends with a slash. */
    private static String join(String dir, String name) {
        // For example, both "ui/" and "ui" joined with "x" give "ui/x".
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    public static Sprite imageLoader(int index, String name) {
        // The name and index are joined by a space, so index 3 of "bank" loads "bank 3".
        return Sprite.loadTransparent(name + " " + index);
    }

    public static Sprite loadNamedSprite(String dir, String name, boolean transparent) {
        return transparent ? Sprite.loadTransparent(join(dir, name)) : new Sprite(join(dir, name));
    }

    public static RSInterface addSprite(int id, Sprite sprite) {
        // The widget takes the sprite's size, or 0 by 0 for a null sprite. Both sprites are set to
        // the same image, so a holding script changes nothing until sprite2 is replaced.
        RSInterface rsi = add(id, 5, sprite == null ? 0 : sprite.myWidth, sprite == null ? 0 : sprite.myHeight);
        rsi.sprite1 = rsi.sprite2 = sprite;
        return rsi;
    }

    public static void addSprite(int id, int index, String name) {
        addSprite(id, imageLoader(index, name));
    }

    public static void addSpriteTransparent(int id, Sprite sprite, int alpha) {
        RSInterface rsi = addSprite(id, sprite);
        rsi.drawsTransparent = true;
        // Only drawn with this alpha because drawsTransparent is set. Other sprites are drawn at
        // 256.
        rsi.transparency = alpha;
    }

    public static void addNamedSprite(int id, String dir, String name, boolean transparent) {
        addSprite(id, loadNamedSprite(dir, name, transparent));
    }

    public static void addSprites(int id, String name, int... indexes) {
        Sprite[] sprites = new Sprite[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            sprites[i] = imageLoader(indexes[i], name);
        }
        spriteSet(id, sprites);
    }

    public static void addNamedSprites(int id, String dir, boolean transparent, String[] names) {
        Sprite[] sprites = new Sprite[names.length];
        for (int i = 0; i < names.length; i++) {
            sprites[i] = loadNamedSprite(dir, names[i], transparent);
        }
        spriteSet(id, sprites);
    }

    private static void spriteSet(int id, Sprite[] sprites) {
        // The first sprite is shown and gives the size, so an empty array throws. The type becomes
        // 19 only after addSprite has set 5.
        RSInterface rsi = addSprite(id, sprites[0]);
        rsi.type = 19;
        rsi.backgroundSprites = sprites;
    }

    public static void addSpriteProgressBar(int id, String dir, String fillName, String doneName) {
        RSInterface rsi = addSprite(id, Sprite.loadTransparent(join(dir, fillName)));
        rsi.type = 92;
        // Slot 0 is the partial fill and slot 1 the sprite shown once full. The starting message
        // "0/1" draws nothing filled.
        rsi.backgroundSprites = new Sprite[] {rsi.sprite1, Sprite.loadTransparent(join(dir, doneName))};
        rsi.message = "0/1";
    }

    /** A sprite button: normal sprite, hover sprite, clicked as a button. */
    public static void addNamedHoverSprites(int id, String tooltip, String dir, boolean transparent, String normal, String hover) {
        RSInterface rsi = addSprite(id, loadNamedSprite(dir, normal, transparent));
        rsi.type = 11;
        rsi.sprite2 = loadNamedSprite(dir, hover, transparent);
        // Case 11 of drawWidget draws disabledAltSprite while hovered and enabledAltSprite
        // otherwise, so these two give the normal and hover looks.
        rsi.enabledAltSprite = rsi.sprite1;
        rsi.disabledAltSprite = rsi.sprite2;
        rsi.active = true;
        rsi.atActionType = 1;
        rsi.tooltip = tooltip;
    }

    public static void addHoverButton(int id, String name, int index, int width, int height, String tooltip,
                                      int contentType, int hoverId, int actionType) {
        RSInterface rsi = addSprite(id, imageLoader(index, name));
        rsi.width = width;
        rsi.height = height;
        rsi.tooltip = tooltip;
        rsi.contentType = contentType;
        // The id of the mouse-over layer this button shows while hovered.
        rsi.mOverInterToTrigger = hoverId;
        rsi.atActionType = actionType;
    }

    /** The layer shown while its button is hovered: one sprite child, innerId. */
    public static void addHoveredButton(int id, String name, int index, int width, int height, int innerId) {
        // A container that is shown only while some sibling's mOverInterToTrigger names this id.
        // Its single sprite child is created and placed at (0, 0).
        RSInterface rsi = add(id, 0, width, height);
        rsi.isMouseoverTriggered = true;
        rsi.totalChildren(1);
        addSprite(innerId, imageLoader(index, name));
        rsi.child(0, innerId, 0, 0);
    }

    /** Shows on while config configId equals value. */
    public static void addConfigButton(int id, Sprite off, Sprite on, String tooltip, int value, int configId, int actionType) {
        RSInterface rsi = addSprite(id, off);
        rsi.sprite2 = on;
        rsi.tooltip = tooltip;
        rsi.atActionType = actionType;
        // Compare type 1 falls through to equality in scriptsHold. With configId 5 and value 1,
        // the on sprite shows exactly while config 5 is 1.
        rsi.scripts = new int[][] {{5, configId, 0}};
        rsi.valueCompareType = new int[] {1};
        rsi.requiredValues = new int[] {value};
    }

    // ---------------------------------------------------------------- shapes, items, models

    public static void addRectangle(int id, int width, int height, int colour, int transparency, boolean filled) {
        // The colour goes into textColor. The transparency is stored as opacity, where 0 is opaque
        // and 255 clear.
        RSInterface rsi = add(id, 3, width, height);
        rsi.textColor = colour;
        rsi.opacity = transparency;
        rsi.filled = filled;
    }

    /** Adds a border of the given width and colour inside a rectangle. */
    public void drawBorder(int width, int colour) {
        // Only rectangles (type 3) draw the border, inside their bounds.
        borderWidth = width;
        borderColour = colour;
    }

    public static RSInterface addItemContainer(int id, int columns, int rows, int padX, int padY, boolean unused) {
        // Width and height hold columns and rows, not pixels. A 4 by 7 grid has 28 slots and spans
        // 4 × (32 + padX) pixels across.
        RSInterface rsi = add(id, 2, columns, rows);
        rsi.inventoryItemId = new int[columns * rows];
        rsi.inventoryAmounts = new int[columns * rows];
        rsi.invSpritePadX = padX;
        rsi.invSpritePadY = padY;
        return rsi;
    }

    public static RSInterface addItemContainer(int id, int columns, int rows, int padX, int padY, boolean unused,
                                               boolean unused2, String[] actions) {
        RSInterface rsi = addItemContainer(id, columns, rows, padX, padY, unused);
        rsi.actions = actions;
        return rsi;
    }

    public static void addToItemGroup(int id, int columns, int rows, int padX, int padY, boolean unused, String... actions) {
        addItemContainer(id, columns, rows, padX, padY, unused).actions = actions;
    }

    /** A row of strings laid out like an item grid, from the message split at '|'. */
    public static RSInterface addStringRow(int id, int columns, int padX, int padY, TextDrawingArea font, boolean centred,
                                    boolean shadow, int colour) {
        // Type 25 reuses the item-grid layout, with the columns in width and a single row in
        // height.
        RSInterface rsi = add(id, 25, columns, 1);
        rsi.invSpritePadX = padX;
        rsi.invSpritePadY = padY;
        rsi.textDrawingAreas = font;
        rsi.centerText = centred;
        rsi.textShadow = shadow;
        rsi.textColor = colour;
        return rsi;
    }

    public static void addOsrsModel(int id, int width, int height, int model, int zoom, int pitch, int yaw, int lift) {
        // Stores the view settings. Type 6 has no case in drawWidget, so nothing is drawn.
        RSInterface rsi = add(id, 6, width, height);
        rsi.modelId = model;
        rsi.modelZoom = zoom;
        rsi.modelPitch = pitch;
        rsi.modelYaw = yaw;
        rsi.modelLift = lift;
    }

    // ---------------------------------------------------------------- state

    /** Whether every script holds: opcode 5 reads a config, compared by kind 2 (<), 3 (>), 4 (!=) or else ==. */
    boolean scriptsHold() {
        // With no scripts the result is false, so the widget shows its off state. The loop stops
        // at the shortest of the three arrays.
        if (scripts == null || valueCompareType == null || requiredValues == null) {
            return false;
        }
        int[] settings = Client.instance == null ? null : Client.instance.variousSettings;
        for (int i = 0; i < scripts.length && i < valueCompareType.length && i < requiredValues.length; i++) {
            int[] s = scripts[i];
            // A script that is not opcode 5, or whose index is past the settings, reads as 0. For
            // example, {5, 7, 0} with config 7 at 3 and required value 3 passes under any compare
            // type except 2, 3 and 4.
            int value = s != null && s.length > 1 && s[0] == 5 && settings != null && s[1] < settings.length ? settings[s[1]] : 0;
            int want = requiredValues[i];
            boolean ok = valueCompareType[i] == 2 ? value < want : valueCompareType[i] == 3 ? value > want
                    : valueCompareType[i] == 4 ? value != want : value == want;
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private boolean shown() {
        return !interfaceHidden && !invisible;
    }

    private boolean scrolls() {
        // A horizontal container compares its content length against the width, a vertical one
        // against the height.
        return type == 0 && (horizontalScroll ? scrollMax > width : scrollMax > height);
    }

    private static boolean inside(int x, int y, int w, int h, int px, int py) {
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    /** The screen size of this widget: item grids and string rows span their slots. */
    private int drawWidth() {
        // For example, 4 columns with padX 10 span 4 × 42 = 168 pixels.
        return type == 2 || type == 25 ? width * (32 + invSpritePadX) : width;
    }

    private int drawHeight() {
        return type == 2 || type == 25 ? height * (32 + invSpritePadY) : height;
    }

    // ---------------------------------------------------------------- drawing

    /** Draws rsi with its top-left at (x, y), within the current drawing area. */
    public static void drawInterface(RSInterface rsi, int x, int y) {
        // Hidden or invisible widgets draw nothing, and their children are skipped with them.
        if (rsi == null || !rsi.shown()) {
            return;
        }
        // Runs before anything is read, so it can update the fields this draw uses.
        if (rsi.beforeDraw != null) {
            rsi.beforeDraw.run();
        }
        if (rsi.slider != null) {
            rsi.slider.place(x, y, rsi.width);
        }
        if (rsi.type == 0) {
            drawContainer(rsi, x, y);
        } else {
            // Hover is tested against the unclipped screen rectangle. Grids and string rows use
            // their full slot span.
            rsi.drawWidget(x, y, inside(x, y, rsi.drawWidth(), rsi.drawHeight(), MouseHandler.mouseX, MouseHandler.mouseY));
        }
    }

    private static void drawContainer(RSInterface rsi, int x, int y) {
        if (rsi.children == null) {
            return;
        }
        // The bar drawn by RondacheSpecBar takes the container's place, and its children are not
        // drawn.
        if (RondacheSpecBar.replaces(rsi)) {
            int[] settings = Client.instance.variousSettings;
            RondacheSpecBar.draw(rsi, x, y, settings[300] / 10, settings[301] == 1);
            return;
        }
        // Saves the current clip, then narrows it to where it overlaps the container. The
        // setDrawingArea arguments go bottom, left, right, top.
        int left = Rasterizer2D.leftX, top = Rasterizer2D.topY, right = Rasterizer2D.bottomX, bottom = Rasterizer2D.bottomY;
        Rasterizer2D.setDrawingArea(Math.min(bottom, y + rsi.height), Math.max(left, x), Math.min(right, x + rsi.width), Math.max(top, y));
        // Hover is tested against the clipped area, so a pointer over content scrolled out of view
        // counts as outside.
        boolean mouseIn = inside(Rasterizer2D.leftX, Rasterizer2D.topY, Rasterizer2D.bottomX - Rasterizer2D.leftX,
                Rasterizer2D.bottomY - Rasterizer2D.topY, MouseHandler.mouseX, MouseHandler.mouseY);
        // The scroll offset applies on one axis only, and children are shifted back by it.
        int sx = rsi.horizontalScroll ? rsi.scrollPosition : 0, sy = rsi.horizontalScroll ? 0 : rsi.scrollPosition;
        int layer = mouseIn ? rsi.hoverLayer(x - sx, y - sy) : -1;
        for (int i = 0; i < rsi.children.length; i++) {
            RSInterface child = get(rsi.children[i]);
            // A mouse-over layer is drawn only when the hovered sibling asked for this id.
            if (child == null || child.isMouseoverTriggered && child.id != layer) {
                continue;
            }
            drawInterface(child, x + rsi.childX[i] + child.drawOffsetX - sx, y + rsi.childY[i] + child.drawOffsetY - sy);
        }
        // The clip is restored before the scrollbar is drawn, because the bar lies outside the
        // container's bounds.
        Rasterizer2D.setDrawingArea(bottom, left, right, top);
        if (rsi.scrolls() && !rsi.hideScrollbar) {
            int[] bar = rsi.scrollbar(x, y);
            Rasterizer2D.drawBox(bar[0], bar[1], bar[2], bar[3], 0x231F18);
            int[] thumb = rsi.thumb(bar);
            Rasterizer2D.drawBox(thumb[0], thumb[1], thumb[2], thumb[3], 0x6A5D47);
            Rasterizer2D.drawBoxOutline(thumb[0], thumb[1], thumb[2], thumb[3], 0x3C342A);
        }
    }

    /** The mouse-over layer a hovered child asks for, or -1. */
    private int hoverLayer(int x, int y) {
        // Every child is checked, so when two hovered children overlap, the later one in child
        // order decides the layer.
        int layer = -1;
        for (int i = 0; i < children.length; i++) {
            RSInterface child = get(children[i]);
            if (child != null && child.mOverInterToTrigger >= 0 && child.shown()
                    && inside(x + childX[i], y + childY[i], child.drawWidth(), child.drawHeight(), MouseHandler.mouseX, MouseHandler.mouseY)) {
                layer = child.mOverInterToTrigger;
            }
        }
        return layer;
    }

    /** The 16-px bar beside (or under, when horizontal) the container at (x, y). */
    private int[] scrollbar(int x, int y) {
        // The bar sits just outside the container: under it when horizontal, to its right
        // otherwise. It returns x, y, width and height.
        return horizontalScroll ? new int[] {x, y + height, width, 16} : new int[] {x + width, y, 16, height};
    }

    private int[] thumb(int[] bar) {
        int view = horizontalScroll ? width : height, length = horizontalScroll ? bar[2] : bar[3];
        // The thumb size is the bar length times the visible share of the content, never below 8.
        // With height 100 and scrollMax 400 the thumb is 25 pixels.
        int size = Math.max(8, length * view / Math.max(1, scrollMax));
        // With those numbers and scrollPosition 150, at = 75 × 150 / 300 = 37. Math.max keeps the
        // divisor at least 1 when the content fits.
        int at = (length - size) * scrollPosition / Math.max(1, scrollMax - view);
        return horizontalScroll ? new int[] {bar[0] + at, bar[1], size, 16} : new int[] {bar[0], bar[1] + at, 16, size};
    }

    private void drawWidget(int x, int y, boolean hovered) {
        // Evaluated once per draw and shared by every type case below.
        boolean on = scriptsHold();
        switch (type) {
            case 2:
                drawItems(x, y);
                break;
            case 3: {
                // The secondary colour shows when the scripts hold, or on hover when the secondary
                // colour is non-zero.
                int colour = on || hovered && secondaryColor != 0 ? secondaryColor : textColor;
                // Turns opacity into draw alpha: 0 gives 256, fully opaque, and 255 gives 1. A
                // hoverOpacity of -1 keeps the normal value.
                int alpha = 256 - (hovered && hoverOpacity >= 0 ? hoverOpacity : opacity);
                if (filled) {
                    Rasterizer2D.drawAlphaBox(x, y, width, height, colour, alpha);
                } else {
                    outline(x, y, width, height, colour, alpha);
                }
                // Outline i is inset by i pixels on every side, so borderWidth 2 draws two nested
                // rings.
                for (int i = 0; i < borderWidth; i++) {
                    outline(x + i, y + i, width - 2 * i, height - 2 * i, borderColour, alpha);
                }
                break;
            }
            case 4:
            case 22:
                drawText(x, y, on ? secondaryColor : textColor, message);
                break;
            case 8:
                // The box is drawn below the widget, at its bottom edge.
                if (hovered && message != null && !message.isEmpty() && textDrawingAreas != null) {
                    drawTooltipBox(x, y + height);
                }
                break;
            case 5:
            case 19:
            case 92: {
                // The hover sprite wins over sprite2, which shows only while the scripts hold.
                // Otherwise sprite1 is used.
                Sprite sprite = hovered && hoverSprite != null ? hoverSprite : on && sprite2 != null ? sprite2 : sprite1;
                if (sprite == null) {
                    break;
                }
                if (type == 92) {
                    // Once the filled length reaches the full width, the done sprite replaces the
                    // fill sprite.
                    Sprite fill = backgroundSprites != null && fraction(width) >= width ? backgroundSprites[1] : sprite;
                    int right = Rasterizer2D.bottomX;
                    // Narrows only the right edge of the clip to the filled length, then restores
                    // it, so the sprite shows cut off at its progress.
                    Rasterizer2D.setDrawingArea(Rasterizer2D.bottomY, Rasterizer2D.leftX, Math.min(right, x + fraction(width)), Rasterizer2D.topY);
                    fill.drawSprite(x, y);
                    Rasterizer2D.setDrawingArea(Rasterizer2D.bottomY, Rasterizer2D.leftX, right, Rasterizer2D.topY);
                } else {
                    // 256 draws the sprite without extra transparency.
                    sprite.drawTransparentSprite(x, y, drawsTransparent ? transparency : 256);
                }
                break;
            }
            case 11: {
                Sprite sprite = hovered ? disabledAltSprite : enabledAltSprite;
                if (sprite != null) {
                    // spriteOpacity defaults to 255, so the alpha passed is 256.
                    sprite.drawTransparentSprite(x, y, spriteOpacity + 1);
                }
                break;
            }
            case 16: {
                Rasterizer2D.drawAlphaBox(x, y, width, height, 0, 128);
                // The outline takes the text colour only while this field has focus.
                Rasterizer2D.drawBoxOutline(x, y, width, height, focusedInput == id ? textColor : 0x5A5245);
                boolean empty = message == null || message.isEmpty();
                // The caret shows in the first 20 of every 40 client cycles, which makes it blink.
                // An empty field shows its placeholder and no caret.
                String text = empty ? inputPlaceholder : message + (focusedInput == id && Client.loopCycle % 40 < 20 ? "|" : "");
                // Centres the baseline vertically by the font's ascent. The placeholder is drawn
                // in a muted colour.
                textDrawingAreas.drawText(text, x + 4, y + (height + textDrawingAreas.ascent) / 2 - 1,
                        empty ? 0x8C8270 : textColor, textShadow);
                break;
            }
            case 25: {
                String[] cells = message == null ? new String[0] : message.split("\\|");
                for (int i = 0; i < cells.length; i++) {
                    // Cells flow across width columns and then wrap to the next row. In a 3-column
                    // row, cell 4 lands in column 1 of row 1.
                    int cx = x + i % width * (32 + invSpritePadX), cy = y + i / width * (32 + invSpritePadY);
                    if (centerText) {
                        textDrawingAreas.drawCentredText(textColor, cx + 16, cells[i], cy, textShadow);
                    } else {
                        textDrawingAreas.drawText(cells[i], cx, cy, textColor, textShadow);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private static void outline(int x, int y, int w, int h, int colour, int alpha) {
        // Top and bottom edges span the full width. The side edges skip the corner pixels so the
        // corners are not blended twice.
        Rasterizer2D.drawAlphaBox(x, y, w, 1, colour, alpha);
        Rasterizer2D.drawAlphaBox(x, y + h - 1, w, 1, colour, alpha);
        Rasterizer2D.drawAlphaBox(x, y + 1, 1, h - 2, colour, alpha);
        Rasterizer2D.drawAlphaBox(x + w - 1, y + 1, 1, h - 2, colour, alpha);
    }

    /** The filled part of length for a "cur/max" message. */
    private int fraction(int length) {
        // Example: "30/120" over a length of 200 gives 200 × 30 / 120 = 50. A message with no
        // slash, a maximum of 0 or less, or text that is not a number gives 0.
        int slash = message == null ? -1 : message.indexOf('/');
        try {
            int max = slash < 0 ? 0 : Integer.parseInt(message.substring(slash + 1).trim());
            // A negative current value counts as 0, and the result never exceeds the length.
            return max <= 0 ? 0 : Math.min(length, length * Math.max(0, Integer.parseInt(message.substring(0, slash).trim())) / max);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void drawText(int x, int y, int colour, String text) {
        TextDrawingArea font = textDrawingAreas;
        if (font == null || text == null || text.isEmpty()) {
            return;
        }
        // Wraps to wrapWidth when one is set, or to the widget width when inkWrap is on. Otherwise
        // only newlines, real or written as backslash-n, split the text.
        List<String> lines = wrapWidth > 0 || inkWrap && width > 0 ? wrap(text, wrapWidth > 0 ? wrapWidth : width, font)
                : java.util.Arrays.asList(text.split("\\\\n|\n", -1));
        // Without an explicit line height, each line advances by the font's ascent plus 3.
        int lineHeight = textLineHeight > 0 ? textLineHeight : font.ascent + 3;
        int baseline = y + font.ascent;
        for (String line : lines) {
            if (type == 22) {
                // Type 22 lines are right-aligned so that they end at x.
                font.drawText(line, x - font.getTextWidth(line), baseline, colour, textShadow);
            } else if (centerText) {
                font.drawCentredText(colour, x + width / 2, line, baseline, textShadow);
            } else {
                font.drawText(line, x, baseline, colour, textShadow);
            }
            baseline += lineHeight;
        }
    }

    private void drawTooltipBox(int x, int y) {
        TextDrawingArea font = textDrawingAreas;
        // Only real newlines split the tooltip here, unlike wrap, which also splits on
        // backslash-n.
        String[] lines = message.split("\n");
        int w = 0;
        for (String line : lines) {
            w = Math.max(w, font.getTextWidth(line));
        }
        // The box is 8 pixels wider than the widest line and 6 taller than the lines. Lines start
        // 4 pixels in and 3 down.
        int lineHeight = font.ascent + 3, h = lines.length * lineHeight + 6;
        Rasterizer2D.drawBox(x, y, w + 8, h, 0xFFFFA0);
        Rasterizer2D.drawBoxOutline(x, y, w + 8, h, 0);
        for (int i = 0; i < lines.length; i++) {
            font.drawText(lines[i], x + 4, y + 3 + font.ascent + i * lineHeight, 0, false);
        }
    }

    private void drawItems(int x, int y) {
        // Amounts use the small font, index 0.
        TextDrawingArea font = defaultTextDrawingAreas[0];
        for (int slot = 0; slot < inventoryItemId.length; slot++) {
            // Slots hold item id plus 1, so a stored 0 becomes -1 and marks an empty slot.
            int item = inventoryItemId[slot] - 1, amount = inventoryAmounts[slot];
            if (item < 0) {
                continue;
            }
            int sx = x + slot % width * (32 + invSpritePadX), sy = y + slot / width * (32 + invSpritePadY);
            Sprite sprite = ItemDefinition.getSprite(item, amount, 0);
            if (sprite != null) {
                sprite.drawSprite(sx, sy);
            } else {
                // An item with no sprite still gets a 32-pixel outline, so the occupied slot stays
                // visible.
                Rasterizer2D.drawBoxOutline(sx, sy, 32, 32, 0x8C8270);
            }
            if (!hideInvStackSizes && (amount > 1 || showSingleAmounts && amount == 1)) {
                // Below 100000 the exact amount shows in yellow. Below 10 million it shows
                // thousands with K in white, so 250000 shows "250K". Larger amounts show millions
                // with M in green.
                String text = amount < 100000 ? String.valueOf(amount) : amount < 10000000 ? amount / 1000 + "K" : amount / 1000000 + "M";
                font.drawText(text, sx + 1, sy + 10, amount < 100000 ? 0xFFFF00 : amount < 10000000 ? 0xFFFFFF : 0x00FF80, true);
            }
        }
    }

    // ---------------------------------------------------------------- finding

    /** A widget found under a point: the widget, its top-left, and the slot for item grids (-1). */
    public static final class Hit {
        public final RSInterface widget;
        public final int x, y, slot;

        Hit(RSInterface widget, int x, int y, int slot) {
            this.widget = widget;
            this.x = x;
            this.y = y;
            this.slot = slot;
        }
    }

    /**
     * Every widget under (px, py) that can be clicked (an action, a menu, an item, an input field or
     * a scrollbar), in drawing order, so the last one is on top. Scrollbars are found with slot -2.
     */
    public static List<Hit> hits(RSInterface rsi, int x, int y, int px, int py) {
        // Walks the tree with the same offsets as drawing, so a hit's x and y are where that
        // widget was drawn.
        List<Hit> out = new ArrayList<>();
        collect(rsi, x, y, px, py, out);
        return out;
    }

    private static void collect(RSInterface rsi, int x, int y, int px, int py, List<Hit> out) {
        if (rsi == null || !rsi.shown()) {
            return;
        }
        // A leaf widget adds at most one hit and has no children to walk.
        if (rsi.type != 0) {
            int slot = -1;
            if (rsi.type == 2) {
                // Example with padX 10: an offset of 50 gives column 50 / 42 = 1 with remainder 8,
                // a hit. An offset of 40 has remainder 40, which falls in the padding and is
                // rejected.
                int col = (px - x) / (32 + rsi.invSpritePadX), row = (py - y) / (32 + rsi.invSpritePadY);
                slot = row * rsi.width + col;
                // The bounds test comes first, so the slot is never used to index the array when
                // the point lies outside the grid. Empty slots and grids whose item menus are
                // suppressed give no hit.
                if (!inside(x, y, rsi.drawWidth(), rsi.drawHeight(), px, py) || (px - x) % (32 + rsi.invSpritePadX) >= 32
                        || slot >= rsi.inventoryItemId.length || rsi.inventoryItemId[slot] <= 0 || rsi.suppressItemMenu) {
                    return;
                }
            } else if (!inside(x, y, rsi.width, rsi.height, px, py)
                    || rsi.atActionType == 0 && rsi.actions == null && rsi.type != 16 && rsi.buttonListener == null) {
                return;
            }
            out.add(new Hit(rsi, x, y, slot));
            return;
        }
        if (RondacheSpecBar.replaces(rsi)) {
            // The split bar drawn over the container: its weapon half is the weapon's special attack button.
            RSInterface button = RondacheSpecBar.hovered(rsi, x, y, px, py) == RondacheSpecBar.WEAPON_HALF ? RondacheSpecBar.weaponButton(rsi) : null;
            if (button != null) {
                out.add(new Hit(button, x, y, -1));
            }
            return;
        }
        // The scrollbar lies outside the container's bounds, so it can be hit only when the point
        // misses the container itself.
        if (rsi.children == null || !inside(x, y, rsi.width, rsi.height, px, py)) {
            if (rsi.scrolls() && !rsi.hideScrollbar) {
                int[] bar = rsi.scrollbar(x, y);
                if (inside(bar[0], bar[1], bar[2], bar[3], px, py)) {
                    out.add(new Hit(rsi, x, y, -2));
                }
            }
            return;
        }
        int sx = rsi.horizontalScroll ? rsi.scrollPosition : 0, sy = rsi.horizontalScroll ? 0 : rsi.scrollPosition;
        // The mouse-over layer is picked from the current mouse position, not from (px, py),
        // matching what is drawn at that moment.
        int layer = rsi.hoverLayer(x - sx, y - sy);
        for (int i = 0; i < rsi.children.length; i++) {
            RSInterface child = get(rsi.children[i]);
            if (child != null && (!child.isMouseoverTriggered || child.id == layer)) {
                collect(child, x + rsi.childX[i] + child.drawOffsetX - sx, y + rsi.childY[i] + child.drawOffsetY - sy, px, py, out);
            }
        }
    }

    /** Moves a scroll container's position to the point pressed on its scrollbar. */
    public void scrollTo(int x, int y, int px, int py) {
        // Example: height 100, scrollMax 400 and a 100-pixel bar, pressed 50 pixels down, gives
        // 300 × 50 / 100 = 150.
        int[] bar = scrollbar(x, y);
        int view = horizontalScroll ? width : height, length = horizontalScroll ? bar[2] : bar[3];
        int at = horizontalScroll ? px - bar[0] : py - bar[1];
        // Clamped to the range from 0 to scrollMax minus the view. When the content fits the view,
        // the upper bound is negative and the result is 0.
        scrollPosition = Math.max(0, Math.min(scrollMax - view, (scrollMax - view) * at / Math.max(1, length)));
    }
}
