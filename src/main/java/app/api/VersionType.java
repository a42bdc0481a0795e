/*
 * Version kinds; each carries a code string that toString returns, and several codes differ from
 * the constant names.
 */
package app.api;

public enum VersionType {

    VERSION_UUWIFIPHONE("A"),
    VERSION_DEVICE("D"),
    VERSION_UUWIFIDATA("APPADRDATA"),
    VERSION_ANDFIX("Andfix"),
    VERSION_ANDROID("APPADR");

    public final String value;

    private VersionType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
