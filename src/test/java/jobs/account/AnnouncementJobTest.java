package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.util.Md5Utils;
import app.util.PreferenceUtil;
import host.AppHost;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.account.AnnouncementActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/** Announcements: v2/announcement → the account tab's message row, its unread id → AnnouncementActivity; kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobTest {
    @Test
    public void newAnnouncementIsMarkedListedAndRemembered() {
        CloudServer cloud = CloudServer.start();
        cloud.addAccount("8613900139070", Md5Utils.md5("pass1234"), 0);
        int id = cloud.announce("A", "T", "维护通知", "今晚22点系统维护");
        AppHost host = Account.host();
        MainActivity main = Account.startLoggedIn(host, "8613900139070", Md5Utils.md5("pass1234"));
        AccountFragment tab = Account.accountTab(host, main);
        tab.refreshLayout.startRefresh(); // the account tab fetches announcements on a pull
        host.settle(3000);
        assertEquals("今晚22点系统维护", tab.messageText.getText().toString());
        // marked read once fetched (the red point shows only for the fetch that first brings it)
        assertEquals(id, PreferenceUtil.getInt2("announcement_localid", 0));

        tab.announcementLayout.performClick();
        AnnouncementActivity list = host.until(AnnouncementActivity.class);
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("维护通知"));

        // the next start shows the remembered message, no longer marked unread
        AppHost next = Account.host();
        next.launch();
        MainActivity again = next.until(MainActivity.class);
        next.settle(2000);
        AccountFragment tab2 = Account.accountTab(next, again);
        assertEquals("今晚22点系统维护", tab2.messageText.getText().toString());
        assertEquals(View.GONE, tab2.messageRedPoint.getVisibility());
    }
}
