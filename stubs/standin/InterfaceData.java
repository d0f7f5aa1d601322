/*
 * Stand-in: part of the stand-in cache generator (the game's own data is not here). Writes the
 * interface archive's "data" entry in the format render.Widget.load reads (see the comment above
 * it), with the plainest working view of every interface that the client's code looks up, sets or
 * reads but does not build itself: the widgets the code touches, with the types, sizes, children
 * and positions the code implies, and nothing decorative. Interfaces the client builds in code
 * (duel, collection log, credits store, leagues, slayer, ...) are not here.
 *
 * Where the code names a widget but not the interface holding it, a root id is chosen here and
 * listed in the method that builds it. Ids whose role the code does not tell are empty containers.
 *
 * Dropdowns are records of type DROPDOWN: the text holds the options, comma-separated (as
 * render.DropDownMenu.copyWithOptions splits them), and padding x the number of columns.
 * Widget.load makes plain widgets of every record, so it must turn these into DropDownMenus.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import render.DropBar;
import render.DropSize;
import render.DropStyle;
import render.Location;
import render.LocationCategory;
import render.XpDropColor;
import render.XpDropDuration;
import render.XpDropGroup;
import render.XpDropPosition;
import render.XpMode;

public final class InterfaceData {
    static final int CONTAINER = 0;
    static final int GRID = 2;
    static final int RECT = 3;
    static final int TEXT = 4;
    static final int SPRITE = 5;
    static final int DROPDOWN = 7;

    // Action types (Widget's class comment).
    private static final int BUTTON = 1;
    private static final int CAST = 2;
    private static final int CLOSE = 3;
    private static final int TOGGLE = 4;
    private static final int TELEPORT = 5;

    // Font indexes of the fonts handed to Widget.load: p11, p12, b12, q8.
    private static final int SMALL = 0;
    private static final int REGULAR = 1;
    private static final int BOLD = 2;

    private static final int ORANGE = 0xff981f;
    private static final int WHITE = 0xffffff;
    private static final int FRAME = 0x3e3529;
    private static final int HOVER = 0x5a5245;

    // Sprite paths under the cache folder, as SpriteLoader.load takes them (DownloadServer serves
    // a placeholder for each).
    private static final String CLOSE_SPRITE = "Interfaces/Equipment/SPRITE ";
    private static final String BANK_SPRITE = "Interfaces/Bank/TAB ";
    private static final String TRADE_SPRITE = "Tradepost/SPRITE ";
    private static final String BUTTON_SPRITE = "Buttons/BUTTON ";
    private static final String SKILL_SPRITE = "Interfaces/Skill/SKILL ";
    private static final String SPELL_SPRITE = "Interfaces/Magic/SPELL ";
    private static final String TELEPORT_SPRITE = "Interfaces/Teleports/SPRITE ";
    private static final String EVENT_SPRITE = "Interfaces/Events/SPRITE ";
    private static final String BARROWS_SPRITE = "Interfaces/Barrows/SPRITE ";
    private static final String SPECIAL_SPRITE = "Interfaces/Special/SPRITE ";

    private final Map<Integer, Component> components = new LinkedHashMap<>();
    // The interface the components made next belong to.
    private int root;

    private InterfaceData() {
    }

    /** The archive entry "data". */
    public static byte[] data() {
        InterfaceData data = new InterfaceData();
        data.spellbooks();
        data.smithing();
        data.hotkeys();
        data.renderOptions();
        data.xpDropSettings();
        data.bank();
        data.clanChat();
        data.tradePost();
        data.searchOverlays();
        data.teleportMenu();
        data.menuTabs();
        data.guide();
        data.barrows();
        data.gameModeParts();
        data.optionDialogs();
        data.specialBars();
        data.healthBars();
        data.maximisePanel();
        data.gearPresets();
        data.dropTables();
        data.skills();
        data.inventory();
        data.equipmentBonuses();
        data.duelEquipment();
        return data.encode();
    }

    // ---------------------------------------------------------------------------------------------
    // Spellbooks: InterfaceLoader.initMagicSpells takes the scroll 12424 and the 60 icons it links
    // to the SpellDefinition boxes; the slot builders copy the autocast panel 1829 (16 spells in
    // rows of strike, bolt, blast and wave, each wind, water, earth, fire, lifted by the builders
    // over the surge row they add at y 127). EventTabs and TimerType read the home teleports and
    // icons of the two other books, 12855 (icon 12891) and 16640 (icon 30306).

    // The icons in InterfaceLoader's forcedStack order, and their spells (render.SpellDefinition).
    private static final int[] SPELL_ICONS = {1152, 1153, 1154, 1155, 1156, 1157, 1158, 1159, 1160, 1161, 1572,
        1162, 1163, 1164, 1165, 1166, 1167, 1168, 1169, 1170, 1171, 1172, 1173, 1174, 1175, 1176, 1539, 1582, 12037,
        1540, 1177, 1178, 1179, 1180, 1541, 1181, 1182, 15877, 1190, 1191, 1192, 7455, 1183, 1184, 18470, 1185, 1186,
        1542, 1187, 1188, 1543, 12425, 1189, 1592, 1562, 1193, 12435, 12445, 6003, 12455};
    private static final String[] SPELL_NAMES = {"Wind Strike", "Confuse", "Water Strike", "Lvl-1 Enchant",
        "Earth Strike", "Weaken", "Fire Strike", "Bones to Bananas", "Wind Bolt", "Curse", "Bind", "Low Level Alchemy",
        "Water Bolt", "Varrock Teleport", "Lvl-2 Enchant", "Earth Bolt", "Lumbridge Teleport", "Telekinetic Grab",
        "Fire Bolt", "Falador Teleport", "Crumble Undead", "Wind Blast", "Superheat Item", "Camelot Teleport",
        "Water Blast", "Lvl-3 Enchant", "Iban Blast", "Snare", "Magic Dart", "Ardougne Teleport", "Earth Blast",
        "High Level Alchemy", "Charge Water Orb", "Lvl-4 Enchant", "Watchtower Teleport", "Fire Blast",
        "Charge Earth Orb", "Bones to Peaches", "Saradomin Strike", "Claws of Guthix", "Flames of Zamorak",
        "Trollheim Teleport", "Wind Wave", "Charge Fire Orb", "Ape Atoll Teleport", "Water Wave", "Charge Air Orb",
        "Vulnerability", "Lvl-5 Enchant", "Earth Wave", "Enfeeble", "Teleother Lumbridge", "Fire Wave", "Entangle",
        "Stun", "Charge", "Teleother Falador", "Tele Block", "Lvl-6 Enchant", "Teleother Camelot"};
    // The autocast spells 1830..1845 and their places in the spellbook's sprite order.
    private static final String[] AUTOCAST = {"Wind Strike", "Water Strike", "Earth Strike", "Fire Strike",
        "Wind Bolt", "Water Bolt", "Earth Bolt", "Fire Bolt", "Wind Blast", "Water Blast", "Earth Blast", "Fire Blast",
        "Wind Wave", "Water Wave", "Earth Wave", "Fire Wave"};
    private static final int[] AUTOCAST_SPRITES = {1, 4, 6, 8, 10, 14, 17, 20, 24, 27, 33, 38, 45, 48, 53, 56};
    private static final int[] SPELL_COLUMNS = {22, 63, 104, 143};

    private void spellbooks() {
        // The standard book's root 48000 is made by initMagicSpells.
        root = 48000;
        container(12424, 190, 245);
        for (int i = 0; i < SPELL_ICONS.length; i++) {
            String name = SPELL_NAMES[i];
            sprite(SPELL_ICONS[i], null, 24, 24).action(name.endsWith(" Teleport") ? TELEPORT : CAST, "Cast @gre@" + name);
        }

        root = 1829;
        Component autocast = container(1829, 190, 261);
        for (int i = 0; i < AUTOCAST.length; i++) {
            sprite(1830 + i, SPELL_SPRITE + AUTOCAST_SPRITES[i], 24, 24).button("Autocast @gre@" + AUTOCAST[i]);
            autocast.child(1830 + i, SPELL_COLUMNS[i % 4], 20 + 40 * (i / 4));
        }

        root = 12855;
        container(12855, 190, 261).child(12856, 10, 4).child(12891, 34, 4);
        sprite(12856, SPELL_SPRITE + 0, 24, 24).action(TELEPORT, "Cast @gre@Home Teleport");
        sprite(12891, SPELL_SPRITE + 61, 24, 24).action(CAST, "Cast @gre@Ice Barrage");
        root = 16640;
        container(16640, 190, 261).child(30000, 10, 4).child(30306, 34, 4);
        sprite(30000, SPELL_SPRITE + 0, 24, 24).action(TELEPORT, "Cast @gre@Home Teleport");
        sprite(30306, SPELL_SPRITE + 62, 24, 24).action(CAST, "Cast @gre@Vengeance");
    }

    // ---------------------------------------------------------------------------------------------
    // Smithing, root 994: ItemLabels gives the five item columns 1119..1123 their make options and
    // names twelve labels; its bar table is five rows of five "count:colour" labels.

    private static final int[][] BAR_LABELS = {
        {1125, 1124, 1116, 1089, 1090},
        {1126, 1129, 1118, 1095, 8428},
        {1109, 1110, 1111, 1112, 11459},
        {1127, 1113, 1114, 1115, 13357},
        {1128, 1130, 1131, 1132, 1135}};
    private static final int[] ITEM_NAMES = {1086, 1088, 1092, 1096, 1098, 1099, 1100, 1101, 1102, 1105, 1134, 11461};

    private void smithing() {
        Component smithing = root(994);
        for (int column = 0; column < 5; column++) {
            int x = 16 + 98 * column;
            grid(1119 + column, 1, 5, 0, 26);
            smithing.child(1119 + column, x, 20);
            for (int row = 0; row < 5; row++) {
                text(BAR_LABELS[row][column], "", SMALL, ORANGE);
                smithing.child(BAR_LABELS[row][column], x + 36, 20 + 58 * row + 16);
            }
        }
        for (int i = 0; i < ITEM_NAMES.length; i++) {
            text(ITEM_NAMES[i], "", SMALL, WHITE);
            smithing.child(ITEM_NAMES[i], 16 + 98 * (i % 5) + 36, 20 + 58 * (i / 5) + 2);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Hotkeys, root 28660: a dropdown per side tab (HotkeyManager, DefaultHotkeyMap), option 0
    // unbound, 1..12 F1..F12, 13 Escape; labels 28682..28694. Not named by the code: the Escape
    // toggle 28695 (varp 400, which applyHotkeys sets) and the reset button 28696.

    private static final String[] HOTKEY_TABS = {"Combat", "Skills", "Quests", "Inventory", "Equipment", "Prayer",
        "Spellbook", "Friends", "Ignores", "Logout", "Settings", "Emotes", "Clan chat"};

    private void hotkeys() {
        Component hotkeys = root(28660);
        String[] keys = new String[14];
        keys[0] = "None";
        for (int key = 1; key <= 12; key++) {
            keys[key] = "F" + key;
        }
        keys[13] = "ESC";
        for (int i = 0; i < HOTKEY_TABS.length; i++) {
            int x = i < 7 ? 30 : 270;
            int y = 30 + 34 * (i % 7);
            text(28682 + i, HOTKEY_TABS[i] + ":", REGULAR, ORANGE);
            dropdown(28668 + i, 80, 2, keys);
            hotkeys.child(28682 + i, x, y + 2).child(28668 + i, x + 110, y);
        }
        text(28695, "Escape closes the open interface", REGULAR, ORANGE).action(TOGGLE, "Toggle").varp(1, 400, 1);
        text(28696, "Reset", REGULAR, ORANGE).button("Reset hotkeys");
        hotkeys.child(28695, 270, 234).child(28696, 270, 268);
    }

    // ---------------------------------------------------------------------------------------------
    // Render options, root 19890 (RenderOption): the backend and anti-aliasing dropdowns 19926 and
    // 19927 with their labels 19891 and 19892, and for the others a button with the option's
    // config id (19900, 19903, 19906, 19909, 19921) beside the value text the option writes.

    private void renderOptions() {
        Component options = root(19890);
        text(19891, "Render backend:", REGULAR, ORANGE);
        dropdown(19926, 100, 1, "Software", "OpenGL");
        text(19892, "Anti-aliasing:", REGULAR, ORANGE);
        dropdown(19927, 100, 1, "None", "MSAA x2", "MSAA x4", "MSAA x8");
        options.child(19891, 30, 30).child(19926, 180, 28).child(19892, 30, 60).child(19927, 180, 58);
        int[][] rows = {{19900, 19912}, {19903, 19913}, {19906, 19914}, {19909, 19915}, {19921, 19929}};
        String[] names = {"Skybox", "Stretched mode", "Bright textures", "Sky depth", "Colour banding"};
        for (int i = 0; i < rows.length; i++) {
            text(rows[i][0], names[i] + ":", REGULAR, ORANGE).button(i == 3 ? "Set @lre@Sky depth" : "Toggle @lre@" + names[i]);
            text(rows[i][1], "Disabled", REGULAR, 0xff0000);
            options.child(rows[i][0], 30, 90 + 26 * i).child(rows[i][1], 180, 90 + 26 * i);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // XP drop settings, root 22255: one dropdown per setting at the setting's code (XpDropMode),
    // its options the setting's values in order, its label one id below it.

    private void xpDropSettings() {
        Component settings = root(22255);
        Object[][] modes = {XpDropPosition.values(), DropSize.values(), DropStyle.values(),
            XpDropDuration.values(), XpMode.values(), DropBar.values(), XpDropColor.values(), XpDropGroup.values()};
        int[] codes = {XpDropPosition.LEFT.getWidgetId(), DropSize.SMALL.getWidgetId(), DropStyle.DEFAULT.getWidgetId(),
            XpDropDuration.PERMANENT.getWidgetId(), XpMode.OFF.getWidgetId(), DropBar.OFF.getWidgetId(), XpDropColor.WHITE.getWidgetId(),
            XpDropGroup.OFF.getWidgetId()};
        String[] names = {"Position", "Size", "Speed", "Duration", "Counter", "Progress bar", "Colour", "Group"};
        for (int i = 0; i < modes.length; i++) {
            String[] options = new String[modes[i].length];
            for (int option = 0; option < options.length; option++) {
                options[option] = modes[i][option].toString();
            }
            int code = codes[i];
            // Up to 13 options a column, each column 75 px wide, within the 512 px view.
            int columns = (options.length + 12) / 13;
            int x = i < 4 ? 20 : 255;
            int y = 30 + 40 * (i % 4);
            text(code - 1, names[i] + ":", REGULAR, ORANGE);
            dropdown(code, 75 * columns, columns, options);
            settings.child(code - 1, x, y + 2).child(code, x + 90, y);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Bank, root 5292 (BankTabs): title 5383, the item grid 5382 in the scroll 5385, tab buttons
    // 22024..22032 with the tab pictures 22035..22042 over 22025..22032, the total 22033, the view
    // slot holding one of 602 (items), 18933 (settings) or 601 (placeholders), the view buttons 597
    // and 604 with their labels 598 and 605, and the rows 22016..22019 and 22020..22023 that the
    // settings 1928 and 1929 show. The settings view holds the config buttons 611..613, the tab
    // looks 18973..18975 with their pictures 18940.. and 18950.., and the release button 18979 with
    // its text 18980. 5293, 5380, 5384, 22034 and 22043 are the parts every view keeps; 22044 is
    // the search button with its label 22045.

    private void bank() {
        Component bank = root(5292);
        rect(5293, 512, 334, FRAME, true);
        text(5383, "Bank", BOLD, ORANGE).centred();
        component(5383).width = 512;
        sprite(5384, CLOSE_SPRITE + 1, 16, 16).close();
        text(5380, "Items:", SMALL, ORANGE);
        text(22033, "0", SMALL, ORANGE);
        text(22034, "/ 800", SMALL, ORANGE);
        rect(22043, 472, 1, ORANGE, true);
        container(5385, 460, 200).child(5382, 0, 0);
        grid(5382, 10, 80, 14, 4).bits(SWAPPABLE);
        bank.child(5293, 0, 0).child(5383, 0, 8).child(5384, 488, 6).child(5380, 20, 20).child(22033, 56, 20)
            .child(22034, 80, 20).child(22043, 20, 76).child(5385, 20, 82);
        sprite(22024, BANK_SPRITE + 0, 40, 36).button("View all items");
        bank.child(22024, 20, 38);
        for (int tab = 1; tab <= 8; tab++) {
            sprite(22024 + tab, BANK_SPRITE + 3, 40, 36).button("Click here to select tab " + tab);
            bank.child(22024 + tab, 20 + 44 * tab, 38);
        }
        for (int tab = 1; tab <= 8; tab++) {
            sprite(22034 + tab, null, 32, 32).hidden();
            bank.child(22034 + tab, 24 + 44 * tab, 40);
        }
        container(602, 0, 0);
        bank.child(602, 20, 84);
        sprite(597, BANK_SPRITE + 21, 32, 32).button("Placeholders");
        text(598, "Placeholders", SMALL, ORANGE);
        sprite(604, BANK_SPRITE + 22, 32, 32).button("Bank settings");
        text(605, "Settings", SMALL, ORANGE);
        bank.child(597, 20, 290).child(598, 56, 300).child(604, 160, 290).child(605, 196, 300);
        // The search button: a toggle of varp 306, which the client turns into the search dialog.
        sprite(22044, BANK_SPRITE + 23, 32, 32).alt(BANK_SPRITE + 24).action(TOGGLE, "Search").varp(1, 306, 1);
        text(22045, "Search", SMALL, ORANGE);
        bank.child(22044, 250, 290).child(22045, 286, 300);
        for (int i = 0; i < 8; i++) {
            container(22016 + i, 36, 36).hidden();
            bank.child(22016 + i, 300 + 44 * (i % 4), i < 4 ? 284 : 246);
        }

        Component settings = container(18933, 460, 240);
        String[] toggles = {"Setting 1927", "Setting 1928", "Setting 1929"};
        for (int i = 0; i < 3; i++) {
            text(611 + i, toggles[i], REGULAR, ORANGE).button("Toggle");
            settings.child(611 + i, 10, 10 + 24 * i);
        }
        String[] looks = {"Tabs show their first item", "Tabs show pictures", "Tabs show other pictures"};
        for (int i = 0; i < 3; i++) {
            text(18973 + i, looks[i], REGULAR, ORANGE).button("Select");
            settings.child(18973 + i, 10, 90 + 36 * i);
        }
        for (int i = 0; i < 8; i++) {
            sprite(18940 + i, BANK_SPRITE + (5 + i), 16, 16);
            sprite(18950 + i, BANK_SPRITE + (13 + i), 16, 16);
            settings.child(18940 + i, 220 + 20 * i, 124).child(18950 + i, 220 + 20 * i, 160);
        }
        container(18979, 200, 20);
        text(18980, "Release Placeholders", REGULAR, 0x3e3e3c);
        settings.child(18979, 10, 180).child(18980, 14, 182);
        container(601, 460, 240);
    }

    private static final int SWAPPABLE = 64;

    // ---------------------------------------------------------------------------------------------
    // Clan chat (ClanChat). The side tab, root 18128: the join/leave button 18129, headers 18138,
    // 18139, 18140, 17272 and 17273, and the member list 18143 whose rows are 37852 + 4k (name),
    // +1 (rank icon) and +2 (the ban/kick hot-spot that takes its options), 14 px apart, one row for
    // each of the 400 members the header counts. The setup interface, root 18300: the second
    // join/leave text 18135 and the friend rank list 15000 with rows 20195 + r (name), 20395 + r
    // (rank) and 20595 + r (the row whose option sets the rank, sendFriendRank), 16 px apart.

    private static final int CLAN_ROWS = 400;
    private static final int RANK_ROWS = 199;

    private void clanChat() {
        Component tab = root(18128, 190, 261);
        text(18129, "Join chat", REGULAR, ORANGE).centred().button("Join/leave chat");
        text(18138, "Clan Chat (0/400)", BOLD, ORANGE).centred();
        text(18139, "Talking in: @yel@Not in chat", SMALL, ORANGE);
        text(18140, "Owner: @whi@None", SMALL, ORANGE);
        text(17272, "LootShare Off", SMALL, ORANGE);
        text(17273, "Clan Points: 0", SMALL, ORANGE);
        Component members = container(18143, 160, 150);
        for (int k = 0; k < CLAN_ROWS; k++) {
            int y = 14 * k;
            text(37852 + 4 * k, "", SMALL, WHITE).hidden();
            sprite(37853 + 4 * k, null, 9, 9).hidden();
            container(37854 + 4 * k, 160, 14).hidden();
            members.child(37852 + 4 * k, 12, y).child(37853 + 4 * k, 1, y + 2).child(37854 + 4 * k, 0, y);
        }
        tab.child(18138, 0, 4).child(18139, 8, 24).child(18140, 8, 38).child(17272, 8, 52).child(17273, 100, 52)
            .child(18143, 8, 70).child(18129, 0, 236);

        Component setup = root(18300);
        text(18135, "Join chat", REGULAR, ORANGE);
        Component ranks = container(15000, 440, 240);
        String[] rankOptions = new String[8];
        for (int rank = 0; rank < rankOptions.length; rank++) {
            rankOptions[rank] = "Rank " + rank;
        }
        for (int r = 0; r < RANK_ROWS; r++) {
            int y = 16 * r;
            container(20595 + r, 440, 16).actions(rankOptions);
            text(20195 + r, "", SMALL, WHITE);
            text(20395 + r, "", SMALL, ORANGE);
            ranks.child(20595 + r, 0, y).child(20195 + r, 4, y + 2).child(20395 + r, 300, y + 2);
        }
        setup.child(18135, 20, 20).child(15000, 20, 60);
    }

    // ---------------------------------------------------------------------------------------------
    // Trade post (TradePostOffers, OfferTab). Each OfferTab container is a root whose child at the
    // tab's variant index is swapped between a message layer and a list:
    //   42033 browse: status 42040, coffer 19082, recent trade 19083; child 2 is the message 42903
    //     (lines 42899, 42898) or the list 42035 with 100 rows 43116 + 8i (+1 name, +2 amount and
    //     price, +3 picture, +4 button, +7 background), 40 px apart.
    //   43990 own offers: panel title 44005, coffer 43999 and the place 44001 of the hook that
    //     refreshes the sponsored slots (ExitAction); child 3 is the message 42909 (lines
    //     42906, 42905) or the list 43991 with 50 rows 44006 + 8i as above, 44 px apart, and their
    //     progress bars 20890 + 3i (+0 frame, +1 fill, +2 percent); child 4 is the price message
    //     42910 (lines 42907, 42908), the price list 44004 (rows 45993 + 3i: +1 name, +2 price),
    //     the offer details 42316 or the sponsored slots 24572.
    //   21315 history: child 3 is the message 21335 (line 21337) or the list 21316 with 50 rows
    //     21350 + 9i (+1 item, +2 amount and price, +3 picture, +4 button, +6 background, +7
    //     frame, +8 time).
    // The offer details 42316: picture 42318, name 42317 (its child 1), progress 42319, counts
    // 42339..42341, and the actions 42322 + 3a with their labels 42334 + a (the code names 42336,
    // action 2's). The sponsored slots 24572: child 0 its title 24573, then per slot j < 5 (ids
    // 24580 + 11j, 8 children from 1 + 8j): +3 button, +2 picture, +1 amount, +6 action, +4 frame,
    // +7 clock, +9 time left, +10 cost. The bar sprites 20883 (fill) and 20884 (done).

    private void tradePost() {
        Component browse = root(42033);
        text(42040, "", REGULAR, ORANGE);
        text(19082, "Coffer: @lr2@0@end@ gp", SMALL, ORANGE);
        text(19083, "Recent: @lr2@none", SMALL, ORANGE);
        message(42903, 460, 42899, 42898);
        browse.child(42040, 20, 10).child(19082, 20, 300).child(42903, 20, 30).child(19083, 200, 300);
        // The searches, not named by the code: items (the server answers with the overlay) and
        // players (the client asks for the name).
        text(42041, "Search items", REGULAR, ORANGE).hover(WHITE).button("Search items");
        text(42042, "Search player", REGULAR, ORANGE).hover(WHITE).button("Search player");
        browse.child(42041, 330, 300).child(42042, 420, 300);
        offerList(42035, 460, 43116, 8, 100, 40, new int[] {7, 4, 3, 1, 2}).height = 260;
        for (int i = 0; i < 100; i++) {
            component(43120 + 8 * i).actions(null, "Buy-All", "Buy-X", "Buy-10", "Buy-5", "Buy-1");
        }

        Component own = root(43990);
        text(44005, "Price Preview", BOLD, ORANGE);
        text(43999, "Coffer: 0 gp", SMALL, ORANGE);
        text(44000, "Your offers", BOLD, ORANGE);
        message(42909, 260, 42906, 42905);
        message(42910, 190, 42907, 42908);
        container(44001, 0, 0).hidden();
        own.child(44005, 300, 10).child(43999, 20, 300).child(44000, 20, 10).child(42909, 20, 30).child(42910, 300, 30)
            .child(44001, 0, 0);
        Component offers = offerList(43991, 260, 44006, 8, 50, 44, new int[] {7, 4, 3, 1, 2});
        for (int i = 0; i < 50; i++) {
            component(44010 + 8 * i).button("Manage");
            int progress = 20890 + 3 * i;
            rect(progress, 60, 8, FRAME, false).hidden();
            sprite(progress + 1, null, 60, 8).hidden();
            text(progress + 2, "0%", SMALL, WHITE).hidden();
            offers.child(progress, 150, 44 * i + 30).child(progress + 1, 150, 44 * i + 30).child(progress + 2, 214, 44 * i + 27);
        }
        sprite(20883, TRADE_SPRITE + 0, 60, 8);
        sprite(20884, TRADE_SPRITE + 1, 60, 8);
        Component prices = container(44004, 190, 250);
        for (int i = 0; i < 20; i++) {
            int row = 45993 + 3 * i;
            text(row + 1, "", SMALL, WHITE).hidden();
            text(row + 2, "", SMALL, ORANGE).hidden();
            prices.child(row + 1, 4, 40 * i + 4).child(row + 2, 4, 40 * i + 20);
        }
        Component details = container(42316, 190, 250);
        sprite(42318, null, 32, 32);
        text(42317, "", REGULAR, WHITE);
        details.child(42318, 4, 12).child(42317, 44, 16);
        text(42319, "Progress: 0%", SMALL, ORANGE);
        text(42339, "Sold: 0", SMALL, ORANGE);
        text(42340, "Goal: 0", SMALL, ORANGE);
        text(42341, "(ea): 0", SMALL, ORANGE);
        details.child(42319, 4, 56).child(42339, 4, 72).child(42340, 4, 88).child(42341, 4, 104);
        String[] actions = {"Cancel offer", "Collect items", "Advertise"};
        for (int a = 0; a < 3; a++) {
            rect(42322 + 3 * a, 180, 22, FRAME, true).hover(HOVER).button(actions[a]);
            text(42334 + a, actions[a], REGULAR, ORANGE).centred();
            details.child(42322 + 3 * a, 4, 140 + 30 * a).child(42334 + a, 4, 144 + 30 * a);
        }
        Component sponsored = container(24572, 190, 250);
        text(24573, "Sponsored offers", REGULAR, ORANGE);
        sponsored.child(24573, 4, 0);
        for (int j = 0; j < SPONSORED_SLOTS; j++) {
            int slot = 24580 + 11 * j;
            int y = 16 + 46 * j;
            rect(slot + 3, 180, 42, FRAME, true).hover(HOVER).button("Details");
            sprite(slot + 2, null, 32, 32);
            text(slot + 1, "", SMALL, WHITE).hidden();
            text(slot + 6, "Details", SMALL, ORANGE);
            rect(slot + 4, 60, 16, ORANGE, false);
            container(slot + 7, 0, 0).hidden();
            text(slot + 9, "", SMALL, ORANGE).hidden();
            text(slot + 10, "", SMALL, ORANGE);
            sponsored.child(slot + 3, 0, y).child(slot + 2, 4, y + 5).child(slot + 1, 40, y + 4).child(slot + 6, 126, y + 14)
                .child(slot + 4, 116, y + 12).child(slot + 7, 40, y + 20).child(slot + 9, 40, y + 20).child(slot + 10, 40, y + 14);
        }

        Component history = root(21315);
        text(21317, "Trade history", BOLD, ORANGE);
        message(21335, 460, 21337);
        history.child(21317, 20, 10).child(19082, 20, 300).child(19083, 200, 300).child(21335, 20, 30);
        Component historyList = offerList(21316, 460, 21350, 9, 50, 40, new int[] {6, 7, 4, 3, 1, 2, 8});
        for (int i = 0; i < 50; i++) {
            component(21354 + 9 * i).button("Find offers");
        }
        historyList.height = 260;
    }

    // Slot ids run 11 apart from 24580; from the sixth (24635 on) they are CreditsStore's, which it
    // builds after this archive is read, so there are five.
    private static final int SPONSORED_SLOTS = 5;

    // A message layer: a container with its lines, 16 px apart.
    private void message(int id, int width, int... lines) {
        Component layer = container(id, width, 260);
        for (int i = 0; i < lines.length; i++) {
            text(lines[i], "", REGULAR, ORANGE).centred();
            component(lines[i]).width = width;
            layer.child(lines[i], 0, 100 + 16 * i);
        }
    }

    // An offer list: rows ids apart from base, rowHeight px apart, with the parts at the offsets
    // given (drawn in that order): +1 name, +2 amount, +3 picture, +4 button, +6 and +7 background
    // and frame, +8 time. All start hidden, as an empty list leaves them.
    private Component offerList(int id, int width, int base, int ids, int rows, int rowHeight, int[] parts) {
        Component list = container(id, width, 250);
        for (int i = 0; i < rows; i++) {
            int row = base + ids * i;
            int y = rowHeight * i;
            for (int part : parts) {
                Component c = switch (part) {
                    case 1 -> text(row + 1, "", SMALL, WHITE);
                    case 2 -> text(row + 2, "", SMALL, ORANGE);
                    case 3 -> sprite(row + 3, null, 32, 32);
                    case 4 -> container(row + 4, width - 20, rowHeight - 4);
                    case 8 -> text(row + 8, "", SMALL, ORANGE);
                    default -> rect(row + part, width - 20, rowHeight - 4, part == 7 ? FRAME : 0x2e2a24, part != 7);
                };
                c.hidden();
                int x = part == 3 ? 4 : part == 1 || part == 2 ? 44 : part == 8 ? 300 : 0;
                int partY = part == 3 ? y + 2 : part == 1 ? y + 6 : part == 2 || part == 8 ? y + 20 : y;
                x = part == 8 ? width - 140 : x;
                list.child(row + part, x, partY);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // The item search overlays (TradeTab): SELECT 49470 and OPTIONS 36000, both with the prompt
    // 49472 and the status 49471. Each has a header panel (49473, 36001) whose children 2..5 the
    // code places by the width of the selected item's name (child 4) and whose last child is the
    // recent list (19208, 36003: two leading children, then 4 per slot for 6 slots); and the
    // results (49474, 36002: 4 children per slot for 100 slots, three to a 35 px row). A slot uses
    // base + 0 (name), +1 (the click: a button, or in OPTIONS a container of the five amount
    // buttons 1, 5, 10, X and 28), +3 (header picture, or list background) and +4 (list picture).

    private void searchOverlays() {
        // ids: overlay, header, results, result base, selected base, recent, recent base, the
        // selected slot's amount buttons, the recent and the result amount buttons (0: a select
        // button), and the header's and the recent list's two own parts.
        searchOverlay(new int[] {49470, 49473, 49474, 49480, 19089, 19208, 19209, 0, 0, 0, 49475, 49476, 19206, 19207});
        searchOverlay(new int[] {36000, 36001, 36002, 33140, 19255, 36003, 36055, 19250, 36017, 32630, 36004, 36005, 36006,
            36007});
    }

    private static final String[] SPAWN_AMOUNTS = {"1", "5", "10", "X", "28"};

    private void searchOverlay(int[] ids) {
        int header = ids[1];
        int results = ids[2];
        int selected = ids[4];
        int recent = ids[5];
        Component overlay = root(ids[0], 506, 142);
        if (component(49471) == null) {
            text(49472, "", REGULAR, 0);
            text(49471, "", REGULAR, 0).centred();
            component(49471).width = 506;
        }
        overlay.child(49472, 10, 4).child(49471, 0, 60).child(header, 0, 0).child(results, 10, 24);
        Component panel = container(header, 506, 142);
        slotClick(selected + 1, ids[7], 200, 40);
        text(ids[10], "Selected item:", REGULAR, 0);
        text(ids[11], "", SMALL, 0);
        rect(selected + 2, 200, 40, FRAME, false);
        text(selected, "", REGULAR, 0);
        sprite(selected + 3, null, 32, 32);
        // Children 2..5 are placed by the code, child 4 being the name; the last is the recent list.
        panel.child(selected + 1, 156, 26).child(ids[10], 20, 37).child(ids[11], 150, 37).child(selected + 2, 150, 26)
            .child(selected, 287, 37).child(selected + 3, 250, 30).child(recent, 10, 65);

        Component recentList = container(recent, 486, 50);
        text(ids[12], "Recent searches:", SMALL, 0);
        rect(ids[13], 486, 1, 0, true);
        recentList.child(ids[12], 0, 0).child(ids[13], 0, 14);
        itemSlots(recentList, ids[6], 6, ids[8], 6, 81, 16);

        Component resultList = container(results, 470, 110);
        itemSlots(resultList, ids[3], 100, ids[9], 3, 157, 0);
    }

    // count slots from base, columns to a 35 px row (spacing px apart) from y top, 4 children
    // each: click, background, picture, name (the name fourth, as fillResultSlots moves child 3 of
    // each slot).
    private void itemSlots(Component list, int base, int count, int buttons, int columns, int spacing, int top) {
        for (int i = 0; i < count; i++) {
            int slot = base + 5 * i;
            int x = spacing * (i % columns);
            int y = top + 35 * (i / columns);
            slotClick(slot + 1, buttons == 0 ? 0 : buttons + 5 * i, spacing - 6, 32);
            component(slot + 1).hidden();
            rect(slot + 3, spacing - 6, 32, FRAME, false).hidden();
            sprite(slot + 4, null, 32, 32).hidden();
            text(slot, "", SMALL, 0).hidden();
            list.child(slot + 1, x, y).child(slot + 3, x, y).child(slot + 4, x + 2, y).child(slot, x + 38, y + 10);
        }
    }

    // The click target of a slot: a select button, or (buttons > 0) a container of the five
    // amount buttons from that id.
    private void slotClick(int id, int buttons, int width, int height) {
        if (buttons == 0) {
            container(id, width, height).button("Select @lre@");
            return;
        }
        Component amounts = container(id, width, height);
        for (int option = 0; option < 5; option++) {
            text(buttons + option, SPAWN_AMOUNTS[option], SMALL, 0x0000ff).button("Spawn-" + SPAWN_AMOUNTS[option] + " @lre@");
            component(buttons + option).width = 16;
            amounts.child(buttons + option, 36 + 18 * option, 20);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Teleport menu 31690 (TeleportMenu, Location): the category buttons (LocationCategory), the
    // list 31692, the detail toggle 31694 with its label 31696, the search text 31700 over its
    // placeholder 31715, the message 31709 with its text 31701, and the favourite pictures 31711..
    // 31714 the code copies. Each destination's detailed row (its detailedId d) holds d+1
    // background, d+2 title, d+3 favourite button with its picture d+5, d+4 description and d+9
    // the row's click; the compact row (compactId) holds the same but the description.

    private void teleportMenu() {
        Component menu = root(31690);
        for (LocationCategory category : LocationCategory.values()) {
            text(category.buttonId, category.title, REGULAR, ORANGE).hover(WHITE).button("View @lre@" + category.title);
            menu.child(category.buttonId, 20, 40 + 26 * category.ordinal());
        }
        container(31692, 340, 250);
        text(31715, "Type to search...", REGULAR, 0x9f9f9f);
        text(31700, "*", REGULAR, WHITE).hidden();
        sprite(31694, null, 150, 16).button("Toggle details");
        text(31696, "Show @whi@less@end@ information", SMALL, ORANGE);
        menu.child(31692, 150, 40).child(31715, 150, 14).child(31700, 150, 14).child(31694, 340, 300).child(31696, 340, 302);
        container(31709, 340, 40).child(31701, 0, 12);
        text(31701, "", REGULAR, ORANGE).centred();
        component(31701).width = 340;
        for (int i = 0; i < 4; i++) {
            sprite(31711 + i, TELEPORT_SPRITE + i, 16, 16);
        }
        for (Location location : Location.values()) {
            int d = location.detailedId;
            rect(d + 1, 340, 45, 0x2e2a24, true);
            text(d + 2, location.lookupName, REGULAR, ORANGE);
            sprite(d + 3, TELEPORT_SPRITE + 2, 16, 16).button("Favourite");
            text(d + 4, location.description, SMALL, 0xc8c8c8);
            sprite(d + 5, TELEPORT_SPRITE + 3, 16, 16);
            container(d + 9, 300, 45).button("Teleport @lre@" + location.displayName);
            container(d, 340, 46).child(d + 1, 0, 0).child(d + 9, 0, 0).child(d + 2, 6, 4).child(d + 4, 6, 22)
                .child(d + 3, 318, 4).child(d + 5, 318, 4);
            container(location.compactId, 340, 22).child(d + 1, 0, 0).child(d + 9, 0, 0).child(d + 2, 6, 4)
                .child(d + 3, 318, 3).child(d + 5, 318, 3);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Side tabs 9 and 8 (EventTabs, MenuTab). 19037 (tab 9): the KOTH hook's place 19488, the
    // slot picture 293, three row buttons (pictures 19040/19042/19044 from 19055/19056 and 19058/
    // 19059, clicks 19041/19043/19045 hidden on the chosen row) and last the chosen panel 19061,
    // 19062 or 19063. 19061 holds 638: four tab frames 25236 + 4i (+1 open, +2 closed, pictures
    // from 251..253 or 25232..25234), the page slot (child 3: 639 profile, 23166 toggles, 19490
    // events, or the achievement pages 23040, 23460, 23560) and the page label 25278 with 23044.
    // The events page 19490: the prefs button 19496 with its label 19498 and, as child 1, the
    // events list 19491 (rows 19500..19599 and the list hook's place 19492) or the prefs 26400
    // (title 26401, then a row per notifiable event type). Tab 8 shows 5065 or 5715, whose icons
    // are 286 and 287 (288 is tab 9's).

    private void menuTabs() {
        Component tab = root(19037, 190, 261);
        container(19488, 0, 0).hidden();
        sprite(293, EVENT_SPRITE + 13, 20, 20);
        tab.child(19488, 0, 0).child(293, 166, 4);
        for (int row = 0; row < 3; row++) {
            sprite(19040 + 2 * row, EVENT_SPRITE + (row == 1 ? 2 : 0), 58, 24);
            sprite(19041 + 2 * row, null, 58, 24).button(new String[] {"Menu", "Panel", "Panel"}[row]);
            tab.child(19040 + 2 * row, 4 + 62 * row, 4).child(19041 + 2 * row, 4 + 62 * row, 4);
        }
        tab.child(19061, 0, 32);
        int[] rowPictures = {19055, 19056, 19058, 19059};
        for (int i = 0; i < rowPictures.length; i++) {
            sprite(rowPictures[i], EVENT_SPRITE + i, 58, 24);
        }
        for (int i = 0; i < 3; i++) {
            sprite(251 + i, EVENT_SPRITE + (4 + i), 40, 22);
            sprite(25232 + i, EVENT_SPRITE + (7 + i), 40, 22);
        }
        sprite(286, EVENT_SPRITE + 10, 24, 24);
        sprite(287, EVENT_SPRITE + 11, 24, 24);
        sprite(288, EVENT_SPRITE + 12, 24, 24);
        container(19061, 190, 229).child(638, 0, 0);
        container(19062, 190, 229);
        container(19063, 190, 229);

        Component pages = container(638, 190, 229);
        String[] tabNames = {"Events", "Profile", "Toggles", "Achievements"};
        for (int i = 0; i < 4; i++) {
            int frame = 25236 + 4 * i;
            sprite(frame, null, 40, 22).button(tabNames[i]);
            sprite(frame + 1, null, 40, 22);
            sprite(frame + 2, null, 40, 22);
            pages.child(frame, 6 + 46 * i, 0).child(frame + 1, 6 + 46 * i, 0).child(frame + 2, 6 + 46 * i, 0);
            if (i == 0) {
                pages.child(639, 0, 26);
            }
        }
        container(25278, 190, 16).child(23044, 0, 0).hidden();
        text(23044, "Daily Achievements", REGULAR, ORANGE).centred();
        component(23044).width = 190;
        pages.child(25278, 0, 26);
        for (int page : new int[] {23040, 23460, 23560}) {
            container(page, 190, 190);
        }

        Component profile = container(639, 190, 200);
        int[] values = {31673, 31674, 7332, 7356, 31680, 31685, 31683};
        String[] valueTexts = {"Kills: @gre@0@end@", "Deaths: @gre@0@end@", "Kill count: 0", "Death count: 0",
            "Credits: @gre@0@end@", "Membership: @gre@0@end@", "Membership status: @gre@inactive@end@"};
        for (int i = 0; i < values.length; i++) {
            text(values[i], valueTexts[i], SMALL, ORANGE);
            profile.child(values[i], 8, 6 + 18 * i);
        }
        // The player guide's button, not named by the code.
        text(23281, "Player guide", SMALL, WHITE).hover(ORANGE).button("Open the player guide");
        profile.child(23281, 8, 6 + 18 * values.length);
        Component toggles = container(23166, 190, 200);
        int[] labels = {23175, 625, 295, 577, 18961, 20072};
        String[] names = {"Timers: @red@Off", "Overlay style: @gre@Natural", "Player indicators: @red@Off",
            "Style tooltips: @gre@On", "Key remapping: @red@Off", "Show spawnable items: @gre@On"};
        for (int i = 0; i < labels.length; i++) {
            int id = labels[i];
            text(id, names[i], SMALL, ORANGE).button("Configure @lre@" + names[i].substring(0, names[i].indexOf(':')));
            toggles.child(id, 8, 6 + 20 * i);
        }

        Component events = container(19490, 190, 200);
        sprite(19496, null, 50, 18).button("Prefs");
        text(19498, "Prefs", SMALL, ORANGE).centred();
        component(19498).width = 50;
        events.child(19496, 136, 0).child(19491, 0, 20).child(19498, 136, 3);
        Component list = container(19491, 170, 180);
        for (int row = 0; row < 100; row++) {
            text(19500 + row, "", SMALL, 0xc77728).hidden();
            list.child(19500 + row, 14, 4 + 13 * row);
        }
        list.child(19492, 0, 0);
        container(19492, 0, 0).hidden();
        Component prefs = container(26400, 170, 180);
        text(26401, "Event notifications", SMALL, ORANGE);
        prefs.child(26401, 4, 0);
        for (int row = 1; row <= 12; row++) {
            text(26401 + row, "", SMALL, ORANGE).button("Toggle").hidden();
            prefs.child(26401 + row, 4, 14 * row);
        }

        // The friends (5065) and ignore (5715) tabs: the client lists the names under the title
        // (+3); the add (+1) and delete (+2) buttons, not named by the code.
        String[][] buttons = {{"Add Friend", "Delete Friend"}, {"Add Name", "Delete Name"}};
        int[] lists = {5065, 5715};
        for (int i = 0; i < 2; i++) {
            Component friendsTab = root(lists[i], 190, 261);
            text(lists[i] + 3, i == 0 ? "Friends List" : "Ignore List", BOLD, ORANGE).centred();
            component(lists[i] + 3).width = 190;
            friendsTab.child(lists[i] + 3, 0, 2);
            for (int b = 0; b < 2; b++) {
                text(lists[i] + 1 + b, buttons[i][b], SMALL, ORANGE).hover(WHITE).button(buttons[i][b]);
                friendsTab.child(lists[i] + 1 + b, 10 + 95 * b, 240);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Guide, root 23280 (GuideManager): a row per GuideTopic 23290.., the title 23289 and the body
    // 23302 in the scroll 23300.

    private static final String[] GUIDE_TOPICS = {"Boss Guides", "Teleportation", "FAQ", "Donating", "Support",
        "Money-making"};

    private void guide() {
        Component guide = root(23280);
        for (int i = 0; i < GUIDE_TOPICS.length; i++) {
            text(23290 + i, GUIDE_TOPICS[i], REGULAR, ORANGE).hover(WHITE).button("Read @lre@" + GUIDE_TOPICS[i]);
            guide.child(23290 + i, 20, 40 + 22 * i);
        }
        text(23289, "", BOLD, ORANGE);
        text(23302, "", SMALL, 0xc8c8c8);
        container(23300, 330, 250).child(23302, 0, 0).scroll(600);
        guide.child(23289, 160, 14).child(23300, 160, 40);
    }

    // Barrows overlay, root 19270 (BarrowsBrothers): a picture per brother 19272 + 2i, shown as
    // killed (its second picture) or blank, and the brother's name 19273 + 2i.
    private void barrows() {
        Component overlay = root(19270);
        String[] names = {"Verac", "Torag", "Karil", "Guthan", "Dharok", "Ahrim"};
        for (int i = 0; i < names.length; i++) {
            sprite(19272 + 2 * i, null, 16, 16).alt(BARROWS_SPRITE + i);
            text(19273 + 2 * i, names[i], SMALL, ORANGE);
            overlay.child(19272 + 2 * i, 440, 20 + 18 * i).child(19273 + 2 * i, 460, 22 + 18 * i);
        }
    }

    // Parts the built interfaces place: the game mode panel's background 42036 and the line 21322
    // (also the leagues'), and the close pairs 28632/28633 (game modes) and 41502/41503 (mystery
    // box): a close button and the picture shown over it while hovered.
    private void gameModeParts() {
        root = 20070;
        rect(42036, 488, 310, FRAME, true);
        rect(21322, 460, 2, 0x5a5245, true);
        closePair(28632, 28633);
        root = 21800;
        closePair(41502, 41503);
    }

    private void closePair(int button, int hover) {
        sprite(button, CLOSE_SPRITE + 1, 16, 16).close().linked(hover);
        sprite(hover, CLOSE_SPRITE + 3, 16, 16).bits(POPUP);
    }

    private static final int POPUP = 2;

    // ---------------------------------------------------------------------------------------------
    // Chat box dialogs (OptionDialog): the option dialog 23753 (child 0 the title 23754, child 1
    // and the unused option places the blank 20802, options 23760..23769 put in places 2..11), and
    // the continue dialog, root 308, with its text 309.

    private void optionDialogs() {
        Component dialog = root(23753, 480, 110);
        text(23754, "Select an Option", BOLD, 0x800000).centred();
        component(23754).width = 480;
        text(20802, "", REGULAR, 0);
        dialog.child(23754, 0, 4);
        for (int place = 1; place < 12; place++) {
            dialog.child(20802, 0, 0);
        }
        for (int option = 0; option < 10; option++) {
            text(23760 + option, "", REGULAR, 0).centred().hover(WHITE).button("Continue");
            component(23760 + option).width = 480;
        }
        root(308, 480, 110).child(309, 0, 80);
        text(309, "Click here to continue", REGULAR, 0x0000ff).centred().hover(WHITE).button("Continue");
        component(309).width = 480;
        component(309).height = 16;
    }

    // Special attack bars (SpecialAttack), one per weapon tab: the bar r0 (a button), its orb
    // r0 + 1 (lit and unlit pictures), ten segments r1 - 10 .. r1 - 1 (made invisible as the
    // energy fills) and the text r1.
    private static final int[][] SPECIAL_BARS = {{12323, 12335}, {7549, 7561}, {7524, 7536}, {7599, 7611}, {8493, 8505},
        {7499, 7511}, {7474, 7486}, {7674, 7686}, {7574, 7586}, {7624, 7636}, {7800, 7812}, {7699, 7711}, {7649, 7661}};

    private void specialBars() {
        for (int[] bar : SPECIAL_BARS) {
            Component special = root(bar[0], 150, 26).button("Use @gre@Special Attack");
            sprite(bar[0] + 1, SPECIAL_SPRITE + 0, 16, 16).alt(SPECIAL_SPRITE + 1);
            special.child(bar[0] + 1, 0, 5);
            // The energy's green under the ten black icons the code makes see-through.
            rect(bar[0] + 13, 120, 20, 0x00a000, true);
            special.child(bar[0] + 13, 20, 3);
            for (int i = 1; i <= 10; i++) {
                rect(bar[1] - i, 12, 20, 0x000000, true);
                special.child(bar[1] - i, 20 + 12 * (10 - i), 3);
            }
            text(bar[1], "   Special Attack: 0%", SMALL, 0).centred();
            component(bar[1]).width = 150;
            special.child(bar[1], 0, 7);
        }
    }

    // NPC health bars (LoadingAnimator), root 24081: the hook's place 24082, the main bar 24083
    // (empty 24085, full 24086, count 24087) and the panel 24088 of the four small bars 24093,
    // 24096, 24099 and 24102 (full at +1).
    private void healthBars() {
        Component overlay = root(24081);
        container(24082, 0, 0).hidden();
        Component main = container(24083, 130, 30);
        rect(24085, 120, 12, 0x400000, true);
        rect(24086, 0, 12, 0x00a000, true);
        text(24087, "0/0", SMALL, WHITE).centred();
        component(24087).width = 120;
        main.child(24085, 5, 4).child(24086, 5, 4).child(24087, 5, 4);
        Component panel = container(24088, 130, 50).hidden();
        for (int i = 0; i < 4; i++) {
            int bar = 24093 + 3 * i;
            rect(bar, 120, 6, 0x400000, true);
            rect(bar + 1, 0, 6, 0x00a000, true);
            panel.child(bar, 5, 4 + 11 * i).child(bar + 1, 5, 4 + 11 * i);
        }
        overlay.child(24082, 0, 0).child(24083, 190, 4).child(24088, 190, 36);
    }

    // The maximise panel, root 193 (UpdateHandler's target 40000, the hook's place 40008): seven
    // parts, child 2 the view 40006 or, maximised, 40040; 40005 hides when maximised; child 6 is
    // kept in place.
    private void maximisePanel() {
        Component overlay = root(193);
        Component panel = container(40000, 170, 60);
        for (int id : new int[] {40001, 40002, 40003, 40004, 40005, 40007}) {
            container(id, 0, 0);
        }
        container(40006, 170, 40);
        container(40040, 170, 40);
        panel.child(40001, 0, 0).child(40002, 0, 0).child(40006, 0, 0).child(40003, 0, 0).child(40004, 0, 0)
            .child(40005, 0, 0).child(40007, 138, 0);
        container(40008, 0, 0).hidden();
        overlay.child(40000, 330, 0).child(40008, 0, 0);
    }

    // ---------------------------------------------------------------------------------------------
    // Gear presets, root 26000 (GearPresets): the title 26005, the scroll 26003 with 20 rows of 15
    // ids from 26100 + 15n, 44 px apart (+0 the row's button, +1 background, +2 F-key, +5 name, +6
    // picture, +11..+14 the row's small buttons, +7, +8, +10 parts the code shows with the row),
    // and the hover panel 26020: name 26021, spellbook 26023, equipment 19360..19370, inventory
    // 19460..19487. Each row's popup +3 is the place of the hook that shows its preset in the
    // panel; 26006 and 26007 are the places of the panel's and the layout's hooks.

    private void gearPresets() {
        Component presets = root(26000);
        text(26005, "Gears 0/0", BOLD, ORANGE);
        Component scroll = container(26003, 230, 270);
        presets.child(26005, 20, 10).child(26003, 20, 40).child(26020, 270, 40);
        container(26006, 0, 0).hidden();
        container(26007, 0, 0).hidden();
        presets.child(26006, 0, 0).child(26007, 0, 0);
        // The presets' options, not named by the code.
        text(26008, "Options", SMALL, ORANGE).hover(WHITE).button("Preset options");
        presets.child(26008, 200, 14);
        String[] tips = {"Equip @lre@", "Move up", "Move down", "Delete @lre@"};
        for (int n = 0; n < 20; n++) {
            int k = 26100 + 15 * n;
            int y = 44 * n;
            container(k, 226, 42).linked(k + 3);
            container(k + 3, 0, 0).bits(POPUP);
            rect(k + 1, 226, 42, 0x2e2a24, true).hidden();
            text(k + 2, "F" + (n + 1), SMALL, WHITE).hidden();
            text(k + 5, "", REGULAR, ORANGE).hidden();
            sprite(k + 6, null, 32, 32).hidden();
            for (int part : new int[] {7, 8, 10}) {
                container(k + part, 0, 0).hidden();
            }
            scroll.child(k + 1, 0, y).child(k, 0, y).child(k + 3, 0, y).child(k + 6, 4, y + 5).child(k + 5, 44, y + 6).child(k + 2, 44, y + 24)
                .child(k + 7, 0, y).child(k + 8, 0, y).child(k + 10, 0, y);
            for (int t = 0; t < 4; t++) {
                sprite(k + 11 + t, BUTTON_SPRITE + (30 + t), 16, 16).button(tips[t]).hidden();
                scroll.child(k + 11 + t, 140 + 20 * t, y + 22);
            }
        }
        Component panel = container(26020, 220, 270).hidden();
        text(26021, "", BOLD, ORANGE);
        text(26023, "Spellbook: @gre@Modern", SMALL, ORANGE);
        panel.child(26021, 4, 4).child(26023, 4, 20);
        for (int i = 0; i < 11; i++) {
            sprite(19360 + i, null, 32, 32).hidden();
            panel.child(19360 + i, 4 + 36 * (i % 6), 40 + 36 * (i / 6));
        }
        for (int i = 0; i < 28; i++) {
            sprite(19460 + i, null, 32, 32).hidden();
            panel.child(19460 + i, 4 + 36 * (i % 6), 120 + 30 * (i / 6));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Drop table, root 17100 (DropTableLoader): title 17101, the header value 17106 with its label
    // 17103, the dice popup 17110, and from child 4 on the parts the popup pushes down: the table
    // list 17109 and the blanks 17102 the code also fills unused table places with. The three
    // tables 19022, 19027 and 19032 each hold their item grid (+1) and two parts the first table
    // hides (17111.. ids, since 19029..19031 are ColumnSizer's).

    private void dropTables() {
        Component page = root(17100);
        text(17101, "Drop table", BOLD, ORANGE).centred();
        component(17101).width = 512;
        text(17103, "Value:", REGULAR, ORANGE);
        text(17106, "0", REGULAR, WHITE);
        container(17110, 460, 30).child(17112, 0, 8).hidden();
        text(17112, "A roll of the dice decides these drops.", REGULAR, ORANGE);
        container(17102, 0, 0);
        Component tables = container(17109, 460, 240);
        for (int i = 0; i < 3; i++) {
            tables.child(17102, 0, 0);
        }
        page.child(17101, 0, 8).child(17103, 20, 30).child(17106, 70, 30).child(17110, 20, 46).child(17109, 20, 50);
        for (int i = 0; i < 5; i++) {
            page.child(17102, 0, 0);
        }
        int[] tableIds = {19022, 19027, 19032};
        String[] titles = {"Always", "Common", "Rare"};
        for (int i = 0; i < 3; i++) {
            int table = tableIds[i];
            grid(table + 1, 10, 8, 14, 4);
            rect(17113 + 2 * i, 440, 1, ORANGE, true);
            text(17114 + 2 * i, titles[i], REGULAR, ORANGE);
            container(table, 460, 36).child(table + 1, 0, 20).child(17113 + 2 * i, 0, 0).child(17114 + 2 * i, 0, 4);
        }
    }

    // Skills tab, root 26500 (ExperienceDisplay): a button per skill whose hover shows the text
    // with " XP: " the code rewrites (popup text id - 1, button text id - 2).
    private static final int[] SKILL_TEXTS = {26506, 26536, 26521, 26511, 26551, 26566, 26581, 26561, 26591, 26586,
        26546, 26576, 26571, 26531, 26516, 26541, 26526, 26556, 26601, 26606, 26596, 26611, 26616};

    private void skills() {
        Component tab = root(26500, 190, 261);
        XpMode[] modes = XpMode.values();
        // The buttons first, so the popups lie over them.
        for (int pass = 0; pass < 2; pass++) {
            for (int skill = 0; skill < SKILL_TEXTS.length; skill++) {
                int textId = SKILL_TEXTS[skill];
                int place = (textId - 26506) / 5;
                int x = 3 + 62 * (place % 3);
                int y = 3 + 32 * (place / 3);
                if (pass == 0) {
                    sprite(textId - 2, SKILL_SPRITE + skill, 60, 30).linked(textId - 1);
                    tab.child(textId - 2, x, y);
                } else {
                    container(textId - 1, 150, 40).child(textId, 4, 4).bits(POPUP);
                    text(textId, modes[2 + skill] + " XP: %2", SMALL, 0).script(1, skill).script(3, skill).script(6, skill)
                        .script(7, skill);
                    tab.child(textId - 1, place % 3 == 2 ? x - 90 : x, y + 30);
                }
            }
        }
    }

    // Equipment bonuses, root 19125 (BonusText): the sixteen bonus lines 19127..19142.
    private static final String[] BONUS_LINES = {"Stab: +0", "Slash: +0", "Crush: +0", "Magic: +0", "Range: +0",
        "Stab: +0", "Slash: +0", "Crush: +0", "Magic: +0", "Range: +0", "Melee strength: +0", "Ranged strength: +0",
        "Magic damage: +0.0%", "Prayer: +0", "Undead: 0%", "Slayer: 0%"};

    // The inventory, root 3213: the grid 3214 whose items the spells' rune checks count.
    private void inventory() {
        Component tab = root(3213, 190, 261);
        grid(3214, 4, 7, 10, 4);
        tab.child(3214, 16, 4);
    }

    private void equipmentBonuses() {
        Component bonuses = root(19125);
        for (int i = 0; i < BONUS_LINES.length; i++) {
            text(19127 + i, BONUS_LINES[i], SMALL, ORANGE);
            bonuses.child(19127 + i, 330, 20 + 18 * i);
        }
    }

    // The duel screens' equipment view 57823 (built by InterfaceLoader) places the slot frames
    // 13813..13823 and the worn items 13824..13835.
    private void duelEquipment() {
        root = 57823;
        for (int id = 13813; id <= 13823; id++) {
            rect(id, 36, 36, FRAME, false);
        }
        for (int id = 13824; id <= 13835; id++) {
            grid(id, 1, 1, 0, 0);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Components and their record.

    /** One widget record, by the field order of Widget.load. */
    static final class Component {
        final int id;
        final int parent;
        final int type;
        int mode;
        int width;
        int height;
        int transparency;
        int linked = -1;
        int bits;
        String tooltip;
        String text;
        // None: only text widgets draw text.
        int font = 255;
        int colour;
        int hoverColour;
        String sprite;
        String hoverSprite;
        int scrollHeight;
        final List<int[]> children = new ArrayList<>();
        int paddingX;
        int paddingY;
        String[] actions;
        final List<int[]> requirements = new ArrayList<>();

        Component(int id, int parent, int type) {
            this.id = id;
            this.parent = parent;
            this.type = type;
        }

        Component child(int childId, int x, int y) {
            children.add(new int[] {childId, x, y});
            return this;
        }

        Component button(String tooltip) {
            return action(BUTTON, tooltip);
        }

        Component action(int mode, String tooltip) {
            this.mode = mode;
            this.tooltip = tooltip;
            return this;
        }

        Component close() {
            return action(CLOSE, "Close");
        }

        Component hidden() {
            return bits(1);
        }

        Component centred() {
            return bits(4);
        }

        Component bits(int bits) {
            this.bits |= bits;
            return this;
        }

        Component hover(int colour) {
            hoverColour = colour;
            return this;
        }

        Component alt(String sprite) {
            hoverSprite = sprite;
            return this;
        }

        Component linked(int id) {
            linked = id;
            return this;
        }

        Component scroll(int height) {
            scrollHeight = height;
            return this;
        }

        Component actions(String... actions) {
            this.actions = actions;
            return this;
        }

        // A value script for the text's %1, %2, ... in turn (Widget.scriptValue's ops).
        Component script(int op, int argument) {
            requirements.add(new int[] {0, 0, op, argument, 0});
            return this;
        }

        // Met while varp equals value (comparison 1) or exceeds it (3).
        Component varp(int comparison, int varp, int value) {
            requirements.add(new int[] {comparison, value, 5, varp, 0});
            return this;
        }
    }

    // A fresh interface root, sized to the game view.
    private Component root(int id) {
        return root(id, 512, 334);
    }

    private Component root(int id, int width, int height) {
        root = id;
        return container(id, width, height);
    }

    private Component component(int id) {
        return components.get(id);
    }

    private Component add(int id, int type) {
        if (components.containsKey(id)) {
            throw new IllegalStateException("widget " + id + " made twice");
        }
        Component component = new Component(id, root, type);
        components.put(id, component);
        return component;
    }

    private Component container(int id, int width, int height) {
        Component component = add(id, CONTAINER);
        component.width = width;
        component.height = height;
        return component;
    }

    private Component text(int id, String text, int font, int colour) {
        Component component = add(id, TEXT);
        component.text = text;
        component.font = font;
        component.colour = colour;
        component.bits(16);
        component.width = 180;
        component.height = 14;
        return component;
    }

    private Component rect(int id, int width, int height, int colour, boolean filled) {
        Component component = add(id, RECT);
        component.width = width;
        component.height = height;
        component.colour = colour;
        return filled ? component.bits(32) : component;
    }

    private Component sprite(int id, String sprite, int width, int height) {
        Component component = add(id, SPRITE);
        component.sprite = sprite;
        component.width = width;
        component.height = height;
        return component;
    }

    private Component grid(int id, int columns, int rows, int paddingX, int paddingY) {
        Component component = add(id, GRID);
        component.width = columns;
        component.height = rows;
        component.paddingX = paddingX;
        component.paddingY = paddingY;
        return component;
    }

    // A dropdown of width px whose list has the given columns.
    private Component dropdown(int id, int width, int columns, String... options) {
        Component component = add(id, DROPDOWN);
        component.width = width;
        component.height = 16;
        component.text = String.join(",", options);
        component.paddingX = columns;
        return component;
    }

    private byte[] encode() {
        for (Component component : components.values()) {
            for (int[] child : component.children) {
                if (!components.containsKey(child[0])) {
                    throw new IllegalStateException("widget " + component.id + " places " + child[0] + ", which is not made");
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, components.size());
        for (Component c : components.values()) {
            writeShort(out, c.id);
            writeShort(out, c.parent);
            out.write(c.type);
            out.write(c.mode);
            writeShort(out, 0);
            writeShort(out, c.width);
            writeShort(out, c.height);
            out.write(c.transparency);
            writeShort(out, c.linked < 0 ? 65535 : c.linked);
            out.write(c.bits);
            writeString(out, c.tooltip);
            writeString(out, c.text);
            out.write(c.font);
            writeInt(out, c.colour);
            writeInt(out, c.hoverColour);
            writeString(out, c.sprite);
            writeString(out, c.hoverSprite);
            writeShort(out, c.scrollHeight);
            writeShort(out, c.children.size());
            for (int[] child : c.children) {
                writeShort(out, child[0]);
                writeShort(out, child[1]);
                writeShort(out, child[2]);
            }
            out.write(c.paddingX);
            out.write(c.paddingY);
            out.write(c.actions == null ? 0 : c.actions.length);
            if (c.actions != null) {
                for (String action : c.actions) {
                    writeString(out, action);
                }
            }
            out.write(c.requirements.size());
            for (int[] requirement : c.requirements) {
                out.write(requirement[0]);
                writeInt(out, requirement[1]);
                out.write(requirement.length - 2);
                for (int i = 2; i < requirement.length; i++) {
                    writeShort(out, requirement[i]);
                }
            }
        }
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value >> 16);
        writeShort(out, value);
    }

    // ISO-8859-1 ended by byte 10; null is the empty string.
    private static void writeString(ByteArrayOutputStream out, String text) {
        if (text != null) {
            out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
        }
        out.write(10);
    }
}
