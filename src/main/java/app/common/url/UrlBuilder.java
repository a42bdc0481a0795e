package app.common.url;

import app.api.UrlScheme;

/**
 * Builds the base of a request URL from its parts: scheme://host:port/path? . It ends in "?",
 * so callers append their parameters straight after it.
 */
public class UrlBuilder {

    public static String build(boolean secure, String host, String port, String path) {
        UrlScheme scheme = secure ? UrlScheme.HTTPS : UrlScheme.HTTP;
        return scheme.toString() + host + ":" + port + "/" + path + "?";
    }
}
