/*
 * Pairs one int key with a long array; contains is true only when the id equals the key and the
 * value appears in the array.
 */
package render;

public final class KeyedValues {
   private final int key;
   private final long[] values;

   public KeyedValues(int key, long[] values) {
      this.key = key;
      this.values = values;
   }

   public final boolean contains(int id, long value) {
        if (id != key) return false;
        for (int index = 0; index < values.length; index++) {
            if (values[index] == value) return true;
        }
        return false;
    }
}
