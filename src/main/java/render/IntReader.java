/*
 * Reads one big-endian int from a DataInputStream as a DataReader value, rethrowing any I/O
 * failure unchecked through sneakyThrow so read needs no throws clause.
 */
package render;

import java.io.DataInputStream;

final class IntReader implements DataReader {
   @Override
   public final Object read(DataInputStream stream) {
      try {
         return stream.readInt();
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
