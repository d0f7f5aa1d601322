/*
 * Runs a teleport destination browser from static state: the favorites set, the current category,
 * the search text and a detailed or compact row mode. Server messages, button clicks and typed
 * keys all end in showCategory or populateSearchResults, which fill the list widget 31692 with
 * each destination's row widget, stack rows vertically, and store the view in varp 1969.
 * buildCategories must run first for ordinary categories to have entries; saveFavorites replaces
 * the favorites entry with a sorted copy of the set.
 */
package render;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TeleportMenu {
	private static final LocationCategory[] categories = LocationCategory.values();

	private static final Location[] destinations = Location.values();
	/**
	 * Maps each category to its CategoryLayout; categories with no destinations have no entry.
	 */
	private static final Map categoryLists = new EnumMap<>(LocationCategory.class);

	private static final Set favorites = EnumSet.noneOf(Location.class);
	/**
	 * True shows each destination's detailed row widget, false its compact one.
	 */
	private static boolean showDetails = true;
	private static LocationCategory currentCategory = LocationCategory.FAVORITES;
	private static String searchText = "";

	/**
	 * Groups destinations by category in enum order, so each list keeps the declaration order of
	 * its members.
	 */
	public static void buildCategories() {
		Map byCategory = new EnumMap<>(LocationCategory.class);
		for(Location destination : Location.values()) {
			List list;
			if ((list = (List)byCategory.get(destination.category)) == null) {
				byCategory.put(destination.category, list = new ArrayList<>());
			}

			list.add(destination);
		}

		for (Map.Entry entry : (Set<Map.Entry>) byCategory.entrySet()) {
			categoryLists.put(entry.getKey(), new CategoryLayout((Location[]) ((List)entry.getValue()).toArray(new Location[0])));
		}

	}

	// 0: button click, 1: full favorites list, 4: favorite removed, 5: favorite added
	public static void handleAction(Buffer buffer) {
		int action;
		switch(action = buffer.readByte()) {
		case 0:
			handleButtonClick(buffer.readInt());
			break;
		case 1:
			// Full list: the favorites entry is removed and rebuilt below; a flag byte of 1 turns
			// on compact rows.
			TeleportMenu.favorites.clear();
			categoryLists.remove(LocationCategory.FAVORITES);
			showDetails = buffer.readByte() != 1;
			int count;
			int[] favoriteIds = new int[count = buffer.readByte()];

			for(int index = 0; index < count; ++index) {
				favoriteIds[index] = buffer.readInt();
			}

			// Every destination's button is updated, marked on only when its id is in the received
			// list, so no stale marks remain.
			for(Location destination : TeleportMenu.destinations) {
				boolean added = false;

				for(int id : favoriteIds) {
					if (destination.favoriteButtonId == id) {
						if (TeleportMenu.favorites.add(destination)) {
							added = true;
							updateFavoriteButton(destination, true);
						}
						break;
					}
				}

				if (!added) {
					updateFavoriteButton(destination, false);
				}
			}

			// Runs even with no favorites, leaving an empty layout that shows the no-favorites
			// message.
			saveFavorites();
			break;
		case 4:
		case 5:
			// Only the first destination with this button id is touched; an unknown id, or adding
			// an existing favorite, changes nothing and skips saving.
			int buttonId = buffer.readInt();
			boolean changed = false;
			Location[] candidates;
			int candidateCount = (candidates = TeleportMenu.destinations).length;

			for(int index = 0; index < candidateCount; ++index) {
				Location destination;
				if ((destination = candidates[index]).favoriteButtonId == buttonId) {
					if (action == 4) {
						if (TeleportMenu.favorites.remove(destination)) {
							updateFavoriteButton(destination, false);
							changed = true;
						}
					} else if (TeleportMenu.favorites.add(destination)) {
						updateFavoriteButton(destination, true);
						changed = true;
					}
					break;
				}
			}

			if (changed) {
				saveFavorites();
			}
			break;
		}

		// Runs after every action, including unknown codes.
		updateInfoText();
		updateSearchField();
	}

	/**
	 * Ids outside 1 to 39999 skip the widget check and go straight to handleButtonClick.
	 */
	public static void handleButton(int buttonId) {
		// Only buttons of type 4 or 5 inside interface 31690 are handled
		if (buttonId > 0 && buttonId < 40000) {
			Widget widget;
			if ((widget = Widget.widgets[buttonId]) == null || widget.parentId != 31690 || widget.type != 4 && widget.type != 5) {
				return;
			}
		}

		handleButtonClick(buttonId);
	}

	/**
	 * Text is capped at 40 characters and non-positive characters are ignored; every key refreshes
	 * the list, so emptying the text returns to the current category.
	 */
	public static void handleKey(int ch, int keyCode) {
		// Backspace removes the last character and does nothing on empty text.
		if (keyCode == KeyEvent.VK_BACK_SPACE) {
			if (keyCode == KeyEvent.VK_BACK_SPACE && searchText.length() > 0) {
				searchText = searchText.substring(0, searchText.length() - 1);
			}
		} else if (ch > 0 && searchText.length() < 40) {
			searchText = searchText + (char)ch;
		}

		updateSearchField();
		refreshList();
	}

	/**
	 * The placeholder 31715 shows only while the text is empty; otherwise 31700 shows the text
	 * followed by "*".
	 */
	private static void updateSearchField() {
		Widget.setVisible(31715, searchText.isEmpty());
		Widget.setText(31700, searchText + "*");
		Widget.setVisible(31700, !searchText.isEmpty());
	}

	/**
	 * Button 31694 toggles the row mode; any other id opens the category with that button id, and
	 * an unmatched id does nothing.
	 */
	private static void handleButtonClick(int buttonId) {
		if (buttonId == 31694) {
			showDetails = !showDetails;
			updateInfoText();
			refreshList();
		} else {
			LocationCategory[] all;
			int length = (all = TeleportMenu.categories).length;

			for(int index = 0; index < length; ++index) {
				LocationCategory category;
				if ((category = all[index]).buttonId == buttonId) {
					showCategory(category);
					break;
				}
			}

		}
	}

	private static void refreshList() {
		if (searchText.isEmpty()) {
			showCategory(currentCategory);
		} else {
			populateSearchResults();
		}

	}

	private static void updateInfoText() {
		Widget.widgets[31694].text = showDetails ? "Show less information" : "Show more information";
		Widget.setText(31696, showDetails ? "Show @whi@less@end@ information" : "Show @whi@more@end@ information");
	}

	/**
	 * Called by showCategory, so opening a category discards any search.
	 */
	private static void resetSearch() {
		searchText = "";
		updateSearchField();
		searchResults.clear();
	}

	private static final List searchResults = new ArrayList<>(TeleportMenu.destinations.length);

	private static void populateSearchResults() {
		searchResults.clear();
		Location[] all;
		int length = (all = TeleportMenu.destinations).length;

		for(int index = 0; index < length; ++index) {
			Location destination;
			if (matchesSearch(destination = all[index])) {
				searchResults.add(destination);
			}
		}

		// Results are ordered by lookupName, ignoring case.
		Collections.sort(searchResults, (Location first, Location second) -> {
			return String.CASE_INSENSITIVE_ORDER.compare(first.lookupName, second.lookupName);
		});
		Widget list = Widget.widgets[31692];
		if (searchResults.isEmpty()) {
			showMessage(list, "No destinations were found for the entered keywords.");
		} else {
			// Every row is spaced by the first result's row height: at height 30, three results
			// sit at 2, 32 and 62, giving a content height of 94.
			Widget template = Widget.widgets[showDetails ? ((Location)searchResults.get(0)).detailedId : ((Location)searchResults.get(0)).compactId];
			int[] ids = new int[searchResults.size()];
			int[] ys = new int[searchResults.size()];
			int[] xs = new int[searchResults.size()];
			int y = 2;

			for(int index = 0; index < ids.length; ++index) {
				ids[index] = showDetails ? ((Location)searchResults.get(index)).detailedId : ((Location)searchResults.get(index)).compactId;
				ys[index] = y;
				y += template.height;
			}

			int contentHeight = y + 2;
			int rowHeight = template.height - 1;
			list.childIds = ids;
			list.childY = ys;
			list.childX = xs;
			list.scrollHeight = Math.max(list.height + 1, contentHeight);

			for (Location destination : (List<Location>) searchResults) {
				Widget background = Widget.widgets[destination.backgroundId];
				Widget.widgets[destination.detailedId + 9].height = rowHeight;
				background.height = rowHeight;
				// Search rows prefix the category title, unlike category rows, which show the name
				// only.
				Widget.setText(destination.titleId, destination.category.title + " @gra@/@end@ " + destination.lookupName);
			}
		}

		// 128 marks the search results view instead of a category
		if (Client.instance != null) {
			Client.instance.varps[1969] = 128;
		}

	}

	/**
	 * Scratch lists reused and cleared on every matchesSearch call.
	 */
	private static final List searchTerms = new ArrayList();
	private static final List missingTerms = new ArrayList();

	/**
	 * Splits the normalized search text on spaces, dropping blank words. A term counts when it is
	 * a substring of the normalized name or category title; terms found in neither must all appear
	 * inside some keyword, compared as stored. For "fal bank", a name "falador" covers "fal" and a
	 * keyword "bank" covers the rest. Text of only spaces yields no terms and matches nothing.
	 */
	private static boolean matchesSearch(Location destination) {
		String[] fields = {StringUtil.normalize(destination.lookupName), StringUtil.normalize(destination.category.title)};
		TeleportMenu.searchTerms.clear();
		TeleportMenu.missingTerms.clear();
		String[] words;
		int wordCount = (words = StringUtil.normalize(searchText).split(" ")).length;

		for(int index = 0; index < wordCount; ++index) {
			String word;
			if (!(word = words[index]).trim().isEmpty()) {
				TeleportMenu.searchTerms.add(word);
			}
		}

		int matched = 0;

		for (String term : (List<String>) TeleportMenu.searchTerms) {
			boolean found = false;

			for(int index = 0; index < fields.length; ++index) {
				String field;
				if ((field = fields[index]) != null && field.contains(term)) {
					found = true;
					break;
				}
			}

			if (found) {
				++matched;
				if (matched >= TeleportMenu.searchTerms.size()) {
					return true;
				}
			} else {
				TeleportMenu.missingTerms.add(term);
			}
		}

		// Terms not found in the name or category may still match the keywords
		if (destination.keywords != null) {
			int keywordMatches = 0;

			for (String term : (List<String>) TeleportMenu.missingTerms) {
				boolean found = false;

				for(String keyword : destination.keywords) {
					if (keyword.contains(term)) {
						found = true;
						break;
					}
				}

				if (found) {
					++keywordMatches;
					if (keywordMatches >= TeleportMenu.missingTerms.size()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Both row modes' positions are computed once per layout and cached, so toggling the mode
	 * reuses them; saveFavorites makes a new layout, so a changed favorites list is laid out
	 * again.
	 */
	private static void showCategory(LocationCategory category) {
		resetSearch();
		TeleportMenu.currentCategory = category;
		CategoryLayout layout = (CategoryLayout)categoryLists.get(category);
		Widget list = Widget.widgets[31692];
		if (layout != null && layout.destinations.length > 0) {
			// Row positions are computed once per category and cached
			if (layout.detailedIds == null) {
				// Row heights come from the first destination's widgets; all x offsets stay 0.
				Widget detailed = Widget.widgets[layout.destinations[0].detailedId];
				Widget compact = Widget.widgets[layout.destinations[0].compactId];
				int[] detailedIds = new int[layout.destinations.length];
				int[] detailedYs = new int[layout.destinations.length];
				int[] detailedXs = new int[layout.destinations.length];
				int[] compactIds = new int[layout.destinations.length];
				int[] compactYs = new int[layout.destinations.length];
				int[] compactXs = new int[layout.destinations.length];
				int detailedY = 2;
				int compactY = 2;

				for(int index = 0; index < layout.destinations.length; ++index) {
					detailedIds[index] = layout.destinations[index].detailedId;
					compactIds[index] = layout.destinations[index].compactId;
					detailedYs[index] = detailedY;
					compactYs[index] = compactY;
					detailedY += detailed.height;
					compactY += compact.height;
				}

				layout.detailedHeight = detailedY + 2;
				layout.compactHeight = compactY + 2;
				layout.detailedRowHeight = detailed.height - 1;
				layout.compactRowHeight = compact.height - 1;
				layout.detailedYs = detailedYs;
				layout.compactYs = compactYs;
				layout.detailedIds = detailedIds;
				layout.compactIds = compactIds;
				layout.compactXs = compactXs;
				layout.detailedXs = detailedXs;
			}

			list.childIds = showDetails ? layout.detailedIds : layout.compactIds;
			list.childY = showDetails ? layout.detailedYs : layout.compactYs;
			list.childX = showDetails ? layout.detailedXs : layout.compactXs;
			list.scrollHeight = Math.max(list.height + 1, showDetails ? layout.detailedHeight : layout.compactHeight);
			for(Location destination : layout.destinations) {
				Widget.widgets[destination.backgroundId].height = Widget.widgets[destination.detailedId + 9].height = showDetails ? layout.detailedRowHeight : layout.compactRowHeight;
				Widget.setText(destination.titleId, destination.lookupName);
			}
		} else {
			// A missing or empty layout shows a message, worded for the favorites category or for
			// any other.
			showMessage(list, TeleportMenu.currentCategory == LocationCategory.FAVORITES ? "You haven't favorited any destination." : "There aren't any teleports in this category yet.");
		}

		if (Client.instance != null) {
			Client.instance.varps[1969] = category.ordinal();
		}

	}

	/**
	 * Replaces the list's children with the single message widget at 0,0; childY and childX share
	 * one array.
	 */
	private static void showMessage(Widget list, String message) {
		list.childIds = new int[]{31709};
		list.childY = list.childX = new int[]{0};
		Widget.setText(31701, message);
		list.scrollHeight = list.height + 1;
	}

	/**
	 * Copies sprites from template widgets, the favorite pair at 31711 and 31712 or the other pair
	 * at 31713 and 31714, and sets the button's action text.
	 */
	private static void updateFavoriteButton(Location destination, boolean favorite) {
		Widget icon = Widget.widgets[destination.favoriteButtonId + 2];
		Widget button = Widget.widgets[destination.favoriteButtonId];
		button.sprite = button.altSprite = Widget.widgets[31711 + (favorite ? 0 : 2)].sprite;
		icon.sprite = icon.altSprite = Widget.widgets[31712 + (favorite ? 0 : 2)].sprite;
		button.text = (favorite ? "Remove" : "Add") + "@lre@ " + destination.displayName;
	}

	/**
	 * Sorts a copy of the set by lookupName, ignoring case; when the favorites view is open,
	 * refreshList redraws it unless a search is showing.
	 */
	private static void saveFavorites() {
		Location[] sorted;
		Arrays.sort(sorted = (Location[])favorites.toArray(new Location[0]), (first, second) -> {
			return String.CASE_INSENSITIVE_ORDER.compare(first.lookupName, second.lookupName);
		});
		categoryLists.put(LocationCategory.FAVORITES, new CategoryLayout(sorted));
		if (currentCategory == LocationCategory.FAVORITES) {
			refreshList();
		}

	}
}
