/*
 * A friend's or ignored player's key, name and world, each fixed at construction.
 */
package render;

public final class FriendEntry {

	public final ObjectFlags key;
	public final String name;
	public final int world;

	FriendEntry(ObjectFlags key, String name, int world) {
		this.key = key;
		this.name = name;
		this.world = world;
	}
}
