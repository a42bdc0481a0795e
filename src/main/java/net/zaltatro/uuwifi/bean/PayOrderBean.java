package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import app.api.AppUtils;

/**
 * Order reply. orderInfo is URL-encoded: for WeChat Pay a JSON object with the pay request's
 * fields, for Alipay the order string handed to PayTask.pay.
 */
public class PayOrderBean implements BaseResponse {

    /**
     * -1 until a response sets it.
     */
    public int code = -1;
    public String reason = "";
    public String orderInfo;

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    /**
     * A message mapped from code wins; the server's reason is used when the mapping is empty.
     */
    @Override
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return reason;
    }
}
