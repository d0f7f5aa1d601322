/*
 * Sends a URL-encoded form by HTTP POST and returns the first line of the reply, closing the
 * writer and reader in every case. postForm builds the body, writes it, reads one line, and then
 * hands both streams to closeAll. closeAll closes each non-null stream and prints close errors
 * rather than rethrowing them.
 */
package render;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class HttpClientUtil {

    public int value1;
    public int value2;
    public int value3;
    public int value4;
    public int value5;
    public int value6;
    public int value7;
    public int value8;
    public int value9;
    public int value10;
    public int value11;
    public int value12;
    public int value13;
    public int value14;
    public int value15;
    public int value16;
    public int value17;
    public int value18;


    /**
     * Posts params as a form to api.baseUrl plus path and returns the first response line, or null
     * on any exception. Only values are URL-encoded, and keys are sent as given. The system
     * property api_url (ending in a slash) replaces every api's base URL, e.g. with a stand-in.
     */
    public static String postForm(ApiHost api, String[][] params, String path) {
        DataOutputStream stream = null;
        BufferedReader reader = null;
        try {
            HttpURLConnection connection;
            (connection = (HttpURLConnection)(new URL(System.getProperty("api_url", api.baseUrl) + path)).openConnection()).setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("User-Agent", "Example Client");
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String content = "";
            // Each pair becomes key=value& in order; for example, the pair q and "a b" gives
            // "q=a+b&".
            for(int index = 0; index < params.length; ++index) {
                String[] pair = params[index];
                String key = pair[0];
                String value = URLEncoder.encode(pair[1], "UTF-8");
                content = content + key + "=" + value + "&";
            }

            // Drops the last '&'; with no pairs the content is empty, so substring(0, -1) throws
            // and the method returns null.
            content = content.substring(0, content.length() - 1);
            connection.addRequestProperty("Content-Lenght", Integer.toString(content.length()));
            stream = new DataOutputStream(connection.getOutputStream());
            // writeBytes sends only the low byte of each char; encoded values are ASCII, but keys
            // are written as given.
            stream.writeBytes(content);
            stream.flush();
            // getInputStream throws on an HTTP error status such as 404, so such replies also
            // yield null.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            return reader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Either stream may still be null if the failure came first; closeAll skips nulls.
            closeAll(reader);
            closeAll(stream);
        }
    }

    public static void closeAll(Closeable... closeables) {
        for(int index = 0; index < closeables.length; ++index) {
            Closeable closeable;
            if ((closeable = closeables[index]) != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
