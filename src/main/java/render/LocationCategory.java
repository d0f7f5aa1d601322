/*
 * Lists the teleport menu categories, each holding a button id, the id after it, a count and a
 * formatted title.
 */
package render;

public enum LocationCategory {
    FAVORITES(31800, 744),
    BOSSES(31810, 20851),
    MONSTERS(31820, 3695),
    DUNGEONS(31830, 23866),
    WILDERNESS(31840, 964),
    MINIGAMES(31850,4716),
    SKILLING(31860,6739),
    CITIES(31870,8007),
    SPONSORS(31880,7775),
    ;

    public final int buttonId, nextId, count;
    /**
     * This initialiser runs before the constructor body; name() is already set by Enum's
     * constructor.
     */
    public final String title = StringUtil.formatName(name());

    /**
     * nextId is always buttonId + 1. For BOSSES that gives 31810 and 31811.
     */
    LocationCategory(int baseId, int count) {
        this.count = count;
        this.buttonId = baseId;
        this.nextId = baseId + 1;
    }

}
