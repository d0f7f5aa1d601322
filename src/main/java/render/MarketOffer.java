package render;

/**
 * An offer on the trade post: a listing in the market, or one of the player's own offers. The key
 * holds the offer's id and whether it is a buy offer.
 */
final class MarketOffer {
    final TimestampedFlag key;
    final int itemId;
    /**
     * Buy offers: the amount bought so far; sell offers: the amount still for sale. This is the
     * record's amount field, so a listing read without progress still carries what it offers.
     */
    final int current;
    /** The amount the offer was made for: the record's progress field, 0 when not sent. */
    final int total;
    final long price;
    /** The row of an own offer; an update keeps the row of the offer it replaces. */
    int slot;

    MarketOffer(TimestampedFlag key, int itemId, int current, long price, int total, int slot) {
        this.key = key;
        this.itemId = itemId;
        this.current = current;
        this.price = price;
        this.total = total;
        this.slot = slot;
    }
}
