/*
 * Holds the client's global settings as public static fields: final constants for version numbers,
 * download links, item colours, cache and log names and the server address, plus non-final flags
 * and preferences that start at the defaults set here and may be reassigned at runtime. Nothing
 * here is synchronized, so every class that touches a non-final field shares the same value.
 * LAUNCH_TIME is read once when the class is initialized, and ERROR_LOG_FILE is built from it in
 * that same step.
 */
package com.client;

import com.client.connection.Connection;

import java.time.LocalDateTime;

public class Configuration {

	public static final int CACHE_UPDATE_VERSION = 3;
	public static final int CLIENT_UPDATE_VERSION = 119;

	public static final int CACHE_VERSION = 16;
	public static final int CLIENT_VERSION = 369;
	public static final int DEFAULT_FLAG = 1;

	static final String[] LEFT_NAV_LINKS = { "https://discord.gg/example",
			"https://discord.gg/example",
			"https://discord.gg/example" };

	static final String[] RIGHT_NAV_LINKS = { "https://discord.gg/example",
			"https://discord.gg/example",
			"https://discord.gg/example" };
	public static final String CACHE_LINK = "https://game.example/downloads/cache.zip";
	public static final String CLIENT_VERSION_LINK = "https://game.example/downloads/client_version.txt";
	public static final String CACHE_VERSION_LINK = "https://game.example/downloads/cache_version.txt";
	public static final String WEBSITE = "https://game.example";
	public static final String LINUX_JDK_LINK = "https://adoptium.net/temurin/releases/?version=11&os=linux";
	public static final String MAC_JDK_LINK = "https://adoptium.net/temurin/releases/?version=11&os=mac";
	public static final String WINDOWS_JDK_LINK = "https://adoptium.net/temurin/releases/?version=11&os=windows";
	public static final String MAC_CLIENT_LINK = "https://game.example/downloads/VelneNia.jar";
	public static final String LINUX_CLIENT_LINK = "https://game.example/downloads/VelneNia.jar";
	public static final String WINDOWS_CLIENT_LINK = "https://game.example/downloads/VelneNia.jar";

	/**
	 * Item Preferences (color etc)
	 */
	public static final int BRONZE = 0xcd7f32;
	public static final int SILVER = 0xc0c0c0;
	public static final int GOLD = 0xffc600;
	public static final int YELLOW = 0xffff01;

	/**
	 * Misc
	 */
	static final String NAME = "VelneNia";
	/**
	 * Fixed to NAME when compiled; the mutable clientTitle below is a separate field and starts
	 * empty.
	 */
	public static final String CLIENT_TITLE = NAME;
	public static final String CUSTOM_ITEM_SPRITES_DIRECTORY = "item_sprites/";
	public static final String ERROR_LOG_DIRECTORY = "error_logs/";
	public static final boolean PRINT_EMPTY_INTERFACE_SECTIONS = true;


	public static final String CACHE_REMOTE = "https://game.example/downloads/cache.zip";
	public static final String CACHE_NAME = ".VelneNiaCache_v1";
	public static final String CACHE_NAME_DEV = ".VelneNiaCache_v1_dev";
	public static final String DEV_CACHE_NAME = "local_cache";

	public static final String DEDICATED_SERVER_ADDRESS = "play.game.example";
	public static final int GAME_VERSION = 1;
	public static boolean SAVE_ACCOUNTS = true;

	public static final int TEST_PORT = 43595;
	/**
	 * Non-final, so the connection target can be changed after startup; it starts at WORLD_1.
	 */
	public static Connection CONNECTION = Connection.WORLD_1;

	/**
	 * Has no initializer, so like the other uninitialized boolean flags here it starts false.
	 */
	public static boolean CHRISTMAS_EVENT;

	public static boolean DEBUG_MODE;

	public static String CUSTOM_MAP_DIRECTORY = "./data/custom_maps/";
	public static String CUSTOM_MODEL_DIRECTORY = "./data/custom_models/";
	public static String CUSTOM_ANIMATION_DIRECTORY = "./data/custom_animations/";

	public static boolean developerMode = false;
	public static boolean packIndexData = false;
	public static boolean dumpMaps = false;
	public static boolean dumpAnimationData = false;
	public static boolean dumpDataLists = false;

	/**
	 * Starts as CACHE_NAME; CACHE_NAME_DEV and DEV_CACHE_NAME are separate constants that this
	 * field does not pick by itself.
	 */
	public static String cacheName = CACHE_NAME;

	public static String clientTitle = "";

    public static boolean EASTER;
	public static boolean HALLOWEEN;
	public static boolean CHRISTMAS;

	/**
	 * Captured once during class initialization, so every reader sees the same instant rather than
	 * the current time.
	 */
	public static final LocalDateTime LAUNCH_TIME = LocalDateTime.now();
	/**
	 * getMonth() gives a Month enum whose name is upper case, such as MARCH, so toLowerCase()
	 * yields a name like error_log_<year>_march_<day>.txt.
	 */
	public static String ERROR_LOG_FILE = ("error_log_" + LAUNCH_TIME.getYear() + "_"
			+ LAUNCH_TIME.getMonth() + "_" + LAUNCH_TIME.getDayOfMonth() + ".txt").toLowerCase();

	public static boolean osbuddyGameframe;

	public static boolean newFonts;
	public static int xpPosition;

	/**
	 * Defaults to 2, while playerAttackOptionPriority has no initializer and so starts at 0.
	 */
	public static int npcAttackOptionPriority = 2;

	public static int playerAttackOptionPriority;

	public static boolean alwaysLeftClickAttack;

	public static boolean playerNames = true, npcNames = false;

	public static boolean skillOrbs = false;

	public static boolean hideCombatOverlay;

	public static final boolean DUMP_SPRITES = false;


	public static boolean escapeCloseInterface;
}
