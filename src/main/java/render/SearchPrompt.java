/*
 * Search prompts, each with its question text, trade tab type, filter predicate and parent prompt.
 */
package render;

import java.util.function.BiPredicate;

public enum SearchPrompt {

	SEARCH_FOR_BUY_ITEMS("What item are you looking for?", TradeTab.SELECT, null, SearchFilter.DEFAULT),
	/**
	 * A parent must be declared earlier, since Java forbids naming a later constant here.
	 */
	SEARCH_FOR_FIND_OFFER("What item are you looking for?", TradeTab.SELECT, SEARCH_FOR_BUY_ITEMS, SearchFilter.DEFAULT),
	SEARCH_FOR_PRICE_ITEMS("What item are you looking for?", TradeTab.SELECT, SEARCH_FOR_BUY_ITEMS, SearchFilter.DEFAULT),
	SPAWN_VIEW("What item you wish to spawn?", TradeTab.OPTIONS, null, SearchFilter.SPAWN);

	final String prompt;
	final SearchPrompt parent;
	final TradeTab type;
	final BiPredicate filter;

	SearchPrompt(String prompt, TradeTab type, SearchPrompt parent, BiPredicate filter) {
		this.prompt = prompt;
		// A null parent makes the prompt its own parent, so parent is never null.
		this.parent = parent == null ? this : parent;
		this.filter = filter;
		this.type = type;
	}
}
