package render;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

final class Frame2 {

    // Reads a properties file into a map and closes the stream.
    static Map parseProperties(InputStream in) throws IOException {
        Properties properties = new Properties();
        try (in) {
            properties.load(in);
        }
        return properties;
    }
}
