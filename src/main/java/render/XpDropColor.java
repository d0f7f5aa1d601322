/*
 * Selectable xp drop colours, each pairing a stored setting id with an RGB value. apply makes the
 * constant the overlay's colour and returns the id saved under XP_DROP_COLOR.
 */
package render;

public enum XpDropColor implements XpDropMode {

	/**
	 * Ids are not in declaration order; settings are matched by id, never by ordinal.
	 */
	WHITE(1, 16777215),
	LILAC(10, 0xc8c8ff),
	CYAN(2, 0xffff),
	JADE(11, 0xc8ffc8),
	LIME(12, 0x64ff64),
	YELLOW(4, 0xffff40),
	ORANGE(13, 0xff981f),
	BLACK(14, 0x000000);

	final int id;
	private final String label;
	public final int color;

	XpDropColor(int id, int color) {
		this.id = id;
		label = StringUtil.formatName(this.name());
		this.color = color;
	}

	@Override
	public SettingKey getSettingKey() {
		return SettingKey.XP_DROP_COLOR;
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	public int getWidgetId() {
		// Key into the overlay's dropsByType map.
		return 22280;
	}

	@Override
	public int apply() {
		XpDropOverlay.color = this;
		return id;
	}

	@Override
	public int getId() {
		return id;
	}
}
