package render;

/**
 * Positions the target panel in resizable mode and shifts the secondary
 * panel when there is not enough room beside it.
 */
final class SideBySideLayout extends Widget {

    private int baseX;
    private int baseY;
    private int lastWidth;
    private int lastHeight;
    private int lastLeftMode;
    private int lastRightMode;
    private Widget target;
    private Widget secondary;

    SideBySideLayout(Widget target, Widget secondary) {
        this.target = target;
        this.secondary = secondary;
        this.baseX = target.x;
        this.baseY = target.y;
        this.lastWidth = -1;
        this.lastHeight = -1;
        this.lastLeftMode = -1;
        this.lastRightMode = -1;
    }

    @Override
    public final boolean update(Client client, int x, int y) {
        // Hides the secondary panel on every update, in either mode.
        if (GearPresets.hoverDisabled) {
            secondary.hidden = true;
        }
        if (Client.screenMode == ScreenMode.FIXED) {
            // A width of -1 means the panel is already restored. The base position is written back
            // only on the first fixed frame.
            if (lastWidth < 0) {
                return false;
            }
            // restore the original location of the panel
            target.x = baseX;
            target.y = baseY;
            // clear state until the client switches out of fixed mode.
            secondary.y = 0;
            lastLeftMode = lastRightMode = lastHeight = lastWidth = -1;
        } else {
            // 1 means the sidebar is shown and 2 means it is not. The initial -1 forces the first
            // layout.
            int leftMode = Client.sidebarLeft ? 1 : 2;
            int rightMode = Client.sidebarRight ? 1 : 2;
            if (lastHeight != Client.clientHeight || lastWidth != Client.clientWidth || lastLeftMode != leftMode || rightMode != lastRightMode) {
                lastHeight = Client.clientHeight;
                lastWidth = Client.clientWidth;
                lastRightMode = rightMode;
                lastLeftMode = leftMode;
                int minimapOffset = leftMode == 1 ? 35 : 0;
                int[] offsets = OffsetCalculator.computeOffsets();
                int sidebarPanelOffset = rightMode == 1 ? 516 : 0;
                // With the sidebar open and a width of 200, 516 + 200 + 241 = 957. A 1000 wide
                // screen puts the panel at the bottom, and because 957 + 202 > 1000 the secondary
                // panel is lifted by 167.
                if (sidebarPanelOffset + target.width + 241 < lastWidth) {
                    if (sidebarPanelOffset + target.width + 241 + (target.width + 2) < lastWidth) {
                        // all content visible!
                        secondary.y = 0;
                    } else {
                        secondary.y = -167;
                    }
                    // place the panel at the bottom of the screen
                    target.x = lastWidth - target.width - 241 - offsets[0];
                    target.y = lastHeight - target.height - 2 - minimapOffset - offsets[1];
                } else { 
                    // place the panel at the top of the screen
                    target.x = lastWidth - target.width - 241 - offsets[0];
                    // Too narrow for the bottom row, so the panel goes to the top and the
                    // secondary panel stays in place.
                    target.y = 2 - offsets[1];
                    secondary.y = 0;
                }
            } else {
                return false;
            }
        }
        return false;
    }
}
