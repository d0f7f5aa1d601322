package render;

/**
 * What the counter row of the XP panel shows: nothing, the total XP, or one skill's XP. The saved
 * id is the position in this list plus one.
 */
public enum XpMode implements XpDropMode {
    OFF(0, "Off"),
    TOTAL_XP(0, "Total XP"),
    ATTACK(0, "Attack"),
    DEFENCE(1, "Defence"),
    STRENGTH(2, "Strength"),
    HITPOINTS(3, "Hitpoints"),
    RANGED(4, "Ranged"),
    PRAYER(5, "Prayer"),
    MAGIC(6, "Magic"),
    COOKING(7, "Cooking"),
    WOODCUTTING(8, "Woodcutting"),
    FLETCHING(9, "Fletching"),
    FISHING(10, "Fishing"),
    FIREMAKING(11, "Firemaking"),
    CRAFTING(12, "Crafting"),
    SMITHING(13, "Smithing"),
    MINING(14, "Mining"),
    HERBLORE(15, "Herblore"),
    AGILITY(16, "Agility"),
    THIEVING(17, "Thieving"),
    SLAYER(18, "Slayer"),
    FARMING(19, "Farming"),
    RUNECRAFTING(20, "Runecrafting"),
    HUNTER(21, "Hunter"),
    CONSTRUCTION(22, "Construction");

    // The skill counted; OFF and TOTAL_XP carry 0 but count no skill.
    final int skillIndex;
    final String label;

    XpMode(int skillIndex, String label) {
        this.skillIndex = skillIndex;
        this.label = label;
    }

    private boolean isSkill() {
        return this != OFF && this != TOTAL_XP;
    }

    Sprite getIcon() {
        return isSkill() ? XpDropOverlay.icons[skillIndex] : XpDropOverlay.singleIcon[0];
    }

    // The XP counted, with thousands separators.
    String getXpText() {
        if (this == OFF) {
            return "";
        }
        return StringUtil.formatNumber(isSkill() ? SkillData.experience[skillIndex] : SkillData.totalXp);
    }

    /**
     * Tooltip of the counter row, below the panel whose inner top-left is (x, y): the XP, and for
     * a skill below level 99 the XP of the next level and what remains to it.
     */
    static void drawCounterTooltip(XpMode mode, int x, int y) {
        String text;
        if (mode.isSkill()) {
            int xp = SkillData.experience[mode.skillIndex];
            int level = levelFor(xp);
            text = mode.label + " XP: " + StringUtil.formatNumber(xp);
            if (level < 99) {
                int next = xpForLevel(level + 1);
                text += "\nNext level at: " + StringUtil.formatNumber(next)
                        + "\nRemaining XP: " + StringUtil.formatNumber(next - xp);
            }
        } else {
            text = "Total XP: " + StringUtil.formatNumber(SkillData.totalXp);
        }
        drawTooltip(text, x, y + XpDropOverlay.getBarOffset());
    }

    // The level reached with xp, 1 to 99.
    static int levelFor(int xp) {
        int level = 1;
        while (level < 99 && xp >= xpForLevel(level + 1)) {
            level++;
        }
        return level;
    }

    // SkillData.levelXpTable starts at level 2.
    static int xpForLevel(int level) {
        return level <= 1 ? 0 : SkillData.levelXpTable[level - 2];
    }

    /**
     * Draws a tooltip of the XP panel with its top at y. At the right-hand position the box is
     * anchored to the panel's right edge so that it stays on screen; x is the panel's inner left.
     */
    static void drawTooltip(String text, int x, int y) {
        boolean right = XpDropOverlay.position == XpDropPosition.RIGHT;
        Tooltip.drawTooltip(Client.fonts[1], right ? Direction.RIGHT_TO_LEFT : Direction.LEFT_TO_RIGHT, true, 14, 5,
                right ? x + XpDropOverlay.getDropWidth() - 10 : x, y, text);
    }

    @Override
    public SettingKey getSettingKey() {
        return SettingKey.XP_DROP_COUNTER;
    }

    @Override
    public int getId() {
        return ordinal() + 1;
    }

    @Override
    public int getWidgetId() {
        return 22274;
    }

    @Override
    public int apply() {
        XpDropOverlay.xpMode = this;
        return getId();
    }

    @Override
    public String toString() {
        return label;
    }
}
