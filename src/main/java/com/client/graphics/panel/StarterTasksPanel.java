package com.client.graphics.panel;

import com.client.Client;

import java.util.ArrayList;
import java.util.List;

/**
 * Starter Tasks - a checklist in two chapters.
 *
 * <p>Chapter 2 stays locked until every Chapter 1 task is done. Each chapter
 * pays out a reward every two tasks, and every reward is one click.
 *
 * <p>This panel draws what the server reports and holds no state of its own
 * beyond the chapter and row in front.
 */
public final class StarterTasksPanel extends Panel {

	public static final int ROOT = 57840;

	private static final int PITCH = 38;
	private static final int RY = 213;
	private static final int RH = 36;

	private static final int TAB_W = 112;
	private static final int TAB_PITCH = 116;

	private static final int LX = 22;
	private static final int LY = 57;
	private static final int LW = 252;
	private static final int LH = 150;

	private static final int DX = 296;
	private static final int DW = 194;

	private static final int CELL = 36;

	private static final int VIS = 4;

	private static final int GLOW = 0xF2C45A;

	private static final String LOCK = "/clanboss/locked";

	private static final String CHECK = "/slayer interface/check 2";

	private static final int BOX_BG = 0x1D150E;
	private static final int BOX_LINE = 0x4D3A26;

	private static final int BOX_SEL = 0xC79A4A;

	private static final String KEY = "list";

	private final Chapter[] chapters = new Chapter[] { new Chapter(), new Chapter() };

	/** The chapter in front. */
	private int chapter;

	/** Highlighted row in it. */
	private int selected;

	/** Set when the list should scroll to the selected row on the next draw. */
	private boolean jump;

	private boolean unlocked;

	public StarterTasksPanel() {
		super(ROOT);
	}

	@Override
	protected void receive(String data) {
		// The -1 limit keeps trailing empty fields. Field 0 is the unlock flag, 1-2 the claimed
		// masks, 3-4 the task rows and 5-6 the reward rows, each pair in chapter order.
		String[] f = data.split("\\|", -1);
		// A short message is ignored whole and the previous state stays.
		if (f.length < 7) {
			return;
		}

		// Only a fresh open resets chapter and selection. Updates that arrive while the panel is
		// in view keep the player's place.
		boolean fresh = Client.openInterfaceID != ROOT
				|| System.currentTimeMillis() - drawnAt > 1_000;

		unlocked = num(f[0]) == 1;
		for (int c = 0; c < 2; c++) {
			Chapter ch = chapters[c];

			// Bitmask: bit i set means reward i is claimed.
			ch.claimed = (int) num(f[1 + c]);

			ch.tasks.clear();
			for (String row : f[3 + c].split("\\^", -1)) {
				// ~ splits the six fields; rows without a name are skipped.
				String[] e = row.split("~", -1);
				if (e.length < 6 || e[0].trim().isEmpty()) {
					continue;
				}
				Task t = new Task();
				t.name = e[0];
				t.req = e[1];
				t.icon = (int) num(e[2]);
				// Target is at least 1, so progress / target never divides by zero.
				t.target = Math.max(1, num(e[3]));
				t.progress = Math.max(0, num(e[4]));
				t.go = e[5].trim();
				ch.tasks.add(t);
			}

			ch.rewards.clear();
			for (String row : f[5 + c].split("\\^", -1)) {
				String[] e = row.split("~", -1);
				// Rows with a zero, negative or unparseable item id are dropped. The amount is at
				// least 1.
				if (e.length < 2 || num(e[0]) <= 0) {
					continue;
				}
				ch.rewards.add(new int[] { (int) num(e[0]), (int) Math.max(1, num(e[1])) });
			}
		}

		if (fresh) {
			// Chapter 2 once it is unlocked and Chapter 1 is complete, else
			// Chapter 1.
			chapter = unlocked && chapters[0].done() >= chapters[0].tasks.size() ? 1 : 0;
			selectFirstOpen();
		}
		// Keeps the row in range after the list shrinks.
		if (selected >= current().tasks.size()) {
			selected = 0;
		}
	}

	/** First task still to be done - where the panel opens. */
	private void selectFirstOpen() {
		List<Task> list = current().tasks;
		selected = 0;
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).done()) {
				selected = i;
				break;
			}
		}
		jump = true;
	}

	private Chapter current() {
		return chapters[chapter];
	}

	/**
	 * Blank or malformed text reads as 0.
	 */
	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static void send(String cmd) {
		if (Client.instance != null) {
			Client.instance.sendString(8, cmd);
		}
	}

	/**
	 * Shortens large counts: exact tenths of a million as M with at most one
	 * decimal, ten thousand and up as whole K (rounded down).
	 */
	private static String shortNum(long n) {
		// 2_500_000 gives "2.5M" and 3_000_000 gives "3M". 1_250_000 is not a whole tenth, so it
		// gives "1250K".
		if (n >= 1_000_000 && n % 100_000 == 0) {
			long tenths = (n / 100_000) % 10;
			long whole = n / 1_000_000;
			return (tenths == 0 ? whole + "" : whole + "." + tenths) + "M";
		}
		if (n >= 10_000) {
			// 15_999 gives "15K".
			return (n / 1_000) + "K";
		}
		return Ui.fmt(n);
	}

	@Override
	protected void draw(Ui ui) {
		frame(ui, "Starter Tasks");

		tabs(ui);

		boolean locked = chapter == 1 && !unlocked;
		if (locked) {
			lockedView(ui);
		} else {
			list(ui);
			detail(ui);
		}

		rewards(ui, locked);
	}

	private void tabs(Ui ui) {
		for (int c = 0; c < 2; c++) {
			int x = LX + c * TAB_PITCH;
			boolean onSel = chapter == c;
			boolean closed = c == 1 && !unlocked;
			String key = "tab" + c;
			int idx = c;
			ui.tab(x, 36, TAB_W, "Chapter " + (c + 1), onSel, ui.hot(key),
					closed ? 22 : 12, 0xE8A24A);
			if (closed) {
				ui.sprite(LOCK, x + 8, 37, 16, 16, "lock tab");
			}
			ui.hit(x, 36, TAB_W, 18).key(key)
					.tip(closed ? "Complete every Chapter 1 task to unlock Chapter 2" : "Show Chapter " + (c + 1))
					.option("Show", "@lre@Chapter " + (c + 1), () -> {
						// Clicking the tab already in front keeps its scroll and selection.
						if (chapter != idx) {
							chapter = idx;
							resetScroll(KEY);
							selectFirstOpen();
						}
					});
		}

		if (chapter == 1 && !unlocked) {
			return;
		}
		Chapter ch = current();
		int done = ch.done();
		int total = ch.tasks.size();
		ui.text(Text.of("Chapter " + (chapter + 1) + ": ", 0xB49A74)
						.add(done + " / " + total + " tasks", done >= total && total > 0 ? 0x7FD86A : GLOW),
				Ui.RSB, 290, 36, 200, 18, 2, "head count");
	}

	/** Chapter 2, where Chapter 1 has not been finished yet. */
	private void lockedView(Ui ui) {
		ui.rect(LX, LY, 468, LH, BOX_BG, BOX_LINE);
		ui.sprite(LOCK, LX, 91, 468, 16, "lock big");
		ui.text(Text.of("Chapter 2 is locked", 0xE8A24A), Ui.RSB, LX, 115, 468, 14, 1, "lock title");
		ui.text(Text.of("Complete all " + chapters[0].tasks.size() + " Chapter 1 tasks to unlock it.", 0xE9DCC0),
				Ui.RS, LX, 133, 468, 14, 1, "lock text");
		ui.text(Text.of("Chapter 1: ", 0xB49A74)
						.add(chapters[0].done() + " / " + chapters[0].tasks.size(), GLOW)
						.add(" tasks done", 0xB49A74),
				Ui.RS, LX, 151, 468, 14, 1, "lock count");
	}

	private void list(Ui ui) {
		List<Task> list = current().tasks;
		// Rows are PITCH apart, but the last one ends at RH. Six rows give 6 * 38 - 2 = 226.
		int total = Math.max(LH, list.size() * PITCH - (PITCH - RH));

		if (jump) {
			// Clamped to the scroll range. With six rows and row 5 selected, min(190, 226 - 150) =
			// 76.
			jumpScroll(KEY, Math.max(0, Math.min(selected * PITCH, total - LH)));
			jump = false;
		}
		ui.scrollbar(LX + LW + 2, LY, LH, ui.scrollArea(KEY, LX, LY, LW, LH, total, () -> {
			for (int i = 0; i < list.size(); i++) {
				int y = LY + i * PITCH;
				// Skips rows entirely outside the visible window.
				if (y + PITCH <= LY + scroll(KEY) || y >= LY + scroll(KEY) + LH) {
					continue;
				}
				row(ui, list.get(i), i, y);
			}
		}), total);
	}

	private void row(Ui ui, Task task, int i, int y) {
		boolean sel = i == selected;
		boolean done = task.done();
		String key = "row" + i;

		// Highlight behind the selected row.
		if (sel) {
			ui.canvas.fill(LX - 1, y - 1, LW + 2, RH + 2, GLOW, 70);
		}

		ui.rect(LX, y, LW, RH, ui.hot(key) && !sel ? 0x261C13 : BOX_BG, sel ? BOX_SEL : BOX_LINE);

		ui.icon(task.icon, 1, LX + 2, y + 2, CELL - 4, CELL - 4, 1.0, "row icon " + i);

		ui.text(Text.of(Ui.fit(task.name, Ui.RSB, LW - 70), done ? 0x7FD86A : 0xE9DCC0),
				Ui.RSB, LX + 40, y + 3, LW - 70, 13, 0, "row name " + i);

		int barY = y + 18;
		ui.bar(LX + 40, barY, LW - 136,
				(double) task.progress / task.target);
		ui.text(Text.of(shortNum(Math.min(task.progress, task.target)) + " / " + shortNum(task.target),
						done ? 0x7FD86A : 0xB49A74),
				Ui.RSS, LX + 160, barY, LW - 190, 16, 0, "row count " + i);

		if (done) {
			ui.sprite(CHECK, LX + LW - 28, y + 2, 24, 32, "row check " + i);
		}

		ui.hit(LX, y, LW, RH).key(key).tip(task.name + (done ? " - done" : ""))
				.option("Select", "@lre@" + task.name, () -> selected = i);
	}

	/**
	 * Icon, name and state, then the requirement wrapped to at most three
	 * lines, the progress on one line, and under it a Go button.
	 */
	private void detail(Ui ui) {
		int x = DX;
		int w = DW;
		ui.rect(x, LY, w, LH, BOX_BG, BOX_LINE);

		List<Task> list = current().tasks;
		if (list.isEmpty()) {
			return;
		}
		// Clamped in case selected is past the end.
		Task task = list.get(Math.min(selected, list.size() - 1));
		int inner = w - 12;
		boolean done = task.done();
		int gap = CELL + 8;

		// Icon on a glow card.
		ui.image(done ? "cell_glow_on" : "cell_glow_off", x + 6, LY + 6);
		ui.icon(task.icon, 1, x + 6, LY + 6, CELL + 8, CELL + 8, 1.0, "sel icon");

		int tx = x + gap + 12;
		int tw = w - gap - 18;

		List<String> name = Ui.wrap(task.name, Ui.TTL2, tw, 2);
		for (int i = 0; i < name.size(); i++) {
			ui.text(Text.of(name.get(i), GLOW), Ui.TTL2, tx, LY + 7 + i * 15, tw, 13, 0, "sel name " + i);
		}
		ui.text(Text.of(done ? "Completed" : task.progress > 0 ? "In progress" : "Not started",
						done ? 0x7FD86A : task.progress > 0 ? GLOW : 0xB49A74),
				Ui.RSB, tx, LY + 38, tw, 13, 0, "sel state");

		ui.text(Text.of("Requirement", 0xE8A24A), Ui.RSB, x + 6, LY + 56, inner, 13, 0, "req head");
		List<String> req = Ui.wrap(task.req, Ui.RSS, inner, 3);
		for (int i = 0; i < req.size(); i++) {
			ui.text(Text.of(req.get(i), 0xE9DCC0), Ui.RSS, x + 6, LY + 71 + i * 12, inner, 11, 0, "req " + i);
		}

		// Below the wrapped requirement even at its 3-line cap.
		int barY = LY + 108;
		ui.bar(x + 6, barY, inner,
				(double) task.progress / task.target);
		ui.text(Text.of(Ui.fmt(Math.min(task.progress, task.target)) + " / " + Ui.fmt(task.target),
						done ? 0x7FD86A : 0xE9DCC0),
				Ui.RSB, x + 6, barY, inner, 16, 1, "sel count");

		// Go button for the task's teleport, disabled when there is none or the task is done.
		boolean canGo = !task.go.isEmpty() && !done;
		String goLabel = done ? "Completed" : canGo ? task.go : "No teleport";
		String goTip = done ? "You finished this task" : canGo ? task.go + ": " + task.name : "This task has no location";
		int idx = Math.min(selected, list.size() - 1);
		// Chapter and row are captured at draw time, so the click sends what was shown.
		int chapterNow = chapter;
		ui.smallButton("btn112", x + 41, LY + 130, 112, goLabel, "go", goTip, !canGo, () -> send("st:go|" + chapterNow + "|" + idx));
	}

	/**
	 * One reward per two tasks, spaced along a progress track. Reached rewards
	 * show their icon whole and glow until claimed; claimed ones show a check;
	 * the rest are dimmed and labelled with the task count they wait on.
	 */
	private void rewards(Ui ui, boolean locked) {
		Chapter ch = current();
		int n = ch.rewards.size();

		ui.text(Text.of("Rewards", 0xE8A24A), Ui.RSB, LX, RY, 50, 13, 0, "rew head");
		ui.text(Text.of("1 reward per 2 tasks. Click a glowing reward to claim it.", 0xB49A74),
				Ui.RSS, LX + 52, RY, 468 - 52, 13, 0, "rew help");
		if (n == 0) {
			return;
		}

		// A locked chapter shows no progress.
		int done = locked ? 0 : ch.done();

		// The cells span the full 468 width. With 5 rewards: (468 - 180) / 4 = 72 gap, and rewardW
		// is 468.
		int gap = n > 1 ? Math.floorDiv(468 - n * CELL, n - 1) : 0;
		int rewardW = n * CELL + (n - 1) * gap;
		int startX = LX + Math.floorDiv(468 - rewardW, 2);

		// The progress track through the cells, inset past both end cells.
		int trackX = startX + 5;
		int trackW = rewardW - 10;

		// The track runs from the first cell (2 tasks) to the last (2n tasks). With n = 5 and 6
		// tasks done, (3 - 1) / 4 = 0.5 reaches the third cell. A single reward fills at 2 tasks.
		double fill = n > 1 ? Math.max(0, (done / 2.0 - 1) / (n - 1)) : done >= 2 ? 1 : 0;
		ui.bar(trackX, RY + 14, trackW, fill);

		for (int i = 0; i < n; i++) {
			int[] reward = ch.rewards.get(i);
			int x = startX + i * (CELL + gap);

			// Reward i opens at 2(i + 1) completed tasks.
			boolean reached = done >= (i + 1) * 2;
			boolean got = (ch.claimed >> i & 1) == 1;
			boolean ready = reached && !got;
			String key = "rw" + i;

			if (ready) {
				ui.image("cell_glow_on", 0, 0, 44, 44, x, RY + 32, 36, 36);
			} else {
				ui.rect(x, RY + 32, 36, 36, BOX_BG, BOX_LINE);
				ui.canvas.draw(Sprites.get("cell_glow_off"), 0, 0, 44, 44, x, RY + 32, 36, 36, reached ? 1.0 : 0.60);
			}
			ui.icon(reward[0], reward[1], x + 2, RY + 34, CELL - 4, CELL - 4,
					reached ? 1.0 : 0.35, "rw icon " + i);
			if (got) {
				ui.image(CHECK, x + CELL - 15, RY + 54);
			}

			// The label is centred over the cell plus half a gap on each side.
			ui.text(Text.of(ready ? "Claim" : (i + 1) * 2 + "",
							ready ? 0x7FD86A : 0xB49A74),
					ready ? Ui.RSB : Ui.RSS, x - gap / 2, RY + 70, CELL + gap, 12, 1, "rw lbl " + i);

			int idx = i;
			int chapterNow = chapter;
			String item = (reward[1] > 1 ? Ui.fmt(reward[1]) + " x " : "") + Names.of(reward[0]);
			String tip = got ? item + " - claimed"
					: ready ? "Claim " + item : item + " - unlocks at " + ((i + 1) * 2) + " tasks";

			Hit hit = ui.hit(x, RY + 32, 36, 36).key(key).tip(tip).item(reward[0]);
			if (ready) {
				hit.option("Claim", "@lre@" + item,
						() -> send("st:claim|" + chapterNow + "|" + idx));
			}
		}
	}

	/** One row of the list. */
	private static final class Task {
		String name = "";
		String req = "";
		/** Item id shown as the task's icon. */
		int icon;
		long progress;
		long target = 1;
		/** Teleport label for the task - "" when there is none. */
		String go = "";

		/**
		 * A task counts as done once progress reaches its target.
		 */
		boolean done() {
			return progress >= target;
		}
	}

	private static final class Chapter {
		final List<Task> tasks = new ArrayList<>();
		final List<int[]> rewards = new ArrayList<>();
		int claimed;

		int done() {
			int n = 0;
			for (Task t : tasks) {
				if (t.done()) {
					n++;
				}
			}
			return n;
		}
	}
}
