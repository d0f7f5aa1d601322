/*
 * Holds one Discord activity as fixed fields and turns it into the activity JSON, nesting the
 * start time under timestamps, the four image fields under assets and the two secrets under join
 * and spectate. toPayload builds a fresh object on each call, so the same activity can be sent
 * again.
 */
package render;

import org.json.JSONObject;

/**
 * An activity to show on the user's Discord profile, built by RichPresenceBuilder. Unset fields
 * are left out of the payload.
 */
final class RichPresence {
    private final String details;
    private final String state;
    /**
     * Epoch seconds, where 0 is read by toPayload as no start time.
     */
    private final long startTimestamp;
    private final String largeImageKey;
    private final String largeImageText;
    private final String smallImageKey;
    private final String smallImageText;
    private final String joinSecret;
    private final String spectateSecret;

    RichPresence(String details, String state, long startTimestamp, String largeImageKey, String largeImageText, String smallImageKey, String smallImageText, String joinSecret, String spectateSecret) {
        this.details = details;
        this.state = state;
        this.startTimestamp = startTimestamp;
        this.largeImageKey = largeImageKey;
        this.largeImageText = largeImageText;
        this.smallImageKey = smallImageKey;
        this.smallImageText = smallImageText;
        this.joinSecret = joinSecret;
        this.spectateSecret = spectateSecret;
    }

    /** The activity object of a SET_ACTIVITY command. JSONObject.put drops null values. */
    JSONObject toPayload() {
        JSONObject payload = new JSONObject().put("details", details).put("state", state);
        // Zero is the builder's value when setStartTimestamp was never called, so no timestamps
        // object is sent then.
        if (startTimestamp != 0) {
            payload.put("timestamps", new JSONObject().put("start", startTimestamp));
        }
        JSONObject assets = new JSONObject().put("large_image", largeImageKey).put("large_text", largeImageText)
                .put("small_image", smallImageKey).put("small_text", smallImageText);
        // The assets object is filled first and attached only if some image field was set, so an
        // activity without images sends no empty assets object.
        if (!assets.isEmpty()) {
            payload.put("assets", assets);
        }
        JSONObject secrets = new JSONObject().put("join", joinSecret).put("spectate", spectateSecret);
        // Likewise, with neither secret set the payload carries no secrets object.
        if (!secrets.isEmpty()) {
            payload.put("secrets", secrets);
        }
        return payload;
    }
}
