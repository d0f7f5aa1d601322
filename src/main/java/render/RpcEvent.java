/*
 * Maps an event name to a constant, ignoring case; null gives NULL, and unmatched names give
 * UNKNOWN.
 */
package render;

public enum RpcEvent {

    NULL,
    READY,
    ERROR,
    ACTIVITY_JOIN,
    ACTIVITY_SPECTATE,
    ACTIVITY_JOIN_REQUEST,
    UNKNOWN,
    ;

    static RpcEvent fromName(String s) {
        if (s == null) return NULL;
        for (RpcEvent e : values()) {
            if (e != UNKNOWN && e.name().equalsIgnoreCase(s))
                return e;
        }
        return UNKNOWN;
    }
}
