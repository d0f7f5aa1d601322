/*
 * Close callback for a socket connection: running it closes the input stream, output stream and
 * socket together through HttpClientUtil.closeAll.
 */
package render;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class SocketPump implements Runnable {
   private InputStream input;
   private OutputStream output;
   private Socket socket;

   SocketPump(InputStream input, OutputStream output, Socket socket) {
      this.input = input;
      this.output = output;
      this.socket = socket;
   }

   @Override
   public final void run() {
      HttpClientUtil.closeAll(this.input, this.output, this.socket);
   }
}
