/*
 * Three display settings, default, disabled and always shown, with no attached data.
 */
package render;

public enum DisplayMode {
    DEFAULT,
    DISABLE,
    ALWAYS_SHOW;
}
