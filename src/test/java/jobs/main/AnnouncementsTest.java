package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.api.AppUtils;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.account.AnnouncementActivity;
import stubs.cloud.CloudServer;

/** The account tab's news: the latest announcement and the list it opens, the update dot (default build). */
@RunWith(VariantRunner.class)
public class AnnouncementsTest {
    @Test
    public void accountRowShowsTheLatestAndOpensTheList() {
        CloudServer cloud = CloudServer.start();
        cloud.announce("A", "T", "资费调整", "下月起流量包降价");
        AppHost host = new AppHost(System.out);
        MainActivity main = Main.start(host);
        Main.click(host, main.fourthTab);
        TextView latest = main.findViewById(R.id.tv_message_content);
        host.until(() -> latest.getText().length() > 0, "the latest announcement");
        assertEquals("下月起流量包降价", latest.getText().toString());

        Main.click(host, main.findViewById(R.id.ll_announcement_message));
        assertTrue(host.top() instanceof AnnouncementActivity);
        RecyclerView list = host.top().findViewById(R.id.rv_announce);
        assertTrue(list.isShown());
        assertEquals("资费调整", ((TextView) list.getChildAt(0).findViewById(R.id.tv_announcement_title)).getText().toString());
        assertEquals("下月起流量包降价",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_announcement_content)).getText().toString());
    }

    @Test
    public void aboutRowShowsTheUpdateDotOnlyForANewerVersion() throws Exception {
        CloudServer cloud = CloudServer.start();
        String type = AppUtils.getVersionType();
        try {
            cloud.offerVersion(type, "1.2", "修复问题", "", "update.apk", new byte[] {1, 2, 3});
            AppHost host = new AppHost(System.out);
            MainActivity main = Main.start(host);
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
