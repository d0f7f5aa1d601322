package render;

import javax.swing.JFrame;

/**
 * Carries out the typed window commands for a client hosted in a JFrame, as the AWT host does for
 * its Frame, and reports back in the chat box.
 */
public final class WindowController {
    private final Client client;

    public WindowController(Client client) {
        this.client = client;
    }

    public void warn(String message) {
        this.client.sendMessage(message, 12, "Client");
    }

    // Matching is by prefix; any other command does nothing.
    public void control(JFrame frame, String command) {
        if (command.startsWith("::alwaysontop")) {
            if (!frame.isAlwaysOnTopSupported()) {
                warn("Your operating system doesn't allow to set always on top window.");
                return;
            }
            frame.setAlwaysOnTop(!frame.isAlwaysOnTop());
            warn(frame.isAlwaysOnTop() ? "Client will be now always on top, even if you activate other windows." : "Client is not longer always on top if you activate other windows.");
        } else if (command.startsWith("::resizable")) {
            frame.setResizable(!frame.isResizable());
            warn(frame.isResizable() ? "Resizing client is now unlocked." : "Resizing client is now locked.");
        }
    }
}
