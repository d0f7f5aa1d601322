/*
 * Update task for the main cache archive. fetch downloads and unpacks it through
 * CacheUpdater.download. needsUpdate decides from a version marker file and a cache verification
 * whether a download is needed at all.
 */
package render;

import java.io.File;
import java.io.IOException;

final class CacheUpdate extends UpdateTask {
    private String expectedHash;
    private String hashMode;
    private DownloadSource source;
    private String cacheDir;
    private int entryCount;
    private Client client;
    private CacheUpdater updater;
    CacheUpdate(CacheUpdater updater, String name, String expectedHash, String hashMode, DownloadSource source, String cacheDir, int entryCount, Client client) {
        super(name);
        this.updater = updater;
        this.expectedHash = expectedHash;
        this.hashMode = hashMode;
        this.source = source;
        this.cacheDir = cacheDir;
        this.entryCount = entryCount;
        this.client = client;
    }
    /**
     * Sets the updater's mode so its failure report names the cache. On an I/O error the source is
     * advanced before the error is rethrown, so a later fetch uses whatever source comes next. An
     * unpack failure does not throw; download queues this task for update's retry instead.
     */
    @Override
    public final void fetch() throws IOException {
        try {
            this.updater.mode = "cache";
            CacheUpdater.download(this.updater, this, this.expectedHash, this.hashMode, this, this.source, this.cacheDir, "cache", this.entryCount);
        } catch (IOException e) {
            MusicPlayer.reportUnhandled("Unable to update", e);
            this.source.advance();
            throw e;
        }
    }
    /**
     * True when version_<cacheVersion>.dat is absent from the cache directory. It is also true
     * when verifying main_file_cache asks for a redownload and the cache has not yet been fetched
     * by this updater.
     */
    @Override
    public final boolean needsUpdate() {
        File versionFile = new File(this.cacheDir, "version_" + this.updater.cacheVersion + ".dat");
        if (versionFile.exists() && !CacheUpdater.shouldRedownload(this.updater.cacheUpdated, Bzip2State.verifyCache(this.client, this.hashMode, "main_file_cache"))) {
            return false;
        } else {
            return true;
        }
    }
}
