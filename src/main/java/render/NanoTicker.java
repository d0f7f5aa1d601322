/*
 * Uses the same 20 ms tick pacing as the millisecond ticker, but measures with System.nanoTime,
 * which wall-clock changes don't affect.
 */
package render;

//Nano based ticker
@SuppressWarnings("all")
public final class NanoTicker {
    private static long lastNanoTime = 0L;

    static void markTime() {
        lastNanoTime = System.nanoTime();
    }

    static int waitForTick() {
        long remaining = lastNanoTime - System.nanoTime();
        if (remaining < 1_000_000L)
            remaining = 1_000_000L;

        // Sleep time is truncated to whole milliseconds, so 15.7 ms remaining sleeps 15 ms, and at
        // least one tick is still counted.
        long sleepMillis = remaining / 1_000_000L;

        try {
            Thread.sleep(sleepMillis);
        } catch (InterruptedException ignored) {
        }

        long now = System.nanoTime();
        int ticks;
        for (ticks = 0; ticks < 10 && (ticks <= 0 || lastNanoTime < now); ++ticks)
            lastNanoTime += 20_000_000L;

        if (lastNanoTime < now)
            lastNanoTime = now;

        return ticks;
    }
}
