package render;

import java.util.function.BiPredicate;

/**
 * Which items an item search lists. The trade post's searches leave out the items the trade flags
 * file restricts (coins and platinum tokens always); the spawn view leaves out the items this
 * player may not spawn.
 */
final class SearchFilter {
    static final BiPredicate<Client, ItemDefinition> DEFAULT = (client, item) -> !TradePostOffers.isRestricted(item);
    static final BiPredicate<Client, ItemDefinition> SPAWN = (client, item) -> ItemSpawner.isSpawnAllowed(client.privilege, item);
}
