/*
 * Keeps each spell's name, description, Magic level and rune costs, and turns them into the
 * off-by-one form the spell boxes read when the constant is built. Each constant passes its runes
 * to the varargs constructor as alternating rune id and count, and the constructor pairs them into
 * requirement rows. Each row's icon widget comes from the rune id's distance from Rune.FIRE, so
 * the constants rely on the nested Rune ids running without gaps. All fields are final and set
 * only in the constructor, and a constant's ordinal is its only link to its box ids.
 */
package render;

/**
 * The spells of the standard spellbook that have a hover box built from data, in the order of
 * InterfaceLoader's forcedStack: the r-th spell owns the box ids from 48200 + 10r, and its icon
 * links to 48201 + 10r, so the order must not change. Each is built with its Magic level and its
 * runes as (rune, count) pairs. A backslash followed by n in a description (written "\\n" here)
 * starts its second line, and the box is then made taller.
 */
enum SpellDefinition {
    /**
     * Ordinal 0, so its boxes start at 48200 and its icon links to 48201; CONFUSE, at ordinal 1,
     * owns the boxes from 48210.
     */
    WIND_STRIKE("Wind Strike", 1, "A basic Air missile", Rune.AIR, 1, Rune.MIND, 1),
    CONFUSE("Confuse", 3, "Lowers the target's attack", Rune.WATER, 3, Rune.EARTH, 2, Rune.BODY, 1),
    WATER_STRIKE("Water Strike", 5, "A basic Water missile", Rune.WATER, 1, Rune.AIR, 1, Rune.MIND, 1),
    ENCHANT_LEVEL_1("Lvl-1 Enchant", 7, "For use on sapphire jewellery", Rune.WATER, 1, Rune.COSMIC, 1),
    EARTH_STRIKE("Earth Strike", 9, "A basic Earth missile", Rune.EARTH, 2, Rune.AIR, 1, Rune.MIND, 1),
    WEAKEN("Weaken", 11, "Lowers the target's strength", Rune.WATER, 3, Rune.EARTH, 2, Rune.BODY, 1),
    FIRE_STRIKE("Fire Strike", 13, "A basic Fire missile", Rune.FIRE, 3, Rune.AIR, 2, Rune.MIND, 1),
    BONES_TO_BANANAS("Bones to Bananas", 15, "Changes held bones into\\nbananas", Rune.EARTH, 2, Rune.WATER, 2, Rune.NATURE, 1),
    WIND_BOLT("Wind Bolt", 17, "A low level Air missile", Rune.AIR, 2, Rune.CHAOS, 1),
    CURSE("Curse", 19, "Lowers the target's defence", Rune.WATER, 2, Rune.EARTH, 3, Rune.BODY, 1),
    BIND("Bind", 20, "Holds the target in place\\nfor a short while", Rune.EARTH, 3, Rune.WATER, 3, Rune.NATURE, 2),
    LOW_LEVEL_ALCHEMY("Low Level Alchemy", 21, "Turns an item into a few coins", Rune.FIRE, 3, Rune.NATURE, 1),
    WATER_BOLT("Water Bolt", 23, "A low level Water missile", Rune.WATER, 2, Rune.AIR, 2, Rune.CHAOS, 1),
    VARROCK_TELEPORT("Varrock Teleport", 25, "Teleports you to Varrock", Rune.FIRE, 1, Rune.AIR, 3, Rune.LAW, 1),
    ENCHANT_LEVEL_2("Lvl-2 Enchant", 27, "For use on emerald jewellery", Rune.AIR, 3, Rune.COSMIC, 1),
    EARTH_BOLT("Earth Bolt", 29, "A low level Earth missile", Rune.EARTH, 3, Rune.AIR, 2, Rune.CHAOS, 1),
    LUMBRIDGE_TELEPORT("Lumbridge Teleport", 31, "Teleports you to Lumbridge", Rune.EARTH, 1, Rune.AIR, 3, Rune.LAW, 1),
    TELEKINETIC_GRAB("Telekinetic Grab", 33, "Takes an item you can see\\nfrom afar", Rune.AIR, 1, Rune.LAW, 1),
    FIRE_BOLT("Fire Bolt", 35, "A low level Fire missile", Rune.FIRE, 4, Rune.AIR, 3, Rune.CHAOS, 1),
    FALADOR_TELEPORT("Falador Teleport", 37, "Teleports you to Falador", Rune.WATER, 1, Rune.AIR, 3, Rune.LAW, 1),
    CRUMBLE_UNDEAD("Crumble Undead", 39, "Hits undead monsters hard", Rune.EARTH, 2, Rune.AIR, 2, Rune.CHAOS, 1),
    WIND_BLAST("Wind Blast", 41, "A medium level Air missile", Rune.AIR, 3, Rune.DEATH, 1),
    SUPERHEAT_ITEM("Superheat Item", 43, "Smelts ore without a furnace", Rune.FIRE, 4, Rune.NATURE, 1),
    CAMELOT_TELEPORT("Camelot Teleport", 45, "Teleports you to Camelot", Rune.AIR, 5, Rune.LAW, 1),
    WATER_BLAST("Water Blast", 47, "A medium level Water missile", Rune.WATER, 3, Rune.AIR, 3, Rune.DEATH, 1),
    ENCHANT_LEVEL_3("Lvl-3 Enchant", 49, "For use on ruby jewellery", Rune.FIRE, 5, Rune.COSMIC, 1),
    IBAN_BLAST("Iban Blast", 50, "Calls on the wrath of Iban", Rune.FIRE, 5, Rune.DEATH, 1),
    /**
     * SNARE shares level 50 with IBAN_BLAST and MAGIC_DART; ties stay in listed order because the
     * ordinal, not the level, picks the box ids.
     */
    SNARE("Snare", 50, "Holds the target in place\\nfor a while", Rune.EARTH, 4, Rune.WATER, 4, Rune.NATURE, 3),
    MAGIC_DART("Magic Dart", 50, "A dart of slaying magic", Rune.DEATH, 1, Rune.MIND, 4),
    ARDOUGNE_TELEPORT("Ardougne Teleport", 51, "Teleports you to Ardougne", Rune.WATER, 2, Rune.LAW, 2),
    EARTH_BLAST("Earth Blast", 53, "A medium level Earth missile", Rune.EARTH, 4, Rune.AIR, 3, Rune.DEATH, 1),
    HIGH_LEVEL_ALCHEMY("High Level Alchemy", 55, "Turns an item into more coins", Rune.FIRE, 5, Rune.NATURE, 1),
    /**
     * The 30 water runes are stored as a count of 29 in their row.
     */
    CHARGE_WATER_ORB("Charge Water Orb", 56, "Charges an orb at a water\\nobelisk", Rune.WATER, 30, Rune.COSMIC, 3),
    ENCHANT_LEVEL_4("Lvl-4 Enchant", 57, "For use on diamond jewellery", Rune.EARTH, 10, Rune.COSMIC, 1),
    WATCHTOWER_TELEPORT("Watchtower Teleport", 58, "Teleports you to the\\nWatchtower", Rune.EARTH, 2, Rune.LAW, 2),
    FIRE_BLAST("Fire Blast", 59, "A medium level Fire missile", Rune.FIRE, 5, Rune.AIR, 4, Rune.DEATH, 1),
    CHARGE_EARTH_ORB("Charge Earth Orb", 60, "Charges an orb at an earth\\nobelisk", Rune.EARTH, 30, Rune.COSMIC, 3),
    BONES_TO_PEACHES("Bones to Peaches", 60, "Changes held bones into\\npeaches", Rune.EARTH, 4, Rune.WATER, 4, Rune.NATURE, 2),
    SARADOMIN_STRIKE("Saradomin Strike", 60, "The power of Saradomin", Rune.FIRE, 2, Rune.BLOOD, 2, Rune.AIR, 4),
    CLAWS_OF_GUTHIX("Claws of Guthix", 60, "The power of Guthix", Rune.FIRE, 1, Rune.BLOOD, 2, Rune.AIR, 4),
    FLAMES_OF_ZAMORAK("Flames of Zamorak", 60, "The power of Zamorak", Rune.FIRE, 4, Rune.BLOOD, 2, Rune.AIR, 1),
    TROLLHEIM_TELEPORT("Trollheim Teleport", 61, "Teleports you to Trollheim", Rune.FIRE, 2, Rune.LAW, 2),
    WIND_WAVE("Wind Wave", 62, "A high level Air missile", Rune.AIR, 5, Rune.BLOOD, 1),
    CHARGE_FIRE_ORB("Charge Fire Orb", 63, "Charges an orb at a fire\\nobelisk", Rune.FIRE, 30, Rune.COSMIC, 3),
    APE_ATOLL_TELEPORT("Ape Atoll Teleport", 64, "Teleports you to Ape Atoll", Rune.FIRE, 2, Rune.WATER, 2, Rune.LAW, 2),
    WATER_WAVE("Water Wave", 65, "A high level Water missile", Rune.WATER, 7, Rune.AIR, 5, Rune.BLOOD, 1),
    CHARGE_AIR_ORB("Charge Air Orb", 66, "Charges an orb at an air\\nobelisk", Rune.AIR, 30, Rune.COSMIC, 3),
    VULNERABILITY("Vulnerability", 66, "Lowers the target's defence\\nby a lot", Rune.EARTH, 5, Rune.WATER, 5, Rune.SOUL, 1),
    /**
     * Six varargs values make three requirement rows: earth, water and cosmic.
     */
    ENCHANT_LEVEL_5("Lvl-5 Enchant", 68, "For use on dragonstone\\njewellery", Rune.EARTH, 15, Rune.WATER, 15, Rune.COSMIC, 1),
    EARTH_WAVE("Earth Wave", 70, "A high level Earth missile", Rune.EARTH, 7, Rune.AIR, 5, Rune.BLOOD, 1),
    ENFEEBLE("Enfeeble", 73, "Lowers the target's strength\\nby a lot", Rune.EARTH, 8, Rune.WATER, 8, Rune.SOUL, 1),
    TELEOTHER_LUMBRIDGE("Teleother Lumbridge", 74, "Teleports another player to\\nLumbridge", Rune.EARTH, 1, Rune.LAW, 1, Rune.SOUL, 1),
    FIRE_WAVE("Fire Wave", 75, "A high level Fire missile", Rune.FIRE, 7, Rune.AIR, 5, Rune.BLOOD, 1),
    ENTANGLE("Entangle", 79, "Holds the target in place\\nfor a long while", Rune.EARTH, 5, Rune.WATER, 5, Rune.NATURE, 4),
    STUN("Stun", 80, "Lowers the target's attack\\nby a lot", Rune.EARTH, 12, Rune.WATER, 12, Rune.SOUL, 1),
    CHARGE("Charge", 80, "Strengthens the god spells\\nfor a while", Rune.FIRE, 3, Rune.BLOOD, 3, Rune.AIR, 3),
    TELEOTHER_FALADOR("Teleother Falador", 82, "Teleports another player to\\nFalador", Rune.WATER, 1, Rune.LAW, 1, Rune.SOUL, 1),
    TELE_BLOCK("Tele Block", 85, "Stops the target from\\nteleporting", Rune.CHAOS, 1, Rune.DEATH, 1, Rune.LAW, 1),
    /**
     * Earth (557) maps to icon 51003 and fire (554) to 51000.
     */
    ENCHANT_LEVEL_6("Lvl-6 Enchant", 87, "For use on onyx jewellery", Rune.EARTH, 20, Rune.FIRE, 20, Rune.COSMIC, 1),
    /**
     * This is the 60th constant, ordinal 59, so its boxes start at 48790 and its icon links to
     * 48791.
     */
    TELEOTHER_CAMELOT("Teleother Camelot", 90, "Teleports another player to\\nCamelot", Rune.LAW, 2, Rune.SOUL, 2);

    /** Rows of {rune id, count - 1, rune icon widget}, as the spell boxes read them. */
    final int[][] requirements;
    /** The Magic level minus one: the boxes show level + 1. */
    final int level;
    final String name;
    final String description;

    SpellDefinition(String name, int level, String description, int... runes) {
        this.name = name;
        // Wind Strike's level 1 is stored as 0, and the boxes add the one back when they show it.
        this.level = level - 1;
        this.description = description;
        // Integer division pairs the values, so an odd-length list drops its last value, and a
        // spell with no runes gets an empty array.
        requirements = new int[runes.length / 2][];
        for (int i = 0; i < requirements.length; i++) {
            // Even positions hold rune ids and odd positions hold their counts.
            int rune = runes[i * 2];
            // The count is stored one lower, and the icon is counted from the FIRE id: air (556)
            // with count 1 gives {556, 0, 51002}, and soul (566) gives icon 51012.
            requirements[i] = new int[] {rune, runes[i * 2 + 1] - 1, 51000 + rune - Rune.FIRE};
        }
    }

    // Rune ids. The rune icons 51000 to 51012 show runes 554 to 566 in id order.
    private static final class Rune {
        /**
         * The icon formula above needs these ids to run 554 to 566 in order with FIRE lowest; an
         * id outside that range would point outside icons 51000 to 51012.
         */
        static final int FIRE = 554, WATER = 555, AIR = 556, EARTH = 557, MIND = 558, BODY = 559,
                DEATH = 560, NATURE = 561, CHAOS = 562, LAW = 563, COSMIC = 564, BLOOD = 565, SOUL = 566;
    }
}
