/*
 * Defines the fixed set of teleport destinations as enum constants, each built once by one of two
 * constructors. The short constructor passes a null display name to the long one. The long one
 * derives three more widget ids from the base id, splits the keyword string and resolves both
 * names through StringUtil.formatName. Every field is public and final and is assigned only in the
 * constructor, so callers read the values directly.
 */
package render;

/**
 * Each constant ties a category, the teleport menu's widget ids (the detailed row's block of four
 * consecutive ids, and the compact row), a description and optional comma-separated keywords.
 */
public enum Location {
    /**
     * Constants that give no display name get one from StringUtil.formatName applied to the constant
     * name.
     */
    NEX(LocationCategory.BOSSES, 19424, 19434, "Even the gods fear her.",
            "gwd,ancient godsword,torva,zaryte,nexling,nihil"),
    /**
     * Apart from SARACHNIS, the constants from CHAMBERS_OF_XERIC to ROCK_CRABS step their detailed
     * ids by ten from 32000 and their compact ids by ten from 33690, so each compact id here is
     * its detailed id plus 1690. NEX and SARACHNIS sit in the 19xxx range instead, with compact id
     * equal to detailed id plus ten.
     */
    CHAMBERS_OF_XERIC(LocationCategory.BOSSES, 32000, 33690, "Ferocious. It's unnerving.",
            "cox,great olmlet,twisted bow,ancestral,elder maul,torva,dragon claws,prayer scroll"),
    THEATRE_OF_BLOOD(LocationCategory.BOSSES, 32010, 33700, "There's something very disconcerting about this place.",
            "tob,verzik,vitur,avernic defender,sanguinesti staff,scythe of vitur,justiciar,ghrazi rapier"),
    NIGHTMARE_OF_ASHIHAMA(LocationCategory.BOSSES, 32020, 33710, "Sweet dreams are most definitely not made here.",
            "nm,volatile,eldritch,harmonised,inquisitor,nightmare"),
    ALCHEMICAL_HYDRA(LocationCategory.BOSSES, 32030, 33720, "The ferocious Alchemical Hydra!",
            "ferocious gloves,brimstone"),
    SARACHNIS(LocationCategory.BOSSES, 19720, 19730, "I'm going to need a big newspaper..",
            "sarachnis,cudgel,sraracha"),
    VORKATH(LocationCategory.BOSSES, 32040, 33730, "This won't be fun.",
            "dfs,dragonfire shield,dragonfire ward"),
    CERBERUS(LocationCategory.BOSSES, 32050, 33740, "Guardian of the River of Souls.",
            "pegasian,primordial,eternal,abyssal dagger,bludgeon"),
    DAGANNOTH_KINGS(LocationCategory.BOSSES, 32060, 33750, "Living in the depths of Waterbirth Island Dungeon.",
            "dks,rex,prime,supreme,archer,berserker,seer"),
    MOLE(LocationCategory.BOSSES, 32070, 33760, "Holy Mole-y!",
            "giant,mole,guardian,ring of coins"),
    SLAYER_TOWER(LocationCategory.MONSTERS, 32080, 33770, "A tall granite tower that was built by Viggora.",
            "crawling hand,banshee,aberrant spectre,infernal mage,bloodveld,nechryael,gargoyle,abyssal demon"),
    /**
     * YAKS passes null keywords, so it gets a null keywords array rather than an empty one, and
     * any code reading its keywords has to allow for null.
     */
    YAKS(LocationCategory.MONSTERS, 32090, 33780, "A hairy, smelly, grazing animal.", null),
    SAND_CRABS(LocationCategory.MONSTERS, 32100, 33790, "No one likes crabs..", null),
    ROCK_CRABS(LocationCategory.MONSTERS, 32110, 33800, "Harmless rocks while disguised.", null),
    /**
     * Constants that give a display name use the six-argument constructor. Their displayName is
     * that text exactly as written, while lookupName still comes from formatName of the constant
     * name.
     */
    IORWERTH_DUNGEON("Iorwerth Dungeon", LocationCategory.DUNGEONS, 32520, 34320, "A dungeon found in Prifddinas' Iorwerth district.",
            "crystal shard,crystal armour,bow of faerdhinen"),
    /**
     * Compact ids do not follow declaration order: JORMUNGANDS_PRISON's 33810 continues straight
     * after ROCK_CRABS' 33800, whereas IORWERTH_DUNGEON's 34320 comes after the sponsor block's
     * 34310.
     */
    JORMUNGANDS_PRISON("Jormungand's Prison", LocationCategory.DUNGEONS, 32530, 33810, "A dungeon beneath the Island of Stone.",
            "basilisk,basilisk knight,dagannoth,basilisk jaw"),
    /**
     * The keyword string is joined from several literals with +, so each piece ends with a comma
     * to keep the split entries apart. Dropping that comma would fuse "spiritual warrior" and
     * "spiritual mage" into one entry.
     */
    GODWARS(LocationCategory.DUNGEONS, 32540, 33820, "A dungeon where armies of various gods fight.",
            "gwd,armadyl godsword,zamorak,saradomin,bandos,tassets,chestplate,aviansie,spiritual warrior," +
                    "spiritual mage,spiritual ranger,kree'arra,wingman skree,flockleader geerin,flight kilisa"),
    WYVERN_CAVE(LocationCategory.DUNGEONS, 32550, 33830, "A set of ancient caverns found on Fossil Island.",
            "ice spider,wyverns,taloned,long-tailed,spitting,ancient,ancient wyvern shield,granite boots"),
    /**
     * split keeps repeats, so "iron dragon" appears twice in this keywords array, as "poison
     * spider" and "blue dragon" do for TAVERLEY_DUNGEON.
     */
    BRIMHAVEN_DUNGEON(LocationCategory.DUNGEONS, 32560, 33840, "An underground cave located south-west of Brimhaven.",
            "fire giant,greater demon,baby green dragon,moss giant,dog,bronze dragon,steel dragon,iron dragon," +
                    "black demon,iron dragon,red dragon"),
    TAVERLEY_DUNGEON(LocationCategory.DUNGEONS, 32570, 33850, "One of the largest dungeons ever found.",
            "black dragon,baby black dragon,blue dragon,hellhound,poison spider,monks of zamorak,black demon," +
                    "poison spider,blue dragon,chaos druid,lesser demon,magic axe,chaos dwarf,poisonous scorpion," +
                    "hill gaint,black knight"),
    WATERFALL_DUNGEON(LocationCategory.DUNGEONS, 32580, 33860, "A set of connected caverns underneath the Baxtorian Falls.",
            "shadow spider,skeleton,skeleton mage,fire giant"),
    ASGARNIAN_ICE_DUNGEON(LocationCategory.DUNGEONS, 32590, 33870, "A moderately large dungeon in Asgarnia.",
            "mugger,pirate,hobgoblin,ice giant,ice warrior,skeletal wyvern"),
    KRAKEN_COVE(LocationCategory.DUNGEONS, 32600, 33880, "A dungeon located south of the Piscatoris Fishing Colony.",
            "waterfiend,cave kraken,kraken"),
    CATACOMBS(LocationCategory.DUNGEONS, 32610, 33890, "A massive dungeon located beneath Great Kourend.",
            "abyssal demon,black demon,greater demon,greater nechryael,lesser demon,bronze dragon,brutal black dragon," +
                    "brutal blue dragon,brutal red dragon,fire giant,hellhound,iron dragon,steel dragon,ankou,deviant spectre," +
                    "ghost,hill giant,magic axe,moss giant,mutated bloodveld,possessed pickaxe,shade,skeleton,twisted banshee," +
                    "cyclops,dagannoth,dust devil,king sand crab,warped jelly"),
    STRONGHOLD_SLAYER_CAVE(LocationCategory.DUNGEONS, 32620, 33900, "A dungeon located beneath the Tree Gnome Stronghold.",
            "abberant spectre,ankou,bloodveld,fire giant,hellhound"),
    /**
     * The detailed id 19411 lies below NEX's 19424, and the compact id 19421 is the detailed id
     * plus ten. Because split does not trim, the entry written after ", " is " skeleton thug",
     * with its leading space.
     */
    ANCIENT_CAVERN(LocationCategory.DUNGEONS, 19411, 19421, "Reached from the whirlpool near Otto Godblessed's house.",
            "waterfiend,confused barbarian,lost barbarian,skeleton brute,skeleton heavy, skeleton thug," +
                    "skeleton warlord,skeleton hero,angry barbarian spirit,berserk barbarian spirit," +
                    "brutal green dragon,mithril dragon"),

    /**
     * The WILDERNESS ids are not one run. ZULRAH, SLAYER_CAVE and CORPOREAL_BEAST use detailed ids
     * 34380, 34360 and 34400, each with a compact id ten above it. From MAGE_BANK onward the ids
     * return to the main sequences, at detailed 32120 and compact 33910.
     */
    ZULRAH(LocationCategory.WILDERNESS, 34380, 34390, "Run north-east for the cave of the green hooded serpent.",
            "serpentine helm,magma helm,tanzanite helm,magic fang"),
    SLAYER_CAVE(LocationCategory.WILDERNESS, 34360, 34370, "An underground cave filled with ferocious monsters.",
            "black dragon,lesser demon,ankou,ice giant,green dragon,hellhound,greater demon,larrans key"),
    CORPOREAL_BEAST(LocationCategory.WILDERNESS, 34400, 34410, "Run east towards the cave of the supernatural beast.",
            "elysian spirit shield,arcane,spectral"),
    MAGE_BANK(LocationCategory.WILDERNESS, 32120, 33910, "A safe haven in the depths of the Wilderness.",
            "mb"),
    CHAOS_TEMPLE(LocationCategory.WILDERNESS, 32130, 33920, "A temple of Zamorak located around level 11 Wilderness.",
            "chaos,zamorak mage"),
    GRAVEYARD_OF_SHADOWS(LocationCategory.WILDERNESS, 32140, 33930, "Known as Carrallangar, located at level 19 Wilderness.",
            "zombie"),
    CHINCHOMPA_HILL(LocationCategory.WILDERNESS, 32150, 33940, "Near the Revenant cave at level 34 Wilderness.",
            "chins"),
    REVENANTS(LocationCategory.WILDERNESS, 32160, 33950, "Closest teleport to the cave at level 39 Wilderness.",
            "revs,revenants"),
    FOUNTAIN_OF_RUNE(LocationCategory.WILDERNESS, 32170, 33960, "Within the ruined fortress at level 47 Wilderness.",
            null),
    ICE_PLATEAU(LocationCategory.WILDERNESS, 32180, 33970, "Also known as Ghorrock, located at level 45 Wilderness.",
            "ice warrior"),
    DEMONIC_RUINS(LocationCategory.WILDERNESS, 32190, 33980, "Annakarl, a desecrated temple at level 46 Wilderness.",
            "gdz"),
    WILDERNESS_OBELISK(LocationCategory.WILDERNESS, 32200, 33990, "Dangerous, deepest obelisk teleport at level 50 Wilderness.",
            "52s,50s"),
    DUEL_ARENA(LocationCategory.MINIGAMES, 32210, 34000, "An arena built in Second Age in the Kharidian Empire.",
            "stake,gamble"),
    BARROWS(LocationCategory.MINIGAMES, 32220, 34010, "The entombed brothers who died during the Third Age.",
            "dharok,ahrim,karil,verac"),
    /**
     * DICING_AREA and FLOWER_POKER_AREA carry identical keywords, and "gwd" appears for both NEX
     * and GODWARS, so one keyword can belong to several constants.
     */
    DICING_AREA(LocationCategory.MINIGAMES, 32230, 34020, "An area with your favorite dice rollers.",
            "fp,dice,gamble"),
    FLOWER_POKER_AREA(LocationCategory.MINIGAMES, 32240, 34030, "A posy of flowers that can earn you or lose you a fortune.",
            "fp,dice,gamble"),
    CASTLE_WARS(LocationCategory.MINIGAMES, 32250, 34040, "Where the rivalry between Saradomin and Zamorak started.",
            null),
    FISHING_GUILD(LocationCategory.SKILLING, 32260, 34050, "Sharks, monkfishes, swordfishes, lobsters & more.",
            "fishing,monkfish,swordfish,lobster,salmon,herring,shrimp"),
    BARBARIAN_FISHING(LocationCategory.SKILLING, 32270, 34060, "Spot to fish anglerfishes and lobsters.",
            "anglerfish,lobster,fishing"),
    GNOME_STRONGHOLD_AGILITY_COURSE(LocationCategory.SKILLING, 32280, 34070, "Obstacles for your initial agility training.",
            "agility"),
    CRAFTING_GUILD(LocationCategory.SKILLING, 32290, 34080, "Smelt bars, mine clay, silver and gold rocks.",
            "bar,clay,silver ore,gold ore,mine,mining"),
    RUNE_ESSENCE(LocationCategory.SKILLING, 32300, 34090, "You can mine rune essence here.",
            "rune essence,mining,mine"),
    MINING_GUILD(LocationCategory.SKILLING, 32310, 34100, "Coal, tin, iron, mithril, adamantite, rune and amethyst rocks.",
            "mining,mine,tin,copper,iron,mithril,adamantite,rune,amethyst"),
    DENSE_RUNESTONE(LocationCategory.SKILLING, 32320, 34110, "You can mine dense runestone here.",
            "mine,mining,dense runestone"),
    VARROCK_OAKS(LocationCategory.SKILLING, 32330, 34120, "You can woodcut normal and oak trees here.",
            "woodcutting,wc,oak tree"),
    DRAYNOR_WILLOW(LocationCategory.SKILLING, 32340, 34130, "Spot to woodcut normal, oak and willow trees.",
            "woodcutting,wc,oak tree,willow tree"),
    /**
     * CAMELOT_MAPLE and MAGIC_TREES take detailed ids 34340 and 34350, outside the 32xxx run.
     * Their compact ids 34140 and 34150 still continue the sequence after DRAYNOR_WILLOW's 34130,
     * and EDGEVILLE then resumes the detailed run at 32350.
     */
    CAMELOT_MAPLE(LocationCategory.SKILLING, 34340, 34140, "Spot to woodcut normal, oak, maple and yew trees.",
            "woodcutting,wc,oak tree,maple tree,yew tree"),
    MAGIC_TREES(LocationCategory.SKILLING, 34350, 34150, "Spot to woodcut normal, oak, and magic trees.",
            "woodcutting,wc,oak tree,magic tree"),
    /**
     * Every CITIES constant passes null keywords, so none of them has a keywords array.
     */
    EDGEVILLE(LocationCategory.CITIES, 32350, 34160, "Formerly an abandoned area known as the Ghost Town.",
            null),
    DRAYNOR(LocationCategory.CITIES, 32360, 34170, "The village that's terrorised by the vampyre Count Draynor.",
            null),
    AL_KHARID(LocationCategory.CITIES, 32370, 34180, "A city ruled by the Emir in the north of the Kharidian Desert.",
            null),
    YANILLE(LocationCategory.CITIES, 32380, 34190, "Beset by ogres from the south, heavily defended by guards.",
            null),
    VARROCK(LocationCategory.CITIES, 32390, 34200, "Known as Avarrocka in barbarian speech.",
            null),
    LUMBRIDGE(LocationCategory.CITIES, 32400, 34210, "A duchy ruled by Duke Horacio, as part of Misthalin.",
            null),
    FALADOR(LocationCategory.CITIES, 32410, 34220, "Base of operations for the White and Temple Knights.",
            null),
    CAMELOT(LocationCategory.CITIES, 32420, 34230, "Home to King Arthur and his Knights of the Round Table.",
            null),
    ARDOUGNE(LocationCategory.CITIES, 32430, 34240, "The capital of the Kingdom of Kandarin.",
            null),
    WATCH_TOWER(LocationCategory.CITIES, 32440, 34250, "Fortified defensive structure situated on the wall of Yanille.",
            null),
    TROLLHEIM(LocationCategory.CITIES, 32450, 34260, "The mountain right next to the Troll Stronghold",
            null),
    APE_ATOLL(LocationCategory.CITIES, 32460, 34270, "Inhabited by only monkeys, ruled over by King Awowogei.",
            null),
    SPONSOR_DONATOR("Island @red@(premium+)", LocationCategory.SPONSORS, 32480, 34280, "Home area for the premium. Woodcut, fish, mine or chill.",
            "fish,mine,mining,fishing,woodcutting"),
    SPONSOR_DONATOR_ISLAND("Island Teleports @red@(premium+)", LocationCategory.SPONSORS, 32490, 34290, "Wilderness obelisk, zulrah, wyvern and corporeal teleports.",
            null),
    SPONSOR_PVM_DONATOR_ISLAND("PvM Island @red@(premium+)", LocationCategory.SPONSORS, 32500, 34300, "Kraken, DKs, Fanatic, Vorkath, Callisto, Venenatis & Ve'tion.",
            "kraken,dagannoth,dagannoth kings,rex,prime,supreme,giant mole,chaos fanatic,vorkath,callisto,venenatis,ve'tion"),
    SPONSOR_MINING_GUILD("Mining Guild @red@(premium+)", LocationCategory.SPONSORS, 32510, 34310, "Coal, tin, iron, mithril, adamantite, rune and amethyst rocks.",
            "mining,mine,tin,copper,iron,mithril,adamantite,rune,amethyst"),
    ;

    /**
     * backgroundId, titleId and favoriteButtonId are always detailedId plus one, two and three;
     * the favourite button's icon is detailedId plus five. compactId is set per constant and is not
     * derived from detailedId.
     */
    public final int detailedId, backgroundId, titleId, favoriteButtonId, compactId;
    public final String description;
    public final LocationCategory category;
    public final String displayName;
    public final String lookupName;
    /**
     * This is null when the constant passed null. Otherwise it holds one element per
     * comma-separated piece, in written order, untrimmed and with repeats kept.
     */
    public final String[] keywords;

    /**
     * Delegates with a null display name, which makes the long constructor derive displayName from
     * the constant name.
     */
    Location(LocationCategory category, int baseId, int altId, String description, String keywords) {
        this(null, category, baseId, altId, description, keywords);
    }

    /**
     * Enum constructors run once per constant during class initialisation, in declaration order.
     * baseId becomes detailedId and altId becomes compactId unchanged.
     */
    Location(String displayName, LocationCategory category, int baseId, int altId, String description, String keywords) {
        this.detailedId = baseId;
        // For example, NEX has detailedId 19424, so backgroundId is 19425, titleId is 19426 and
        // favoriteButtonId is 19427. The shown base ids are at least ten apart, so these blocks
        // never overlap.
        this.backgroundId = baseId + 1;
        this.titleId = baseId + 2;
        this.favoriteButtonId = baseId + 3;
        this.description = description;
        // String.split takes its argument as a regular expression, and a plain comma matches
        // literally. Trailing empty pieces are dropped, so a string ending in a comma yields no
        // empty last element.
        this.keywords = keywords == null ? null : keywords.split(",");
        this.category = category;
        // name() already works here because Enum's own constructor stores the constant name before
        // this body runs.
        this.displayName = displayName == null ? StringUtil.formatName(name()) : displayName;
        // The test reads the parameter, not the field, because the field is already non-null at
        // this point. Both branches give formatName(name()): with no name supplied it copies the
        // value just computed, and with one supplied it formats the constant name directly. For
        // SPONSOR_DONATOR the displayName field holds "Island @red@(premium+)", while lookupName
        // is formatName("SPONSOR_DONATOR").
        this.lookupName = displayName == null ? this.displayName : StringUtil.formatName(name());
        this.compactId = altId;
    }

}
