/*
 * Holds the streams of one opened socket plus a close callback, either turning them into a
 * BufferedConnection that runs the callback on close() or, through cancel, running it at once.
 */
package render;

import java.io.InputStream;
import java.io.OutputStream;

final class ConnectionTask implements PendingConnection {
   private Runnable pump;
   private InputStream input;
   private OutputStream output;

   ConnectionTask(Runnable pump, InputStream input, OutputStream output) {
      this.pump = pump;
      this.input = input;
      this.output = output;
   }

   @Override
   public final BufferedConnection toConnection() {
      return new BufferedConnection(this.pump, this.input, this.output);
   }

   @Override
   public final void cancel() {
      this.pump.run();
   }
}
