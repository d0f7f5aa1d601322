package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Constructor;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Settings2Test {

    // A store on its own file, as the client opens personal.dat at each start.
    static Settings2 open(String path) throws ReflectiveOperationException {
        Constructor<Settings2> constructor = Settings2.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(path);
    }

    @Test
    void aPutBeforeTheFirstGetKeepsTheSavedSettings(@TempDir Path dir) throws ReflectiveOperationException {
        String path = dir.resolve("personal.dat").toString();
        open(path).setInt(SettingKey.NEWS_VERSION, 120);

        open(path).setBoolean(SettingKey.CLOSE_ESC, false);

        Settings2 next = open(path);
        assertEquals(120, next.getInt(SettingKey.NEWS_VERSION, 0, false));
        assertEquals(false, next.getBoolean(SettingKey.CLOSE_ESC, true, false));
    }
}
