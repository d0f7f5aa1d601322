package render;

final class ItemEntry {
   final int id;
   final String label;
   /**
    * Starts at -1 until a slot is assigned.
    */
   int slot;

   private ItemEntry(ItemDefinition item) {
      this.id = item.itemId;
      // The label is kept normalized for matching.
      this.label = StringUtil.normalize(item.name);
      this.slot = -1;
   }

   // Package-visible entry point; the byte parameter only distinguishes the signature
   ItemEntry(ItemDefinition item, byte unused) {
      this(item);
   }
}
