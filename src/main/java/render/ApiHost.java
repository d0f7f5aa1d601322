/*
 * Two API hosts, each with the base URL that HttpClientUtil.postForm puts before the request path.
 */
package render;

public enum ApiHost {
	IMAGE_API("http://img.game-site.example/"),
	SUPPORT_API("http://support.game-site.example/");

	final String baseUrl;

	ApiHost(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
