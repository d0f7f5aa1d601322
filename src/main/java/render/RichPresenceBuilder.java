/*
 * Collects the activity fields through chained setters in any order; setting a field again
 * overwrites it, and build copies the current values into a RichPresence. Fields never set stay
 * null, or 0 for the start time, which toPayload leaves out.
 */
package render;

import java.time.OffsetDateTime;

/**
 * Builds a RichPresence a field at a time; each setter returns the builder so calls chain.
 */
final class RichPresenceBuilder {
    private String details;
    private String state;
    /**
     * Stays 0 until setStartTimestamp is called, and toPayload reads 0 as no start time.
     */
    private long startTimestamp;
    private String largeImageKey;
    private String largeImageText;
    private String smallImageKey;
    private String smallImageText;
    private String joinSecret;
    private String spectateSecret;

    RichPresenceBuilder setDetails(String details) {
        this.details = details;
        return this;
    }

    RichPresenceBuilder setState(String state) {
        this.state = state;
        return this;
    }

    /** Discord shows the time elapsed since this; it takes epoch seconds. */
    RichPresenceBuilder setStartTimestamp(OffsetDateTime start) {
        // toEpochSecond folds in the offset, so one instant gives the same number in any zone; a
        // null start throws NullPointerException here.
        this.startTimestamp = start.toEpochSecond();
        return this;
    }

    RichPresenceBuilder setLargeImageKey(String key) {
        this.largeImageKey = key;
        return this;
    }

    RichPresenceBuilder setLargeImageText(String text) {
        this.largeImageText = text;
        return this;
    }

    RichPresenceBuilder setSmallImageKey(String key) {
        this.smallImageKey = key;
        return this;
    }

    RichPresenceBuilder setSmallImageText(String text) {
        this.smallImageText = text;
        return this;
    }

    RichPresenceBuilder setJoinSecret(String secret) {
        this.joinSecret = secret;
        return this;
    }

    RichPresenceBuilder setSpectateSecret(String secret) {
        this.spectateSecret = secret;
        return this;
    }

    /**
     * Each call makes a new RichPresence from the current fields, so the builder can be changed
     * and built again without altering activities already built.
     */
    RichPresence build() {
        return new RichPresence(details, state, startTimestamp, largeImageKey, largeImageText, smallImageKey, smallImageText, joinSecret, spectateSecret);
    }
}
