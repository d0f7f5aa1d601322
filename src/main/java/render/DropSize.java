package render;

/**
 * XP drop size: the font and icon set the drops are drawn with, the panel width and the spacing
 * of icons and drops. The ids are the saved setting values.
 */
public enum DropSize implements XpDropMode {
    SMALL(1, 110, 14, 12, 0),
    MEDIUM(2, 126, 16, 13, 1),
    // the bold font, which the legacy "bold XP" setting chose
    LARGEST(3, 140, 20, 15, 2);

    final int id;
    // width of the panel
    final int width;
    // step from one icon to the next in a drop, and the gap between two drops
    final int spacing;
    // baseline of the amount below the top of the icons
    final int textOffset;
    // index into Client.fonts: small, regular, bold
    private final int fontIndex;
    private final String label;

    DropSize(int id, int width, int spacing, int textOffset, int fontIndex) {
        this.id = id;
        this.width = width;
        this.spacing = spacing;
        this.textOffset = textOffset;
        this.fontIndex = fontIndex;
        this.label = StringUtil.formatName(this.name());
    }

    // Read when drawing, not in the constructor: the icons are loaded after the enum exists.
    Sprite[] getIcons() {
        switch (this) {
            case SMALL:
                return XpDropOverlay.skillIndexIcons;
            case LARGEST:
                return XpDropOverlay.skillIcons;
            default:
                return XpDropOverlay.icons;
        }
    }

    BitmapFont getFont() {
        return Client.fonts[fontIndex];
    }

    /**
     * Baseline of the counter label in the panel: the counter's icon sits 3 px below the panel
     * top, and the label lines up with it as a drop's amount does with its icons.
     */
    static int counterBaseline() {
        return 3 + XpDropOverlay.size.textOffset;
    }

    @Override
    public SettingKey getSettingKey() {
        return SettingKey.XP_DROP_SIZE;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getWidgetId() {
        return 22265;
    }

    @Override
    public int apply() {
        XpDropOverlay.size = this;
        return id;
    }

    @Override
    public String toString() {
        return label;
    }
}
