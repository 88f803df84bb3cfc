package com.client;

import com.client.definitions.ItemDefinition;
import com.client.definitions.NpcDefinition;
import com.client.engine.impl.KeyHandler;
import com.client.engine.impl.MouseHandler;
import com.client.engine.task.Clock;
import com.client.features.EntityTarget;
import com.client.features.debuffs.DebuffTimers;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.interfaces.builder.impl.ToolbeltInterface;
import com.client.graphics.interfaces.builder.impl.tfa.*;
import com.client.graphics.interfaces.impl.*;
import com.client.graphics.panel.*;
import com.client.menu.MenuEntry;
import com.client.menu.MenuManager;
import com.client.mobile.MobileClient;
import com.client.mobile.MobileMode;
import com.client.mobile.panels.Backdrop;
import com.client.connection.GameSocket;
import com.velnenia.android.AndroidCallbacks;
import com.velnenia.android.emul.Host;
import com.velnenia.android.emul.java.awt.Component;

import java.io.IOException;

/**
 * The game client: it loads what it needs in {@link #init()}, then runs its own thread, which
 * processes input and packets each game cycle and draws each frame into {@link #rasterProvider},
 * copies it to the host's screen and calls the frame hook.
 */
public class Client extends Component {

    /** Milliseconds of one client cycle. */
    static final int CYCLE_MILLIS = 20;

    public static Client instance;
    public static Buffer stream = new Buffer(new byte[5000]);
    public static RasterProvider rasterProvider;
    public static int canvasWidth = 765;
    public static int canvasHeight = 503;
    public static int loopCycle;
    /** While set, widgets such as the panel overlays are hidden. */
    public static boolean hideWidgets;

    /** The menu: rows 0 to menuActionRow - 1, the top row last; an action type and three values each. */
    public int menuActionRow;
    public boolean menuOpen;
    public final String[] menuActionName = new String[500];
    public final String[] menuActionTarget = new String[500];
    public final int[] menuActionID = new int[500];
    public final int[] menuActionCmd1 = new int[500];
    public final int[] menuActionCmd2 = new int[500];
    public final int[] menuActionCmd3 = new int[500];
    private final MenuManager menuManager = new MenuManager(this);
    /** The item under the cursor for the item hover box, or -1; set again each time the menu is built. */
    public int hoverInfoItemId = -1;
    /** The item and slot being dragged from the side tab, or null. */
    private int[] dragged;
    /** The client's fonts, made by init(). */
    public static RSFont latoBold;
    public RSFont newSmallFont;
    public RSFont newRegularFont;
    /** World coordinates of the loaded map's south-west tile. */
    public static int baseX;
    public static int baseY;
    /** The XP counter is shown. */
    public static boolean counterOn;
    /** NPCs and players by index; npcIndices holds the indices of the npcCount NPCs in view. */
    public final Npc[] npcs = new Npc[16384];
    public final Player[] players = new Player[2048];
    private final int[] npcIndices = new int[16384];
    private int npcCount;
    private int plane;
    /** How many of each item lie on each local tile, keyed by groundKey; packet 15 keeps it. */
    private final java.util.Map<Long, Integer> groundItems = new java.util.HashMap<>();
    private final SceneGraph scene = new SceneGraph();
    private final Deque graphicObjects = new Deque();
    private EntityTarget entityTarget;
    private int lastSceneCycle;
    private final java.util.Map<Integer, Sprite> oldSchoolSprites = new java.util.HashMap<>();

    private AndroidCallbacks callbacks;
    private volatile int requestedWidth = 765;
    private volatile int requestedHeight = 503;
    private volatile String loadingStep;
    private volatile int loadingPercent;

    public Client() {
        instance = this;
    }

    public static Client getInstance() {
        return instance;
    }

    /** The old-school sprite id from the cache (sprites/osrs/<id>.png), or null when it is missing. */
    public synchronized Sprite getOldSchoolSprite(int id) {
        return oldSchoolSprites.computeIfAbsent(id, key -> {
            Sprite sprite = new Sprite("osrs/" + key);
            return sprite.myPixels == null ? null : sprite;
        });
    }

    public void setCallbacks(AndroidCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public AndroidCallbacks getCallbacks() {
        return callbacks;
    }

    /** The client draws in software only. */
    public boolean isGpu() {
        return false;
    }

    public RasterProvider getBufferProvider() {
        return rasterProvider;
    }

    public int getMouseX() {
        return MouseHandler.mouseX;
    }

    public int getMouseY() {
        return MouseHandler.mouseY;
    }

    /** Above 0 while a mouse button is held. */
    public int getMouseClickCount() {
        return MouseHandler.instance.clickMode2 != 0 ? 1 : 0;
    }

    public void setHoverInfoItemId(int itemId) {
        hoverInfoItemId = itemId;
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }

    public int getMenuOptionCount() {
        return menuActionRow;
    }

    public void setMenuOptionCount(int count) {
        menuActionRow = count;
    }

    /** Whether the side tabs stand in two rows, as they do on a resizable canvas narrower than 1000. */
    public boolean stackTabs() {
        return canvasWidth < 1000;
    }

    /** Registers the panels that draw in place of their host interfaces, and the two panel overlays. */
    private static void registerPanels() {
        for (Panel panel : new Panel[] {new BingoPanel(), new BoardPanel(), new CollectionLogPanel(),
                new CollectionMilestonePanel(), new CombatAchievementPanel(), new DeadlockBoxPanel(),
                new DelvePanel(), new ElementalistPanel(), new GreatVaultPanel(), new LimitedWardrobePanel(),
                new LootSackPanel(), new OutfitStatuePanel(), new PassPanel(), new PresetPanel(),
                new PrestigePanel(), new ShopPanel(), new StarterTasksPanel(), new StatuePanel(),
                new TradePostPanel(), new TransmutePanel()}) {
            // The interface the server opens: a blank host that the panel draws in place of.
            RSInterface.addInterface(panel.root);
            PanelHost.register(panel);
        }
        SuperiorPetPanel.register();
        TransmuteProgress.register();
    }

    /** The top-left of the open interface's content area: the game view, or the window's in resizable mode. */
    private int[] contentOrigin() {
        return isResized() ? new int[] {canvasWidth / 2 - 353 + MobileClient.windowShift(), canvasHeight / 2 - 228}
                : new int[] {4, 4};
    }

    /** Paints the open interface's panel, if it has one, and the panel overlays. */
    private void drawPanels() {
        int[] origin = contentOrigin();
        if (openInterfaceID != -1) {
            PanelHost.draw(RSInterface.get(openInterfaceID), origin[0], origin[1]);
        }
        TransmuteProgress.drawOverlay(this);
        SuperiorPetPanel.drawOverlay(this);
    }

    /**
     * Builds the menu under the mouse: the panel overlays first, then the open interface's panel. A left
     * press runs the top row and a right press opens the menu.
     */
    private void buildMenu() {
        if (menuOpen) {
            return;
        }
        menuActionRow = 0;
        hoverInfoItemId = -1;
        int[] origin = contentOrigin();
        int[] tab = loggedIn ? MobileClient.tabInterfaceAt(getMouseX(), getMouseY()) : null;
        if (TransmuteProgress.menu(this) || SuperiorPetPanel.menu(this)) {
            // The overlay under the mouse made the rows.
        } else if (tab != null) {
            widgetMenu(mobileTabInterface(), tab[0], tab[1]);
        } else if (pouchAt(getMouseX(), getMouseY())) {
            pouchMenu();
        } else if (openInterfaceID != -1
                && !PanelHost.menu(RSInterface.get(openInterfaceID), origin[0], origin[1], getMouseX(), getMouseY())) {
            widgetMenu(openInterfaceID, origin[0], origin[1]);
        }
        int click = MouseHandler.instance.clickMode1;
        MouseHandler.instance.clickMode1 = 0;
        dragItem(click, tab);
        if (click == 1 && menuActionRow > 0) {
            doAction(menuActionRow - 1);
        } else if (click == 2 && menuActionRow > 0) {
            menuOpen = true;
        }
    }

    /** An item pressed on in the side tab's interface is dropped where the button is let go (the altar takes weapons). */
    private void dragItem(int click, int[] tab) {
        if (click == 1 && tab != null) {
            dragged = null;
            for (RSInterface.Hit hit : RSInterface.hits(RSInterface.get(mobileTabInterface()), tab[0], tab[1], getMouseX(), getMouseY())) {
                if (hit.slot >= 0) {
                    dragged = new int[] {hit.widget.inventoryItemId[hit.slot] - 1, hit.slot};
                }
            }
        } else if (dragged != null && getMouseClickCount() == 0) {
            ElementalistPanel.dropWeapon(dragged[0], dragged[1]);
            dragged = null;
        }
    }

    /** Runs menu row {@code row}: a 315 row runs its entry's consumer; the others are the client's actions. */
    public void doAction(int row) {
        int slot = menuActionCmd1[row], interfaceId = menuActionCmd2[row], item = menuActionCmd3[row];
        switch (menuActionID[row]) {
            case 315 -> menuManager.run(row);
            case 1126 -> {
                ItemDefinition definition = ItemDefinition.lookup(item);
                if (definition != null) {
                    pushMessage(definition.description != null ? definition.description : "It's a " + definition.name + ".");
                }
            }
            // Item options 1 to 5 (a shop's Value, Buy 1, Buy 5, Buy 10, Buy X): interface, item, slot.
            case 632 -> itemOption(145, interfaceId, item, slot);
            case 78 -> itemOption(117, interfaceId, item, slot);
            case 867 -> itemOption(43, interfaceId, item, slot);
            case 431 -> itemOption(129, interfaceId, item, slot);
            case 53 -> itemOption(135, interfaceId, item, slot);
            default -> {
            }
        }
    }

    private static void itemOption(int opcode, int interfaceId, int item, int slot) {
        stream.createFrame(opcode);
        stream.writeWordPlus128(interfaceId);
        stream.writeWordPlus128(item);
        stream.writeWordPlus128(slot);
    }

    // ---------------------------------------------------------------- login and the game connection

    /** The property naming the game server as host or host:port (Game sets it). */
    private static final String SERVER_PROPERTY = "velnenia.server";
    /** The login answer that asks for a captcha; 2 accepts the login. */
    private static final int LOGIN_CAPTCHA = 23;

    public static volatile boolean loggedIn;
    public static volatile boolean clientLoaded;
    public static Player localPlayer;
    /** An error of the last login is showing on the login screen. */
    public boolean ErrorScreen;
    private String username = "";
    private String password = "";
    private String captchaAnswer = "";
    private String loginMessage1 = "";
    private String loginMessage2 = "";
    private int loginField;
    private int loginCode;
    private int ticksSincePacket;
    private boolean rememberLogin = Configuration.SAVE_ACCOUNTS;
    private Sprite captcha;
    private LoginScreenState loginScreenState = LoginScreenState.LOGIN;
    private GameSocket connection;
    private LoginScreenEffects loginEffects;

    public boolean mobileOnLoginScreen() {
        return clientLoaded && !loggedIn;
    }

    public String mobileUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void mobileSetLogin(String user, String pass) {
        username = user;
        password = pass;
    }

    /** The focused login field: 0 username, 1 password. */
    public int mobileLoginField() {
        return loginField;
    }

    public void mobileSetLoginField(int field) {
        loginField = field;
    }

    public boolean mobileRememberLogin() {
        return rememberLogin;
    }

    public void mobileToggleRemember() {
        rememberLogin = !rememberLogin;
    }

    public void mobileLogin() {
        login(username, password, false);
    }

    public int mobileLoginCode() {
        return loginCode;
    }

    public void mobileLoginError(String text) {
        loginError(text, "");
    }

    public void mobileClearLoginError() {
        loginMessage1 = loginMessage2 = "";
        ErrorScreen = false;
    }

    public String mobileLoginMessage() {
        return (loginMessage1 + " " + loginMessage2).trim();
    }

    public boolean mobileLoginFormShown() {
        return loginScreenState == LoginScreenState.LOGIN;
    }

    /** The captcha image the server asked to be solved, or null. */
    public Sprite mobileCaptcha() {
        return captcha;
    }

    /** The answer sent with the next login; empty asks for a new image. */
    public void mobileSetCaptcha(String answer) {
        captchaAnswer = answer;
    }

    public void mobileCancelCaptcha() {
        captcha = null;
        captchaAnswer = "";
        loginScreenState = LoginScreenState.LOGIN;
    }

    /** Forgets the typed password when it belongs to the forgotten account. */
    public void mobileForgetPassword(String name) {
        if (name.equalsIgnoreCase(username)) {
            password = "";
        }
    }

    /** Closes every window, for a resumed session. */
    public void mobileCloseAll() {
        clearTopInterfaces();
    }

    public int mobileTicksSincePacket() {
        return ticksSincePacket;
    }

    public void sendButtonClick(int id) {
        stream.createFrame(185);
        stream.writeWord(id);
    }

    /** Logs in with a password; the reconnect flag is not used on mobile. */
    public void login(String user, String pass, boolean reconnecting) {
        connect(user, pass, "");
    }

    /** Logs in again with the token of a dropped session; true when that worked. */
    public boolean mobileResume(String token) {
        connect(username, "", token);
        return loggedIn;
    }

    /**
     * Sends the login block (version, username, password, the device's MAC, the captcha answer and
     * the resume token) and acts on the answer code: 2 logged in (then the display name and a new
     * resume token), 23 a captcha (width, height, then RGB ints), otherwise an error.
     */
    private void connect(String user, String pass, String token) {
        loginCode = 0;
        if (token.isEmpty() && user.trim().isEmpty()) {
            loginError("Please enter your username.", "");
            return;
        }
        GameSocket socket = null;
        try {
            socket = new GameSocket(System.getProperty(SERVER_PROPERTY, Configuration.DEDICATED_SERVER_ADDRESS));
            Buffer block = new Buffer(new byte[128]);
            block.createFrame(16);
            block.writeWord(Configuration.CLIENT_VERSION);
            block.writeString(user);
            block.writeString(pass);
            block.writeString(MobileClient.macAddress());
            block.writeString(captchaAnswer);
            block.writeString(token);
            block.endFrame();
            socket.send(block.payload, block.currentPosition);
            loginCode = socket.in.readUnsignedByte();
            if (loginCode == 2) {
                String name = socket.readString();
                String next = socket.readString();
                socket.startReading();
                loginAccepted(socket, user, pass, name, next, !token.isEmpty());
                return;
            }
            if (loginCode == LOGIN_CAPTCHA) {
                Sprite image = new Sprite(socket.in.readUnsignedShort(), socket.in.readUnsignedShort());
                for (int i = 0; i < image.myPixels.length; i++) {
                    // 0 is transparent in a plain sprite, so black becomes 1.
                    image.myPixels[i] = Math.max(1, socket.in.readInt() & 0xFFFFFF);
                }
                captcha = image;
                captchaAnswer = "";
                loginScreenState = LoginScreenState.CAPTCHA;
            }
        } catch (IOException e) {
            loginCode = -1;
        }
        if (socket != null) {
            socket.close();
        }
        if (loginCode != LOGIN_CAPTCHA) {
            mobileCancelCaptcha();
        }
        switch (loginCode) {
            case LOGIN_CAPTCHA -> { }
            case -1 -> loginError("Error connecting to server.", "Please try again.");
            case 3 -> loginError("Invalid username or password.", "Please try again.");
            case 4 -> loginError("Your character was opened in another window.", "");
            case 6 -> {
                loginError("The game has been updated!", "The app will update now.");
                MobileClient.clientOutdated();
            }
            default -> loginError("Unexpected server response.", "Please try again.");
        }
    }

    private void loginError(String line1, String line2) {
        loginMessage1 = line1;
        loginMessage2 = line2;
        ErrorScreen = true;
    }

    private void loginAccepted(GameSocket socket, String user, String pass, String name, String token, boolean resumed) {
        synchronized (stream) {
            // Frames written while logged out are not sent.
            stream.endFrame();
            stream.currentPosition = 0;
        }
        connection = socket;
        ticksSincePacket = 0;
        mobileCancelCaptcha();
        mobileClearLoginError();
        localPlayer = new Player();
        localPlayer.displayName = name;
        loggedIn = true;
        MobileClient.resumeToken(token);
        MobileClient.loginAccepted(this, user, pass, resumed);
    }

    /** Sends what the client wrote to the stream, then handles the frames that came in. */
    private void processPackets() {
        GameSocket socket = connection;
        synchronized (stream) {
            stream.endFrame();
            try {
                if (socket != null && stream.currentPosition > 0) {
                    socket.send(stream.payload, stream.currentPosition);
                }
            } catch (IOException e) {
                socket.close();
            }
            stream.currentPosition = 0;
        }
        if (socket == null) {
            return;
        }
        ticksSincePacket++;
        for (byte[] frame; connection == socket && (frame = socket.poll()) != null; ) {
            ticksSincePacket = 0;
            Buffer in = new Buffer(frame);
            in.currentPosition = 1;
            handlePacket(frame[0] & 0xff, in);
        }
        if (connection == socket && socket.closed()) {
            dropClient();
        }
    }

    /** Handles one frame from the server; in holds its payload. Opcodes without a case are skipped. */
    private void handlePacket(int opcode, Buffer in) {
        switch (opcode) {
            case 1 -> openInterface(in.readUnsignedWord());
            case 2 -> openWalkableInterface(in.readUnsignedWord());
            case 3 -> tabInterfaceIDs[in.readUnsignedByte()] = in.readUnsignedWord();
            case 4 -> setInterfaceText(in.readUnsignedWord(), in.readString());
            case 5 -> setConfig(in.readUnsignedWord(), in.readDWord());
            case 6 -> readItems(in);
            case 7 -> setHidden(in.readUnsignedWord(), in.readUnsignedByte() == 1);
            case 9 -> clearTopInterfaces();
            case 8 -> gameMessage(in.readString());
            case 16 -> prompt(1, in.readString(), AMOUNT_OPCODE);
            case 17 -> prompt(2, in.readString(), TEXT_OPCODE);
            case 10 -> logout();
            case 11 -> GameAudio.playSong(in.readUnsignedWord());
            case 12 -> GameAudio.playSound(in.readUnsignedWord());
            // 600 ms timer ticks: 30 seconds give 50.
            case 13 -> DebuffTimers.apply(in.readUnsignedByte(), in.readUnsignedWord() * 5 / 3);
            // Kind 0 NPC, 1 player (the box's states 1 and 2); 255 gives state 0, which hides it.
            case 14 -> entityTarget = new EntityTarget((byte) (in.readUnsignedByte() + 1), (short) in.readUnsignedWord(),
                    (short) in.readUnsignedWord(), (short) in.readUnsignedWord(), latoBold);
            case 15 -> groundItem(in.readUnsignedWord(), in.readUnsignedWord(), in.readUnsignedWord(), in.readUnsignedByte(),
                    in.readDWord());
            case 18 -> npc(in.readUnsignedWord(), in.readUnsignedWord(), in.readUnsignedWord(), in.readUnsignedWord());
            default -> {
            }
        }
    }

    /** A game message: a message with a prefix such as "panel:" goes to its handler, others to the chat. */
    private void gameMessage(String text) {
        if (!featureMessage(text)) {
            pushMessage(text);
        }
    }

    /** The connection broke: the session may be resumed. */
    public void dropClient() {
        if (connection == null) {
            return;
        }
        connection.close();
        connection = null;
        loggedIn = false;
        MobileClient.connectionLost(this);
    }

    /** The server logged us out. */
    private void logout() {
        connection.close();
        connection = null;
        loggedIn = false;
        MobileClient.serverLogout();
        MobileMode.loggedOut();
        // What the server fed this session goes with it.
        groundItems.clear();
        LootBeams.clear();
        DebuffTimers.clear();
        entityTarget = null;
        MoneyPouch.clear();
        BossDamageBoard.clear();
        MolchLimitBoard.clear();
        ItemHoverInfo.clear();
    }

    /** A key typed on the login screen goes to the focused field; Enter moves on, then logs in. */
    private void loginKey(int key) {
        String text = loginField == 0 ? username : password;
        if (key == 10) {
            if (loginField == 0) {
                loginField = 1;
            } else {
                mobileLogin();
            }
            return;
        }
        if (key == 8 && !text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
        } else if (key >= 32 && key < 127 && text.length() < (loginField == 0 ? 12 : 20)) {
            text += (char) key;
        }
        if (loginField == 0) {
            username = text;
        } else {
            password = text;
        }
    }

    /** The loading backdrop, the reconnect screen, or the login screen with its effects and any error. */
    private void drawLoginScreen() {
        if (!clientLoaded) {
            MobileClient.drawLoadingBackdrop();
            return;
        }
        if (MobileClient.drawReconnectScreen()) {
            return;
        }
        MobileKit kit = MobileKit.of(new Canvas(rasterProvider.pixels, canvasWidth, 0, 0, canvasWidth, canvasHeight));
        Backdrop.cover(kit, canvasWidth, canvasHeight, 0);
        if (loginEffects == null) {
            loginEffects = new LoginScreenEffects(
                    new Sprite[] {Sprite.loadTransparent("loginscreen/leaf0"), Sprite.loadTransparent("loginscreen/leaf1")},
                    new Sprite[] {Sprite.loadTransparent("loginscreen/bat0"), Sprite.loadTransparent("loginscreen/bat1")});
        }
        loginEffects.draw((canvasWidth - 765) / 2, (canvasHeight - 503) / 2);
        if (ErrorScreen) {
            int x = canvasWidth / 2 - 170;
            int y = canvasHeight / 2 - 40;
            kit.glass(x, y, 340, 80);
            kit.label(loginMessage1, 0xE8A24A, Ui.RSB, x, y + 8, 340, 18);
            kit.label(loginMessage2, 0xE8A24A, Ui.RSB, x, y + 28, 340, 18);
            kit.label("Tap to continue", 0xB49A74, Ui.RS, x, y + 52, 340, 18);
        }
    }

    /**
     * Asks for a new canvas size. It may be called on any thread while that thread holds locks, so
     * it only records the size; the client's thread applies it before its next frame.
     */
    public void setSize(int width, int height) {
        requestedWidth = width;
        requestedHeight = height;
    }

    /** The loading step shown on the boot screen, or null before loading starts. */
    public String loadingStep() {
        return loadingStep;
    }

    public int loadingPercent() {
        return loadingPercent;
    }

    private void loading(int percent, String step) {
        loadingPercent = percent;
        loadingStep = step;
    }

    /** Loads what the client needs, on the caller's thread. */
    public void init() {
        loading(10, "Loading game data...");
        com.client.definitions.CustomContent.register();
        ItemStats.readDefinitions();
        applySize();
        latoBold = new RSFont(13, true);
        newSmallFont = new RSFont(11, false);
        newRegularFont = new RSFont(12, false);
        registerPanels();
        Interfaces.load(new TextDrawingArea[] {newSmallFont, newRegularFont, new RSFont(12, true), new RSFont(16, true)});
        loading(100, "Starting game...");
        clientLoaded = true;
    }

    /** Starts the client's own thread and returns. */
    public void start() {
        Thread thread = new Thread(this::run, "Client");
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        Clock clock = Host.clock();
        clock.mark();
        while (!Thread.currentThread().isInterrupted()) {
            int cycles = clock.wait(CYCLE_MILLIS, 1);
            for (int cycle = 0; cycle < cycles; cycle++) {
                try {
                    processCycle();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            try {
                applySize();
                drawFrame();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Applies the size that setSize asked for, making a new frame buffer when it changed. */
    private void applySize() {
        int width = requestedWidth;
        int height = requestedHeight;
        if (rasterProvider != null && rasterProvider.width == width && rasterProvider.height == height) {
            return;
        }
        canvasWidth = width;
        canvasHeight = height;
        rasterProvider = new RasterProvider(width, height);
        Host.resize(width, height);
    }

    // ---- Mobile HUD: side tabs, chat, chatbox prompts, camera and the menu under the mouse ----

    /** The interface each side tab shows (packet 3), 0 when it has none; tab 13 is the extra tab. */
    public static int[] tabInterfaceIDs = new int[14];
    /** The side tab in use, and whether its interface is shown. */
    public static int tabID = 3;
    public static boolean showTabComponents;
    /** Camera zoom: larger is nearer, 240 to 1220. */
    public static int cameraZoom = 600;
    /** The chat line being typed. */
    public static String inputString = "";
    /** The chatbox prompt: 0 none, 1 amount, 2 text. What is typed into it goes to amountOrNameInput. */
    public static int inputDialogState;
    /** Set when the chatbox changed. */
    public static boolean inputTaken;
    public String amountOrNameInput = "";
    private String promptTitle = "";
    /** The packet that answers the prompt: 208 amount, 60 text, 218 report. */
    private int promptOpcode;
    public int fullscreenInterfaceID = -1;
    private boolean resized;
    /** The chat log, newest first, and the chat filter's view (0 all, 5 game, 1 public, 2 private, 11 clan, 3 trade). */
    public ChatMessage[] chatMessages = new ChatMessage[100];
    public int chatTypeView;
    /** Camera angles, turned by a drag on the world: yaw 0 to 2047, pitch 128 to 383. */
    private int cameraYaw;
    private int cameraPitch = 128;

    /** Client to server: public chat (string), amount (dword), text (string), report (string). */
    private static final int CHAT_OPCODE = 4, AMOUNT_OPCODE = 208, TEXT_OPCODE = 60, REPORT_OPCODE = 218;
    /** The buttons of the run orb, the quick-prayer orb and the special attack bar. */
    private static final int RUN_BUTTON = 152, QUICK_PRAYER_BUTTON = 1500, SPECIAL_BUTTON = 29138;

    /** Whether the client hides a child of the bounty overlay; this client has no bounty overlay, so it hides none. */
    public static boolean hiddenBountyChild(int childId) {
        return false;
    }

    public static void setTab(int tab) {
        tabID = tab;
    }

    public int mobileTabInterface() {
        return tabInterfaceIDs[tabID];
    }

    public boolean isResized() {
        return resized;
    }

    /** Fixed (false) or resizable (true) frame; the mobile client keeps it resizable. */
    public void frameMode(boolean resizable) {
        resized = resizable;
    }

    /** Adds a game message to the chat log. */
    public void pushMessage(String text) {
        addChatMessage(0, "", text);
    }

    public void addChatMessage(int type, String name, String text) {
        System.arraycopy(chatMessages, 0, chatMessages, 1, chatMessages.length - 1);
        chatMessages[0] = new ChatMessage(type, name, text);
    }

    public void mobileSetChatView(int view) {
        chatTypeView = view;
    }

    /** Report: asks for the player's name, sent to the server when entered. */
    public void mobileOpenReport() {
        prompt(2, "Enter the name of the player to report:", REPORT_OPCODE);
    }

    public void toggleSpecialAttack() {
        sendButtonClick(SPECIAL_BUTTON);
    }

    public void toggleQuickPrayers() {
        sendButtonClick(QUICK_PRAYER_BUTTON);
    }

    public void toggleRun() {
        sendButtonClick(RUN_BUTTON);
    }

    /** Opens a chatbox prompt: state 1 amount, 2 text. */
    private void prompt(int state, String title, int opcode) {
        inputDialogState = state;
        promptTitle = title;
        promptOpcode = opcode;
        amountOrNameInput = "";
        inputTaken = true;
    }

    /** The amount prompt's title, or null when none is up. */
    public String mobileAmountPrompt() {
        return inputDialogState == 1 ? promptTitle : null;
    }

    public boolean mobileTextPrompt() {
        return inputDialogState == 2;
    }

    /** The game chatbox takes input while a prompt is up. */
    public boolean mobileChatboxBusy() {
        return inputDialogState != 0;
    }

    /** Draws the 519x165 chatbox with the prompt at the bottom of the canvas. */
    public void mobileDrawChatbox() {
        int top = canvasHeight - 165;
        Rasterizer2D.drawBox(0, top, 519, 165, 0x3E3529);
        latoBold.drawCenteredString(promptTitle, 259, top + 60, 0xE9DCC0, 0);
        latoBold.drawCenteredString(amountOrNameInput + "*", 259, top + 90, 0xF2C45A, 0);
    }

    /** The minimap's stand-in, as the world renderer is plain: a dark square with the player's dot. */
    public void mobileDrawMinimap() {
        int x = MobileClient.mapAreaX();
        Rasterizer2D.drawBox(x, 4, 249, 167, 0x1F2A16);
        Rasterizer2D.drawBoxOutline(x, 4, 249, 167, 0x5A4A36);
        Rasterizer2D.drawBox(x + 123, 86, 3, 3, 0xFFFFFF);
    }

    /** The 207x274 side-tab panel at x, y, the open tab's interface inset by 7. */
    public void mobileDrawTabPanel(int x, int y) {
        Rasterizer2D.drawBox(x, y, 207, 274, 0x3E3529);
        Rasterizer2D.drawBoxOutline(x, y, 207, 274, 0x1E1912);
        RSInterface.drawInterface(RSInterface.get(mobileTabInterface()), x + 7, y + 7);
    }

    /** The top menu row, the action a tap would take, drawn where the HUD leaves room. */
    private void drawTooltip() {
        if (menuOpen || menuActionRow == 0) {
            return;
        }
        String text = (menuActionName[menuActionRow - 1] + " " + menuActionTarget[menuActionRow - 1]).trim();
        int[] at = MobileClient.tooltipAt(latoBold.getTextWidth(text));
        latoBold.drawText(text, at[0], at[1], 0xFFFFFF, true);
        // The item under the pointer adds the lines the server gave it (itemhover: and itemenchant:).
        ItemHoverInfo info = ItemHoverInfo.isEnabled() && hoverInfoItemId > 0 ? ItemHoverInfo.lookup(hoverInfoItemId) : null;
        int line = 0;
        for (; info != null && line < info.getLineCount(); line++) {
            latoBold.drawText(info.getLine(line), at[0], at[1] + 16 * (line + 1), 0xFFB83F, true);
        }
        // Then its bonuses from itemstats.dat.
        ItemStats stats = hoverInfoItemId > 0 && hoverInfoItemId < ItemStats.itemstats.length ? ItemStats.itemstats[hoverInfoItemId] : null;
        if (stats != null) {
            for (String row : new String[] {"Attack: " + bonuses(stats.attackBonus), "Defence: " + bonuses(stats.defenceBonus),
                    "Strength " + signed(stats.strengthBonus) + "  Ranged strength " + signed(stats.rangeBonus)
                            + "  Magic damage " + signed(stats.magicBonus) + "  Prayer " + signed(stats.prayerBonus)}) {
                latoBold.drawText(row, at[0], at[1] + 16 * ++line, 0xFFFFFF, true);
            }
        }
    }

    /** Stab, slash, crush, magic and ranged bonuses in the order of ItemStats.STAB to RANGED. */
    private static String bonuses(int[] bonus) {
        String[] names = {"Stab", "Slash", "Crush", "Magic", "Ranged"};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            text.append(i == 0 ? "" : "  ").append(names[i]).append(' ').append(signed(bonus[i]));
        }
        return text.toString();
    }

    private static String signed(int value) {
        return value < 0 ? String.valueOf(value) : "+" + value;
    }

    /** Turns the camera by a drag: dx along the yaw, dy along the pitch. */
    public void mouseWheelDragged(int dx, int dy) {
        cameraYaw = (cameraYaw + dx * 2) & 2047;
        cameraPitch = Math.max(128, Math.min(383, cameraPitch + dy * 2));
    }

    public String mobileMenuOption(int row) {
        return menuActionName[row];
    }

    public String mobileMenuTarget(int row) {
        return menuActionTarget[row];
    }

    public void mobilePickMenu(int row) {
        menuOpen = false;
        doAction(row);
    }

    /** Typed keys while logged in: into the open prompt, or into the chat line, which Enter sends. */
    private void typed(int key) {
        if (inputFieldKey(key)) {
            return;
        }
        boolean printable = !Character.isISOControl(key);
        if (inputDialogState != 0) {
            if (key == 8 && !amountOrNameInput.isEmpty()) {
                amountOrNameInput = amountOrNameInput.substring(0, amountOrNameInput.length() - 1);
            } else if (key == 10) {
                answerPrompt();
            } else if (printable && (inputDialogState == 1 ? Character.isDigit(key) && amountOrNameInput.length() < 10
                    : amountOrNameInput.length() < 80)) {
                amountOrNameInput += (char) key;
            }
            return;
        }
        if (key == 8 && !inputString.isEmpty()) {
            inputString = inputString.substring(0, inputString.length() - 1);
        } else if (key == 10 && !inputString.isEmpty()) {
            stream.createFrame(CHAT_OPCODE);
            stream.writeString(inputString);
            addChatMessage(2, MobileClient.loggedInName(), inputString);
            inputString = "";
        } else if (printable && inputString.length() < 80) {
            inputString += (char) key;
        }
    }

    /** Sends the prompt's answer (an amount past the int range is the largest int) and closes it. */
    private void answerPrompt() {
        stream.createFrame(promptOpcode);
        if (inputDialogState == 1) {
            stream.writeDWord((int) Math.min(Integer.MAX_VALUE, Long.parseLong("0" + amountOrNameInput)));
        } else {
            stream.writeString(amountOrNameInput);
        }
        inputDialogState = 0;
        inputTaken = true;
    }

    /**
     * Adds a row for each button and close control under the mouse in interface id drawn at x, y. The
     * widgets come in drawing order, so the one on top ends up as the top row.
     */
    private void widgetMenu(int id, int x, int y) {
        for (RSInterface.Hit hit : RSInterface.hits(RSInterface.get(id), x, y, getMouseX(), getMouseY())) {
            RSInterface widget = hit.widget;
            if (interfaceRows(hit)) {
                continue;
            }
            if (widget.atActionType == 0 || widget.atActionType != 3 && widget.tooltip == null) {
                continue;
            }
            MenuEntry entry = new MenuEntry(menuActionRow);
            entry.setOption(widget.atActionType == 3 ? "Close" : widget.tooltip);
            entry.setType(315);
            entry.setParam1(widget.id);
            entry.setConsumer(widget.atActionType == 3 ? e -> clearTopInterfaces() : e -> buttonClick(widget));
            menuManager.addEntry(entry);
            menuActionRow++;
        }
    }

    /** A button: its listener runs, and the server hears of it unless the home locator took it. */
    private void buttonClick(RSInterface widget) {
        blurInputField();
        if (widget.buttonListener != null) {
            widget.buttonListener.accept(widget);
        }
        if (!HomeLocator.click(widget.id)) {
            sendButtonClick(widget.id);
        }
    }

    // ---- Interfaces: the open ones, configs, the server's packets 1 to 7 and 9, and their menus ----

    /** The main-screen interface (packet 1) and the walkable overlay (packet 2), -1 for none. */
    public static int openInterfaceID = -1;
    public static int walkableInterfaceId = -1;
    /** Config values by id (packet 5). */
    public final int[] variousSettings = new int[20000];
    /** Set when the side tab's interface changed. */
    public static boolean needDrawTabArea;
    /** Item options 1 to 5 as menu actions. */
    private static final int[] ITEM_OPTIONS = {632, 78, 867, 431, 53};
    private static final java.util.Queue<Runnable> GAME_THREAD_TASKS = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /** Runs task on the client's thread at the end of its cycle; what it writes is sent the next cycle. */
    public static void runOnGameThread(Runnable task) {
        GAME_THREAD_TASKS.add(task);
    }

    /** Whether typed keys are going into text: an input field, a chatbox prompt or the chat line. */
    public static boolean textEntryActive() {
        return RSInterface.focusedInput != -1 || inputDialogState != 0 || !inputString.isEmpty();
    }

    /** Sends text with an identifier (8: a command, or an input field's id) as the string "identifier,text". */
    public void sendString(int identifier, String text) {
        stream.createFrame(127);
        stream.writeString(identifier + "," + text);
    }

    /** Closes the main-screen interface. */
    public void clearTopInterfaces() {
        openInterfaceID = -1;
        RSInterface.focusedInput = -1;
    }

    /** Packet 1. */
    public void openInterface(int id) {
        openInterfaceID = id;
        RSInterface.focusedInput = -1;
    }

    /** Packet 2; 65535 (or any id that was never built) clears it. */
    public void openWalkableInterface(int id) {
        walkableInterfaceId = id;
    }

    /** Packet 4: a widget's text. Type 8 boxes wrap it, a sprite set takes a number as the sprite to show. */
    public void setInterfaceText(int id, String text) {
        RSInterface rsi = RSInterface.get(id);
        if (rsi == null) {
            return;
        }
        if (rsi.tooltipFromServer) {
            rsi.tooltip = text;
        } else if (rsi.type == 19 && text.matches("\\d+")) {
            rsi.sprite1 = rsi.backgroundSprites[Math.min(Integer.parseInt(text), rsi.backgroundSprites.length - 1)];
        } else {
            rsi.message = rsi.type == 8 ? rsi.wrapMessage(text) : text;
        }
    }

    /** Packet 5. */
    public void setConfig(int id, int value) {
        variousSettings[id] = value;
        ZealPrayer.onConfigChanged(id, value);
        ServerInfoTabs.onConfigChanged(id, value);
    }

    /** Packet 6: items as id + 1 (0 empty) and amounts, from slot 0; the slots past them are emptied. */
    public void setItems(int id, int[] items, int[] amounts) {
        RSInterface rsi = RSInterface.get(id);
        if (rsi == null || rsi.inventoryItemId == null) {
            return;
        }
        for (int slot = 0; slot < rsi.inventoryItemId.length; slot++) {
            rsi.inventoryItemId[slot] = slot < items.length ? items[slot] : 0;
            rsi.inventoryAmounts[slot] = slot < items.length ? amounts[slot] : 0;
        }
    }

    private void readItems(Buffer in) {
        int id = in.readUnsignedWord(), count = in.readUnsignedWord();
        int[] items = new int[count], amounts = new int[count];
        for (int i = 0; i < count; i++) {
            items[i] = in.readUnsignedWord();
            amounts[i] = in.readDWord();
        }
        setItems(id, items, amounts);
    }

    /** Packet 7. */
    public void setHidden(int id, boolean hidden) {
        RSInterface rsi = RSInterface.get(id);
        if (rsi != null) {
            rsi.interfaceHidden = hidden;
        }
    }

    /** The walkable overlay, then the open interface unless a panel draws in its place. */
    private void drawInterfaces() {
        if (walkableInterfaceId == TfaHud.ROOT) {
            TfaHud.refresh();
        } else if (walkableInterfaceId == TfaLobbyHud.ROOT) {
            TfaLobbyHud.refresh();
        }
        RSInterface walkable = RSInterface.get(walkableInterfaceId);
        if (walkable != null) {
            int[] shift = MobileMode.enabled() ? MobileClient.walkableOverlayAt(walkable) : new int[2];
            RSInterface.drawInterface(walkable, shift[0], shift[1]);
        }
        if (openInterfaceID != -1 && PanelHost.of(openInterfaceID) == null) {
            int[] origin = contentOrigin();
            RSInterface.drawInterface(RSInterface.get(openInterfaceID), origin[0], origin[1]);
        }
    }

    /**
     * The rows of a widget under the mouse other than a plain button's: a scrollbar, an item's
     * options, an input field, a widget's own actions, a home locator row's options. True when they
     * stand in for the button row.
     */
    private boolean interfaceRows(RSInterface.Hit hit) {
        RSInterface widget = hit.widget;
        int x = getMouseX(), y = getMouseY();
        if (hit.slot == -2) {
            // While the left button is held (a drag), the bar follows the pointer, as a press on it does.
            if (MouseHandler.instance.clickMode2 == 1) {
                widget.scrollTo(hit.x, hit.y, x, y);
            }
            interfaceRow("Scroll", e -> widget.scrollTo(hit.x, hit.y, x, y));
        } else if (hit.slot >= 0) {
            int item = widget.inventoryItemId[hit.slot] - 1;
            hoverInfoItemId = item;
            ItemDefinition definition = ItemDefinition.lookup(item);
            // The Home Locator Orb in the inventory also offers the preset locations, below its own options.
            for (int i = item == HomeLocator.ORB && widget.id == MoneyPouch.INVENTORY ? HomeLocator.PRESETS.length - 1 : -1; i >= 0; i--) {
                int action = HomeLocator.presetAction(i);
                interfaceRow("Teleport @or1@" + HomeLocator.PRESETS[i], e -> HomeLocator.click(action));
            }
            // A grid without options of its own, such as the inventory, offers the item's options.
            String[] actions = widget.actions != null || definition == null ? widget.actions : definition.interfaceOptions;
            for (int i = actions == null ? -1 : Math.min(actions.length, ITEM_OPTIONS.length) - 1; i >= 0; i--) {
                if (actions[i] != null && !ToolbeltInterface.hidesAction(widget.id, i, item)) {
                    menuActionName[menuActionRow] = actions[i];
                    menuActionTarget[menuActionRow] = definition == null ? "" : "<col=ff9040>" + definition.name;
                    menuActionID[menuActionRow] = ITEM_OPTIONS[i];
                    menuActionCmd1[menuActionRow] = hit.slot;
                    menuActionCmd2[menuActionRow] = widget.id;
                    menuActionCmd3[menuActionRow++] = item;
                }
            }
        } else if (widget.type == 16) {
            interfaceRow(widget.tooltip, e -> RSInterface.focusedInput = widget.id);
        } else if (HomeLocator.isRow(widget.id)) {
            for (int action : HomeLocator.menuActions(widget.id)) {
                interfaceRow(HomeLocator.menuText(action), e -> HomeLocator.click(action));
            }
        } else {
            for (int i = widget.actions == null ? -1 : widget.actions.length - 1; i >= 0; i--) {
                int option = i;
                interfaceRow(widget.actions[i], e -> {
                    stream.createFrame(185);
                    stream.writeWord(widget.id);
                    stream.writeUnsignedByte(option);
                });
            }
            return false;
        }
        return true;
    }

    /**
     * The TFA screens' data, as game messages "tfa:" + fields split by ';', lists joined by '~':
     * lobby;status;names, list;ownParty;friendsOnly;sort;rows, details;role;view;spectate;practice;
     * practiceSize;completions;selected;sort;leader;members;applicants, stats;category;ironman;rows,
     * timer;running;ticks, slot;slot;hp;name;self, reset. Flags are 1 or 0.
     */
    private static void tfaMessage(String[] f) {
        switch (f[0]) {
            case "lobby" -> TfaLobbyHud.set(Integer.parseInt(f[1]), list(f[2]));
            case "list" -> TfaPartyList.set(f[1].equals("1"), f[2].equals("1"), Integer.parseInt(f[3]), list(f[4]));
            case "details" -> {
                int[] n = new int[8];
                for (int i = 0; i < 8; i++) {
                    n[i] = Integer.parseInt(f[i + 1]);
                }
                // The member view reads all eight rows, so the members are padded with empty rows.
                String[] members = java.util.Arrays.copyOf(list(f[10]), Math.max(TfaPartyDetails.ROWS, list(f[10]).length));
                TfaPartyDetails.set(n[0], n[1], n[2], n[3], n[4], n[5], n[6], n[7], f[9], members, list(f[11]));
            }
            case "stats" -> TfaStats.set(Integer.parseInt(f[1]), f[2].equals("1"), list(f[3]));
            case "timer" -> TfaHud.setTimer(f[1].equals("1"), Integer.parseInt(f[2]));
            case "slot" -> TfaHud.setSlot(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4].equals("1"));
            case "reset" -> TfaHud.reset();
            default -> {
            }
        }
    }

    private static String[] list(String joined) {
        return joined.isEmpty() ? new String[0] : joined.split("~", -1);
    }

    private void interfaceRow(String option, java.util.function.Consumer<MenuEntry> action) {
        MenuEntry entry = new MenuEntry(menuActionRow);
        entry.setOption(option);
        entry.setType(315);
        entry.setConsumer(action);
        menuManager.addEntry(entry);
        menuActionRow++;
    }

    /** A key for the focused input field: true when one took it. Enter ends the entry. */
    private boolean inputFieldKey(int key) {
        RSInterface field = RSInterface.get(RSInterface.focusedInput);
        if (field == null) {
            return false;
        }
        String text = field.message;
        if (key == 8 && !text.isEmpty()) {
            field.message = text.substring(0, text.length() - 1);
        } else if (key == 10) {
            blurInputField();
        } else if (key >= 32 && text.length() < field.inputMaxLength
                && (field.inputRegex == null || String.valueOf((char) key).matches(field.inputRegex))) {
            field.message = text + (char) key;
        }
        return true;
    }

    /** Ends the input field's entry; a field that sends its text sends it as sendString(its id, text). */
    private void blurInputField() {
        RSInterface field = RSInterface.get(RSInterface.focusedInput);
        RSInterface.focusedInput = -1;
        if (field != null && field.inputFieldSendPacket) {
            sendString(field.id, field.message);
        }
    }

    public int getPlane() {
        return plane;
    }

    public boolean hasGroundItem(int localX, int localY, int itemId) {
        return groundItems.containsKey(groundKey(localX, localY, itemId));
    }

    private static long groundKey(int localX, int localY, int itemId) {
        return (long) (localX << 8 | localY) << 32 | itemId;
    }

    /** Packet 18: NPC index gets definition id on local tile (x, y), or leaves (id 65535). */
    private void npc(int index, int id, int x, int y) {
        if (id == 0xffff) {
            npcs[index] = null;
        } else {
            Npc npc = npcs[index] != null ? npcs[index] : (npcs[index] = new Npc());
            npc.desc = NpcDefinition.lookup(id);
            npc.x = x * 128 + 64;
            npc.y = y * 128 + 64;
        }
        npcCount = 0;
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i] != null) {
                npcIndices[npcCount++] = i;
            }
        }
    }

    /** Packet 15: an item is added to local tile (x, y) (flag 1, or 2 when valuable: with a loot beam) or taken off (flag 0). */
    private void groundItem(int x, int y, int itemId, int flag, int amount) {
        long key = groundKey(x, y, itemId);
        if (groundItems.merge(key, flag == 0 ? -1 : 1, Integer::sum) <= 0) {
            groundItems.remove(key);
        }
        if (flag == 2) {
            LootBeams.add(baseX + x, baseY + y, plane, itemId, StringUtils.insertCommas(amount));
        }
    }

    /** Game messages that start with a feature's prefix go to that feature; false for any other message. */
    private static boolean featureMessage(String text) {
        if (text.startsWith(BossDamageBoard.PACKET_PREFIX)) {
            BossDamageBoard.handle(text.substring(BossDamageBoard.PACKET_PREFIX.length()));
        } else if (text.startsWith(MolchLimitBoard.PACKET_PREFIX)) {
            MolchLimitBoard.handle(text.substring(MolchLimitBoard.PACKET_PREFIX.length()));
        } else if (text.startsWith(MoneyPouch.PACKET_PREFIX)) {
            MoneyPouch.handle(text.substring(MoneyPouch.PACKET_PREFIX.length()));
        } else if (text.startsWith(ItemHoverInfo.PACKET_PREFIX)) {
            // Hover lines from the server turn the hover box on.
            ItemHoverInfo.setEnabled(true);
            ItemHoverInfo.receive(text.substring(ItemHoverInfo.PACKET_PREFIX.length()));
        } else if (text.startsWith(ItemHoverInfo.ENCHANT_PREFIX)) {
            ItemHoverInfo.receiveEnchant(text.substring(ItemHoverInfo.ENCHANT_PREFIX.length()));
        } else if (text.startsWith(HomeLocator.PACKET_PREFIX)) {
            HomeLocator.handle(text.substring(HomeLocator.PACKET_PREFIX.length()));
        } else if (text.startsWith(AuraSlot.PACKET_PREFIX)) {
            AuraSlot.handle(text.substring(AuraSlot.PACKET_PREFIX.length()));
        } else if (text.startsWith("tfa:")) {
            tfaMessage(text.substring(4).split(";", -1));
        } else if (text.startsWith(PanelHost.PREFIX)) {
            PanelHost.receive(text);
        } else {
            return false;
        }
        return true;
    }

    /** Frames are paced by the host's frame clock at Host.fpsLimit, so the client never runs unlocked. */
    public boolean isUnlockedFps() {
        return false;
    }

    /** Nanoseconds per frame at the host's frame rate cap. */
    public long getUnlockedFpsTarget() {
        return 1_000_000_000L / Host.fpsLimit;
    }

    public int getLocalPlayerX() {
        return baseX + (localPlayer.x >> 7);
    }

    public int getLocalPlayerY() {
        return baseY + (localPlayer.y >> 7);
    }

    /** Where a point height above the centre of local tile (x, y) shows, the camera over the local player; null off screen. */
    public int[] tileScreenPos(int localX, int localY, int height) {
        return scene.project(localX * 128 + 64, localY * 128 + 64, height, localPlayer.x, localPlayer.y);
    }

    /** The game state as the desktop client numbers it: 10 on the login screen, 30 logged in. */
    public int getRSGameState() {
        return loggedIn ? 30 : 10;
    }

    /**
     * The scene pass through the stand-in renderer, which draws no scene: places this frame's NPC
     * effects and graphics in it, then draws the loot beams, the target box and the debuff timers.
     */
    private void drawScene() {
        Rasterizer3D.originViewX = canvasWidth / 2;
        Rasterizer3D.originViewY = canvasHeight / 2;
        if (ZBufferRenderer.enabled) {
            ZBufferRenderer.beginFrame();
        }
        scene.animables.clear();
        // The stand-in ground is flat, at height 0.
        AngelOfDeathAura.attach(npc -> 0, npcs, npcIndices, npcCount, graphicObjects, plane);
        for (int i = 0; i < npcCount; i++) {
            DragonkinBeam.addToScene(scene, plane, npcs[npcIndices[i]], 0);
        }
        for (Linkable node = graphicObjects.next(null), next; node != null; node = next) {
            next = graphicObjects.next(node);
            GraphicObject graphic = (GraphicObject) node;
            if (graphic.plane != plane || loopCycle < graphic.startCycle) {
                continue;
            }
            graphic.update(loopCycle - lastSceneCycle);
            if (graphic.isFinished) {
                node.unlink();
            } else {
                scene.addAnimableA(plane, 0, graphic.z, -1L, graphic.y, 60, graphic.x, graphic, false);
            }
        }
        lastSceneCycle = loopCycle;
        if (ZBufferRenderer.enabled) {
            ZBufferRenderer.flushTranslucent();
        }
        LootBeams.draw(this);
        if (entityTarget != null) {
            entityTarget.draw();
        }
        DebuffTimers.draw(this, MobileMode.enabled() ? MobileClient.xpAnchorX() : canvasWidth - 4, 8);
        drawBoards(MobileMode.enabled() ? MobileClient.xpAnchorX() : canvasWidth - 4, 72);
    }

    /** Where the money pouch was last drawn: x, y, width, height; null before it is drawn. */
    private int[] pouchBox;

    /** The damage board's rows, the Molch limit and the money pouch (its glow, hover and rising drops), right-aligned to x below the debuffs. */
    private void drawBoards(int x, int y) {
        for (BossDamageBoard.Row row : BossDamageBoard.getRows()) {
            drawRight(row.getRank() + ". " + row.getName() + "  " + StringUtils.insertCommas(row.getDamage()), x, y += 14, 0xFFFFFF);
        }
        MolchLimitBoard.Progress molch = MolchLimitBoard.getProgress();
        if (molch != null) {
            drawRight("Molch: " + molch.getCaught() + "/" + molch.getLimit(), x, y += 14, 0xFFB83F);
        }
        if (MoneyPouch.isSynced()) {
            String text = "Pouch: " + MoneyPouch.shortAmount(MoneyPouch.getBalance());
            int width = newSmallFont.getTextWidth(text);
            pouchBox = new int[] {x - width - 4, (y += 14) - 11, width + 8, 15};
            Rasterizer2D.drawAlphaBox(pouchBox[0], pouchBox[1], pouchBox[2], pouchBox[3], MoneyPouch.GAIN_COLOUR, MoneyPouch.glowAlpha());
            if (pouchAt(getMouseX(), getMouseY())) {
                Rasterizer2D.drawAlphaBox(pouchBox[0], pouchBox[1], pouchBox[2], pouchBox[3], 0xFFFFFF, MoneyPouch.HOVER_ALPHA);
            }
            drawRight(text, x, y, MoneyPouch.amountColour(MoneyPouch.getBalance()));
            for (MoneyPouch.Drop drop : MoneyPouch.drops()) {
                drawRight(drop.text(), x, y + MoneyPouch.DROP_RISE + 14 - drop.rise(), drop.colour());
            }
        }
    }

    /** Whether (x, y) is on the money pouch as last drawn. */
    private boolean pouchAt(int x, int y) {
        return MoneyPouch.isSynced() && pouchBox != null && MobileKit.inside(pouchBox, x, y);
    }

    /** The money pouch's options, each its button (185): Offer on top while an offer screen is open, then Withdraw. */
    private void pouchMenu() {
        interfaceRow("Examine", e -> sendButtonClick(MoneyPouch.EXAMINE_BUTTON));
        interfaceRow("Bank-deposit", e -> sendButtonClick(MoneyPouch.BANK_DEPOSIT_BUTTON));
        interfaceRow("Deposit-inventory", e -> sendButtonClick(MoneyPouch.DEPOSIT_INVENTORY_BUTTON));
        interfaceRow("Withdraw", e -> sendButtonClick(MoneyPouch.WITHDRAW_BUTTON));
        if (MoneyPouch.isOfferScreen(openInterfaceID)) {
            interfaceRow("Offer", e -> sendButtonClick(MoneyPouch.OFFER_BUTTON));
        }
    }

    private void drawRight(String text, int x, int y, int colour) {
        newSmallFont.drawText(text, x - newSmallFont.getTextWidth(text), y, colour, true);
    }

    /** One client cycle: input and packets. */
    private void processCycle() {
        loopCycle++;
        TfaUi.tick(openInterfaceID);
        // A game tick is 600 ms, 30 cycles.
        if (loopCycle % 30 == 0) {
            DebuffTimers.tick();
        }
        processPackets();
        if (MobileMode.enabled()) {
            MobileClient.tick(this);
        }
        for (int key; (key = KeyHandler.instance.readChar()) != -1; ) {
            if (loggedIn) {
                typed(key);
            } else {
                loginKey(key);
            }
        }
        if (ErrorScreen && !loggedIn && MouseHandler.instance.clickMode1 == 1) {
            // A tap on the login screen dismisses its error.
            mobileClearLoginError();
        }
        buildMenu();
        for (Runnable task; (task = GAME_THREAD_TASKS.poll()) != null; ) {
            task.run();
        }
    }

    /** Draws one frame, copies it to the host's screen and calls the frame hook. */
    private void drawFrame() {
        rasterProvider.setRaster();
        Rasterizer2D.clear();
        if (loggedIn) {
            drawScene();
            drawInterfaces();
        } else {
            drawLoginScreen();
        }
        drawPanels();
        if (MobileMode.enabled()) {
            if (loggedIn) {
                MobileClient.drawHud(this);
                drawTooltip();
            }
            MobileClient.drawOverlay(this);
        }
        rasterProvider.drawFull(0, 0);
        if (callbacks != null) {
            callbacks.frame();
        }
    }
}
