package render;

/**
 * One finished trade in the player's trade post history.
 */
final class HistoryOffer {
    final boolean bought;
    final int itemId;
    final int amount;
    /** The price of one item. */
    final long price;
    /** When the trade happened, in minutes since the epoch. */
    final long time;

    HistoryOffer(boolean bought, int itemId, int amount, long price, long time) {
        this.bought = bought;
        this.itemId = itemId;
        this.amount = amount;
        this.price = price;
        this.time = time;
    }
}
