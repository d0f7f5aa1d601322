package render;

import java.util.Objects;

/**
 * Measures the three value columns, sizes the target panel to fit them
 * and positions it depending on where the xp drop bar is shown.
 */
final class ColumnSizer extends Widget {
    /**
     * -1 until the key label is measured; it is measured once, on the first update.
     */
    private int labelWidth = -1;
    private int[] widths = new int[3];
    private int[] pendingWidths = new int[3];
    private String[] texts = new String[3];
    private String[] pendingTexts = new String[3];
    /**
     * A changed text is put back for one frame. If no other write replaces it in that frame, the
     * formatted pending text and width are applied on the next update.
     */
    private boolean dirty = false;

    private Widget target;

    ColumnSizer(Widget target) {
        this.target = target;
    }

    @Override
    public final boolean update(Client client, int x, int y) {
        // measure key labels
        if (labelWidth < 0) {
            Widget label = Widget.widgets[19029];
            labelWidth = label.font.taggedStringWidth(label.text);
        }

        boolean applied = false;

        // check for text changes that were reverted in the last frame
        if (dirty) {
            for (int i = 0; i < widths.length; i++) {
                Widget value = Widget.widgets[19030 + i];
                // The pending text is applied only if the widget still shows the text that was put
                // back. Otherwise the detection loop below starts over with the newer text.
                if (Objects.equals(texts[i], value.text)) {
                    widths[i] = pendingWidths[i];
                    value.text = texts[i] = pendingTexts[i];
                }
            }
            dirty = false;
            applied = true;
        }

        // detect changes and prepare text changes
        for (int i = 0; i < widths.length; i++) {
            Widget value = Widget.widgets[19030 + i];
            if (!Objects.equals(texts[i], value.text)) {
                String newText = pendingTexts[i] = value.text;
                // revert the text until the next frame and see if it has changed
                value.text = texts[i];
                // format the numeric values
                if (i == 0 || i == 2) {
                    try {
                        pendingTexts[i] = StringUtil.formatNumber(Long.parseLong(newText));
                    } catch (NumberFormatException ex) {
                        pendingTexts[i] = "?";
                    }
                }
                pendingWidths[i] = value.font.taggedStringWidth(pendingTexts[i]);
                dirty = true;
            }
        }

        // update offsets
        if (applied) {
            // Width is the wider row plus 10. For example, label 40 and widths {30, 20, 25} give
            // 74 against 49, so 84.
            int leftWidth = labelWidth + 4 + widths[0];
            int rightWidth = widths[1] + 4 + widths[2];
            int maxWidth = Math.max(leftWidth, rightWidth);
            maxWidth = maxWidth < 0 ? 0 : maxWidth;
            maxWidth += 6;
            maxWidth += 4;
            for (int i = 0; i < 3; i++) {
                // Each of the three widgets is 2 narrower than the one before, e.g. 84, 82, 80.
                Widget.widgets[19026 + i].width = maxWidth - (i << 1);
                target.childX[i + 1] = i;
            }
            for (int i = 0; i < 2; i++) {
                int index = (i << 1);
                // i = 0 writes offsets[5] from widths[0], and i = 1 writes offsets[7] from
                // widths[2].
                target.childX[index + 5] = maxWidth - ((widths[i * index] + 5));
            }
        }

        // resize the panel to the pending widths
        if (dirty) {
            int leftWidth = labelWidth + 4 + pendingWidths[0];
            int rightWidth = pendingWidths[1] + 4 + pendingWidths[2];
            int maxWidth = Math.max(leftWidth, rightWidth);
            maxWidth = maxWidth < 0 ? 0 : maxWidth;
            maxWidth += 6;
            maxWidth += 4;
            // The panel takes its new size one frame before the new texts are shown.
            target.width = maxWidth;
        }

        // is the xp drop bar shown on the right?
        boolean barOnRight = false;
        if (client.sidebarVisible && XpDropOverlay.position == XpDropPosition.RIGHT) {
            barOnRight = true;
        }

        // position the panel
        if (barOnRight) {
            target.x = 5 - (Client.screenMode != ScreenMode.FIXED ? Client.clientWidth - 751 : 0);
            target.y = 15;
        } else {
            // Without the right-hand bar, the panel's right edge stays at 507 whatever its width.
            target.x = 507 - target.width;
            target.y = 0;
        }

        return false;
    }
}
