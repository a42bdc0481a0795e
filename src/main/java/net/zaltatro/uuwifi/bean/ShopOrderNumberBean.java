/*
 * Carries the shop account reply as public fields that a parser fills in. Its code, reason and
 * onReason follow the same pattern as the other reply beans. The nested DataBean and UserInfoBean
 * hold the payload, and all three toString methods chain, so printing the outer bean prints the
 * whole tree.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import app.api.AppUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Shop account reply: order counts per state, the user's profile and the bound device ids.
 * Serializable (broadcast extra, kept in file preferences), and so are its nested types.
 */
public class ShopOrderNumberBean implements Serializable, BaseResponse {

    /**
     * -1 until a response sets it.
     */
    public int code = -1;
    /**
     * Starts as an empty string, so a bean that no reply has touched gives "" rather than null
     * from onReason when no mapped message exists.
     */
    public String reason = "";
    /**
     * Null until a reply sets it; toString then prints "data=null", and callers of getData must
     * check for null.
     */
    public DataBean data;

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public DataBean getData() {
        return data;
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
        // Appends data through DataBean.toString, which in turn appends UserInfoBean.toString, so
        // the one string includes the phone number and nickname.
        return "ShopOrderNumberBean{code=" + code + ", reason='" + reason + "', data=" + data + "}";
    }

    /**
     * Must be Serializable because the outer bean is: writing the outer bean with a
     * non-serializable field fails with NotSerializableException.
     */
    public static class DataBean implements Serializable {

        /**
         * Kept as whatever List the parser supplies; for the outer bean to serialize, that
         * concrete list class must itself be Serializable.
         */
        public List<String> deviceIds;
        public UserInfoBean userInfo;
        public String accountFlag;
        /**
         * 购物车
         */
        public int gwc;
        /**
         * 待付款
         */
        public int fk;
        /**
         * 待收货
         */
        public int sh;
        /**
         * 待发货
         */
        public int fh;
        /**
         * 退货
         */
        public int th;

        public List<String> getDeviceIds() {
            return deviceIds;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public String getAccountFlag() {
            return accountFlag;
        }

        public int getGwc() {
            return gwc;
        }

        public int getFk() {
            return fk;
        }

        public int getSh() {
            return sh;
        }

        public int getFh() {
            return fh;
        }

        public int getTh() {
            return th;
        }

        @Override
        public String toString() {
            return "DataBean{deviceIds=" + deviceIds + ", userInfo=" + userInfo + ", accountFlag='"
                    + accountFlag + "', gwc=" + gwc + ", fk=" + fk + ", sh=" + sh + ", fh=" + fh
                    + ", th=" + th + "}";
        }

        /**
         * Serializable for the same reason as DataBean, since it is a field of it.
         */
        public static class UserInfoBean implements Serializable {

            public String phone;
            public String userImg;
            public String nickName;

            public String getPhone() {
                return phone;
            }

            public String getUserImg() {
                return userImg;
            }

            public String getNickName() {
                return nickName;
            }

            @Override
            public String toString() {
                return "UserInfoBean{phone='" + phone + "', userImg='" + userImg + "', nickName='"
                        + nickName + "'}";
            }
        }
    }
}
