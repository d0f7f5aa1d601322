/*
 * Checks that values written through one Settings instance are read back by a new instance opened
 * on the same file. The private String constructor is reached by reflection, so each test works on
 * its own temporary file rather than the shared INSTANCE.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

    // A store on its own file, as the client opens personal.dat at each start.
    static Settings open(String path) throws ReflectiveOperationException {
        // getDeclaredConstructor also finds a non-public constructor, and setAccessible(true) is
        // needed before newInstance can call it.
        Constructor<Settings> constructor = Settings.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(path);
    }

    @Test
    void aPutBeforeTheFirstGetKeepsTheSavedSettings(@TempDir Path dir) throws ReflectiveOperationException {
        String path = dir.resolve("personal.dat").toString();
        open(path).setInt(SettingKey.NEWS_VERSION, 120);

        // This instance writes without reading first. The check on NEWS_VERSION below shows that
        // such a write still keeps the 120 saved by the earlier instance.
        open(path).setBoolean(SettingKey.CLOSE_ESC, false);

        Settings next = open(path);
        assertEquals(120, next.getInt(SettingKey.NEWS_VERSION, 0, false));
        assertEquals(false, next.getBoolean(SettingKey.CLOSE_ESC, true, false));
    }

    @Test
    void aPlainMapAndAStoredFalseAreReadBackAsSaved(@TempDir Path dir) throws ReflectiveOperationException {
        String path = dir.resolve("personal.dat").toString();
        Settings settings = open(path);
        // The map holds an Integer key and a List value and is read back equal to Map.of(...)
        // because Map equality compares entries.
        settings.put(SettingKey.HOTKEY_SETTINGS, new HashMap<>(Map.of(28673, List.of(112, 5, 1))));
        settings.setBoolean(SettingKey.RENDER_OPTION_COLOR_BANDING, false);

        Settings next = open(path);
        assertEquals(Map.of(28673, List.of(112, 5, 1)), next.getMap(SettingKey.HOTKEY_SETTINGS, Map.of()));
        assertEquals(false, next.getValue(SettingKey.RENDER_OPTION_COLOR_BANDING));
        // A key that was never set reads as null, unlike RENDER_OPTION_COLOR_BANDING, whose stored
        // false comes back as false.
        assertEquals(null, next.getValue(SettingKey.RENDER_OPTION_SKYBOX));
    }
}
