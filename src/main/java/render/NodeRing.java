/*
 * Keeps nodes in order around a fixed sentinel; an empty ring is the sentinel linked to itself.
 * Nodes are added at either end, removed from the front, or walked without removal using a cursor:
 * takeFirstAndMark starts the walk and nextFromCursor continues it until it returns null.
 */
package render;

// Circular doubly linked list around a sentinel node
@SuppressWarnings("all")
final class NodeRing {
    final Node sentinel = new Node();
    Node cursor;

    public NodeRing() {
        this.sentinel.next = this.sentinel;
        this.sentinel.prev = this.sentinel;
    }

    public final void pushBack(Node node) {
        // A node whose prev is set is unlinked first, so it can move between rings or between
        // ends.
        if (node.prev != null)
            node.unlink();

        node.prev = this.sentinel.prev;
        node.next = this.sentinel;
        node.prev.next = node;
        node.next.prev = node;
    }

    public final void pushFront(Node node) {
        if (node.prev != null)
            node.unlink();

        node.prev = this.sentinel;
        node.next = this.sentinel.next;
        node.prev.next = node;
        node.next.prev = node;
    }

    public final Node popFirst() {
        Node node;
        if ((node = this.sentinel.next) == this.sentinel) {
            return null;
        } else {
            node.unlink();
            return node;
        }
    }

    public final Node takeFirstAndMark() {
        Node node;
        if ((node = this.sentinel.next) == this.sentinel) {
            this.cursor = null;
            return null;
        } else {
            // The cursor already points past the returned node, so the caller may unlink that node
            // without breaking the walk.
            this.cursor = node.next;
            return node;
        }
    }

    /**
     * Call only after takeFirstAndMark has returned a node, since the cursor is null otherwise.
     */
    public final Node nextFromCursor() {
        Node node;
        if ((node = this.cursor) == this.sentinel) {
            this.cursor = null;
            return null;
        } else {
            this.cursor = node.next;
            return node;
        }
    }

    public final void clear() {
        if (this.sentinel.next == this.sentinel) {
            return;
        }

        Node node;
        while ((node = this.sentinel.next) != this.sentinel)
            node.unlink();

    }
}
