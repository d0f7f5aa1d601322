/*
 * Wraps an id with cached friend, ignore and clan answers; each is recomputed only when its global
 * update counter differs from the counter seen at its last refresh.
 */
package render;

public final class ObjectFlags {

    public final long id;
    public final int flags;

    private boolean clanMember;
    private boolean ignored;
    private boolean friend;

    /**
     * Stamps start at -1, so the first call queries the list unless the counter itself is -1.
     */
    private int clanMemberStamp = -1;
    private int friendStamp = -1;
    private int ignoredStamp = -1;

    public ObjectFlags(long id) {
        this(id, -1);
    }

    public ObjectFlags(long id, int flags) {
        this.id = id;
        this.flags = flags;
    }

    public final long getId() {
        return id;
    }

    public final boolean isClanMember() {
        // updateCount acts as a version number: when it differs from the stamp, the answer and the
        // stamp are refreshed, so repeated calls between updates cost only a comparison.
        if (clanMemberStamp != ClanChat.updateCount) {
            clanMember = ClanChat.isMember(id);
            clanMemberStamp = ClanChat.updateCount;
        }
        return clanMember;
    }

    /**
     * The ignored and friend flags share FriendList.updateCount but keep separate stamps, so each
     * refreshes on its own first call.
     */
    public final boolean isIgnored() {
        if (ignoredStamp != FriendList.updateCount) {
            ignored = FriendList.isIgnored(id);
            ignoredStamp = FriendList.updateCount;
        }
        return ignored;
    }

    public final boolean isFriend() {
        if (friendStamp != FriendList.updateCount) {
            friend = FriendList.isFriend(id);
            friendStamp = FriendList.updateCount;
        }
        return friend;
    }
}
