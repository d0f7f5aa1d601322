package render;

/**
 * The destinations of one teleport menu category and their row positions in both views. The
 * arrays stay null until the category is first shown, then hold the ids, x and y of each row;
 * the heights are the content height and the height given to each row's background.
 */
final class CategoryLayout {
    final Location[] destinations;
    int[] detailedIds;
    int[] compactIds;
    int[] detailedYs;
    int[] compactYs;
    int[] detailedXs;
    int[] compactXs;
    int detailedHeight;
    int compactHeight;
    int detailedRowHeight;
    int compactRowHeight;

    CategoryLayout(Location[] destinations) {
        this.destinations = destinations;
    }
}
