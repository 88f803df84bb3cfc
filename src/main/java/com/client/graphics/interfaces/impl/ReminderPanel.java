package com.client.graphics.interfaces.impl;

import com.client.Sprite;
import com.client.TextDrawingArea;
import com.client.graphics.interfaces.RSInterface;

/**
 * The reminder panel tree: a frame, close button, day and week timers, a daily and a weekly scroll
 * column of reminder rows, and a single claimable lamp slot.
 */
public final class ReminderPanel {

	public static final int ID = 47600;
	public static final int PANEL = 47601;
	public static final int HUB_TILE = 47602;
	public static final int CLOSE = 47603;
	public static final int DAY_TIMER = 47604;
	public static final int WEEK_TIMER = 47605;
	public static final int DAILY_SCROLL = 47606;
	public static final int WEEKLY_SCROLL = 47607;
	/**
	 * Each row takes an 8-id block, so daily rows span 47610 to 47673 and the weekly base at 47680
	 * does not overlap them.
	 */
	public static final int DAILY_ROW_BASE = 47610;
	public static final int WEEKLY_ROW_BASE = 47680;

	/**
	 * Weekly rows end at 47743, just below the lamp ids that start here.
	 */
	public static final int LAMP_BORDER = 47750;
	public static final int LAMP_FILL = 47751;
	public static final int LAMP_ITEM = 47752;
	public static final int LAMP_DONE = 47753;
	public static final int LAMP_BUTTON = 47754;

	/** Row children per block: 0 hover, 1 icon, 2 mark, 3 title, 4 status, 5 detail (weekly only). */
	public static final int ROW_STRIDE = 8;
	public static final int ROWS = 8;

	private static final String DIR = "Interfaces/reminders";
	private static final String[] ICONS = { "icon_login", "icon_vote", "icon_tasks", "icon_warden",
			"icon_merchant", "icon_chest", "icon_ember", "icon_generic" };
	private static final String[] MARKS = { "mark_done", "mark_ready", "mark_locked" };

	private static final int LAMP_X = 434, LAMP_Y = 38, LAMP_SIZE = 44;

	private static final int TITLE_COLOR = 0xDCBC81;
	private static final int TIMER_COLOR = 0xDCBC81;
	private static final int STATUS_COLOR = 0xE0D8C0;
	private static final int DETAIL_COLOR = 0xA59D89;

	private ReminderPanel() {
	}

	/** Builds the panel. */
	public static void build(TextDrawingArea[] font) {
		RSInterface panel = RSInterface.addInterface(ID);
		// Must equal the eleven child indices, 0 to 10, set below.
		panel.totalChildren(11);

		// Panel frame sprite.
		RSInterface.addNamedSprite(PANEL, DIR, "panel", true);

		// Close button top-right.
		Interfaces.hoverHotspot(CLOSE, DIR, "close", "Close");

		timerText(DAY_TIMER, font);
		timerText(WEEK_TIMER, font);
		column(DAILY_SCROLL, DAILY_ROW_BASE, "row_daily", 37, 40, 3, 9, false, font);
		column(WEEKLY_SCROLL, WEEKLY_ROW_BASE, "row_weekly", 49, 53, 9, 15, true, font);
		lampSlot();

		// Static order = z order.
		panel.child(0, PANEL, 4, 15);
		panel.child(1, CLOSE, 485, 18);
		panel.child(2, DAY_TIMER, 191, 59);
		panel.child(3, WEEK_TIMER, 191, 75);
		panel.child(4, DAILY_SCROLL, 29, 129);
		panel.child(5, WEEKLY_SCROLL, 267, 129);
		// The fill is 2 px smaller and placed 1 px further in, so the border shows as a 1 px
		// outline around it.
		panel.child(6, LAMP_BORDER, LAMP_X + 4, LAMP_Y + 15);
		panel.child(7, LAMP_FILL, LAMP_X + 5, LAMP_Y + 16);
		panel.child(8, LAMP_ITEM, LAMP_X + 10, LAMP_Y + 21);
		panel.child(9, LAMP_DONE, LAMP_X + 17, LAMP_Y + 28);
		// The claim button lies on top of the whole slot.
		panel.child(10, LAMP_BUTTON, LAMP_X + 4, LAMP_Y + 15);
	}

	/** The lamp slot: border, fill, item, done mark and a claim button. */
	private static void lampSlot() {
		RSInterface.addRectangle(LAMP_BORDER, LAMP_SIZE, LAMP_SIZE, 0x000000, 0, true);
		RSInterface.addRectangle(LAMP_FILL, LAMP_SIZE - 2, LAMP_SIZE - 2, 0x2B241B, 0, true);

		RSInterface.addItemContainer(LAMP_ITEM, 1, 1, 0, 0, false);
		RSInterface.addNamedSprite(LAMP_DONE, DIR, "mark_done", true);

		// Claim button with blank sprites covering the slot.
		RSInterface lamp = RSInterface.addInterface(LAMP_BUTTON);
		lamp.type = 11;
		lamp.atActionType = 1;
		lamp.tooltip = "Claim";
		lamp.tooltipFromServer = true;
		lamp.sprite1 = new Sprite(LAMP_SIZE, LAMP_SIZE);
		lamp.sprite2 = new Sprite(LAMP_SIZE, LAMP_SIZE);
		lamp.enabledAltSprite = lamp.sprite2;
		lamp.disabledAltSprite = lamp.sprite1;
		lamp.active = true;
		lamp.spriteOpacity = 255;
		// The size matches the border, and the button is placed at the border's offset, so the
		// whole slot is clickable.
		lamp.width = LAMP_SIZE;
		lamp.height = LAMP_SIZE;
	}

	private static void timerText(int id, TextDrawingArea[] font) {
		// This call creates the cache entry that the next line re-types, so it must come first.
		Interfaces.addText(id, "", font, 0, TIMER_COLOR, false, true);
		// The text widget is re-typed as a timer (type 22).
		RSInterface.interfaceCache[id].type = 22;
	}

	/**
	 * One scroll column: a 200x157 container holding {@link #ROWS} rows, stacked at {@code rowStride} pitch.
	 */
	private static void column(int scrollId, int rowBase, String prefix, int rowHeight, int rowStride,
			int iconY, int markY, boolean detail, TextDrawingArea[] font) {
		// Scroll height covers every row stride, less the gap under the last row, and never drops below 158.
		RSInterface scroll = RSInterface.addInterfaceContainer(scrollId, 200, 157,
				Math.max(158, rowStride * ROWS - (rowStride - rowHeight)));
		// Worked scroll heights: daily is 40 * 8 - 3 = 317 and weekly is 53 * 8 - 4 = 420, both
		// above the 158 floor.
		scroll.totalChildren(ROWS);
		for (int i = 0; i < ROWS; i++) {
			// The row id is the row container; ids row+1 to row+6 hold its children, so each block
			// uses 7 of its 8 ids.
			int row = rowBase + i * ROW_STRIDE;
			RSInterface r = RSInterface.addInterface(row);
			r.width = 200;
			r.height = rowHeight;
			// Must match the children set below, since the detail text exists as child 5 only when
			// detail is true.
			r.totalChildren(detail ? 6 : 5);

			int hover = row + 1;
			RSInterface.addNamedHoverSprites(hover, "Open", DIR, true, prefix + "_off", prefix + "_on");
			RSInterface.interfaceCache[hover].tooltipFromServer = true;
			int icon = row + 2;
			RSInterface.addNamedSprites(icon, DIR, true, ICONS);
			int mark = row + 3;
			RSInterface.addNamedSprites(mark, DIR, true, MARKS);
			int title = row + 4;
			Interfaces.addText(title, "", font, 0, TITLE_COLOR, false, true);
			int status = row + 5;
			Interfaces.addText(status, "", font, 0, STATUS_COLOR, false, true);

			r.child(0, hover, 0, 0);
			r.child(1, icon, 6, iconY);
			r.child(2, mark, 176, markY);
			r.child(3, title, 43, 4);
			r.child(4, status, 43, 18);
			if (detail) {
				int det = row + 6;
				Interfaces.addText(det, "", font, 0, DETAIL_COLOR, false, true);
				r.child(5, det, 43, 31);
			}
			// Rows sit rowStride apart, which leaves rowStride - rowHeight px between them: 3 in
			// the daily column and 4 in the weekly.
			scroll.child(i, row, 0, i * rowStride);
		}
	}
}
