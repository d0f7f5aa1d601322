package render;

/**
 * Starts the client's background threads.
 */
public final class Threads {

    // A daemon thread, so it never keeps the program alive on exit.
    public static Thread start(Runnable task, int priority) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.setPriority(priority);
        thread.start();
        return thread;
    }
}
