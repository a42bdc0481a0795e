/*
 * Holds the server host, a port string and a boolean flag, and builds HTTPS admin login, index and
 * device-page URLs from the host.
 */
package app.api;

public class ServerConfig {
	/* 网络配置*/
	public static String host = "server.example";

	public static String port = "18445";
	public static boolean secureEnabled = true;

	/**
	 * These URLs are fixed when the class initializes, so later writes to host leave them
	 * unchanged.
	 */
	public static final String loginUrl = UrlScheme.HTTPS.toString() + ServerConfig.host +
			"/wifiadmin/login?";
	public static final String indexUrl = UrlScheme.HTTPS.toString() + ServerConfig.host +
			"/wifiadmin/index";

	public static final String deviceUrl = UrlScheme.HTTPS.toString() + ServerConfig.host +
			"/wifiadmin/login/index#/vsw/viFiDeviceNew";
}
