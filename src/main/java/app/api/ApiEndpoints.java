/*
 * Builds HTTPS and HTTP API base URLs from ServerConfig.host, each with a fixed port and path.
 */
package app.api;

public class ApiEndpoints {
    /**
     * Built once, when this class initializes, so later writes to ServerConfig.host are not picked
     * up.
     */
    public static final String apiUrl = UrlScheme.HTTPS.toString() + ServerConfig.host +
            ":18443/UUWiFiWSv2/v2/";
    public static final String httpApiUrl = UrlScheme.HTTP.toString() + ServerConfig.host + ":18010/vrsws/vappws.json?";
}
