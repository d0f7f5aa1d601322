/*
 * Routes the Swing frame's window events to EmbedPanel.confirmExit with the panel and frame given
 * at construction: true when the window is closing, false once it has closed.
 */
package render;

import com.rw.client.EmbedPanel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Asks before the Swing host's frame closes, as AwtWindowListener does for the AWT host.
 */
public final class EmbedWindowListener extends WindowAdapter {
    /**
     * Both fields are set once and passed unchanged to every confirmExit call.
     */
    private final EmbedPanel panel;
    private final JFrame frame;

    public EmbedWindowListener(EmbedPanel panel, JFrame frame) {
        this.panel = panel;
        this.frame = frame;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        EmbedPanel.confirmExit(this.panel, this.frame, true);
    }

    @Override
    public void windowClosed(WindowEvent event) {
        EmbedPanel.confirmExit(this.panel, this.frame, false);
    }
}
