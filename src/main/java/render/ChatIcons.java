package render;

/**
 * The icons that "@crN@" tags put in text: staff crowns and the like.
 */
final class ChatIcons {
    final Sprite[] sprites;

    ChatIcons(Sprite[] sprites) {
        this.sprites = sprites;
    }

    // Draws icon id with its top-left at (x, y), see-through by alpha out of 256 unless alpha is
    // -1, and returns its width, which the text advances by.
    int draw(int id, int x, int y, int alpha) {
        Sprite sprite = sprites[id];
        if (alpha == -1) {
            sprite.draw(x, y);
        } else {
            sprite.drawTinted(x, y, alpha);
        }
        return sprite.width;
    }
}
