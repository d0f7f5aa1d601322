package render;

public final class ObjectFlags {

    public final long id;
    public final int flags;

    private boolean categoryA;
    private boolean categoryB;
    private boolean categoryC;

    /**
     * A stamp of -1 forces a lookup on first use. Each flag is recomputed only when its source's
     * updateCount changes.
     */
    private int categoryAStamp = -1;
    private int categoryCStamp = -1;
    private int categoryBStamp = -1;

    public ObjectFlags(long id) {
        // flags defaults to -1.
        this(id, -1);
    }

    public ObjectFlags(long id, int flags) {
        this.id = id;
        this.flags = flags;
    }

    public final long getId() {
        return id;
    }

    public final boolean isCategoryA() {
        if (categoryAStamp != ClanChat.updateCount) {
            categoryA = ClanChat.isMember(id);
            categoryAStamp = ClanChat.updateCount;
        }
        return categoryA;
    }

    /**
     * B and C share FriendList.updateCount but keep separate stamps, so each refreshes on its own
     * first call.
     */
    public final boolean isCategoryB() {
        if (categoryBStamp != FriendList.updateCount) {
            categoryB = FriendList.isIgnored(id);
            categoryBStamp = FriendList.updateCount;
        }
        return categoryB;
    }

    public final boolean isCategoryC() {
        if (categoryCStamp != FriendList.updateCount) {
            categoryC = FriendList.isFriend(id);
            categoryCStamp = FriendList.updateCount;
        }
        return categoryC;
    }
}
