/*
 * Applet surface for a GameHost: paint and update both call its redraw, which skips the default
 * background clear in update, and the applet's init calls its initialize.
 */
package render;

import api.bridge.insertion.IApplet;

import java.awt.Graphics;

final class AppletHost extends IApplet {
    private GameHost host;

    AppletHost(GameHost host) {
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

    public final void init() {
        this.host.initialize();
    }
}
