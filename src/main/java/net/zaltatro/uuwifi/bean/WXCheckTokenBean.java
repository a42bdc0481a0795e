package net.zaltatro.uuwifi.bean;

import java.io.Serializable;

/**
 * WeChat sns/auth reply: errcode 0 means the access token is still valid. Serializable, since
 * it is sent on as a broadcast extra.
 */
public class WXCheckTokenBean implements Serializable, BaseResponse {

    public int errcode;
    public String errmsg = "";

    public int getErrcode() {
        return errcode;
    }

    /**
     * WeChat's error codes are its own, so its errmsg is the reason.
     */
    @Override
    public String onReason() {
        return errmsg;
    }
}
