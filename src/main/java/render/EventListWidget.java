/*
 * Rebuilds the event rows inside a parent container from the shared sorted event list, at most
 * once per refresh interval. One pass walks child rows and entries together: the first entry of
 * each state adds a heading row without consuming the entry, and later rows show the type, a
 * countdown and detail lines. nextRefresh is shared static state, and other code sets it to -1 to
 * force a rebuild on the next update.
 */
package render;

import java.util.EnumSet;
import java.util.Set;

public final class EventListWidget extends Widget {

	/** The container */
	private final Widget parent;
	/** The next refresh */
	static long nextRefresh = -1L;
	/** The set of shown event states */
	private final Set shownStates = EnumSet.noneOf(EventState.class);

	/** Constructs a new {@link EventListWidget} */
	public EventListWidget(Widget parent) {
		this.id = 19492;
		this.parentId = 19492;
		this.type = 0;
		this.height = 0;
		this.scrollY = 0;
		this.hidden = true;
		this.parent = parent;
	}

	@Override
	public final boolean update(Client client, int x, int y) {
		// The rebuild runs only once the scheduled time is reached; between rebuilds the rows keep
		// their last text and positions.
		if(nextRefresh <= Client.currentTime) {
			long refresh = 1000L;
			int childIndex = 0;
			shownStates.clear();
			boolean groupSeparate = false;
			int yOffset = 4;
			int eventIndex = 0;
			// There are 100 child rows at most. A heading row advances childIndex but not
			// eventIndex, so the same entry is drawn as a normal row on the next pass.
			for(; childIndex < 100 && eventIndex < EventTabs.eventEntries.size(); childIndex++) {
				Widget eventWidget = rowWidget(childIndex);
				EventEntry entry = (EventEntry) EventTabs.eventEntries.get(eventIndex);
				eventWidget.hidden = false;
				EventState state = entry.getState();
				// add returns true only for the first entry seen in each state, which becomes the
				// group heading. Every heading after the first is drawn 5 lower and pushes later
				// rows down by 6.
				if(shownStates.add(state)) {
					eventWidget.text = state.label;
					eventWidget.color = 0xF0A81F;
					layoutRow(childIndex, yOffset + (groupSeparate ? 5 : 0), -4);
					yOffset += groupSeparate ? 6 : 0;
					groupSeparate = true;
				} else {
					layoutRow(childIndex, yOffset, 0);
					eventWidget.text = entry.type.label;
					eventWidget.color = 0xC77728;
					if(entry.startTime > Client.currentTime) {
						// The refresh interval shrinks to the time left before the nearest
						// upcoming start, so the entry moves to its Active heading promptly; for
						// example, a start 300 ms away sets the refresh to 300 ms.
						refresh = Math.min(refresh, entry.startTime - Client.currentTime);
						if(addLine("Starts in @gre@" + EventTabs.formatRemaining(entry.startTime, Client.currentTime), childIndex + 1)) {
							childIndex++;
							layoutRow(childIndex, yOffset, 3);
						}
					} else if(entry.endTime > Client.currentTime) {
						if(addLine("Ends in @gre@" + EventTabs.formatRemaining(entry.endTime, Client.currentTime), childIndex + 1)) {
							childIndex++;
							layoutRow(childIndex, yOffset, 3);
						}
					}
					if(entry.details != null) {
						for(String detail : entry.details) {
							// Detail lines stop at the first one that would go past row 99.
							if(addLine(detail, childIndex + 1)) {
								childIndex++;
								layoutRow(childIndex, yOffset, 3);
							} else {
								break;
							}
						}
					}
					eventIndex++;
				}
			}
			// Rows are 13 apart. For example, 5 rows that include one later heading give 4 + 6 + 5
			// * 13 = 75.
			yOffset += childIndex * 13;
			// When the content fits inside the parent, scrollHeight is set to one more than the
			// parent height.
			if(parent.height < yOffset) {
				parent.scrollHeight = yOffset;
			} else {
				parent.scrollHeight = parent.height + 1;
			}
			// Rows left over from a longer earlier list are flagged off.
			for(int i = childIndex; i < 100; i++) {
				setFlag(parent.childIds[i], false);
			}
			nextRefresh = Client.currentTime + refresh;
		}
		return false;
	}

	/** Sets the position of the event row */
	private void layoutRow(int row, int yOffset, int xOffset) {
		// y grows by 13 per row index from yOffset, and x is xOffset plus 14.
		parent.childY[row] = yOffset + row * 13;
		parent.childX[row] = xOffset + 14;
	}

	/** Add a line to the events box */
	private boolean addLine(String label, int row) {
		if(row < 100) {
			Widget widget = rowWidget(row);
			widget.color = 0xC77728;
			widget.text = "- @gre@" + label;
			widget.hidden = false;
			return true;
		} else {
			return false;
		}
	}

    /** Gets the widget at the specified index for the event box */
    private Widget rowWidget(int row) {
        return widgets[parent.childIds[row]];
    }

}
