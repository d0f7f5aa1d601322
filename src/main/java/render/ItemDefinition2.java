/*
 * Holds an item's id, name, width and height. Outside code can use only the three-argument
 * constructor, which fixes the width at 25.
 */
package render;

final class ItemDefinition2 {
    final int id;
    final String name;
    final int width, height;

    private ItemDefinition2(int id, String name, int width, int height) {
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
    }

    private ItemDefinition2(int id, String name, int[] dim) {
        this(id, name, dim[0], dim[1]);
    }

    ItemDefinition2(int id, String name, int height) {
        this(id, name, 25, height);
    }
}
