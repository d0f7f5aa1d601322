/*
 * Stand-in: the download server that the client's cache update fetches from. A small HTTP server
 * on localhost that serves cache/<v>.zip, resources/<v>.zip and plugins/<v>.zip, built from the
 * stand-in cache generator at start. Point the launcher's base_urls at it.
 *
 *     java -cp <classpath> standin.DownloadServer [port]     (default port 43580)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import render.BuildInfo;

/**
 * Versions come from the same /build.version the client reads, so the paths served are the ones
 * it asks for. The zips are flat: the client unzips each entry straight into its cache folder.
 */
public final class DownloadServer {
    private DownloadServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 43580);
        System.out.println("Download stand-in on http://localhost:" + server.getAddress().getPort());
    }

    /** Builds the zips and serves them on the loopback address; port 0 picks a free one. */
    public static HttpServer start(int port) throws IOException {
        Map<String, byte[]> files = zips();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(exchange, files.get(exchange.getRequestURI().getPath())));
        server.start();
        return server;
    }

    // The length is always sent: the client sizes its download buffer from Content-Length.
    private static void serve(HttpExchange exchange, byte[] body) throws IOException {
        try (exchange) {
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Request path to zip bytes, for the three kinds the client updates. */
    static Map<String, byte[]> zips() throws IOException {
        int cache = version("cache");
        int resources = version("resources");
        int plugins = version("plugins");
        Map<String, byte[]> zips = new LinkedHashMap<>();

        Path dir = Files.createTempDirectory("standin-cache");
        try {
            CacheGenerator.write(dir.toFile(), cache);
            Map<String, byte[]> entries = new LinkedHashMap<>();
            try (Stream<Path> listed = Files.list(dir)) {
                for (Path file : (Iterable<Path>) listed.sorted()::iterator) {
                    entries.put(file.getFileName().toString(), Files.readAllBytes(file));
                }
            }
            zips.put("/cache/" + cache + ".zip", zip("cache", entries));
        } finally {
            try (Stream<Path> walk = Files.walk(dir)) {
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }

        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("resources_" + resources + ".dat", new byte[0]);
        entries.put("resources_tp.dat", tradeFlags());
        zips.put("/resources/" + resources + ".zip", zip("resources", entries));

        // The GPU and skybox plugin jar (plugins_api.jar) is outside code and is left out, so the
        // plugins zip carries only its version marker.
        entries = new LinkedHashMap<>();
        entries.put("plugins_" + plugins + ".dat", new byte[0]);
        zips.put("/plugins/" + plugins + ".zip", zip("plugins", entries));
        return zips;
    }

    private static int version(String kind) {
        if (BuildInfo.isDeveloperMode()) {
            throw new IllegalStateException("no /build.version on the classpath: the client would not update");
        }
        return Integer.parseInt(BuildInfo.getBuildValue(kind, "-1"));
    }

    // resources_tp.dat: u16 item count, then one flag byte per item (none set).
    private static byte[] tradeFlags() {
        byte[] flags = new byte[2 + CacheGenerator.ITEMS.length];
        flags[0] = (byte) (CacheGenerator.ITEMS.length >> 8);
        flags[1] = (byte) CacheGenerator.ITEMS.length;
        return flags;
    }

    // The entry count drives the client's unpack progress; a mismatch only skews the percentage.
    private static byte[] zip(String kind, Map<String, byte[]> entries) throws IOException {
        String count = BuildInfo.getBuildValue(kind + "_count", null);
        if (count != null && Integer.parseInt(count) != entries.size()) {
            System.err.println("build.version says " + kind + "_count=" + count + " but the zip holds " + entries.size());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
