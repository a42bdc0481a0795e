package common.app.main.notice;

import app.account.RemoteRequests;

/**
 * Loads the announcements for the home page and the account center. The result arrives as the
 * ACTION_GET_ANNOUNCEMENT_SUCCESS / ACTION_GET_ANNOUNCEMENT_FAIL broadcasts.
 */
public class AnnouncementLoader {

    public void load() {
        new RemoteRequests().queryAnnouncement();
    }
}
