/*
 * Two connection kinds; each wire string equals the constant name, and toString returns it.
 */
package app.api;

public enum ConnectType {
    CONNECT_DEVICE("CONNECT_DEVICE"),
    CONNECT_INTERFACE("CONNECT_INTERFACE")
    ;

    public final String value;

    private ConnectType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
