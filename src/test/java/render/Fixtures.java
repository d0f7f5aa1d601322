package render;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import standin.CacheGenerator;

// Shared set-up: a blank widget at every id, the stand-in cache's archives, and message bytes.
final class Fixtures {
    static final int TITLE = 1;
    static final int MEDIA = 4;

    private Fixtures() {
    }

    // A server message's payload, read from its start.
    static Buffer message(int... bytes) {
        Buffer buffer = new Buffer(new byte[bytes.length]);
        for (int b : bytes) {
            buffer.writeByte(b);
        }
        buffer.position = 0;
        return buffer;
    }

    static void blankWidgets() {
        Widget.widgets = new Widget[65536];
        for (int id = 0; id < Widget.widgets.length; id++) {
            Widget.widgets[id] = new Widget();
            Widget.widgets[id].id = id;
        }
    }

    // Every store of the stand-in cache in dir (written on first use), opened as the client opens
    // them; the files stay open for the test's life.
    static ChunkStore[] stores(File dir) throws IOException {
        if (!new File(dir, "main_file_cache.dat").exists()) {
            CacheGenerator.write(dir, 1);
        }
        RandomAccessFile data = new RandomAccessFile(new File(dir, "main_file_cache.dat"), "r");
        ChunkStore[] stores = new ChunkStore[10];
        for (int n = 0; n < stores.length; n++) {
            File index = new File(dir, "main_file_cache.idx" + n);
            if (index.exists()) {
                stores[n] = new IndexedFileStore(data, new RandomAccessFile(index, "r"), n);
            }
        }
        return stores;
    }

    // Written into dir on first use, and read back as the client reads it.
    static Archive archive(File dir, int id) throws IOException {
        if (!new File(dir, "main_file_cache.dat").exists()) {
            CacheGenerator.write(dir, 1);
        }
        try (RandomAccessFile data = new RandomAccessFile(new File(dir, "main_file_cache.dat"), "r");
             RandomAccessFile index = new RandomAccessFile(new File(dir, "main_file_cache.idx0"), "r")) {
            return new Archive(new IndexedFileStore(data, index, 0).readBlock(id));
        }
    }
}
