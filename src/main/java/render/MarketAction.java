/*
 * Lists market actions, each carrying a fixed integer code.
 */
package render;

enum MarketAction {
   PRICE_CHECK(4),
   PRICES_PREVIEW(3),
   NEW_BUY_REQUEST(1),
   SELECT_BOX_OFFER(6),
   BUY_ITEM(0);

   final int code;

   private MarketAction(int code) {
      this.code = code;
   }
}
