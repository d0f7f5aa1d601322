/*
 * Launcher example: stands in for the launcher program that normally loads one of the client's
 * hosts. It does the launcher's part and no more: a window, the parameters, and the host's start.
 *
 * Arguments: [awt|swing] [download base URL]. The game server's host is this machine unless the
 * system property "hosts" names another. Screenshot uploads and error reports go to the first
 * download base URL (the download stand-in answers them) unless the system property "api_url"
 * names another.
 */
package launcher;

import com.rw.client.EmbedPanel;
import com.soldenor.client.awt.AwtInitialization;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Insets;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public final class Launcher {
    public static void main(String[] args) throws Exception {
        boolean swing = args.length > 0 && args[0].equals("swing");
        Map<String, String> params = new HashMap<>();
        params.put("base_urls", args.length > 1 ? args[1] : "http://localhost:43580");
        if (System.getProperty("hosts") == null) {
            System.setProperty("hosts", "localhost");
        }
        if (System.getProperty("api_url") == null) {
            System.setProperty("api_url", params.get("base_urls").split(",")[0].replaceFirst("/*$", "/"));
        }

        if (swing) {
            JFrame frame = new JFrame("Client");
            EmbedPanel panel = new EmbedPanel();
            ((Applet) panel.getComponent(0)).setStub(new AppletStub() {
                public boolean isActive() {
                    return true;
                }

                public URL getDocumentBase() {
                    return null;
                }

                public URL getCodeBase() {
                    return null;
                }

                public String getParameter(String name) {
                    return params.get(name);
                }

                public AppletContext getAppletContext() {
                    return null;
                }

                public void appletResize(int width, int height) {
                }
            });
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        } else {
            Frame frame = new Frame("Client");
            AwtInitialization host = new AwtInitialization(frame, params);
            frame.setVisible(true);
            // The window manager adds its borders a moment after the frame shows.
            for (int wait = 0; wait < 50 && frame.getInsets().top == 0; wait++) {
                Thread.sleep(10);
            }
            Insets insets = frame.getInsets();
            frame.setSize(AwtInitialization.DEFAULT_SIZE.width + insets.left + insets.right, AwtInitialization.DEFAULT_SIZE.height + insets.top + insets.bottom);
            host.run();
        }
    }
}
