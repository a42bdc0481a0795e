package app.api;

/**
 * value already ends with its separator ("://" or ":"), so a target can be appended directly.
 */
public enum IntentScheme {
    SCHEME_WEIXIN("weixin://"),
    SCHEME_ALIPAYS("alipays://"),
    SCHEME_MAILTO("mailto:"),
    SCHEME_TEL("tel://");

    public final String value;

    private IntentScheme(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
