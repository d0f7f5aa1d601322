package render;

import java.util.function.BiConsumer;

/** Special attack bar state and tooltip style toggles */
public final class SpecialAttack {

	/** The special attack widgets */
	private static final int[][] ranges = {
		{12323, 12335},
		{7549, 7561},
		{7524, 7536},
		{7599, 7611},
		{8493, 8505},
		{7499, 7511},
		{7474, 7486},
		{7674, 7686},
		{7574, 7586},
		{7624, 7636},
		{7800, 7812},
		{7699, 7711},
		{7649, 7661}};
	/** The base special attack drain */
	private static int slot = 0;
	private static double damageMultiplier = 1D;
	private static double specialPercent = 0;
	public static int percent = 0;
	/** Whether or not special attack is enabled */
	public static boolean enabled;
	private static boolean highlighted;
	/** The range of the current special attack */
	private static int[] currentRange;
	/** Cached sprite reference */
	private static Sprite cachedSprite = null;
	public static boolean toggleOn = true;
	private static final int[] toggleIds = {626, 627};

	/** Reads the special attack bar update */
	public static void applyUpdate(Buffer buffer) {
		// The slot byte is read before the widget id. If the id is not the first entry of any
		// range, the slot drops back to 0 and the bar is disabled.
		slot = buffer.readUnsignedByte();
		int widgetId = buffer.readInt();
		currentRange = null;
		for(int[] r : ranges) {
			if(r[0] == widgetId) {
				currentRange = r;
				break;
			}
		}
		if(currentRange == null) {
			slot = 0;
		}
		refresh(0);
	}

	/** Refreshes the display state */
	private static void refresh(int setting) {
		// Setting 0 comes from a new bar update and locks every bar's root widget. Setting 1 comes
		// from setSpecial and unlocks the current root. Setting 2 leaves the locks as they are.
		if(setting == 0) {
			for(int[] r : ranges) {
				Widget.widgets[r[0]].locked = true;
			}
		}
		if(currentRange == null) {
			enabled = false;
			return;
		}
		int offset = 0;
		int perc = (int) specialPercent;
		int start = currentRange[1] - 1;
		// Walks the ten icons from currentRange[1] - 1 down to currentRange[1] - 10. Icon i gets
		// transparency 500 when perc / 10 >= i. At 45% perc / 10 is 4, so the icons for i = 1..4
		// are set.
		for(int i = 10; i > 0; i--) {
			Widget icon = Widget.widgets[start - offset++];
			icon.transparency = perc / 10 >= i ? 500 : 0;
		}
		enabled = true;
		Widget orb = Widget.widgets[currentRange[0] + 1];
		if(orb.type == 5) {
			// The first orb sprite seen is kept and shared by every bar.
			if(cachedSprite == null) cachedSprite = orb.sprite;
			// The orb is lit when the drain (slot times multiplier, cut to hundredths) is at most
			// the current percent. Slot 50 with 0.9 gives 45.0, so it lights at 45%.
			setSprite(orb, (int) (slot * damageMultiplier * 100D) / 100D <= specialPercent);
		}
		Widget.setText(currentRange[1], (highlighted ? "@yel@" : "@bla@") + "   Special Attack: " + (int) specialPercent + "%");
		if(setting == 1) {
			Widget.widgets[currentRange[0]].locked = false;
		}
	}

	/** Applies the item damage multiplier */
	public static void applyWeaponModifier(int[] items, int slot) {
		damageMultiplier = 1D;
		if(slot == 12) {
			// Item ids are stored one higher, so 1 is subtracted. Only item 19006 in slot 12
			// changes the multiplier.
			int item = items[slot] - 1;
			if(item == 19006) {
				damageMultiplier = 0.9;
			}
		}
		if(currentRange == null) {
			return;
		}
		refresh(2);
	}

	/** Sets the special attack overlay */
	public static void setSpecial(boolean highlighted, int percent) {
		SpecialAttack.highlighted = highlighted;
		// The percent arrives in hundredths: 4550 becomes 45.5, and percent holds 45.
		SpecialAttack.specialPercent = percent / 100D;
		SpecialAttack.percent = (int) SpecialAttack.specialPercent;
		refresh(1);
	}

	/** Sets the sprite for a special attack orb */
	private static void setSprite(Widget orb, boolean enabled) {
		orb.sprite = enabled ? cachedSprite : orb.altSprite;
	}

	/** Loads the dialogue options */
	public static void openToggleMenu(Buffer buffer, int dialogId) {
		boolean[] states = SpecialAttack.toggleStates();
		OptionDialog.sendToggleOptions(buffer, dialogId, (which, enabled) -> {
			switch(which) {
				case 1:
					SpecialAttack.setToggles(enabled, false);
					break;
			}
			SpecialAttack.refreshToggleLabel();
		}, states);
	}

	/** Refreshes the toggle value */
	static void refreshToggleLabel() {
		boolean[] toggles = SpecialAttack.toggleStates();
		int set = 0;
		// The outer loop runs once. The label reads On if any toggle state is set.
		label:
		for(int bits = 0; bits <= 0; bits++) {
			for(int i = 0; i < toggles.length; i++) {
				if(toggles[i]) {
					set = 1;
					break label;
				}
			}
		}
		MenuTab.setComponentValue(set == 0 ? "@red@Off" : "@gre@On", 577, false);
	}
	/** The display of toggles */
    private static boolean[] toggleStates() {
        return new boolean[]{toggleOn};
    }
    
	/** Toggles the tooltip style widgets */
	public static void setToggles(boolean enabled, boolean noSaved) {
		// When noSaved is set, flags 626 and 627 are cleared and the label refreshed with the new
		// state, and the setting is not written back.
		SpecialAttack.toggleOn = enabled;
		if(noSaved) {
			for(int id : toggleIds) {
				Widget.setFlag(id, false);
			}
			refreshToggleLabel();
		}
		Widget.setFlag(20001, enabled);
		Widget.setFlag(20002, enabled);
		for(int i = 21073; i <= 21125; i++) {
			Widget.setFlag(i, enabled);
		}
		for(int i = 19810; i <= 19880; i++) {
			Widget.setFlag(i, enabled);
		}
		for(int i = 19375; i <= 19379; i++) {
			Widget.setFlag(i, enabled);
		}
		for(int i = 19381; i <= 19385; i++) {
			Widget.setFlag(i, enabled);
		}
		for(int i = 19371; i <= 19373; i++) {
			Widget.setFlag(i, enabled);
		}
		if(!noSaved) {
			Settings.INSTANCE.setBoolean(SettingKey.STYLE_TOOLTIPS, enabled);
		}
	}

}
