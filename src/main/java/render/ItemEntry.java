package render;

final class ItemEntry {
   final int id;
   final String label;
   /**
    * The amount to buy: -1 until it has been typed.
    */
   int amount;

   ItemEntry(ItemDefinition item) {
      this.id = item.itemId;
      // The label is kept normalized for matching.
      this.label = StringUtil.normalize(item.name);
      this.amount = -1;
   }
}
