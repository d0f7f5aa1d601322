/*
 * Forwards window close events to AwtInitialization.confirmExit with the initialization's frame: a
 * close request passes true and a completed close passes false.
 */
package render;

import com.soldenor.client.awt.AwtInitialization;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class AwtWindowListener extends WindowAdapter {
    private AwtInitialization initialization;

    public AwtWindowListener(AwtInitialization initialization) {
        this.initialization = initialization;
    }

    @Override
    public final void windowClosed(WindowEvent event) {
        AwtInitialization.confirmExit(this.initialization, AwtInitialization.getFrame(this.initialization), false);
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        // AWT fires windowClosing when the user asks to close, before the window is disposed.
        AwtInitialization.confirmExit(this.initialization, AwtInitialization.getFrame(this.initialization), true);
    }
}
