/*
 * Canvas surface for a GameHost whose paint and update both call redraw, so AWT's background clear
 * in update is skipped.
 */
package render;

import java.awt.Canvas;
import java.awt.Graphics;

final class CanvasHost extends Canvas {
    private GameHost host;

    CanvasHost(GameHost host) {
        this.host = host;
    }

    @Override
    public final void paint(Graphics graphics) {
        this.host.redraw();
    }

    @Override
    public final void update(Graphics graphics) {
        this.host.redraw();
    }
}
