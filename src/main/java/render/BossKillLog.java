/*
 * Builds the boss kill log interface. Frame 25300 holds a background, a title, two more children
 * and the scroll area 25304. The scroll area holds a header, a top line and 100 rows. Each row has
 * five widgets: a striped background, a monster label, a kill count, a streak and a reset button.
 * Every text is written once, at build time.
 */
package render;

public final class BossKillLog extends Widget {

    public static void buildBossKillLog(BitmapFont[] fonts) {
        int index = 0, id = 25304;
        Widget mainFrame = getWidget(25300);
        mainFrame.layoutType = 2;
        Widget.add(5, mainFrame);

        Widget.add(25301, 0, "Interfaces/monsterlogs/BASE");
        addChild(25301, 20, 18, index++, mainFrame);
        Widget.add(25302, "Boss Kill Log", fonts, 2, 0xff981f, true, false, false, true);
        addChild(25302, 255, 28, index++, mainFrame);
        addChild(58521, 466, 28, index++, mainFrame);
        addChild(58522, 466, 28, index++, mainFrame);
        // 25304 is both the last frame child and the scroll area built below.
        addChild(25304, 31, 58, index++, mainFrame);
        id++;
        Widget scrollArea = createWidget(25304);
        scrollArea.width = 435;
        scrollArea.height = 244;
        scrollArea.scrollHeight = 2050;

        int scrollIndex = 0;
        // 502 slots are two header widgets plus 100 rows of five.
        Widget.add(502, scrollArea);
        Widget.add(25305, "Monster                                                       Kills           Streak", fonts, 2,
                0xff981f, false, false, false, true);
        addChild(25305, 0, 1, scrollIndex++, scrollArea);
        id++;
        Widget.add(25306, 0, "Interfaces/monsterlogs/TOP_LINE");
        addChild(25306, 2, 1, scrollIndex++, scrollArea);
        // Row i sits at y = 20 + 18i, so the last row is at 1802, inside the 2050 scroll height.
        int y = 20;
        boolean alternate = false;
        // id is 25306 on entry, so row i uses ids 25307 + 5i to 25311 + 5i; row 0 is 25307 to
        // 25311.
        for (int i = 0; i < 100; i++) {
            id++;
            // Flipping alternate between sprite index 1 and 0 stripes the row backgrounds.
            Widget.add(id, alternate ? 1 : 0, "Interfaces/monsterlogs/DATA_LINE");
            addChild(id, 0, y, scrollIndex++, scrollArea);
            id++;
            Widget.add(id, String.valueOf(i), fonts, 1, 0xff981f, false, false, false, true);
            addChild(id, 0, y + 1, scrollIndex++, scrollArea);
            id++;
            Widget.add(id, "500", fonts, 1, 0xff981f, false, true, false, true);
            addChild(id, 300, y + 1, scrollIndex++, scrollArea);
            id++;
            Widget.add(id, "0" /*streak*/, fonts, 1, 0xff981f, false, true, false, true);
            addChild(id, 389, y + 1, scrollIndex++, scrollArea);
            id++;
            Widget.add(id, 15, 16, "Reset streak");
            addChild(id, 405, y, scrollIndex++, scrollArea);
            y += 18;
            alternate = !alternate;
        }
    }

}
