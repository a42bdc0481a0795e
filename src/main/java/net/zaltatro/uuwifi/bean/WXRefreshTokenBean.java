package net.zaltatro.uuwifi.bean;

import java.io.Serializable;

/**
 * WeChat sns/oauth2/refresh_token reply. A success carries no errcode, so the default 0 stands
 * for success. Serializable, since it is sent on as a broadcast extra.
 */
public class WXRefreshTokenBean implements Serializable, BaseResponse {

    public int errcode;
    public String errmsg = "";
    public String access_token;
    public String openid;

    public int getErrcode() {
        return errcode;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    /**
     * WeChat's error codes are its own, so its errmsg is the reason.
     */
    @Override
    public String onReason() {
        return errmsg;
    }
}
