/*
 * Maps an exact API base string to its branch constant. ANY has no string, so the loop skips it
 * and it is the fallback when nothing matches, including a null argument.
 */
package render;

public enum ApiBranch {
    CANARY("//canary.discordapp.com/api"),
    PTB("//ptb.discordapp.com/api"),
    STABLE("//discordapp.com/api"),
    // matches anything else
    ANY;

    private final String url;

    ApiBranch(String url) {
        this.url = url;
    }
    ApiBranch() {
        this(null);
    }

    public static ApiBranch fromUrl(String url) {
        for (ApiBranch branch : values()) {
            if (branch.url != null && branch.url.equals(url)) {
                return branch;
            }
        }
        return ANY;
    }
}
