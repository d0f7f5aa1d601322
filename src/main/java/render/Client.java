package render;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.soldenor.client.awt.AwtInitialization;

/**
 * The game client: built by a host, it starts its own threads from initialize(). The loop runs
 * logic in 20 ms cycles and draws a frame after each batch; start-up runs beside it while the loop
 * shows the loading screen.
 */
public class Client extends GameHost {
    public static Client instance;
    // bitMasks[n] keeps the lowest n + 1 bits of a value.
    public static final int[] bitMasks = new int[32];
    // Counts the loop's 20 ms cycles.
    public static int cycle;
    // stores[n] is the cache's main_file_cache.idx<n>; null where that store is missing.
    public static ChunkStore[] stores;
    // The west edge of the loaded map region, in tiles.
    public static int baseTileX;
    // The region the server has placed the player in; null before that.
    public static MapRegion mapRegion;
    public static LocModel localPlayer;
    // Wall-clock time in ms, taken once per cycle.
    public static long currentTime;
    public static WorldSettings worldSettings = new WorldSettings();
    // The fonts from the cache: small, regular, bold and fancy; font is the regular one.
    public static BitmapFont[] fonts;
    public BitmapFont font;
    // The icons of "@crN@" tags, loaded at start-up.
    public static ChatIcons icons = new ChatIcons(new Sprite[0]);
    // The world this client is logged in to.
    public static int currentWorld;
    // Asks for the side panel to be drawn again, and the row of tab buttons.
    public static boolean sidebarRedraw;
    public static boolean refreshTabs;
    // The side tab shown.
    public static int sideTab;
    // In resizable mode: the side panels put beside each other, and the side panel shown.
    public static boolean sidebarLeft;
    public static boolean sidebarRight;

    public final ClientCallbacks callbacks;
    public final AtomicBoolean started = new AtomicBoolean();
    // The layout: one fixed 765x503 frame, or areas that follow the window.
    public static ScreenMode screenMode = ScreenMode.FIXED;
    // The size of the frame the client draws, 765x503 in fixed mode.
    public static int clientWidth = AwtInitialization.DEFAULT_SIZE.width;
    public static int clientHeight = AwtInitialization.DEFAULT_SIZE.height;
    // The frame's content size, written by the host whenever its frame is resized: a new object
    // each time, so that a change can be seen by reference.
    public volatile Dimension clientSize = new Dimension(AwtInitialization.DEFAULT_SIZE);
    public boolean online;
    // 0 on the title screen, 1 logged in, 2 once the map region's scene is built.
    public int loginState;
    // The level of the account's game mode (message 67; 30 or more lifts the mode's limits), and
    // the privilege (rights) level the server gave the account.
    public int level;
    public int privilege;
    public boolean autoUpload;
    public volatile boolean needsRedraw = true;
    public String inputText = "";
    // The open input dialog (state 0: none) and the action code that takes its value.
    public int inputState;
    public int inputAction;
    public String inputPrompt = "";
    // The interface shown over the chat box, and the one in the game view; -1 for none.
    public int overlayId = -1;
    public int openInterfaceId = -1;
    // The game connection, and what goes out on it at the end of this cycle.
    BufferedConnection connection;
    final Buffer out = new Buffer(new byte[5000]);
    // The title screen's fields, the one typed into (0 username, 1 password), and its message.
    public String username = "";
    public String password = "";
    int loginField;
    public volatile String loginMessage = "";
    // A message whose header has arrived and whose payload has not: its opcode, or -1.
    private int pendingOpcode = -1;
    private int pendingSize;
    // The interface each side tab shows, -1 for none.
    public final int[] tabInterfaces = new int[15];
    public boolean sidebarVisible = true;
    // The icons of the side tabs' buttons.
    Sprite[] sideIcons;
    // The NPCs the server has put in the scene, by index.
    public final Npc[] npcs = new Npc[16384];
    // The right-click menu: the entries added this frame, and whether it is open.
    public final String[] menuText = new String[500];
    public final int[] menuAction = new int[500];
    public final int[] menuParam = new int[500];
    public final int[] menuParam2 = new int[500];
    public int menuCount;
    boolean menuOpen;
    // Where the open menu stands and how big it is.
    private int menuX;
    private int menuY;
    private int menuWidth;
    // The mouse in the frame, the chat box's scroll (lines back from the newest), and the keys
    // and the click waiting for the loop.
    public volatile int mouseX = -1;
    public volatile int mouseY = -1;
    volatile boolean shiftDown;
    // The NPC whose health the server sent last, or -1.
    int hpTarget = -1;
    int chatScroll;
    private final java.util.concurrent.ConcurrentLinkedQueue<Character> typedKeys = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private final java.util.concurrent.ConcurrentLinkedQueue<int[]> clicks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    // The rank and channel name of the last clan chat message.
    public int chatRank;
    public String chatName;
    // The player's variables (varps), by id.
    public final int[] varps = new int[2000];

    // The screen areas of the fixed frame, each placed at (y, x): the two background strips at
    // (0, 0) and (4, 0), the game view at (4, 4), the minimap area to its right at (0, W + 4),
    // the chat area below it at (H + 4, 0) and the side tabs at (minimap height, W + 4), where W
    // and H are the game view's size. In resizable mode topLeftPanel fills the window.
    public Actor2 backgroundLeft;
    public Actor2 backgroundRight;
    public Actor2 topLeftPanel;
    public Actor2 topRightPanel;
    public Actor2 bottomPanel;
    public Actor2 bottomRightPanel;
    // The pieces of the title screen, which tile the 765x503 frame.
    public Actor2 cornerTopLeft;
    public Actor2 mainPanel;
    public Actor2 cornerBottomLeft;
    public Actor2 midLeftPanel;
    public Actor2 leftPanel;
    public Actor2 bottomLeftPanel;
    public Actor2 topPanel;
    public Actor2 rightPanel;
    public Actor2 bottomStrip;

    // The chat box lines, newest first.
    final String[] chatMessages = new String[100];
    final String[] chatNames = new String[100];
    final int[] chatTypes = new int[100];

    private Thread loop;
    private Dimension lastClientSize;
    private static final int BORDER_SLACK = 16;
    private volatile int loadingPercent;
    private volatile String loadingText = "Starting up";

    static {
        for (int n = 0; n < bitMasks.length; n++) {
            bitMasks[n] = (int) ((1L << n + 1) - 1);
        }
    }

    // Only stores the callbacks: the AWT host sets its frame and parameters after this returns.
    public Client(boolean applet, ClientCallbacks callbacks) {
        super(applet);
        java.util.Arrays.fill(tabInterfaces, -1);
        this.callbacks = callbacks;
        instance = this;
        SequenceEntity.client = this;
        NpcDefinition.client = this;
        ObjectDefinition.client = this;
    }

    // Starts the loop and start-up once, however often the host calls it.
    @Override
    public synchronized void initialize() {
        if (loop != null) {
            return;
        }
        component.setFocusTraversalKeysEnabled(false);
        component.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent event) {
                typedKeys.offer(event.getKeyChar());
            }

            @Override
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    typedKeys.offer((char) 27);
                } else if (event.getKeyCode() >= KeyEvent.VK_F1 && event.getKeyCode() <= KeyEvent.VK_F12) {
                    typedKeys.offer((char) (FUNCTION_KEY + event.getKeyCode()));
                }
            }

            // Some systems report PrintScreen only when it is let go.
            @Override
            public void keyReleased(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_PRINTSCREEN && loginState != 0) {
                    // The screenshot of the game frame is taken on the loop's thread.
                    IndexedSprite.queueScreenshot(Client.this);
                }
            }
        });
        java.awt.event.MouseAdapter mouse = new java.awt.event.MouseAdapter() {
            // While stretched, the frame is drawn scaled from the canvas's top left, so an event's
            // point is mapped back onto the frame by the size ratio.
            private int x(java.awt.event.MouseEvent event) {
                Dimension scaled = CanvasScaler.canvasSize;
                return scaled == null ? event.getX() : event.getX() * clientWidth / scaled.width;
            }

            private int y(java.awt.event.MouseEvent event) {
                Dimension scaled = CanvasScaler.canvasSize;
                return scaled == null ? event.getY() : event.getY() * clientHeight / scaled.height;
            }

            @Override
            public void mouseMoved(java.awt.event.MouseEvent event) {
                mouseX = x(event);
                mouseY = y(event);
            }

            @Override
            public void mouseDragged(java.awt.event.MouseEvent event) {
                mouseMoved(event);
            }

            @Override
            public void mousePressed(java.awt.event.MouseEvent event) {
                RippleEffects.onPress(event, null, System.currentTimeMillis());
                shiftDown = event.isShiftDown();
                clicks.offer(new int[] {x(event), y(event), event.getButton()});
            }

            // A release is queued with its button negated.
            @Override
            public void mouseReleased(java.awt.event.MouseEvent event) {
                RippleEffects.onRelease(event, null, System.currentTimeMillis());
                clicks.offer(new int[] {x(event), y(event), -event.getButton()});
            }

            @Override
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent event) {
                clicks.offer(new int[] {x(event), y(event), 0, event.getWheelRotation()});
            }
        };
        component.addMouseListener(mouse);
        component.addMouseMotionListener(mouse);
        component.addMouseWheelListener(mouse);
        loop = Threads.start(this::run, Thread.NORM_PRIORITY);
        Threads.start(new ClientStartTask(this), Thread.NORM_PRIORITY);
    }

    /*
     * The cache: main_file_cache.dat with one main_file_cache.idx<n> per store, in the cache
     * folder. Store 0 holds the archives, by id: 1 title (the fonts), 2 config (definitions),
     * 3 interfaces, 4 media (sprites), 5 textures. The data of AssetType t lives in store
     * t.code + 1.
     */
    static void runStartup(Client client) throws Exception {
        // Closing the window asks first from here on.
        client.callbacks.installCloseListener();
        client.drawLoadingText(5, "Checking for updates");
        new CacheUpdater(client).update(false, false, false);
        client.drawLoadingText(60, "Opening the cache");
        String dir = MusicPlayer.getCacheDir();
        RandomAccessFile data = new RandomAccessFile(dir + "main_file_cache.dat", "rw");
        ChunkStore[] opened = new ChunkStore[10];
        for (int n = 0; n < opened.length; n++) {
            File index = new File(dir + "main_file_cache.idx" + n);
            if (index.exists()) {
                opened[n] = new IndexedFileStore(data, new RandomAccessFile(index, "rw"), n);
            }
        }
        stores = opened;
        Archive title = archive(1);
        Archive config = archive(2);
        Archive media = archive(4);
        if (title == null || config == null) {
            // Without the game's data the loading screen stays, saying so.
            client.drawLoadingText(0, "Unable to load the game's data");
            return;
        }
        client.drawLoadingText(70, "Loading fonts and textures");
        BitmapFont[] loaded = {new BitmapFont(false, "p11_full", title), new BitmapFont(false, "p12_full", title), new BitmapFont(false, "b12_full", title), new BitmapFont(false, "q8_full", title)};
        client.font = loaded[1];
        TextureCache.init();
        TextureCache.loadSprites(archive(5));
        // This fills the colour table every 3D colour goes through.
        TextureCache.setGamma(0.8);
        client.drawLoadingText(80, "Loading definitions");
        FloorOverlay.loadFloors(config);
        ItemDefinition.loadDefinitions(config);
        NpcDefinition.loadArchive(config);
        ObjectDefinition.loadDefinitions(config);
        ActorRegistry.loadDefinitions(config);
        FrameDef.loadDefinitions(config);
        FloorTable.loadDefinitions(config);
        LocationDef.loadDefinitions(config);
        Tables.loadDefinitions(config);
        client.drawLoadingText(90, "Loading interfaces");
        Widget.spriteArchive = media;
        Widget.load(archive(3), loaded);
        // The duel screen first; the standard spell slots, which the others copy, last and once.
        InterfaceLoader.initDuelInterface(loaded);
        InterfaceLoader.initMagicSpells(media, loaded);
        InterfaceLoader.initSpellSlots();
        InterfaceLoader.initAltSpellSlots();
        InterfaceLoader.initThirdSpellSlots();
        InterfaceLoader.initNormalSpellSlots();
        InterfaceLoader.initCollectionLog(loaded);
        ItemLabels.initMakeMenus();
        BossKillLog.buildBossKillLog(loaded);
        CreditsStore.buildCreditsInterface(loaded);
        GameModeSelector.buildModeInterface(loaded);
        LeagueInterfaces.buildInterfaces(loaded);
        InterfaceLoader.initLeaguesInterface(loaded);
        MysteryBoxInterface.build(loaded);
        SlayerInterfaceBuilder.buildInterface(loaded);
        SlayerInterfaceBuilder.buildDropTablesInterface(loaded);
        TeleportMenu.buildCategories();
        BankTabs.loadTabSprites();
        // The bank's item grid shows the current tab's items from the start.
        BankTabs.refresh();
        ClanChat.loadIcons();
        Sprite[] sideIcons = new Sprite[14];
        for (int tab = 0; tab < sideIcons.length; tab++) {
            sideIcons[tab] = new Sprite(media, "sideicons", tab);
        }
        // EventTabs shares the array and may put its own icon in a tab's place.
        EventTabs.setIcons(sideIcons);
        client.sideIcons = sideIcons;
        // The skills tab's icon (side icon 1) stands for the total XP counter.
        XpDropOverlay.loadIcons(media, sideIcons);
        XpDropOverlay.updateDrops();
        // The settings' dropdowns show what was read back.
        XpDropOverlay.clearDrops();
        TimerOverlay.loadGroupIndex();
        TimerOverlay.loadSettings();
        PlayerIndicators.reload();
        PlayerIndicators.refresh();
        SpecialAttack.setToggles(Settings.INSTANCE.getBoolean(SettingKey.STYLE_TOOLTIPS, SpecialAttack.toggleOn, false), true);
        HotkeyManager.loadSettings();
        HotkeyManager.applyHotkeys();
        // The hooks that run each frame inside their interfaces.
        Widget.widgets[19492] = new EventListWidget(Widget.widgets[19491]);
        Widget.widgets[19488] = new KothUpdater();
        Widget.widgets[24082] = new LoadingAnimator();
        Widget.widgets[40008] = new UpdateHandler(Widget.widgets[40000]);
        Widget.widgets[44001] = new ExitAction();
        // The gear presets: a row's popup shows its preset in the panel 26020 while the row is
        // hovered, 26006 hides the panel once none is, and 26007 places them in resizable mode.
        for (int row = 0; row < 20; row++) {
            Widget hook = Widget.widgets[26103 + 15 * row] = new ValueApplier(Widget.widgets[26020], row);
            hook.id = 26103 + 15 * row;
            hook.hoverPopup = true;
        }
        Widget.widgets[26006] = new ValueTracker(Widget.widgets[26020]);
        Widget.widgets[26007] = new SideBySideLayout(Widget.widgets[26000], Widget.widgets[26020]);
        GearPresets.hoverDisabled = Settings.INSTANCE.getBoolean(SettingKey.QUICK_GEAR_HOVER, false, false);
        GearPresets.fKeySelector = Settings.INSTANCE.getBoolean(SettingKey.QUICK_GEAR_FKEY_SELECTOR, true, false);
        EventTabs.showDefault(client);
        // The trade post's views start with their messages, as after a logout.
        TradePostOffers.reset();
        RenderOption.initOptions(text -> client.drawLoadingText(95, (String) text));
        RenderHook.initHooks();
        // The interfaces' texts use crowns up to "@cr15@".
        Sprite[] crowns = new Sprite[16];
        for (int i = 0; i < crowns.length; i++) {
            crowns[i] = SpriteLoader.load("Player/MODICONS " + i);
        }
        icons = new ChatIcons(crowns);
        MusicPlayer.startScheduler();
        MusicPlayer.setVolume(Settings.INSTANCE.getInt(SettingKey.STANDARD_MUSIC, 127, false));
        client.autoUpload = Settings.INSTANCE.getBoolean(SettingKey.AUTOSCREENSHOT, false, false);
        SoundSynth.initTables();
        DiscordLauncher.start();
        client.drawLoadingText(100, "Starting up");
        // The title screen shows once the fonts are there.
        fonts = loaded;
    }

    // Archive id of store 0, or null when the cache lacks it.
    private static Archive archive(int id) {
        byte[] raw = stores[0] == null ? null : stores[0].readBlock(id);
        return raw == null ? null : new Archive(raw);
    }

    // A failure in one frame is reported and the loop goes on.
    private void run() {
        NanoTicker.markTime();
        while (true) {
            try {
                for (int steps = NanoTicker.waitForTick(); steps > 0; steps--) {
                    cycle++;
                    currentTime = System.currentTimeMillis();
                    TaskQueue.drain();
                    for (Character key; (key = typedKeys.poll()) != null;) {
                        typeKey(key);
                    }
                    for (int[] click; (click = clicks.poll()) != null;) {
                        if (click.length == 3 && click[2] < 0) {
                            release(click[0], click[1]);
                        } else if (click.length == 3) {
                            click(click[0], click[1], click[2] == java.awt.event.MouseEvent.BUTTON3);
                        } else {
                            scroll(click[0], click[1], click[3]);
                        }
                    }
                    readMessages();
                    if (loginState > 0) {
                        Scene.processActors(this);
                    }
                    flush();
                }
                draw();
            } catch (Exception e) {
                MusicPlayer.reportUnhandled("client loop", e);
            }
        }
    }

    // Draws the frame, unless the component is not on screen yet.
    private void draw() {
        if (!component.isShowing()) {
            return;
        }
        if (!started.get() || fonts == null) {
            if (needsRedraw) {
                needsRedraw = false;
                drawLoadingScreen();
            }
        } else if (loginState == 0) {
            drawTitle();
        } else {
            followWindowSize();
            drawGame();
        }
    }

    // The host asks for a repaint; the loop draws the next frame in full.
    @Override
    protected void redraw() {
        needsRedraw = true;
    }

    public void drawLoadingText(int percent, String text) {
        loadingPercent = percent;
        loadingText = text;
        needsRedraw = true;
    }

    // A bar of 300 pixels for 100 percent, with the text centred on it.
    private void drawLoadingScreen() {
        Graphics graphics = component.getGraphics();
        if (graphics == null) {
            needsRedraw = true;
            return;
        }
        try {
            int width = component.getWidth();
            int height = component.getHeight();
            graphics.setColor(Color.BLACK);
            graphics.fillRect(0, 0, width, height);
            int x = width / 2 - 152;
            int y = height / 2 - 18;
            graphics.setColor(new Color(140, 17, 17));
            graphics.drawRect(x, y, 303, 33);
            graphics.fillRect(x + 2, y + 2, loadingPercent * 3, 30);
            graphics.setColor(Color.WHITE);
            graphics.setFont(new java.awt.Font("Helvetica", java.awt.Font.BOLD, 13));
            String text = loadingText.contains("%") ? loadingText : loadingText + " - " + loadingPercent + "%";
            FontMetrics metrics = graphics.getFontMetrics();
            graphics.drawString(text, (width - metrics.stringWidth(text)) / 2, y + 22);
        } finally {
            graphics.dispose();
        }
    }

    public Graphics getGraphics() {
        return component.getGraphics();
    }

    // The one caller passes false for the flag, and nothing shows what true would change.
    public void copyToClipboard(String text, boolean flag) {
        try {
            java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection(text), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The title pieces tile the 765x503 frame; each is listed with its size and its place (y, x).
    private static final int[][] TITLE_LAYOUT = {
        {128, 265, 0, 0}, {509, 171, 0, 128}, {128, 265, 0, 637}, {74, 94, 171, 128}, {360, 200, 171, 202},
        {75, 94, 171, 562}, {202, 238, 265, 0}, {360, 132, 371, 202}, {203, 238, 265, 562}};

    private Actor2[] titlePieces() {
        return new Actor2[] {cornerTopLeft, mainPanel, cornerBottomLeft, midLeftPanel, leftPanel, bottomLeftPanel, topPanel, rightPanel, bottomStrip};
    }

    // The title screen: the game's name, and the login box with its fields and message.
    private void drawTitle() {
        if (mainPanel == null) {
            Actor2[] pieces = new Actor2[TITLE_LAYOUT.length];
            for (int i = 0; i < pieces.length; i++) {
                pieces[i] = new Actor2(this, TITLE_LAYOUT[i][0], TITLE_LAYOUT[i][1]);
            }
            cornerTopLeft = pieces[0];
            cornerBottomLeft = pieces[2];
            midLeftPanel = pieces[3];
            leftPanel = pieces[4];
            bottomLeftPanel = pieces[5];
            topPanel = pieces[6];
            rightPanel = pieces[7];
            bottomStrip = pieces[8];
            mainPanel = pieces[1];
        }
        Actor2[] pieces = titlePieces();
        for (Actor2 piece : pieces) {
            Canvas2.setTarget(piece.height, piece.width, piece.pixels);
            Canvas2.fillRect(piece.height, 0, 0, 0x1c1a17, piece.width);
        }
        Canvas2.setTarget(mainPanel.height, mainPanel.width, mainPanel.pixels);
        fonts[3].drawTaggedStringCenter(0xffd200, "Welcome", 120, mainPanel.width / 2);
        Canvas2.setTarget(leftPanel.height, leftPanel.width, leftPanel.pixels);
        Canvas2.drawRectOutline(20, 320, 160, 0x6b5e48, 20);
        fonts[2].drawTaggedStringCenter(0xffff00, loginMessage, 60, 180);
        boolean caret = cycle % 40 < 20;
        fonts[2].drawTaggedText(false, false, true, 60, 0xffffff, "Username: " + username + (loginField == 0 && caret ? "|" : ""), 100);
        fonts[2].drawTaggedText(false, false, true, 60, 0xffffff, "Password: " + "*".repeat(password.length()) + (loginField == 1 && caret ? "|" : ""), 125);
        fonts[1].drawTaggedStringCenter(0xc0c0c0, "Press enter to log in", 160, 180);
        for (int i = 0; i < pieces.length; i++) {
            Renderer.drawLine(pieces[i], TITLE_LAYOUT[i][3], TITLE_LAYOUT[i][2]);
        }
        Renderer.flush();
    }

    // The fixed frame: the game view, the minimap area right of it, the chat area below it and
    // the side tabs under the minimap area, with two background strips. In resizable mode the
    // game view fills the window and the other areas are laid over its corners.
    private void drawGame() {
        if (topLeftPanel == null) {
            boolean fixed = screenMode == ScreenMode.FIXED;
            backgroundLeft = new Actor2(this, 516, 4);
            backgroundRight = new Actor2(this, 4, 334);
            topLeftPanel = fixed ? new Actor2(this, 512, 334) : new Actor2(this, clientWidth, clientHeight);
            topRightPanel = new Actor2(this, 249, 168);
            bottomPanel = new Actor2(this, 516, 165);
            bottomRightPanel = new Actor2(this, 249, 335);
        }
        Actor2[] areas = {backgroundLeft, backgroundRight, topLeftPanel, topRightPanel, bottomPanel, bottomRightPanel};
        for (Actor2 area : areas) {
            Canvas2.setTarget(area.height, area.width, area.pixels);
            Canvas2.fillRect(area.height, 0, 0, area == topLeftPanel ? 0 : 0x3e3529, area.width);
        }
        int viewMouseX = mouseX - viewX();
        int viewMouseY = mouseY - viewY();
        boolean inView = viewMouseX >= 0 && viewMouseY >= 0 && viewMouseX < topLeftPanel.width && viewMouseY < topLeftPanel.height;
        Scene.draw(this, topLeftPanel, inView ? viewMouseX : -1, inView ? viewMouseY : -1);
        Canvas2.setTarget(topLeftPanel.height, topLeftPanel.width, topLeftPanel.pixels);
        ScreenFade.drawFade(topLeftPanel.width, topLeftPanel.height);
        if (openInterfaceId == 21800) {
            synchronized (out) {
                MysteryBoxInterface.animateSpin(out, Widget.widgets[21806]);
            }
        }
        if (openInterfaceId != -1) {
            Widget.drawInterface(this, openInterfaceId, 0, 0, viewMouseX, viewMouseY);
        }
        Broadcasts.drawBroadcasts(false, currentTime, chatY() - viewY() - 5, font, viewMouseX, viewMouseY);
        // Its tooltips show once the mouse has stayed over the panel for 10 cycles.
        XpDropOverlay.render(screenMode, viewMouseX, viewMouseY, topLeftPanel.width, 0, clientWidth, 0, cycle, inView);
        // The running timers, right to left from the view's bottom right corner above the chat;
        // their boxes are at most 36 px high, and y is their top.
        TimerOverlay.tick(Math.min(topLeftPanel.width, tabAreaX() - viewX()) - 5, chatY() - viewY() - 41);
        // The HP box of the NPC whose health came last.
        Npc target = hpTarget >= 0 ? npcs[hpTarget] : null;
        if (target != null && target.definition != null && target.maxHealth > 0) {
            TimerOverlay.drawTimer(this, openInterfaceId, 1, target.definition.name, target.health, target.maxHealth);
        }
        Canvas2.setTarget(bottomRightPanel.height, bottomRightPanel.width, bottomRightPanel.pixels);
        drawTabButtons();
        if (sideTab == LOGOUT_TAB && tabInterfaces[LOGOUT_TAB] == -1) {
            // The logout tab's own button, when the server gives the tab no interface.
            Canvas2.fillRect(LOGOUT_HEIGHT, LOGOUT_Y, LOGOUT_X, 0x6b2a1e, LOGOUT_WIDTH);
            Canvas2.drawRectOutline(LOGOUT_X, LOGOUT_WIDTH, LOGOUT_HEIGHT, 0x2a241c, LOGOUT_Y);
            fonts[2].drawTaggedStringCenter(0xff981f, "Click here to logout", LOGOUT_Y + 20, LOGOUT_X + LOGOUT_WIDTH / 2);
        } else if (tabInterfaces[sideTab] != -1) {
            Widget.drawInterface(this, tabInterfaces[sideTab], TAB_X, TAB_Y, mouseX - tabAreaX(), mouseY - tabAreaY());
            drawFriends();
        }
        if (!menuOpen) {
            buildMenu();
            if (menuCount > 1) {
                // What a left click does shows at the game view's top left, with how many more
                // options a right click offers.
                Canvas2.setTarget(topLeftPanel.height, topLeftPanel.width, topLeftPanel.pixels);
                String more = menuCount > 2 ? "@whi@ / " + (menuCount - 2) + " more options" : "";
                fonts[2].drawTaggedText(false, false, true, 4, 0xffffff, menuText[menuCount - 1] + more, 15);
            }
        }
        drawChat();
        if (screenMode != ScreenMode.FIXED) {
            // The areas are laid over the game view, which alone goes on screen.
            bottomPanel.draw(chatY(), 0, topLeftPanel.pixels, topLeftPanel.width, topLeftPanel.height);
            topRightPanel.draw(0, tabAreaX(), topLeftPanel.pixels, topLeftPanel.width, topLeftPanel.height);
            bottomRightPanel.draw(tabAreaY(), tabAreaX(), topLeftPanel.pixels, topLeftPanel.width, topLeftPanel.height);
        }
        if (menuOpen) {
            drawMenu();
        }
        if (screenMode == ScreenMode.FIXED) {
            Renderer.drawLine(backgroundLeft, 0, 0);
            Renderer.drawLine(backgroundRight, 0, 4);
            Renderer.drawLine(topRightPanel, topLeftPanel.width + 4, 0);
            Renderer.drawLine(bottomPanel, 0, topLeftPanel.height + 4);
            Renderer.drawLine(bottomRightPanel, topLeftPanel.width + 4, topRightPanel.height);
        }
        Renderer.drawLine(topLeftPanel, viewX(), viewY());
        Renderer.flush();
    }

    // Where the game view, the side tab area and the chat area stand in the frame.
    private int viewX() {
        return screenMode == ScreenMode.FIXED ? 4 : 0;
    }

    private int viewY() {
        return viewX();
    }

    private int tabAreaX() {
        return screenMode == ScreenMode.FIXED ? 516 : clientWidth - 249;
    }

    private int tabAreaY() {
        return screenMode == ScreenMode.FIXED ? 168 : clientHeight - 335;
    }

    private int chatY() {
        return screenMode == ScreenMode.FIXED ? 338 : clientHeight - 165;
    }

    // A window larger than the fixed frame turns the layout resizable at the window's size, and a
    // window no larger turns it fixed again; stretched mode scales the fixed frame instead.
    void followWindowSize() {
        Dimension size = clientSize;
        if (size == lastClientSize || CanvasScaler.canvasSize != null) {
            return;
        }
        lastClientSize = size;
        // Some window managers report the window's borders in its size; a few pixels more than
        // the fixed frame keep it fixed.
        Dimension fixed = AwtInitialization.DEFAULT_SIZE;
        boolean resizable = size.width > fixed.width + BORDER_SLACK || size.height > fixed.height + BORDER_SLACK;
        int width = resizable ? Math.max(size.width, fixed.width) : fixed.width;
        int height = resizable ? Math.max(size.height, fixed.height) : fixed.height;
        ScreenMode mode = resizable ? ScreenMode.RESIZABLE : ScreenMode.FIXED;
        if (mode != screenMode || width != clientWidth || height != clientHeight) {
            screenMode = mode;
            clientWidth = width;
            clientHeight = height;
            callbacks.setDimensions(width, height);
            refreshLayout();
        }
    }

    // The side tabs' buttons: tabs 0-6 along the top of the tab area, 7-13 along its bottom; the
    // open one is lit.
    // The friends tab (5065) lists the friends, those on this world first, with their world; the
    // ignore tab (5715) the ignored names. A friend's row takes a click as a private message. Each
    // list shows 14 rows from its scroll (friendScroll[0] friends, [1] ignored), moved by the wheel.
    static final int FRIENDS_TAB = 5065;
    static final int IGNORE_TAB = 5715;
    private static final int FRIEND_ROWS_Y = 20;
    private final int[] friendScroll = new int[2];

    private void drawFriends() {
        boolean ignored = tabInterfaces[sideTab] == IGNORE_TAB;
        if (!ignored && tabInterfaces[sideTab] != FRIENDS_TAB) {
            return;
        }
        int first = friendScroll[ignored ? 1 : 0];
        for (int row = 0; first + row < FriendList.getCount(ignored) && row < 14; row++) {
            FriendEntry entry = FriendList.getEntry(ignored, first + row);
            int y = TAB_Y + FRIEND_ROWS_Y + 15 * row + 12;
            fonts[1].drawTaggedText(true, false, true, TAB_X + 4, 0xffffff, entry.name, y);
            if (!ignored) {
                String world = entry.world >= 2 ? "@gre@World " + entry.world : "@red@Offline";
                fonts[1].drawTaggedText(true, false, true, TAB_X + 186 - fonts[1].taggedStringWidth(world), 0xffffff, world, y);
            }
        }
    }

    // The friend whose row is drawn at (x, y) of the frame, or null.
    private FriendEntry friendAt(int x, int y) {
        int row = (y - tabAreaY() - TAB_Y - FRIEND_ROWS_Y) / 15;
        return tabInterfaces[sideTab] == FRIENDS_TAB && overFriendRows(x, y) && friendScroll[0] + row < FriendList.getCount(false)
                ? FriendList.getEntry(false, friendScroll[0] + row) : null;
    }

    private boolean overFriendRows(int x, int y) {
        int top = tabAreaY() + TAB_Y + FRIEND_ROWS_Y;
        return x >= tabAreaX() + TAB_X && x < tabAreaX() + TAB_X + 190 && y >= top && y < top + 14 * 15
                && (tabInterfaces[sideTab] == FRIENDS_TAB || tabInterfaces[sideTab] == IGNORE_TAB);
    }

    private FriendEntry messaged;

    private void drawTabButtons() {
        for (int tab = 0; tab < 14; tab++) {
            int x = tabButtonX(tab);
            int y = tabButtonY(tab);
            Canvas2.fillRect(TAB_BUTTON_HEIGHT, y, x, tab == sideTab ? 0x6b2a1e : 0x4a3f31, TAB_BUTTON_WIDTH);
            Canvas2.drawRectOutline(x, TAB_BUTTON_WIDTH, TAB_BUTTON_HEIGHT, 0x2a241c, y);
            Sprite icon = sideIcons == null ? null : sideIcons[tab];
            if (icon != null) {
                icon.draw(x + (TAB_BUTTON_WIDTH - icon.width) / 2, y + (TAB_BUTTON_HEIGHT - icon.height) / 2);
            }
        }
    }

    // The logout tab (SidebarTab.LOGOUT_TAB) and its button, in the tab area.
    private static final int LOGOUT_TAB = 7;
    private static final int LOGOUT_X = 44;
    private static final int LOGOUT_Y = 140;
    private static final int LOGOUT_WIDTH = 160;
    private static final int LOGOUT_HEIGHT = 30;
    private static final int TAB_BUTTON_WIDTH = 33;
    private static final int TAB_BUTTON_HEIGHT = 36;

    private static int tabButtonX(int tab) {
        return 3 + tab % 7 * (TAB_BUTTON_WIDTH + 2);
    }

    private static int tabButtonY(int tab) {
        return tab < 7 ? 0 : 335 - TAB_BUTTON_HEIGHT;
    }

    // The side tab whose button is at (x, y) in the frame, or -1.
    private int tabButtonAt(int x, int y) {
        for (int tab = 0; tab < 14; tab++) {
            int left = tabAreaX() + tabButtonX(tab);
            int top = tabAreaY() + tabButtonY(tab);
            if (x >= left && x < left + TAB_BUTTON_WIDTH && y >= top && y < top + TAB_BUTTON_HEIGHT) {
                return tab;
            }
        }
        return -1;
    }

    // The newest lines at the bottom, above the line being typed; an open input dialog covers
    // the lines with its prompt and the value being typed.
    private void drawChat() {
        Canvas2.setTarget(bottomPanel.height, bottomPanel.width, bottomPanel.pixels);
        Canvas2.fillRect(130, 5, 5, 0xd8ccb0, 506);
        if (inputState != 0) {
            font.drawTaggedStringCenter(0, inputPrompt, 60, 258);
            font.drawTaggedStringCenter(0x000080, inputText + "*", 80, 258);
        } else if (overlayId == -1) {
            synchronized (chatMessages) {
                for (int line = chatScroll, y = 126; line < chatScroll + 8 && chatMessages[line] != null; line++, y -= 15) {
                    String name = chatNames[line] == null || chatNames[line].isEmpty() ? "" : chatNames[line] + ": ";
                    font.drawTaggedText(true, false, false, 10, CHAT_COLOURS[Math.min(chatTypes[line], CHAT_COLOURS.length - 1)], name + chatMessages[line], y);
                }
            }
        }
        if (overlayId != -1) {
            // An interface over the chat box, such as the trade post's item search.
            Widget.drawInterface(this, overlayId, 0, 0, mouseX, mouseY - chatY());
        }
        Canvas2.drawHorizontalLine(130, 0x807660, 506, 5);
        font.drawTaggedText(false, false, false, 10, 0, username + ": " + (inputState != 0 ? "" : inputText) + "*", 148);
    }

    // Chat colours by message type: 0 game, 1-2 public chat, 3 and 7 private messages, 5 friends
    // logging in or out, 6 private messages sent, 12 the client's own notices, 16 clan chat.
    private static final int[] CHAT_COLOURS = {0, 0x0000ff, 0x0000ff, 0x800000, 0, 0x800000, 0x800000, 0x800000, 0, 0, 0, 0, 0x7e3200, 0, 0, 0, 0x800000};

    // Every frame the menu is made anew from what is under the mouse; Cancel is always the
    // last entry, and the top entry is what a left click does.
    private void buildMenu() {
        menuCount = 0;
        menuText[0] = "Cancel";
        menuAction[0] = 0;
        menuCount = 1;
        addSceneEntries();
        Broadcasts.addMenuOptions(this, mouseX - viewX(), mouseY - viewY());
        if (openInterfaceId != -1) {
            Widget.addMenuEntries(this, openInterfaceId, 0, 0, mouseX - viewX(), mouseY - viewY());
        }
        if (tabInterfaces[sideTab] != -1) {
            Widget.addMenuEntries(this, tabInterfaces[sideTab], TAB_X, TAB_Y, mouseX - tabAreaX(), mouseY - tabAreaY());
        }
    }

    // The side tab's interface sits at (TAB_X, TAB_Y) in the tab area.
    private static final int TAB_X = 31;
    private static final int TAB_Y = 37;
    // Menu codes of what the scene picked: an object's, an NPC's or a player's option n.
    static final int MENU_OBJECT = 2000;
    static final int MENU_NPC = 2100;
    static final int MENU_PLAYER = 2200;
    static final int MENU_ITEM = 2300;

    // The options of what the last frame picked under the mouse, nearest on top; each thing once.
    private void addSceneEntries() {
        java.util.Set<Long> seen = new java.util.HashSet<>();
        for (int i = 0; i < Model.pickedCount; i++) {
            long uid = Model.pickedIds[i];
            if (!seen.add(uid)) {
                continue;
            }
            int id = Scene.pickId(uid);
            switch (Scene.pickKind(uid)) {
                case Scene.PICK_OBJECT -> {
                    ObjectDefinition object = ObjectDefinition.getDefinition(id);
                    addEntries(object.actions, "@cya@" + object.name, MENU_OBJECT, id, uid);
                }
                case Scene.PICK_NPC -> {
                    Npc npc = npcs[id];
                    if (npc != null && npc.definition != null) {
                        addEntries(npc.definition.actions, "@yel@" + npc.definition.name, MENU_NPC, id, uid);
                    }
                }
                case Scene.PICK_ITEM -> {
                    addEntries(new String[] {"Take"}, "@lre@" + ItemDefinition.getItem(id).name, MENU_ITEM, id, uid);
                }
                case Scene.PICK_PLAYER -> {
                    LocModel player = Scene.players[id];
                    if (player != null) {
                        addEntries(new String[] {"Follow", "Trade with"}, PlayerIndicators.colorTagFor(player) + player.label, MENU_PLAYER, id, uid);
                    }
                }
                default -> {
                }
            }
        }
    }

    // The entries keep the picked thing's id and its tile (y << 7 | x).
    private void addEntries(String[] options, String target, int code, int id, long uid) {
        for (int option = options == null ? -1 : options.length - 1; option >= 0; option--) {
            if (options[option] != null && menuCount < menuText.length) {
                menuText[menuCount] = options[option] + " " + target;
                menuAction[menuCount] = code + option;
                menuParam[menuCount] = id;
                menuParam2[menuCount] = Scene.pickTileY(uid) << 7 | Scene.pickTileX(uid);
                menuCount++;
            }
        }
    }

    private void drawMenu() {
        Actor2[] areas = {backgroundLeft, backgroundRight, topLeftPanel, topRightPanel, bottomPanel, bottomRightPanel};
        int[][] places = {{0, 0}, {4, 0}, {4, 4}, {0, topLeftPanel.width + 4}, {topLeftPanel.height + 4, 0}, {topRightPanel.height, topLeftPanel.width + 4}};
        if (screenMode != ScreenMode.FIXED) {
            // Everything is in the game view by now.
            areas = new Actor2[] {topLeftPanel};
            places = new int[][] {{0, 0}};
        }
        for (int i = 0; i < areas.length; i++) {
            // The menu is drawn in every area it covers, each at its own offset.
            Actor2 area = areas[i];
            Canvas2.setTarget(area.height, area.width, area.pixels);
            int x = menuX - places[i][1];
            int y = menuY - places[i][0];
            int height = 22 + menuCount * 15;
            Canvas2.fillRect(height, y, x, 0x5d5447, menuWidth);
            Canvas2.fillRect(16, y + 1, x + 1, 0, menuWidth - 2);
            Canvas2.drawRectOutline(x + 1, menuWidth - 2, height - 19, 0, y + 18);
            fonts[2].drawTaggedText(false, false, false, x + 3, 0x5d5447, "Choose Option", y + 14);
            for (int entry = 0; entry < menuCount; entry++) {
                int rowY = y + 31 + (menuCount - 1 - entry) * 15;
                boolean hovered = mouseX > menuX && mouseX < menuX + menuWidth && mouseY > menuY + 18 + (menuCount - 1 - entry) * 15 && mouseY <= menuY + 33 + (menuCount - 1 - entry) * 15;
                fonts[2].drawTaggedText(false, false, true, x + 3, hovered ? 0xffff00 : 0xffffff, menuText[entry], rowY);
            }
        }
    }

    // A right click opens the menu at the mouse; with the menu open a left click chooses the
    // entry under it (or closes the menu), otherwise it does the top entry.
    void click(int x, int y, boolean right) {
        if (loginState == 0) {
            return;
        }
        dragged = !right && !menuOpen && openInterfaceId != -1 ? pickUp(x - viewX(), y - viewY()) : null;
        if (right) {
            int width = fonts[2].taggedStringWidth("Choose Option");
            for (int entry = 0; entry < menuCount; entry++) {
                width = Math.max(width, fonts[2].taggedStringWidth(menuText[entry]));
            }
            menuWidth = width + 8;
            int height = 22 + menuCount * 15;
            menuX = Math.max(0, Math.min(clientWidth - menuWidth, x - menuWidth / 2));
            menuY = Math.max(0, Math.min(clientHeight - height, y));
            menuOpen = true;
        } else if (menuOpen) {
            menuOpen = false;
            int row = (y - menuY - 18) / 15;
            if (x > menuX && x < menuX + menuWidth && y > menuY + 18 && row < menuCount) {
                doMenuAction(menuCount - 1 - row);
            }
        } else if (overlayId != -1 && Widget.click(this, overlayId, 0, 0, x, y - chatY())) {
            needsRedraw = true;
        } else if (tabButtonAt(x, y) != -1) {
            openTab(tabButtonAt(x, y));
        } else if (sideTab == LOGOUT_TAB && tabInterfaces[LOGOUT_TAB] == -1 && x >= tabAreaX() + LOGOUT_X && x < tabAreaX() + LOGOUT_X + LOGOUT_WIDTH && y >= tabAreaY() + LOGOUT_Y && y < tabAreaY() + LOGOUT_Y + LOGOUT_HEIGHT) {
            logout();
        } else if (openInterfaceId != -1 && Widget.click(this, openInterfaceId, 0, 0, x - viewX(), y - viewY())) {
            needsRedraw = true;
        } else if (friendAt(x, y) != null) {
            messaged = friendAt(x, y);
            openInputDialog(2, MESSAGE_ACTION);
            inputPrompt = "Enter message to send to " + messaged.name;
        } else if (tabInterfaces[sideTab] != -1 && Widget.click(this, tabInterfaces[sideTab], TAB_X, TAB_Y, x - tabAreaX(), y - tabAreaY())) {
            sidebarRedraw = true;
        } else if (menuCount > 0) {
            doMenuAction(menuCount - 1);
        }
    }

    // An item taken up by the mouse in the open interface's swappable grid: {grid, slot}.
    private int[] dragged;

    private int[] pickUp(int x, int y) {
        for (int[] under : Widget.under(this, openInterfaceId, 0, 0, x, y)) {
            if (under[1] >= 0 && Widget.widgets[under[0]].itemsSwappable) {
                return under;
            }
        }
        return null;
    }

    // An item let go over another place in the bank: over a tab button it moves to that tab
    // (143 mode 1), over another slot to that slot (143 mode 0).
    void release(int x, int y) {
        int[] from = dragged;
        dragged = null;
        if (from == null || openInterfaceId == -1 || from[0] != 5382) {
            return;
        }
        int item = Widget.widgets[5382].itemIds[from[1]];
        // Outside the search the dragged item is slot from[1] of the current tab, and the client
        // sends the same 143 as BankTabs does for a search entry: mode 1 onto a tab, 0 onto a slot.
        boolean searching = isFlagSet(306);
        for (int[] under : Widget.under(this, openInterfaceId, 0, 0, x - viewX(), y - viewY())) {
            synchronized (out) {
                if (under[0] >= 22024 && under[0] <= 22032) {
                    if (searching) {
                        BankTabs.sendSwap(item, under[0] - 22024, out);
                    } else if (under[0] - 22024 != BankTabs.currentTab) {
                        sendBankSwap(1, under[0] - 22024, from[1]);
                    }
                    return;
                }
                if (under[0] == 5382 && under[1] >= 0 && under[1] != from[1]) {
                    if (BankTabs.sendSwapNext(item - 1, under[1], out) && !searching) {
                        sendBankSwap(0, under[1], from[1]);
                    }
                    return;
                }
            }
        }
    }

    private void sendBankSwap(int mode, int target, int slot) {
        out.writeOpcode(143);
        out.writeByte(mode);
        out.writeByte(target);
        out.writeByte(BankTabs.currentTab);
        out.writeShort(slot);
    }

    // The wheel scrolls the interface under the mouse, or else the chat box.
    private void scroll(int x, int y, int rotation) {
        boolean scrolled = openInterfaceId != -1 && Widget.scroll(this, openInterfaceId, 0, 0, x - viewX(), y - viewY(), rotation);
        if (!scrolled && tabInterfaces[sideTab] != -1) {
            scrolled = Widget.scroll(this, tabInterfaces[sideTab], TAB_X, TAB_Y, x - tabAreaX(), y - tabAreaY(), rotation);
        }
        if (!scrolled && overFriendRows(x, y)) {
            // The friends or ignore tab's rows, 14 at a time.
            int list = tabInterfaces[sideTab] == IGNORE_TAB ? 1 : 0;
            friendScroll[list] = Math.max(0, Math.min(FriendList.getCount(list == 1) - 14, friendScroll[list] + rotation));
            scrolled = true;
        }
        if (!scrolled) {
            chatScroll = Math.max(0, Math.min(chatMessages.length - 8, chatScroll - rotation));
        }
    }

    void doMenuAction(int entry) {
        int action = menuAction[entry];
        int param = menuParam[entry];
        int param2 = menuParam2[entry];
        // The options of an interface's widget (MENU_OPTION + n) name the widget in param2.
        int option = action - Widget.MENU_OPTION;
        boolean widgetOption = option >= 0 && option < 10;
        if (action == 1812) {
            Broadcasts.handleClick(this, Settings.INSTANCE, param, param2);
        } else if (action == MENU_ITEM && mapRegion != null) {
            // Take: 106 with the item's absolute tile and its id.
            synchronized (out) {
                out.writeOpcode(106);
                writeTile(param2);
                out.writeShort(param);
            }
        } else if (action >= MENU_NPC && action < MENU_NPC + 10 && menuText[entry].startsWith("Drop-table") && npcs[param] != null) {
            // An NPC's drop table: the drop tables guide asks the server for it.
            synchronized (out) {
                SlayerInterfaceBuilder.writeDropTableRequest(out, npcs[param]);
            }
        } else if (action >= MENU_OBJECT && action < MENU_PLAYER + 10 && mapRegion != null) {
            // An object's, NPC's or player's option: 108 with the kind (1, 2, 3), its id, its
            // absolute tile and the option.
            synchronized (out) {
                out.writeOpcode(108);
                out.writeByte((action - MENU_OBJECT) / 100 + 1);
                out.writeShort(param);
                writeTile(param2);
                out.writeByte(action % 100);
            }
        } else if (widgetOption && param2 >= 37854 && param2 < 37854 + 4 * 400 && (param2 - 37854) % 4 == 0) {
            // A clan member's row: its option (kick, ban) for that member; a rank setup row's
            // option sets that friend's rank.
            synchronized (out) {
                ClanChat.sendKickMember(out, option, param2);
            }
        } else if (widgetOption && param2 >= 20595 && param2 < 20595 + 199) {
            synchronized (out) {
                ClanChat.sendFriendRank(out, option, param2);
            }
        } else if (widgetOption && option > 0 && param2 >= 43120 && param2 < 43120 + 8 * 100) {
            // A trade post listing's Buy options; Buy-X asks for the amount.
            synchronized (out) {
                TradePostOffers.onMarketListingAction(out, param2, option, () -> {
                    openInputDialog(1, BUY_AMOUNT_ACTION);
                    inputPrompt = "Enter amount:";
                });
            }
        } else if (widgetOption && Widget.widgets[param2].type == 2) {
            // An item's option in an interface's grid (make, withdraw, buy): 107 with the grid,
            // the slot, the item and the option.
            synchronized (out) {
                out.writeOpcode(107);
                out.writeShort(param2);
                out.writeShort(param);
                out.writeShort(Widget.widgets[param2].itemIds[param] - 1);
                out.writeByte(option);
            }
        } else if (action >= Widget.MENU_BUTTON && action < Widget.MENU_BUTTON + 20) {
            Widget.menuAction(this, action, param, param2);
        }
    }

    // A scene entry's tile (y << 7 | x, as addEntries keeps it) as absolute x and y.
    private void writeTile(int tile) {
        out.writeShort(mapRegion.baseX + (tile & 127));
        out.writeShort(mapRegion.baseY + (tile >> 7));
    }

    private static final int BUY_AMOUNT_ACTION = 13;
    private static final int MESSAGE_ACTION = 19;

    public boolean hasParameters() {
        return callbacks != null;
    }

    public String getParameter(String key) {
        return callbacks.getParameter(key);
    }

    public void openUrl(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Staff rights (moderator, administrator, owner) mark private messages from staff.
    public static boolean isStaff(int rights) {
        return rights >= 1 && rights <= 3;
    }

    // A chat line from a sender the key names.
    public void addChatMessage(ObjectFlags sender, String text, int type, String name) {
        sendMessage(text, type, name);
    }

    // Adds a line to the chat box.
    public void sendMessage(String text, int type, String name) {
        synchronized (chatMessages) {
            for (int i = chatMessages.length - 1; i > 0; i--) {
                chatMessages[i] = chatMessages[i - 1];
                chatNames[i] = chatNames[i - 1];
                chatTypes[i] = chatTypes[i - 1];
            }
            chatMessages[0] = text;
            chatNames[0] = name;
            chatTypes[0] = type;
        }
        needsRedraw = true;
    }

    // Whether varp id is set.
    public static boolean isFlagSet(int id) {
        return instance.varps[id] != 0;
    }

    // A varp changed on this side: what shows it is drawn again.
    public void updateVarp(int id) {
        // Varp 400 is the hotkeys' Escape closes the open interface toggle.
        if (id == 400) {
            HotkeyManager.setCloseEscEnabled(varps[400] == 1);
        }
        // The bank's search button turns 306 on to open the search, and off to close it.
        if (id == 306) {
            if (varps[306] == 1) {
                BankTabs.openSearch(this);
            } else {
                BankTabs.refresh();
            }
        }
        sidebarRedraw = true;
        needsRedraw = true;
    }

    public static void openTab(int tab) {
        sideTab = tab;
        refreshTabs = true;
        sidebarRedraw = true;
    }

    // Shows the interface in side tab tab, and that tab.
    public void openWidget(int tab, int interfaceId) {
        tabInterfaces[tab] = interfaceId;
        openTab(tab);
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    // Closes the input dialog opened for action, or whichever is open when action is -1.
    public void clearPrompt(int action) {
        if (action == -1 || action == inputAction) {
            inputState = 0;
            inputText = "";
            needsRedraw = true;
        }
    }

    // The screen areas are made anew, at the current mode and size, before the next frame.
    public void refreshLayout() {
        topLeftPanel = null;
        needsRedraw = true;
    }

    public void openInputDialog(int state, int action) {
        inputState = state;
        inputAction = action;
        inputText = "";
        needsRedraw = true;
    }

    public void openOverlay(int interfaceId) {
        if (inputState == 0 && searchTab(overlayId) != null && searchTab(interfaceId) == null) {
            // The trade post's search typed into the chat line; its text goes with it.
            inputText = "";
        }
        overlayId = interfaceId;
        needsRedraw = true;
    }

    // Sends a command to the server, without its "::".
    public void sendCommand(String command) {
        synchronized (out) {
            out.writeOpcode(102);
            out.writeByte(0);
            int start = out.position;
            out.writeString(command.startsWith("::") ? command.substring(2) : command);
            out.payload[start - 1] = (byte) (out.position - start);
        }
    }

    /*
     * The game protocol. The client logs in with message 100 (a u16 size, then its version, the
     * machine's id, the username and the password as strings); the server answers with message 1
     * (accepted) or 2 (refused, with the reason as a string). After that every message from the
     * server is a u8 opcode, a u16 size and the payload; the client's messages are its opcode and
     * the payload its sender writes. The stand-in game server (stubs/standin/GameServer.java)
     * lists every opcode and payload.
     */

    // Connects and logs in on a thread of its own; an empty username is refused first.
    public void login() {
        if (username.isEmpty()) {
            loginMessage = "Enter your username.";
            return;
        }
        loginMessage = "Connecting to server...";
        Threads.start(() -> {
            BufferedConnection connection = null;
            try {
                connection = Connector.connect(null);
                Buffer login = new Buffer(new byte[1024]);
                login.writeOpcode(100);
                login.writeShort(0);
                int start = login.position;
                login.writeString(BuildInfo.clientVersion);
                login.writeString(HardwareId.getHardwareId());
                login.writeString(username);
                login.writeString(password);
                login.writeSizeShort(login.position - start);
                connection.write(login.position, login.payload);
                byte[] header = new byte[3];
                connection.readFully(header, 3);
                Buffer reply = new Buffer(new byte[(header[1] & 255) << 8 | header[2] & 255]);
                connection.readFully(reply.payload, reply.payload.length);
                if (header[0] == 1) {
                    loginMessage = "";
                    // The world the server is, when it says.
                    currentWorld = reply.payload.length > 0 ? reply.readUnsignedByte() : currentWorld;
                    this.connection = connection;
                    online = true;
                    loginState = 1;
                } else {
                    loginMessage = header[0] == 2 ? reply.readString() : "Unexpected server response.";
                    connection.close();
                }
            } catch (Exception e) {
                loginMessage = "Error connecting to server.";
                if (connection != null) {
                    connection.close();
                }
            }
            needsRedraw = true;
        }, Thread.NORM_PRIORITY);
    }

    // Sends the logout message, closes the connection and goes back to the title screen.
    public void logout() {
        BufferedConnection connection = this.connection;
        int written = connection == null ? 0 : connection.writeCount;
        synchronized (out) {
            out.writeOpcode(104);
            flush();
        }
        // The connection's own thread writes the message; closing first would drop it, so wait
        // for it, for a second at most.
        for (int wait = 0; wait < 100 && connection != null && connection.writeCount == written; wait++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        disconnect();
    }

    // Closes the connection and forgets what the server said in this session.
    private void disconnect() {
        BufferedConnection connection = this.connection;
        this.connection = null;
        pendingOpcode = -1;
        if (connection != null) {
            connection.close();
        }
        online = false;
        loginState = 0;
        openInterfaceId = -1;
        overlayId = -1;
        // The game frame's buffers are made again at the next login.
        refreshLayout();
        FriendList.reset();
        ClanChat.reset();
        TradePostOffers.reset();
        BankTabs.reset();
        ScreenFade.reset();
        Broadcasts.clearAll();
        XpDropOverlay.clearDrops();
        java.util.Arrays.fill(skillUpdated, false);
        java.util.Arrays.fill(friendScroll, 0);
        Scene.reset(this);
    }

    // The skills updated in this session; their next update drops what they gained.
    private final boolean[] skillUpdated = new boolean[SkillData.experience.length];

    // Reads the messages that have fully arrived; a message whose payload is still on its way
    // waits for a later cycle.
    private void readMessages() {
        try {
            while (connection != null) {
                if (pendingOpcode == -1) {
                    if (connection.available() < 3) {
                        return;
                    }
                    byte[] header = new byte[3];
                    connection.readFully(header, 3);
                    pendingOpcode = header[0] & 255;
                    pendingSize = (header[1] & 255) << 8 | header[2] & 255;
                }
                if (connection.available() < pendingSize) {
                    return;
                }
                Buffer message = new Buffer(new byte[pendingSize]);
                connection.readFully(message.payload, pendingSize);
                int opcode = pendingOpcode;
                pendingOpcode = -1;
                handleMessage(opcode, message, pendingSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loginMessage = "Connection lost.";
            disconnect();
        }
    }

    // Hands one message from the server to its reader, with end at the end of its payload; an
    // unknown opcode is skipped.
    void handleMessage(int opcode, Buffer message, int end) {
        switch (opcode) {
            case 3 -> disconnect();
            case 4 -> {
                int type = message.readUnsignedByte();
                String name = message.readString();
                sendMessage(message.readString(), type, name);
            }
            case 5 -> {
                int id = message.readUnsignedShort();
                varps[id] = message.readInt();
                updateVarp(id);
            }
            case 6 -> {
                // Text for the smithing interface (994) is the bar counts of its labels.
                int id = message.readUnsignedShort();
                if (id == 994) {
                    ItemLabels.applyColoredBars(message.readString());
                } else {
                    Widget.setText(id, message.readString());
                }
            }
            case 7 -> openInterfaceId = message.readInt();
            case 14 -> {
                // A skill's experience and level; what it gained since the last one drops.
                int skill = message.readUnsignedByte();
                int experience = message.readInt();
                int gained = experience - SkillData.experience[skill];
                SkillData.experience[skill] = experience;
                SkillData.currentLevels[skill] = message.readUnsignedByte();
                ExperienceDisplay.setExperienceText(skill, SkillData.currentLevels[skill]);
                SkillData.totalXp += gained;
                // A skill's first update in a session only sets its experience.
                if (gained > 0 && skillUpdated[skill]) {
                    XpDropOverlay.addDrop(skill, gained);
                }
                skillUpdated[skill] = true;
            }
            case 15 -> {
                // An equipment bonus line by its widget id, or a combat bonus by its kind (1-4).
                int id = message.readUnsignedShort();
                if (id < 19127) {
                    BonusText.setCombatBonus(id, message.readInt());
                } else {
                    BonusText.setBonus(id, message.readInt());
                }
            }
            case 8 -> {
                int tab = message.readUnsignedByte();
                tabInterfaces[tab] = message.readInt();
                sidebarRedraw = true;
            }
            case 9 -> openTab(message.readUnsignedByte());
            case 10 -> Scene.readPosition(this, message);
            case 11 -> Scene.readAppearance(message, end);
            case 12 -> Scene.readPlayers(message, end);
            case 13 -> Scene.readNpcs(this, message, end);
            case 50, 196, 214 -> FriendList.handlePacket(opcode, message, end);
            case 51 -> ClanChat.handlePacket(message, end);
            case 52 -> Broadcasts.handleBroadcastPacket(this, message);
            case 53 -> BankTabs.readUpdate(message, end);
            case 54 -> TradePostOffers.handleUpdatePacket(this, message, end);
            case 55 -> GearPresets.readGears(message, end);
            case 56 -> ScreenFade.readStateUpdate(this, message);
            case 57 -> SpecialAttack.applyUpdate(message);
            case 58 -> TimerOverlay.startTimer(message);
            case 59 -> TeleportMenu.handleAction(message);
            case 60 -> EventTabs.readTeleportNames(message);
            case 61 -> OptionDialog.handleDialogResponse(message);
            case 62 -> {
                // The server's options, in the chat box; a dialog's arrival ends the wait.
                int type = message.readUnsignedByte();
                OptionDialog.showOptionDialog(message, type, message.readUnsignedByte());
                OptionDialog.clearWaitMessage();
                openOverlay(23753);
            }
            // A chat-box dialog, such as "Click here to continue" (308); -1 closes it.
            case 73 -> {
                OptionDialog.clearWaitMessage();
                openOverlay(message.readInt());
            }
            case 63 -> ComponentCache.handleUpdate(message, end);
            case 64 -> DropTableLoader.readRecords(message, end);
            case 65 -> MusicPlayer.queueJingle(message.payload, end);
            // The game modes the account may choose (GameModeSelector's mask) and its mode's level.
            case 67 -> {
                GameModeSelector.applyModeMask(message.readInt());
                level = message.readUnsignedByte();
            }
            case 68 -> BarrowsBrothers.setBrother(message.readUnsignedByte(), message.readUnsignedByte());
            case 70 -> Scene.readGroundItem(message);
            case 72 -> SpecialAttack.setSpecial(message.readUnsignedByte() == 1, message.readUnsignedShort());
            case 71 -> {
                // A value of the profile or toggles page: into the widget's @gre@ sections, or
                // after the label of a "Label: value" line.
                int id = message.readUnsignedShort();
                String value = message.readString();
                if (Widget.widgets[id] != null && Widget.widgets[id].text != null && Widget.widgets[id].text.contains("@gre@")) {
                    MenuTab.applyFormattedValue(value, id);
                } else {
                    MenuTab.setComponentValue(value, id, true);
                }
            }
            case 69 -> {
                // The items of an interface's item grid from its first slot; the rest are emptied.
                // A grid the interfaces do not hold takes nothing.
                Widget grid = Widget.widgets[message.readUnsignedShort()];
                for (int slot = 0; grid != null && grid.itemIds != null && slot < grid.itemIds.length; slot++) {
                    int item = message.position < end ? message.readUnsignedShort() : 0;
                    int amount = message.position < end ? message.readUnsignedByte() : 0;
                    grid.itemIds[slot] = item;
                    grid.itemCounts[slot] = amount == 255 ? message.readInt() : amount;
                }
            }
            case 66 -> {
                // A spin of the mystery box: its loot pool, the loot it stops on and where in the
                // slot; it runs on from where the strip stands.
                List<Integer> pool = new ArrayList<>();
                for (int n = message.readUnsignedByte(); n > 0; n--) {
                    pool.add(message.readUnsignedShort());
                }
                MysteryBoxInterface.lootPool = pool;
                MysteryBoxInterface.lootCursor = message.readUnsignedByte();
                MysteryBoxInterface.targetLoot = pool.get(MysteryBoxInterface.lootCursor);
                MysteryBoxInterface.targetSlot = message.readUnsignedByte();
                MysteryBoxInterface.spinAnchor = MysteryBoxInterface.spinOffset;
            }
            default -> {
            }
        }
        needsRedraw = true;
    }

    // Hands what was queued this cycle to the connection; with none, it is dropped.
    private void flush() {
        synchronized (out) {
            try {
                if (connection != null && out.position > 0) {
                    connection.write(out.position, out.payload);
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            out.position = 0;
        }
    }

    // On the title screen keys go to the login fields, in game to the chat line: Enter submits
    // the line, backspace takes back a character.
    // Function keys reach typeKey as FUNCTION_KEY plus their key code.
    static final char FUNCTION_KEY = 0xe000;

    void typeKey(char key) {
        if (loginState == 0) {
            typeLoginKey(key);
        } else if (key >= FUNCTION_KEY || key == 27 && inputState == 0) {
            // F1-F11 choose a gear preset while the presets are open with their F-keys shown;
            // otherwise F1-F12, and Escape with no dialog open, open the side tabs bound to them.
            if (openInterfaceId == 26000 && GearPresets.fKeySelector && key > FUNCTION_KEY + KeyEvent.VK_F1 - 1 && key < FUNCTION_KEY + KeyEvent.VK_F12) {
                synchronized (out) {
                    GearPresets.writeGearButton(out, key - FUNCTION_KEY);
                }
            } else {
                HotkeyManager.handleFunctionKey(key == 27 ? 27 : key - FUNCTION_KEY);
            }
        } else if (key == 27) {
            clearPrompt(-1);
        } else if (inputState == 0 && !HotkeyManager.canProcessKey(key, false)) {
            // Key remapping: until Enter opens the chat line, keys are hotkeys, digits their F-keys.
            int functionKey = HotkeyManager.getFunctionKeyCode(key);
            if (functionKey != -1) {
                HotkeyManager.handleFunctionKey(functionKey);
            }
        } else if (openInterfaceId == 31690 && inputState == 0 && (key == '\b' || key >= ' ' && key <= '~')) {
            // The teleport menu takes the typing as its search.
            TeleportMenu.handleKey(key, key == '\b' ? KeyEvent.VK_BACK_SPACE : 0);
        } else if (key == '\n' && inputState != 0) {
            String value = inputText;
            int action = inputAction;
            clearPrompt(-1);
            submitInput(action, value);
        } else if (key == '\n' && searchTab(overlayId) != null) {
            // Enter in the trade post's item search is its quick pick, as a click on the selected
            // item (19090): the single match, or the remembered item when none is left.
            synchronized (out) {
                TradePostOffers.handleSearchInput(this, out, 19090, searchTab(overlayId));
            }
        } else if (key == '\n') {
            String line = inputText;
            inputText = "";
            // Sent, the line closes Enter-to-chat again.
            HotkeyManager.canProcessKey(key, true);
            if (line.startsWith("::")) {
                runCommand(line);
            } else if (!line.isEmpty()) {
                synchronized (out) {
                    out.writeOpcode(101);
                    out.writeByte(0);
                    int start = out.position;
                    out.writeString(line);
                    out.payload[start - 1] = (byte) (out.position - start);
                }
            }
        } else if (key == '\b') {
            inputText = inputText.isEmpty() ? "" : inputText.substring(0, inputText.length() - 1);
        } else if (key >= ' ' && key <= '~' && inputText.length() < 80) {
            inputText += key;
        }
        if (key != '\n' && inputState == 0 && searchTab(overlayId) != null) {
            // The trade post's item search follows the typing.
            TradePostOffers.search(this, inputText);
        }
        needsRedraw = true;
    }

    // The trade post's search view open as this overlay, or null.
    private static TradeTab searchTab(int interfaceId) {
        for (TradeTab tab : TradeTab.values()) {
            if (tab.interfaceId == interfaceId) {
                return tab;
            }
        }
        return null;
    }

    // The value typed into an input dialog goes to the action that opened it.
    private void submitInput(int action, String value) {
        switch (action) {
            case 29 -> RenderOption.applyPendingSkyDepth((int) parseAmount(value));
            case 8, 9 -> TradePostOffers.handleSearchInput(this, out, -parseAmount(value), TradeTab.SELECT);
            case 11 -> TradePostOffers.handleSearchInput(this, out, -parseAmount(value), TradeTab.OPTIONS);
            case 20 -> BankTabs.search(this, value);
            case Widget.PLAYER_SEARCH_ACTION -> TradePostOffers.searchPlayerOffers(this, out, value);
            case Widget.MONSTER_SEARCH_ACTION -> SlayerInterfaceBuilder.writeSearchResults(out, StringUtil.toLowerCase(value));
            case Widget.ADD_FRIEND_ACTION -> FriendList.writeAddFriend(out, value, null);
            case Widget.ADD_FRIEND_ACTION + 1 -> FriendList.writeRemoveFriend(out, value, null);
            case Widget.ADD_FRIEND_ACTION + 2 -> FriendList.writeAddIgnore(out, value, null);
            case Widget.ADD_FRIEND_ACTION + 3 -> FriendList.writeRemoveIgnore(out, value, null);
            case MESSAGE_ACTION -> FriendList.writePrivateMessage(out, messaged.key, value, "To " + messaged.name, messaged.key);
            case BUY_AMOUNT_ACTION -> TradePostOffers.buySelectedListing(out, (int) Math.min(Integer.MAX_VALUE, parseAmount(value)));
            default -> {
            }
        }
    }

    // A typed amount: digits with an optional k, m or b for thousands, millions or billions
    // ("10k" is 10000); anything else is 0.
    static long parseAmount(String text) {
        String value = StringUtil.toLowerCase(text.trim());
        long scale = 1;
        if (value.endsWith("k")) {
            scale = 1_000L;
        } else if (value.endsWith("m")) {
            scale = 1_000_000L;
        } else if (value.endsWith("b")) {
            scale = 1_000_000_000L;
        }
        if (scale != 1) {
            value = value.substring(0, value.length() - 1);
        }
        try {
            return (long) (Double.parseDouble(value) * scale);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Window commands go to the host, "::autoss" switches the screenshot upload, "::item" and
    // "::calc" are worked out here; every other command goes to the server.
    void runCommand(String line) {
        String command = StringUtil.toLowerCase(line);
        java.util.function.Consumer<Object> error = text -> sendMessage((String) text, 0, "");
        if (command.startsWith("::alwaysontop") || command.startsWith("::resizable")) {
            callbacks.controlWindow(command);
        } else if (command.equals("::autoss")) {
            autoUpload = !autoUpload;
            Settings.INSTANCE.setBoolean(SettingKey.AUTOSCREENSHOT, autoUpload);
            sendMessage("Screenshots are " + (autoUpload ? "now" : "no longer") + " uploaded.", 12, "Screenshot");
        } else if (command.startsWith("::item")) {
            ItemSpawner.spawnItem(line.substring(6), privilege, text -> sendCommand((String) text), error);
        } else if (command.startsWith("::calc")) {
            for (String result : Calculator.evaluate(line.substring(6).trim())) {
                sendMessage(result, 0, "");
            }
        } else {
            sendCommand(line);
        }
    }

    // Tab moves between the fields, Enter moves on from the username and logs in from the
    // password.
    private void typeLoginKey(char key) {
        needsRedraw = true;
        if (key == '\t' || key == '\n' && loginField == 0) {
            loginField = 1 - loginField;
            return;
        } else if (key == '\n') {
            login();
            return;
        }
        String field = loginField == 0 ? username : password;
        if (key == '\b') {
            field = field.isEmpty() ? "" : field.substring(0, field.length() - 1);
        } else if (key >= ' ' && key <= '~' && field.length() < (loginField == 0 ? 12 : 20)) {
            field += key;
        }
        if (loginField == 0) {
            username = field;
        } else {
            password = field;
        }
    }
}
