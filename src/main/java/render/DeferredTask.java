/*
 * Runnable whose execute TaskWrapper queues for TaskQueue.drain once run returns.
 */
package render;

public abstract class DeferredTask implements Runnable {

    public abstract void execute();
}
