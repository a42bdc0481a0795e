/*
 * Scheme prefixes that already include "://", so a host can be appended straight after toString.
 */
package app.api;

/* 网络配置*/
public enum UrlScheme {
    HTTP("http://"),
    HTTPS("https://")
    ;

    public final String value;

    private UrlScheme(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
