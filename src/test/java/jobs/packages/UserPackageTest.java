package jobs.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.activity.UserPackageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/**
 * The user's packages screen (nothing in the tree opens it: the host starts it after a logged-in start):
 * month and day tabs over the packages the account info stored.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPackageTest {
    private static final long DAY = 86400000L;

    private static String row(ListView list, int i, int id) {
        View v = list.getAdapter().getView(i, null, list);
        return Pack.text(v, id);
    }

    @Test
    public void monthAndDayTabsShowWhatTheAccountHolds() {
        CloudServer cloud = CloudServer.start();
        cloud.addPackage("UP-M1", "M", "用户月包", "每月2G", 25000, 30, 2048);
        cloud.addPackage("UP-D1", "D", "用户日包", "每天1G", 20000, 1, 1024);
        String uid = Pack.account("13700137051", 0, "PKUSR001");
        long now = System.currentTimeMillis();
        cloud.addOwned(uid, "PKUSR001", "UP-M1", now - DAY, now + 29 * DAY);
        cloud.addOwned(uid, "PKUSR001", "UP-D1", now, now + 2 * DAY);
        AppHost host = Pack.host();
        Pack.start(host, uid); // the account page asks for the account info, which stores the packages

        UserPackageActivity a = (UserPackageActivity) host.start(new Intent(AppHost.app(), UserPackageActivity.class));
        host.settle(2000);
        ListView list = a.findViewById(R.id.lst_pack);
        assertTrue(a.findViewById(R.id.ll_pack_month).isSelected());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("用户月包  2G", row(list, 0, R.id.tv_package_title)); // the name, what is left
        assertEquals("25元", row(list, 0, R.id.tv_package_price));

        Pack.click(host, a, R.id.ll_pack_day);
        assertTrue(a.findViewById(R.id.ll_pack_day).isSelected());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("每天1G", row(list, 0, R.id.tv_package_title));
        assertEquals("￥20元/天", row(list, 0, R.id.tv_package_price));

        Pack.click(host, a, R.id.ll_pack_month);
        assertTrue(row(list, 0, R.id.tv_package_title).startsWith("用户月包"));
    }
}
