package render;

/**
 * One skill in an XP drop. A drop's skills are drawn in skill order.
 */
final class DropEntry implements Comparable<DropEntry> {
    final int index;

    DropEntry(int index) {
        this.index = index;
    }

    @Override
    public int compareTo(DropEntry other) {
        return Integer.compare(index, other.index);
    }
}
