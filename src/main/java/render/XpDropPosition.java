/*
 * Where the overlay draws xp drops. apply sets its public position field and returns the id saved
 * under XP_DROP_POSITION.
 */
package render;

public enum XpDropPosition implements XpDropMode {
    
    /**
     * LEFT starts lower, at y 23 instead of 5; RIGHT falls through to the default layout, aligned
     * to the right edge.
     */
    LEFT(1),
    MIDDLE(2),
    RIGHT(3);

    final int id;
    private final String label;

    XpDropPosition(int id) {
        this.id = id;
        label = StringUtil.formatName(this.name());
    }

    @Override
    public SettingKey getSettingKey() {
        return SettingKey.XP_DROP_POSITION;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int getWidgetId() {
        // Key into the overlay's dropsByType map.
        return 22262;
    }

    @Override
    public int apply() {
        XpDropOverlay.position = this;
        return id;
    }

    @Override
    public int getId() {
        return id;
    }
}
