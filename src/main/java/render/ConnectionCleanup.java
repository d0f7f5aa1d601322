/*
 * Closes the connection attempts left over after one is chosen: each future is waited on and its
 * streams closed through Connector.cleanupFuture, then the list is emptied and the executor shut
 * down.
 */
package render;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

final class ConnectionCleanup implements Runnable {
   private List futures;
   private ExecutorService executor;

   ConnectionCleanup(List futures, ExecutorService executor) {
      this.futures = futures;
      this.executor = executor;
   }

   @Override
   public final void run() {
      Iterator iter = this.futures.iterator();

      while (iter.hasNext()) {
         Connector.cleanupFuture((Future) iter.next());
      }

      this.futures.clear();
      this.executor.shutdown();
   }
}
