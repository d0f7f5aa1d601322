package render;

/**
 * What the server says about the world the client is logged in to.
 */
public final class WorldSettings {
    // Whether the world pays in blood money rather than coins.
    public boolean bloodMoney;
}
