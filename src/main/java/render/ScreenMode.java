/*
 * Lists the two screen layouts, fixed and resizable.
 */
package render;

@SuppressWarnings("all")
public enum ScreenMode {
    FIXED,
    RESIZABLE;
}
