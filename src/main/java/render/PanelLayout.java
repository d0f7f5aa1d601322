package render;

/**
 * Positions the main panel in the resizable screenmode layout. This hook
 * does not affect the panel in fixed mode.
 */
final class PanelLayout extends Widget {

    /**
     * A width of -1 means no resizable layout is stored. The reset in fixed mode forces a full
     * layout after the next mode switch.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;
    private Widget target;

    PanelLayout(Widget target) {
        this.target = target;
    }

    @Override
    public final boolean update(Client client, int x, int y) {
        if (Client.screenMode == ScreenMode.FIXED) {
            if (lastWidth < 0) {
                return false;
            }
            lastWidth = lastHeight = -1;
        } else {
            // An unchanged screen size skips the layout and the offset calculation.
            if (lastHeight == Client.clientHeight && lastWidth == Client.clientWidth) {
                return false;
            }
            lastWidth = Client.clientWidth;
            lastHeight = Client.clientHeight;
            int[] offsets = OffsetCalculator.computeOffsets();
            target.x = lastWidth - target.width - 245 - 4 - offsets[0];
            target.y = -offsets[1];
        }

        return false;
    }

}
