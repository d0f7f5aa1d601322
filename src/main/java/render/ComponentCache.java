/*
 * Maps keys sent by the server to RatioCounter objects that point at an npc slot. In handleUpdate,
 * the first byte selects clear (0), batch remove (1) or add (2). getComponent refreshes the stored
 * counter from the npc on every call, so all callers share one mutable object per key.
 */
package render;

import java.util.HashMap;
import java.util.Map;

public final class ComponentCache {

    private static final Map<Integer, RatioCounter> entries = new HashMap<>(16);

    public static void handleUpdate(Buffer buffer, int end) {
        switch (buffer.readUnsignedByte()) {
        case 0:
            entries.clear();
            break;
        case 1:
            while (buffer.position < end) {
                entries.remove(buffer.readUnsignedShort());
            }
            break;
        case 2:
            int key = buffer.readUnsignedShort();
            int id = buffer.readUnsignedShort();
            entries.put(key, new RatioCounter(id));
        }
    }

    public static RatioCounter getComponent(Client client, int key) {
        RatioCounter entry;
        if ((entry = entries.get(key)) != null) {
            Npc npc;
            // An empty slot returns null but keeps the entry, so a later lookup can succeed once
            // the slot is filled.
            if ((npc = client.npcs[entry.id]) == null) {
                return null;
            } else {
                entry.type = npc.definition.overlay;
                entry.count = npc.health;
                entry.total = npc.maxHealth;
                return entry;
            }
        } else {
            return null;
        }
    }
}
