package render;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings values. Every change marks the store dirty, so its next save writes the file.
 */
final class SettingsMap extends ConcurrentHashMap<SettingKey, Object> {
    private final Settings settings;

    SettingsMap(Settings settings) {
        this.settings = settings;
    }

    @Override
    public Object put(SettingKey key, Object value) {
        settings.dirty = true;
        return super.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        settings.dirty = true;
        return super.remove(key);
    }
}
