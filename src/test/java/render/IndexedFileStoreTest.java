/*
 * Writes a 1300-byte block and a 3-byte block through the ChunkStore interface, out of id order,
 * and reads each back unchanged. Id 9 was never written and reads as null.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexedFileStoreTest {

    @Test
    void blocksWrittenThroughTheStoreInterfaceReadBack(@TempDir Path dir) throws Exception {
        byte[] large = new byte[1300];
        Arrays.fill(large, (byte) 7);
        byte[] small = {1, 2, 3};
        try (RandomAccessFile data = new RandomAccessFile(new File(dir.toFile(), "main_file_cache.dat"), "rw");
             RandomAccessFile index = new RandomAccessFile(new File(dir.toFile(), "main_file_cache.idx0"), "rw")) {
            // Store number 0 pairs with the idx0 file opened above.
            ChunkStore store = new IndexedFileStore(data, index, 0);
            assertTrue(store.writeBlock(5, large, large.length));
            assertTrue(store.writeBlock(2, small, small.length));

            assertArrayEquals(large, store.readBlock(5));
            assertArrayEquals(small, store.readBlock(2));
            assertNull(store.readBlock(9));
        }
    }
}
