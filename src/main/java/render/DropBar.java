package render;

/**
 * The XP panel's progress bar: off, or the progress to the next level of the skill of the most
 * recent drop. The ids are the saved setting values.
 */
public enum DropBar implements XpDropMode {
    OFF(1),
    RECENT_SKILL(2);

    final int id;
    private final String label;

    DropBar(int id) {
        this.id = id;
        this.label = StringUtil.formatName(this.name());
    }

    // There is nothing to show until a drop names a skill.
    boolean isEnabled() {
        return this != OFF && XpDropOverlay.lastSkill >= 0;
    }

    // 0 at the start of the current level, 1 at the next; 1 at level 99.
    double getFraction() {
        int xp = SkillData.experience[XpDropOverlay.lastSkill];
        int level = XpMode.levelFor(xp);
        if (level >= 99) {
            return 1;
        }
        int start = XpMode.xpForLevel(level);
        return (double) (xp - start) / (XpMode.xpForLevel(level + 1) - start);
    }

    /**
     * Tooltip of the bar, whose top-left is (x, y): the skill, its level and the progress, and
     * the XP left to the next level.
     */
    static void drawBarTooltip(DropBar bar, int x, int y) {
        int skill = XpDropOverlay.lastSkill;
        int xp = SkillData.experience[skill];
        int level = XpMode.levelFor(xp);
        String text = XpDropOverlay.labels[skill] + " level " + level + ": " + (int) (bar.getFraction() * 100) + "%";
        if (level < 99) {
            text += "\n" + StringUtil.formatNumber(XpMode.xpForLevel(level + 1) - xp) + " XP to level " + (level + 1);
        }
        XpMode.drawTooltip(text, x, y + 8);
    }

    @Override
    public SettingKey getSettingKey() {
        return SettingKey.XP_DROP_PROGRESS;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getWidgetId() {
        return 22277;
    }

    @Override
    public int apply() {
        XpDropOverlay.bar = this;
        return id;
    }

    @Override
    public String toString() {
        return label;
    }
}
