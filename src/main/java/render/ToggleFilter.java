package render;

import java.util.ArrayList;
import java.util.List;

final class ToggleFilter {

	/** The flag passed to setting lookups */
	final boolean enabled;
	/** The list of items */
	final List items;
	/** The on change handler */
	final Runnable onChange;

	/** Constructs a new {@link ToggleFilter} */
	ToggleFilter(boolean enabled, Runnable onChange) {
		// Items holds setting keys in row order, so a clicked row index maps straight to its key.
		this.enabled = enabled;
		this.items = new ArrayList();
		this.onChange = onChange;
	}

}
