/*
 * Runs its task on the executor, printing and dropping any Exception; only after a DeferredTask
 * returns normally is a CompletionCallback queued for drain.
 */
package render;

final class TaskWrapper implements Runnable {

    final Runnable task;

    TaskWrapper(final Runnable runnable) {
        task = runnable;
    }

    @Override
    public final void run() {
        try {
            task.run();
            if (task instanceof DeferredTask) {
                TaskQueue.taskQueue.offer(new CompletionCallback(this));
            }
        }
        catch (final Exception e) {
        	e.printStackTrace();
        }
    }
}
