/*
 * Three XP drop speed presets. Each has an id and a speed multiplier, and each is exposed through
 * XpDropMode under the XP_DROP_SPEED setting.
 */
package render;

public enum DropStyle implements XpDropMode {
    DEFAULT(1, 1.5F),
    SLOWER(2, 1.0F),
    FASTER(3, 2.0F);

    final float speedMultiplier;
    private final int id;
    private final String label;

    DropStyle(int id, float speedMultiplier) {
        this.id = id;
        this.speedMultiplier = speedMultiplier;
        // toString returns this label, which is built once from the constant's name.
        this.label = StringUtil.formatName(this.name());
    }

    @Override
    public final int getId() {
        return this.id;
    }

    @Override
    public final int getWidgetId() {
        return 22268;
    }

    @Override
    public final SettingKey getSettingKey() {
        return SettingKey.XP_DROP_SPEED;
    }

    @Override
    public final String toString() {
        return this.label;
    }

    /**
     * Makes this preset the active style by storing it in XpDropOverlay's static field, then
     * returns its id.
     */
    @Override
    public final int apply() {
        XpDropOverlay.style = this;
        return this.id;
    }
}
