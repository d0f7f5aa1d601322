/*
 * Holds one broadcast row: its text or format pattern, optional link, countdown expiry (negative
 * for none), hide deadline, event and cached text width, with an id taken from the shared counter
 * in Broadcasts.
 */
package render;

class BroadcastEntry {
    final int id;
    final String text;
    final String link;
    final long expiryTime;
    final long hideTime;
    final EventType event;
    /**
     * Stays 0 until drawBroadcasts measures the text.
     */
    int textWidth;

    BroadcastEntry(final long hideTime, final String text, final String link, final long expiryTime, final EventType event) {
        this.textWidth = 0;
        this.text = text;
        this.link = link;
        this.expiryTime = expiryTime;
        this.hideTime = hideTime;
        // Ids wrap back to 1 once they exceed 2097152
        Broadcasts.idCounter++;
        if(Broadcasts.idCounter > 2097152)
            Broadcasts.idCounter = 1;
        this.id = Broadcasts.idCounter;
        this.event = event;
    }
}
