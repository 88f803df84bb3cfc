/*
 * Parses a pipe-separated server payload into shop state (title, layout, currency, balance, tab
 * ids, info pages, items, container) and draws it either as a tabbed grid with a detail pane or as
 * a point shop with one Purchase button. draw reads only the fields that receive fills, so a
 * payload must arrive before the first draw. The per-tab selection map links the two and survives
 * payloads unless field 10 is "1". Grid cells and buttons emit game actions carrying item index,
 * container and id. Tab clicks report tabBase plus the index through PanelHost.button, and the
 * active tab changes only when the next payload says so.
 */
package com.client.graphics.panel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller panel for the shops. The server owns the catalogue and sends it
 * as one pipe-separated payload; this class only draws it and tracks the
 * selected item per tab.
 *
 * Stock below 0 draws "Unlimited"; price 0 draws "Free" and a price below 0
 * marks an item that is not for sale.
 */
public final class ShopPanel extends Panel {

   /**
    * The grid stride is CELL + GAP_X = 51, which the default grid writes as the literal 51; COLS *
    * 51 - GAP_X gives its 248 px scroll width.
    */
   private static final int CELL = 44, COLS = 5, GAP_X = 7;
   private static final int DW = 160;
   private static final int OP_BUY_1 = 78, OP_BUY_X = 53;
   private static final int OP_BUY_5 = 867, OP_VALUE = 632, OP_BUY_10 = 431;

   private String title = "", currency = "Coins";
   private long balance;
   /**
    * container is sent back with every game action, and tabBase + index is the button id reported
    * on a tab switch.
    */
   private int container, tabBase, tab;
   private boolean pointLayout;
   private String[] tabs = new String[0];

   /**
    * One parsed catalogue entry; owned stays -1 when the payload gives no owned field, which hides
    * the Owned line in point shops, while 1 draws Yes and any other non-negative value draws No.
    */
   private static final class Item {
      int id;
      long price, stock;
      String fx;
      int owned = -1;
   }

   private final List<Item> items = new ArrayList<>();
   /** Current selection per tab - survives leaving the tab and coming back. */
   private final Map<Integer, Integer> selected = new HashMap<>();
   public static final int ROOT = 64000;
   /**
    * Null means the point shop shows no Information tab.
    */
   private Info.Section[] info;
   /**
    * True while the point shop shows the info pages in place of the grid and detail pane.
    */
   boolean infoOpen;

   public ShopPanel() {
      super(ROOT);
   }

   @Override
   protected void receive(String raw) {
      // The -1 limit keeps trailing empty fields, so empty tab or item lists still occupy their
      // slots up to index 10.
      String[] t = raw.split("\\|", -1);
      // Both values are read before any field is overwritten, because comparing nextTab with the
      // old tab needs the previous value; a fresh open also clears selections and info, while a
      // tab change alone only resets the two grid scrolls.
      boolean shopOpened = "1".equals(t[10]);
      int nextTab = Integer.parseInt(t[5]);
      if (shopOpened) {
         selected.clear();
         infoOpen = false;
         resetScroll("info");
      }
      if (shopOpened || nextTab != tab) {
         resetScroll("grid");
         resetScroll("shop");
      }
      title = t[0];
      pointLayout = "point".equals(t[1]);
      currency = t[2];
      balance = Long.parseLong(t[3]);
      tabBase = Integer.parseInt(t[4]);
      tab = nextTab;
      // split on an empty string would yield one empty tab name, so an empty field is mapped to no
      // tabs.
      tabs = t[6].isEmpty() ? new String[0] : t[6].split("\\^", -1);
      // Any value other than the two known keys leaves info null.
      info = "prestige".equals(t[7]) ? InfoPages.PRESTIGE : "delve".equals(t[7]) ? InfoPages.DELVE : null;
      items.clear();
      if (!t[8].isEmpty()) {
         // Each item is id~price~stock with optional ~fx~owned; "995~0~-1" gives a free, unlimited
         // item with empty fx and owned -1. A malformed number throws out of receive with the
         // earlier fields already replaced and items partly refilled.
         for (String item : t[8].split("\\^", -1)) {
            String[] f = item.split("~", -1);
            Item i = new Item();
            i.id = Integer.parseInt(f[0]);
            i.price = Long.parseLong(f[1]);
            i.stock = Long.parseLong(f[2]);
            i.fx = f.length > 3 ? f[3] : "";
            i.owned = f.length > 4 && !f[4].isEmpty() ? Integer.parseInt(f[4]) : -1;
            items.add(i);
         }
      }
      container = Integer.parseInt(t[9]);
   }

   /** Persistent selection for the active tab as an index into the items
    *  list - the first item when nothing matches, -1 when the list is empty. */
   private int selection() {
      // Selection is stored by item id, not index, so it follows the item if the server reorders
      // the list; an id no longer present falls back to the first item.
      Integer chosen = selected.get(tab);
      if (chosen == null) return items.isEmpty() ? -1 : 0;
      for (int i = 0; i < items.size(); i++) if (items.get(i).id == chosen) return i;
      return items.isEmpty() ? -1 : 0;
   }

   /** Remembers the item at that index as the active tab's selection. */
   void select(int slot) { selected.put(tab, items.get(slot).id); }

   private void switchTab(int index) {
      infoOpen = false;
      resetScroll("grid");
      resetScroll("shop");
      // Scrolls reset at once, but tab itself is not changed here; it updates when the next
      // payload brings field 5, and re-clicking the current tab sends nothing.
      if (index != tab) PanelHost.button(tabBase + index);
   }

   private boolean coins() { return "Coins".equals(currency); }
   private String unit() { return coins() ? "coins" : currency; }

   /**
    * Abbreviated price, with K meaning thousand, M million, B billion and
    * T trillion.
    */
   private static String shortPrice(long value) {
      // Only gridPrice calls this, and only for prices of 0 or more, so zero becomes "Free" and
      // everything else goes to shortNumber.
      return value == 0 ? "Free" : shortNumber(value);
   }

   static String shortNumber(long value) {
      // Values below 10 000 print in full. Otherwise the loop moves up a suffix while the rounded
      // figure reaches 1000, capped at T: 12 345 gives 12.345 → "12.3K"; 999 950 gives 999.95 →
      // rounds to 1000, so it retries with M: 0.99995 → 1.0 → "1M".
      if (value < 10_000) return String.valueOf(value);
      final String[] suffixes = {"K", "M", "B", "T"};
      long divisor = 1_000;
      int suffix = 0;
      String rendered = shortUnit(value, divisor);
      while (suffix < suffixes.length - 1
            && Double.parseDouble(rendered) >= 1_000.0d) {
         suffix++;
         divisor *= 1_000L;
         rendered = shortUnit(value, divisor);
      }
      return rendered + suffixes[suffix];
   }

   private static String shortUnit(long value, long divisor) {
      // From 100 units up the figure is a whole number (150 000 / 1000 → "150"); below that one
      // decimal is kept and a trailing .0 dropped (2 000 000 / 1 000 000 → "2").
      double units = value / (double) divisor;
      if (units >= 100.0d) {
         return String.valueOf(Math.round(units));
      }
      double rounded = Math.round(units * 10.0d) / 10.0d;
      return rounded == Math.floor(rounded)
            ? String.valueOf((long) rounded)
            : String.valueOf(rounded);
   }

   @Override
   protected void draw(Ui u) {
      frame(u, title);
      if (pointLayout) drawPointShop(u);
      else drawDefault(u);
   }

   /** Ordinary shops: a tab strip above the grid / selected-item split. */
   private void drawDefault(Ui u) {
      // Body top when there are no tabs; otherwise it is pushed below every tab row.
      int content = 44;
      if (tabs.length > 0) {
         // At most seven tabs per row, extra tabs wrap into rows 21 px apart. With 10 tabs the row
         // is dense: width (458 - 12) / 7 = 63, two rows, so content = 45 + (16 / 7) * 21 = 87.
         // With 3 tabs the computed width 150 exceeds chipWidth 62, so the tabs shrink to 62 px
         // from x = 26.
         int shown = Math.min(7, tabs.length);
         boolean dense = tabs.length > 7;
         int tabGap = dense ? 2 : 4;
         int tabSheet = dense ? 10 : 12;
         int tabWidth = (458 - (shown - 1) * tabGap) / shown;
         int tabLeft = 26 + (458 - (tabWidth * shown + (shown - 1) * tabGap)) / 2;
         int chipWidth = 434 / 7;
         // A short single row uses fixed-width tabs from the left edge.
         if (!dense && tabWidth >= chipWidth) {
            tabWidth = chipWidth;
            tabSheet = 10;
            tabLeft = 26;
         }
         for (int i = 0; i < tabs.length; i++) {
            int tabX = tabLeft + (i % shown) * (tabWidth + tabGap);
            int tabY = 44 + (i / shown) * 21;
            u.tab(tabX, tabY, tabWidth, tabs[i], tab == i, u.hot("u" + i),
                  tabSheet, 0xE8A24A);
            // Copy of the loop index so each option lambda switches to its own tab.
            final int next = i;
            u.hit(tabX, tabY, tabWidth, 18).key("u" + i)
                  .option(tabs[i], () -> switchTab(next));
         }
         content = 45 + (tabs.length + shown - 1) / shown * 21;
      }
      drawShopBody(u, content);
   }

   /** The grid / selected-item split below the tab strip. */
   private void drawShopBody(Ui u, int top) {
      coins();
      // A row is the cell, the price line and 8 px; gridH rounds the space 288 - top down to whole
      // rows so no row is cut off mid-cell.
      int rowH = CELL + Ui.RSS.capHeight + 8, visibleH = 306 - top;
      int gridH = Math.floorDiv(288 - top, rowH) * rowH, clip = gridH - 5;
      int[] grid = u.panel("inner_tall", 26, top, 294, visibleH);
      // Centres the 276 px content inside the panel rectangle returned as x, y, width, height.
      int gx = grid[0] + 4 + Math.floorDiv(grid[2] - 276, 2);
      int gy = grid[1] + Math.floorDiv(grid[3] - clip, 2);
      // Ceiling division by COLS, e.g. 12 items make 3 rows.
      int contentH = ((items.size() + COLS - 1) / COLS) * rowH;
      // Computed once outside the lambda so the grid highlight and the detail pane agree on the
      // same item.
      final int idx = selection();
      int track = u.scrollArea("shop", gx, gy, COLS * 51 - GAP_X, gridH - 3, contentH - 3, () -> {
         for (int i = 0; i < items.size(); i++) {
            Item o = items.get(i);
            int ox = gx + (i % COLS) * 51, oy = gy + (i / COLS) * rowH;
            if (offscreen(oy, rowH, gy, clip + 2, scroll("shop"))) continue;
            cell(u, ox, oy, i == idx, u.hot("gg" + i));
            u.icon(o.id, 1, ox, oy, CELL, CELL, 1.0, "shop icon " + i);
            // Grey when not for sale, green when free, gold when the balance covers it, red
            // otherwise.
            int color = o.price < 0 ? 0x6F6252 : o.price == 0 ? 0x7FD86A
                  : balance >= o.price ? 0xF2C45A : 0xE0604A;
            String price = o.price < 0 ? "-" : gridPrice(o.price);
            u.text(Text.of(price, color), Ui.RSS, ox - 3, oy + CELL + 3, 50, Ui.RSS.capHeight, 1, "shop price " + i);
            String fee = o.price < 0 ? "not for sale"
                  : o.price == 0 ? "free" : Ui.fmt(o.price) + " " + unit() + " each";
            cellHit(u, ox, oy, Ui.RSS.capHeight + CELL + 3, i, o, "gg" + i, Names.of(o.id) + " - " + fee);
         }
      });
      u.scrollbar(grid[0] + grid[2] - 20, gy, clip, track, contentH - 5);

      // The detail panel, beside the grid, with its buy buttons.
      int[] detail = u.panel("inner_col", 324, top, DW, visibleH);
      // With no items the detail panel is drawn empty and nothing else follows.
      if (idx < 0) return;
      Item o = items.get(idx);
      int dx = detail[0] + 6, dw = detail[2] - 12;
      List<String> name = Ui.wrap(Names.of(o.id), Ui.TTL2, dw, 2);
      int nameH = Ui.TTL2.capHeight + 5;
      // Estimated stack height; when it exceeds the panel height minus 8, drop pulls the icon and
      // buttons up 4 px each and the stack is centred as 8 px shorter.
      int dy = name.size() * nameH + 89
            + Ui.RS.capHeight + 5 + Ui.RS.capHeight + 5
            + Ui.RS.capHeight + 50;
      int drop = dy > detail[3] - 8 ? 4 : 0;
      dy -= drop * 2;
      int stackTop = detail[1] + Math.floorDiv(detail[3] - dy, 2);
      u.header(detail[0] + 2, stackTop, detail[2] - 4, "Selected");
      int cellX = detail[0] + Math.floorDiv(detail[2] - CELL, 2);
      int cellY = stackTop + 22 - drop;
      boolean real = o.price >= 0;
      u.image("cell_glow_on", cellX, cellY);
      u.icon(o.id, 1, cellX, cellY, CELL, CELL, 1.0, "gsel icon");
      int y = cellY + CELL + 8;
      for (String line : name) {
         u.text(Text.of(line, 0xFFB83F), Ui.TTL2, dx, y, dw, Ui.TTL2.capHeight, 1, "gsel name");
         y += nameH;
      }
      rule(u, dx, y + 3, dw);
      y += 15;
      u.text(Text.of("Price", 0xB49A74), Ui.RS, dx, y, dw, Ui.RS.capHeight, 0, "gp l");
      u.text(Text.of(!real ? "Not for sale" : o.price == 0 ? "Free" : Ui.fmt(o.price),
            !real ? 0x6F6252 : o.price == 0 ? 0x7FD86A : 0xF2C45A),
            Ui.RS, dx, y, dw, Ui.RS.capHeight, 2, "gp v");
      y += Ui.RS.capHeight + 5;
      u.text(Text.of("You have", 0xB49A74), Ui.RS, dx, y, dw, Ui.RS.capHeight, 0, "gh l");
      u.text(Text.of(Ui.fmt(balance), real && balance < o.price ? 0xE0604A : 0xE9DCC0),
            Ui.RS, dx, y, dw, Ui.RS.capHeight, 2, "gh v");
      y += Ui.RS.capHeight + 5;
      u.text(Text.of("Stock", 0xB49A74), Ui.RS, dx, y, dw, Ui.RS.capHeight, 0, "gs l");
      u.text(Text.of(o.stock < 0 ? "Unlimited" : Ui.fmt(o.stock), 0xE9DCC0),
            Ui.RS, dx, y, dw, Ui.RS.capHeight, 2, "gs v");
      int btnY = y + Ui.RS.capHeight + 12 - drop;
      // Buy row - four 56-wide hits in a 2x2 grid, centred under the price/
      // stock lines, greyed out when the item is not for sale.
      int bw = 118, bx = detail[0] + Math.floorDiv(detail[2] - bw, 2);
      String[] labels = {"Buy 1", "Buy 5", "Buy 10", "Buy X"};
      int[] opcodes = {OP_BUY_1, OP_BUY_5, OP_BUY_10, OP_BUY_X};
      String ref = "@lre@" + Names.of(o.id);
      // Buttons sit 62 px apart horizontally and 22 px vertically, so b = 3 lands in column 1, row
      // 1.
      for (int b = 0; b < 4; b++) {
         int bx2 = bx + (b % 2) * 62, by2 = btnY + (b / 2) * 22;
         boolean off = !real;
         boolean hot = !off && u.hot("gb" + b);
         u.button("btn56", bx2, by2, 56, labels[b], hot, off);
         Hit hit = u.hit(bx2, by2, 56, 16).key("gb" + b);
         // Disabled buttons still get a keyed hit area but no tip or action.
         if (!off) hit.tip(labels[b]).game(labels[b], ref, opcodes[b], idx, container, o.id);
      }
      u.audit("gdetail stack", detail[0], detail[1], detail[2], detail[3],
            dx, stackTop, dw, btnY + 38 - stackTop, 1, 1);
   }

   private void cell(Ui u, int x, int y, boolean selected, boolean over) {
      u.image(selected ? "cell_glow_on" : "cell_glow_off", x, y);
      // Selected cells are already at full brightness; only unselected ones
      // brighten on hover.
      if (over && !selected) u.image("cell_glow_on", x, y, 0.5d);
   }

   /**
    * Item id and tab are captured at draw time, so Select stores under the tab shown when the menu
    * was built; not-for-sale items offer only Value.
    */
   private void cellHit(Ui u, int x, int y, int h, int i, Item o, String key, String tip) {
      String ref = "@lre@" + Names.of(o.id);
      int item = o.id;
      int tab = this.tab;
      Hit hit = u.hit(x, y, CELL, h).key(key).tip(tip).item(o.id)
            .option("Select", ref, () -> selected.put(tab, item));
      if (o.price < 0) hit.game("Value", ref, OP_VALUE, i, container, o.id);
      else {
         hit.game("Buy 1", ref, 78, i, container, o.id);
         hit.game("Buy 5", ref, OP_BUY_5, i, container, o.id);
         hit.game("Buy 10", ref, OP_BUY_10, i, container, o.id);
         hit.game("Buy X", ref, 53, i, container, o.id);
         hit.game("Value", ref, OP_VALUE, i, container, o.id);
      }
   }

   private static void rule(Ui u, int x, int y, int w) {
      // Stretches the sprite's full width by its 6 px height across w.
      u.image("rule_in", 0, 0, Sprites.get("rule_in").myWidth, 6, x, y, w, 6);
   }

   private static boolean offscreen(int y, int h, int top, int clip, int scroll) {
      // A row is skipped unless it overlaps the window from top + scroll to top + scroll + clip;
      // with top 100, scroll 50 and clip 150 a row at y 90 of height 52 ends at 142 ≤ 150 and is
      // skipped.
      return y + h <= top + scroll || y >= top + scroll + clip;
   }

   /**
    * Point shops: the tab strip with an optional Information tab, a
    * three-row item grid, the balance card and the selected item's detail
    * with a single Purchase button.
    */
   private void drawPointShop(Ui u) {
      // The Information tab, when present, comes after the server tabs; Math.max avoids division
      // by zero when there are neither, and the loop then draws nothing.
      int tabCount = tabs.length + (info != null ? 1 : 0);
      int tabW = Math.floorDiv(458 - 4 * (tabCount - 1), Math.max(1, tabCount)), y = 44;
      for (int t = 0; t < tabCount; t++) {
         int x = 26 + t * (tabW + 4);
         boolean infoTab = t == tabs.length;
         String label = infoTab ? "Information" : tabs[t];
         // Server tabs show as active only while info is closed.
         u.tab(x, y, tabW, label, infoTab ? infoOpen : !infoOpen && t == tab, u.hot("c" + t));
         int to = t;
         u.hit(x, y, tabW, 18).key("c" + t).option(label, () -> {
            // Opening info changes no tab and sends nothing to the server.
            if (infoTab) infoOpen = true;
            else switchTab(to);
         });
      }
      if (infoOpen) {
         Info.draw(u, info, 26, 66, 458, 240, "info");
         return;
      }

      int cellW = CELL + GAP_X, rowH = CELL + Ui.RSS.capHeight + 8;
      int cols = 5;
      // The point grid shows exactly three rows before scrolling.
      int gridW = cols * cellW - GAP_X, gridH = 3 * rowH, clip = gridH - 5;
      int[] grid = u.panel("inner_tall", 26, 66, 294, gridH + 26);
      int gx = grid[0] + 4 + Math.floorDiv(grid[2] - 276, 2), gy = grid[1] + 4;
      int contentH = ((items.size() + cols - 1) / cols) * rowH;
      int idx = selection();
      int track = u.scrollArea("grid", gx, gy, gridW, gridH - 3, contentH - 3, () -> {
         for (int i = 0; i < items.size(); i++) {
            Item o = items.get(i);
            int ox = gx + (i % cols) * cellW, oy = gy + (i / cols) * rowH;
            if (offscreen(oy, rowH, gy, clip + 2, scroll("grid"))) continue;
            cell(u, ox, oy, i == idx, u.hot("g" + i));
            u.icon(o.id, 1, ox, oy, CELL, CELL, 1.0, "g icon " + i);
            int color = o.price < 0 ? 0x6F6252 : o.price == 0 ? 0x7FD86A
                  : balance >= o.price ? 0xF2C45A : 0xE0604A;
            String price = o.price < 0 ? "-" : gridPrice(o.price);
            u.text(Text.of(price, color), Ui.RSS, ox - 3, oy + CELL + 3, 50, Ui.RSS.capHeight, 1,
                  "g price " + i);
            String fee = o.price < 0 ? "not for sale"
                  : o.price == 0 ? "free" : Ui.fmt(o.price) + " " + unit();
            cellHit(u, ox, oy, Ui.RSS.capHeight + CELL + 3, i, o, "g" + i, Names.of(o.id) + " - " + fee);
         }
      });
      u.scrollbar(grid[0] + grid[2] - 20, gy, clip, track, contentH - 5);
      // The balance card fills the space from below the grid down to y 306.
      int ay = gridH + 96, ah = 306 - ay;
      u.slice("card_brown", 26, ay, 294, ah);
      u.text(Text.of(currency, 0xB49A74), Ui.RS, 35, ay, 276, ah, 0,
            "pts label");
      u.text(Text.of(Ui.fmt(balance), 0xF2C45A), Ui.RSB, 35, ay, 276, ah,
            2, "pts value");
      // Point-shop detail - the selected item's icon, name, its effect text,
      // the Cost / You have (and Owned) lines and the one Purchase button.
      if (idx < 0) {
         u.panel("inner_col", 324, 66, DW, 240);
         return;
      }
      Item o = items.get(idx);
      int[] pane = u.panel("inner_col", 324, 66, DW, 240);
      int dx = pane[0] + 6, dw = pane[2] - 12;
      boolean real = o.price >= 0;
      // Free items are always buyable when for sale, since any balance is at least 0.
      boolean buy = real && balance >= o.price;
      List<String> name = Ui.wrap(Names.of(o.id), Ui.TTL2, dw, 2);
      List<String> story = Ui.wrap(o.fx, Ui.RSS, dw, 5);
      int nameH = Ui.TTL2.capHeight + 5, lineH = Ui.RSS.capHeight + 4;
      // The Owned line adds height only when the payload sent an owned value.
      int ownedLines = o.owned >= 0 ? Ui.RS.capHeight + 5 : 0;
      int dy = name.size() * nameH + 91
            + Ui.RS.capHeight + 5 + Ui.RS.capHeight + 28 + ownedLines;
      // drop is fixed from the full-length effect text before any re-wrap; the loop then never
      // goes below one line, so a very tall name can still overflow.
      int drop = dy + story.size() * lineH > pane[3] - 8 ? 4 : 0;
      // Re-wrap the effect text into fewer lines until the stack fits.
      for (int lines = story.size() - 1;
            lines > 0 && dy + story.size() * lineH - drop * 2 > pane[3] - 4; lines--)
         story = Ui.wrap(o.fx, Ui.RSS, dw, lines);
      int height = dy + story.size() * lineH - drop * 2;
      int top = pane[1] + Math.floorDiv(pane[3] - height, 2);
      u.header(pane[0] + 2, top, pane[2] - 4, "Selected");
      int cellY = top + 22 - drop;
      int cellX = pane[0] + Math.floorDiv(pane[2] - CELL, 2);
      u.image("cell_glow_on", cellX, cellY);
      u.icon(o.id, 1, cellX, cellY, CELL, CELL, 1.0, "sel icon");
      int y2 = cellY + CELL + 8;
      for (String line : name) {
         u.text(Text.of(line, 0xFFB83F), Ui.TTL2, dx, y2, dw, Ui.TTL2.capHeight, 1, "sel name");
         y2 += nameH;
      }
      y2 += 1;
      for (String line : story) {
         u.text(Text.of(line, 0xE9DCC0), Ui.RSS, dx, y2, dw, Ui.RSS.capHeight, 1, "sel fx");
         y2 += lineH;
      }
      rule(u, dx, y2 + 4, dw);
      y2 += 16;
      u.text(Text.of("Cost", 0xB49A74), Ui.RS, dx, y2, dw, Ui.RS.capHeight, 0, "cost l");
      u.text(Text.of(!real ? "Not for sale" : o.price == 0 ? "Free" : Ui.fmt(o.price),
            !real ? 0x6F6252 : o.price == 0 ? 0x7FD86A : buy ? 0xF2C45A : 0xE0604A),
            Ui.RS, dx, y2, dw, Ui.RS.capHeight, 2, "cost v");
      y2 += Ui.RS.capHeight + 5;
      u.text(Text.of("You have", 0xB49A74), Ui.RS, dx, y2, dw, Ui.RS.capHeight, 0, "have l");
      u.text(Text.of(Ui.fmt(balance), 0xE9DCC0),
            Ui.RS, dx, y2, dw, Ui.RS.capHeight, 2, "have v");
      if (o.owned >= 0) {
         y2 += Ui.RS.capHeight + 5;
         u.text(Text.of("Owned", 0xB49A74), Ui.RS, dx, y2, dw, Ui.RS.capHeight, 0, "owned l");
         u.text(Text.of(o.owned == 1 ? "Yes" : "No", o.owned == 1 ? 0x7FD86A : 0xE9DCC0),
               Ui.RS, dx, y2, dw, Ui.RS.capHeight, 2, "owned v");
      }
      int btnY = y2 + Ui.RS.capHeight + 12 - drop;
      int bx = pane[0] + Math.floorDiv(pane[2] - 112, 2);
      // The button is disabled unless buy holds, and only then is the Purchase action attached.
      String button = !real ? "Not for sale" : buy ? "Purchase" : "Not enough";
      u.button("btn112", bx, btnY, 112, button, u.hot("buy"), !buy);
      Hit hit = u.hit(bx, btnY, 112, 16).key("buy")
            .tip(!real ? "Your account mode can not buy this item."
                  : buy ? "Buy 1. It goes to your inventory."
                  : "You need " + Ui.fmt(o.price - balance) + " more " + unit() + ".");
      if (buy) hit.game("Purchase", "@lre@" + Names.of(o.id), OP_BUY_1, idx, container, o.id);
      u.audit("detail stack", pane[0], pane[1], pane[2], pane[3],
            dx, top, dw, btnY + 16 - top, 1, 1);
   }

   private static String gridPrice(long value) {
      // The full figure is kept unless it is wider than the 50 px price label under a cell, in
      // which case it is abbreviated.
      String full = value == 0 ? "Free" : Ui.fmt(value);
      return Ui.RSS.inkWidth(full) > 50 ? shortPrice(value) : full;
   }
}
