/*
 * Reads a count-prefixed array of strings, each through Settings.readString, rethrowing any
 * failure unchecked through sneakyThrow.
 */
package render;

import java.io.DataInputStream;

final class StringArrayReader implements DataReader {
   private Settings settings;

   StringArrayReader(Settings settings) {
      this.settings = settings;
   }

   @Override
   public final Object read(DataInputStream stream) {
      try {
         int count = stream.readInt();
         // The array is sized from the count before any string is read: 0 yields an empty array,
         // and a negative count throws NegativeArraySizeException, rethrown unchecked.
         String[] values = new String[count];

         for (int i = 0; i < count; ++i) {
            values[i] = this.settings.readString(stream);
         }

         return values;
      } catch (Throwable ex) {
         throw sneakyThrow(ex);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
