/*
 * Offers two paths: submit runs a task on one background thread in submission order, wrapped by
 * TaskWrapper; post queues it for drain, which runs queued work on the calling thread.
 */
package render;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class TaskQueue {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    static final Queue taskQueue = new ConcurrentLinkedQueue();

    public static Future submit(final Runnable runnable) {
        return executor.submit(new TaskWrapper(runnable));
    }

    public static void post(final Runnable runnable) {
        taskQueue.offer(runnable);
    }

    public static void drain() {
        Runnable runnable;
        // Loops until poll finds the queue empty, so items added meanwhile also run.
        while ((runnable = (Runnable)taskQueue.poll()) != null) {
            runnable.run();
        }
    }
}
