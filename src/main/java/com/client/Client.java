package com.client;

import com.client.engine.impl.MouseHandler;
import com.client.engine.task.Clock;
import com.client.graphics.interfaces.RSInterface;
import com.client.graphics.panel.*;
import com.client.menu.MenuManager;
import com.client.definitions.ItemDefinition;
import com.client.mobile.MobileClient;
import com.velnenia.android.AndroidCallbacks;
import com.velnenia.android.emul.Host;
import com.velnenia.android.emul.java.awt.Component;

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
    public static RSFont latoBold = new RSFont(13, true);
    public RSFont newSmallFont = new RSFont(11, false);
    public RSFont newRegularFont = new RSFont(12, false);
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
        if (!TransmuteProgress.menu(this) && !SuperiorPetPanel.menu(this) && openInterfaceID != -1) {
            PanelHost.menu(RSInterface.get(openInterfaceID), origin[0], origin[1], getMouseX(), getMouseY());
        }
        int click = MouseHandler.instance.clickMode1;
        MouseHandler.instance.clickMode1 = 0;
        if (click == 1 && menuActionRow > 0) {
            doAction(menuActionRow - 1);
        } else if (click == 2 && menuActionRow > 0) {
            menuOpen = true;
        }
    }

    /** Mouse wheel: true when a panel took the notches. */
    public boolean mouseWheel(int notches) {
        return SuperiorPetPanel.wheel(notches) || PanelHost.wheel(notches);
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
        stream.method432(interfaceId);
        stream.method432(item);
        stream.method432(slot);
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
        applySize();
        registerPanels();
        loading(100, "Starting game...");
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

    /** One client cycle: input and packets. */
    private void processCycle() {
        loopCycle++;
        buildMenu();
    }

    /** Draws one frame, copies it to the host's screen and calls the frame hook. */
    private void drawFrame() {
        rasterProvider.setRaster();
        Rasterizer2D.clear();
        drawPanels();
        rasterProvider.drawFull(0, 0);
        if (callbacks != null) {
            callbacks.frame();
        }
    }
}
