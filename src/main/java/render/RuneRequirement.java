package render;

/**
 * Runes whose requirement script differs from the plain one: a count of the rune in the
 * inventory (interface 3214), which InterfaceLoader builds for every rune not listed here. No
 * rune of the spellbook needs another script, so the list is empty; an entry would pair a rune
 * id with its script.
 */
enum RuneRequirement {
    ;

    final int runeId;
    final int[] requirement;

    RuneRequirement(int runeId, int[] requirement) {
        this.runeId = runeId;
        this.requirement = requirement;
    }
}
