package render;

/**
 * One bank search match: the stored item id (definition id + 1) and where it sits. An update
 * that moves the item rewrites amount, slot and tab, so a drag from the results names its slot.
 */
final class SearchEntry {
    final int itemId;
    int amount;
    int slot;
    int tab;

    SearchEntry(int itemId, int amount, int slot, int tab) {
        this.itemId = itemId;
        this.amount = amount;
        this.slot = slot;
        this.tab = tab;
    }
}
