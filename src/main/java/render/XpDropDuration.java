/*
 * Selectable xp drop durations with explicit labels. apply makes the constant the overlay's
 * duration and returns the id saved under XP_DROP_DURATION.
 */
package render;

public enum XpDropDuration implements XpDropMode {
    
    PERMANENT(1, -1, "Permanent"),
    ONE_SEC(2, 1, "1 sec"),
    THREE_SECS(3, 3, "3 secs"),
    TEN_SECS(4, 10, "10 secs");

    private final int id;
    private final String label;
    /**
     * The overlay keeps the panel visible while the time since the last drop is within this value.
     */
    final int millis;

    XpDropDuration(int id, int secs, String label) {
        this.id = id;
        this.label = label;
        // A negative value becomes -1, which isPanelShown treats as never expiring; THREE_SECS
        // is 3000.
        this.millis = secs < 0 ? -1 : secs * 1000;
    }

    @Override
    public SettingKey getSettingKey() {
        return SettingKey.XP_DROP_DURATION;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int getWidgetId() {
        // Key into the overlay's dropsByType map, shared by every constant.
        return 22271;
    }

    @Override
    public int apply() {
        XpDropOverlay.duration = this;
        return id;
    }

    @Override
    public int getId() {
        return id;
    }
}
