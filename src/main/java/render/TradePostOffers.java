/*
 * Keeps the client-side state of a trading post interface and draws it into numbered widgets.
 * handleUpdatePacket parses server packets into four lists: market listings, the player's own
 * offers, history entries and sponsored browse slots. Each list is then redrawn by its update
 * method, which writes names, prices, sprites and visibility. runSearch filters the item table for
 * the active search view, caps the matches and keeps recent and last-selected items per view.
 * Clicks and typed numbers go through handleSearchInput and the click handlers into packets
 * written to a shared Buffer. All state is static, and the pending fields link a click to a later
 * numeric input; reset clears them.
 */
package render;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so every caller shares one set of lists, selections and cached widget
 * layouts.
 */
public final class TradePostOffers {

    /**
     * Sponsored browse slots, replaced as a whole by update type 12; each entry fills one 11-id
     * widget slot in updateBrowseList.
     */
    private static final List<TimedBonus> browseListings = new ArrayList<>();
    /**
     * Per search view, the recent items that are shown. updateRecentResults rebuilds it from
     * recentByView, leaving out the item selected in the view's parent.
     */
    private static final Map<SearchPrompt, List<ItemDefinition>> resultsByView = new EnumMap<>(SearchPrompt.class);
    /**
     * Per search view, up to 7 recently matched items with the newest at the front.
     */
    private static final Map<SearchPrompt, List<ItemDefinition>> recentByView = new EnumMap<>(SearchPrompt.class);
    /**
     * Per search view, the item last chosen by a click or by the single-result shortcut;
     * updateResultHeader draws the header from it.
     */
    private static final Map<SearchPrompt, ItemDefinition> lastSelectedByView = new EnumMap<>(SearchPrompt.class);
    /**
     * Matches of the current search in ascending item-id order, trimmed to at most 100 by
     * runSearch.
     */
    private static final List<ItemDefinition> searchResults = new ArrayList<>(50);

    /**
     * True when bit 0x4 or bit 0x8 is set. loadItemFlags sets 0x4 from file bit 0x1 and 0x8 from
     * file bit 0x4. resetItemFlags sets 0x4 on every item, so after a failed load every non-null
     * item tests as restricted.
     */
    public static boolean isRestricted(ItemDefinition item) {
        return (item.tradeFlags & 0x4) != 0 || (item.tradeFlags & 0x8) != 0;
    }

    /**
     * Tests bit 0x10, which loadItemFlags sets from file bit 0x4 or 0x8, and which the value 20
     * (0x10 | 0x4) given to the two fixed ids also contains.
     */
    public static boolean isHighlighted(ItemDefinition itemDef) {
        if ((itemDef.tradeFlags & 16) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads a short count, then one mask byte per item id starting at 0, and maps file bits onto
     * tradeFlags by OR. For example, mask 0x3 adds 0x4, 0x1 and 0x2, giving 0x7. Mask 0x4 adds
     * only 0x8 and 0x10 and skips the 0x2 that every other entry receives.
     */
    public static void loadItemFlags(ItemDefinition[] definitions) {
        try (MappedFileReader in = new MappedFileReader(new File(MusicPlayer.getCacheDir() + "resources_tp.dat"))) {
            // The count is capped at the array length, so extra bytes in the file are left unread
            // and ids beyond the file keep their current flags.
            for (int id = 0, count = Math.min(in.readShort(), definitions.length); id < count; id++) {
                int mask = in.readByte();
                ItemDefinition itemDef = definitions[id];
                if (itemDef == null) {
                    continue;
                }
                // Bit 0x4 takes priority: any other bits in the same mask are ignored for that
                // item.
                if ((mask & 0x4) != 0) {
                    itemDef.tradeFlags |= 0x8;
                    itemDef.tradeFlags |= 0x10;
                    continue;
                }
                if ((mask & 0x1) != 0) {
                    itemDef.tradeFlags |= 0x4;
                }
                if ((mask & 0x2) != 0) {
                    itemDef.tradeFlags |= 0x1;
                }
                if ((mask & 0x8) != 0) {
                    itemDef.tradeFlags |= 0x10;
                }
                // Every entry that reaches this point gets 0x2, even with a mask of 0.
                itemDef.tradeFlags |= 0x2;
            }
            // The two fixed ids are assigned 20, replacing rather than OR-ing any bits read from
            // the file; this runs only if the whole file was read without an exception.
            final int[] highlighted = new int[]{995, 13204};
            for (int i = 0; i < 2; i++) {
            	ItemDefinition item;
				if ((item = ItemDefinition.getItem(highlighted[i])) != null) {
					item.tradeFlags = 20;
				}
			}
        } catch (Exception ex) {
            resetItemFlags(definitions);
            if (ex instanceof FileNotFoundException) {
                System.out.println("Unable to find tradepost.dat for search view.");
            } else {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Overwrites each non-null definition's flags with 7 (0x1 | 0x2 | 0x4), so isRestricted is
     * true and isHighlighted false for all of them.
     */
    private static void resetItemFlags(ItemDefinition[] definitions) {
        for (ItemDefinition itemDef : definitions) {
            if (itemDef != null) {
                itemDef.tradeFlags = 2 | 4 | 1;
            }
        }
    }

    /**
     * Current search results for other players' offers, replaced by update type 7 and patched in
     * place by types 3 and 4; rows are drawn by updateMarketListings.
     */
    private static final List<MarketOffer> marketListings = new ArrayList<>(20);
    /**
     * The player's own offers, replaced by update type 0, patched by types 3 and 4, and kept
     * sorted by slot in updateMyOffers.
     */
    private static final List<MarketOffer> myOffers = new ArrayList<>(20);
    /**
     * Trade history, replaced by update type 1 and sorted newest first in updateHistory.
     */
    private static final List<HistoryOffer> historyOffers = new ArrayList<>(20);

    /**
     * Once set by any coffer packet, it stops further "waiting to be collected" chat messages
     * until reset.
     */
    private static boolean cofferNotified = false;
    /**
     * Client time of the last unforced trade alert, or -1 for none; update type 20 uses it to hold
     * back repeated alerts within 1500 ms.
     */
    private static long lastAlertTime = -1;

    /**
     * Clears every list, selection and pending input, then puts the placeholder texts back in the
     * offer tabs and the loading panels back in place.
     */
    public static void reset() {
        marketListings.clear();
        historyOffers.clear();
        selectedMyOffer = null;
        myOffers.clear();
        selectedMarketListing = null;
        pendingBuy = null;
        pendingSpawn = null;
        pendingOffer = null;
        setStatusText("");
        cofferNotified = false;
        lastAlertTime = -1;
        setWidgetVisible(OfferTab.ALL_OFFERS, true);
        setWidgetTexts(OfferTab.ALL_OFFERS, "You can search for offers by using the buttons on the bottom-left");
        showMyOffersLoading();
        showPriceLoading();
    }

    /**
     * Maps a clicked market row to a listing and buys from it: rows span 8 ids from 43120, so id
     * 43136 gives index 2. Option 1 asks for Integer.MAX_VALUE, which buySelectedListing clamps to
     * the listing's current count. Options 3, 4 and 5 give 10, 5 and 1. Any other option runs
     * fallback, but the listing stays selected.
     */
    public static void onMarketListingAction(final Buffer buffer, final int widgetId, final int option, final Runnable fallback) {
        if (marketListings == null) {
            return;
        }
        // Integer division truncates toward zero, so ids 43113 to 43119 also give index 0.
        final int index = (widgetId - 43120) / 8;
        if (marketListings.size() > index && index >= 0) {
            selectedMarketListing = marketListings.get(index);
            int amount;
            switch (option) {
                case 1: {
                    amount = Integer.MAX_VALUE;
                    break;
                }
                case 3: {
                    amount = 10;
                    break;
                }
                case 4: {
                    amount = 5;
                    break;
                }
                case 5: {
                    amount = 1;
                    break;
                }
                default: {
                    fallback.run();
                    return;
                }
            }
            buySelectedListing(buffer, amount);
        }
    }

    /**
     * Sends nothing when no listing is selected or the amount is zero or negative; otherwise the
     * amount is capped at the listing's current count before the BUY_ITEM packet is written.
     */
    public static void buySelectedListing(final Buffer buffer, int amount) {
        if (selectedMarketListing != null && amount > 0) {
            if (amount > selectedMarketListing.current) {
                amount = selectedMarketListing.current;
            }
            sendOfferPacket(buffer, MarketAction.BUY_ITEM, selectedMarketListing.key.offerId, selectedMarketListing.itemId, selectedMarketListing.price, amount);
        }
    }

    /**
     * Accepts a formatted name of 1 to 15 characters. It writes opcode 170 and a short
     * placeholder, then a zero byte and the name, and goes back to fill the placeholder with the
     * payload length. An invalid name clears the status line and sends a chat message instead.
     */
    public static void searchPlayerOffers(final Client client, final Buffer buffer, final String input) {
        final String name;
        if (!(name = StringUtil.formatName(input)).isEmpty() && name.length() <= 15) {
            setStatusText("Showing offers of player: @bl0@" + name);
            buffer.writeOpcode(170);
            buffer.writeShort(0);
            final int start = buffer.position;
            buffer.writeByte(0);
            buffer.writeString(name);
            final int end = buffer.position;
            // go back and fill in the payload length
            buffer.position = start - 2;
            // The length counts only the bytes from start to end, the zero byte and the string,
            // and not the short itself.
            buffer.writeShort(end - start);
            // Restores the write position to the end of the payload so later writes append after
            // it and do not overwrite the name.
            buffer.position = end;
            setWidgetVisible(OfferTab.ALL_OFFERS, true);
            setWidgetTexts(OfferTab.ALL_OFFERS, "Finding items sold by:", name);
            return;
        }
        setStatusText("");
        client.sendMessage("The username you entered wasn't valid.", 0, "");
    }

    /**
     * Reuses the view that the last runSearch call stored, so typing refines the search that is
     * already open.
     */
    public static void search(final Client client, final String query) {
        runSearch(client, query, searchMode);
    }

    private static void setStatusText(String text) {
        // Widget 42040 is the status line above the offer lists; reset and the search handlers
        // write here.
        Widget.widgets[42040].text = text;
    }

    /**
     * Shows the header for the view's last-selected item and centres its sprite and name. The
     * name's width is the widest line when wrapped (offset -6) or the full text otherwise. max =
     * (width + 133) / 2, and childX[2..5] = 254 - max + {0, -4, 133, 96}. For a width of 67, max
     * is 100 and the x values are 154, 150, 287 and 250.
     */
    private static void updateResultHeader(SearchPrompt searchPrompt, Widget widget, boolean showRecent) {
        widget.hidden = false;
        ItemDefinition selected;
        boolean hideHeader = (selected = lastSelectedByView.get(searchPrompt)) == null;
        if (selected != null) {
            hideHeader = false;
            ItemDefinition.setItemSprite(Widget.widgets[searchPrompt.type.selectedSlotBase + 3], selected);
            int offset = setSelectedItemName(searchPrompt.type.selectedSlotBase, selected);
            // Gives 31 when the name wrapped onto two lines and 37 otherwise.
            widget.childY[4] = offset + 37;
            final Widget resultWidget = Widget.widgets[searchPrompt.type.selectedSlotBase];
            int max = -1;
            if (offset < 0) {
                int lineWidth = 0;
                // The regex matches a literal backslash followed by n, the two-character break
                // that wrapOrTruncate inserts.
                for (final String s : resultWidget.text.split("\\\\n")) {
                    if ((lineWidth = resultWidget.font.taggedStringWidth(s)) > 0) {
                        if (max < 0) {
                            max = lineWidth;
                        } else if (max < lineWidth) {
                            max = lineWidth;
                        }
                    }
                }
                // If no line has a positive width, max stays -1 until this point, and it becomes 0
                // so the centring below still works.
                if (max < 0) {
                    max = 0;
                }
            } else {
                max = resultWidget.font.taggedStringWidth(resultWidget.text);
            }
            max = (max + 133) / 2;
            for (int i = 0; i < 4; ++i) {
                widget.childX[i + 2] = 254 - max + new int[]{0, -4, 133, 96}[i];
            }
        }
        updateResultPanel(searchPrompt, widget, hideHeader, showRecent);
    }

    /**
     * Sets the hidden flag of every header child except the last two, then fills up to 6
     * recent-item slots from resultsByView when showRecent is true; otherwise all 6 are hidden.
     * The last child moves to y 65 when the header is hidden and to 97 when it is shown.
     */
    private static void updateResultPanel(SearchPrompt searchPrompt, Widget widget, boolean hidden, boolean showRecent) {
        for (int i = 0; i < widget.childIds.length - 2; ++i) {
            Widget.widgets[widget.childIds[i]].hidden = hidden;
        }
        final Widget recent = Widget.widgets[searchPrompt.type.recentContainerId];
        // The base Y values are copied once on the first call and reused, so name offsets are
        // added to the original layout instead of piling up on each redraw.
        if (recentBaseY == null) {
        	recentBaseY = Arrays.copyOf(recent.childY, recent.childIds.length);
        }
        fillResultSlots(showRecent ? resultsByView.get(searchPrompt) : null, recentBaseY, recent, searchPrompt.type.recentSlotBase, 4, 2, 6);
        widget.childY[widget.childIds.length - 1] = 65 + (hidden ? 0 : 32);
    }

    /**
     * The view that is open; handleSearchInput ignores input whose tab type differs from this
     * view's type.
     */
    private static SearchPrompt searchMode = SearchPrompt.SEARCH_FOR_BUY_ITEMS;

    /**
     * Original child Y values of the results container, copied on the first search so each redraw
     * offsets from the untouched layout.
     */
    private static int[] resultBaseY;
    /**
     * Original child Y values of the recent-items container, copied the same way for the same
     * reason.
     */
    private static int[] recentBaseY;

    /**
     * Opens the view's overlay, stores the view and shows the query in the prompt. For a non-empty
     * query it collects matches and sets a status line for no matches or a single match, then
     * records recents. For an empty query it shows recents or a typing hint and clears the input
     * text. Finally it fills up to 100 result slots and sizes the scroll area.
     */
    public static void runSearch(Client client, String query, SearchPrompt searchMode) {
        client.openOverlay(searchMode.type.interfaceId);
        TradePostOffers.searchMode = searchMode;
        Widget.widgets[49472].text = searchMode.prompt + " @blu@" + query + "*";
        searchResults.clear();
        searchResults.addAll(findMatchingItems(searchMode, client, query));
        final Widget status = Widget.widgets[49471];
        final Widget results = Widget.widgets[searchMode.type.headerPanelId];
        if (!query.isEmpty()) {
            status.text = "";
            status.hidden = false;
            results.hidden = true;
            if (searchResults.isEmpty()) {
                status.text = "No matches found.";
                updateResultHeader(searchMode, results, false);
            }
            // Keeps the first 100 matches, which are the lowest item ids because findMatchingItems
            // scans ids in order.
            while (searchResults.size() > 100) {
                searchResults.remove(searchResults.size() - 1);
            }
            if (searchResults.size() > 100) {
                status.text = "Too many matches.";
                updateResultHeader(searchMode, results, false);
                searchResults.clear();
            }
            // A single match lets Enter select it: QUICK_PREVIOUS in handleSearchInput picks
            // searchResults.get(0) when the list has size 1.
            if (searchResults.size() == 1 && searchMode != SearchPrompt.SPAWN_VIEW) {
                status.text = "You can press enter to select this item";
                updateResultPanel(searchMode, results, true, false);
                results.hidden = false;
            }
            updateRecentResults(TradePostOffers.searchMode);
        } else {
            List<ItemDefinition> recent;
            if ((recent = resultsByView.get(searchMode)) != null && !recent.isEmpty()) {
                // Hiding the status here also tells updateResultHeader to show the recent list,
                // because status.hidden is passed as showRecent.
                status.hidden = true;
            } else {
                status.text = "Start typing the name of an item to search for it. ";
                status.hidden = false;
            }
            updateResultHeader(searchMode, results, status.hidden);
            client.inputText = "";
            results.hidden = false;
        }
        final Widget spritesContainer = Widget.widgets[searchMode.type.resultsContainerId];
        // Widget ids per result slot, such as 5 when the container has 500 children.
        final int step = spritesContainer.childIds.length / 100;
        if (resultBaseY == null) {
        	resultBaseY = Arrays.copyOf(spritesContainer.childY, spritesContainer.childIds.length);
        }
        fillResultSlots(searchResults, resultBaseY, spritesContainer, searchMode.type.resultSlotBase, step, 0, 100);
        // Results sit in rows of 3 at 35 px each: 7 results give (6 / 3 + 1) * 35 = 105. With no
        // results, -1 / 3 truncates to 0, giving 35. A container taller than that gets its own
        // height plus 1.
        int scrollHeight = ((searchResults.size() - 1) / 3 + 1) * 35;
        if (spritesContainer.height > scrollHeight) {
            scrollHeight = spritesContainer.height + 1;
        }
        spritesContainer.scrollHeight = scrollHeight;
    }

    /**
     * Moves new matches, in result order, to the front of the view's recent list and skips items
     * already in it. The list is capped at 7 and insertion stops after 7 additions. For example,
     * [A, B] with results [C, A, D] becomes [C, D, A, B]. The shown list is then rebuilt without
     * the item selected in key.parent.
     */
    private static void updateRecentResults(final SearchPrompt key) {
        if (searchResults.isEmpty()) {
            return;
        }
        final ItemDefinition selected = lastSelectedByView.get(key.parent);
        List<ItemDefinition> list;
        if ((list = recentByView.get(key)) == null) {
            list = new ArrayList<ItemDefinition>(10);
            recentByView.put(key, list);
        }
        int added = 0;
        for (final ItemDefinition result : searchResults) {
            if (!list.contains(result)) {
                list.add(added++, result);
                final int size;
                // Dropping the last element keeps the list at 7 while the newest items stay at the
                // front.
                if ((size = list.size()) > 7) {
                    list.remove(size - 1);
                }
                if (added > 6) {
                    break;
                }
            }
        }
        List<ItemDefinition> shown;
        if ((shown = resultsByView.get(key)) == null) {
            shown = new ArrayList<ItemDefinition>(10);
            resultsByView.put(key, shown);
        }
        shown.clear();
        for (final ItemDefinition recentItem : list) {
            if (recentItem != selected) {
                shown.add(recentItem);
            }
        }
    }

    /**
     * Each slot uses 5 widget ids from slotBase: the name at +0, its tooltip widget at +1 and the
     * sprite at +4; offsets 0, 1, 3 and 4 are shown. The name's Y is the base Y plus -6 when
     * wrapped. offset advances by step per slot in the container's child arrays. Slots past the
     * list, or all slots when list is null, are hidden up to count.
     */
    private static void fillResultSlots(final List<ItemDefinition> list, final int[] baseY, final Widget container, int slotBase, final int step, int offset, final int count) {
        int i = 0;
        if (list != null) {
            for (int min = Math.min(count, list.size()); i < min; ++i) {
                final ItemDefinition item = list.get(i);
                ItemDefinition.setItemSprite(Widget.widgets[slotBase + 4], item);
                container.childY[offset + 3] = baseY[offset + 3] + setSelectedItemName(slotBase, item);
                setWidgetsVisible(slotBase, true, 0, 1, 3, 4);
                slotBase += 5;
                offset += step;
            }
        }
        while (i < count) {
            setWidgetsVisible(slotBase, false, 0, 1, 3, 4);
            slotBase += 5;
            ++i;
        }
    }

    private static int setSelectedItemName(final int widgetId, final ItemDefinition item) {
        int offset = 0;
        if (wrapOrTruncate(Widget.widgets[widgetId], item.name)) {
            offset = -6;
        }
        final Widget widget;
        if ((widget = Widget.widgets[widgetId + 1]).type == 0) {
            for (final int childId : widget.childIds) {
                final Widget child;
                String tooltip;
                final int marker = ((tooltip = (child = Widget.widgets[childId]).tooltip) == null) ? -1 : tooltip.indexOf(" @lre@");
                if (marker >= 0 && tooltip != null) {
                    child.tooltip = tooltip.substring(0, marker) + " @lre@" + item.name;
                }
            }
        } else {
            widget.tooltip = "Select @lre@" + item.name;
        }
        return offset;
    }

    /**
     * Adds character widths from index 1, skipping the first character, until the total passes 115
     * px. If the name fits, it is used as is. Otherwise it breaks at the last space seen before
     * the overflow and returns true. Without such a space, characters are kept until a 109 px
     * budget runs out and "..." is appended; this returns false.
     */
    private static boolean wrapOrTruncate(final Widget component, final String name) {
        final int widthLimit = 115;
        int lastSpace;
        int width = lastSpace = 0;
        for (int i = 1; i < name.length(); ++i) {
            final char c = name.charAt(i);
            final int charWidth;
            if (c == ' ') {
                lastSpace = i;
            }
            // Characters that charWidth marks with -1 add nothing and can never stop the loop.
            if ((charWidth = charWidth(component.font, c)) >= 0 && widthLimit < (width += charWidth)) {
                break;
            }
        }
        if (width <= widthLimit) {
            component.text = name;
            return false;
        }
        if (lastSpace > 0) {
            // Only the first overflowing line is broken, so a long second line can still run past
            // 115 px.
            component.text = name.substring(0, lastSpace) + "\\n" + name.substring(lastSpace + 1);
            return true;
        }
        int remaining = widthLimit - 6;
        String text = "";
        for (int j = 0; j < name.length(); ++j) {
            final int charWidth;
            if ((charWidth = charWidth(component.font, name.charAt(j))) >= 0) {
                remaining -= charWidth;
                text += name.charAt(j);
                if (remaining <= 0) {
                    break;
                }
            }
        }
        component.text = text + "...";
        return false;
    }

    private static int charWidth(final BitmapFont bitmapFont, final char c) {
        return (c > '\u00fe' || c < '\0') ? -1 : bitmapFont.advanceWidths[c];
    }

    /**
     * Shows or hides the widgets at baseId plus each offset, such as the 5 sub-widgets of one row.
     */
    private static void setWidgetsVisible(int baseId, final boolean visible, final int... offsets) {
        for (final int offset : offsets) {
            Widget.setVisible(baseId + offset, visible);
        }
    }

    /**
     * Original child Y values of browse container 24572, copied on first use so the per-slot
     * shifts are applied to the original layout.
     */
    private static int[] browseBaseY;

    /**
     * Switches the all-offers tab to its message panel and status line, then writes opcode 171
     * with the item id; this request has no length field.
     */
    private static void showItemOffers(final Buffer buffer, final String name, final int itemId) {
        setWidgetVisible(OfferTab.ALL_OFFERS, true);
        setWidgetTexts(OfferTab.ALL_OFFERS, "Finding all offers of: " + name);
        setStatusText("Showing offers of item: @bl0@" + StringUtil.formatName(name));
        buffer.writeOpcode(171);
        buffer.writeShort(itemId);
    }

    /**
     * History rows span 9 ids from 21354, so id 21372 gives index 2; the click asks for all offers
     * of that row's item.
     */
    public static void selectHistoryOffer(final Buffer buffer, final int widgetId) {
        final int index;
        if ((index = (widgetId - 21354) / 9) >= 0 && index < historyOffers.size()) {
            final HistoryOffer historyOffer = historyOffers.get(index);
            showItemOffers(buffer, ItemDefinition.getItem(historyOffer.itemId).name, historyOffer.itemId);
        }
    }

    /**
     * Turns a widget click or a typed number into a selection and then an action for the open
     * view. Positive input is a widget id mapped to a view mode, index and option. The mode then
     * picks the item from the single match, the recent list or the results. Zero or negative input
     * continues a pending buy or spawn. Returns early when the tab type does not match the open
     * view.
     */
    public static void handleSearchInput(final Client client, final Buffer packet, long input, TradeTab type) {
        if (type != searchMode.type) {
            return;
        }
        int index = -1;
        int option = 0;
        ItemDefinition selected = null;
        OfferViewMode viewMode = null;
        // A positive input is a widget click. Zero or a negative input carries a number typed into
        // an input dialog, negated, and is handled in the switch below.
        if (input > 0L) {
            if (type == TradeTab.OPTIONS) {
                // On the options tab, every five ids form one slot, and the remainder is the
                // option: id 36029 gives index 2 and option 2.
                if (input >= 36017L && input <= 36047L) {
                    index = (int) ((input - 36017L) / 5L);
                    option = (int) (input - (index * 5 + 36017));
                    viewMode = OfferViewMode.CUMULATIVE_VIEW;
                } else if (input >= 19250L && input <= 19254L) {
                    index = 0;
                    option = (int) (input - 19250L);
                    viewMode = OfferViewMode.QUICK_PREVIOUS;
                } else if (input >= 32630L && input <= 33130L) {
                    index = (int) ((input - 32630L) / 5L);
                    option = (int) (input - (index * 5 + 32630));
                    viewMode = OfferViewMode.SEARCH_RESULTS;
                }
            } else if (input == 19090L) {
                index = 0;
                viewMode = OfferViewMode.QUICK_PREVIOUS;
            } else if (input >= 19210L && input <= 19240L) {
                index = (int) ((input - 19210L) / 5L);
                viewMode = OfferViewMode.CUMULATIVE_VIEW;
            } else if (input >= 49481L && input <= 49981L) {
                index = (int) ((input - 49481L) / 5L);
                viewMode = OfferViewMode.SEARCH_RESULTS;
            }
            // An id outside every range leaves viewMode null, so unrelated clicks are ignored
            // here.
            if (viewMode == null || index < 0) {
                return;
            }
            switch (viewMode) {
                // With exactly one match, that match is selected and stored. With no matches, the
                // stored last selection is reused. With several matches, selected stays null and
                // the later action does nothing.
                case QUICK_PREVIOUS: {
                    if (!searchResults.isEmpty()) {
                        if (searchResults.size() == 1) {
                            lastSelectedByView.put(searchMode, selected = searchResults.get(0));
                            break;
                        }
                    } else {
                        selected = lastSelectedByView.get(searchMode);
                        break;
                    }
                    break;
                }
                case CUMULATIVE_VIEW: {
                    final List<ItemDefinition> list;
                    // The index points into the shown recent list, so it depends on the item
                    // excluded by updateRecentResults.
                    if ((list = resultsByView.get(searchMode)) != null && index >= 0 && index < list.size()) {
                        lastSelectedByView.put(searchMode, selected = list.get(index));
                        break;
                    }
                    break;
                }
                case SEARCH_RESULTS: {
                    if (index >= 0 && index < searchResults.size()) {
                        lastSelectedByView.put(searchMode, selected = searchResults.get(index));
                        break;
                    }
                    break;
                }
            }
        }
        switch (searchMode) {
            // A click closes the overlay, starts a new pendingBuy and sends PRICES_PREVIEW with
            // the item id in the amount field. It then asks for an amount. The next typed value
            // sets the amount, and the one after that is the price sent with NEW_BUY_REQUEST.
            case SEARCH_FOR_BUY_ITEMS: {
                client.openOverlay(-1);
                if (input > 0L) {
                    pendingBuy = null;
                    if (selected == null) {
                        return;
                    }
                    pendingBuy = new ItemEntry(selected);
                    sendOfferPacket(packet, MarketAction.PRICES_PREVIEW, 0L, 0, 0L, selected.itemId);
                    client.openInputDialog(1, 9);
                    client.inputPrompt = "How many of " + StringUtil.formatName(selected.name) + " you wish to buy:";
                    return;
                }
                // Restores the typed number, which arrives negated so that it cannot be mistaken
                // for a widget id.
                input = -input;
                if (pendingBuy == null) {
                    return;
                }
                // first input is the amount, the second one the price
                if (pendingBuy.amount == -1L) {
                    // Amounts above the int range are clamped before the cast, so they do not wrap
                    // to a negative value.
                    if (input > Integer.MAX_VALUE) {
                        input = Integer.MAX_VALUE;
                    }
                    pendingBuy.amount = (int) input;
                    client.openInputDialog(1, 8);
                    client.inputPrompt = "Set price of " + pendingBuy.label + " (ea):";
                    return;
                }
                // The price stays a long and is sent as typed, without a cap.
                sendOfferPacket(packet, MarketAction.NEW_BUY_REQUEST, 0L, pendingBuy.id, input, pendingBuy.amount);
                pendingBuy = null;
                break;
            }
            case SEARCH_FOR_PRICE_ITEMS: {
                if (input > 0L && selected != null) {
                    sendOfferPacket(packet, MarketAction.PRICE_CHECK, 0L, selected.itemId, 0L, 0);
                    return;
                }
                break;
            }
            case SEARCH_FOR_FIND_OFFER: {
                if (input > 0L && selected != null) {
                    showItemOffers(packet, selected.name, selected.itemId);
                    return;
                }
                break;
            }
            // Option 3 closes the overlay and asks for an amount, which the next typed value
            // supplies. Options 1, 2 and 4 spawn 5, 10 and 28. Any other option spawns 1, and the
            // overlay stays open in those cases.
            case SPAWN_VIEW: {
                if (input > 0L) {
                    pendingSpawn = null;
                    if (selected == null) {
                        return;
                    }
                    if (option == 3) {
                        client.openOverlay(-1);
                        pendingSpawn = selected;
                        client.openInputDialog(1, 11);
                        client.inputPrompt = "How many of " + StringUtil.formatName(selected.name) + " you wish to spawn:";
                        return;
                    }
                    long amount = 1L;
                    switch (option) {
                        case 1: {
                            amount = 5L;
                            break;
                        }
                        case 2: {
                            amount = 10L;
                            break;
                        }
                        case 4: {
                            amount = 28L;
                            break;
                        }
                    }
                    client.sendCommand(ItemSpawner.buildItemCommand(selected.itemId, (int) Math.min(amount, Integer.MAX_VALUE)));
                    return;
                } else {
                	input = -input;
                	if (pendingSpawn == null) {
                        return;
                    }
                	// Typed amounts above the int range are capped at Integer.MAX_VALUE before the
                	// cast.
                	client.sendCommand(ItemSpawner.buildItemCommand(pendingSpawn.itemId, (int) Math.min(input, Integer.MAX_VALUE)));
                    pendingSpawn = null;
                    return;
                }
            }
        }
    }

    /**
     * Writes opcode 173 and then a fixed 23-byte body: action byte, long key, short item id, long
     * price, int amount. Callers put whatever their action needs into each field.
     */
    private static void sendOfferPacket(final Buffer buffer, final MarketAction priceAction, long key, final int itemId, long price, final int amount) {
        buffer.writeOpcode(173);
        buffer.writeByte(priceAction.code);
        buffer.writeLong(key);
        buffer.writeShort(itemId);
        buffer.writeLong(price);
        buffer.writeInt(amount);
    }

    /**
     * Returns an empty list for empty text. Otherwise it scans every item id and keeps named items
     * where notedTemplateId or notedItemId is not positive, the view's filter accepts the item,
     * and the formatted name contains the formatted query.
     */
    private static List<ItemDefinition> findMatchingItems(final SearchPrompt searchPrompt, final Client client, final String text) {
        final List<ItemDefinition> list = new ArrayList<>(32);
        if (text.isEmpty()) {
            return list;
        }
        final String query = StringUtil.formatName(text);
        for (int i = 0; i < ItemDefinition.itemDefinitions.length; ++i) {
            final ItemDefinition item;
            if ((item = ItemDefinition.getItem(i)).name != null && (item.notedTemplateId <= 0 || item.notedItemId <= 0) && searchPrompt.filter.test(client, item) && StringUtil.formatName(item.name).contains(query)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Shows a message panel when empty. Otherwise it fills up to 100 rows of 8 ids from 43116 with
     * name, quantity and price, and hides the rest. Buy offers show their total and sell offers
     * their current count. Prices of 10,000,000 or more get a short form by integer division:
     * 2,500,000,000 adds "(2B)", and 25,000,000 adds "(25M)".
     */
    private static void updateMarketListings() {
        setWidgetVisible(OfferTab.ALL_OFFERS, marketListings.isEmpty());
        if (marketListings.isEmpty()) {
            setWidgetTexts(OfferTab.ALL_OFFERS, "No matches found, looks like nobody is selling it at the moment");
            return;
        }
        int widgetId = 43116;
        int i = 0;
        if (!marketListings.isEmpty()) {
            // At most 100 rows are drawn, but the full size is passed to updateScrollHeight.
            final int count = ((marketListings.size() < 100) ? marketListings.size() : 100);
            for (; i < count; i++) {
                MarketOffer listing;
                Widget.setText(widgetId + 1, ItemDefinition.getItem((listing = marketListings.get(i)).itemId).name);
                long price;
                Widget.setText(widgetId + 2, StringUtil.formatNumber(listing.key.buying ? (long) listing.total : listing.current) + " x " + StringUtil.formatNumber(listing.price) + ((price = listing.price) < 10000000L ? "" : ((price < 1000000000000L) ? ((price >= 1000000000L) ? (" (@whi@" + StringUtil.formatNumber(price / 1000000000L) + "B@end@)") : (" (@whi@" + StringUtil.formatNumber(price / 1000000L) + "M@end@)")) : (" (@whi@" + StringUtil.formatNumber(price / 1000000000000L) + "T@end@)"))) + " gp");
                ItemDefinition.setItemSpriteById(Widget.widgets[widgetId + 3], listing.itemId);
                setWidgetsVisible(widgetId, true, 1, 2, 3, 4, 7);
                widgetId += 8;
            }
        }
        while (i < 100) {
            setWidgetsVisible(widgetId, false, 1, 2, 3, 4, 7);
            widgetId += 8;
            ++i;
        }
        // Sized from the full list size, even when more than the 100 drawn rows exist.
        OfferTab.ALL_OFFERS.updateScrollHeight(marketListings.size());
    }

    /**
     * Puts one of the tab's two panels into the container: scrollWidgetId when the flag is true
     * and listWidgetId otherwise. Callers pass true to show the message text.
     */
    private static void setWidgetVisible(final OfferTab offerTab, final boolean showMessage) {
        setWidgetSetting(offerTab, showMessage ? offerTab.scrollWidgetId : offerTab.listWidgetId);
    }

    private static void setWidgetSetting(final OfferTab offerTab, final int value) {
        // Replaces the child id at the tab's variant index, which swaps what the container draws
        // in that position.
        Widget.widgets[offerTab.widgetId].childIds[offerTab.variant] = value;
    }

    /**
     * Listing picked in the market list; buySelectedListing buys from it.
     */
    private static MarketOffer selectedMarketListing;
    /**
     * Own offer open in the details panel; onOfferClick acts on it, and updateMyOffers reselects
     * it by key after a refresh.
     */
    private static MarketOffer selectedMyOffer;
    /**
     * Sell offer chosen for advertising; selectBrowseListing sends its id when a free browse slot
     * is clicked.
     */
    private static MarketOffer pendingOffer;
    /**
     * Buy in progress across inputs: created by the item click, then given an amount and finally a
     * price before it is sent.
     */
    private static ItemEntry pendingBuy;
    /**
     * Item waiting for a typed spawn amount after option 3.
     */
    private static ItemDefinition pendingSpawn;

    /**
     * Clears pendingOffer, selects the offer and swaps the price-preview container to the details
     * panel 42316. A name wider than 110 px is split at its last space, and the name moves up 4
     * px. Progress is current/total for buys and (total - current)/total for sells, so a sell with
     * total 10 and current 4 shows 60%.
     */
    private static void showOfferDetails(final MarketOffer selectedMyOffer) {
        TradePostOffers.pendingOffer = null;
        TradePostOffers.selectedMyOffer = selectedMyOffer;
        final OfferTab offerTab;
        Widget.widgets[(offerTab = OfferTab.PRICE_PREVIEW).widgetId].childIds[offerTab.variant] = 42316;
        final String name = ItemDefinition.getItem(selectedMyOffer.itemId).name;
        final Widget widget = Widget.widgets[42317];
        int i = 0;
        if (widget.font.taggedStringWidth(name) <= 110) {
            widget.text = name;
        } else {
            final int lastIndex;
            if ((lastIndex = name.lastIndexOf(" ")) < 0) {
                widget.text = name;
            } else {
                widget.text = name.substring(0, lastIndex) + "\\n" + name.substring(lastIndex + 1);
                i = -4;
            }
        }
        Widget.widgets[42316].childY[1] = i + 16;
        Widget.setText(42341, "(ea): " + StringUtil.formatNumber(selectedMyOffer.price));
        final boolean buying;
        final double progress = ((buying = selectedMyOffer.key.buying) ? (double) selectedMyOffer.current : (selectedMyOffer.total - selectedMyOffer.current)) / selectedMyOffer.total;
        Widget.setText(42319, "Progress: " + StringUtil.formatDecimal(progress * 100.0) + "%");
        Widget.setText(42339, (buying ? "Bought: " : "Sold: ") + StringUtil.formatNumber(buying ? (long) selectedMyOffer.current : (selectedMyOffer.total - selectedMyOffer.current)));
        Widget.setText(42340, "Goal: " + StringUtil.formatNumber(selectedMyOffer.total));
        ItemDefinition.setItemSpriteById(Widget.widgets[42318], selectedMyOffer.itemId);
        Widget.setText(44005, "Manage Offer");
        final String tooltip = buying ? "Claim bought items" : "Advertise";
        Widget.widgets[42328].tooltip = tooltip;
        Widget.setText(42336, tooltip);
    }

    /**
     * Fills the tab's child widgets in order and blanks any left over; the number of strings must
     * not exceed childWidgetIds.
     */
    private static void setWidgetTexts(final OfferTab offerTab, final String... array) {
        int i;
        for (i = 0; i < array.length; ++i) {
            Widget.setText(offerTab.childWidgetIds[i], array[i]);
        }
        while (i < offerTab.childWidgetIds.length) {
            Widget.setText(offerTab.childWidgetIds[i], "");
            ++i;
        }
    }

    /**
     * The first unsigned byte selects the update type. List types read entries until the buffer
     * position reaches end, and the other types read a fixed layout. Unknown types are ignored.
     */
    public static void handleUpdatePacket(final Client client, final Buffer buffer, final int end) {
        final int type;
        switch (type = buffer.readUnsignedByte()) {
            // Price preview: an item id, then prices that each start with a flag byte, where 1
            // means an int follows and anything else means a long. Each price fills a 3-id row
            // from 45993. Up to 999,999 is shown in full; above that it is shown in millions with
            // "M+", so 2,500,000 shows "2M+".
            case 6: {
                final String name = ItemDefinition.getItem(buffer.readUnsignedShort()).name;
                int widgetId = 45993;
                int hidden = 0;
                int count = 0;
                while (buffer.position < end) {
                    final long price = (buffer.readUnsignedByte() == 1) ? buffer.readInt() : buffer.readLong();
                    Widget.setText(widgetId + 1, name);
                    final int priceWidget = widgetId + 2;
                    String priceText;
                    if (price <= 999999L) {
                        priceText = StringUtil.formatNumber(price);
                    } else {
                        priceText = StringUtil.formatNumber(price / 1000000L) + "M+";
                    }
                    Widget.setText(priceWidget, "(ea): " + priceText + " gp");
                    setWidgetsVisible(widgetId, true, 1, 2);
                    widgetId += 3;
                    count++;
                }
                setWidgetVisible(OfferTab.PRICE_PREVIEW, count == 0);
                if (count == 0) {
                    setWidgetTexts(OfferTab.PRICE_PREVIEW, "No other offers found for", name);
                    return;
                }
                // Hides exactly 6 rows past the last one filled, whatever the count.
                while (hidden < 6) {
                    setWidgetsVisible(widgetId, false, 1, 2);
                    widgetId += 3;
                    ++hidden;
                }
                OfferTab.PRICE_PREVIEW.updateScrollHeight(count);
                return;
            }
            case 15: {
                final String label = buffer.readString();
                final String value = buffer.readString();
                setWidgetVisible(OfferTab.ALL_OFFERS, true);
                setWidgetTexts(OfferTab.ALL_OFFERS, "Finding all offers of " + label + ": @bl0@" + value);
                setStatusText("Showing offers of " + label + ": @bl0@" + value);
                return;
            }
            // Browse slots: a cost byte, then an item id sent plus 1, where 0 marks an empty slot.
            // A type code of 100 or more means the price is a long. The tens digit after removing
            // 100 is the offer type, and types 1 and 3 read an int amount. Type code 113 gives
            // type 1, an int amount and a long price.
            case 12: {
                final List<TimedBonus> list = new ArrayList<TimedBonus>();
                while (buffer.position < end) {
                    final int cost = buffer.readUnsignedByte();
                    final int itemId;
                    TimedBonus entry;
                    if ((itemId = buffer.readUnsignedShort() - 1) < 0) {
                        entry = new TimedBonus(-1, -1, -1L, -1L, cost);
                    } else {
                        final int typeCode = buffer.readUnsignedByte();
                        final int offerType = ((typeCode >= 100) ? (typeCode - 100) : typeCode) / 10;
                        final int amount = (offerType != 1 && offerType != 3) ? buffer.readUnsignedByte() : buffer.readInt();
                        final long price = (typeCode >= 100) ? buffer.readLong() : buffer.readInt();
                        final long expiryMinute = buffer.readInt();
                        entry = new TimedBonus(itemId, amount, price, expiryMinute, cost);
                    }
                    list.add(entry);
                }
                browseListings.clear();
                browseListings.addAll(list);
                resetPriceView(true, true);
                return;
            }
            // An empty payload clears the listings; otherwise every entry is read with progress
            // and price and replaces the list.
            case 7: {
                if (buffer.position == end) {
                    marketListings.clear();
                } else {
                    final List<MarketOffer> listings = new ArrayList<MarketOffer>(50);
                    while (buffer.position < end) {
                        listings.add(readOffer(buffer, false, true));
                    }
                    marketListings.clear();
                    if (!listings.isEmpty()) {
                        marketListings.addAll(listings);
                    }
                }
                updateMarketListings();
                return;
            }
            // Own offers are replaced as a whole; the panel swap happens before the redraw.
            case 0: {
                final List<MarketOffer> offers = new ArrayList<MarketOffer>(20);
                while (buffer.position < end) {
                    offers.add(readOffer(buffer, true, true));
                }
                setWidgetVisible(OfferTab.MY_OFFERS, offers.isEmpty());
                myOffers.clear();
                myOffers.addAll(offers);
                updateMyOffers();
                return;
            }
            case 1: {
                final List<HistoryOffer> history = new ArrayList<HistoryOffer>(20);
                while (buffer.position < end) {
                    final int itemId = buffer.readUnsignedShort();
                    final int typeCode = buffer.readUnsignedByte();
                    // Offer types of 5 or more are buys, and subtracting 5 gives the base type
                    // that picks the amount's width.
                    final int offerType = ((typeCode >= 100) ? (typeCode - 100) : typeCode) / 10;
                    final boolean bought = offerType >= 5;
                    final int baseType = bought ? offerType - 5 : offerType;
                    final int amount = (baseType != 1 && baseType != 3) ? buffer.readUnsignedByte() : buffer.readInt();
                    final long price = (typeCode >= 100) ? buffer.readLong() : buffer.readInt();
                    final long time = buffer.readInt();
                    history.add(new HistoryOffer(bought, itemId, amount, price, time));
                }
                historyOffers.clear();
                historyOffers.addAll(history);
                updateHistory();
                return;
            }
            // Type 3 carries only an offer id and a buy flag; type 4 carries a full offer.
            case 3:
            case 4: {
                // 3 removes an offer, 4 updates it
                boolean removeEmpty = type == 3;
                MarketOffer marketOffer = removeEmpty ? null : readOffer(buffer, true, true);
                final TimestampedFlag timestampedFlag;
                if (marketOffer == null) {
                    final long id = buffer.readLong();
                    final boolean buying = buffer.readUnsignedByte() == 1;
                    timestampedFlag = new TimestampedFlag(id, buying);
                } else {
                    timestampedFlag = marketOffer.key;
                }
                // An update to an empty offer is treated as a removal: a sell with current 0, or a
                // buy with both current and total 0.
                if (marketOffer != null && ((!timestampedFlag.buying && marketOffer.current == 0) || (timestampedFlag.buying && marketOffer.current == 0 && marketOffer.total == 0))) {
                    removeEmpty = true;
                    marketOffer = null;
                }
                boolean found = false;
                // Every entry with a matching key is replaced, with null when removing, and the
                // new offer takes over the old slot so the sort order holds.
                for (int j = 0; j < myOffers.size(); ++j) {
                    final MarketOffer existing;
                    if (isSameKey((existing = myOffers.get(j)).key, timestampedFlag)) {
                        if (marketOffer != null) {
                            marketOffer.slot = existing.slot;
                        }
                        myOffers.set(j, marketOffer);
                        found = true;
                    }
                }
                if (found) {
                    if (removeEmpty) {
                        myOffers.removeIf(offer -> offer == null);
                    }
                    updateMyOffers();
                    return;
                }
                // Only keys not found among the player's own offers are looked up here; an offer
                // in neither list is dropped.
                if (marketListings != null) {
                    for (int j = 0; j < marketListings.size(); ++j) {
                        if (isSameKey(marketListings.get(j).key, timestampedFlag)) {
                            marketListings.set(j, marketOffer);
                            found = true;
                        }
                    }
                }
                if (found) {
                    if (removeEmpty) {
                        marketListings.removeIf(offer -> offer == null);
                    }
                    updateMarketListings();
                }
                return;
            }
            // Type 18 carries a long coin count. Type 19 carries a byte where 1 means a refresh is
            // in progress, and it shows 0 coins. Because the flag is set after any coffer packet,
            // only the first one since reset can send the chat notice.
            case 19:
            case 18: {
                final long coins = (type == 19) ? 0L : buffer.readLong();
                final boolean refreshing = type == 19 && buffer.readUnsignedByte() == 1;
                Widget.setText(43999, "Coffer: " + (refreshing ? "Refreshing..." : (StringUtil.formatNumber(coins) + " gp")));
                Widget.setText(19082, "Coffer: @lr2@" + (refreshing ? "Waiting for reponse..." : (formatCoins(coins) + "@end@ gp")));
                if (coins > 0L && !cofferNotified) {
                    client.sendMessage("<col=006400>You have " + StringUtil.formatNumber(coins) + " gp, waiting to be collected.", 0, "");
                }
                cofferNotified = true;
                return;
            }
            case 8: {
                switch (buffer.readUnsignedByte()) {
                    case 1: {
                        TradePostOffers.pendingOffer = null;
                        setWidgetVisible(OfferTab.PRICE_PREVIEW, true);
                        setWidgetTexts(OfferTab.PRICE_PREVIEW, "Loading...");
                        Widget.setText(44005, "Price Preview");
                        return;
                    }
                    case 2: {
                        showMyOffersLoading();
                        return;
                    }
                    case 3: {
                        setWidgetVisible(OfferTab.HISTORY_OFFERS, true);
                        setWidgetTexts(OfferTab.HISTORY_OFFERS, "Your history is being refreshed");
                        return;
                    }
                    case 4: {
                        resetPriceView(false, true);
                        break;
                    }
                }
                return;
            }
            // Recent-trade line: flags, then an offer without a price. Buys show their total, and
            // sells show total minus current, or current when total is not above current. A line
            // wider than 146 px has the item name cut to fit, with "..." appended.
            case 20: {
                final int flags = buffer.readUnsignedByte();
                final MarketOffer offer = readOffer(buffer, true, false);
                String name = "unknown";
                final ItemDefinition item;
                if ((item = ItemDefinition.getItem(offer.itemId)) != null && item.name != null) {
                    name = item.name;
                }
                final String prefix = "Recent: " + (offer.key.buying ? "[@red@b@end@]" : "[@whi@s@end@]") + " @lr2@" + formatCoins(offer.key.buying ? offer.total : ((offer.total <= offer.current) ? offer.current : (offer.total - offer.current))) + "@end@ x @lre@";
                String text = prefix + name;
                final Widget recent = Widget.widgets[19083];
                final int prefixWidth = recent.font.taggedStringWidth(prefix);
                final int nameWidth = recent.font.taggedStringWidth(name);
                // The budget is 146 px less the prefix width and 6 px kept for the ellipsis.
                int remaining = 146 - prefixWidth - 6;
                // shorten the item name so the line fits into 146 pixels
                if (prefixWidth < 146 && prefixWidth + nameWidth > 146 && remaining > 0) {
                    String shortened = "";
                    for (int c = 0; c < name.length(); c++) {
                        remaining -= recent.font.taggedStringWidth(String.valueOf(name.charAt(c)));
                        shortened = shortened + name.charAt(c);
                        if (remaining <= 0) {
                            break;
                        }
                    }
                    text = prefix + shortened + "...";
                }
                // Bit 2 forces a chat message. Nonzero flags without bit 2 never produce one, and
                // zero flags follow the timing rule below.
                final boolean forced = (flags & 2) != 0;
                final boolean noFlags = flags <= 0;
                Widget.setText(19083, text);
                final int current = offer.current;
                final int total = offer.total;
                final boolean finished = offer.key.buying ? (current == total) : (total - current == 0);
                // With zero flags, the message is skipped when an alert was posted within the last
                // 1500 ms and the offer is unfinished. Otherwise it posts and the time is recorded
                // below.
                if (!forced && (!noFlags || (lastAlertTime > 0L && Client.currentTime - lastAlertTime <= 1500L && !finished))) {
                    break;
                }
                if (noFlags) {
                    lastAlertTime = Client.currentTime;
                }
                final String message = offer.key.buying ? (finished ? ("Finished buying " + StringUtil.formatNumber(total) + " x " + name) : ("Bought " + StringUtil.formatNumber(current) + " / " + StringUtil.formatNumber(total) + " " + name)) : (finished ? ("Finished selling " + StringUtil.formatNumber(total) + " x " + name) : ("Sold " + StringUtil.formatNumber(total - current) + " / " + StringUtil.formatNumber(total) + " " + name));
                client.sendMessage("<col=27392>Trading Post: " + message + ".", 0, "");
                break;
            }
            // A byte of 1 shows that a response is awaited; anything else shows none.
            case 21: {
                Widget.setText(19083, (buffer.readUnsignedByte() == 1) ? "Recent: @lr2@Waiting for reponse..." : "Recent: @lr2@none");
                return;
            }
            // Server-requested search: 1, 2 and 3 open the buy, find-offer and price views with an
            // empty query, which shows recents or the typing hint.
            case 14: {
                switch (buffer.readUnsignedByte()) {
                    case 1: {
                        runSearch(client, "", SearchPrompt.SEARCH_FOR_BUY_ITEMS);
                        return;
                    }
                    case 2: {
                        runSearch(client, "", SearchPrompt.SEARCH_FOR_FIND_OFFER);
                        return;
                    }
                    case 3: {
                        runSearch(client, "", SearchPrompt.SEARCH_FOR_PRICE_ITEMS);
                        break;
                    }
                }
                return;
            }
        }
    }

    /**
     * Shows the sponsored-offers panel 24572 and redraws it. When clearSelection is true, it also
     * drops the selected offer and the pending advert.
     */
    private static void resetPriceView(boolean refreshed, final boolean clearSelection) {
        if (clearSelection) {
            selectedMyOffer = null;
            pendingOffer = null;
        }
        setWidgetSetting(OfferTab.PRICE_PREVIEW, 24572);
        Widget.setText(44005, "Sponsored Offers");
        updateBrowseList(refreshed);
    }

    /**
     * Reads a long id, a short item id and a type code. Next come an amount, which is an int for
     * base types 1 and 3 and a byte otherwise, and an optional price, a long when the code is 100
     * or more and an int otherwise. An optional slot byte and progress, an int for base types 2
     * and 3, end the entry. Code 173 gives type 7, a buy with base 2, so a byte amount, a long
     * price and an int progress.
     */
    private static MarketOffer readOffer(final Buffer packet, final boolean readProgress, boolean readPrice) {
        final long id = packet.readLong();
        final int itemId = packet.readUnsignedShort();
        final int typeCode = packet.readUnsignedByte();
        final int offerType = ((typeCode >= 100) ? (typeCode - 100) : typeCode) / 10;
        final boolean buying = offerType >= 5;
        final TimestampedFlag timestampedFlag = new TimestampedFlag(id, buying);
        final int baseType = buying ? (offerType - 5) : offerType;
        final int amount = (baseType != 1 && baseType != 3) ? packet.readUnsignedByte() : packet.readInt();
        long price;
        if (readPrice) {
            price = ((typeCode >= 100) ? packet.readLong() : packet.readInt());
        } else {
            price = -1L;
        }
        int slot = 0;
        int progress = 0;
        if (readProgress) {
            slot = packet.readUnsignedByte();
            progress = ((baseType != 2 && baseType != 3) ? packet.readUnsignedByte() : packet.readInt());
        }
        return new MarketOffer(timestampedFlag, itemId, amount, price, progress, slot);
    }

    /**
     * Fills one 11-id slot per browse entry from 24580, while child Y indexes advance by 8. Active
     * slots show the item, the amount and price, and a countdown built from the expiry minute.
     * Other slots show the cost in M and a Details or Purchase action, depending on whether an
     * advert is pending, and move down 7 px. Labels wider than 125 px shrink the sprite from 32 to
     * 27 and raise it 3 px.
     */
    private static void updateBrowseList(final boolean refreshed) {
        if (browseListings.isEmpty()) {
            showPriceLoading();
            return;
        }
        final int[] childY = Widget.widgets[24572].childY;
        if (browseBaseY == null) {
        	browseBaseY = Arrays.copyOf(childY, childY.length);
        }
        int i = 24580;
        int offset = 1;
        for (int j = 0; j < browseListings.size(); ++j) {
            final TimedBonus listing = browseListings.get(j);
            final Widget widget = Widget.widgets[i + 2];
            String action;
            if (listing.isActive()) {
                action = "Browse";
            } else {
                action = ((pendingOffer == null) ? "Details" : "Purchase");
            }
            Widget.setText(i + 6, action);
            Widget.widgets[i + 3].tooltip = action;
            setWidgetsVisible(i, listing.isActive(), 1, 7, 9);
            setWidgetsVisible(i, !listing.isActive(), 10);
            final int shift = (listing.isActive() ? 0 : 7);
            final int y = browseBaseY[offset + 3] + shift;
            childY[offset + 3] = y;
            childY[offset + 4] = y;
            childY[offset + 6] = browseBaseY[offset + 6] + shift;
            boolean wide = false;
            if (listing.isActive()) {
                // "%ml" followed by the minute is passed to the widget text; an "r" is added only
                // when the list was just refreshed.
                Widget.setText(i + 9, "Time Left: \n%ml" + (refreshed ? "r" : "") + listing.expiryMinute);
                final Widget label = Widget.widgets[i + 1];
                final String text = StringUtil.formatNumber(listing.amount) + " x " + formatCoins(listing.price) + " gp";
                label.text = text;
                wide = (label.font.taggedStringWidth(text) > 125);
            } else {
                Widget.setText(i + 10, listing.cost + "M");
            }
            widget.width = (widget.height = (wide ? 27 : 32));
            ItemDefinition.setItemSpriteById(widget, listing.isActive() ? listing.itemId : 995);
            childY[offset + 1] = browseBaseY[offset + 1] - (wide ? 3 : 0);
            i += 11;
            offset += 8;
        }
        // Records the minute drawn so that refreshBrowseIfStale redraws only when the minute
        // changes.
        lastBrowseMinute = TimeFormatter.currentMinute();
    }
    
    /**
     * Thresholds are strict and the division truncates, so 1,500,000 gives 1M and exactly
     * 1,000,000 gives 1000K.
     */
    private static String formatCoins(long coins) {
        if (coins > 1000000000L) {
            return StringUtil.formatNumber(coins / 1000000000) + "B";
        }
        if (coins > 1000000) {
            return StringUtil.formatNumber(coins / 1000000) + "M";
        }
        if (coins > 1000) {
            return StringUtil.formatNumber(coins / 1000) + "K";
        }
        return StringUtil.formatNumber(coins);
    }

    /**
     * Slots span 11 ids from 24583. A click on an inactive slot with no pending advert only sends
     * help messages.
     */
    public static void selectBrowseListing(final Client client, final Buffer packet, final int widgetId) {
        final int index;
        if ((index = (widgetId - 24583) / 11) >= 0 && index < browseListings.size()) {
            final TimedBonus listing;
            if (!(listing = browseListings.get(index)).isActive() && pendingOffer == null) {
                client.sendMessage("You can advertise here by clicking on 'Manage' at your own offers.", 0, "");
                client.sendMessage("Afterwards simply press on the 'Advertise' button in the management tab.", 0, "");
                return;
            }
            // Active slots send their item id plus 1 and price. Other slots send 0 and the
            // pending sell offer's id, or 0 when there is none or it is a buy offer. The
            // amount is floored at 0.
            sendOfferPacket(packet, MarketAction.SELECT_BOX_OFFER, index, listing.isActive() ? (listing.itemId + 1) : 0, listing.isActive() ? listing.price : ((pendingOffer == null || pendingOffer.key.buying) ? 0L : pendingOffer.key.offerId), Math.max(0, listing.amount));
        }
    }

    private static long lastBrowseMinute = -1L;

    /**
     * Redraws the browse list without the refresh marker once the current minute differs from the
     * last drawn one, and only if there are entries.
     */
    public static void refreshBrowseIfStale() {
        if (!(lastBrowseMinute != TimeFormatter.currentMinute()) || browseListings.isEmpty()) {
            return;
        }
        updateBrowseList(false);
    }

    /**
     * Sorts history newest first by time and fills 9-id rows from 21350 with the bought or sold
     * label, amount and price, the sprite, and a time text starting "%mar". Rows after the last
     * entry are hidden up to row 50.
     */
    private static void updateHistory() {
        setWidgetVisible(OfferTab.HISTORY_OFFERS, historyOffers.isEmpty());
        if (historyOffers.isEmpty()) {
            setWidgetTexts(OfferTab.HISTORY_OFFERS, "You don't have any history yet");
            return;
        }
        Collections.sort(historyOffers, Collections.reverseOrder((first, second) -> Long.compare(first.time, second.time)));
        int i = 21350;
        int j;
        for (j = 0; j < historyOffers.size(); ++j) {
            final HistoryOffer offer = historyOffers.get(j);
            Widget.setText(i + 1, (offer.bought ? ("@red@Bought" + "@end@ " + ItemDefinition.getItem(offer.itemId).name) : "@whi@Sold" + "@end@ " + ItemDefinition.getItem(offer.itemId).name));
            Widget.setText(i + 2, StringUtil.formatNumber(offer.amount) + " x " + StringUtil.formatNumber(offer.price) + " gp");
            ItemDefinition.setItemSpriteById(Widget.widgets[i + 3], offer.itemId);
            Widget.setText(i + 8, "%mar" + offer.time);
            setWidgetsVisible(i, true, 1, 2, 3, 4, 6, 7, 8);
            i += 9;
        }
        while (j < 50) {
            setWidgetsVisible(i, false, 1, 2, 3, 4, 6, 7, 8);
            i += 9;
            ++j;
        }
        OfferTab.HISTORY_OFFERS.updateScrollHeight(historyOffers.size());
    }

    /**
     * Puts the my-offers tab's message panel in place with a refreshing text and resets the title
     * at 44005.
     */
    private static void showMyOffersLoading() {
        setWidgetVisible(OfferTab.MY_OFFERS, true);
        setWidgetTexts(OfferTab.MY_OFFERS, "Your offers is being refreshed");
        Widget.setText(44005, "Price Preview");
    }

    /**
     * Puts the price-preview message panel in place with its hint text and resets the title.
     */
    private static void showPriceLoading() {
        setWidgetVisible(OfferTab.PRICE_PREVIEW, true);
        setWidgetTexts(OfferTab.PRICE_PREVIEW, "Offer an item to see \\nthe prices");
        Widget.setText(44005, "Price Preview");
    }

    /**
     * Ids above 43990 pick an own offer from 8-id rows starting at 44010. Other ids are management
     * buttons, where (widgetId - 42322) / 3 gives the action. Action 2 on a sell offer marks it
     * for advertising and shows the browse slots. Every other action sends opcode 172 with 100 +
     * action for buys, then the offer id and the item id.
     */
    public static void onOfferClick(final Buffer packet, final int widgetId) {
        if (widgetId > 43990) {
            final int index;
            if ((index = (widgetId - 44010) / 8) < myOffers.size()) {
                showOfferDetails(myOffers.get(index));
            }
            return;
        }
        if (selectedMyOffer == null) {
            return;
        }
        final int action = (widgetId - 42322) / 3;
        if (!selectedMyOffer.key.buying && action == 2) {
            pendingOffer = selectedMyOffer;
            resetPriceView(false, false);
            return;
        }
        packet.writeOpcode(172);
        packet.writeByte((selectedMyOffer.key.buying ? 100 : 0) + action);
        packet.writeLong(selectedMyOffer.key.offerId);
        packet.writeShort(selectedMyOffer.itemId);
    }

    /**
     * Sorts own offers by slot and fills up to 50 rows: 8 ids from 44006 for the text and 3 ids
     * from 20890 for the progress bar. Buy labels are red with no progress, yellow while partial
     * and green when done. The bar is cropped to the percentage, so 45% of a 100 px sprite is 45
     * px wide. Afterwards the selected offer is reselected by key, or cleared if it is gone.
     */
    private static void updateMyOffers() {
        setWidgetVisible(OfferTab.MY_OFFERS, myOffers.isEmpty());
        if (myOffers.isEmpty()) {
            if (selectedMyOffer != null) {
                selectedMyOffer = null;
                resetPriceView(false, true);
            }
            setWidgetTexts(OfferTab.MY_OFFERS, "You haven't put up any offers yet.");
            return;
        }
        Collections.sort(myOffers, (first, second) -> Integer.compare(first.slot, second.slot));
        int widgetId = 44006;
        int i = 0;
        int progressId = 20890;
        while (i < Math.min(myOffers.size(), 50)) {
            final MarketOffer marketOffer;
            Widget.setText(widgetId + 1, ((marketOffer = myOffers.get(i)).key.buying ? ((marketOffer.current < marketOffer.total) ? ((marketOffer.current == 0 ? "@red@" : "@yel@") + "Buying" + "@end@ " + ItemDefinition.getItem(marketOffer.itemId).name) : ("@gre@Bought" + "@end@ " + ItemDefinition.getItem(marketOffer.itemId).name)) : ("@whi@Selling" + "@end@ " + ItemDefinition.getItem(marketOffer.itemId).name)));
            Widget.setText(widgetId + 2, StringUtil.formatNumber(marketOffer.key.buying ? ((long) marketOffer.total) : marketOffer.current) + " x " + StringUtil.formatNumber(marketOffer.price) + " gp");
            ItemDefinition.setItemSpriteById(Widget.widgets[widgetId + 3], marketOffer.itemId);
            setWidgetsVisible(widgetId, true, 1, 2, 3, 4, 7);
            final int done = marketOffer.key.buying ? marketOffer.current : (marketOffer.total - marketOffer.current);
            // Truncates, so 1 done out of 1000 gives 0 before the bump below.
            int percent = (int) ((double) done / marketOffer.total * 100.0);
            // any progress shows at least 1%
            if (percent <= 0 && done > 0) {
                percent = 1;
            }
            Widget.setText(progressId + 2, percent + "%");
            Sprite sprite;
            switch (percent) {
                case 100: {
                    sprite = Widget.widgets[20884].sprite;
                    break;
                }
                case 0: {
                    sprite = Sprite.EMPTY;
                    break;
                }
                default: {
                    final Sprite full = Widget.widgets[20883].sprite;
                    final int width = (int) (percent / 100.0 * full.width);
                    sprite = Sprite.resize(full, width, full.height);
                    break;
                }
            }
            Widget.widgets[progressId + 1].sprite = sprite;
            setWidgetsVisible(progressId, true, 0, 1, 2);
            widgetId += 8;
            progressId += 3;
            ++i;
        }
        while (i < 50) {
            setWidgetsVisible(widgetId, false, 1, 2, 3, 4, 7);
            setWidgetsVisible(progressId, false, 0, 1, 2);
            widgetId += 8;
            progressId += 3;
            ++i;
        }
        OfferTab.MY_OFFERS.updateScrollHeight(myOffers.size());
        if (selectedMyOffer != null) {
            boolean found = false;
            for (final MarketOffer offer : myOffers) {
                final MarketOffer selected = selectedMyOffer;
                if (selected == null ? offer == null : (offer != null && isSameKey(selected.key, offer.key))) {
                    showOfferDetails(offer);
                    found = true;
                    break;
                }
            }
            if (!found) {
                selectedMyOffer = null;
                resetPriceView(false, true);
            }
        }
    }

    /**
     * Offers match on both the id and the buy flag.
     */
    private static boolean isSameKey(final TimestampedFlag first, final TimestampedFlag second) {
        return first.offerId == second.offerId && first.buying == second.buying;
    }

}
