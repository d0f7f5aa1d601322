package render;

/**
 * The two layouts of the item search overlay: SELECT (the trade post's searches, one click picks
 * an item) and OPTIONS (the spawn view, each item has five amount buttons). The widgets come from
 * the interface archive.
 *
 * <p>Every item slot uses ids base+0 (name text), base+1 (the click target: a button, or for
 * OPTIONS a container whose five children are the amount buttons) and the item picture (base+3 in
 * the header, base+4 in the lists), 5 ids per slot. The header panel shows the selected item: its children 2 to 5 are
 * placed by the width of the name (child 4), all but its last two hide with the header, and the
 * last moves 32 px down while the header shows. The recent container has two leading children and
 * then 4 per slot (6 slots); the results container has as many children for each of its 100 slots.
 */
enum TradeTab {
    // Clicks: 19090 selected item, 19210 + 5i recent items, 49481 + 5i results.
    SELECT(49470, 49473, 49474, 49480, 19089, 19208, 19209),
    // Amount buttons: 19250-19254 selected item, 36017 + 5i recent items, 32630 + 5i results.
    OPTIONS(36000, 36001, 36002, 33140, 19255, 36003, 36055);

    /** The overlay opened for the search; it also shows the status 49471 and the prompt 49472. */
    final int interfaceId;
    final int headerPanelId;
    final int resultsContainerId;
    final int resultSlotBase;
    final int selectedSlotBase;
    final int recentContainerId;
    final int recentSlotBase;

    TradeTab(int interfaceId, int headerPanelId, int resultsContainerId, int resultSlotBase, int selectedSlotBase,
            int recentContainerId, int recentSlotBase) {
        this.interfaceId = interfaceId;
        this.headerPanelId = headerPanelId;
        this.resultsContainerId = resultsContainerId;
        this.resultSlotBase = resultSlotBase;
        this.selectedSlotBase = selectedSlotBase;
        this.recentContainerId = recentContainerId;
        this.recentSlotBase = recentSlotBase;
    }
}
