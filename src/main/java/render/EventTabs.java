/*
 * Drives the side menu tabs, the achievement page choice, teleport tooltips, and the events list
 * and its notification filter, all through static state over the global widget array. switchTab
 * hides the open widget of the chosen tab, restyles every tab button, and swaps the component held
 * in slot 3 of widget 638. eventEntries is the shared sorted list that addEvent maintains and that
 * EventListWidget and KothUpdater read. addEvent and showDefault reset both of their timers so
 * each rebuilds on its next update. The filter exists only while the events tab shows its settings
 * view.
 */
package render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** Manages the events tab widgets */
public final class EventTabs {

	/**
	 * This is the last tab that triggered a sidebar refresh. A tab with no component that is not
	 * ACHIEVEMENTS leaves it unchanged.
	 */
	private static MenuTab currentTab = MenuTab.PROFILE;
	/** The event tabs which are enabled */
	private static final Set enabledTabs = EnumSet.noneOf(MenuTab.class);
	/** The list of events */
	static final List eventEntries = new ArrayList<Object>();
	/** The toggle filter */
	private static ToggleFilter filter;
	/** The various quest icons */
	private static final Sprite[] questIcons = new Sprite[4];
	/** The various skill icons */
	private static final Sprite[] skillIcons = new Sprite[3];
	/** Icon lookup ids paired with their teleport button widgets */
	private static final int[][] iconIds = {
		{48000, 48100},
		{12855, 12856},
		{16640, 30000}
	};
	/**
	 * Slots 2, 8 and 9 of this array are overwritten here. It stays null until setIcons runs, and
	 * every writer skips it while it is null.
	 */
	private static Sprite[] tabIcons;
	/**
	 * Widget id of the chosen achievement page: 23040 for daily, 23460 for weekly, and 23560 for
	 * any other page.
	 */
	private static int achievementPage = 23040;

	/** Checks whether or not the achievements page is shown */
	private static boolean isAchievementPageShown() {
		// Only the daily and weekly pages count, so widget 25278 stays hidden on the third page.
		return currentTab == MenuTab.ACHIEVEMENTS && (
			achievementPage == 23040 || achievementPage == 23460
		);
	}
	/** The rows of interface menu buttons */
	private static final int[][] menuRows = {
		{19107}, {19110}, {19113},
	};

	/** Sets the tab icons */
	public static void setIcons(Sprite[] icons) {
		// Quest sprite names are numbered from 1 and skill sprite names from 7.
		for(int i = 0; i < questIcons.length; i++) {
			questIcons[i] = SpriteLoader.load("Gameframe/SIcons/483/QUEST " + (i + 1));
		}
		for(int i = 0; i < skillIcons.length; i++) {
			skillIcons[i] = SpriteLoader.load("Gameframe/SIcons/483/" + (i + 7));
		}
		tabIcons = icons;
	}

	/** Switches to the specified tabs */
	public static void switchTab(Client client, MenuTab tab) {
		// Dropping the filter makes entry clicks do nothing until the settings view is rebuilt.
		filter = null;
		// Tab i owns widgets 25236 + 4i onward: the button, then the open widget, then the closed
		// widget.
		for(int i = 0, frame = 25236; i < 4; i++, frame += 4) {
			Widget.widgets[frame + 1].hidden = i == tab.varpValue;
		}
		// This must run after the open flags change, because refreshTabButtons picks each button
		// sprite from them.
		refreshTabButtons();
		if(tab == MenuTab.EVENTS) {
			// Opening the events tab always starts on the list view.
			setEventsReturn(false);
		}
		if(tabIcons != null) {
			tabIcons[2] = questIcons[tab.index];
		}
		boolean requiresRefresh = false;
		// Both branches mark a refresh. For ACHIEVEMENTS, the page id is then written over slot 3
		// in the block below.
		if(tab.componentId > 0) {
			Widget.widgets[638].childIds[3] = tab.componentId;
			Widget.widgets[25278].hidden = true;
			requiresRefresh = true;
		} else switch(tab) {
			case ACHIEVEMENTS:
				requiresRefresh = true;
				break;
		}
		if(requiresRefresh) {
			Client.sidebarRedraw = true;
			currentTab = tab;
			switch(tab) {
				case ACHIEVEMENTS:
					Widget.widgets[638].childIds[3] = achievementPage;
					Widget.widgets[25278].hidden = !isAchievementPageShown();
					break;
			}
		}
	}

	/** Toggles whether or not the events tab is enabled */
	static void setEventsEnabled(boolean enabled) {
		if(enabled) {
			enabledTabs.add(MenuTab.EVENTS);
		} else {
			enabledTabs.remove(MenuTab.EVENTS);
		}
		// Enabling adds EVENTS to enabledTabs, which switches its button to the 251 sprite set.
		refreshTabButtons();
	}

	/** Refreshes the event tab buttons */
	private static void refreshTabButtons() {
		for(int i = 0, frame = 25236; i < 4; i++, frame += 4) {
			// fromVarpValue may return null, and a null tab counts as not enabled.
			MenuTab tab = MenuTab.fromVarpValue(i);
			Widget button = Widget.widgets[frame];
			Widget open = Widget.widgets[frame + 1];
			Widget closed = Widget.widgets[frame + 2];
			// Enabled tabs take sprites from widgets 251 to 253 and others from 25232 to 25234.
			// The button uses offset 2 when its open widget is hidden (the chosen tab) and 0
			// otherwise; the closed widget always uses offset 1.
			int tabInterface = tab != null && enabledTabs.contains(tab) ? 251 : 25232;
			if(open.hidden) {
				button.sprite = button.altSprite = Widget.widgets[tabInterface + 2].sprite;
			} else {
				button.sprite = button.altSprite = Widget.widgets[tabInterface].sprite;
			}
			closed.sprite = closed.altSprite = Widget.widgets[tabInterface + 1].sprite;
		}
	}

	/** Selects an achievement page */
	public static void selectAchievementPage(String page) {
		Widget.widgets[23044].text = page;
		// Any name other than the two exact strings selects 23560.
		achievementPage = page.equals("Daily Achievements") ? 23040 : page.equals("Weekly Achievements") ? 23460 : 23560;
		Widget.widgets[638].childIds[3] = achievementPage;
		Widget.widgets[25278].hidden = !isAchievementPageShown();
	}

	/** Selects a panel */
	public static void selectPanel(Client client, boolean main) {
		if(tabIcons != null) {
			// main picks sprite widget 287; otherwise 286 is used.
			tabIcons[8] = Widget.widgets[286 + (main ? 1 : 0)].sprite;
		}
		// openWidget may change Client.sideTab, so it is put back afterwards.
		int oldSideTab = Client.sideTab;
		client.openWidget(8, main ? Client.IGNORE_TAB : Client.FRIENDS_TAB);
		Client.sideTab = oldSideTab;
	}

	/** Selects a row */
	public static void selectRow(int row) {
		Widget content = Widget.widgets[19037];
		// The last child slot shows the panel for the row, which is widget 19061 + row.
		content.childIds[content.childIds.length - 1] = row + 19061;
		for(int i = 0; i < 3; i++) {
			// The rows use the child pairs at indices 2-3, 4-5 and 6-7. The middle row takes its
			// sprites from widgets 19058 and 19059, the others from 19055 and 19056. The chosen
			// row gets the second sprite and has its partner hidden.
			int childIndex = 2 + (i << 1);
			Widget a = Widget.widgets[content.childIds[childIndex]];
			Widget b = Widget.widgets[content.childIds[childIndex + 1]];
			int spriteId = 19055 + (i == 1 ? 3 : 0);
			if(i == row) {
				a.sprite = a.altSprite = Widget.widgets[spriteId + 1].sprite;
				b.hidden = true;
			} else {
				a.sprite = a.altSprite = Widget.widgets[spriteId].sprite;
				b.hidden = false;
			}
		}
	}

	/** Switches to the default tabs */
	public static void showDefault(Client client) {
		if(tabIcons != null) {
			tabIcons[9] = Widget.widgets[288].sprite;
		}
		// Saves and restores sideTab around openWidget in the same way as selectPanel.
		int oldSideTab = Client.sideTab;
		client.openWidget(9, 19037);
		Client.sideTab = oldSideTab;
		selectPanel(client, false);
		setEventsEnabled(false);
		switchTab(client, MenuTab.PROFILE);
		selectRow(0);
		// Resetting both timers makes the list and King of the Hill check rebuild on their next
		// update.
		KothUpdater.nextCheck = EventListWidget.nextRefresh = -1L;
	}

	/** Add an event to the events box */
	static void addEvent(EventType type, long startTime, long endTime, String[] details) {
		boolean found = false;
		// Replaces the first entry of the same type in place; when none matches, the new entry is
		// appended.
		for(int i = 0; i < eventEntries.size(); i++) {
			if(Objects.equals(((EventEntry) eventEntries.get(i)).type, type)) {
				eventEntries.set(i, new EventEntry(type, startTime, endTime, details));
				found = true;
				break;
			}
		}
		if(!found) {
			eventEntries.add(new EventEntry(type, startTime, endTime, details));
		}
		// Sorts by EventEntry.compareTo: start time first, with the King of the Hill rule for
		// started entries.
		Collections.sort(eventEntries);
		KothUpdater.nextCheck = EventListWidget.nextRefresh = -1L;
	}

	/** Set the tab displayed in the screen */
	public static void openTab(Client client, MenuTab tab) {
		switchTab(client, tab);
		// Forces the sidebar onto tab 2 and asks for a redraw.
		Client.refreshTabs = true;
		Client.sideTab = 2;
		Client.sidebarRedraw = true;
	}

	/** Flips the events tab between its list and its return view */
	public static void onTabSelected(MenuTab active) {
		switch(active) {
			case EVENTS:
				// When the list view (19491) is showing, this flips to the settings view;
				// otherwise it flips back to the list.
				setEventsReturn(Widget.widgets[MenuTab.EVENTS.componentId].childIds[1] == 19491);
				break;
		}
	}

	/** Sets whether or not the events return button is active */
	private static void setEventsReturn(boolean enabled) {
		// 26400 is the settings scroll whose rows rebuildFilter fills.
		Widget.widgets[MenuTab.EVENTS.componentId].childIds[1] = enabled ? 26400 : 19491;
		Widget.widgets[19496].tooltip = enabled ? "Return" : "Prefs";
		Widget.setText(19498, enabled ? "Return" : "Prefs");
		if(enabled) {
			rebuildFilter();
		}
	}

	/** Handles clicking on an entry */
	public static void onEntryClicked(int index) {
		if(filter == null) {
			return;
		}
		// index is a position in filter.items. Negative or out-of-range values are ignored.
		if(index >= 0 && filter.items.size() > index) {
			SettingKey key = (SettingKey) filter.items.get(index);
			Settings settings = Settings.INSTANCE;
			// Flips the stored flag for the setting key. onChange then rebuilds the rows so the
			// On/Off labels match, and broadcasts tied to that key are removed.
			settings.setBoolean(key, !settings.getBoolean(key, filter.enabled, false));
			filter.onChange.run();
			Broadcasts.removeDisabledEvents(key);
		}
	}

	/** Rebuild the settings filter */
	private static void rebuildFilter() {
		filter = null;
		Widget scroll = Widget.widgets[26400];
		int start = 1;
		int end = scroll.childIds.length;
		// Only notifiable types that have a group are listed, sorted by enum name.
		List<EventType> types = new ArrayList<>();
		for(EventType type : EventType.values()) {
			if(!type.notifiable || type.group == null) {
				continue;
			}
			types.add(type);
		}
		Collections.sort(types, (a, b) -> a.name().compareTo(b.name()));
		Settings settings = Settings.INSTANCE;
		// onChange points back to this method, so each toggle redraws every row from settings.
		filter = new ToggleFilter(EventType.enabled, EventTabs::rebuildFilter);
		int i = start;
		// Child 0 of the scroll is skipped. Filling stops when either the child slots or the types
		// run out.
		for(; i < end && i - start < types.size(); i++) {
			Widget widget = Widget.widgets[scroll.childIds[i]];
			EventType type = types.get(i - start);
			widget.tooltip = "Toggle @lre@" + type.label;
			widget.text = type.label + ": " + (settings.getBoolean(type.group, filter.enabled, false) ? "@gre@On" : "@red@Off");
			filter.items.add(type.group);
			Widget.setFlag(scroll.childIds[i], true);
		}
		int yOffset;
		// Rows are 14 px each plus 14, so 5 rows give 84. scrollHeight is never less than
		// height + 1.
		if((yOffset = i * 14 + 14) < scroll.height) {
			scroll.scrollHeight = scroll.height + 1;
		} else {
			scroll.scrollHeight = yOffset;
		}
		// Child slots without a type are flagged off.
		for(; i < end; i++) {
			Widget.setFlag(scroll.childIds[i], false);
		}
	}

	/** Loads the list of teleport names */
	public static void readTeleportNames(Buffer buffer) {
		// Each name is a presence byte, followed by a string when that byte is nonzero. Absent
		// names stay null.
		String[] names = new String[buffer.readUnsignedByte()];
		for(int i = 0; i < names.length; i++) {
			if(buffer.readUnsignedByte() != 0) {
				names[i] = buffer.readString();
			}
		}
		// When there is no first name, the list becomes just Home, so every menu row hides.
		if(names.length <= 0 || names[0] == null) {
			names = new String[] {"Home"};
		}
		for(int row = 0; row < menuRows.length; row++) {
			int[] ids = menuRows[row];
			for(int i = 0; i < ids.length; i++) {
				int index = row + 1;
				Widget widget = Widget.widgets[ids[i]];
				// Row r takes name r + 1. Name 0 goes only to icon buttons that already have an
				// action.
				if(index < names.length && names[index] != null) {
					widget.hidden = false;
					widget.tooltip = "Cast @gre@" + names[index] + " Teleport";
				} else {
					widget.hidden = true;
				}
			}
		}
		for(int[] ids : iconIds) {
			Widget widget = Widget.widgets[ids[1]];
			// Only icon buttons that already have a tooltip are relabelled with name 0.
			if(widget.tooltip == null) {
				continue;
			}
			widget.tooltip = "Cast @gre@" + names[0] + " Teleport";
		}
	}

	/** Gets an icon */
	public static Sprite getIcon(int skillId) {
		// Matches on the first id of each pair. Unknown ids fall back to the first skill icon.
		for(int i = 0; i < iconIds.length; i++) {
			if(iconIds[i][0] == skillId) {
				return skillIcons[i];
			}
		}
		return skillIcons[0];
	}

	/** Sets a skill icon */
	public static void setSlotIcon(int iconFrame, int rightFrame) {
		// Does nothing until a local player exists.
		if(Client.localPlayer == null) {
			return;
		}
		Client.instance.varps[108] = iconFrame;
		Widget right = Widget.widgets[293];
		if(rightFrame != 0) {
			// Only the low 16 bits of rightFrame give the source widget id.
			Widget source = Widget.widgets[rightFrame & 0xFFFF];
			if(source != null && source.altSprite != null) {
				right.sprite = source.altSprite;
				// Varp 43 is set only when a source sprite is used. Otherwise the widget reverts
				// to its alt sprite.
				Client.instance.varps[43] = 128;
				return;
			}
		}
		right.sprite = right.altSprite;
	}

	/** Attempts to format the specified time */
	static String formatRemaining(long timeTarget, long timeNow) {
		long timeRemaining = timeTarget - timeNow;
		if(timeRemaining <= 0) {
			return "a few seconds";
		}
		// Above 360,000,000 ms (100 hours), the result is whole days; for example, 400,000,000 ms
		// gives 4 days.
		if(timeRemaining > 360000000) {
			int timeInDays = timeRemaining <= 0 ? 0 : (int) (timeRemaining / 86400000);
			return timeInDays + (timeInDays == 1 ? " day" : " days");
		}
		// For example, 7,200,000 ms gives 2 hours, 90,000 ms gives 0 hours and then 1 minute, and
		// 45,000 ms gives 45 seconds.
		int timeInHrs = (int) (timeRemaining / 3600000);
		if(timeInHrs == 1) {
			return timeInHrs + " hour";
		}
		if(timeInHrs == 0) {
			// Below one hour the remaining time fits in an int, so the cast keeps its value.
			int timeInMin = ((int) timeRemaining) / 60000;
			if(timeInMin == 0) {
				int timeInSec = ((int) timeRemaining) / 1000;
				return timeInSec + " seconds";
			}
			if(timeInMin == 1) {
				return timeInMin + " minute";
			}
			return timeInMin + " minutes";
		}
		return timeInHrs + " hours";
	}

}
