package render;

/**
 * A link in a NodeRing. prev is null while the node is in no ring.
 */
public class Node {
    Node next;
    Node prev;

    public final void unlink() {
        if (prev == null) {
            return;
        }
        prev.next = next;
        next.prev = prev;
        next = null;
        prev = null;
    }
}
