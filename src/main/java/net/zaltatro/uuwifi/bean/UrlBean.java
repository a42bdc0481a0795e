package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import app.api.AppUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Version reply of the app / device check: the newest version, its download URL and, for a
 * device, one entry per module. Serializable (broadcast extra, kept in file preferences), so the
 * entries must stay Serializable too.
 */
public class UrlBean implements Serializable, BaseResponse {

    /**
     * -1 until a response sets it.
     */
    public int code = -1;
    public String reason = "";

    public String ver;
    public String downloadURL;
    public List<UrlVersionBean> versionInfos;

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public String getVer() {
        return ver;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public List<UrlVersionBean> getVersionInfos() {
        return versionInfos;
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
