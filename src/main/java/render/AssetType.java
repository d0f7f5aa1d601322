/*
 * Four asset kinds, each holding the fixed integer code given here.
 */
package render;

public enum AssetType {
    OLDSCHOOL_MODELS(0),
    COSMETICS_MODELS(8),
    OLDSCHOOL_ANIMATIONS(5),
    COSMETICS_ANIMATIONS(7);

    public final int code;

    AssetType(int code) {
        this.code = code;
    }
}
