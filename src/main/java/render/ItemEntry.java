package render;

final class ItemEntry {
   final int id;
   final String label;
   /**
    * Starts at -1 until a slot is assigned.
    */
   int slot;

   ItemEntry(ItemDefinition item) {
      this.id = item.itemId;
      // The label is kept normalized for matching.
      this.label = StringUtil.normalize(item.name);
      this.slot = -1;
   }
}
