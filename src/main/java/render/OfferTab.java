/*
 * Describes each offer tab by its widget ids and row height, and sizes the tab's list widget for a
 * given row count.
 */
package render;

enum OfferTab {
	HISTORY_OFFERS(21315, 3, 21316, 21335, new int[]{21337}, 40),
	ALL_OFFERS(42033, 2, 42035, 42903, new int[]{42899, 42898}, 40),
	MY_OFFERS(43990, 3, 43991, 42909, new int[]{42906, 42905}, 44),
	PRICE_PREVIEW(43990, 4, 44004, 42910, new int[]{42907, 42908}, 40), ;

	/**
	 * MY_OFFERS and PRICE_PREVIEW share a widgetId and are told apart by variant.
	 */
	final int widgetId, variant;
	final int listWidgetId, scrollWidgetId, childWidgetIds[];
	private final int rowHeight;

	OfferTab(int widgetId, int variant, int listWidgetId, int scrollWidgetId, int childWidgetIds[], int rowHeight) {
		this.widgetId = widgetId;
		this.variant = variant;
		this.listWidgetId = listWidgetId;
		this.scrollWidgetId = scrollWidgetId;
		this.childWidgetIds = childWidgetIds;
		this.rowHeight = rowHeight;
	}

	/**
	 * Keeps scrollHeight above the list widget height. For example, 3 rows of 40 give 120, but a
	 * 200-high widget gets 201.
	 */
	public final void updateScrollHeight(int rows) {
		// A null slot at listWidgetId makes this throw.
		Widget widget = Widget.widgets[this.listWidgetId];
		int scrollHeight = rows * this.rowHeight;
		if (scrollHeight < widget.height) {
			scrollHeight = widget.height + 1;
		}
		widget.scrollHeight = scrollHeight;
	}
}
