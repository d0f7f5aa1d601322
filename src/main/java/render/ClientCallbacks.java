package render;

/**
 * What the client asks of its host: a launcher parameter, a new frame size, a window command
 * ("::alwaysontop", "::resizable") and a close listener that confirms the exit.
 */
public interface ClientCallbacks {
    String getParameter(String key);

    void setDimensions(int width, int height);

    void controlWindow(String command);

    void installCloseListener();
}
