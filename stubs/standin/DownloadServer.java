/*
 * Stand-in: the download server that the client's cache update fetches from. A small HTTP server
 * on localhost that serves cache/<v>.zip, resources/<v>.zip and plugins/<v>.zip, built from the
 * stand-in cache generator at start. Point the launcher's base_urls at it.
 *
 * It also stands in for the image host and the error-report host (the system property api_url
 * points the client at it): POST /image_upload.php keeps the screenshot it is sent and answers
 * "OK: <name>"; POST /submit_error.php prints the report's form fields.
 *
 *     java -cp <classpath> standin.DownloadServer [port]     (default port 43580)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import render.BuildInfo;

/**
 * Versions come from the same /build.version the client reads, so the paths served are the ones
 * it asks for. The zips are flat: the client unzips each entry straight into its cache folder.
 */
public final class DownloadServer {
    /** The folder uploaded screenshots are kept in, by the name the upload answers. */
    public static final Path IMAGES = Path.of(System.getProperty("java.io.tmpdir"), "standin-images");
    /** The form fields of every error report received, in arrival order. */
    public static final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<>();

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
        server.createContext("/image_upload.php", DownloadServer::uploadImage);
        server.createContext("/submit_error.php", DownloadServer::submitError);
        server.start();
        return server;
    }

    // The client reads only the first line: "OK: " and a name gives its link, anything else is a
    // failed upload.
    private static void uploadImage(HttpExchange exchange) throws IOException {
        String image = form(exchange).get("image");
        byte[] png;
        try {
            png = Base64.getDecoder().decode(image);
        } catch (RuntimeException e) {
            answer(exchange, "ERROR: no base64 image");
            return;
        }
        Files.createDirectories(IMAGES);
        Path file = Files.write(Files.createTempFile(IMAGES, "", ".png"), png);
        System.out.println("Screenshot uploaded: " + file);
        answer(exchange, "OK: " + file.getFileName());
    }

    private static void submitError(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(exchange);
        StringBuilder log = new StringBuilder("Error report:");
        fields.forEach((key, value) -> log.append("\n  ").append(key).append(": ").append(value));
        System.out.println(log);
        // Queued once answered, so whoever waits on it may stop the server at once.
        answer(exchange, "OK");
        reports.add(fields);
    }

    // The client URL-encodes only the values of its key=value&... body.
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        try (exchange) {
            byte[] body = (text + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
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
        putSprites(entries);
        zips.put("/resources/" + resources + ".zip", zip("resources", entries));

        // The plugins zip: its version marker and plugins_api.jar with the GPU and skybox stand-ins.
        entries = new LinkedHashMap<>();
        entries.put("plugins_" + plugins + ".dat", new byte[0]);
        entries.put("plugins_api.jar", pluginJar());
        zips.put("/plugins/" + plugins + ".zip", zip("plugins", entries));
        return zips;
    }

    // The stand-in plugin classes, as this server's class path holds them.
    private static byte[] pluginJar() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(bytes)) {
            for (String name : new String[] {"gpu", "skybox"}) {
                String path = "com/soldenor/client/api/" + name + "/Api.class";
                try (InputStream in = DownloadServer.class.getClassLoader().getResourceAsStream(path)) {
                    out.putNextEntry(new ZipEntry(path));
                    out.write(in.readAllBytes());
                    out.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    private static int version(String kind) {
        if (BuildInfo.isDeveloperMode()) {
            throw new IllegalStateException("no /build.version on the classpath: the client would not update");
        }
        return Integer.parseInt(BuildInfo.getBuildValue(kind, "-1"));
    }

    // The sprites the client loads by path (render.SpriteLoader): a path ending in a space or a
    // slash takes a number, the others are loaded as they are and as "path n" sheets.
    static final String[] SPRITE_PATHS = {
        "Gameframe/SIcons/483/", "Gameframe/SIcons/483/QUEST ", "Interfaces/Bank/TAB ", "Interfaces/DropDownMenu/IMAGE",
        "Interfaces/Duel/IMAGE", "Interfaces/Equipment/SPRITE", "Interfaces/Hotkeys/BACKGROUND", "Interfaces/Skill/SKILL ",
        "Interfaces/Skill/idx/SKILL2 ", "Interfaces/Skill/idx2/SKILL2 ", "Interfaces/Slayer/SPRITE", "Interfaces/SlayerInterface/CLOSE",
        "Interfaces/SlayerInterface/CURRENT_ASSIGNMENT", "Interfaces/SlayerInterface/TAB", "Interfaces/collectionlog/BASE",
        "Interfaces/collectionlog/BUTTON", "Interfaces/collectionlog/BUTTON1", "Interfaces/collectionlog/MENU", "Interfaces/credits/ARROW",
        "Interfaces/credits/BAR", "Interfaces/credits/BLACK", "Interfaces/credits/CREDITS", "Interfaces/credits/GREEN",
        "Interfaces/credits/SPRITE", "Interfaces/droptables/main", "Interfaces/leagues/SPRITE", "Interfaces/leagues/badge",
        "Interfaces/leagues/bar", "Interfaces/leagues/kill", "Interfaces/leagues/leaderboard", "Interfaces/leagues/match",
        "Interfaces/monsterlogs/BASE", "Interfaces/monsterlogs/DATA_LINE", "Interfaces/monsterlogs/TOP_LINE", "Interfaces/mystery/sprite",
        "Interfaces/reward/box", "Interfaces/reward/reward", "Interfaces/timer/", "Player/CLANCHATICONS ", "Player/MODICONS",
        "Player/fancyicons/fancy", "Buttons/BUTTON", "Tradepost/SPRITE", "Interfaces/Magic/SPELL ",
        "Interfaces/Teleports/SPRITE", "Interfaces/Events/SPRITE", "Interfaces/Barrows/SPRITE", "Interfaces/Special/SPRITE"};
    static final int SPRITE_NUMBERS = 64;

    // One blank 16x16 placeholder picture for every sprite path; folders are entries with no data.
    private static void putSprites(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0x404040));
        graphics.fillRect(0, 0, 16, 16);
        graphics.dispose();
        ImageIO.write(image, "png", png);
        for (String path : SPRITE_PATHS) {
            // The client makes one folder per directory entry, so each parent comes first.
            for (int slash = path.indexOf('/'); slash != -1; slash = path.indexOf('/', slash + 1)) {
                entries.putIfAbsent(path.substring(0, slash + 1), null);
            }
            boolean numbered = path.endsWith(" ") || path.endsWith("/");
            if (!numbered) {
                entries.put(path + ".png", png.toByteArray());
            }
            for (int n = 0; n < SPRITE_NUMBERS; n++) {
                entries.put(path + (numbered ? "" : " ") + n + ".png", png.toByteArray());
            }
        }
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
                if (entry.getValue() != null) {
                    out.write(entry.getValue());
                }
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
