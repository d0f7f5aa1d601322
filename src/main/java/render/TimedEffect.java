/*
 * Full-screen colour overlay whose target alpha is maxTicks minus the supplied distance divided by
 * divisor. While fading in, alpha grows by 1.5 per tick until it reaches that target; once phase
 * is set to 1 it fades out from the target at that moment, and returns false when the fade-out
 * ends or the distance supplier gives null.
 */
package render;

import java.util.function.Supplier;

final class TimedEffect implements Effect {

    private final Supplier target;
    private final double divisor;
    private final int color;
    private final int maxTicks;
    final int key;

    int startTick;
    int phase;

    /**
     * divisor is kept as a double so the distance division is not truncated.
     */
    public TimedEffect(Supplier target, int divisor, int color, int maxTicks, int key) {
        this.startTick = -1;
        this.phase = -1;
        this.target = target;
        this.divisor = divisor;
        this.color = color;
        this.maxTicks = maxTicks;
        this.key = key;
        this.startTick = Client.cycle;
    }

    /**
     * Example: maxTicks 200, divisor 4, distance 40 gives remaining 190. A remaining of zero or
     * less draws nothing but keeps the effect.
     */
    @Override
    public final boolean update(int width, int height) {
        Integer distance;

        if ((distance = (Integer) this.target.get()) == null) {
            return false;
        }

        int remaining;
        if ((remaining = (int) (this.maxTicks - (distance.intValue() / this.divisor))) <= 0) {
            return true;
        }

        if (this.phase > 0) {
            if (this.phase == 1) {
                // Phase 1 captures the current remaining alpha as the fade-out's starting value.
                this.phase = remaining;
            }

            int fadeAlpha;
            if (this.phase > 1 && this.startTick > 0
                && (fadeAlpha = (int) (this.phase - ((Client.cycle - this.startTick) * 1.5))) > 1) {
                Canvas2.fillRectAlpha(0, 0, height, width, this.color, fadeAlpha);
                return true;
            }
            return false;
        }

        if (this.startTick > 0) {
            int fadeAlpha;
            // Example: 20 ticks after the start the alpha is 30; once it reaches remaining,
            // startTick becomes -1 and the full remaining alpha is drawn from then on.
            if ((fadeAlpha = (int) ((Client.cycle - this.startTick) * 1.5)) < remaining) {
                Canvas2.fillRectAlpha(0, 0, height, width, this.color, fadeAlpha);
                return true;
            }

            this.startTick = -1;
        }

        Canvas2.fillRectAlpha(0, 0, height, width, this.color, remaining);
        return true;
    }

}
