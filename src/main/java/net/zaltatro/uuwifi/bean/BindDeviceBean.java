package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import app.api.AppUtils;

/**
 * Reply to binding or unbinding a device.
 */
public class BindDeviceBean implements BaseResponse {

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
}
