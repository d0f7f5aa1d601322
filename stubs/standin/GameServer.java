/*
 * Stand-in for the game server. It computes nothing of the game's own: it accepts logins, logs
 * what the client sends, and sends only the messages its console or script file spell out; as a
 * billing stand-in it answers the store's checkout unpaid and grants nothing.
 *
 *     java -cp <classpath> standin.GameServer [port] [script file]   (default port 43598)
 *
 * It listens on the loopback address only. A numeric argument is the port; any other is a script
 * file. Console lines (standard input) and script lines are:
 *
 *     refuse <name> <reason...>     refuse later logins of <name> (any case) with <reason>
 *                                   (console only)
 *     <opcode> <field>...           send one message; <opcode> is a number or a name from the
 *                                   server -> client table below (any case)
 *     help                          print this syntax (console only)
 *     # ...                         comment; blank lines are skipped too
 *
 * Fields: byte:N short:N int:N long:N (decimal, or 0x hex; signed or unsigned range),
 * string:TEXT or string:"TEXT with spaces" (\" and \\ inside quotes), hex:0A0BFF (raw bytes).
 * The server adds the opcode and the u16 size. A console message goes to every logged-in client;
 * the script's messages go to each client right after its login is accepted, in file order.
 * Examples:
 *     GAME_MESSAGE byte:0 string:"" string:"Welcome to the stand-in."
 *     SET_TEXT short:23289 string:"A title"
 *     TIMER short:3 byte:20
 *     POSITION short:3200 short:3200 byte:0 short:3232 short:3232
 *     APPEARANCE hex:00000000010000000000000000000000000000000000ffffffffffffffffffffffffffff000000000000002a string:Tester hex:030000
 *     NPCS short:1 byte:1 short:0 short:3234 short:3234
 *     NPCS short:1 byte:2 byte:4
 *     refuse bob Your account has been disabled.
 *
 * =================================================================================================
 * GAME PROTOCOL (the table the client and this stand-in both follow)
 * =================================================================================================
 * Types are big-endian as render.Buffer reads and writes them: u8/i8, u16/i16, i32, i64; str is
 * ISO-8859-1 bytes ended by byte 10 (Buffer.writeString/readString).
 *
 * Connection: Connector.connect opens TCP port 43598 on the hosts of the system property "hosts".
 *
 * Server -> client framing: every message is  u8 opcode, u16 size, payload[size].
 *   The client reads the three header bytes, waits until size bytes are there, and dispatches.
 *   end = position of the first payload byte + size. Handlers that take an end/size argument get
 *   this end (all of them compare it with Buffer.position). After any handler the client sets
 *   position to end, so a handler that reads less or more cannot shift the next message. An
 *   unknown opcode is skipped by its size.
 *
 * Client -> server framing: u8 opcode, then the payload by the table below: "fixed n" is n bytes;
 *   "var-byte" is u8 size then size bytes; "var-short" is u16 size then size bytes (the sender
 *   writes a placeholder and patches it, as FriendList.writePrivateMessage does with
 *   Buffer.writeSizeShort). The client never adds framing of its own.
 *
 * Login (the first exchange on a new connection; an empty username is refused by the client
 * before it connects, with nothing sent):
 *   client: 100 LOGIN, var-short: str BuildInfo.clientVersion, str HardwareId.getHardwareId(),
 *           str username, str password
 *   server: one framed message, either
 *           1 LOGIN_OK, u8 world (this stand-in is world 2): the client is in game, or
 *           2 LOGIN_REFUSED: str reason, shown on the title screen; the server then closes the
 *             connection.
 *
 * Server -> client opcodes
 *   op   name              payload                                        client does
 *   1    LOGIN_OK          u8 world                                       enter the game
 *   2    LOGIN_REFUSED     str reason                                     title screen shows reason
 *   3    LOGOUT            -                                              close the connection,
 *                                                                         reset state, title screen
 *   4    GAME_MESSAGE      u8 type, str name, str text                    chat line of that type
 *                                                                         (0 game, 16 clan, ...);
 *                                                                         name "" = no sender
 *   5    SET_VARP          u16 id, i32 value                              varps[id] = value, applied
 *   6    SET_TEXT          u16 widgetId, str text                         Widget.setText
 *   7    OPEN_INTERFACE    i32 interfaceId (-1 closes)                    main-area interface
 *   8    SET_TAB_INTERFACE u8 tab, i32 interfaceId (-1 none)              interface of a side tab
 *   9    OPEN_TAB          u8 tab                                         switch the side bar to tab
 *   10   POSITION          u16 baseX, u16 baseY, u8 plane, u16 x, u16 y   map region base (absolute
 *                                                                         south-west tile of the
 *                                                                         loaded area), plane, and
 *                                                                         the local player's
 *                                                                         absolute tile
 *                          -> Scene.readPosition(client, buf): a new base loads the region
 *   11   APPEARANCE        appearance block to end -> Scene.readAppearance(buf, end): the local
 *                          player's look
 *   12   PLAYERS           records to end, each u16 index (0..2046), u8 op, then by op:
 *                          0 remove; 1 add u16 x, u16 y, u16 n, n bytes appearance block;
 *                          2 walk u8 direction; 3 run u8 direction, u8 direction; 4 move u16 x,
 *                          u16 y (walks when within 8 tiles, else is put there); 5 hits, an
 *                          update block (Actor.applyUpdateBlock); 6 look u16 n, n bytes
 *                          appearance block -> Scene.readPlayers(buf, end)
 *   13   NPCS              records to end as PLAYERS, index 0..16383, but 1 add is u16 npcId,
 *                          u16 x, u16 y, and 6 is health u16 current, u16 max
 *                          -> Scene.readNpcs(client, buf, end)
 *        x, y are absolute tiles (a POSITION comes first); directions 0..7 are NW, N, NE, W, E,
 *        SW, S, SE. An appearance block (LocModel.readFrom) is u8 gender, u8, u8, u8 visibility
 *        (254 hidden), 12 body slots (u8 0 for none, else u16: 256 + kit id, 512 + item id, or
 *        65535 and a u16 NPC id that ends the slots), 5 x u8 colour choice, 7 x u16 animation
 *        (65535 none; the first stands, the third walks, the last runs), i64 id, str name, u8,
 *        u16.
 *   14   SKILL             u8 skill, i32 experience, u8 level             SkillData; the XP gained
 *                                                                         since the last one rises
 *                                                                         as a drop (addDrop),
 *                                                                         the skill tab's text
 *   15   BONUS             u16 id, i32 value                              an equipment bonus line
 *                                                                         (id 19127..19142,
 *                                                                         BonusText.setBonus) or
 *                                                                         kind 1..4 (setCombatBonus)
 *   Existing handlers. "end" is the end above; the handlers without it find their length from
 *   their own fields.
 *   50   FRIEND_STATUS     i64 id, str name, u16 flags, u8 silent (bit 0), u8 world
 *                          -> FriendList.handlePacket(50, buf, end)
 *   196  PRIVATE_MESSAGE   i64 id, u16 flags, str name, u8 rights, ChatCodec text to end
 *                          -> FriendList.handlePacket(196, buf, end)
 *   214  FRIEND_LIST_EDIT  u8 mode (0/3 ignore add/remove, 1/4 friend), {i64 id, str name} to end
 *                          -> FriendList.handlePacket(214, buf, end)
 *   51   CLAN_CHAT         u8 sub 0..8, then its fields (lists run to end)
 *                          -> ClanChat.handlePacket(buf, end)
 *   52   BROADCAST         u8 flags, u16 lifetime (x 500 ms), then the fields the flags select
 *                          -> Broadcasts.handleBroadcastPacket(client, buf)
 *   53   BANK              u8 action: 1 tabs {u16 count, count x item}, 2 slot records to end,
 *                          5 slot clears to end -> BankTabs.readUpdate(buf, end)
 *   54   TRADE_POST        u8 subtype, then its fields (lists run to end)
 *                          -> TradePostOffers.handleUpdatePacket(client, buf, end)
 *   55   GEAR_PRESETS      u8 op (1 replace, 2 remove, 3 overwrite), u8 totalGears, presets to end
 *                          -> GearPresets.readGears(buf, end)
 *   56   SCREEN_FADE       u8 op (255 reset, 129 npc tint, other > 128 reset, <= 128 shape), fields
 *                          -> ScreenFade.readStateUpdate(client, buf)
 *   57   SPECIAL_BAR       u8 slot, i32 barWidgetId -> SpecialAttack.applyUpdate(buf)
 *   58   TIMER             i16 timerId, i8 duration (x 300 ms; <= 0 stops) -> TimerOverlay.startTimer(buf)
 *   59   TELEPORT_MENU     i8 action 0/1/4/5, then its fields -> TeleportMenu.handleAction(buf)
 *   60   TELEPORT_NAMES    u8 n, n x {u8 present, str name if present} -> EventTabs.readTeleportNames(buf)
 *   61   TOGGLE_ANSWER     u8 dialogId, i32 option, i32 value (1 on)
 *                          -> OptionDialog.handleDialogResponse(buf)
 *   62   OPTION_DIALOG     u8 type, u8 count, then str title if type is 3, count x str option; the
 *                          client reads type and count -> OptionDialog.showOptionDialog(buf, type, count)
 *   63   NPC_HEALTH        u8 sub: 0 clear, 1 {u16 key} to end, 2 u16 key, u16 npcIndex
 *                          -> ComponentCache.handleUpdate(buf, end)
 *   64   DROP_TABLE        u8 flags, i32 header (flag 2) or i64, records to end
 *                          -> DropTableLoader.readRecords(buf, end)
 *   65   JINGLE            raw MIDI file bytes -> MusicPlayer.queueJingle(copy of the payload, size)
 *                          (the handler keeps the array it is given)
 *   66   SPIN              u8 n, n x u16 item id + 1 (the loot pool), u8 index of the loot to stop
 *                          on, u8 where in its 42 px slot the marker stops -> the mystery box's
 *                          spinner (MysteryBoxInterface), which sends 182 once it has stopped
 *   67   GAME_MODE         i32 allowed modes (GameModeSelector.applyModeMask), u8 the account
 *                          mode's level (Client.level: 30 or more may not spawn items)
 *   68   BARROWS           u8 brother (0..5, 6 all), u8 state (1 killed) -> BarrowsBrothers.setBrother
 *   69   ITEMS             u16 widgetId, then to end {u16 item id + 1 (0 empty), u8 amount (255:
 *                          i32)}: an item grid's slots from the first; the rest are emptied
 *   70   GROUND_ITEM       u8 op (1 add, 0 remove), u16 x, u16 y (absolute tile), u16 item id,
 *                          u8 flags (1: the game mode limits its pick-up, 4: allowed all the same)
 *   71   SET_VALUE         u16 widgetId, str value: a profile or toggles page value, into the
 *                          widget's @gre@ sections (MenuTab.applyFormattedValue; a value ending in
 *                          %f is a number, %d a ratio a:b, %t a membership time) or after its
 *                          label (MenuTab.setComponentValue)
 *   72   SPECIAL_ENERGY    u8 highlighted (1), u16 energy in hundredths of a percent
 *                          -> SpecialAttack.setSpecial
 *   73   CHAT_DIALOG       i32 interfaceId (-1 closes): an interface in the chat box, such as
 *                          "Click here to continue" (308); ends a wait for the server
 *
 * Client -> server opcodes
 *   op   size       layout after the opcode (and size)                     written by
 *   30   var-short  u8 9, u8 21, {u8 tab, u16 slot, u16 itemId} to end     BankTabs (release placeholders)
 *   31   fixed 2    u16 componentId                                        GearPresets.handleGearClick,
 *                                                                          writeGearButton
 *   74   fixed 8    i64 id                                                 FriendList.writeRemoveIgnore
 *   126  var-short  i64 recipientId+1, i32 recipientFlags+1, ChatCodec text  FriendList.writePrivateMessage
 *   133  var-byte   u8 1, str name | u8 3, str name, i64 id+1, i32 flags+1 FriendList.writeAddIgnore
 *   143  fixed 5    u8 mode, u8 targetTab, u8 tab, u16 slot                BankTabs.sendSwap, sendSwapNext
 *                   (mode 0 onto slot targetTab, 1 onto a tab; outside the   (in search), Client.release
 *                   search tab and slot are the current tab's dragged slot)  (outside it)
 *   170  var-short  u8 0, str player                                       TradePostOffers.searchPlayerOffers
 *                   | u8 4, str input, {u16 npcId} to end                  SlayerInterfaceBuilder
 *                   | u8 5, str npcName, u16 npcId                           .writeSearchResults, writeDropTableRequest
 *   171  fixed 2    u16 itemId                                             TradePostOffers.showItemOffers
 *   172  fixed 11   u8 action (+100 buy), i64 offerId, u16 itemId          TradePostOffers.onOfferClick
 *   173  fixed 23   u8 code, i64 key, u16 itemId, i64 price, i32 amount    TradePostOffers.sendOfferPacket
 *   182  fixed 0    -                                                      MysteryBoxInterface (spin done)
 *   185  fixed 2    u16 id (7082/7083)                                     SlayerInterfaceBuilder.writeFlag
 *        but        i32 id (7084), 4 bytes                                 GuideManager.writeOpenGuide
 *                   (this stand-in reads a first u16 of 0 as the top half of that int)
 *   188  var-byte   as 133                                                 FriendList.writeAddFriend
 *   190  special    u8 k (= 2 + n), i32 dialogId, n x u8 flag              OptionDialog.sendToggleOptions
 *                   (4 + n bytes follow k, not k)
 *   215  fixed 8    i64 id                                                 FriendList.writeRemoveFriend
 *   250  var-byte   u8 sub (0 member row, 1 friend-rank row), u8 value, i64 id (size byte 10)
 *                                                                          ClanChat.sendKickMember, sendFriendRank
 *   Messages that Client itself writes:
 *   100  var-short  str version, str hardwareId, str username, str password   LOGIN (see above)
 *   101  var-byte   str text                                               public chat line
 *   102  var-byte   str command without the leading "::"                   Client.sendCommand(String);
 *                                                                          the store's checkout is
 *                                                                          answered unpaid
 *   103  fixed 4    i32 widgetId                                           widget button click
 *   104  fixed 0    -                                                      logout; the client then closes
 *   105  fixed 5    i32 widgetId, u8 option                                a leagues dropdown's choice
 *   106  fixed 6    u16 x, u16 y, u16 itemId                               take a ground item
 *   107  fixed 7    u16 widgetId, u16 slot, u16 itemId, u8 option          an item's option in an
 *                                                                          interface's item grid
 *   108  fixed 8    u8 kind (1 object, 2 NPC, 3 player), u16 id, u16 x,    an option of the scene's
 *                   u16 y (absolute tile), u8 option                       right-click menu
 *   This stand-in logs an opcode not in this table with the bytes that arrived with it, as hex:
 *   it cannot tell where such a message ends.
 */
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import render.Buffer;

/**
 * Accepts clients on a loopback port, one thread each, and runs the console on another. Its only
 * answer of its own is the login answer, which the protocol requires.
 */
public final class GameServer implements Closeable {
    static final int DEFAULT_PORT = 43598;

    private final ServerSocket serverSocket;
    private final PrintStream log;
    private final List<byte[]> script;
    // Lower-cased username -> reason.
    private final Map<String, String> refused = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Thread acceptThread;

    /** Port 0 takes any free port; script holds message lines for each client after login. */
    public GameServer(int port, InputStream console, PrintStream log, List<String> script) throws IOException {
        this.log = log;
        this.script = new ArrayList<>();
        for (String line : script) {
            if (!MessageLine.isBlank(line)) {
                // A bad script line stops the start-up, so a script is never half sent.
                try {
                    this.script.add(MessageLine.parse(line));
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException("script line \"" + line + "\": " + e.getMessage());
                }
            }
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = daemon(this::acceptLoop, "game-stand-in-accept");
        daemon(() -> consoleLoop(console), "game-stand-in-console");
    }

    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        List<String> script = List.of();
        for (String arg : args) {
            if (arg.matches("\\d+")) {
                port = Integer.parseInt(arg);
            } else {
                script = Files.readAllLines(Path.of(arg), StandardCharsets.UTF_8);
            }
        }
        GameServer server = new GameServer(port, System.in, System.out, script);
        System.out.println("Game server stand-in on " + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + server.port() + " (" + server.script.size() + " script messages). Type help for the console syntax.");
        server.acceptThread.join();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Session session : sessions) {
            session.close();
        }
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Session session = new Session(nextId.getAndIncrement(), socket);
                daemon(session::run, "game-stand-in-client-" + session.id);
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log.println("accept failed: " + e);
                }
            }
        }
    }

    private void consoleLoop(InputStream console) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(console, Charset.defaultCharset()));
            for (String line; (line = reader.readLine()) != null; ) {
                command(line);
            }
        } catch (IOException e) {
            // The console is gone; clients are still served.
        }
    }

    private void command(String line) {
        String trimmed = line.trim();
        if (MessageLine.isBlank(trimmed)) {
            return;
        }
        String[] words = trimmed.split("\\s+", 3);
        String word = words[0].toLowerCase(Locale.ROOT);
        if (word.equals("help")) {
            log.println("refuse <name> <reason...>");
            log.println("<opcode or name> byte:N short:N int:N long:N string:\"text\" hex:0A0B ...");
            log.println("names: " + String.join(" ", MessageLine.NAMES.keySet()));
            return;
        }
        if (word.equals("refuse")) {
            if (words.length < 3) {
                log.println("? refuse <name> <reason...>");
                return;
            }
            refused.put(words[1].toLowerCase(Locale.ROOT), words[2]);
            log.println("refusing logins of " + words[1] + ": " + words[2]);
            return;
        }
        byte[] message;
        try {
            message = MessageLine.parse(trimmed);
        } catch (IllegalArgumentException e) {
            log.println("? " + e.getMessage() + " (type help)");
            return;
        }
        if (sessions.isEmpty()) {
            log.println("no client is logged in; nothing sent");
            return;
        }
        for (Session session : sessions) {
            session.send(message);
        }
    }

    /** One connected client: the login exchange, then its messages logged until it goes. */
    private final class Session {
        final int id;
        final Socket socket;
        final OutputStream out;

        Session(int id, Socket socket) throws IOException {
            this.id = id;
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void run() {
            log.println("client " + id + " connected from " + socket.getRemoteSocketAddress());
            try (socket) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                if (login(in)) {
                    while (true) {
                        int opcode = in.readUnsignedByte();
                        byte[] payload = ClientMessages.readPayload(opcode, in);
                        log.println("client " + id + " <- " + ClientMessages.describe(opcode, payload));
                        if (opcode == ClientMessages.LOGOUT) {
                            break;
                        }
                        // As a billing stand-in it answers the store's checkout ("<name>
                        // <dollars>:<credits> <method>") unpaid, and grants nothing.
                        if (opcode == ClientMessages.COMMAND && new Buffer(payload).readString().matches("\\S+ \\d+:\\d+ \\S+")) {
                            send(MessageLine.parse("GAME_MESSAGE byte:0 string: string:\"No payment was received; nothing was credited.\""));
                        }
                    }
                }
            } catch (EOFException e) {
                // The client closed the connection.
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    log.println("client " + id + ": " + e);
                }
            } finally {
                sessions.remove(this);
                log.println("client " + id + " disconnected");
            }
        }

        private boolean login(DataInputStream in) throws IOException {
            int opcode = in.readUnsignedByte();
            byte[] payload = ClientMessages.readPayload(opcode, in);
            log.println("client " + id + " <- " + ClientMessages.describe(opcode, payload));
            if (opcode != ClientMessages.LOGIN) {
                log.println("client " + id + ": the first message is not a login; closing");
                return false;
            }
            String username = ClientMessages.loginName(payload);
            String reason = username == null ? "Bad login block." : refused.get(username.toLowerCase(Locale.ROOT));
            if (reason != null) {
                write(frame(2, reason));
                log.println("client " + id + " -> LOGIN_REFUSED \"" + reason + "\"");
                return false;
            }
            // Registered before the answer, so a console line typed after it reaches this client.
            sessions.add(this);
            write(new byte[] {1, 0, 1, WORLD});
            log.println("client " + id + " -> LOGIN_OK (" + username + ")");
            for (byte[] message : script) {
                send(message);
            }
            return true;
        }

        void send(byte[] message) {
            if (write(message)) {
                log.println("client " + id + " -> " + MessageLine.describe(message));
            }
        }

        synchronized boolean write(byte[] message) {
            try {
                out.write(message);
                out.flush();
                return true;
            } catch (IOException e) {
                log.println("client " + id + ": send failed: " + e);
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    // The login answers are the only messages this server frames without a console line.
    // The world this server is: friends on it are listed first.
    private static final byte WORLD = 2;

    private static byte[] frame(int opcode, String text) {
        byte[] bytes = new byte[3 + (text == null ? 0 : text.length() + 1)];
        Buffer buffer = new Buffer(bytes);
        buffer.writeOpcode(opcode);
        buffer.writeShort(bytes.length - 3);
        if (text != null) {
            buffer.writeString(text);
        }
        return bytes;
    }
}
