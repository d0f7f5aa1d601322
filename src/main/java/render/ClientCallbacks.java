package render;

/**
 * Implementations supply path resolution, size changes, logging and refresh to callers.
 */
public interface ClientCallbacks {
    String resolvePath(String path);

    void setDimensions(int width, int height);

    void log(String message);

    void refresh();
}
