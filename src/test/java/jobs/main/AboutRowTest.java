/*
 * Checks under the default variant that the account tab's about row shows the red update dot only
 * when the cloud offers a newer version: "1.2" and "2.0" show it, and "0.0" hides it. Each offer
 * is read by a freshly started main screen. The finally block resets the offer to "1.0" even if an
 * assertion fails, so later tests do not inherit a higher offer.
 */
package jobs.main;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.api.AppUtils;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import stubs.cloud.CloudServer;

/** The account tab's about row: the update dot (default build); its announcements: jobs.account.AnnouncementJobTest. */
@RunWith(VariantRunner.class)
public class AboutRowTest {
    @Test
    public void aboutRowShowsTheUpdateDotOnlyForANewerVersion() throws Exception {
        CloudServer cloud = CloudServer.start();
        // Offers are keyed by this build's version type, so the cloud's answer is the one this
        // build asks for.
        String type = AppUtils.getVersionType();
        try {
            cloud.offerVersion(type, "1.2", "修复问题", "", "update.apk", new byte[] {1, 2, 3});
            AppHost host = new AppHost(System.out);
            MainActivity main = Main.start(host);
            Main.click(host, main.fourthTab);
            assertEquals(View.VISIBLE, main.findViewById(R.id.iv_help_red_point).getVisibility());

            cloud.offerVersion(type, "2.0", "", "", "update.apk", new byte[] {1}); // newer major part, same last part
            host = new AppHost(System.out);
            main = Main.start(host);
            Main.click(host, main.fourthTab);
            assertEquals(View.VISIBLE, main.findViewById(R.id.iv_help_red_point).getVisibility());

            cloud.offerVersion(type, "0.0", "", "", "update.apk", new byte[] {1});
            host = new AppHost(System.out);
            main = Main.start(host);
            Main.click(host, main.fourthTab);
            assertEquals(View.GONE, main.findViewById(R.id.iv_help_red_point).getVisibility());
        } finally {
            cloud.offerVersion(type, "1.0", "", "", "update.apk", new byte[] {1});
        }
    }
}
