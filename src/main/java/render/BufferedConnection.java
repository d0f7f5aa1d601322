package render;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

// Buffered connection over an input/output stream pair.
//
// Responsibilities:
// - Wraps an InputStream and OutputStream pair into a single connection abstraction.
// - Allows synchronous reads from the underlying input stream.
// - Queues outbound data and flushes it through a dedicated writer thread.
//
// Does not:
// - Manage socket lifecycle beyond running the close callback provided by the caller.
// - Enforce protocol-level framing or message boundaries.
public final class BufferedConnection implements Runnable {

   private final InputStream input;
   private final OutputStream output;
   private final Runnable onClose;
   /**
    * The queue is guarded by this object's monitor, since ArrayDeque is not thread-safe.
    */
   private final ArrayDeque pendingWrites = new ArrayDeque(16);
   private boolean closed = false;
   private Thread writerThread;
   /**
    * The writer loop runs while this is true. The first write sets it and close() clears it.
    */
   private volatile boolean writing = false;

   public BufferedConnection(Runnable onClose, InputStream input, OutputStream output) {
      this.onClose = onClose;
      this.input = input;
      this.output = output;
   }

   /**
    * Order matters. Closing first turns reads and writes into no-ops. Then writing is cleared
    * before notify, so the woken writer exits and join() can return.
    */
   public final void close() {
      this.closed = true;
      if (onClose != null) {
         onClose.run();
      }

      this.writing = false;
      synchronized(this) {
         this.pendingWrites.clear();
         this.notify();
      }

      if (this.writerThread != null) {
         try {
            this.writerThread.join();
         } catch (InterruptedException ex) {
            ex.printStackTrace();
         }

         this.writerThread = null;
      }
   }

   public final int read() throws IOException {
      // After close this returns 0, not -1.
      return this.closed ? 0 : this.input.read();
   }

   public final int available() throws IOException {
      return this.closed ? 0 : this.input.available();
   }

   public final void readFully(byte[] buffer, int length) throws IOException {
      if (!this.closed) {
         int n;
         // This loops until exactly length bytes have arrived. A read of 0 or less is treated as
         // end of stream.
         for (int off = 0; length > 0; length -= n) {
            n = this.input.read(buffer, off, length);
            if (n <= 0) {
               throw new IOException("EOF");
            }

            off += n;
         }

      }
   }

   public volatile int writeCount = 0;

   public final void write(int length, byte[] data) throws IOException {
      if (!this.closed) {
         IOException failure;
         // An error left by the writer thread is reported once, on the next write, and that chunk
         // is not queued.
         if ((failure = (IOException) this.writerError.getAndSet(null)) != null) {
            throw new IOException("Writer error", failure);
         } else {
            // Only the first length bytes are copied, so the caller may reuse its buffer.
            byte[] chunk = Arrays.copyOf(data, length);
            synchronized(this) {
               this.pendingWrites.offer(chunk);
               this.notify();
            }

            // The writer thread is started only once, on the first write.
            if (!this.writing) {
               this.writing = true;
               this.writerThread = Threads.start(this, 3);
            }

         }
      }
   }

   @Override
   public final void run() {
      while (this.writing) {
         byte[] writeBuffer;
         boolean wasEmpty;
         synchronized(this) {
            // It waits only while writing is set: close() clears it before it takes the lock, so
            // a close after the loop's check is seen here and not waited for.
            if ((writeBuffer = (byte[]) this.pendingWrites.poll()) == null && this.writing) {
               try {
                  this.wait();
               } catch (InterruptedException ex) {
                  ex.printStackTrace();
               }

               // After waking the queue can still be empty, for example after close() notifies.
               // The loop then rechecks writing.
               writeBuffer = (byte[]) this.pendingWrites.poll();
            }

            // Flushing only when the queue has drained lets consecutive chunks share one flush.
            wasEmpty = this.pendingWrites.peek() == null;
         }

         // After close, a chunk already taken is dropped unwritten.
         if (!this.writing) {
            break;
         }

         if (writeBuffer != null) {
            try {
               this.output.write(writeBuffer);
               ++writeCount;
               if (wasEmpty) {
                  try {
                     this.output.flush();
                  } catch (IOException e) {
                     writerError.set(e);
                  }
               }
            } catch (IOException e) {
               writerError.set(e);
               synchronized (this) {
                  // The failed chunk goes back to the front so that write order is preserved. It is
                  // tried again at the next write (or dropped by close()), not at once.
                  pendingWrites.offerFirst(writeBuffer);
                  try {
                     if (this.writing) {
                        this.wait();
                     }
                  } catch (InterruptedException ex) {
                     ex.printStackTrace();
                  }
               }
            }
         }
      }

   }

   private final AtomicReference writerError = new AtomicReference();
   
}
