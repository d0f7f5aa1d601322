/*
 * Guide topics, each made of a title and a body that GuideManager.showTopic passes unchanged to
 * Widget.setText. Because the source escapes each backslash, a body holds a literal backslash
 * followed by n, or by bold, rather than a newline. Tags such as @red@ and commands prefixed with
 * ! are likewise stored as plain characters.
 */
package render;

public enum GuideTopic {
    /**
     * Declaration order sets the position used by GuideManager.getTopic and showTopic, so
     * inserting a constant shifts every later topic.
     */
    WILDERNESS_BOSSES("Boss Guides", "\\nKraken\\bold"),
    /**
     * Every body begins with the backslash-n marker, and the backslash-bold marker sits between a
     * short line and the text after it.
     */
    TELEPORTATION("Teleportation", "\\nTeleportation Methods\\boldThe ancient wizard is our main wizard who handles teleporting.\\n\\nLocation\\boldHe is located west of !shops and can teleport you anywhere \\naround the map. \\n"),
    FAQ("FAQ", "\\nWhere are the shops?\\boldType !shops\\n\\nWhat time do the server events start? @red@(IMPORTANT)\\boldType !events, it also shows more information about events.\\n\\nHow do I get max stats?\\boldType !master\\n\\nWhere is the tournament zone?\\boldType !tournament\\n\\nWhere does the Treasure chest spawn?\\boldType !treasure and it will locate you to it's next spawn spot.\\n\\nWhere does the Central Boss spawn?\\boldType !centralboss, it will locate you to the next spawn spot.\\n\\nHow do I start Slayer?\\boldYou can get your first slayer task by speaking to the slayer\\nmaster located north west of !home.\\n\\nWhere do I find general help?\\boldOnce you initially start playing the server you will see that\\nyou will join the Help CC, feel free to ask any questions.\\n"),
    DONATING("Donating", "\\nPurchasing credits\\boldThere are multiple ways you can purchase credits.\\nTo donate with OSRS gp please contact an administrator.\\n\\nWhere can I purchase credits and spend them?\\boldYou are able to purchase credits with paypal, cc & more.\\nThe store to purchase and spend is located at !store.\\n"),
    SUPPORT("Support", "\\nGetting help\\boldYour first look for help should always be in the Help CC, feel\\nfree to ask any questions\\n\\nAlternatively you could PM a staff member ingame, !discord\\nor !forums. \\n\\nSupport section\\boldIf you still require assistance then please contact an admin\\nat !support which links to our support section.\\n"),
    MONEY_MAKING("Money-making", "\\nHow do I make money?\\boldBy far one of the best ways to make money is PvMing.\\nEspecially PvMing in the wilderness, there you receive coins\\nand Wild points per kill. That can be spent in the wilderness\\nstore located north of Edgeville Bank for instant GP.\\n\\nCentral Boss\\boldIt's a good way to make money, it spawns every 1\\nhour and the location is announced on top of the chatbox in\\nyellow text. Top 5 who do the most damage will receive loot.\\n\\nRaids 2\\boldAlso a very good way to make money, although it requires\\nsome skill and not easy to kill unless you master it.\\nThe items dropped by Verzik Vitur are the most rare ingame.\\n\\nSlayer\\boldSlayer is a good money maker due to the consistency, every\\nslayer npc will reward you with GP. \\nThe higher your slayer becomes the better tasks you will get. \\nTo start slayer please get a task north west of ::home\\n\\nZulrah\\boldZulrah is one of the best money makers ingame, unlike OSRS\\nZulrah only has two phases. This makes zulrah incredibly\\neasy even if you don't have good gear. \\n\\nYou can find a zulrah guide on the forums. \\n\\nMagic axes\\boldYou can find a magic axes guide on the forums, it's one of\\nthe easiest money makers however it's very deep in the\\nwilderness and you may die\\n"),
    /**
     * The lone semicolon ends the constant list, so the trailing comma before it is harmless.
     */
    ;

    /**
     * title is public and not final, so any code can change what later showTopic calls display.
     */
    public String title;
    /**
     * body is package-private and also mutable, so it can be read only within render.
     */
    String body;

    GuideTopic(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
