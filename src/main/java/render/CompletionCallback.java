/*
 * Calls execute on a wrapper's DeferredTask; TaskWrapper queues it after run, and TaskQueue.drain
 * runs it.
 */
package render;

final class CompletionCallback implements Runnable {

    private TaskWrapper wrapper;

    CompletionCallback(final TaskWrapper taskWrapper) {
        wrapper = taskWrapper;
    }

    @Override
    public final void run() {
        ((DeferredTask)wrapper.task).execute();
    }
}
