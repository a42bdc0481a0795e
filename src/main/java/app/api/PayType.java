/*
 * Payment methods; each maps to a code string, and toString returns the code instead of the enum
 * name.
 */
package app.api;

public enum PayType {

    PAY_ACCOUNT("ACTPAY"),
    PAY_ALI("ALIPAY"),
    PAY_WX("WEIXIN"),
    PAY_SHARE("SHARE")
    ;

    public final String value;

    private PayType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
