package render;

final class TimedBroadcast extends BroadcastEntry {
    /**
     * The scheduled show time, while displayTime is when the entry disappears once shown.
     */
    final long endTime;

    public TimedBroadcast(final long displayTime, final long endTime, final String text, final String link, final long expiryTime, final EventType event) {
        super(displayTime, text, link, expiryTime, event);
        this.endTime = endTime;
    }
}
