package render;

/**
 * The key of a trade post offer: the offer's id and whether it is a buy offer. It cannot be
 * changed after construction.
 */
final class TimestampedFlag {
   final long offerId;
   final boolean buying;

   public TimestampedFlag(long offerId, boolean buying) {
      this.offerId = offerId;
      this.buying = buying;
   }
}
