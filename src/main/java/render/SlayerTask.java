package render;

/**
 * <p>Stores information for the available Slayer Tasks.</p>
 */
enum SlayerTask {

    /**
     * The monsters available for the next Slayer Task.
     */
    ANKOU_VERY_MUCH("Ankou", 100, 6784),
    CRAWL_OVER_ME("Crawling Hand", 100, 9081),
    BANSHEE_ME_DIRTY("Banshee", 50, 1648),
    INFERNAL_MY_BODY("Infernal Mage", 100, 8142),
    MORE_BONEs("Skeleton", 125, 3687),
    BISCUITS_PLEASE("Hobgoblin", 100, 11844),
    AXE_IN_THE_HOLE("Magic Axe", 100, 3851),
    LESSER_CHALLENGE("Lesser Demon", 100, 8138),
    WINGS_YUMMY("Giant Bat", 100, 1667),
    BLEED_ME_DRY("Bloodveld", 75, 4141),
    TO_DUST_YOU_SHALL_RETURN("Dust Devil", 100, 4145),
    GET_SMASHED("Gargoyle", 100, 4147),
    NECHS_PLEASE("Nechryael", 100, 4148),
    AUGMENT_MY_ABBIES("Abyssal Demon", 100, 4149),
    TOXIC_VORKATH("Vorkath", 100, 2425),
    WYVER_NOTHER_TWO("Fossil Island Wyvern", 100, 21507);

    /**
     * <p>{@code String} that stores the name of a monster.</p>
     */
    private final String monster;

    /**
     * <p>{@code Integer} representing the Slayer Point cost of a monster.</p>
     */
    private final int slayerPoints;

    /**
     * <p>Stores the NPC ID of a given monster.</p>
     */
    final int npcId;

    /**
     * <p>Creates a new {@code SlayerTask} with the specified information.</p>
     *
     * @param monster     the monster's name
     * @param slayerPoints the slayer point cost of a monster
     * @param npcId  the NPC of the monster
     */
    SlayerTask(String monster, int slayerPoints, int npcId) {
        this.monster = monster;
        this.slayerPoints = slayerPoints;
        this.npcId = npcId;
    }

    /**
     * <p>Returns the name for the specific monster.</p>
     *
     * @return the monsters name
     */
    @Override
    public final String toString() {

        // WYVER_NOTHER_TWO is the one constant whose display text is not derived from its name.
        if (this.equals(WYVER_NOTHER_TWO))
            return "Wyver-nother one";

        // Sentence-cases the constant name, so ANKOU_VERY_MUCH becomes "Ankou very much". Only the
        // first character keeps its case, and underscores become spaces.
        return super.toString().substring(0, 1) + super.toString().substring(1).toLowerCase().replaceAll("_", " ");
    }

    /**
     * <p>Returns the {@code String} description of the task extension and its point cost.</p>
     *
     * @return the string rep
     */
    public final String describe() {
        // Only a name starting with a capital "A" gets "an", so "Infernal Mage" gets "a". The cost
        // follows the @red@ tag inside brackets, e.g. "(100 points)".
        return "Whenever you get " + ((monster.substring(0, 1).equals("A") ? "an " : "a ") + monster) + " task, it will be a bigger task. @red@(" + slayerPoints + " points)";
    }
}
