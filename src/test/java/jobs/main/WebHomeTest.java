/*
 * Starts the main1 variant, where the main screen shows a single WebViewFragment loading the
 * portal page with no tab bar, then reaches the device page by local broadcast and checks how back
 * navigation unwinds from it.
 */
package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import app.util.IntentUtils;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragment;
import net.zaltatro.uuwifi.ui.fragment.WebViewFragment;

/** main_fun_type 1: the portal web page without a tab bar, the device page reached from other screens. */
@RunWith(VariantRunner.class)
@VariantRunner.Variant("main1")
public class WebHomeTest {
    @Test
    public void portalPageFirstDeviceByBroadcastAndBackReturnsToThePage() {
        AppHost host = new AppHost(System.out);
        MainActivity main = Main.start(host);
        assertEquals(View.GONE, main.negativeBar.getVisibility());
        // Only one fragment is shown; the device fragment is already added but stays hidden until
        // the broadcast asks for it.
        List<Fragment> shown = Main.shown(main);
        assertEquals(1, shown.size());
        WebViewFragment page = (WebViewFragment) shown.get(0);
        WebView web = page.getView().findViewById(R.id.web_view);
        assertEquals("http://m.portal.example/wz.php", shadowOf(web).getLastLoadedUrl());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_device").isHidden());

        IntentUtils.sendBroadcast("ACTION_SHOW_DEVICE");
        host.settle(3000);
        assertTrue(Main.shown(main).get(0) instanceof DeviceFragment);
        // back from the device page returns to the web page, not to the exit prompt
        main.onBackPressed();
        host.settle(3000);
        // The identity check proves the same WebViewFragment instance comes back, not a rebuilt
        // page.
        assertTrue(Main.shown(main).get(0) == page);
        assertFalse(main.isFinishing());
        // A second back on the web page does not finish the activity at once; it shows the
        // press-again-to-exit toast.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }
}
