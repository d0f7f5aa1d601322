/*
 * Keeps the plugins, cache and sprite archives current. The constructor reads each version,
 * expected hash and entry count from build values and builds one task for each archive whose
 * version is zero or more. update() asks the tasks in the order plugins, cache, sprites whether
 * they need work and calls fetch, which goes through download: it streams the zip into memory, can
 * check its digest, and unzips it into the cache directory. An archive that fails to unpack lands
 * in failedTasks and is fetched once more; any other failure is retried once and then shown in a
 * dialog with help and manual-download buttons. The mode field and the updated flags are shared
 * with the task classes, which write and read them.
 */
package render;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class CacheUpdater {
    private final Client client;
    /**
     * Name of the archive whose fetch ran last, set by each task; it is included in the failure
     * report built by update.
     */
    String mode = "none";
    // Tasks whose archive could not be unpacked; they are downloaded again, once
    final Map<String, UpdateTask> failedTasks = new HashMap<>();
    final int cacheVersion;
    final int resourcesVersion;
    final int pluginsVersion;
    private final UpdateTask cacheTask;
    private final UpdateTask spritesTask;
    private final UpdateTask pluginsTask;
    /**
     * Set when an archive is fetched by this updater; shouldRedownload then ignores a REDOWNLOAD
     * verification for it, so a later needsUpdate rests only on the version file.
     */
    boolean cacheUpdated = false;
    boolean spritesUpdated = false;
    boolean pluginsUpdated = false;

    /**
     * Returns null for an algorithm the platform does not provide, which download treats as no
     * hash check.
     */
    static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private void setProgress(int percent, String text) {
        this.client.drawLoadingText(percent, text);
    }

    /**
     * Extracts the in-memory zip under targetDir, appending entry names to it as plain strings
     * with no separator added. With entryCount zero or more the bar shows the percentage of
     * entries handled; a negative count shows a fixed 50 percent. Returns false on a zip format
     * error or truncated data so download can queue a retry; other I/O errors propagate.
     */
    final boolean unzip(byte[] data, int downloaded, int contentLength, long elapsed, String targetDir, String name, int entryCount) throws IOException {
        if (entryCount >= 0) {
            setProgress(0, "Updating " + name + ": 0%");
        } else {
            setProgress(50, "Unpacking " + name + "...");
        }

        int lastPercent = -1;
        // Counts every entry, including directories and skipped ones, and is the numerator of the
        // progress percentage.
        int entries = 0;
        ZipInputStream stream = null;
        String entryName = null;

        try {
            stream = new ZipInputStream(new ByteArrayInputStream(data));
            ZipEntry entry;
            while ((entry = stream.getNextEntry()) != null) {
                ++entries;
                if (entry.isDirectory()) {
                    // Directory entries are created only inside targetDir; one that resolves
                    // outside is dropped without a report.
                    if (isWithinDir(targetDir, targetDir + entry.getName())) {
                        (new File(targetDir + entry.getName())).mkdir();
                    }
                    continue;
                }

                String fileName = entry.getName();
                entryName = fileName;
                if (!isWithinDir(targetDir, targetDir + fileName)) {
                    MusicPlayer.reportError("Skipping zip entry outside of target directory: " + fileName);
                    continue;
                }
                // An entry named exactly like targetDir is written to that path and ends
                // extraction; later entries are not read.
                if (fileName.equals(targetDir)) {
                    extractEntry(stream, targetDir);
                    break;
                }

                extractEntry(stream, targetDir + fileName);
                if (entryCount >= 0) {
                    int percent;
                    // Example: entry 3 with entryCount 12 gives 25; an archive holding more
                    // entries than entryCount is capped at 100.
                    if ((percent = (int) ((double) entries / (double) entryCount * 100.0D)) > 100) {
                        percent = 100;
                    }

                    // Redraws only when the whole percentage changes, not on every entry.
                    if (lastPercent != percent) {
                        lastPercent = percent;
                        setProgress(percent, "Updating " + name + ": " + percent + "%");
                    }
                    continue;
                }
                setProgress(50, "Unpacking " + name + "...");
            }
            System.out.println("Succesfully unzipped: " + name + ". content: " + downloaded + ", " + contentLength + " in: " + elapsed + " ms ");
            return true;
        } catch (ZipException e) {
            MusicPlayer.reportUnhandled("update,zip: " + name + " [" + entries + "," + entryName + ", " + downloaded + ", " + data.length + ", " + contentLength + ", " + elapsed + "]", e);
            return false;
        } catch (EOFException e) {
            MusicPlayer.reportUnhandled("update,eof: " + name + " [" + entries + "," + entryName + ", " + downloaded + ", " + data.length + ", " + contentLength + ", " + elapsed + "]", e);
            return false;
        } finally {
            // Runs whether extraction finished or not.
            HttpClientUtil.closeAll(stream);
        }
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved before the check. A null or
     * empty base means the working directory. The separator-terminated prefix keeps a sibling such
     * as /cache2/x from passing for base /cache, while base itself is accepted.
     */
    private static boolean isWithinDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir == null || baseDir.isEmpty() ? "." : baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Copies the current zip entry to path until the entry ends; a path containing Thumbs is
     * skipped without reading. I/O errors are rethrown so unzip can classify them; other
     * exceptions are reported and swallowed. The output file is closed in every case, while the
     * zip stream stays open for the next entry.
     */
    private static void extractEntry(ZipInputStream stream, String path) throws IOException {
        if (path != null && path.contains("Thumbs")) {
            return;
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            MusicPlayer.reportUnhandled("update,unzip", e);
        } finally {
            HttpClientUtil.closeAll(out);
        }
    }

    /**
     * In developer mode all three versions are -1 and no task exists, so update returns false at
     * once.
     */
    public CacheUpdater(Client client) {
        this.client = client;
        if (BuildInfo.isDeveloperMode()) {
            this.pluginsVersion = -1;
            this.resourcesVersion = -1;
            this.cacheVersion = -1;
            this.pluginsTask = null;
            this.spritesTask = null;
            this.cacheTask = null;
        } else {
            String hashMode;
            // An fh-mode of noprovider or null, in any letter case, is reported and dropped; a
            // null mode turns off hash checking in download.
            if ((hashMode = client.hasParameters() ? client.getParameter("fh-mode") : null) != null && ("noprovider".equalsIgnoreCase(hashMode) || "null".equalsIgnoreCase(hashMode))) {
                MusicPlayer.reportError("Unknown fh-mode: " + hashMode);
                hashMode = null;
            }

            String cacheDir = MusicPlayer.getCacheDir();
            this.cacheVersion = getBuildInt("cache");
            // Source path is <kind>/<version>.zip, and the expected hash is the build value keyed
            // by kind and hash mode; the same pattern repeats for resources and plugins.
            if (this.cacheVersion >= 0) {
                String expectedHash = BuildInfo.getBuildValue("cache_" + hashMode, null);
                DownloadSource source = DownloadConnector.createSource(client, "cache/" + this.cacheVersion + ".zip");
                int count = getBuildInt("cache_count");
                this.cacheTask = new CacheUpdate(this, "cache", expectedHash, hashMode, source, cacheDir, count, client);
            } else {
                this.cacheTask = null;
            }

            this.resourcesVersion = getBuildInt("resources");
            if (this.resourcesVersion >= 0) {
                String expectedHash = BuildInfo.getBuildValue("resources_" + hashMode, null);
                DownloadSource source = DownloadConnector.createSource(client, "resources/" + this.resourcesVersion + ".zip");
                int count = getBuildInt("resources_count");
                this.spritesTask = new SpriteUpdate(this, "sprites", expectedHash, hashMode, source, cacheDir, count, client);
            } else {
                this.spritesTask = null;
            }

            this.pluginsVersion = getBuildInt("plugins");
            if (this.pluginsVersion >= 0) {
                String expectedHash = BuildInfo.getBuildValue("plugins_" + hashMode, null);
                DownloadSource source = DownloadConnector.createSource(client, "plugins/" + this.pluginsVersion + ".zip");
                int count = getBuildInt("plugins_count");
                this.pluginsTask = new PluginUpdate(this, "plugins", expectedHash, hashMode, source, cacheDir, count, client);
            } else {
                this.pluginsTask = null;
            }
        }
    }

    /**
     * A missing key yields the default -1; a non-integer value is printed and also gives -1, which
     * the constructor treats as no such archive.
     */
    private static int getBuildInt(String key) {
        try {
            return Integer.parseInt(BuildInfo.getBuildValue(key, "-1"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns whether this call fetched any archive. Cache and resources versions are required,
     * plugins are optional and null-checked. forceCache and forceSprites skip needsUpdate. On
     * failure with showErrors false it calls itself once with showErrors true and ignores that
     * call's result.
     */
    public final boolean update(boolean forceCache, boolean forceSprites, boolean showErrors) {
        if (this.resourcesVersion < 0 || this.cacheVersion < 0) {
            MusicPlayer.reportError("Unable to update cache [" + this.resourcesVersion + ", " + this.cacheVersion + "]");
            return false;
        } else {
            boolean updated = false;
            // Holds the task whose fetch ran last, so the error dialog can offer that task's URL.
            UpdateTask task = null;

            try {
                if (this.pluginsTask != null && this.pluginsTask.needsUpdate()) {
                    // Flags are set before fetch, so even when fetch throws, the retry pass sees
                    // the archive as updated and needsUpdate then checks only the version file.
                    this.pluginsUpdated = true;
                    updated = true;
                    (task = this.pluginsTask).fetch();
                }

                if (forceCache || this.cacheTask.needsUpdate()) {
                    this.cacheUpdated = true;
                    updated = true;
                    (task = this.cacheTask).fetch();
                }

                // Unlike plugins and cache, the sprite flags are set only after fetch returns.
                if (forceSprites || this.spritesTask.needsUpdate()) {
                    (task = this.spritesTask).fetch();
                    this.spritesUpdated = true;
                    updated = true;
                }

                boolean restarted = false;

                while (!this.failedTasks.isEmpty()) {
                    // A task is downloaded again once; one that still cannot be unpacked fails the update.
                    if (restarted) {
                        throw new IOException("Unable to unpack " + String.join(", ", this.failedTasks.keySet()));
                    }
                    restarted = true;
                    // Copied then cleared because each retried fetch may put its task back into
                    // failedTasks while the copy is being iterated.
                    Map<String, UpdateTask> pending = new HashMap<>(this.failedTasks);
                    this.failedTasks.clear();

                    for (Map.Entry<String, UpdateTask> entry : pending.entrySet()) {
                        UpdateTask retry = entry.getValue();
                        String text = "Restarting " + entry.getKey() + " due of corruption.";
                        this.client.drawLoadingText(50, text);
                        task = retry;
                        retry.fetch();
                    }
                }

                // A forced or repeated download is reported as a repaired cache.
                if (forceCache || forceSprites || restarted) {
                    MusicPlayer.reportError("Fixed invalid cache: [" + showErrors + "," + forceCache + ", " + forceSprites + "]");
                }
            } catch (Exception error) {
                error.printStackTrace();
                if (showErrors) {
                    String message;
                    if ((message = error.getMessage() != null ? error.getMessage() : error.toString()) != null) {
                        // Hints are picked by exception type first, then by text found in the
                        // message.
                        if (error instanceof ConnectException) {
                            message = message + "\nUnable to connect website to update cache,\ndo you have internet connection?";
                        } else if (error instanceof SocketException) {
                            message = message + "\nAre you using some sort of proxy?\nIt can break the request.";
                        } else if (error instanceof UnknownHostException) {
                            message = "Unable to connect to " + message + ".\nDo you have an active internet connection?";
                        } else if (message.contains("protected")) {
                            message = message + "\nClient can't write cache write cache to:\n " + MusicPlayer.getCacheDir() + " because client doesn't have enough permission for it\nAre u using a Guest account?";
                        } else if (message.contains("not enough space")) {
                            message = message + "\nClient can't write cache, because your disk is too full";
                        }

                        MusicPlayer.reportUnhandled("update " + this.mode + " " + message, error);
                        Component parent = this.client.component;
                        String text = "Failed to update cache because of:\n\n" + message + "\n\nIf you need help on solving this, contact us through the support section.\n\nThis is mostly solved by downloading it manually through the button below.\nAfter downloading press on the 'Open cache folder' button and unzip it there.\n\n";
                        // Captured in a local so the button listeners below can use it.
                        UpdateTask failedTask = task;
                        JPanel panel;
                        (panel = new JPanel()).setLayout(new BorderLayout());
                        // JLabel renders HTML, so every form of line break becomes <br> to keep
                        // the message's layout.
                        panel.add(new JLabel("<html><center>" + text.replaceAll("(\r\n|\n\r|\r|\n)", "<br>") + "</center></html>"), BorderLayout.CENTER);
                        JPanel buttons = new JPanel();
                        JButton helpButton;
                        (helpButton = new JButton("Request Help")).addActionListener((event) -> {
                            this.client.openUrl("http://support.example/client-nav.php?opt=client-support");
                        });
                        // The manual download and open-folder buttons appear only when the failing
                        // task recorded a source URL.
                        String url = failedTask == null ? null : failedTask.sourceUrl;
                        if (failedTask != null && url != null) {
                            JButton downloadButton;
                            (downloadButton = new JButton("Download " + failedTask.name + " manually")).addActionListener((event) -> {
                                this.client.openUrl(url);
                            });
                            JButton folderButton;
                            (folderButton = new JButton("Open cache folder")).addActionListener((event) -> {
                                try {
                                    // Desktop.open can throw; the error is only printed, and the
                                    // hint dialog is not shown.
                                    Desktop.getDesktop().open(new File(MusicPlayer.getCacheDir()));
                                    String hint = "Unzip the contents of " + failedTask.name + " zip file here, which you \ndownloaded through the 'Download " + failedTask.name + "' button.";
                                    Component hintParent = this.client.component;
                                    JPanel hintPanel;
                                    (hintPanel = new JPanel()).setLayout(new BorderLayout());
                                    hintPanel.add(new JLabel("<html><center>" + hint.replaceAll("(\r\n|\n\r|\r|\n)", "<br>") + "</center></html>"), BorderLayout.CENTER);
                                    hintPanel.add(new JPanel(), BorderLayout.SOUTH);
                                    JOptionPane.showMessageDialog(hintParent, hintPanel, "Notification", JOptionPane.PLAIN_MESSAGE);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });
                            buttons.add(helpButton);
                            buttons.add(downloadButton);
                            buttons.add(folderButton);
                        } else {
                            buttons.add(helpButton);
                        }

                        panel.add(buttons, BorderLayout.SOUTH);
                        JOptionPane.showMessageDialog(parent, panel, "Error - Unable to update cache", JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    // The second attempt shows the dialog if it fails too.
                    this.update(forceCache, forceSprites, true);
                }
            }

            return updated;
        }
    }

    /**
     * Each byte OR 256 lies between 0x100 and 0x1FF, so characters 1 and 2 of its hex form are a
     * zero-padded pair; for example byte 0x0A becomes 10a and then 0a.
     */
    private static String toHex(MessageDigest digest) {
        byte[] bytes = digest.digest();
        StringBuilder builder = new StringBuilder(512);

        for (int i = 0; i < bytes.length; ++i) {
            builder.append(Integer.toHexString(bytes[i] & 255 | 256).substring(1, 3));
        }

        return builder.toString();
    }

    /**
     * Streams the whole response into memory, feeding each chunk to the digest too, and reports
     * download percentage. A hash mismatch throws before anything is unzipped; an unpack failure
     * does not throw but stores retryTask under name in failedTasks for update to fetch again. The
     * task's sourceUrl is taken from its first connection only.
     */
    static void download(CacheUpdater updater, UpdateTask task, String expectedHash, String hashMode, UpdateTask retryTask, DownloadSource source, String cacheDir, String name, int entryCount) throws IOException {
        updater.setProgress(0, "Downloading " + name + ": 0%");
        long start = System.currentTimeMillis();
        URLConnection connection = DownloadConnector.openConnection(source);
        String url = connection.getURL().toString();
        if (task.sourceUrl == null) {
            task.sourceUrl = url;
        }

        // Hashing runs only with both an expected hash and a mode; an unknown algorithm also gives
        // null here and skips the check.
        MessageDigest digest = expectedHash != null && hashMode != null ? getDigest(hashMode) : null;
        InputStream in = connection.getInputStream();
        int contentLength = connection.getContentLength();
        // An unknown content length of -1 falls back to an 8192-byte starting buffer.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(contentLength, 8192));
        byte[] buffer = new byte[8192];
        int total = 0;
        int lastPercent = 0;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                if (digest != null) {
                    digest.update(buffer, 0, read);
                }

                int percent;
                // Example: 30000 of 120000 bytes received gives 25.
                if ((percent = (int) ((double) (total += read) / contentLength * 100.0D)) > 100) {
                    percent = 100;
                }

                if (lastPercent != percent) {
                    updater.setProgress(percent, "Downloading " + name + ": " + percent + "%");
                    lastPercent = percent;
                }
            }
        } finally {
            // Closing a ByteArrayOutputStream leaves its contents intact, so toByteArray below
            // still works.
            HttpClientUtil.closeAll(in, out);
        }

        if (expectedHash != null && digest != null) {
            String actualHash = toHex(digest);
            if (!expectedHash.equals(actualHash)) {
                System.out.println("Mismatch hashes: " + expectedHash + " != " + actualHash + " source: " + url);
                MusicPlayer.reportUnhandled("update hash mismatch " + expectedHash + " != " + actualHash + " source: " + url, null);
                throw new IOException("Unable to update, consistency check failed: " + expectedHash + " != " + actualHash);
            }
            System.out.println("Download wasn't corrupted, updating " + name);
        }

        long elapsed = System.currentTimeMillis() - start;
        if (!updater.unzip(out.toByteArray(), total, contentLength, elapsed, cacheDir, name, entryCount)) {
            updater.failedTasks.put(name, retryTask);
        }
    }

    /**
     * True only when the archive has not been fetched yet by this updater and verification
     * returned REDOWNLOAD.
     */
    static boolean shouldRedownload(boolean alreadyUpdated, CacheVerifyResult result) {
        if (alreadyUpdated) {
            return false;
        }
        if (result == CacheVerifyResult.REDOWNLOAD) {
            return true;
        }
        return false;
    }
}
