/*
 * Runs the client's startup once if it hasn't started yet, printing rather than rethrowing any
 * failure. It then marks the client started even if startup failed, and clears old music caches.
 */
package render;

@SuppressWarnings("all")
final class ClientStartTask implements Runnable {
    private Client client;

    ClientStartTask(Client client) {
        this.client = client;
    }

    public final void run() {
        if (!this.client.started.get()) {
            try {
                Client.runStartup(this.client);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.client.started.set(true);
        MusicPlayer.cleanOldCaches();
    }
}
