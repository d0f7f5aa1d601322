/*
 * Paces a loop in 20 ms ticks. markTime sets the target to now, and waitForTick sleeps at least 1
 * ms until the target, then returns how many ticks passed, at most 10.
 */
package render;

//Millisecond based ticker
@SuppressWarnings("all")
public final class MillisTicker {
    private static long lastMillis = 0L;

    static void markTime() {
        lastMillis = System.currentTimeMillis();
    }

    static int waitForTick() {
        long remaining = lastMillis - System.currentTimeMillis();
        if (remaining < 1L)
            remaining = 1L;

        try {
            Thread.sleep(remaining);
        } catch (InterruptedException ignored) {
        }

        long now = System.currentTimeMillis();
        int ticks;
        // For example, a target of 1000 with now at 1065 moves the target to 1080 and returns 4;
        // if the target is still behind after 10 ticks, it jumps to now.
        for (ticks = 0; ticks < 10 && (ticks <= 0 || lastMillis < now); ++ticks)
            lastMillis += 20L;

        if (lastMillis < now)
            lastMillis = now;

        return ticks;
    }
}
