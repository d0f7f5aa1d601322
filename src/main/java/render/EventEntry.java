package render;

final class EventEntry implements Comparable {

	/** The event type */
	final EventType type;
	/** The timestamps */
	final long startTime, endTime;
	/** Additional info */
	final String[] details;

	/** Constructs a new {@link EventEntry} */
	public EventEntry(EventType type, long startTime, long endTime, String[] details) {
		this.type = type;
		this.startTime = startTime;
		this.endTime = endTime;
		this.details = details;
	}

	/** Gets the current state */
	final EventState getState() {
		return Client.currentTime >= startTime 
			? EventState.ACTIVE : EventState.UPCOMING;
	}

	@Override
	public final int compareTo(Object object) {
		EventEntry entry = (EventEntry) object;
		EventEntry a = this, b = entry;
		// Among two active entries King of the Hill sorts last. Otherwise entries sort by start
		// time, then by enum order.
		if(a.getState() == EventState.ACTIVE && b.getState() == EventState.ACTIVE) {
			if(a.type == EventType.KING_OF_THE_HILL) {
				return 1;
			}
			if(b.type == EventType.KING_OF_THE_HILL) {
				return -1;
			}
		}
		int time = Long.compare(a.startTime, b.startTime);
		if(time == 0) {
			return a.type.compareTo(b.type);
		}
		return time;
	}

}
