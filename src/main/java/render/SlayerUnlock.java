package render;

/**
 * <p>Stores information about every Slayer Unlock can be achieved by players.</p>
 */
enum SlayerUnlock {

    SLAYER_UPPITY_DOO("You will now recieve 30% more slayer points per completion of slayer task.", 150, 3687),

    KING_BLACK_BONNET("Learn how to combine a KBD head with your slayer helm to colour it black.", 250, 19639),

    KALPHITE_KHAT("Learn how to combine a Kalphite Queen head with your slayer helm to colour it green.", 250, 19643),

    UNHOLY_HELMET("Learn how to combine an Abyssal Demon head with your slayer helm to colour it red.", 250, 19647),

    /**
     * This constant is in mixed case. toString lowercases everything after the first character, so
     * it still shows as "Slayer task increase".
     */
    Slayer_Task_increase("Increase the slayer task amount for every slayer task. This will be an add-on if used with other extend options.", 150, 1451),

    DARK_MANTLE("Learn how to combine a Dark Claw with your slayer helm to colour it purple.", 250, 21264),

    UNDEAD_HEAD("Learn how to combine a Vorkath's head with your slayer helm to colour it turquoise.", 250, 21888),

    USE_MORE_HEAD("Learn how to combine Hyra's head with your slayer helm to colour it dark-green.", 250, 23073);


    /**
     * <p>{@code String} describing the unlock.</p>
     */
    private final String description;

    /**
     * <p>{@code Integer} representing the Slayer Point cost for the unlock.</p>
     */
    private final int cost;

    /**
     * <p>Stores the Item ID for the unlock.</p>
     */
    final int itemId;

    /**
     * <p>Creates a new {@code SlayerUnlock} with specified information.</p>
     *
     * @param description the description of the unlock
     * @param cost the slayer point cost for the unlock
     * @param itemId the items ID
     */
    SlayerUnlock(String description, int cost, int itemId) {
        this.description = description;
        this.cost = cost;
        this.itemId = itemId;
    }

    /**
     * <p>Returns the name for the specific {@code SlayerUnlock}.</p>
     *
     * @return the unlock name
     */
    @Override
    public final String toString() {
        // Sentence-cases the constant name, so KING_BLACK_BONNET becomes "King black bonnet".
        return super.toString().substring(0, 1) + super.toString().substring(1).toLowerCase().replaceAll("_", " ");
    }

    /**
     * <p>Returns the {@code String} description of the unlock with its point cost.</p>
     *
     * @return the string rep
     */
    public final String describe() {
        // For example, a cost of 150 appends " @red@(150 points)" after the description text.
        return description + " @red@(" + cost + " points)";
    }

}
