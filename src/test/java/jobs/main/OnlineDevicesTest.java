/*
 * Logs a business account into the default build and follows the account tab's online devices row
 * to the screen that shows the admin web pages in a WebView.
 */
package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.util.Md5Utils;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.DeviceOnlineActivity;
import stubs.cloud.CloudServer;

/** The account tab of the default build: a business user's online devices row opens the admin web pages. */
@RunWith(VariantRunner.class)
public class OnlineDevicesTest {
    @Test
    public void businessUserOpensOnlineDevicesFromTheAccountTab() {
        CloudServer cloud = CloudServer.start();
        // The account gets userType "1" before login; Main.click below asserts the online devices
        // row is shown, so the test fails if the account page hides it.
        cloud.addAccount("8613900139011", Md5Utils.md5("secret88"), 0).userType = "1";
        AppHost host = new AppHost(System.out);
        MainActivity main = Main.login(host, "13900139011", "secret88");
        // In the default build the account page sits on the fourth tab, and its fragment is then
        // found by the tag_account tag.
        Main.click(host, main.fourthTab);
        Main.click(host, main.getSupportFragmentManager().findFragmentByTag("tag_account").getView()
                .findViewById(R.id.ll_device_online_manager));
        Activity top = host.top();
        assertTrue("online devices, not " + top, top instanceof DeviceOnlineActivity);
        assertEquals("设备在线管理", ((TextView) top.findViewById(R.id.tv_title)).getText().toString());
        WebView web = top.findViewById(R.id.web_view);
        assertEquals("https://server.example/wifiadmin/login?", shadowOf(web).getLastLoadedUrl());
    }
}
