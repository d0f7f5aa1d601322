package render;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Loads the sprites that come as image files in the downloaded resources, by their path under
 * the cache folder without the ".png".
 */
final class SpriteLoader {

    // A missing or unreadable file is reported and gives the empty sprite.
    static Sprite load(String name) {
        try {
            byte[] data = Files.readAllBytes(Paths.get(MusicPlayer.getCacheDir() + name + ".png"));
            return new Sprite(data, 0, data.length);
        } catch (Exception e) {
            MusicPlayer.reportUnhandled("sprite " + name, e);
            return Sprite.EMPTY;
        }
    }
}
