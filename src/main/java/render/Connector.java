package render;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

// Socket creation helpers.
//
// Responsibilities:
// - Creates socket connections to one or more configured hosts.
// - Falls back to localhost when no host is configured.
// - Attempts concurrent connections when multiple hosts are configured.
// - Wraps the resulting socket streams in a BufferedConnection.
// - Cleans up additional socket attempts after a connection succeeds.
//
// Returns:
// - A BufferedConnection wrapping the active socket streams.
public final class Connector {
   
   public static BufferedConnection connect(Threads threads) throws IOException {
      InputStream in;
      OutputStream out;
      Socket socket;
      
      if (HOSTS.length == 0) {
         // No host configured, so connect to localhost instead.
         socket = openSocket("localhost", 43598);
         in = socket.getInputStream();
         out = socket.getOutputStream();
         return new BufferedConnection(createPump(socket, in, out), in, out);
      }
      // A single host connects on the calling thread, and its failure propagates as an
      // IOException.
      if (HOSTS.length == 1) {
         System.out.println("Connecting host: " + HOSTS[0] + " on port: " + 43598);
         socket = openSocket(HOSTS[0], 43598);
         in = socket.getInputStream();
         out = socket.getOutputStream();
         return new BufferedConnection(createPump(socket, in, out), in, out);
      }
      
      // With several hosts, all are tried at once on one thread each. The first attempt found
      // finished and successful is used.
      @SuppressWarnings("unchecked")
      Future<ConnectionTask>[] futures = new Future[HOSTS.length];
      ExecutorService executor = Executors.newFixedThreadPool(HOSTS.length);
      for (int i = 0; i < HOSTS.length; i++) {
         final String host = HOSTS[i];
         futures[i] = executor.submit(() -> {
            Socket s = Connector.openSocket(host, 43598);
            InputStream inx = s.getInputStream();
            OutputStream outx = s.getOutputStream();
            Runnable pump = createPump(s, inx, outx);
            return new ConnectionTask(pump, inx, outx);
         });
      }
      System.out.println("Connecting hosts: " + Arrays.toString(HOSTS) + ", on port: " + 43598);
      BufferedConnection win = null;
      search:
      while (win == null) {
         // The futures are polled every 5 ms. A slot is set to null once its result has been
         // taken.
         for (int j = 0; j < futures.length; j++) {
            Future<ConnectionTask> f = futures[j];
            if (f != null && f.isDone()) {
               try {
                  ConnectionTask task = f.get();
                  win = task.toConnection();
                  futures[j] = null;
                  System.out.println("Connection to use: " + HOSTS[j]);
                  break search;
               } catch (Exception ex) {
                  // An ExecutionException means the connect itself failed and there is no socket
                  // to close. Other exceptions still go to cleanup.
                  if (!(ex instanceof ExecutionException)) {
                     cleanupFuture(f);
                  }
                  futures[j] = null;
                  System.out.println("Host: " + HOSTS[j] + " connection failed: " + ex.getMessage());
               }
            }
         }

         // Stop waiting once every attempt has failed.
         boolean anyLeft = false;
         for (Future<ConnectionTask> f : futures) {
            if (f != null) {
               anyLeft = true;
            }
         }
         if (!anyLeft) {
            break;
         }
         
         try {
            Thread.sleep(5L);
         } catch (InterruptedException ex) {
            
         }
      }
      // Attempts still pending are closed off this thread. The cleanup runs even with an empty
      // list, so the executor is always shut down.
      List<Future<ConnectionTask>> cleanupList = new ArrayList<>();
      for (Future<ConnectionTask> f : futures) {
         if (f != null) {
            cleanupList.add(f);
         }
      }
      TaskQueue.submit(new ConnectionCleanup(cleanupList, executor));
      
      // Reached when every attempt failed.
      if (win == null) throw new IOException("Was unable to pick best connection, hosts: " + Arrays.toString(HOSTS));
      
      return win;
   }
   
   private static Runnable createPump(Socket socket, InputStream input, OutputStream output) {
      return new SocketPump(input, output, socket);
   }

   
   private static Socket openSocket(String host, int port) throws IOException {
      // Reads time out after 30 s, Nagle batching is disabled, and both socket buffers are 64 KiB.
      Socket s = new Socket(InetAddress.getByName(host), port);
      s.setSoTimeout(30000);
      s.setTcpNoDelay(true);
      s.setReceiveBufferSize(65536);
      s.setSendBufferSize(65536);
      return s;
   }

   
   /**
    * This blocks until the attempt finishes. A failed attempt's exception is only printed.
    */
   static void cleanupFuture(Future<ConnectionTask> future) {
      try {
         ConnectionTask task = future.get();
         task.cancel();
      } catch (Exception ex) {
         System.out.println("Cleanup error: " + ex);
      }
   }
   
   /**
    * An empty array makes connect() use localhost. A single entry skips the parallel race. The
    * comma-separated system property "hosts" replaces the list.
    */
   private static final String[] HOSTS = System.getProperty("hosts", "host1.example").split(",");

}
