/*
 * Reads a count-prefixed table that maps int keys to three-int lists, each list stored as a
 * comma-separated string read by Settings.readString, and returns it as a ConcurrentHashMap.
 */
package render;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class IntListMapReader implements DataReader {
   private Settings settings;

   IntListMapReader(Settings settings) {
      this.settings = settings;
   }

   @Override
   public final Object read(DataInputStream stream) {
      try {
         int count = stream.readInt();
         Map map = new ConcurrentHashMap();

         // A count of zero or less gives an empty map; a repeated key replaces the earlier entry's
         // list.
         for (int i = 0; i < count; ++i) {
            int key = stream.readInt();

            // Only the first three parts are parsed, so "4,10,2,9" becomes [4, 10, 2]; fewer parts
            // or non-numeric text throws, rethrown unchecked.
            String[] parts = this.settings.readString(stream).split(",");
            map.put(key,
               Arrays.asList(
                  Integer.parseInt(parts[0]),
                  Integer.parseInt(parts[1]),
                  Integer.parseInt(parts[2])));
         }

         return map;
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
