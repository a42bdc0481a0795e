package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util.PreferenceUtil;
import host.AppHost;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/** First run: the app registers itself with the cloud (POST v2/app) once, from the guide, and not again at the next start. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobTest {
    @Test
    public void firstStartCreatesTheAppOnce() {
        CloudServer cloud = CloudServer.start();
        int before = cloud.count("POST /UUWiFiWSv2/v2/app");
        AppHost host = Account.host();
        host.launch();
        host.until(GuideActivity.class);
        host.until(MainActivity.class);
        String appid = app.api.AppUtils.getMacAddress();
        assertTrue("created " + appid, cloud.hasApp(appid));
        assertEquals(1, PreferenceUtil.getInt2("is_first_create", 0));
        assertEquals(before + 1, cloud.count("POST /UUWiFiWSv2/v2/app"));

        // the next start goes straight to the main screen and creates nothing
        AppHost next = Account.host();
        next.launch();
        next.until(MainActivity.class);
        assertTrue(next.top() instanceof MainActivity);
        assertEquals(before + 1, cloud.count("POST /UUWiFiWSv2/v2/app"));
    }
}
