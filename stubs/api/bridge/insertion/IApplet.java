/*
 * Stand-in for the launcher framework's applet base class, which is outside code and not here.
 * The client only needs it to be an applet that can be subclassed.
 */
package api.bridge.insertion;

import java.applet.Applet;

@SuppressWarnings("removal")
public class IApplet extends Applet {
}
