/*
 * Keeps friend and ignore entries in static maps keyed by player id, with sorted list copies used
 * for display and for name lookups. handlePacket applies server packets to the maps and rebuilds
 * the matching sorted list. It then increments updateCount and sets Client.sidebarRedraw. The
 * write methods encode outgoing add, remove and private message packets into a Buffer, and local
 * notices go through sendGameMessage, which drops them while Client.instance is null.
 */
package render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class FriendList {

	private static final List<FriendEntry> friendList = new ArrayList<>();
	private static final List<FriendEntry> ignoreList = new ArrayList<>();
	private static final Map<Long, FriendEntry> friendMap = new HashMap<>();
	private static final Map<Long, FriendEntry> ignoreMap = new HashMap<>();

	/**
	 * Starts at -1 and rises on reset and at the end of handlePacket, which opcode 196 and an
	 * unknown 214 mode skip by returning early.
	 */
	static int updateCount = -1;

	public static void reset() {
		friendList.clear();
		ignoreList.clear();
		friendMap.clear();
		ignoreMap.clear();
		++updateCount;
	}

	/**
	 * end is the buffer position where the packet body stops; an unrecognised opcode reads nothing
	 * but still bumps updateCount.
	 */
	public static void handlePacket(int opcode, Buffer buffer, int end) {
		switch (opcode) {
		case 50:
			long friendId = buffer.readLong();
			String friendName = buffer.readString();
			int friendFlags = buffer.readUnsignedShort();
			boolean silent = (buffer.readUnsignedByte() & 1) != 0;
			int world = buffer.readUnsignedByte();
			FriendEntry previous = friendMap.put(friendId, new FriendEntry(makeKey(friendFlags, friendId), friendName, world));
			boolean changed = true;

			do {
				if (previous != null) {
					// An unchanged world means no login or logout message, and no rebuild of the
					// sorted list unless the name changed.
					if (previous.world == world) {
						changed = !previous.name.equals(friendName);
						break;
					}

					if (!silent) {
						// World 2 and above prints a login line and world 0 or 1 prints a logout
						// line, so a move from world 3 to world 1 prints "has logged out.".
						if (world >= 2) {
							sendGameMessage(null, friendName + " has logged in.", 5, "");
						}

						if (world <= 1) {
							sendGameMessage(null, friendName + " has logged out.", 5, "");
						}
					}
				} else if (friendMap.size() > 200) {
					friendMap.remove(friendId);
					changed = false;
					break;
				}
			} while (false);

			if (changed) {
				rebuildFriendList();
			}
			break;
		case 196:
			long senderId = buffer.readLong();
			int senderFlags = buffer.readUnsignedShort();
			String senderName = buffer.readString();
			int rights = buffer.readUnsignedByte();
			// Messages from ignored ids are dropped before the text is decoded.
			if (!isIgnored(senderId)) {
				String message = ChatCodec.decode(end - buffer.position, buffer);
				// Rights 7 map to crown 0 and other positive rights keep their own number, so 7
				// gives "@cr0@" and 2 gives "@cr2@".
				String crown = rights > 0 ? "@cr" + (rights == 7 ? 0 : rights) + "@" : "";
				FriendEntry existing = friendMap.get(senderId);
				// A known friend seen under a new name is stored again with its world kept, and
				// then the list is rebuilt.
				if (existing != null && !Objects.equals(existing.name, senderName)) {
					friendMap.put(senderId, new FriendEntry(new ObjectFlags(senderId, senderFlags), senderName, existing.world));
					rebuildFriendList();
				}

				sendGameMessage(makeKey(senderFlags, senderId), message, Client.isStaff(rights) ? 7 : 3, crown + senderName);
			}
			return;
		case 214:
			Map<Long, FriendEntry> entries;
			List<FriendEntry> sorted;

			boolean adding;
			int mode;
			// Modes 0 and 1 add and modes 3 and 4 remove; 0 and 3 act on ignores, while 1 and 4
			// act on friends.
			switch (mode = buffer.readUnsignedByte()) {
			case 0:
			case 3:
				adding = mode == 0;
				entries = ignoreMap;
				sorted = ignoreList;
				break;
			case 1:
			case 4:
				adding = mode == 1;
				entries = friendMap;
				sorted = friendList;
				break;
			default:
				return;
			}

			while (buffer.position < end) {
				long entryId = buffer.readLong();
				String entryName = buffer.readString();
				if (adding) {
					// Entries added in a batch get world 0 and replace any entry with the same id;
					// the 200 limit of opcode 50 does not apply here.
					entries.put(entryId, new FriendEntry(new ObjectFlags(entryId), entryName, 0));
				} else {
					entries.remove(entryId);
				}
			}

			sorted.clear();
			sorted.addAll(entries.values());
			sortEntries(sorted);
		}

		++updateCount;
		Client.sidebarRedraw = true;
	}

	private static void rebuildFriendList() {
		friendList.clear();
		friendList.addAll(friendMap.values());
		sortEntries(friendList);
	}

	private static ObjectFlags makeKey(int flags, long id) {
		return new ObjectFlags(id, flags);
	}

	/**
	 * Entries on Client.currentWorld come first, then by name.
	 */
	private static void sortEntries(List<FriendEntry> entries) {
		// Client.currentWorld is read while sorting, so the order reflects the world as it was at
		// the last rebuild.
		Collections.sort(entries, (first, second) -> {
			boolean firstHere = first.world == Client.currentWorld;
			if (firstHere != (second.world == Client.currentWorld)) {
				return firstHere ? -1 : 1;
			}
			// Names compare case-sensitively, so "Zed" sorts before "amy".
			return first.name.compareTo(second.name);
		});
	}

	public static void writeAddFriend(Buffer buffer, String name, ObjectFlags key) {
		// Names longer than 32 characters get a local not-found notice, and no packet is written.
		if (name.length() > 32) {
			sendGameMessage(null, "A player with the name " + name + " can't be found.", 0, "");
		} else {
			buffer.writeOpcode(188);
			buffer.writeByte(0);
			int start = buffer.position;
			if (key == null) {
				// Type 1 carries the name alone; type 3 adds the key after it.
				buffer.writeByte(1);
				buffer.writeString(name);
			} else {
				buffer.writeByte(3);
				buffer.writeString(name);
				writeKey(buffer, key);
			}

			// write the payload size into the placeholder byte
			int finish = buffer.position;
			buffer.position = start - 1;
			// The size counts the bytes after the placeholder, so a 6-byte payload writes 6.
			buffer.writeByte(finish - start);
			buffer.position = finish;
		}
	}

	public static void writeRemoveFriend(Buffer buffer, String name, ObjectFlags key) {
		long id = -1L;
		search: {
			// Without a key, the first friend whose name matches ignoring case supplies the id; no
			// match leaves -1, which gives a notice instead of a packet.
			if (key == null) {
				Iterator<FriendEntry> iterator = friendList.iterator();

				FriendEntry entry;
				do {
					if (!iterator.hasNext()) {
						break search;
					}

					entry = iterator.next();
				} while (!name.equalsIgnoreCase(entry.name));

				id = entry.key.id;
			} else {
				id = key.id;
			}
		}

		if (id < 0L) {
			sendGameMessage(null, "Unable to find " + name + " in your friend list.", 0, "");
		} else {
			buffer.writeOpcode(215);
			buffer.writeLong(id);
		}
	}

	/**
	 * Uses the same layout as writeAddFriend, sent under opcode 133.
	 */
	public static void writeAddIgnore(Buffer buffer, String name, ObjectFlags key) {
		if (name.length() > 32) {
			sendGameMessage(null, "A player with the name " + name + " can't be found.", 0, "");
		} else {
			buffer.writeOpcode(133);
			buffer.writeByte(0);
			int start = buffer.position;
			if (key == null) {
				buffer.writeByte(1);
				buffer.writeString(name);
			} else {
				buffer.writeByte(3);
				buffer.writeString(name);
				writeKey(buffer, key);
			}

			// write the payload size into the placeholder byte
			int finish = buffer.position;
			buffer.position = start - 1;
			buffer.writeByte(finish - start);
			buffer.position = finish;
		}
	}

	public static boolean isIgnored(long id) {
		return ignoreMap.containsKey(id);
	}

	public static void writeRemoveIgnore(Buffer buffer, String name, ObjectFlags key) {
		long id = -1L;
		search: {
			if (key == null) {
				Iterator<FriendEntry> iterator = ignoreList.iterator();

				FriendEntry entry;
				do {
					if (!iterator.hasNext()) {
						break search;
					}

					entry = iterator.next();
				} while (!name.equalsIgnoreCase(entry.name));

				id = entry.key.id;
			} else {
				id = key.id;
			}
		}

		if (id < 0L) {
			sendGameMessage(null, "Unable to find " + name + " in your ignore list.", 0, "");
		} else {
			buffer.writeOpcode(74);
			buffer.writeLong(id);
		}
	}

	private static void sendGameMessage(ObjectFlags key, String message, int type, String prefix) {
		if (Client.instance != null) {
			Client.instance.addChatMessage(key, message, type, prefix);
		}
	}

	public static boolean isFriend(long id) {
		return friendMap.containsKey(id);
	}

	public static int getCount(boolean ignored) {
		return ignored ? ignoreList.size() : friendList.size();
	}

	public static FriendEntry getEntry(boolean ignored, int index) {
		List<FriendEntry> entries = ignored ? ignoreList : friendList;
		// Returns null for an index outside the list instead of throwing.
		return index >= 0 && index < entries.size() ? entries.get(index) : null;
	}

	public static void writePrivateMessage(Buffer buffer, ObjectFlags senderKey, String message, String prefix, ObjectFlags recipientKey) {
		buffer.writeOpcode(126);
		// Two-byte placeholder for the size; writeSizeShort receives the count of bytes written
		// after it.
		buffer.writeShort(0);
		int start = buffer.position;
		writeKey(buffer, recipientKey);
		ChatCodec.encode(message, buffer);
		buffer.writeSizeShort(buffer.position - start);
		// The sender's own copy goes to local chat as type 6.
		sendGameMessage(senderKey, ChatCodec.format(message), 6, prefix);
	}

	private static void writeKey(Buffer buffer, ObjectFlags key) {
		// Clamps at -1 and then adds 1, so -1 or lower is sent as 0 and id 41 is sent as 42.
		buffer.writeLong(Math.max(-1L, key.id) + 1L);
		buffer.writeInt(Math.max(-1, key.flags) + 1);
	}
}
