/*
 * Whether new xp drops merge into an active pending drop. apply sets the overlay's group and
 * returns the id saved under XP_DROP_GROUP.
 */
package render;

public enum XpDropGroup implements XpDropMode {
    
    /**
     * Even with OFF, a drop still merges into a pending drop that already holds the same skill.
     */
    OFF(1),
    ON(2);

    final int id;
    private final String label;

    XpDropGroup(int id) {
        this.id = id;
        label = StringUtil.formatName(this.name());
    }

    @Override
    public SettingKey getSettingKey() {
        return SettingKey.XP_DROP_GROUP;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int getWidgetId() {
        return 22283;
    }

    @Override
    public int apply() {
        XpDropOverlay.group = this;
        return id;
    }

    @Override
    public int getId() {
        return id;
    }
}
