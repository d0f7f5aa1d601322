package render;

/**
 * Positions the target panel in resizable mode; fixed mode leaves it untouched.
 */
final class PanelPositioner extends Widget {
    private int lastWidth = -1;
    private int lastHeight = -1;
    private Widget target;

    PanelPositioner(Widget target) {
        super();
        this.target = target;
    }

    @Override
    public final boolean update(Client client, int x, int y) {
        if (Client.screenMode == ScreenMode.FIXED) {
            if (lastWidth < 0) {
                return false;
            }
            // Resetting the cache forces a relayout on the next resizable frame, even if the size
            // has not changed.
            lastWidth = lastHeight = -1;
        } else {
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
