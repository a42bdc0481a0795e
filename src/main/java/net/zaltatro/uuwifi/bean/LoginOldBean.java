/*
 * Carries the fields of a login response and turns its status into a readable message. All fields
 * are public and each has a plain getter and setter, so a value can be read or written either way
 * with the same effect. The fields named sip1_ and sip2_ form two parallel sets with the same
 * suffixes: ip, port, domain, uid, pwd and connecttype. onReason, required by BaseResponse,
 * prefers a message looked up from code and falls back to the reason text.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import app.api.AppUtils;
import net.zaltatro.uuwifi.bean.BaseResponse;

/**
 * 关于登录的BEAN
 */

public class LoginOldBean implements BaseResponse {

    /**
     * Status value that onReason passes to AppUtils.getErrorMessage; it is 0 until assigned, and 0
     * is passed to the lookup like any other value.
     */
    public int code;
    public String PARAMETERS;
    public String sip2_pwd;
    public String sip2_domain;
    /**
     * Fallback message for onReason; it has no initial value, so it is null until assigned.
     */
    public String reason;
    public String h5helpurl;
    public String h5costurl;
    public String sip1_domain;
    public String sip1_pwd;
    public String h5domain;
    public String newver;
    public String sip1_ip;
    public String sip2_ip;
    public String h5weburl;
    public String sip1_uid;
    /**
     * The int fields from here on stay 0 when nothing sets them, so a port or connecttype of 0
     * cannot be told apart from one that was never set.
     */
    public int sip1_connecttype;
    public int sip2_port;
    public int sip1_port;
    public int sip2_connecttype;
    public String downloadURL;
    public String sip2_uid;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getPARAMETERS() {
        return PARAMETERS;
    }

    public void setPARAMETERS(String PARAMETERS) {
        this.PARAMETERS = PARAMETERS;
    }

    public String getSip2_pwd() {
        return sip2_pwd;
    }

    public void setSip2_pwd(String sip2_pwd) {
        this.sip2_pwd = sip2_pwd;
    }

    public String getSip2_domain() {
        return sip2_domain;
    }

    public void setSip2_domain(String sip2_domain) {
        this.sip2_domain = sip2_domain;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getH5helpurl() {
        return h5helpurl;
    }

    public void setH5helpurl(String h5helpurl) {
        this.h5helpurl = h5helpurl;
    }

    public String getH5costurl() {
        return h5costurl;
    }

    public void setH5costurl(String h5costurl) {
        this.h5costurl = h5costurl;
    }

    public String getSip1_domain() {
        return sip1_domain;
    }

    public void setSip1_domain(String sip1_domain) {
        this.sip1_domain = sip1_domain;
    }

    public String getSip1_pwd() {
        return sip1_pwd;
    }

    public void setSip1_pwd(String sip1_pwd) {
        this.sip1_pwd = sip1_pwd;
    }

    public String getH5domain() {
        return h5domain;
    }

    public void setH5domain(String h5domain) {
        this.h5domain = h5domain;
    }

    public String getNewver() {
        return newver;
    }

    public void setNewver(String newver) {
        this.newver = newver;
    }

    public String getSip1_ip() {
        return sip1_ip;
    }

    public void setSip1_ip(String sip1_ip) {
        this.sip1_ip = sip1_ip;
    }

    public String getSip2_ip() {
        return sip2_ip;
    }

    public void setSip2_ip(String sip2_ip) {
        this.sip2_ip = sip2_ip;
    }

    public String getH5weburl() {
        return h5weburl;
    }

    public void setH5weburl(String h5weburl) {
        this.h5weburl = h5weburl;
    }

    public String getSip1_uid() {
        return sip1_uid;
    }

    public void setSip1_uid(String sip1_uid) {
        this.sip1_uid = sip1_uid;
    }

    public int getSip1_connecttype() {
        return sip1_connecttype;
    }

    public void setSip1_connecttype(int sip1_connecttype) {
        this.sip1_connecttype = sip1_connecttype;
    }

    public int getSip2_port() {
        return sip2_port;
    }

    public void setSip2_port(int sip2_port) {
        this.sip2_port = sip2_port;
    }

    public int getSip1_port() {
        return sip1_port;
    }

    public void setSip1_port(int sip1_port) {
        this.sip1_port = sip1_port;
    }

    public int getSip2_connecttype() {
        return sip2_connecttype;
    }

    public void setSip2_connecttype(int sip2_connecttype) {
        this.sip2_connecttype = sip2_connecttype;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getSip2_uid() {
        return sip2_uid;
    }

    public void setSip2_uid(String sip2_uid) {
        this.sip2_uid = sip2_uid;
    }

    @Override
    public String onReason() {
        // Asks the shared lookup for a message for code; TextUtils.isEmpty treats both a null and
        // a zero-length result as missing. For example, if the lookup yields text for the current
        // code, that text wins; otherwise reason is returned as it is, possibly null.
        String target = AppUtils.getErrorMessage(code);
        if (!TextUtils.isEmpty(target)) {
            return target;
        }
        return reason;
    }
}
