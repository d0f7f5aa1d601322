/*
 * Keeps a table of ten slots that are created when first used, each holding an id, count, size and
 * label, plus a shared dirty flag.
 */
package render;

public final class UiSlot {

    public static UiSlot[] slots = new UiSlot[10];
    public int id;
    public int count;
    public int size;
    public String label;
    public static boolean dirty;

    /**
     * Discards every slot and clears dirty.
     */
    public static void reset() {
        slots = new UiSlot[10];
        dirty = false;
    }

    /**
     * Creates the slot on first access and sets dirty on every access, even a plain read. Indexes
     * outside 0 to 9 throw ArrayIndexOutOfBoundsException.
     */
    public static UiSlot forSlot(int slotIndex) {
        if(slots[slotIndex] == null) {
            slots[slotIndex] = new UiSlot();
        }
        dirty = true;
        return slots[slotIndex];
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

}
