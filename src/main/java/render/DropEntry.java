package render;

/**
 * One skill in an XP drop. A drop's skills are drawn in skill order.
 */
final class DropEntry implements Comparable<DropEntry> {
    final int index;

    // The byte parameter only distinguishes the signature.
    DropEntry(int index, byte unused) {
        this.index = index;
    }

    @Override
    public int compareTo(DropEntry other) {
        return Integer.compare(index, other.index);
    }
}
