package render;

/**
 * A sponsored slot of the trade post's browse view: the item offered (-1 for an empty slot), its
 * amount and price, the epoch minute the slot runs out, and the slot's cost.
 */
final class TimedBonus {
    final int itemId;
    final int amount;
    final long price;
    final long expiryMinute;
    final int cost;

    public TimedBonus(int itemId, int amount, long price, long expiryMinute, int cost) {
        this.itemId = itemId;
        this.amount = amount;
        this.price = price;
        this.expiryMinute = expiryMinute;
        this.cost = cost;
    }

   final boolean isActive() {
      // An item id of 0 or less (an empty slot) is never active. The expiry is an epoch minute, which
      // becomes milliseconds before the comparison, so minute 5 is 300000.
      return this.itemId > 0 && System.currentTimeMillis() < this.expiryMinute * 1000L * 60L;
   }
}
