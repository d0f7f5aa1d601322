package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import render.BuildInfo;

class DownloadServerTest {

    // Each zip sits where the client asks for it (versions from build.version), carries the
    // marker the client checks for, and holds as many entries as build.version counts.
    @Test
    void servesTheZipsBuildVersionNames() throws Exception {
        HttpServer server = DownloadServer.start(0);
        try {
            String[][] kinds = {{"cache", "version_"}, {"resources", "resources_"}, {"plugins", "plugins_"}};
            for (String[] kind : kinds) {
                String version = BuildInfo.getBuildValue(kind[0], null);
                URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/" + kind[0] + "/" + version + ".zip");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                assertEquals(200, connection.getResponseCode());
                byte[] body;
                try (InputStream in = connection.getInputStream()) {
                    body = in.readAllBytes();
                }
                assertEquals(body.length, connection.getContentLength());

                Set<String> names = new HashSet<>();
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        names.add(entry.getName());
                    }
                }
                assertTrue(names.contains(kind[1] + version + ".dat"), kind[0]);
                assertEquals(Integer.parseInt(BuildInfo.getBuildValue(kind[0] + "_count", null)), names.size(), kind[0]);
            }
        } finally {
            server.stop(0);
        }
    }
}
