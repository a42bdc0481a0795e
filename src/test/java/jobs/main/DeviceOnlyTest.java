/*
 * Checks the main4 variant. The main screen shows the device page as its only visible fragment and
 * hides the tab bar. A back press is ignored: after 3 s the activity is not finishing and no toast
 * has appeared.
 */
package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.VariantRunner;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragment;

/** main_fun_type 4: the device page alone; no tab bar, and back does nothing. */
@RunWith(VariantRunner.class)
@VariantRunner.Variant("main4")
public class DeviceOnlyTest {
    @Test
    public void deviceOnlyWithoutTabsAndBackIgnored() {
        AppHost host = new AppHost(System.out);
        MainActivity main = Main.start(host);
        assertEquals(View.GONE, main.negativeBar.getVisibility());
        List<Fragment> shown = Main.shown(main);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof DeviceFragment);
        main.onBackPressed();
        host.settle(3000);
        assertFalse(main.isFinishing());
        // This differs from the default build, whose first back press shows a toast asking for a
        // second press.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
