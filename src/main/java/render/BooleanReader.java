/*
 * Reads one boolean from a DataInputStream as a DataReader value, rethrowing any I/O failure
 * unchecked through sneakyThrow so read needs no throws clause.
 */
package render;

import java.io.DataInputStream;

final class BooleanReader implements DataReader {
   @Override
   public final Object read(DataInputStream stream) {
      try {
         return stream.readBoolean();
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
