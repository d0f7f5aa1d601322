/*
 * Names three offer list view modes and carries no data.
 */
package render;

enum OfferViewMode {
	QUICK_PREVIOUS,
	CUMULATIVE_VIEW,
	SEARCH_RESULTS, ;
}
