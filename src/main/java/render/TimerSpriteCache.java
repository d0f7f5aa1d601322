/*
 * An EnumMap of timer sprites that builds a missing sprite on lookup from the type's supplier.
 */
package render;

import java.util.EnumMap;

final class TimerSpriteCache extends EnumMap<TimerType, Sprite> {

    TimerSpriteCache(Class<TimerType> keyType) {
        super(keyType);
    }

    /**
     * A built sprite is stored in OverlayStyle.spriteCache and returned; a null result stores
     * nothing, so the supplier runs again on the next lookup.
     */
    @Override
    public final Sprite get(Object key) {
        Sprite sprite = super.get(key);
        if (sprite == null) {
            TimerType type = (TimerType) key;
            Sprite fetched = (Sprite) type.spriteSupplier.get();
            if (fetched != null) {
                OverlayStyle.spriteCache.put(type, fetched);
                return fetched;
            }
        }
        return sprite;
    }
}
