/*
 * Two package kinds; the string value matches the constant name, and toString returns it.
 */
package app.api;

public enum PackageType {
    PACK_ACCOUNT("PACK_ACCOUNT"),
    PACK_DEVICE("PACK_DEVICE")
    ;

    public final String value;

    private PackageType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
