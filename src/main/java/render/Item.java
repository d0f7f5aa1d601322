package render;

/**
 * An item lying on the ground: its id and the flags the server sent with it (bit 1: its pick-up
 * is limited by the game mode; bit 4: the player may pick it up all the same).
 */
final class Item {
    int itemId;
    int flags;
}
