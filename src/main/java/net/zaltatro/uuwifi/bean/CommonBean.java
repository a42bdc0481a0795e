package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import app.api.AppUtils;

import java.io.Serializable;

/**
 * The plain server reply: a code (0 = ok) and the server's reason text. Serializable, since it is
 * sent on as a broadcast extra.
 */
public class CommonBean implements Serializable, BaseResponse {

    /**
     * -1 until a response sets it.
     */
    public int code = -1;
    public String reason = "";

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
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

    @Override
    public String toString() {
        return "CommonBean{code=" + code + ", reason='" + reason + "'}";
    }
}
