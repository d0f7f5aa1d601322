package render;

/**
 * The look of the timer icons and of the HP box: NATURAL on the timer sprite and a brown box,
 * DARK on translucent black. key is the saved value and the label shown in the settings tab.
 */
enum OverlayStyle {
    NATURAL("Natural", 36, 0, 38, 129, 0x4a3f32, 200, 0x2e2820),
    DARK("Dark", 34, 0, 36, 131, 0x000000, 150, 0x3a3a3a);

    // Timer sprites by type for both styles; emptied when the timer style changes.
    static final TimerSpriteCache spriteCache = new TimerSpriteCache(TimerType.class);

    final String key;
    // A timer's box is offsetX square, with its right edge at the x TimerOverlay.tick passes.
    final int offsetX;
    final int offsetY;
    // from one timer to the next, leftwards
    final int spacing;
    private final int hpWidth;
    private final int fill;
    private final int alpha;
    private final int border;

    OverlayStyle(String key, int offsetX, int offsetY, int spacing, int hpWidth, int fill, int alpha, int border) {
        this.key = key;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.spacing = spacing;
        this.hpWidth = hpWidth;
        this.fill = fill;
        this.alpha = alpha;
        this.border = border;
    }

    private void drawBox(int x, int y, int width, int height) {
        Canvas2.fillRectAlpha(x, y, height, width, fill, alpha);
        Canvas2.drawRectOutline(x, width, height, border, y);
    }

    /**
     * One timer at (x, y): its background, its icon centred above the time left (m:ss).
     */
    void drawEntry(int x, int y, long secondsLeft, TimerType type) {
        int size = offsetX;
        if (this == NATURAL) {
            TimerOverlay.sprite.draw(x, y);
        } else {
            drawBox(x, y, size, size);
        }
        Sprite icon = spriteCache.get(type);
        if (icon != null) {
            // Item sprites keep their 32 px frame in fullWidth/fullHeight.
            icon.draw(x + (size - icon.fullWidth) / 2, y + (size - icon.fullHeight) / 2 - 4);
        }
        Client.fonts[0].drawStringCenterShadow(0xffffff, TimerOverlay.formatDuration(secondsLeft), y + size - 2, x + size / 2);
    }

    /**
     * The HP box at (x, y): the name in text over a bar of value out of max, green on red, with
     * the numbers on it.
     */
    void draw(Client client, int x, int y, String text, double value, double max) {
        int width = hpWidth;
        drawBox(x, y, width, 36);
        client.font.drawTaggedStringCenter(0xffffff, text, y + 15, x + width / 2);
        int barWidth = width - 8;
        double fraction = max > 0 ? Math.max(0, Math.min(1, value / max)) : 0;
        int filled = (int) (barWidth * fraction);
        Canvas2.fillRect(12, y + 20, x + 4, ColorScheme.DEFAULT.primaryColor, filled);
        Canvas2.fillRect(12, y + 20, x + 4 + filled, ColorScheme.DEFAULT.secondaryColor, barWidth - filled);
        Client.fonts[0].drawStringCenterShadow(0xffffff, (int) value + "/" + (int) max, y + 30, x + width / 2);
    }
}
