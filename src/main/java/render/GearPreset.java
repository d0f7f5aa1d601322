/*
 * Holds one gear preset's icon, name, spellbook and slot arrays, with the name normalised in the
 * constructor.
 */
package render;

final class GearPreset {
    final int iconId;
    final String name;
    final int spellbook;
    final int[] itemSlots;
    final int[] equipSlots;

    GearPreset(int iconId, String name, int spellbook, int[] itemSlots, int[] equipSlots) {
        // A one-character name is kept as is, and "iron helmet" becomes "Iron helmet". A
        // 15-character name keeps its first 12 characters plus "...".
        if (name.length() > 1) {
            name = StringUtil.toUpperCase(name.substring(0, 1)) + StringUtil.toLowerCase(name.substring(1));
        }
        if (name.length() > 12) {
            name = name.substring(0, 12) + "...";
        }
        this.iconId = iconId;
        this.name = name;
        this.spellbook = spellbook;
        this.itemSlots = itemSlots;
        this.equipSlots = equipSlots;
    }
}
