/*
 * Fixed help content, kept as arrays of Info.Section that Info.draw can show, each built once when
 * the class initialises from Info.text, Info.table and Info.iconTable. Info.layout walks an array
 * from first to last entry, so the order written here is the order on screen, and every section of
 * one array scrolls together as one body. Text sections become wrapped paragraphs with a bullet on
 * the first line of each, and table sections split the body width by their fraction arrays. Next
 * to the section arrays sit a list of board names, each with what it counts, and an XP guide kept
 * as plain string rows grouped in XpGroup.
 */
package com.client.graphics.panel;

/** Instruction sheets for the panels, drawn with {@link Info}. */
final class InfoPages {

    /**
     * The private constructor stops instances from being made, so the class is only a holder for
     * static data that is read in place.
     */
    private InfoPages() {
    }

    /** A named XP guide group. */
    static final class XpGroup {
        /**
         * Heading text for the group, shown above that group's rows.
         */
        final String name;
        /**
         * Among the XP_GUIDE entries, only the "Basics" group sets this to true, and every row in
         * that group has an empty string in the XP column. The other groups set it to false and
         * put an amount such as "5", "+4" or "x2" there.
         */
        final boolean text;
        /**
         * Each inner array holds three strings: a source name, an XP amount and a note. The amount
         * is kept as text, so values such as "+2" or "x4" are stored as written and never parsed
         * as numbers.
         */
        final String[][] rows;

        /**
         * The arguments are assigned directly with no copy, so a caller that changes the passed
         * rows array afterwards changes this group too.
         */
        XpGroup(String name, boolean text, String[][] rows) {
            this.name = name;
            this.text = text;
            this.rows = rows;
        }
    }

    /**
     * Shares the "Prestige points" and "Bonuses per prestige" tables with PM_INFO, but each array
     * builds its own identical literal, so a change to one is not seen in the other. Info.table
     * computes column widths by taking floor(width × fraction) for every column but the last, and
     * the last column gets the rest. For example, with 0.62/0.38 and a body 300 wide, the columns
     * are 186 and 114. Each row's cell count must not exceed the number of fractions, because
     * cells are sized by column index.
     */
    static final Info.Section[] PRESTIGE = {

            Info.text("How prestige works",
                    "Talk to the Prestige Manager at home or in any Clan Citadel.",
                    "You need level 99 in a skill and no equipped items. Press Prestige twice to confirm.",
                    "Only that skill resets, to level 1 (Hitpoints to 10). You can prestige each skill 10 times."),

            Info.table("Prestige points", new double[]{0.62, 0.38}, new String[]{"Source", "Points"}, new Object[][]{
                    {"Prestige a skill (1x XP)", "10"},
                    {"Prestige a skill (5x, 35x XP)", "2"},
                    {"Collection log scroll: Easy", "2"},
                    {"Collection log scroll: Medium", "5"},
                    {"Collection log scroll: Hard", "10"},
                    {"15 Prestige Points scroll", "15"},
            }),

            Info.table("Bonuses per prestige", new double[]{0.5, 0.25, 0.25}, new String[]{"Prestige in", "Each", "At 10"}, new Object[][]{
                    {"Any skill (XP)", "+5%", "+50%"},
                    {"Str/Range/Mage dmg (1x, 5x)", "+1%", "+10%"},
                    {"Str/Range/Mage dmg (35x)", "+1% per 2", "+5%"},
                    {"Prayer drain", "-1%", "-10%"},
                    {"Attack accuracy", "+1%", "+10%"},
                    {"Defence dmg taken", "-1%", "-10%"},
                    {"Hitpoints max health", "+1", "+10"},
                    {"Slayer task dmg", "+1%", "+10%"},
            }),

            Info.text("Using relics",
                    "Click Unlock on a relic in your inventory. It is yours for good.",
                    "Attune it in Equipment stats, Relics tab. Up to 9 at once, plus up to 4 more from donating.",
                    "No attuning in the Wilderness.",
                    "The shop buys back relics for half price. Pro relics sell for 10 points."),
    };

    /**
     * Builds the help content that the Delve panel can show: text about access and timing, a
     * three-column table of pet time cuts, the rewards text, a two-column table of key sources,
     * and a one-line note on keys. For the 0.5/0.25/0.25 table in a body 400 wide, the columns
     * come out as 200, 100 and 100, since the last column takes whatever width is left. The first
     * column is drawn left-aligned and the others with alignment 1, so the pet names and their
     * values line up in separate columns.
     */
    static final Info.Section[] DELVE = {

            Info.text("The Delve Expedition",
                    "Click the Delve portal at home to open the Delve panel.",
                    "Send a team of up to 4 pets on a delve. Each delve uses 1 Delve access key.",
                    "A delve takes 24 hours. Each pet in the team cuts the time. The fastest team takes 8 hours.",
                    "The delve runs in real time, also while you are logged out. Open the panel and click Claim."),

            Info.table("Time cuts", new double[]{0.5, 0.25, 0.25}, new String[]{"Pet", "Time cut", "Can die"}, new Object[][]{
                    {"Delve pet", "4h", "Never"},
                    {"Easy boss pet", "30m", "1/25"},
                    {"Medium boss pet", "1h", "1/25"},
                    {"Hard boss pet", "2h", "1/25"},
                    {"Legendary boss pet", "3h", "1/25"},
                    {"Superior boss pet", "4h", "1/25"},
            }),

            Info.text("Rewards",
                    "Every finished delve gives 10,000 Delve points, or 20,000 with the Delve relic.",
                    "You also get 2 rolls on the loot table for every pet in the team, max 8.",
                    "Each boss pet has a 1/25 chance to die on each delve. A pet that dies is gone forever. The Delve pet never dies."),

            Info.table("Delve access keys", new double[]{0.6, 0.4}, new String[]{"Source", "Cost"}, new Object[][]{
                    {"Slayer task kills", "1/750 drop"},
                    {"Vote Shop", "35 points"},
                    {"Task Point Store", "50 points"},
                    {"PvM Token Store", "175 tokens"},
            }),

            Info.text("Keys", "Delve access keys stack. Left-click a key and choose Go-to Delve to teleport to the Delve portal."),
    };

    /**
     * This is the only array here that uses Info.iconTable. Its Integer cells are item ids: each
     * is drawn as a 32 by 32 icon, and the name from Names.of sits beside it in rows 36 high.
     * Because "Bonus" is a String cell, it is drawn as plain text. If a cell changed from Integer
     * to String, it would lose its icon and show the number as text instead. Putting an Integer in
     * a plain Info.table likewise prints the id as text, because only icon tables check for
     * Integer cells.
     */
    static final Info.Section[] CRAFT = {

            Info.text("How to craft",
                    "Pick a tab, then click the item you want to make. A red dot marks a rare craft (60% or less).",
                    "Have every material in your inventory and 1 free slot. Coins can come from your money pouch.",
                    "Click Craft. There is no level and no XP."),

            Info.text("If a craft fails",
                    "Materials in a green box are safe. They come back to you.",
                    "Everything else is lost.",
                    "Pity: each fail gives +10% on your next try for the same item. It stays until you succeed, also after logout."),

            Info.iconTable("Upgrade cells", new double[]{0.7, 0.3}, new String[]{"Cell (in your inventory)", "Bonus"}, new Object[][]{
                    {26882, "+1%"},
                    {26883, "+5%"},
                    {26884, "+10%"},
                    {26885, "+20%"},
                    {26886, "+50%"},
            }),

            Info.text("Cell rules",
                    "Only the cells you need to reach 100% are used. The rest stay in your inventory.",
                    "Cells do not work on the Ancient godsword or the Omni attachment.",
                    "The chance can not go above 100%."),

            Info.text("Rare crafts",
                    "Crafts with 60% base chance or less are rare.",
                    "The whole server sees your success or fail.",
                    "A success goes into your collection log."),
    };

    /**
     * The "What each board counts" table repeats, row for row, the same pairs as BOARD_NAMES, but
     * as separate literals, so the two lists must be edited together to stay equal. For the prize
     * table's 0.24/0.38/0.38 split in a body 300 wide, the widths are floor(72) = 72 and
     * floor(114) = 114, and the last column gets 300 − 186 = 114. The cell text, commas included,
     * is drawn exactly as written with String.valueOf, so any number formatting has to be done
     * here.
     */
    static final Info.Section[] BOARDS = {

            Info.text("How it works",
                    "There are 10 boards. Each one counts only what you do today.",
                    "All boards reset at midnight UK time. The timer shows the time left.",
                    "Skilling Tasks and Reaper Task count at once. The other boards update every 5 minutes while you are logged in.",
                    "You need a score above 0 to rank. All game modes compete together."),

            Info.table("Prizes (every board)", new double[]{0.24, 0.38, 0.38}, new String[]{"Place", "Task Points", "Scrap paper"}, new Object[][]{
                    {"1st", "10", "1,000"},
                    {"2nd", "7", "700"},
                    {"3rd", "5", "500"},
            }),

            Info.text("Getting your prize",
                    "You can win on many boards on the same day. Each win pays.",
                    "Prizes wait for you, also when you are offline at midnight.",
                    "Click Collection box to claim them. You get a message at login when prizes wait."),

            Info.table("Board colours", new double[]{0.3, 0.7}, new String[]{"Mark", "Your place today"}, new Object[][]{
                    {"Green", "Top 3 - you win a prize"},
                    {"Yellow", "4th to 9th"},
                    {"Red", "Below 9th"},
                    {"None", "No score today"},
            }),

            Info.table("What each board counts", new double[]{0.45, 0.55}, new String[]{"Board", "Counts"}, new Object[][]{
                    {"Skilling Tasks", "Skilling task scrolls you finish. Counts at once."},
                    {"Reaper Task", "Reaper task scrolls you claim. Counts at once."},
                    {"Hespori", "Hespori kills."},
                    {"Chambers of Xeric", "CoX completions."},
                    {"Theatre of Blood", "ToB completions."},
                    {"Arbograve Swamp Raid", "Arbograve completions."},
                    {"Boss Points", "Boss Points you earn."},
                    {"Slayer Tasks", "Slayer tasks you finish."},
                    {"Nightmare", "Nightmare kills."},
                    {"Most Dissolved", "Points from the Fire of Exchange."},
            }),
    };

    /**
     * This array is mostly text sections, which Info.layout wraps to the body width minus 8
     * pixels. A line is added per wrapped line rather than per sentence, so longer sentences make
     * the page taller, and the scroll area sizes itself from the measured height. The closing
     * "Rules" table keeps its numbers as strings, so they show exactly as typed. Table rows
     * alternate between two fill colours by index, which means adding or removing a row shifts the
     * shading of every row after it.
     */
    static final Info.Section[] TP_INFO = {

            Info.text("How it works",
                    "Talk to a Trading Post clerk or use a Trading Post booth.",
                    "You have 6 sell slots and 6 buy slots. You can have one offer per item on each side.",
                    "Offers stay up when you log out. Players can buy from you and sell to you while you are offline."),

            Info.text("Selling",
                    "Click Sell, pick an item from your inventory, then set the quantity, the price each and the currency.",
                    "Or click Buy offers and sell straight to a player who has a buy offer.",
                    "Coins from sales go to your coffer."),

            Info.text("Buying",
                    "Click Sell offers, pick an offer and click Buy. You see the total before you pay.",
                    "Or click Buy to place a buy offer. Your coins are held in the offer until it fills.",
                    "Bought items go to your coffer."),

            Info.text("Coffer",
                    "Your coffer keeps the coins and items from your offers.",
                    "Click Collect to take everything. Coins go to your money pouch."),

            Info.table("Rules", new double[]{0.55, 0.45}, new String[]{"Rule", "Value"}, new Object[][]{
                    {"Sell slots", "6"},
                    {"Buy slots", "6"},
                    {"Fee", "None"},
                    {"1 Platinum token", "1,000 coins"},
                    {"Highest offer total", "2,147,483,647"},
                    {"Ironmen", "Can not use it"},
            }),
    };

    /**
     * Follows PRESTIGE but has its own opening text and ends with a pointer to the shop in place
     * of the relic instructions, while repeating both PRESTIGE tables as separate copies. Section
     * heights come from Info.layout: 19 for each heading, one line height per wrapped line plus 2
     * after each paragraph, a header row and the rows for a table followed by 6, and 4 after each
     * section. The last 4 is dropped from the returned body height.
     */
    static final Info.Section[] PM_INFO = {

            Info.text("How prestige works",
                    "Pick a skill at level 99 and click Prestige, then Confirm.",
                    "Take off all your equipment first.",
                    "Only that skill resets, to level 1 (Hitpoints to 10). You can prestige each skill 10 times.",
                    "A green border marks a skill that is ready to prestige."),

            Info.table("Prestige points", new double[]{0.62, 0.38}, new String[]{"Source", "Points"}, new Object[][]{
                    {"Prestige a skill (1x XP)", "10"},
                    {"Prestige a skill (5x, 35x XP)", "2"},
                    {"Collection log scroll: Easy", "2"},
                    {"Collection log scroll: Medium", "5"},
                    {"Collection log scroll: Hard", "10"},
                    {"15 Prestige Points scroll", "15"},
            }),

            Info.table("Bonuses per prestige", new double[]{0.5, 0.25, 0.25}, new String[]{"Prestige in", "Each", "At 10"}, new Object[][]{
                    {"Any skill (XP)", "+5%", "+50%"},
                    {"Str/Range/Mage dmg (1x, 5x)", "+1%", "+10%"},
                    {"Str/Range/Mage dmg (35x)", "+1% per 2", "+5%"},
                    {"Prayer drain", "-1%", "-10%"},
                    {"Attack accuracy", "+1%", "+10%"},
                    {"Defence dmg taken", "-1%", "-10%"},
                    {"Hitpoints max health", "+1", "+10"},
                    {"Slayer task dmg", "+1%", "+10%"},
            }),

            Info.text("Spending points",
                    "Click Prestige Shop to buy relics with your points."),
    };

    /** Board names, each with what it counts. */
    static final String[][] BOARD_NAMES = {
            {"Skilling Tasks", "Skilling task scrolls you finish. Counts at once."},
            {"Reaper Task", "Reaper task scrolls you claim. Counts at once."},
            {"Hespori", "Hespori kills."},
            {"Chambers of Xeric", "CoX completions."},
            {"Theatre of Blood", "ToB completions."},
            {"Arbograve Swamp Raid", "Arbograve completions."},
            {"Boss Points", "Boss Points you earn."},
            {"Slayer Tasks", "Slayer tasks you finish."},
            {"Nightmare", "Nightmare kills."},
            {"Most Dissolved", "Points from the Fire of Exchange."},
    };

    /** XP guide: groups of sources, one row per source (name, XP, note). */
    static final XpGroup[] XP_GUIDE = {

            new XpGroup("Basics", true, new String[][]{
                    {"50 tiers", "", "Tier 1 needs 25 XP. It goes up by 2 every 2 tiers, to 75 XP for tier 50. All 50 tiers = 2,500 XP."},
                    {"Season", "", "30 days. A new season starts on the 1st of each month. Tier and XP reset."},
                    {"Gold pass", "", "Use a Division Pass (Scrap Shop, 125,000 Scrap paper). It pays every Gold reward you already reached."},
                    {"Rewards", "", "Go to your inventory. In the Wilderness or an instance they go to your bank."},
            }),

            new XpGroup("Daily", false, new String[][]{
                    {"Daily login reward", "5", "Each claim."},
                    {"Vote", "5", "Each vote you claim."},
                    {"Daily task", "2", "When you claim the reward."},
                    {"Weekly Merchant task", "4", "Each task you turn in."},
            }),

            new XpGroup("Skilling", false, new String[][]{
                    {"Skilling actions", "1", "Per 400 actions. Max 30 XP a day (12,000 actions)."},
                    {"Skilling task scroll", "3", "Each scroll you finish."},
                    {"Achievement", "3", "Each achievement you finish."},
                    {"Collection log: Easy", "3", "Once per log."},
                    {"Collection log: Medium", "4", "Once per log."},
                    {"Collection log: Hard", "5", "Once per log."},
                    {"Collection log: Elite", "6", "Once per log."},
                    {"Collection log: Legendary", "8", "Once per log."},
                    {"Collection log: Revenants", "4", "Once."},
            }),

            new XpGroup("Slayer", false, new String[][]{
                    {"Slayer task", "1", "Each task."},
                    {"Slayer streak", "+4", "Every 100th task in a row."},
                    {"Reaper task scroll", "2", "Each scroll you finish."},
            }),

            new XpGroup("Bosses", false, new String[][]{
                    {"Any boss with Boss Points", "1", "Each kill that gives Boss Points."},
                    {"Zulrah", "3", "Boss Points XP included."},
                    {"The Nightmare", "4", "Boss Points XP included."},
                    {"Galvek", "2", "Boss Points XP included."},
                    {"KBD, KQ, Sarachnis", "2", "Deal more than 100 damage."},
                    {"Nex, Seldaeh", "2", "Every player who gets loot."},
                    {"Monster level 171+", "1", "1 in 16 chance per kill."},
                    {"Rare drop counter", "5", "Every 200th rare drop."},
            }),

            new XpGroup("Raids", false, new String[][]{
                    {"Chambers of Xeric", "3", "Each completion."},
                    {"Theatre of Blood", "2", "Each completion."},
                    {"ToB boss last hit", "+2", "Only the player who kills the boss."},
                    {"Tombs of Amascut", "3", "Each completion."},
                    {"Arbograve Swamp", "2", "Kill the final boss."},
            }),

            new XpGroup("Minigames", false, new String[][]{
                    {"Inferno", "5", "Each completion."},
                    {"Fight Caves", "2", "63-wave mode only."},
                    {"Pest Control", "2", "Each win."},
                    {"Tournament kill", "1", "Free inventory slot needed."},
            }),

            new XpGroup("Events", false, new String[][]{
                    {"Donor Boss", "10", "Deal 50 or more damage."},
                    {"Vote Boss", "5", "Deal 50 or more damage."},
                    {"Groot", "5", "Deal more than 100 damage."},
                    {"Hespori", "5", "Deal 100 or more damage."},
                    {"Durial321", "5", "Deal more than 100 damage."},
                    {"Evil Snowman", "1", "Christmas. More than 100 damage."},
            }),

            new XpGroup("Boosts", false, new String[][]{
                    {"Double Division", "x2", "1-hour server boost from holiday events."},
                    {"X2 Pass-XP perk", "x2", "While the perk is attuned."},
                    {"Both at once", "x4", "The two boosts stack."},
            }),
    };
}
