/*
 * Records mouse presses, and on release adds a ripple when at least one press has been recorded.
 * Both paths need enabled and Settings.enabled, and release also needs armed.
 */
package render;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class RippleEffects {

    public static boolean enabled = false;
    public static boolean armed = false;

    private static final List<Ripple> recentClicks = new ArrayList<>();
    private static final List<Ripple> ripples = new ArrayList<>();

    private static final Random random = new Random();

    private static int randomColor() {
        return new Color(
                random.nextInt(255),
                random.nextInt(255),
                random.nextInt(255)
        ).getRGB();
    }

    public static void onPress(MouseEvent event, Insets insets, long time) {
        if (!enabled || !Settings.enabled) return;
        randomColor();
        recentClicks.add(new Ripple(time));
    }

    public static void onRelease(MouseEvent event, Insets insets, long time) {
        if (!enabled || !armed || !Settings.enabled) return;

        Ripple nearest = null;
        // Walks presses in the order they were added and stops at the first at or after the
        // release time; if none is, the last press is kept, so any recorded press yields a ripple.
        for (Ripple click : recentClicks) {
            nearest = click;
            if (click.time >= time) {
                break;
            }
        }

        if (nearest != null) {
            randomColor();
            ripples.add(new Ripple(time));
        }
    }
}
