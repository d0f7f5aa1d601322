package render;

public final class Settings {

    /**
     * Process-wide switch that starts as true.
     */
    public static boolean enabled = true;

}
