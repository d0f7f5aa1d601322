package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import render.Archive;
import render.BitmapFont;
import render.Sprite;
import render.TextureCache;

// The client's own readers on the generated archives (needs BitmapFont, Sprite, IndexedSprite
// and TextureCache in the build).
class StandInReadersTest {

    @Test
    void fontGlyphsKeepTheJdkFontsWidths() {
        BitmapFont font = new BitmapFont(false, "p12_full", new Archive(CacheGenerator.titleArchive()));
        assertTrue(font.advanceWidths['W'] > font.advanceWidths['i']);
        assertTrue(font.stringWidth("Hello world") > 0);
    }

    @Test
    void spriteFramesFollowTheirGroupsRecord() {
        Sprite box = new Sprite(new Archive(CacheGenerator.mediaArchive()), "boxes_1", 3);
        assertEquals(182, box.width);
        assertEquals(106, box.height);
    }

    // Textures go through IndexedSprite, which reads the same index records as Sprite.
    @Test
    void everyTextureLoads() {
        TextureCache.loadSprites(new Archive(CacheGenerator.texturesArchive()));
        for (int i = 0; i < 61; i++) {
            assertNotNull(TextureCache.sprites[i], "texture " + i);
        }
    }
}
