package render;

/**
 * Moves the target below the xp drop bar while the bar is shown at the given position.
 */
final class ItemCountUpdater extends Widget {
    private XpDropPosition position;
    private Widget target;
    private int padding;

    ItemCountUpdater(XpDropPosition position, Widget target) {
        this.position = position;
        this.target = target;
        this.padding = 2;
    }

    @Override
    public final boolean update(Client client, int x, int y) {
        // The target moves down only while the bar is at this position and has a positive offset.
        // Otherwise y goes back to 0.
        if (XpDropOverlay.position == position) {
            int offset = XpDropOverlay.getBarOffset();
            if (offset > 0) {
                target.y = offset + padding;
                return false;
            }
        }
        target.y = 0;
        return false;
    }

}
