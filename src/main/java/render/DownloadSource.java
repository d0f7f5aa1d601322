/*
 * Holds the base URLs, the file name and the current URL index that DownloadConnector steps
 * through.
 */
package render;

import java.util.Arrays;

public final class DownloadSource {

	final String[] urls;
	final String file;
	int index = 0;

	DownloadSource(String[] urls, String file) {
		this.urls = urls;
		this.file = file;
	}

	@Override
	public final String toString() {
		return "SourceURL{urls=" + Arrays.toString(this.urls) + ", file=" + this.file + ", idx=" + this.index + '}';
	}

	/**
	 * Moves to the next URL; after the last one it wraps to 0 and returns false.
	 */
	public final boolean advance() {
		boolean hasNext = true;
		int next;
		if ((next = this.index + 1) < 0 || next >= this.urls.length) {
			next = 0;
			hasNext = false;
		}

		this.index = next;
		return hasNext;
	}
}
