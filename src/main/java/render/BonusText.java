/*
 * Writes bonus values into the equipment bonus text widgets by replacing the zero placeholder in a
 * label template. A widget id minus 19127 gives the label index, and remapIndex may redirect both
 * that index and the widget written. The magic damage line keeps its raw value in lastValue, so
 * setCombatBonus can redraw it later with a different added delta.
 */
package render;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class BonusText {
	public static final String[] bonusLabels = new String[]{"Stab: +0", "Slash: +0", "Crush: +0", "Magic: +0", "Range: +0", "Stab: +0", "Slash: +0", "Crush: +0", "Magic: +0", "Range: +0", "Melee strength: +0", "Ranged strength: +0", "Magic damage: +0.0%", "Prayer: +0", "Undead: 0%", "Slayer: 0%"};
	/**
	 * Zero keeps the index; 11→13, 13→12 and 12→11 redirect three labels, e.g. widget 19140 writes
	 * the magic damage text to widget 19139.
	 */
	private static final int[] remapIndex = new int[16];
	private static final NumberFormat numberFormat;
	private static int lastValue;

	static {
		remapIndex[11] = 13;
		remapIndex[13] = 12;
		remapIndex[12] = 11;
		numberFormat = new DecimalFormat("#0.0", StringUtil.LOCALE);
		lastValue = 0;
	}

	public static void setBonus(int widgetId, int value) {
		setBonusText(widgetId, value, "", 0.0D);
	}

	/**
	 * Kind 1 scales values of 10 or more down by 10 and shows 20%, smaller positive values 15%.
	 * Example: 20 becomes 2 and shows "20% (all styles)". Kinds 3 and 4 redraw the magic damage
	 * line (widget 19140, remapped to index 12) from lastValue, with delta 2.5 for kind 4.
	 */
	public static void setCombatBonus(int kind, int value) {
		int displayValue;
		switch (kind) {
			case 1: {
				int maxValue = value >= 10 ? 20 : 15;
				if (value >= 10) {
					value /= 10;
				}

				displayValue = value > 0 ? maxValue : 0;
				break;
			}
			case 2:
				displayValue = value > 0 ? 15 : 0;
				break;
			case 3:
			case 4:
				setBonusText(19140, lastValue, "", kind == 4 ? 2.5D : 1.0D);
				return;
			default:
				return;
		}

		setBonusText(19141 + (kind - 1), displayValue, value > 0 ? "% (" + (value == 1 ? "melee" : "all styles") + ")" : "%", 1.0D);
	}

	private static void setBonusText(int widgetId, int value, String suffix, double delta) {
		int index;
		// Only ids 19127..19142 are handled; others change nothing.
		if ((index = widgetId - 19127) >= 0 && index < bonusLabels.length) {
			int remapped;
			if ((remapped = remapIndex[index]) > 0) {
				widgetId = remapped + 19127;
				index = remapped;
			}

			String valueText;
			String placeholder;
			if (index >= 14) {
				valueText = Integer.toString(value);
				placeholder = "0%";
			} else if (index == 12) {
				// Stored without the delta, so a later redraw adds its own delta to the raw value.
				lastValue = value;
				valueText = numberFormat.format(value + delta);
				placeholder = "0.0";
			} else {
				// E.g. -3 shows "-3", 0 shows "+0" and 4 shows "+4".
				valueText = value < 0 ? Integer.toString(value) : "+" + value;
				placeholder = "+0";
			}

			Widget.setWidgetText(widgetId, bonusLabels[index].replace(placeholder, valueText + suffix));
		}
	}
}
