/*
 * Chooses base URLs for a file and opens the first one that answers with status 200. createSource
 * uses the comma-separated base_urls client parameter when it is set and non-empty, and otherwise
 * the built-in list. connectWithRetry then tries bases from the source's current index, calling
 * advance after a bad status or a network error until advance reports that it wrapped around.
 */
package render;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public final class DownloadConnector {

	private static final String[] DEFAULT_URLS = {
			"https://download.game-server.example",
			"https://download.game-mirror.example",
			"http://www.game-server.example/download",
			"http://www.game-mirror.example/download",};

	public static DownloadSource createSource(Client client, String file) {
		if (file == null) {
			return null;
		} else {
			String baseUrls;
			if (client.hasParameters()) {
				if ((baseUrls = client.getParameter("base_urls")) != null && !baseUrls.isEmpty()) {
					return new DownloadSource(baseUrls.split(","), file);
				}
			}

			return new DownloadSource(DEFAULT_URLS, file);
		}
	}

	public static URLConnection openConnection(DownloadSource source) throws IOException {
		return connectWithRetry(source);
	}

	private static HttpURLConnection connectWithRetry(DownloadSource source) throws IOException {
		while (true) {
			String url = source.urls[source.index];
			// Adds the slash if it is missing, so "base" plus "a.dat" gives "base/a.dat".
			if (!url.endsWith("/")) {
				url = url + "/";
			}

			url = url + source.file;

			try {
				HttpURLConnection connection = openUrl(url);
				int status = connection.getResponseCode();
				if (status != 200) {
					MusicPlayer.reportUnhandled("connect: " + url + " status: " + status, null);
					// When advance wraps around, the non-200 connection is returned rather than an
					// exception, so the caller must check its status.
					if (!source.advance()) {
						return connection;
					}
					connection.disconnect();
				} else {
					return connection;
				}
			} catch (SSLException | UnknownHostException | SocketTimeoutException | ConnectException e) {
				MusicPlayer.reportUnhandled("connect: " + url + " error", e);
				if (!source.advance()) {
					// Only these four network errors move on to the next base; any other
					// IOException propagates at once.
					throw new IOException("Unable to connect: " + source);
				}
			}
		}
	}

	private static HttpURLConnection openUrl(String url) throws IOException {
		HttpURLConnection connection;
		(connection = (HttpURLConnection)(new URL(url)).openConnection()).setUseCaches(false);
		connection.setDefaultUseCaches(false);
		connection.setInstanceFollowRedirects(true);
		connection.setRequestProperty("User-Agent", "Example Client");
		int status = connection.getResponseCode();
		// Redirects are followed by opening the Location value again, which also covers protocol
		// changes that setInstanceFollowRedirects does not follow.
		if (status != 200 && isRedirectCode(status)) {
			connection = openUrl(connection.getHeaderField("Location"));
		}

		return connection;
	}

	private static boolean isRedirectCode(int status) {
		if (status != 301 && status != 302 && status != 303) {
			return false;
		} else {
			return true;
		}
	}
}
