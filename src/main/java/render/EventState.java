package render;

/** A list of stages for an event */
enum EventState {
	ACTIVE, UPCOMING;
	/** The printable name */
	final String label;

	{
		// Capitalises only the first letter: "Active", "Upcoming".
		label = StringUtil.toUpperCase(name().substring(0, 1))
			+ StringUtil.toLowerCase(name().substring(1));
	}

}
