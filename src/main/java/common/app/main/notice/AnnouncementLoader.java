package common.app.main.notice;

import app.account.RemoteRequests;
import app.net.client.DisplayUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import net.zaltatro.uuwifi.bean.AnnouncementBean;

/**
 * Loads the announcements for the home page and the account center. The result arrives as the
 * ACTION_GET_ANNOUNCEMENT_SUCCESS / ACTION_GET_ANNOUNCEMENT_FAIL broadcasts.
 */
public class AnnouncementLoader {

    public void load() {
        new RemoteRequests().queryAnnouncement();
    }

    /** The announcements that RemoteRequests caches, or null when the file is missing or not whole JSON. */
    public static AnnouncementBean readCache() {
        try {
            return JSON.parseObject(DisplayUtils.readStringFromFile("announcement_temp_file"), AnnouncementBean.class);
        } catch (JSONException e) {
            return null;
        }
    }
}
