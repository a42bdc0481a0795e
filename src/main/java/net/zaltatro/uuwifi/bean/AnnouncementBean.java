package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import app.api.AppUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Announcement reply: a list of messages, newest first. baseType "A" is a text notice and "B" a
 * banner; contentType "T" is plain text and "M" a media URL.
 */
public class AnnouncementBean implements BaseResponse {

    /**
     * -1 until a response sets it.
     */
    public int code = -1;
    public String reason = "";
    public List<MsgBean> msgList;

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public List<MsgBean> getMsgList() {
        return msgList;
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

    /**
     * One message. Serializable: lists of it travel as broadcast extras and are kept in preferences.
     */
    public static class MsgBean implements Serializable {

        public int msgId;
        public String baseType;
        public String contentType;
        public String title;
        public String content;
        public long msgTime;

        public int getMsgId() {
            return msgId;
        }

        public String getBaseType() {
            return baseType;
        }

        public String getContentType() {
            return contentType;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public long getMsgTime() {
            return msgTime;
        }
    }
}
