package net.zaltatro.uuwifi.bean;

import java.io.Serializable;

/**
 * WeChat sns/userinfo reply: the user's profile. A success carries no errcode, so the default 0
 * stands for success. Serializable: it is cached in file preferences and sent as a broadcast extra.
 */
public class WXInfoBean implements Serializable, BaseResponse {

    public int errcode;
    public String errmsg = "";
    public String openid;
    public String nickname;
    /**
     * 1 male, 2 female, 0 unknown.
     */
    public int sex;
    public String province;
    public String city;
    public String headimgurl;
    public String unionid;

    public int getErrcode() {
        return errcode;
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    /**
     * WeChat's error codes are its own, so its errmsg is the reason.
     */
    @Override
    public String onReason() {
        return errmsg;
    }

    @Override
    public String toString() {
        return "WXInfoBean{openid='" + openid + "', nickname='" + nickname + "', sex=" + sex
                + ", province='" + province + "', city='" + city + "', headimgurl='" + headimgurl
                + "', unionid='" + unionid + "'}";
    }
}
