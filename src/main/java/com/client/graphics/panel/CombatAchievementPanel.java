package com.client.graphics.panel;

import com.client.Client;
import com.client.Sprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The combat achievements panel: a list of bosses by section, the three tasks
 * of the selected boss, and a view of the point rewards.
 */
public final class CombatAchievementPanel extends Panel {

	public static final int ROOT = 35900;

	private static final String CHECK_OFF = "/slayer interface/check 1";
	private static final String CHECK_ON = "/slayer interface/check 2";

	/** The section whose count is shown as completions rather than kills. */
	private static final String RAIDS = "Raids";

	private static final String[] TIER_NAMES = { "Easy", "Medium", "Hard" };
	/** Each tier's colour, also used for its pip on a boss row. */
	private static final int[] TIER_COLOURS = { 0xd0_844a, 0xc8_c8d0, 0xff_b83f };
	private static final int[] TIER_POINTS = { 1, 2, 3 };

	/**
	 * Phrases that may appear in a task's text, each with the rule it adds to
	 * that task's tip.
	 */
	private static final String[][] RULES = {
		{ "?:??", "this time is not set yet; it is set from 2 weeks of live "
			+ "kill times" },
		{ "collection log", "every item in the log, so Hard is done the moment "
			+ "the log is full" },
		{ "logs", "every item in each of these logs" },
		{ "50 times", "your kill count for this boss" },
		{ "Each moon", "one kill of each of the 3 moons" },
		{ "under",
			"from the first hit while the boss has full hitpoints to the kill; "
			+ "you must hit it while it still has full hitpoints" }
	};

	/** An extra line for rewards whose name alone does not explain them. */
	private static final Map<Integer, String> REWARD_INFO
		= new HashMap<>();

	static {
		REWARD_INFO.put(10935, "Rolls a kill drop table twice");
	}

	private final List<Boss> bosses = new ArrayList<>();

	private boolean hide;

	/**
	 * The selected boss's name, or null when there are no bosses.
	 */
	private String selected;

	/**
	 * When set, the next draw scrolls the list to the selection and clears it.
	 */
	private boolean jump;

	/** Whether the rewards view is showing, or the task list behind it. */
	private boolean rewards;

	/** Bit {@code n} set means reward {@code n} has been claimed. */
	private int claimed;

	/** The item and amount pairs of each reward. */
	private final List<int[]> rewardItems = new ArrayList<>();

	/**
	 * The points each reward needs, at the same index as rewardItems and the claimed bits.
	 */
	private final List<Integer> rewardNeeds = new ArrayList<>();

	public CombatAchievementPanel() {
		super(ROOT);
	}

	/**
	 * Reads the state the server sends, split by {@code |}: the hide setting,
	 * the claimed rewards as bits, the rewards as {@code need~item~amount...}
	 * joined by {@code ^}, then one {@code ^}-joined record per boss.
	 * <p>
	 * The hide setting and the selection are only reset when the panel is not
	 * already showing.
	 */
	@Override
	protected void receive(String payload) {

		// The -1 limit keeps trailing empty fields, so a payload whose boss list is empty still
		// yields the four fields this needs.
		String[] fields = payload.split("\\|", -1);
		if (fields.length < 4)
			return;

		// Counts as a fresh open when the panel is not the open interface, or when more than 1000
		// ms have passed since drawnAt; a server update to an open panel leaves the player's
		// choices alone.
		boolean firstOpen = Client.openInterfaceID != ROOT
			|| System.currentTimeMillis() - drawnAt > 1_000;
		if (firstOpen)
			hide = num(fields[0]) == 1;
		// Claimed bits are always replaced, even on an update to an open panel.
		claimed = num(fields[1]);

		rewardNeeds.clear();
		rewardItems.clear();
		for (String tier : fields[2].split("\\^", -1)) {
			String[] part = tier.split("~", -1);
			int need = num(part[0]);
			// A reward with a zero, negative or unreadable need is skipped, so rewardNeeds and
			// rewardItems always keep the same length and index.
			if (need <= 0)
				continue;
			// Rounds down to whole pairs: "10~a~b~c" has 4 parts, (4 - 1) / 2 * 2 = 2 slots, so
			// one pair and the trailing "c" is dropped.
			int[] pairs = new int[(part.length - 1) / 2 * 2];
			for (int i = 0; i < pairs.length / 2; i++) {
				pairs[i * 2] = num(part[1 + i * 2]);
				// A zero or unreadable amount shows as 1.
				pairs[i * 2 + 1] = Math.max(1, num(part[2 + i * 2]));
			}
			rewardNeeds.add(need);
			rewardItems.add(pairs);
		}

		bosses.clear();
		for (String record : fields[3].split("\\^", -1)) {
			String[] part = record.split("~", -1);
			// Also drops the empty record left by a trailing or empty boss list.
			if (part.length < 9 || part[1].trim().isEmpty())
				continue;
			// The & 7 keeps only the three tier bits, so bitCount is at most 3 and 0b111 means
			// every task is done. Kills are clamped to 0; a negative best time is kept and means
			// none.
			bosses.add(new Boss(part[0].trim(), part[1].trim(), num(part[2]),
				new String[] { part[3], part[4], part[5] }, num(part[6]) & 7,
				Math.max(0, num(part[7])), num(part[8])));
		}

		if (firstOpen) {
			// On first open select the first boss with a task left to do.
			rewards = false;
			selected = null;
			for (Boss boss : bosses) {
				if (boss.mask != 0b111) {
					selected = boss.name;
					break;
				}
			}
			// With every boss finished, the first one is selected instead.
			if (selected == null && !bosses.isEmpty())
				selected = bosses.get(0).name;
			// The list scrolls to the selection on the next draw.
			jump = true;
			return;
		}

		// Keep the selection across an update unless that boss has gone.
		if (find(selected) == null) {
			selected = bosses.isEmpty() ? null : bosses.get(0).name;
			jump = true;
		}
	}

	/** Selects a boss and scrolls the list to it. */
	void select(String boss) {
		this.selected = boss;
		jump = true;
	}

	/** Switches between the rewards view and the task list. */
	void showRewards(boolean rewards) {
		this.rewards = rewards;
	}

	/**
	 * Returns 0 for null, blank or non-numeric text, since both the trim and the parse failures
	 * are caught.
	 */
	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Does nothing when there is no client instance.
	 */
	private static void send(String action) {
		if (Client.instance != null)
			Client.instance.sendString(8, action);
	}

	private Boss find(String name) {
		if (name == null)
			return null;
		// With duplicate names, the first match wins.
		for (Boss boss : bosses)
			if (boss.name.equals(name))
				return boss;
		return null;
	}

	private int total() {
		return bosses.size() * 3;
	}

	private int maxPoints() {
		// 6 is 1 + 2 + 3, the sum of TIER_POINTS; it has to change with that table.
		return bosses.size() * 6;
	}

	private int tasksDone() {
		int done = 0;
		for (Boss boss : bosses)
			done += Integer.bitCount(boss.mask);
		return done;
	}

	private int points() {
		int points = 0;
		for (Boss boss : bosses)
			for (int tier = 0; tier < 3; tier++)
				if ((boss.mask >> tier & 1) == 1)
					points += TIER_POINTS[tier];
		return points;
	}

	/**
	 * The list rows: a heading per section, in the order sections first
	 * appear, followed by its bosses, leaving out finished bosses while they
	 * are hidden.
	 */
	private List<Entry> entries() {
		// A LinkedHashSet keeps sections in the order they first appear and lists each one once.
		Set<String> sections = new LinkedHashSet<>();
		for (Boss boss : bosses)
			sections.add(boss.section);
		List<Entry> entries = new ArrayList<>();
		for (String section : sections) {
			List<Boss> shown = new ArrayList<>();
			for (Boss boss : bosses)
				if (boss.section.equals(section) && (!hide || boss.mask != 0b111))
					shown.add(boss);
			// A section whose bosses are all hidden loses its heading too, and the count in a
			// heading is of shown bosses only.
			if (shown.isEmpty())
				continue;
			entries.add(new Entry(section + " (" + shown.size() + ")", null));
			for (Boss boss : shown)
				entries.add(new Entry(null, boss));
		}
		return entries;
	}

	/** Formats a best time for display. */
	private static String time(int ticks) {
		// For example, 7530 gives 75 s and (30 * 0.6) = 18, so "1:15:18"; 6000 gives "1:00", since
		// the third part is dropped when it is 0; 4500 gives "45:00".
		long seconds = ticks / 100;
		int tenths = (int) ((ticks % 100) * 0.6);
		long m = seconds / 60;
		if (m > 0) {
			long s = seconds - m * 60;
			return m + ":" + (tenths > 0 ? Ui.twoDigits(s) + ":" + Ui.twoDigits(tenths) : Ui.twoDigits(s));
		}
		return seconds + ":" + Ui.twoDigits(tenths);
	}

	/** Appends to a task the rules that its text refers to. */
	private static String tipFor(final String task) {
		// Matching is by case-sensitive substring, so one task can pick up several rules:
		// "collection logs" matches both "collection log" and "logs". The set drops repeated notes
		// and keeps RULES order.
		Set<String> notes = new LinkedHashSet<>();
		for (String[] rule : RULES)
			if (task.contains(rule[0]))
				notes.add(rule[1]);
		return task + (notes.isEmpty() ? "" : ": " + String.join("; ", notes) + ".");
	}

	// ------------------------------------------------------------------ draw

	@Override
	protected void draw(final Ui ui) {

		frame(ui, "Combat Achievements");

		if (rewards) {
			drawRewards(ui);
			footer(ui, true);
			return;
		}

		list(ui);
		detail(ui);
		footer(ui, false);
	}

	// ------------------------------------------------------------------ list

	private void list(final Ui ui) {

		int[] box = ui.panel("inner_tall", 26, 44, 190, 222);
		// Leaves 18 px on the right for the scrollbar drawn at box[0] + box[2] - 16.
		int sbW = box[2] - 18;

		// The hide toggle sits in a strip above the list.
		final int headerH = 18;
		Sprite boxSprite = Sprites.get(hide ? CHECK_ON : CHECK_OFF);
		int boxY = box[1] + Math.floorDiv(headerH - boxSprite.myHeight, 2);
		ui.image(hide ? CHECK_ON : CHECK_OFF, box[0] + 4, boxY);
		ui.audit("hide box", box[0] + 4, box[1], boxSprite.myWidth, headerH,
			box[0] + 4, boxY, boxSprite.myWidth, boxSprite.myHeight, 0, 1);
		Text label = Text.of("Hide completed", ui.hot("hide") ? 0xf4_ecdc : 0xe9_dcc0);
		ui.text(label, Ui.RS, box[0] + 4 + boxSprite.myWidth + 6, box[1],
			sbW - boxSprite.myWidth - 10, headerH, 0, "hide label");
		ui.hit(box[0], box[1], box[2], headerH).key("hide")
			.tip(hide ? "Show bosses with all 3 tasks done again"
				: "Hide bosses with all 3 tasks done")
			.option(hide ? "Show completed" : "Hide completed", () -> {
				hide = !hide;
				// Rows appear or vanish, so the list scrolls to the selection again.
				jump = true;
				send("ca:hide|" + (hide ? 1 : 0));
			});
		ui.hline(box[0], box[1] + headerH, box[2], 0x3a_3127);

		List<Entry> entries = entries();

		// Row offsets are laid out once and shared by the jump and the draw.
		int gap = 0;
		int[] tops = new int[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			tops[i] = gap;
			// Headings are 18 px and boss rows 36 px; gap ends as the total content height used by
			// the scroll area and the scrollbar.
			gap += entries.get(i).header != null ? 18 : 36;
		}
		// The 18 px strip plus 2 px for the rule under it.
		final int listY = box[1] + 20;
		final int listH = box[3] - 20;

		if (jump) {
			int index = -1;
			for (int i = 0; i < entries.size(); i++)
				if (entries.get(i).boss != null
					&& entries.get(i).boss.name.equals(selected)) {
					index = i;
					break;
				}
			// Puts the selected row 54 px below the top, clamped at 0; when it is hidden or
			// absent, scrolls to the top.
			jumpScroll("list", index < 0 ? 0 : Math.max(0, tops[index] - 54));
			jump = false;
		}

		int shown = ui.scrollArea("list", box[0], listY, sbW, listH, gap,
			() -> {

				int stripe = 0;
				for (int i = 0; i < entries.size(); i++) {
					Entry entry = entries.get(i);
					int top = listY + tops[i];

					if (entry.header != null) {
						ui.header(box[0], top + 2, sbW, entry.header);
						// Each section's striping starts from the same shade.
						stripe = 0;
						continue;
					}

					Boss boss = entry.boss;
					boolean chosen = boss.name.equals(selected);
					String key = "r" + boss.name;
					int fill = chosen ? 0x3d_3224
						: ui.hot(key) ? 0x30_281e
						: stripe++ % 2 == 1 ? 0x2b_241b : 0x24_1e17;

					ui.fill(box[0], top, sbW, 36, fill);
					if (chosen)
						ui.fill(box[0], top, 2, 36, 0xe8_a24a);

					int px = box[0] + 4;
					ui.icon(boss.icon, 1, px, top, 32, 36, 1.0, "ico " + boss.name);

					int tx = box[0] + 40;
					int tw = sbW - 44;
					// Name, a 6 px gap and the 8 px pips: capHeight + 6 + 8.
					int lineH = Ui.RS.capHeight + 14;
					int ty = top + Math.floorDiv(36 - lineH, 2);
					ui.text(Text.of(Ui.fit(boss.name, Ui.RS, tw), chosen ? 0xe8_a24a
							: boss.mask == 0b111 ? 0x7f_d86a : 0xe9_dcc0), Ui.RS,
						tx, ty, tw, Ui.RS.capHeight, 0, "name " + boss.name);
					pips(ui, tx, ty + Ui.RS.capHeight + 6, boss.mask);
					ui.audit("row " + boss.name, tx, top, tw, 36, tx, ty, tw,
						lineH, 0, 1);

					ui.hit(box[0], top, sbW, 36).key(key)
						.tip(boss.name + ": " + Integer.bitCount(boss.mask)
							+ "/3 done")
						.option("Select", "@lre@" + boss.name,
							() -> selected = boss.name);
				}
			});

		ui.scrollbar(box[0] + box[2] - 16, listY, listH, shown, gap);
	}

	/**
	 * Draws one square per tier, filled in the tier's colour when that tier is
	 * done.
	 */
	private static void pips(final Ui ui, final int x, final int y, final int mask) {
		// An 8 px square plus a 3 px gap.
		int step = 11;
		for (int tier = 0; tier < 3; tier++) {
			boolean done = (mask >> tier & 1) == 1;
			ui.rect(x + tier * step, y, 8, 8,
				done ? TIER_COLOURS[tier] : 0x3a_3127,
				done ? 0x19_1410 : 0x12_0e0b);
		}
	}

	// ---------------------------------------------------------------- detail

	private void detail(final Ui ui) {

		int[] box = ui.panel("inner_tall", 220, 44, 264, 222);
		Boss boss = find(selected);
		// With no selection, only the empty panel is drawn.
		if (boss == null)
			return;

		int mask = boss.mask;
		int pad = 4;

		ui.well(box[0], box[1], 34, 34);
		ui.icon(boss.icon, 1, box[0] + 1, box[1] + 1, 32, 32, 1.0, "sel icon");
		int tx = box[0] + 34 + 8;
		int tw = box[2] - 34 - 8;
		// Name, a 6 px gap and the sub line, centred against the 34 px icon well.
		int block = Ui.RSB.capHeight + 6 + Ui.RSS.capHeight;
		int ty = box[1] + Math.floorDiv(34 - block, 2);

		ui.text(Text.of(boss.name, 0xe8_a24a), Ui.RSB, tx, ty, tw,
			Ui.RSB.capHeight, 0, "sel name");

		// The section, the kill count and the best time, under the name.
		Text sub = Text.of(boss.section + "   ", 0x6f_6252)
			.add(RAIDS.equals(boss.section) ? "Completions " : "Kills ", 0xb4_9a74)
			.add(Ui.fmt(boss.kills), 0xf2_c45a);
		if (boss.bestTicks >= 0)
			sub.add("   Best ", 0xb4_9a74).add(time(boss.bestTicks), 0xf2_c45a);
		ui.text(sub, Ui.RSS, tx, ty + Ui.RSB.capHeight + 6, tw,
			Ui.RSS.capHeight, 0, "sel sub");
		ui.audit("sel head", tx, box[1], tw, 34, tx, ty, tw, block, 0, 1);

		int sub_ = 40;
		int rowY = box[1] + sub_;
		// The height under the 37 px rule is split into three tier rows; the floor leaves any
		// remainder below the last row.
		int rowH = Math.floorDiv(box[1] + box[3] - rowY, 3);
		ui.hline(box[0], box[1] + 37, box[2], 0x3a_3127);

		for (int tier = 0; tier < 3; tier++) {
			int top = rowY + rowH * tier;
			boolean done = (mask >> tier & 1) == 1;
			String key = "task" + tier;
			String task = boss.tasks[tier];

			ui.fill(box[0], top, box[2], rowH, ui.hot(key) ? 0x30_281e
				: tier % 2 == 1 ? 0x2b_241b : 0x24_1e17);

			String label = TIER_NAMES[tier];
			ui.text(Text.of(label, TIER_COLOURS[tier]), Ui.RSB, box[0] + pad + 2,
				top, 50, rowH, 0, "tier " + label);

			// The status column on the right, the task text between it and
			// the tier name.
			int scW = 54;
			int scX = box[0] + box[2] - scW - 4;
			int bx = box[0] + pad + 56;
			int bw = scX - bx - 6;

			List<String> lines = Ui.wrap(task, Ui.RS, bw);
			// An overflowing task is only flagged to the audit; it is still drawn and may spill
			// out of its row.
			if (lines.size() > 3 || lines.size() * Ui.RS.capHeight
				+ (lines.size() - 1) * 5 > rowH - 4)
				ui.audit("OVERFLOW " + task, 0, 0, 0, 0, 1, 1, 5, 5, 0, 1);
			int taskH = lines.size() * Ui.RS.capHeight + (lines.size() - 1) * 5;
			int ly = top + Math.floorDiv(rowH - taskH, 2);
			for (int i = 0; i < lines.size(); i++)
				ui.text(Text.of(lines.get(i), 0xe9_dcc0), Ui.RS, bx,
					ly + (Ui.RS.capHeight + 5) * i, bw, Ui.RS.capHeight, 0, 3,
					true, "task " + lines.get(i));
			ui.audit("taskblk " + label, bx, top, bw, rowH, bx, ly, bw, taskH, 0, 1);

			int points = TIER_POINTS[tier];
			int st = Ui.RSS.capHeight + 5 + Ui.RSS.capHeight;
			int sty = top + Math.floorDiv(rowH - st, 2);
			ui.text(Text.of(done ? "Done" : "Not done", done ? 0x7f_d86a : 0x6f_6252),
				Ui.RSS, scX, sty, scW, Ui.RSS.capHeight, 2, "st " + label);
			// Only Easy, worth 1, uses the singular.
			ui.text(Text.of("+" + points + (points > 1 ? " points" : " point"),
					done ? 0x6f_6252 : 0xf2_c45a), Ui.RSS, scX,
				sty + Ui.RSS.capHeight + 5, scW, Ui.RSS.capHeight, 2,
				"pt " + label);
			ui.audit("stblk " + label, scX, top, scW, rowH, scX, sty, scW, st, 2, 1);

			// The tip adds the rules that the task's text refers to.
			ui.hit(box[0], top, box[2], rowH).key(key)
				.tip(label + " - " + tipFor(task));
		}
	}

	// ---------------------------------------------------------------- footer

	private void footer(final Ui ui, final boolean back) {

		int fTop = 270;
		int fDepth = 36;

		int points = points();
		int max = maxPoints();

		// The left block: the heading, the points bar and the score.
		Text head = Text.of("Points", 0xe8_a24a);
		int headW = Ui.RSB.inkWidth("Points");
		ui.text(head, Ui.RSB, 28, fTop, headW, fDepth, 0, "pts l");

		int barX = 28 + headW + 10;
		int barW = 158;
		int mid = Math.floorDiv(20, 2) + fTop;
		// With no bosses max is 0, and the bar shows empty rather than dividing by zero.
		ui.bar(barX, mid, 150, max > 0 ? (double) points / max : 0);

		String score = points + " / " + max;
		int scoreW = Ui.RSB.inkWidth(score);
		ui.text(Text.of(score, 0xf2_c45a), Ui.RSB, barX + barW,
			fTop, scoreW, fDepth, 0, "pts v");
		// The first reward not yet reached, or the maximum once all are.
		int next = max;
		for (int need : rewardNeeds)
			if (need > points) {
				next = need;
				break;
			}
		ui.hit(barX, mid, barW + scoreW, 16)
			.tip("Easy = 1, Medium = 2, Hard = 3 points. Next reward at "
				+ next + " points.");

		int right = fTop + Math.floorDiv(20, 2);
		int done = tasksDone();
		int all = total();

		int chW = Ui.RS.inkWidth("Tasks ");
		int remW = Ui.RSB.inkWidth(done + "/" + all);
		int rightW = chW + 4 + remW;
		// Right-aligns the block so it ends at x 380: bgX + chW + 4 + remW.
		int bgX = 376 - chW - remW;
		ui.text(Text.of("Tasks", 0xb4_9a74), Ui.RS, bgX, fTop, chW, fDepth, 0,
			"tasks l");
		ui.text(Text.of(done + "/" + all, 0xf2_c45a), Ui.RSB, bgX + chW + 4, fTop,
			remW, fDepth, 0, "tasks v");

		// One tip over both the label and the count.
		ui.hit(bgX, fTop, rightW, fDepth).tip(done + " of " + all + " combat "
			+ "tasks done");

		ui.smallButton("btn90", 394, right, 90,
			back ? "Back" : "Rewards", "rew", back ? "Back to the tasks"
				: "See the point rewards", false, () -> rewards = !back);
	}

	// --------------------------------------------------------------- rewards

	private void drawRewards(final Ui ui) {

		int[] box = ui.panel("inner_tall", 26, 44, 458, 222);

		int slots = rewardNeeds.size();
		// With no rewards, the panel is drawn empty.
		if (slots == 0)
			return;

		int points = points();
		int max = maxPoints();
		// Exact division across the whole height, with the remainder split
		// between the two ends so the stack sits in the middle.
		int rowH = Math.floorDiv(box[3], slots);
		int pad = 8;
		// For example, a height of 222 with 4 rewards gives rows of 55 px, and the 2 px left over
		// puts the first row 1 px down.
		final int rowsY = box[1] + Math.floorDiv(box[3] - rowH * slots, 2);

		for (int i = 0; i < slots; i++) {

			int need = rewardNeeds.get(i);
			int top = rowsY + i * rowH;
			int[] items = rewardItems.get(i);

			boolean got = points >= need;
			// Bit i of claimed belongs to the reward at index i of rewardNeeds.
			boolean taken = (claimed >> i & 1) == 1;
			String key = "rw" + i;
			ui.fill(box[0], top, box[2], rowH, ui.hot(key) ? 0x30_281e
				: i % 2 == 1 ? 0x2b_241b : 0x24_1e17);

			// The left block: the points needed and their share of all points.
			int lineH = Ui.RSB.capHeight + 6 + Ui.RSS.capHeight;
			int ly = top + Math.floorDiv(rowH - lineH, 2);
			// For example, a need of 30 out of 60 possible points shows as 50%.
			long pct = max > 0 ? Math.round((double) need / max * 100.0) : 0L;
			Text head = Text.of(need + " points", got ? 0x7f_d86a : 0xe8_a24a);
			ui.text(head, Ui.RSB, box[0] + pad, ly, 96, Ui.RSB.capHeight, 0,
				"rw need " + i);
			Text share = Text.of(pct + "% of all points", 0xb4_9a74);
			ui.text(share, Ui.RSS, box[0] + pad, ly + Ui.RSB.capHeight + 6, 96,
				Ui.RSS.capHeight, 0, "rw pct " + i);
			ui.audit("rw l " + i, box[0] + pad, top, 96, rowH, box[0] + pad,
				ly, 96, lineH, 0, 1);

			// Up to three reward items, each in a well.
			int ix = box[0] + 108;
			// At most three items are drawn; further pairs are ignored.
			int shown = Math.min(3, items.length / 2);
			List<String> names = new ArrayList<>();
			for (int j = 0; j < shown; j++) {
				int iw = 34;
				int x = ix + j * 40;
				int iy = top + Math.floorDiv(rowH - iw, 2);
				ui.well(x, iy, iw, iw);
				ui.icon(items[j * 2], items[j * 2 + 1], x + 1, iy + 1,
					iw - 2, iw - 2, 1.0, "rw icon " + i + j);
				ui.hit(x, iy, iw, iw)
					.tip(Ui.fmt(items[j * 2 + 1]) + " x "
						+ Names.of(items[j * 2]))
					.item(items[j * 2]);
				// An amount of 1 shows the name alone.
				names.add(items[j * 2 + 1] > 1
					? Ui.fmt(items[j * 2 + 1]) + " x " + Names.of(items[j * 2])
					: Names.of(items[j * 2]));
			}

			// A single reward gets a second line explaining it where one is
			// known.
			boolean more = names.size() > 1;
			if (names.size() == 1 && REWARD_INFO.containsKey(items[0]))
				names.add(REWARD_INFO.get(items[0]));
			int infoX = box[0] + 234;
			int bx = box[0] + box[2] - 62;
			int infoW = bx - infoX - 8;
			if (!names.isEmpty()) {
				// The first line uses RS; each further line adds an RSS line and a 5 px gap.
				int nameH = Ui.RS.capHeight + (names.size() - 1) * (Ui.RSS.capHeight + 5);
				int ny = top + Math.floorDiv(rowH - nameH, 2);
				Text nm = Text.of(Ui.fit(names.get(0), Ui.RS, infoW), 0xe9_dcc0);
				ui.text(nm, Ui.RS, infoX, ny, infoW, Ui.RS.capHeight, 0,
					3, true, "rw t " + i);
				for (int k = 1; k < names.size(); k++)
					ui.text(Text.of(Ui.fit(names.get(k), Ui.RSS, infoW),
							more ? 0xf2_c45a : 0xb4_9a74), Ui.RSS, infoX,
						ny + Ui.RS.capHeight + 5 + (Ui.RSS.capHeight + 5) * (k - 1),
						infoW, Ui.RSS.capHeight, 0, 3, true, "rw s " + i
							+ (k - 1));
				ui.audit("rw text " + i, infoX, top, infoW, rowH, infoX, ny,
					infoW, nameH, 0, 1);
			}

			int by = top + Math.floorDiv(rowH - 16, 2);
			boolean active = got && !taken;
			String label = taken ? "Claimed" : "Claim";
			String tip = taken ? "You claimed this reward"
				: got ? "Claim this reward" : "Reach " + need + " points to claim";
			// The effectively final copy lets the lambda capture the row index sent to the server.
			int index = i;
			// The button is disabled until the points are reached and again once the reward is
			// claimed.
			ui.smallButton("btn56", bx, by, 56, label, key, tip, !active,
				() -> send("ca:claim|" + index));
		}
	}

	// --------------------------------------------------------------- content

	/** A row, or the heading that introduces one. Exactly one is set. */
	private static final class Entry {

		final String header;

		final Boss boss;

		Entry(final String header, final Boss boss) {
			this.header = header;
			this.boss = boss;
		}
	}

	/**
	 * One boss as read from a record: tasks holds the Easy, Medium and Hard texts at the indexes
	 * of TIER_NAMES.
	 */
	private static final class Boss {

		final String section;

		final String name;

		final int icon;

		final String[] tasks;

		/** Bit {@code n} set means tier {@code n} is done. */
		final int mask;

		/** The kill count, or completions for a raid. */
		final int kills;

		/** The best time, negative when there is none. */
		final int bestTicks;

		Boss(final String section, final String name, final int icon, final String[] tasks,
			final int mask,
			final int kills, final int bestTicks) {
			this.section = section;
			this.name = name;
			this.icon = icon;
			this.tasks = tasks;
			this.mask = mask;
			this.kills = kills;
			this.bestTicks = bestTicks;
		}
	}
}
