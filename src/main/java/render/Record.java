package render;

/**
 * One item of a drop table page: its table type (128 added when the slot is flagged), the item
 * id and the amount, which repeats of the same item on the page add to. Being in this package,
 * the name hides java.lang.Record for the package's own files.
 */
final class Record {
    final int type;
    final int key;
    int value;

    Record(int type, int key, int value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }
}
