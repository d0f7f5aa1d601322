package render;

final class TimedBroadcast extends BroadcastEntry {
    /**
     * The scheduled show time, while hideTime is when the entry disappears once shown.
     */
    final long showTime;

    public TimedBroadcast(final long hideTime, final long showTime, final String text, final String link, final long expiryTime, final EventType event) {
        super(hideTime, text, link, expiryTime, event);
        this.showTime = showTime;
    }
}
