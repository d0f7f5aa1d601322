/*
 * Builds the league interface. Root 23660 holds a background, a title, a league type dropdown,
 * three tab buttons and a content slot at child 1. selectTab swaps that slot between four content
 * widgets: stats 23720, leaderboard 23850, loading text 24360 and rewards 24362. buildInterfaces
 * must run before selectTab, because it creates these widgets and places 24360 in the slot. All
 * names, numbers and ranks are sample text written at build time.
 */
package render;

public final class LeagueInterfaces extends Widget {

    /**
     * Filled from "badge 0" through "badge 6" each time buildInterfaces runs.
     */
    public static Sprite[] badgeSprites = new Sprite[7];

    public static void buildInterfaces(BitmapFont[] fonts) {
        for (int i = 0; i < 7; i++)
            badgeSprites[i] = SpriteLoader.load("Interfaces/leagues/badge " + i);
        Widget main = getWidget(23660);
        int pos = 0;
        // Ids in order: background 23661, title 23662, sprite 23663, "League Type" 23664, dropdown
        // 23665, then the buttons My Stats 23666, Leaderboards 23667 and View Rewards 23668.
        int childId = 23661;
        add(childId++, 0, "Interfaces/Hotkeys/BACKGROUND");
        add(childId++, "PvP Leagues", fonts, 2, 0xff981f, true, true);
        addImage(childId++, "Interfaces/leagues/SPRITE");
        add(childId++, "League Type", fonts, 2, 0xff981f, false, true, false, true);
        new DropDownMenu(childId++, 90, 1, 90, new DropDownOption[]
                {new DropDownOption(0, "Maxed"), new DropDownOption(1, "Pure"), new DropDownOption(2, "Main NH"),
                        new DropDownOption(3, "Pure NH"), new DropDownOption(4, "Hybrid")});
        // Each of the three buttons is passed the ids of the other two. Here childId has already
        // advanced to 23667, so the ids passed are 23667 and 23668.
        add(childId++, "My Stats", 4, 4, 3, 3, "Interfaces/leagues/SPRITE", false, "My Stats", fonts[0], 0xff981f,
                true, false, childId, childId + 1);
        add(childId++, "Leaderboards", 3, 3, 4, 4, "Interfaces/leagues/SPRITE", true, "Leaderboards", fonts[0], 0xff981f, true, false, childId - 2, childId);
        add(childId, "View Rewards", 4, 4, 3, 3, "Interfaces/leagues/SPRITE", false, "Rewards", fonts[0], 0xff981f, true, false, childId - 2, childId - 1);
        // An empty dropdown at 22546, placed in root slot 7.
        Widget dropdown = new DropDownMenu(22546, 120, 1, 120, new DropDownOption[]
                {});
        // Eleven root children. Slot 1 holds 24360 and is the slot selectTab replaces.
        add(11, main);
        addChild(23661, 14, 17, pos++, main); //bkg
        addChild(24360, 9, 74, pos++, main);
        addChild(23662, 259, 27, pos++, main); //title
        addChild(23663, 474, 24, pos++, main);
        addChild(21322, 20, 79, pos++, main); //frame2
        addChild(23664, 112, 57, pos++, main);
        addChild(23665, 127, 57, pos++, main);
        addChild(dropdown.id, 24, 26, pos++, main); //dropdown
        addChild(23666, 408, 55, pos++, main);
        addChild(23667, 322, 55, pos++, main);
        addChild(23668, 236, 55, pos++, main);

        // The stats tab content, with ids 23721 to 23736 created below.
        Widget tab1 = getWidget(23720);

        childId = 23721;
        pos = 0;

        add(childId++, 2, "Interfaces/leagues/bar");
        add(childId++, "League Points", fonts, 2, 0xff981f, true, false, false, true);
        add(childId++, "Name", fonts, 2, 0xff981f, true, false, false, true);
        add(childId++, "Recent Matches", fonts, 2, 0xff981f, true, false, false, true);
        add(childId++, "Statistics", fonts, 2, 0xff981f, false, false, false, true);
        add(childId++, 5, "Interfaces/leagues/badge");
        widgets[childId - 1].text = "1";
        add(childId++, "Bronze II", fonts, 3, 0xffffff, true, false, false, true);
        add(childId++, "Player", fonts, 1, 0xffffff, true, false, false, true);
        add(childId++, "53  (_, _, _)", fonts, 1, 0xffffff, true, false, false, true);
        add(childId++, "League Rank: @whi@23", fonts, 1, 0xff981f, false, false, false, true);
        add(childId++, "ELO: @whi@654", fonts, 1, 0xff981f, false, false, false, true);
        add(childId++, "Killstreak: @whi@10", fonts, 1, 0xff981f, false, false, false, true);
        add(childId++, "Kills: @whi@10", fonts, 1, 0xff981f, false, false, false, true);
        add(childId++, "Deaths: @whi@22", fonts, 1, 0xff981f, false, false, false, true);
        add(childId++, "Last activity", fonts, 2, 0xff981f, false, false, false, true);
        add(childId++, "5 days ago", fonts, 1, 0xffffff, false, false, false, true);
        // 17 slots: nine top widgets, five stat lines, two last-activity lines and the match list
        // 23750.
        add(17, tab1);
        addChild(23721, 145, 19, pos++, tab1); //top part
        addChild(23722, 218, 188, pos++, tab1);
        addChild(23723, 218, 123, pos++, tab1);
        addChild(23724, 390, 25, pos++, tab1);
        addChild(23725, 25, 25, pos++, tab1);
        addChild(23726, 169, 27, pos++, tab1);
        addChild(23727, 218, 85, pos++, tab1);
        addChild(23728, 218, 145, pos++, tab1);
        addChild(23729, 218, 210, pos++, tab1); //end of top

        childId = 23730;
        for (int i = 0; i < 5; i++)
            addChild(childId++, 25, 41 + (i * 18), pos++, tab1);

        addChild(childId++, 25, 195, pos++, tab1);
        addChild(childId, 25, 213, pos++, tab1);
        int recent = 24111;
        // pos is 16 here, the last of the 17 slots, so it is not advanced.
        addChild(23750, 305, 43, pos, tab1);
        tab1.layoutType = 2;
        Widget recentMatches = getWidget(23750);
        recentMatches.layoutType = 2;
        recentMatches.setSpacing(150);
        recentMatches.width = 155;
        recentMatches.height = 186;
        // 30 rows at 32 px each give 960.
        recentMatches.scrollHeight = 30 * 32;
        // The match list has 30 rows of 5 widgets, which is why setSpacing(150) is used, and scrolls
        // over all of them. Row i
        // uses ids 24111 + 5i to 24115 + 5i and child slots 5i to 5i + 4, placed 32 px apart. For
        // example, row 2 is ids 24121 to 24125 at y = 64.
        pos = 0;
        for (int i = 0; i < 30; i++, pos += 32, recent += 5) {
            add(recent, "Interfaces/leagues/match");
            // The name widget is made clickable so its "Look-up player" action can be used.
            add(recent + 1, "Player", "Look-up player", 0xff981f, 0xffffff, fonts, 0, 14, 60);
            widgets[recent + 1].clickable = true;
            add(recent + 2, "+15 LP", fonts, 0, 0xff981f, false, false, false, true);
            add(recent + 3, "1 week ago", fonts, 0, 0xff981f, false, true, false, true);
            add(recent + 4, "Interfaces/leagues/kill");
            widgets[recent + 4].transparency = 255;
            recentMatches.setChild((i * 5), recent, 0, pos);
            recentMatches.setChild((i * 5) + 1, recent + 1, 152, pos + 3);
            recentMatches.setChild((i * 5) + 2, recent + 2, 26, pos + 11);
            recentMatches.setChild((i * 5) + 3, recent + 3, 152, pos + 20);
            recentMatches.setChild((i * 5) + 4, recent + 4, 5, pos + 10);
        }
        pos = 0;
        // Leaderboard tab: a badge, a division name, column headings, a seven-option division
        // dropdown 23861, a top-player line and the scroll list 23870.
        Widget tab2 = getWidget(23850);
        add(23851, 5, "Interfaces/leagues/badge");
        widgets[23851].text = "1";
        add(23852, "Bronze II", fonts, 3, 0xffffff, true, false, false, true);
        add(23853, "Name", fonts, 2, 0xff981f, true, false, false, true);
        add(23854, "Kills", fonts, 2, 0xff981f, true, false, false, true);
        add(23855, "Deaths", fonts, 2, 0xff981f, true, false, false, true);
        add(23856, "ELO", fonts, 2, 0xff981f, false, false, false, true);
        add(23857, "League Points", fonts, 2, 0xff981f, false, false, false, true);
        add(23860, "Division", fonts, 2, 0xff981f, false, true, false, true);
        new DropDownMenu(23861, 90, 1, 90, new DropDownOption[]{
                new DropDownOption(0, "Bronze II"), new DropDownOption(1, "Bronze I"), new DropDownOption(2, "Silver II"),
                new DropDownOption(3, "Silver I"), new DropDownOption(4, "Gold II"), new DropDownOption(5, "Gold I"), new DropDownOption(6, "Champions")});
        add(23862, "#1 TopPlayer with 1500 ELO in Gold II", fonts, 0, 0xe5881b, true, false, false, true);

        // Eleven slots. The last addChild does not advance pos, which ends at 10.
        add(11, tab2);
        addChild(23851, 17, 24, pos++, tab2);
        addChild(23852, 219, 35, pos++, tab2);
        addChild(23870, 3, 100, pos++, tab2);
        addChild(23853, 65, 82, pos++, tab2);
        addChild(23854, 218, 82, pos++, tab2);
        addChild(23855, 272, 82, pos++, tab2);
        addChild(23856, 315, 82, pos++, tab2);
        addChild(23857, 364, 82, pos++, tab2);
        addChild(23860, 385, 42, pos++, tab2);
        addChild(23861, 391, 42, pos++, tab2);
        addChild(23862, 219, 56, pos, tab2);
        // 30 rows of seven widgets make 210 slots, so setSpacing(210) is used. 30 rows spaced 27
        // px apart give the 810 scroll height.
        Widget leaderboard = getWidget(23870);
        leaderboard.setSpacing(210);
        leaderboard.width = 460;
        leaderboard.height = 128;
        leaderboard.scrollHeight = 810;
        // Row i uses ids 23871 + 7i to 23877 + 7i and slots 7i to 7i + 6. For example, row 29 is
        // ids 24074 to 24080 at y 783.
        for (int y = 0, i = 0; i < 30; i++, y += 27) {
            int v = 23871 + i * 7;
            pos = i * 7;
            add(v, 0, "Interfaces/leagues/leaderboard");
            add(v + 1, "#" + (i + 1), fonts, 1, 0xff981f, false, true, false, true);
            // Even and odd rows get different sample name, ELO and last-column text; the kill and
            // death columns are the same in both.
            if (i % 2 == 0) {
                add(v + 2, "Player", "Look-up player", 0xff981f, 0xffffff, fonts, 2, 14, 141);
                add(v + 3, "1000", fonts, 1, 0xffffff, true, false, false, true);
                add(v + 4, "2500", fonts, 1, 0xffffff, true, false, false, true);
                add(v + 5, "850", fonts, 1, 0xffffff, true, false, false, true);
                add(v + 6, "100 @lre@[@red@X@gre@V@whi@_@whi@_@whi@_@lre@]", fonts, 1, 0xffffff, true, false, false, true);
            } else {
                add(v + 2, "HELLO", "Look-up player", 0xff981f, 0xffffff, fonts, 2, 14, 141);
                add(v + 3, "1000", fonts, 1, 0xffffff, true, false, false, true);
                add(v + 4, "2500", fonts, 1, 0xffffff, true, false, false, true);
                add(v + 5, "8500", fonts, 1, 0xffffff, true, false, false, true);
                add(v + 6, "54", fonts, 1, 0xffffff, true, false, false, true);
            }
            int rowY = y;
            leaderboard.setChild(pos, v, 0, rowY); //bkg
            // The += shifts every text column 5 px below the row background's top.
            leaderboard.setChild(pos + 1, v + 1, 38, rowY += 5); //rank
            leaderboard.setChild(pos + 2, v + 2, 45, rowY); //name
            leaderboard.setChild(pos + 3, v + 3, 215, rowY); //killz
            leaderboard.setChild(pos + 4, v + 4, 268, rowY); //deaths
            leaderboard.setChild(pos + 5, v + 5, 323, rowY); //elo
            leaderboard.setChild(pos + 6, v + 6, 406, rowY);
        }
        // Content of the loading tab. This tab fills root slot 1 until selectTab changes it.
        Widget tab3 = getWidget(24360);
        add(24361, "Loading..", fonts, 2, 0xff981f, true, false, false, true);
        add(1, tab3);
        addChild(24361, 255, 119, 0, tab3);


        buildRewards(fonts);
    }

    private static void buildRewards(BitmapFont[] fonts) {
        int x = 0;
        int id = 24362;
        Widget tab4 = getWidget(id++);
        String[] places = {"1st", "2nd", "3rd", "4th"};
        int[][] gear = new int[][]{new int[]{25322, 25324, 25326}, new int[]{19985, 19973, 19979, 19976}, new int[]{1506, 6065, 6067, 6069, 6070}, new int[]{25001, 25004, 25007, 25010}};

        // 19 slots: two headings, three grid and label pairs, the weekly heading, the frame, four
        // grid and label pairs, and the closing line.
        add(19, tab4);
        add(id++, "Seasonal Rewards", fonts, 2, 0xff981f, true, false, false, true);
        addChild(id - 1, 248, 12, x++, tab4);
        add(id++, "The top 3 of each league type receive rewards every 7 days", fonts, 0, 0xff981f, true, false, false, true);
        addChild(id - 1, 251, 27, x++, tab4);
        for (int l = 0; l < 3; l++) {
            add(createWidget(id++), 3, 1, 7, 4, false, null, null, null);
            Widget itemGrid = widgets[id - 1];
            // Each entry in rewardItems[l] is an {itemId, count} pair, stored as itemId + 1. For
            // example, place 1 gets 13190 x25 and 607 x1, stored as ids 13191 and 608.
            for (int i = 0; i < rewardItems[l].length; i++) {
                itemGrid.itemIds[i] = rewardItems[l][i][0] + 1;
                itemGrid.itemCounts[i] = rewardItems[l][i][1];
            }
            // Grids go at x 45, 212 and 379. The matching labels go 35 px further right, at 80,
            // 247 and 414.
            addChild(id - 1, 45 + (l * 167), 43, x++, tab4);

            add(id, "#" + (l + 1) + "\\boldNo Winners yet", fonts, 0, 0xff981f, true, false, false, true);
            widgets[id].rowCount = 1;
            addChild(id++, 80 + (l * 167), 79, x++, tab4);
        }
        id = 19240;
        add(id++, "Weekly rewards", fonts, 2, 0xff981f, true, false, false, true);
        addChild(id - 1, 248, 158, x++, tab4);

        addChild(21322, 10, 153, x++, tab4); //frame
        // Entries sit 118 px apart: grids at x 22, 140, 258 and 376, labels 50 px to the right of
        // each.
        for (int i = 0; i < 4; i++) { //4 entries
            add(createWidget(id++), 3, 1, 2, 2, false, null, null, null);
            Widget itemGrid = widgets[id - 1];
            // Copies the first three ids of gear[i], using the same +1 storage as above and count
            // 1 for each.
            for (int l = 0; l < 3; l++) {
                itemGrid.itemIds[l] = gear[i][l] + 1;
                itemGrid.itemCounts[l] = 1;
            }
            addChild(id - 1, 22 + (118 * i), 205, x++, tab4);
            add(id++, places[i] + " Week", fonts, 2, 0xff981f, true, false, false, true);
            addChild(id - 1, 72 + (118 * i), 189, x++, tab4);
        }
        add(id++, "The top 3 of each league will receive 1-3x of the sets below based on their rank", fonts, 0, 0xff981f, true, false, false, true);
        // The last addChild leaves x at 18, the final slot of the 19.
        addChild(id - 1, 248, 174, x, tab4);
    }

    /**
     * Indexed by place 0 to 2, with each place holding {itemId, count} pairs.
     */
    private static int[][][] rewardItems = new int[][][] {{{13190, 25}, {607, 1}}, {{13190, 10}, {608, 1}}, {{13190, 5}, {786, 1}}};

    /**
     * tab must be 0 to 3, in order: stats, leaderboard, loading and rewards. Only root slot 1
     * changes.
     */
    public static void selectTab(int tab) {
        Widget main = widgets[23660];
        int[] tabIds = {23720, 23850, 24360, 24362};
        main.childIds[1] = tabIds[tab];
    }

}
