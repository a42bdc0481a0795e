/*
 * Derives an HTTP host URL and a versioned app base URL from ServerConfig.host, plus an empty
 * CharSequence constant.
 */
package app.api;

public class BaseUrls {
	public static final String httpHost = UrlScheme.HTTP.toString() + ServerConfig.host;
	public static final String baseUrl = BaseUrls.httpHost + "/eoubss/app/v1/";
	
	public static final CharSequence emptyText = "";
}
