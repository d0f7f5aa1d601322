package render;

/**
 * A member of the clan chat channel: its id, name and rank (0 for none).
 */
final class ClanMemberEntry {
    final long id;
    final String name;
    final int rank;

    ClanMemberEntry(long id, String name, int rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }
}
