package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import render.Archive;
import render.FloorOverlay;
import render.IndexedFileStore;

class CacheGeneratorTest {

    // Read back the way the client does: store 0, then the archive, then the loaders.
    @Test
    void storesHoldTheArchivesTheLoadersRead(@TempDir Path dir) throws Exception {
        CacheGenerator.write(dir.toFile(), 7);
        try (RandomAccessFile data = new RandomAccessFile(new File(dir.toFile(), "main_file_cache.dat"), "r");
             RandomAccessFile index = new RandomAccessFile(new File(dir.toFile(), "main_file_cache.idx0"), "r")) {
            IndexedFileStore store = new IndexedFileStore(data, index, 0);
            Archive title = new Archive(store.readBlock(CacheGenerator.TITLE));
            for (String font : new String[] {"p11_full", "p12_full", "b12_full", "q8_full", "index"}) {
                assertNotNull(title.readFile(font + ".dat"), font);
            }
            assertNotNull(new Archive(store.readBlock(CacheGenerator.MEDIA)).readFile("staticons.dat"));
            assertNotNull(new Archive(store.readBlock(CacheGenerator.TEXTURES)).readFile("60.dat"));

            FloorOverlay.floorOverlays = null;
            FloorOverlay.loadFloors(new Archive(store.readBlock(CacheGenerator.CONFIG)));
            assertEquals(4, FloorOverlay.floorOverlays.length);
            // The last floor is plain grey: no saturation, mid lightness.
            assertEquals(0, FloorOverlay.floorOverlays[3].saturation);
            assertEquals(127, FloorOverlay.floorOverlays[3].lightness);
        }
        assertEquals(true, new File(dir.toFile(), "version_7.dat").exists());
    }
}
