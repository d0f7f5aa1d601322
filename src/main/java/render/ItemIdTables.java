package render;

/**
 * Item id tables for ItemDefinition.isInTable: row n holds, in ascending order, the ids that go
 * with item 554 + n. The game's table data is not part of this program, so no row is known.
 */
final class ItemIdTables {
    static final int[][] sortedIds = new int[0][];
}
