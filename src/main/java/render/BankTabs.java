/*
 * Keeps a client-side copy of the bank's tab contents and drives the bank widgets from it. Rows 0
 * to 8 of the item arrays hold the main tab and tabs 1 to 8, and row 9 holds the current search
 * results. readUpdate applies server packets to these rows, then calls compactTabs, updateScroll,
 * updateTotalCount and writeReleaseList so the shown tab, scrollbar, item total and release button
 * follow the data. Searching fills the extra row and points the inventory widget at it, and
 * switchTab leaves that view again. The remaining methods swap the tab strip's widgets by reading
 * and writing client varps, and build the swap and release request packets.
 */
package render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BankTabs {

    /**
     * Stored ids are item id plus one, so 0 marks an empty slot; applySearch looks a stored id up
     * as id - 1.
     */
    private static final int[][] itemIds = new int[10][800];
    private static final int[][] itemAmounts = new int[10][800];
    /**
     * Number of used leading slots per row; the loops over slots stop here rather than at 800.
     */
    private static final int[] tabCounts = new int[10];
    /**
     * 9, the real tab count; this index is also the row that holds search results.
     */
    private static final int tabCount = itemIds.length - 1;
    /**
     * Keyed by stored item id, in the order items were first found across the tabs.
     */
    private static final Map<Integer, SearchEntry> searchResults = new LinkedHashMap<>();
    
    private static String defaultTitle = null;
    /**
     * Non-null exactly while the search view is shown; switchTab and applySearch test it for that.
     */
    private static String title        = null;
    /**
     * The trimmed query as typed; readUpdate re-runs the search with it after slots move.
     */
    private static String query        = null;

    static int currentTab = 0;

    /**
     * With force false, nothing happens when tab is already current. Leaving the search view
     * resets varp 306, clears the prompt and results and restores the saved title.
     */
    private static void switchTab(int tab, boolean force) {
        if (currentTab != tab || force) {
            // Loading first points widget 5382 back at a real row before the search state is
            // cleared.
            loadTab(tab);

            if (title != null) {
            	Client.instance.varps[306] = 0;
                Client.instance.clearPrompt(-1);
                
                searchResults.clear();
                setTitle(defaultTitle);
                
                title = null;
            }

            // The total, scrollbar and tab strip are refreshed only when a switch happened.
            updateTotalCount();
            updateScroll(tab);
            compactTabs();
        }
    }

    /**
     * The widget is given the row arrays themselves, so later setSlot writes to this row show
     * without another load.
     */
    private static void loadTab(int tab) {
        currentTab = tab;

        Widget inv = Widget.widgets[5382];
        inv.itemIds = itemIds[tab];
        inv.itemCounts = itemAmounts[tab];
    }
    
    /**
     * Clears all ten rows, the search row included, then forces tab 0 so the widgets match the
     * empty state.
     */
    public static void reset() {
    	for (int tab = 0; tab < itemIds.length; tab++) {
	        Arrays.fill(itemIds[tab], 0);
	        Arrays.fill(itemAmounts[tab], 0);
    	}
        
        Arrays.fill(tabCounts, 0);

        searchResults.clear();
        switchTab(0, true);
    }

    public static void refresh() {
        switchTab(currentTab, true);
    }

    private static final Sprite[] tabIcons = new Sprite[5];

    /**
     * Loads sprites TAB 0 to TAB 4; updateTabButtons and the empty-tab check use indexes 0 to 4 of
     * this array.
     */
    public static void loadTabSprites() {
        for (int tab = 0; tab < tabIcons.length; tab++) {
            tabIcons[tab] = SpriteLoader.load("Interfaces/Bank/TAB "+ tab);
        }
    }

    // filtering

    private static boolean isFiltering() {
    	return Client.isFlagSet(306);
    }

    public static void openSearch(Client client){
        applySearch(client, true, "");
    }

    public static void search(Client client, String query){
        applySearch(client, false, query);
    }

 
    /**
     * openDialog opens the input box with a blank query. A re-run while no search is open only
     * reloads the tab.
     */
    private static void applySearch(Client client, boolean openDialog, String query){
        // Earlier results are dropped first, so each run rebuilds the match list from scratch.
        searchResults.clear();
        if (openDialog) {
            client.openInputDialog(2, 20);
            client.inputPrompt = "Show items whose names contain the following text:";
        } else if (BankTabs.title == null) {
            switchTab(currentTab, true);
            return;
        }

        // A null or blank query shows every item: the title gets a star, and the real tab stays
        // loaded instead of the search row.
        if (query == null || (query = query.trim()).isEmpty()) {
            BankTabs.title = "Showing items: @red@*";
            loadTab(currentTab);
            setTitle(BankTabs.title);
            return;
        } else {
            BankTabs.query = query;
            // Both the query and each item name are normalized before the contains test, and the
            // normalized text is what the title shows.
            query = StringUtil.normalize(query);
        }

        // Only the nine real rows are searched, never the results row at index tabCount.
        for (int tab = 0; tab < tabCount; tab++) {
            for (int i = 0; i < tabCounts[tab]; i++) {
                int id;
                ItemDefinition def;
                if ((id = itemIds[tab][i]) > 0 && (def = ItemDefinition.getItem(id - 1)) != null && def.name != null && StringUtil.normalize(def.name).contains(query)) {
                    // The same item in two tabs keeps its first position in the map but takes the
                    // later slot and tab, so it shows once.
                    searchResults.put(id, new SearchEntry(id, itemAmounts[tab][i], i, tab));
                }
            }
        }

        BankTabs.title = "Showing items: @red@"+ query +"@end@ (Matches: @red@"+ searchResults.size() +"@end@)";
        rebuildSearchResults();
    }

    // network

    private static void setSlot(int tab, int slot, int id, int amount) {
        itemIds[tab][slot] = id;
        itemAmounts[tab][slot] = amount;
    }

    /**
     * Action 1 replaces every tab, actions 2 and 5 change single slots, 3 selects a tab and 4
     * moves an item within a tab. packetEnd only bounds the slot records of actions 2 and 5.
     */
    public static void readUpdate(Buffer stream, int packetEnd) {
        int action;
        switch (action = stream.readUnsignedByte()) {
	        case 1: {
	            int tab = 0;
	            // Kept so the scrollbar is resized only when the shown tab's count changed.
	            int currentTabCount = tabCounts[currentTab];
	
	            for ( ; tab < tabCount; tab += 1) {
	            	
	            	int count;
	            	
	                // A zero count ends the list for any tab after the main tab; tab 0 may be
	                // empty and still be followed by more tabs.
	                if ((count = stream.readUnsignedShort()) == 0 && tab != 0){
	                	break;
		            }
	            	
	                for (int i = 0; i < count; i++) {
	                    int id = stream.readUnsignedShort();
	                    int amount;
	                    // Amounts below 255 fit in one byte; 255 means a four-byte int follows, so
	                    // 255 itself is sent as 255 then 255.
	                    if ((amount = stream.readUnsignedByte()) == 255) {
	                        amount = stream.readInt();
	                    }
	
	                    // Items past slot 799 are still read so the stream stays in step, but are
	                    // dropped.
	                    if (i < itemIds[tab].length) {
	                        setSlot(tab, i, id, amount);
	                    }
	                }
	
	                for (int i = count; i < itemIds[0].length; i++) {
	                    setSlot(tab, i, 0, 0);
	                }
	
	                // Example: a count of 900 reads 900 records, stores 800 and records 800.
	                tabCounts[tab] = Math.min(count, itemIds[tab].length);
	            }

	            // The tabs after the end of the list are emptied, so none keeps an earlier update's items.
	            for (int rest = tab; rest < tabCount; rest++) {
	                Arrays.fill(itemIds[rest], 0);
	                Arrays.fill(itemAmounts[rest], 0);
	                tabCounts[rest] = 0;
	            }
	
	            writeReleaseList(null, false);
	            compactTabs();
	            updateTotalCount();
	
	            // If the current tab lies past the tabs sent, the view moves to the index where
	            // the list stopped.
	            if (tab < currentTab) {
	                switchTab(tab, false);
	            } else if (currentTabCount != tabCounts[currentTab]) {
	                updateScroll(currentTab);
	            }

	            break;
	        }

            case 5:
            case 2: {
            	
            	boolean slotsOnly, currentTabUpdated, tabUpdate, firstSlotUpdate, swapUpdate, refreshUpdate;
            	int slot, tab, id, amount;
            	boolean[] emptied;
                	
            	// Action 5 records carry no id or amount, so each one clears its slot.
            	slotsOnly = (action == 5);
    	        currentTabUpdated  = false;
    	        tabUpdate  = false;
    	        firstSlotUpdate  = false;
    	        swapUpdate  = false;
    	        refreshUpdate  = false;
    	        emptied = new boolean[tabCount];
                
                // packetEnd is the stream position where this packet's records stop.
                while (stream.position < packetEnd) {
                    tab = stream.readUnsignedByte();
                    // A slot byte of 255 escapes to a following two-byte slot number.
                    if (((slot = stream.readUnsignedByte()) == 255)) {
                        slot = stream.readUnsignedShort();
                    }
                    
                    id = 0;
                    amount = 0;
                    
                    if (!slotsOnly) {
                    	
                        id = stream.readUnsignedShort();
                        amount = stream.readUnsignedByte();
                        if (amount == 255) {
                            amount = stream.readInt();
                        }
                    }
                    
                    // The check comes after the whole record is read, so a skipped record leaves
                    // the next one aligned.
                    if (tab >= tabCount || slot >= itemIds[tab].length) {
                        continue;
                    }
                    
                    boolean update = false;
                    
                    // An empty slot that gains an item grows the count; any record with id 0
                    // shrinks it and marks the tab for compaction.
                    if (itemIds[tab][slot] <= 0 && id > 0) {
                        tabCounts[tab]++;
                        update = true;
                    } else if (id <= 0) {
                        tabCounts[tab]--;
                        update = true;
                        emptied[tab] = true;
                    }
                    
                    // An amount reaching or leaving zero changes which slots hold placeholders, so
                    // the release button is recounted at the end.
                    if (amount == 0 || itemAmounts[tab][slot] <= 0){
                    	refreshUpdate = true;
                    }
                    
                    if (update) {
                        updateTotalCount();
                        tabUpdate = true;
                        if (currentTab == tab) {
                            currentTabUpdated = true;
                        }
                    }
    
                    setSlot(tab, slot, id, amount);
    
                    SearchEntry entry;
                    // Matching search entries are moved to the new slot and tab so swap requests
                    // sent during the search point at the right place.
                    if (isFiltering() && (entry = searchResults.get(id)) != null) {
                        entry.amount = amount;
                        entry.tab = tab;
                        entry.slot = slot;
                        
                        swapUpdate = true;
                    }
    
                    if (slot == 0) {
                        firstSlotUpdate = true;
                    }
                }
                
                int emptiedTab, i;
                int shift;
                int[] items;
                int[] amounts;
                
                for (emptiedTab = 0; emptiedTab < tabCount; emptiedTab++) {
                    if (emptied[emptiedTab]) {
                        items = itemIds[emptiedTab];
                        amounts = itemAmounts[emptiedTab];
                        shift = 0;
                        // Moves the used slots down over gaps, keeping their order. Example: ids
                        // 5, 0, 7 become 5, 7, 0.
                        for (i = 0; i < 800; i++) {
                            if (items[i] == 0) {
                                shift++;
                            } else if (shift > 0) {
                                items[i - shift] = items[i];
                                amounts[i - shift] = amounts[i];
                                items[i] = 0;
                                amounts[i] = 0;
                            }
                        }
                    }
                }
                
                if (currentTabUpdated) {
                    updateScroll(currentTab);
                }
                
                if (firstSlotUpdate) {
                	compactTabs();

                }
                
                // A search entry whose recorded slot no longer holds its item means results are
                // stale, so they are rebuilt.
                if (tabUpdate && isFiltering()) {
                    for (SearchEntry entry : searchResults.values()) {
                        if (itemIds[entry.tab][entry.slot] != entry.itemId) {
                            swapUpdate = true;
                            break;
                        }
                    }
                }
    
                // Without a query, the current tab is forced to reload instead.
                if (swapUpdate) {
                    if (query == null) {
                        switchTab(currentTab, true);
                    } else {
                        applySearch(null, false, query);
                    }
                }
                
                if (refreshUpdate){
                	writeReleaseList(null, false);
                }
                break;
            }

            case 3: {
                int target = stream.readUnsignedByte();
                // Tab numbers of 9 and above are ignored.
                if (target < tabCount) {
                    switchTab(target, false);
                }
                break;
            }
                
            case 4:
                int tab = stream.readUnsignedByte();
                int start = stream.readUnsignedShort();
                int end = stream.readUnsignedShort();
                
                // All three values are read before validation, so the packet is fully consumed
                // even when ignored.
                if (tab >= tabCount || start >= itemIds[tab].length || end >= itemIds[tab].length) {
                    break;
                }
                
				int[] itemArray =  itemIds[tab];
				int[] amountArray =  itemAmounts[tab];
				
                int item = itemArray[start];
                int amount = amountArray[start];
                int i = 0;
     
                // Moves the item at start to end and shifts the slots between by one. Example:
                // start 2, end 5 moves slots 3 to 5 down to 2 to 4 and puts the item at 5; start
                // 5, end 2 moves slots 2 to 4 up to 3 to 5.
                if (start < end) {
                    for (i = start; i < end; i++) {
                        itemArray[i] =  itemArray[i + 1];
                        amountArray[i] =  amountArray[i + 1];
                    }                   


                } else {
                    for (i = start - 1; i >= end; i--) {
                        itemArray[i + 1] = itemArray[i ];
                        amountArray[i + 1] = amountArray[i ];
                    }
                }		   
            	
            	itemArray[end] = item;
            	amountArray[end] = amount;

                break;
        }
    }
 
    /**
     * Sets the scroll height of widget 5385 from the item count of the given row.
     */
    private static void updateScroll(int tab) {
        // Skipped when the row is the current tab while the filter flag is set, since the search
        // row decides the height then.
        if (currentTab != tab || !isFiltering()) {
            Widget inv = Widget.widgets[5382];
            Widget scrollbar = Widget.widgets[5385];

            int scrollHeight;
            // Rows are (count - 1) / columns + 1, each 32 + paddingY high. For example, 25 items
            // in 8 columns gives 4 rows, and 0 items gives 1 row because -1 / 8 is 0 in Java. The
            // height is kept above the scrollbar height.
            if ((scrollHeight = (32 + inv.paddingY) * ((tabCounts[tab] - 1) / inv.width + 1)) < scrollbar.height) {
                scrollHeight = scrollbar.height + 1;
            }

            scrollbar.scrollHeight = scrollHeight;
        }
    }
 
    /**
     * Sums the nine real rows only, so search results never change the total shown in widget
     * 22033.
     */
    private static void updateTotalCount() {
        int total = 0;

        for (int i = 0; i < tabCount; i++) {
            total += tabCounts[i];
        }

        Widget.widgets[22033].text = Integer.toString(total);
    }

    /**
     * Moves non-empty tabs 1 to 8 down over empty ones; the main tab never moves. Example: counts
     * of 0, 3, 0 and 2 in tabs 1 to 4 put tabs 2 and 4 into slots 1 and 2.
     */
    private static void compactTabs() {
        boolean tabIdsChanged = false;

        int shift = 0;
        for (int tab = 1; tab < tabCount; tab++) {
            if (tabCounts[tab] == 0) {
                shift++;
            } else if (shift > 0) {
                itemIds[tab - shift] = itemIds[tab];
                itemAmounts[tab - shift] = itemAmounts[tab];
                tabCounts[tab - shift] = tabCounts[tab];
                tabCounts[tab] = 0;
                tabIdsChanged = true;
            }
        }

        boolean clearing=false;
        // From the first empty tab on, every row gets fresh arrays and a zero count, so no moved
        // row is left shared by two indexes.
        for (int tab = 1; tab < tabCount; tab++) {
            if (tabCounts[tab] > 0 && !clearing) continue;
            itemIds[tab] = itemIds[tab + 1];
            itemAmounts[tab] = itemAmounts[tab + 1];
            tabCounts[tab] = tabCounts[tab + 1];
            itemIds[tab] = new int[800];
            itemAmounts[tab] = new int[800];
            tabCounts[tab] = 0;
            clearing = true;
        }

        int nonEmptyTabs = 0;
        // Counts used tabs from 1 until the first empty one, which compaction has made the end of
        // the used tabs.
        for (int tab = 1; tab < tabCount && tabCounts[tab] > 0; tab++) {
            nonEmptyTabs++;
        }

        // If the current tab is now past the last used tab, the view moves to that last used tab,
        // or to tab 0 when none are used.
        if (currentTab > nonEmptyTabs) {
            switchTab(nonEmptyTabs, false);
        } else if (tabIdsChanged) {
            switchTab(currentTab, true);
        }

        updateTabWidgets();
    }
 
    /**
     * Sets the tab strip's sprites and tooltips: one button per used tab, a new-tab target after
     * them, and a highlight for the selected tab.
     */
    private static void updateTabButtons(int nonEmptyTabCount, int selectedTab) {
        // Widget 22024 + k is the button for tab k. This loop reaches one past the last used tab
        // (at most the last button, 22032), and the next loop clears from that same button. The
        // check after it then turns that button into the new-tab target unless all eight tabs are
        // used.
        for (int tab = 0; tab <= nonEmptyTabCount && tab < 8; tab++) {
            Widget.widgets[tab + 22025].sprite = tabIcons[3];
            Widget.widgets[tab + 22025].tooltip = "Click here to select tab "+ (tab + 1);
        }

        for (int tab = nonEmptyTabCount + 1; tab <= 8; tab++) {
            Widget.widgets[tab + 22024].sprite = Sprite.EMPTY;
            Widget.widgets[tab + 22024].tooltip = "";
        }

        if (nonEmptyTabCount != 8) {
            Widget.widgets[nonEmptyTabCount + 22025].sprite = tabIcons[4];
            Widget.widgets[nonEmptyTabCount + 22025].tooltip = "Drag an item here to create a new tab";
        }

        // A selected tab of -1 gives the main tab sprite 1, a tab above 0 gets sprite 2 while the
        // main tab gets sprite 1, and 0 gives the main tab sprite 0.
        if (selectedTab == -1) {
            Widget.widgets[22024].sprite = tabIcons[1];
        } else if (selectedTab > 0) {
            Widget.widgets[selectedTab + 22024].sprite = tabIcons[2];
            Widget.widgets[22024].sprite = tabIcons[1];
        } else{
            Widget.widgets[22024].sprite = tabIcons[0];
        }
    }

    /**
     * Copies at most 800 matches in map order into the row at tabCount and shows that row.
     */
    private static void rebuildSearchResults() {
        Widget inv = Widget.widgets[5382];

        int i = 0;
        for (SearchEntry entry : searchResults.values()) {
            setSlot(tabCount, i++, entry.itemId, entry.amount);
            if (i >= 800){
                break;
            }
        }

        // Later slots are zeroed so matches from an earlier, longer search don't remain.
        for ( ; i < 800; i++) {
            setSlot(tabCount, i, 0, 0);
        }

        inv.itemIds = itemIds[tabCount];
        inv.itemCounts = itemAmounts[tabCount];
        // The full match count is stored even when above 800, so the scroll height follows the
        // full count.
        tabCounts[tabCount] = searchResults.size();

        updateScroll(tabCount);
        setTitle(title);
    }

    private static void setTitle(String title){
        // The title before the first change is kept so that leaving search can restore it.
        if (defaultTitle == null) {
            defaultTitle = Widget.widgets[5383].text;
        }
        Widget.widgets[5383].text = title;
    }

    /**
     * In search mode, asks to move the clicked item's entry to targetTab: opcode 143, a 1, target
     * tab, source tab and source slot. Nothing is sent for an item already in that tab.
     */
    public static void sendSwap(int clicked, int targetTab, Buffer stream) {
        if (isFiltering()) {
            SearchEntry entry;
            if ((entry = searchResults.get(clicked)) != null) {
                if (entry.tab == targetTab) return;
                stream.writeOpcode(143);
                stream.writeByte(1);
                stream.writeByte(targetTab);
                stream.writeByte(entry.tab);
                stream.writeShort(entry.slot);
            }
        }
    }

    /**
     * Returns false only when it wrote a request. Otherwise, outside search or with no entry, it
     * returns true.
     */
    public static boolean sendSwapNext(int clicked, int targetSlot, Buffer stream) {
        if (!isFiltering()) {
            return true;
        }
        SearchEntry entry;
        // clicked + 1 turns an item id into the stored id the map is keyed by.
        if ((entry = searchResults.get(clicked + 1)) != null) {
            stream.writeOpcode(143);
            stream.writeByte(0);
            stream.writeByte(targetSlot);
            stream.writeByte(entry.tab);
            stream.writeShort(entry.slot);
            return false;
        }
        return true;

    }

    // tab selection

    public static void selectTab(int tab) {
        setSelectedTab(tab);
    }

    /**
     * Until hasTabData finds the mode slot, this is 602, the first id of the default mode row.
     */
    private static int getSelectedTabId(){
        if (!hasTabData()) {
            return getModeActions(0)[0];
        }
        return Widget.widgets[5292].childIds[selectedSlot];
    }

    /**
     * Tabs 1 to 8 map to widgets 22035 to 22042; an empty tab's widget is hidden.
     */
    private static void updateTabWidgets() {
        int activeCount = 0;

        for (int tab = 1; tab < tabCount; tab++) {
            Widget widget = Widget.widgets[tab + 22034];
            if (tabCounts[tab] > 0) {
                widget.hidden = false;
                activeCount++;
 
                if (widget.widgetType == 5) {
                    widget.transparency = 0;
                } else {
                    // Shows the tab's first item; it is drawn half transparent when that item's
                    // amount is 0.
                    ItemDefinition.setItemSpriteScaled(widget, itemIds[tab][0] - 1, itemAmounts[tab][0]);
                    widget.transparency = itemAmounts[tab][0] != 0 ? 0 : 128;
                }

            } else {
                widget.hidden = true;
            }
        }

        updateTabButtons(activeCount, currentTab);
    }

    /**
     * Shows the mode widget group chosen by tabIdx in the slot found by hasTabData.
     */
    private static void setSelectedTab(int tabIdx) {
        boolean defaultTab;

        if(hasTabData()) {
            // getModeActions shifts the index, so tabIdx 2 gives row 1 and 3 gives row 2, while 0,
            // 1 and values above 3 give the default row.
            int[] tabButtonIds = getModeActions(tabIdx);
            defaultTab = tabButtonIds[0] == getModeActions(0)[0];

            Widget base = Widget.widgets[5292];
            // If the group is already shown, it returns at once, and the tab widgets are not
            // refreshed.
            if (isTabSlot(base, selectedSlot)) {
                if (getSelectedTabId() == tabButtonIds[0]) {
                    return;
                }

                base.childIds[selectedSlot] = tabButtonIds[0];

                // Other children are shown only with the default group, and the group's own ids
                // stay visible in every mode.
                for (int id : base.childIds) {
                    if (isNotExcluded(id)) {
                        Widget.widgets[id].hidden = !defaultTab;
                    }

                    for (int i = 1; i < tabButtonIds.length; i++) {
                        if (id == tabButtonIds[i]) {
                            Widget.widgets[id].hidden = false;
                        }
                    }
                }
            }

            // Back in the default group, the two toggle sets are restored from their saved varps.
            if (defaultTab) {
                for (int id : tabSwitchIds) {
                    setToggleVisibility(Client.instance.varps[id], id);
                }
            }

            updateTabWidgets();
        }
    }

    // config buttons

    public static boolean handleButton(int button, Buffer stream, boolean sendRelease){
        // Buttons 597 and 604 act in any mode; the others act only while row 1's group, 18933, is
        // shown. The result is false for every button except 18979 when sendRelease is false.
        if (button == 597) {
            toggleTabMode(true);
        } else if (button == 604) {
            toggleTabMode(false);
        } else if (getSelectedTabId() != modeActionIds[1][0]) {
            return false;
        } else {
            switch (button) {
                case 611: case 612: case 613:
                    // Buttons 611 to 613 map to varps 1927 to 1929 and flip each between 2 and 0:
                    // a value other than 2 becomes 2, and 2 becomes 0.
                    int tab = 1927 + (button - 611);
                	if (setIfChanged(tab, 2)) {
                        setToggleVisibility(2, tab);
                    } else if (setIfChanged(tab, 0)) {
                        setToggleVisibility(0, tab);
                    }
                    break;
                case 18973: case 18974: case 18975:
                    // Buttons 18973 to 18975 store modes 0 to 2 in varp 1924, and the layout is
                    // redrawn only when the mode changed.
                    if (setIfChanged(1924, button - 18973)) {
                        setTabMode(button - 18973);
                    }
                    break;
                
                // With sendRelease set, the release request is written and false is returned;
                // otherwise true.
                case 18979:
                    if (sendRelease) {
                        writeReleaseList(stream, true);
                        return false;
                    } else
                        return true;
            }
        }


        return false;
    }

    /**
     * One button both opens and closes a mode: if varp 1926 was not 0 it is cleared and the
     * default group shown; if it was 0 it becomes 3 or 2, which selects row 2 or row 1.
     */
    private static void toggleTabMode(boolean placeholder) {
        if (setIfChanged(1926, 0)) {
            setSelectedTab(0);
        } else {
            setSelectedTab(setConfig(1926, (placeholder ? 3 : 2)));
        }
    }

    /**
     * Returns the value so a caller can store and use it in one expression.
     */
    private static int setConfig(int id, int value) {
    	Client.instance.varps[id] = value;
        return value;
    }

    private static final int[] tabSwitchIds = {1928, 1929};

    private static final int[] tabSlotIds = {22035, 22036, 22037, 22038, 22039, 22040, 22041, 22042};
    /**
     * For each of the eight tab slot widgets: its child index in widget 5292 and its original x
     * and y.
     */
    private static int[][] tabSlotInfo = null;
    /**
     * Child index in widget 5292 where the mode group widget sits; -1 until found.
     */
    private static int selectedSlot = -1;

    /**
     * Scans widget 5292's children once and caches the results, returning true when both the mode
     * slot and all eight tab slots were found.
     */
    private static boolean hasTabData() {
        if (selectedSlot != -1 && tabSlotInfo != null) {
            return true;
        }

        Widget base = Widget.widgets[5292];
        int[][] slotInfo = new int[tabSlotIds.length][3];

        // Walks from the last child down to index 1, so the mode slot found is the highest such
        // index; index 0 is never read.
        for (int i = base.childIds.length - 1; i > 0; i--) {
            if (selectedSlot == -1 && isTabSlot(base, i)) {
                selectedSlot = i;
            }

            if (tabSlotInfo == null) {
                boolean modified = false;
                for (int j = 0; j < tabSlotIds.length; j++) {
                    if (tabSlotIds[j] == base.childIds[i]) {
                        // A zero index means unset here, which holds because index 0 is never
                        // scanned, and the first match from the top is kept.
                        if (slotInfo[j][0] == 0) {
                            slotInfo[j][0] = i;
                            slotInfo[j][1] = base.childX[i];
                            slotInfo[j][2] = base.childY[i];
                            modified = true;
                        }
                        break;
                    }
                }

                // The slot table is published only when all eight ids were found; a partial table
                // is rebuilt on the next call.
                if (modified) {
                    boolean complete = true;

                    for (int j = 0; j < tabSlotIds.length; j++) {
                        if (slotInfo[j][0] == 0) {
                            complete = false;
                            break;
                        }
                    }

                    if (complete) {
                        tabSlotInfo = slotInfo;
                    }
                }
            }

            if (selectedSlot != -1 && tabSlotInfo != null) {
                break;
            }
        }

        return selectedSlot != -1 && tabSlotInfo != null;
    }

    /**
     * Modes 1 and 2 turn the tab widgets into sprite widgets taken from widgets 18940 or 18950
     * onward, offset by -3 and 4. Other modes set type 50394 and no offset.
     */
    public static void setTabMode(int mode) {
        if (hasTabData()) {
            int i = 0;
            int x = 0;
            int y = 0;
            int itemsBase = (mode == 1) ? 18940 : 18950;

            for (int id : tabSlotIds) {
                Widget w = Widget.widgets[id];

                if (mode == 1 || mode == 2) {
                    w.widgetType = 5;
                    w.sprite = w.altSprite = Widget.widgets[itemsBase + i].sprite;
                    x = -3;
                    y = 4;
                } else {
                    w.widgetType = 50394;
                }

                i++;
            }

            Widget base = Widget.widgets[5292];

            // Offsets apply to the saved original positions, so switching modes repeatedly never
            // makes them drift.
            for (int[] info : tabSlotInfo) {
                base.childX[info[0]] = info[1] + x;
                base.childY[info[0]] = info[2] + y;
            }

            updateTabWidgets();
        }
    }

    /**
     * A toggle of 2 shows the four widgets of varp 1928 or 1929, and any other value hides them;
     * other button ids change nothing.
     */
    private static void setToggleVisibility(int toggle, int buttonId) {
        boolean show = toggle == 2;
        int[] targets;

        switch (buttonId) {
            case 1928:
                targets = new int[] {22016, 22017, 22018, 22019};
                break;

            case 1929:
                targets = new int[] {22020, 22021, 22022, 22023};
                break;

            default:
                return;
        }

        for (int target : targets) {
            Widget.widgets[target].hidden = !show;
        }
    }

    /**
     * Returns true only when it wrote a new value, so callers redraw only on a real change.
     */
    private static boolean setIfChanged(int buttonId, int toggle) {
        if (toggle == Client.instance.varps[buttonId]) {
            return false;
        }

        setConfig(buttonId, toggle);
        return true;
    }

    /**
     * Returns 2 while row 2's group, 601, is shown, and 1 otherwise.
     */
    public static int getActiveMode() {
        return getSelectedTabId() == modeActionIds[2][0] ? 2 : 1;
    }

    /**
     * Counts placeholders, meaning used slots with an amount of 0 or less across the nine real
     * tabs, then updates the release button. With active set it also writes a release request.
     */
    private static void writeReleaseList(Buffer buffer, boolean active) {

        // A buffer without active set is ignored, so a call with active false only refreshes the
        // button.
        buffer = !active ? null : buffer;
        List<int[]> placeholderIds = buffer != null ? new ArrayList<int[]>() : null;

        int i = 0;

        for (int tab = 0; tab < tabCount; tab++) {
            int[] ids = itemIds[tab];
            int[] amounts = itemAmounts[tab];

            for (int slot = 0; slot < tabCounts[tab]; slot++) {
                if (amounts[slot] <= 0) {
                    if (placeholderIds != null) {
                        placeholderIds.add(new int[]{tab, slot, ids[slot]});
                    }

                    i++;
                }
            }
        }

        if (buffer != null && i > 0 && placeholderIds != null) {
            buffer.writeOpcode(30);
            // The length covers two header bytes plus five bytes per entry: tab byte, slot short
            // and stored id short. Example: 3 placeholders give 2 + 15 = 17.
            buffer.writeShort(2 + i * 5);
            buffer.writeByte(9);
            buffer.writeByte(21);

            for (int[] id : placeholderIds) {
                buffer.writeByte(id[0]);
                buffer.writeShort(id[1]);
                buffer.writeShort(id[2]);
            }

            // Once the request is written the count is reset, so the button shows as having none.
            i = 0;
        }

        Widget release = Widget.widgets[18979];
        Widget text = Widget.widgets[18980];

        // Varp 1923 is 1 when no placeholders are counted and 0 otherwise.
        Client.instance.varps[1923] = i <= 0 ? 1 : 0;

        if (i <= 0) {
            release.actionType = 0;
            text.color = 0x3E3E3C;
            text.text = "Release Placeholders";
        } else {
            release.actionType = 1;
            release.tooltip = "Release Placeholders (" + i + ")";
            text.color = 0xEB981F;
            text.text = "Release Placeholders (" + i + ")";
        }
    }

    // utils

    private static final int[][] modeActionIds = {
            {602},              // default
            {18933, 604, 605, 5383},
            {601, 597, 598},
    };

 
    /**
     * Input 0 or below gives row 0, and positive input is lowered by one first. Example: 3 gives
     * row 2, while 4 falls outside and gives row 0.
     */
    private static int[] getModeActions(int mode) {
        if (mode <= 0) {
            return modeActionIds[0];
        } else {
            --mode;

            if (mode < 0 || mode >= modeActionIds.length) {
                return modeActionIds[0];
            }
        }

        return modeActionIds[mode];
    }

    /**
     * Children of widget 5292 whose visibility setSelectedTab never changes.
     */
    private static final int[] excludedWidgetIds = {5384, 5380, 22033, 22034, 22043, 5293};

    /**
     * Also excludes each mode row's first id, so switching groups never hides or shows the group
     * widget itself.
     */
    private static boolean isNotExcluded(int id) {
        for (int exc : excludedWidgetIds) {
            if (exc == id) {
                return false;
            }
        }

        for (int[] ids : modeActionIds) {
            if (ids[0] == id) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when the child at this index is the first id of any mode row, which marks the slot that
     * holds the mode group.
     */
    private static boolean isTabSlot(Widget widget, int slot) {
        int id = widget.childIds[slot];

        for (int[] ids : modeActionIds) {
            if (id == ids[0]) {
                return true;
            }
        }

        return false;
    }


}
