/*
 * Base for a game surface: the constructor builds an applet or canvas component that calls back
 * into this object's redraw and initialize.
 */
package render;

import java.awt.Component;

public abstract class GameHost {
    public final Component component;

    public GameHost(boolean applet) {
        if (applet) {
            this.component = new AppletHost(this);
        } else {
            this.component = new CanvasHost(this);
        }
    }

    protected abstract void redraw();

    protected abstract void initialize();
}
