package render;

/** The King of the Hill event updater */
public final class KothUpdater extends Widget {

	/** The next check */
	static long nextCheck = -1L;

	/** Constructs a new {@link KothUpdater} */
	public KothUpdater() {
		this.id = 19488;
		this.parentId = 19488;
		this.type = 0;
		this.height = 0;
		this.scrollY = 0;
		this.hidden = true;
	}

	@Override
	public final boolean update(Client client, int x, int y) {
		// Rechecks at most every second, or sooner when a King of the Hill event starts.
		if(nextCheck <= Client.currentTime) {
			// Ended events leave the list, so an old King of the Hill entry stops lighting the tab.
			if(EventTabs.eventEntries.removeIf(e -> ((EventEntry) e).endTime >= 0 && ((EventEntry) e).endTime <= Client.currentTime)) {
				EventListWidget.nextRefresh = -1L;
			}
			long refresh = 1000L;
			boolean koth = false;
			for(int i = 0, size = EventTabs.eventEntries.size(); i < size; i++) {
				EventEntry entry = (EventEntry) EventTabs.eventEntries.get(i);
				if(entry.type != EventType.KING_OF_THE_HILL) {
					continue;
				}
				if(entry.startTime > Client.currentTime) {
					refresh = Math.min(refresh, entry.startTime - Client.currentTime);
				}
				// The events tab is enabled once a King of the Hill entry is within 10 minutes
				// (600,000 ms) of starting, or has already started.
				if(!koth && entry.startTime - 600000L < Client.currentTime) {
					koth = true;
				}
			}
			EventTabs.setEventsEnabled(koth);
			nextCheck = Client.currentTime + refresh;
		}
		return false;
	}

}
