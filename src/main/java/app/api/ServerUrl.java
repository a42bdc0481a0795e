/*
 * Builds the HTTPS service root URL from ServerConfig.host with a fixed port and path.
 */
package app.api;

public class ServerUrl {
	public static final String serverUrl = UrlScheme.HTTPS.toString() + ServerConfig.host +
			":18443/UUWiFiWSv2/";
}
