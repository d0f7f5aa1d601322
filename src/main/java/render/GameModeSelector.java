/*
 * Holds the mode selection panel and an item pickup filter. buildModeInterface builds panel 20070
 * and the scroll list 19750, which has one 8-widget row per mode. applyModeMask then hides the
 * rows the mask leaves out, stacks the remaining rows 53 px apart and selects the first one shown.
 * selectMode writes the chosen mode to the panel labels, the two button tooltips and varp 1333.
 * applyModeMask must run after buildModeInterface, because it copies the first row's child y
 * positions on its first call. The enabled flag, canPickUp and setSpawnMode form a separate filter
 * on which items may be picked up.
 */
package render;

import java.util.Arrays;

public final class GameModeSelector {

    /**
     * While this is false, canPickUp allows every item.
     */
    public static boolean enabled = false;

    public static boolean meetsLevelRequirement(Client client) {
        if(client.level >= 30) return true;
        return false;
    }

    /**
     * With the filter on, an item needs flag bit 1 and then one of three things: a level of at
     * least 30, flag bit 4, or a restricted definition in TradePostOffers. For example, flags 5 at
     * level 10 passes through bit 4, while flags 4 fails because bit 1 is clear.
     */
    public static boolean canPickUp(Client client, Item item) {
        if(enabled) {
            if((item.flags & 1) != 0) {
                if(meetsLevelRequirement(client)) return true;
                if((item.flags & 4) != 0) return true;
                if(TradePostOffers.isRestricted(ItemDefinition.getItem(item.itemId))) return true;
                return false;
            } else
                return false;
        } else
            return true;
    }

    /**
     * The label is rewritten on every call, even when the state does not change, and its wording
     * depends on the level check. Passing true writes a red "Off". The method returns true only
     * when enabled actually changed.
     */
    public static boolean setSpawnMode(Client client, boolean on) {
        Widget.setWidgetText(20072,
                (meetsLevelRequirement(client) ? "Show unpickupable items: " : "Show spawnable items: ")
                + (on ? "@red@Off" : "@gre@On"));
        if(enabled == on) return false;
        enabled = on;
        return true;
    }

    /**
     * Rows are indexed by mode number. Column 0 is the name, column 1 the description and column 2
     * the summary. The same index picks the entry in modeIconIds, the list row and the varp value.
     */
    private static final String[][] modeDescriptions = {
        {"Spawn", "The Spawn mode requires no combat training, starts you off with\\nmaxed combat stats along with the ability to change them.\\nCertain basic items are free and spawnable through the !item command.",
        "Combat: @gre@Maxed@end@\\nSkill XP: @gre@20x@end@\\nSpawn: @gre@Yes@end@\\nTrade: @gre@Yes"},
        {"Realism", "The Realism mode has combat training, level 1 combat stats, and a\\n5% drop rate bonus. You cannot spawn items & the spawnable items\\nof the Spawn mode players cannot be traded, gambled or picked up.",
        "Combat: @gre@25x@end@ XP\\nSkill XP: @gre@10x@end@\\nSpawn: @red@No@end@\\nTrade: @gre@Yes"},
        {"Standard Ironman", "An Iron Man cannot trade, gamble, scavenge dropped items from\\nother players, nor play certain wilderness events. Also you will\\nreceive less PK loot.",
        "Combat: @gre@25x@end@ XP\\nSkill XP: @gre@10x@end@\\nSpawn: @red@No@end@\\nTrade: @red@No"},
        {"Hardcore Ironman", "In addition to the standard Iron Man rules, a Hardcore Iron Man\\nonly has 1 life. A dangerous death will result in being downgraded\\nto a standard Iron Man.",
        "Combat: @gre@25x@end@ XP\\nSkill XP: @gre@10x@end@\\nSpawn: @red@No@end@\\nTrade: @red@No"},
        {"Ultimate Ironman", "In addition to the standard Iron Man rules, an Ultimate Iron Man\\ncannot use banks, nor retain any items on death in dangerous areas.",
        "Combat: @gre@25x@end@ XP\\nSkill XP: @gre@10x@end@\\nSpawn: @red@No@end@\\nTrade: @red@No"}};

    /**
     * Filled by applyModeMask. selectMode rejects any mode marked false here, so no mode can be
     * selected before the first applyModeMask call.
     */
    private static final boolean[] modeEnabled = new boolean[5];
    /**
     * Captured once, from the first row's eight child y positions as built. Later calls overwrite
     * childY, so capturing it again would compound the offsets.
     */
    private static int[] baseRowY;
    /**
     * Bit modeIndex + 1 of mask shows a mode, and a mask of zero or less shows all of them. For
     * example, mask 6 sets bits 1 and 2, which shows modes 0 and 1.
     */
    public static void applyModeMask(int mask) {
        boolean all = mask <= 0;
        Widget mainWidget = Widget.widgets[19750];
        int widgetOffset = 0;
        // Vertical position of the next visible mode row
        int yOffset = 0;
        if(baseRowY == null) {
            baseRowY = Arrays.copyOf(mainWidget.childY, 8);
        }

        for(int modeIndex = 0; modeIndex < modeDescriptions.length; ++modeIndex) {
            boolean shown = all || (mask & (int) Math.pow(2, modeIndex + 1)) != 0;
            modeEnabled[modeIndex] = shown;

            // All eight widgets of the row get hidden set, whether the row is shown or not.
            for(int offsetIndex = 0; offsetIndex < baseRowY.length; ++offsetIndex) {
                Widget.widgets[mainWidget.childIds[widgetOffset + offsetIndex]].hidden = !shown;
            }

            // Only shown rows move, each one 53 px below the last shown row. If modes 0 and 2 are
            // shown, mode 2's row lands at its base y + 53. Hidden rows keep their old y.
            if(shown) {
                for(int offsetIndex = 0; offsetIndex < baseRowY.length; ++offsetIndex) {
                    mainWidget.childY[widgetOffset + offsetIndex] = yOffset + baseRowY[offsetIndex];
                }
                yOffset += 53;
            }

            widgetOffset += baseRowY.length;
        }

        // Taller content scrolls over its full height: five rows give 265, which is more than 215.
        // Shorter content gets height + 1: three rows give 216.
        if(mainWidget.height < yOffset) {
            mainWidget.scrollHeight = yOffset;
        } else {
            mainWidget.scrollHeight = mainWidget.height + 1;
        }

        // Resetting to -1 makes selectMode accept the first shown mode, even if it was already
        // selected. When no mode is shown, nothing gets selected.
        selectedMode = -1;
        for(int i = 0; i < modeDescriptions.length; i++) {
            if(!modeEnabled[i]) continue;

            selectMode(i);
            break;
        }
    }

    /**
     * Sprite index per mode. A value of -1 gives the row an empty sprite and no name indent.
     */
    private static final int[] modeIconIds = {-1, 42, 16, 23, 17};
    private static int selectedMode = -1;
    /**
     * Tens pick the mode, so 0 to 9 select mode 0 and 40 to 49 select mode 4. Anything from 50 up
     * returns false. Integer division truncates toward zero, so -5 also maps to mode 0.
     */
    public static boolean selectModeFromWidget(int clickId) {
        int modeIndex = clickId / 10;
        if(modeIndex >= 0 && modeIndex < modeDescriptions.length) {
            return selectMode(modeIndex);
        } else {
            return false;
        }
    }

    private static boolean selectMode(int modeIndex) {
        if(Client.instance == null) return false;
        if(!modeEnabled[modeIndex]) return false;
        if(selectedMode == modeIndex) return false;

        selectedMode = modeIndex;
        Widget.setWidgetText(19756, modeDescriptions[modeIndex][0]);
        String actionText = "Play As: @lre@" + modeDescriptions[modeIndex][0];
        Widget.setWidgetText(19760, actionText.replace("@lre@", "@gre@"));
        for(int i = 0; i < 2; i++) {
            Widget widget = Widget.widgets[i + 19757];
            widget.tooltip = actionText;
        }

        Client.instance.varps[1333] = modeIndex;
        return true;
    }

    /**
     * Ids are handed out from 19751 upward. Trace: the title is 19751, the labels take 19752 to
     * 19755, 19756 is the mode name label, the two buttons are 19757 and 19758, and 19760 is the
     * "Play As" label. 19759 is only passed as an argument to the second button. These are the ids
     * that selectMode writes to.
     */
    public static void buildModeInterface(BitmapFont[] fonts) {
        Widget panel = Widget.getWidget(20070);
        buildTabButton(23751, panel, false);
        buildTabButton(23752, panel, true);

        int childId = 19750;
        childId++;
        Widget mainWidget = Widget.getWidget(19750);
        mainWidget.width = 460;
        mainWidget.height = 215;
        mainWidget.scrollHeight = 400;
        Widget.add(13, panel);
        panel.setChild(0, 42036, 12, 12);
        Widget.add(childId++, "Mode Selector", fonts, 2, 0xEB981F, true);
        panel.setChild(1, childId - 1, 260, 21);
        panel.setChild(2, mainWidget.id, 18, 75);
        Widget.add(childId++, "Select Mode", fonts, 1, 0xEB981F, false);
        panel.setChild(3, childId - 1, 24, 51);
        Widget.add(childId++, "Summary", fonts, 1, 0xEB981F, false);
        panel.setChild(4, childId - 1, 390, 51);
        Widget.add(childId++, 1, 246, 0, false);
        panel.setChild(5, childId - 1, 384, 47);
        panel.setChild(6, 21322, 18, 72);
        panel.setChild(7, 21322, 18, 75 + mainWidget.height);
        Widget.add(childId++, "Mode Selected:", fonts, 1, 0xEB981F, false);
        panel.setChild(8, childId - 1, 24, 75 + mainWidget.height + 8);
        Widget.add(childId++, "Spawn19756", fonts, 1, 0xff00, false);
        panel.setChild(9, childId - 1, 112, 75 + mainWidget.height + 8);
        Widget.add(childId++, "Buttons/BUTTON", 16, 180, 21, "", 0, childId, 1);
        Widget.add(childId++, "Buttons/BUTTON", 17, 180, 21, childId++);
        panel.setChild(10, childId - 3, 310, 75 + mainWidget.height + 5);
        panel.setChild(11, childId - 2, 310, 75 + mainWidget.height + 5);
        Widget.add(childId++, "", fonts, 0, 0xEB981F, true);
        panel.setChild(12, childId - 1, 400, 75 + mainWidget.height + 10);

        int widgetIndex = 0;
        // 5 << 3 gives 40 slots, eight per mode row.
        Widget.add(modeDescriptions.length << 3, mainWidget);

        int backgroundId, nameId, descId, statsId, clickId, chooseBgId, chooseTextId, infoId, iconId;
        int childOffsetY = 0;
        boolean alternate = false;
        // Each mode takes ten ids, nine used and one skipped. Mode i starts at 19761 + 10i, so
        // mode 0 uses 19761 (background) through 19769 (icon).
        for(int i = 0; i < modeDescriptions.length; i++) {
            String[] modeDescription = modeDescriptions[i];
            backgroundId = childId++;
            nameId = childId++;
            descId = childId++;
            statsId = childId++;
            clickId = childId++;
            chooseBgId = childId++;
            chooseTextId = childId++;
            infoId = childId++;
            iconId = childId++;
            childId++;

            if(modeIconIds[i] < 0) {
                Widget.add(iconId, Sprite.EMPTY);
            } else {
                Widget.add(iconId, modeIconIds[i], "Player/fancyicons/fancy");
            }
            // Grab width of fancy icon plus some spacing (used to line up text)
            int iconOffset = Widget.widgets[iconId].sprite.fullWidth;
            if(iconOffset > 0) iconOffset += 2;

            // Layering order
            Widget.add(backgroundId, mainWidget.width - 1, 53, alternate ? 0x41392E : 0x4E463B, true);
            Widget.add(nameId, modeDescription[0], fonts, 0, 0xffffff, false);
            Widget.add(descId, modeDescription[1], fonts, 0, 0xEB981F, false);
            Widget.add(statsId, modeDescription[2], fonts, 0, 0xEB981F, false);
            // These eight setChild calls fix the per-row slot order that applyModeMask relies on
            // when it matches slots to baseRowY.
            mainWidget.setChild(widgetIndex++, backgroundId, 0, childOffsetY);
            mainWidget.setChild(widgetIndex++, statsId, 372, childOffsetY + 3); // Stats
            mainWidget.setChild(widgetIndex++, nameId, 6 + iconOffset, childOffsetY + 3 + 2); // Name
            mainWidget.setChild(widgetIndex++, iconId, 6, childOffsetY + 3); // Fancy icon
            mainWidget.setChild(widgetIndex++, descId, 6, childOffsetY + 13 + 3 + 2); // Description
            Widget.add(infoId, mainWidget.id, 7, 8, "Interfaces/Slayer/SPRITE", 15, 15, "", i, 0, 1333);
            Widget.add(clickId, chooseBgId, mainWidget.width - 1, 53, "Choose @lre@" + modeDescription[0], chooseTextId,
                    0xFFD700, false, -1);
            mainWidget.setChild(widgetIndex++, infoId, 345, childOffsetY + 17); //info icon
            mainWidget.setChild(widgetIndex++, clickId, 0, childOffsetY); //click area
            mainWidget.setChild(widgetIndex++, chooseBgId, 0, childOffsetY);
            alternate = !alternate;
            childOffsetY += 53;
        }

        // Five rows of 53 px give 265.
        mainWidget.scrollHeight = childOffsetY;
    }

    // Sets up a tab widget that wraps the given parent widget
    private static void buildTabButton(int id, Widget parent, boolean secondTab) {
        Widget widget = Widget.getWidget(id);
        widget.width = parent.width;
        widget.height = parent.height;
        widget.parentId = parent.parentId;
        widget.id = id;
        Widget.add(secondTab ? 3 : 1, widget);
        widget.setChild(0, parent.id, 0, 0);
        if(secondTab) {
            widget.setChild(1, 28632, 472, 19);
            widget.setChild(2, 28633, 472, 19);
        }
    }

}
