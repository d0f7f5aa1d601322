/*
 * Declares one handle method with an empty default body, so an implementation need not override
 * anything.
 */
package render;

public interface Handler {

    default void handle(DiscordClient client) {}
    
}
