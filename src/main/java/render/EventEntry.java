/*
 * Holds one event's type, start and end times and detail lines, reports whether it has started by
 * the client clock, and orders entries for the event list.
 */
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
		// An entry counts as active from its start time on, even after its end time has passed.
		return Client.currentTime >= startTime 
			? EventState.ACTIVE : EventState.UPCOMING;
	}

	@Override
	public final int compareTo(Object object) {
		EventEntry other = (EventEntry) object;
		// Between two started entries, King of the Hill sorts after the other; otherwise the
		// earlier start comes first and equal starts fall back to enum declaration order.
		if(this.getState() == EventState.ACTIVE && other.getState() == EventState.ACTIVE) {
			if(this.type == EventType.KING_OF_THE_HILL) {
				return 1;
			}
			if(other.type == EventType.KING_OF_THE_HILL) {
				return -1;
			}
		}
		int time = Long.compare(this.startTime, other.startTime);
		if(time == 0) {
			return this.type.compareTo(other.type);
		}
		return time;
	}

}
