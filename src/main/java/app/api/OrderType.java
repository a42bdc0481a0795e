/*
 * Order kinds; each maps to a short code string, and toString returns the code instead of the
 * constant name.
 */
package app.api;

public enum OrderType {
    ORDER_PKG("PKG"),
    ORDER_RENT("RENT"),
    ORDER_BAL("BAL"),
    ORDER_DATAPKG("DATAPKG")
    ;

    public final String value;

    private OrderType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
