/*
 * Each update first writes child offsets queued on the previous call. It then handles a maximise
 * toggle read from varp 1920 and repositions the target from the screen mode, client size and xp
 * drop bar. Changes to childX[6] and childY[6] are held in pendingOffset and pendingSlot and
 * written only at the start of the next update. Cached size, mode, bar offset and drop width let
 * it skip work when nothing changed, and the toggle forces a relayout by resetting lastMode.
 */
package render;

/**
 * maximise bar and expand xp drop overlay support
 */
final class UpdateHandler extends Widget {
    private int baseX;
    private int baseY;
    private int offsetX;
    private int offsetY;
    private int lastWidth;
    private int lastHeight;
    private int lastMode;
    private int lastBarOffset;
    private int lastDropWidth;
    private int pendingSlot;
    private int pendingOffset;
    
    private Widget target;

    UpdateHandler(Widget target) {
        this.target = target;
        this.baseX = target.x;
        this.baseY = target.y;
        this.offsetX = 0;
        this.offsetY = 0;
        this.lastWidth = -1;
        this.lastHeight = -1;
        this.lastMode = -1;
        this.lastBarOffset = -1;
        this.lastDropWidth = -1;
        this.pendingSlot = -1;
        // Integer.MIN_VALUE means nothing is queued, so any real offset, including 0, can be
        // queued.
        this.pendingOffset = Integer.MIN_VALUE;
    }

    @Override
    public final boolean update(Client client, int x, int y) {
        // apply the pending offset if necessary
        if (pendingOffset != Integer.MIN_VALUE) {
            // For example, a queued offset of -171 after maximising gives childX[6] = 138 - 171 =
            // -33.
            target.childX[6] = 138 + pendingOffset;
            pendingOffset = Integer.MIN_VALUE;
        }
        // update the extra slot width if necessary
        if (pendingSlot != -1) {
            target.childY[6] = pendingSlot;
            pendingSlot = -1;
        }
        // apply a pending maximise toggle
        if (client.varps[1920] != 0) {
            System.out.println("UPDATE: " + client.varps[1920]);
            // A value of 2 maximises, and any other nonzero value restores.
            boolean maximised = client.varps[1920] == 2;
            widgets[40005].hidden = maximised;
            client.varps[1920] = 0;
            
            if (maximised) {
                offsetX = 171;
                offsetY = -2;
            } else {
                offsetX = offsetY = 0;
            }
            lastMode = -1;
            for (int i = 1; i < target.childIds.length; i++) {
                // Children 0, 2 and 6 keep their hidden state. Child 2 is swapped below, and child
                // 6 is moved by the queued offsets.
                if (i == 2 || i == 6) {
                    continue;
                }
                widgets[target.childIds[i]].hidden = maximised;
            }
            pendingOffset = -offsetX;
            target.childIds[2] = maximised ? 40040 : 40006;
        }
        // calculate what extra bar offsets the panel needs apart from its parent container
        int mode = 2;
        int barOffset = XpDropOverlay.getBarOffset();
        // Mode 2 means no bar is shown. Mode 3 is used for a bar at the left or middle, and mode 1
        // for any other position.
        if (barOffset > 0) {
            switch (XpDropOverlay.position) {
                case LEFT:
                case MIDDLE:
                    mode = 3;
                    break;
                default:
                    mode = 1;
                    break;
            }
        }

        // This stays 0 in resizable mode, because only the fixed branch sets it.
        int dropOffset = 0;
        if (Client.screenMode == ScreenMode.FIXED) {
            // In fixed mode, a lastWidth of 0 or more means the previous layout was resizable.
            if (lastWidth >= 0 || mode != lastMode || lastBarOffset != barOffset) {
                target.x = baseX + offsetX;
                target.y = baseY + offsetY;
                lastWidth = lastHeight = -1;
                if (mode == 1) {
                    // Only mode 1 pushes the panel down, to 2 pixels below the bar.
                    dropOffset = 2 + barOffset;
                }
            } else {
                return false;
            }
        } else {
            int dropWidth = mode == 1 ? XpDropOverlay.getDropWidth(): 0;

            if (lastHeight == Client.clientHeight && lastWidth == Client.clientWidth && lastMode == mode && lastBarOffset == barOffset && lastDropWidth == dropWidth) {
                // nothing modified!
                return false;
            }

            lastWidth = Client.clientWidth;
            lastHeight = Client.clientHeight;

            int[] offsets = OffsetCalculator.computeOffsets();

            target.x = lastWidth - target.width - 245 - offsets[0];
            target.y = (-offsets[1]) + 1;

            // The offset starts at 0 when nothing is queued. An offset queued by a maximise toggle
            // earlier in this call is kept and added to.
            if (pendingOffset == Integer.MIN_VALUE) {
                pendingOffset = 0;
            }

            if (dropWidth > 0) {
                // For example, a drop width of 40 moves the panel 42 left and the queued childX[6]
                // 42 right.
                target.x -= dropWidth + 2;
                pendingOffset += dropWidth + 2;
            }
            lastDropWidth = dropWidth;
            target.y += offsetY;
            target.x += offsetX;
        }

        lastBarOffset = barOffset;
        lastMode = mode;

        target.y = target.y + dropOffset;
        // For example, dropOffset 12 with the maximised offsetY of -2 queues childY[6] = 256 - 12
        // + 2 = 246.
        pendingSlot = 256 - dropOffset - offsetY;
        return false;
    }

}
