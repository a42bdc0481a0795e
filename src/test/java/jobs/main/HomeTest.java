package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.api.AppUtils;
import app.util.Md5Utils;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.app.view.AutoPlayViewPager;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.HomeFragment;
import net.zaltatro.uuwifi.view.ChartView;
import stubs.cloud.CloudServer;
import stubs.router.RouterStub;

/** The home tab (default build): banners and marquee from the announcements, the router's dashboard. */
@RunWith(VariantRunner.class)
public class HomeTest {

    @Test
    public void bannersMarqueeAndTheConnectedRoutersPackages() throws Exception {
        CloudServer cloud = CloudServer.start();
        Files.createDirectories(cloud.dir().resolve("files"));
        Files.write(cloud.dir().resolve("files/home-banner-1.png"), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        String bannerUrl = "https://server.example:18443/UUWiFiWSv2/files/home-banner-1.png";
        cloud.announce("B", "M", "banner", bannerUrl);
        cloud.announce("A", "T", "通知", "本周六凌晨系统维护");
        cloud.addPackage("HOME-P1", "M", "首页月包", "每月5G", 30000, 30, 5120);
        AppHost.joinRouter();

        AppHost host = new AppHost(System.out);
        MainActivity main = Main.start(host);
        Fragment home = Main.shown(main).get(0);
        assertTrue(home instanceof HomeFragment);
        // the marquee shows the newest text announcement, the banner image is fetched to a file
        assertEquals("本周六凌晨系统维护", ((TextView) main.findViewById(R.id.tv_scroll_message)).getText().toString());
        assertTrue(cloud.requests().contains("GET /UUWiFiWSv2/files/home-banner-1.png"));
        assertTrue(new File(AppUtils.getImagePathFromUrl(bannerUrl)).isFile());
        // the dashboard: the router by name and the packages offered for it
        assertEquals("UUWIFI" + RouterStub.DEVICE.substring(RouterStub.DEVICE.length() - 8),
                ((TextView) main.findViewById(R.id.tv_net_state_decripet)).getText().toString());
        GridView grid = main.findViewById(R.id.gv_data_package);
        assertTrue(grid.getAdapter().getCount() > 0);
        // the banner pager turned from its first page by itself (no frames are drawn here, so the
        // smooth scroll that would start the next turn never settles)
        AutoPlayViewPager pager = main.findViewById(R.id.vp_autoplay);
        assertTrue(pager.getCurrentItem() > 0);
    }

    @Test
    public void loggedInChartShowsTheBoundDevicesDailyUsage() {
        CloudServer cloud = CloudServer.start();
        cloud.addAccount("8613900139002", Md5Utils.md5("secret88"), 0);
        cloud.addDevice("HOMECHART1", "123456").owner = "8613900139002";
        cloud.addDayUsage("HOMECHART1", System.currentTimeMillis() - 86400000L, 321, 0);
        AppHost host = new AppHost(System.out);
        MainActivity main = Main.login(host, "13900139002", "secret88");
        if (!main.homeFrame.isSelected()) Main.click(host, main.homeFrame);
        ChartView chart = main.findViewById(R.id.cv_week_flow);
        assertEquals(321, chart.data[5]);
    }
}
