/*
 * Checks the carrier choice on the network selection screen and the wait that follows it. Choosing
 * mobile writes the first MNC to the router stub and shows a wait dialog. That dialog stays until
 * a later status read at the 30 s mark. Going back to automatic sends its choice with no wait.
 */
package jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.util.WaitDialog;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.device.DeviceSelectNetActivity;
import stubs.router.RouterStub;

/** Job 5: the carrier (first MNC) chosen, then the wait until the router reports the new network. */
@RunWith(VariantRunner.class)
public class DeviceSelectNetTest {

    @Test
    public void choosingMobileWaitsForTheRouterToSwitch() throws Exception {
        RouterStub router = AppHost.joinRouter();
        AppHost host = new AppHost(System.out);
        Activity a = Phone.screen(host, DeviceSelectNetActivity.class);
        assertTrue(a.findViewById(R.id.iv_net_auto).isSelected());

        Phone.tap(a, R.id.iv_net_mobile);
        Phone.confirm(host);
        // Phone.confirm already settles 1000 ms, which is enough for the stub to hold 46000 before
        // any further stepping.
        assertEquals(46000, router.field("firstmnc"));
        assertTrue(a.findViewById(R.id.iv_net_mobile).isSelected());
        assertEquals(a.getString(R.string.str_activity_devicesetting_tip_success), Phone.toast());
        assertTrue(WaitDialog.getInstance().dialog.isShowing());
        // The GET count taken here is a baseline, so the later check proves a new status read
        // happened after the switch.
        int gets = (int) router.received().stream().filter(m -> m.contains("GET")).count();

        Phone.run(host, 29000); // the first look at the router is 30 s after the switch
        assertTrue(WaitDialog.getInstance().dialog.isShowing());
        // 29 s leaves the dialog up, and 2 s more crosses the 30 s mark. The stub then sees a new
        // GET and the dialog closes.
        Phone.run(host, 2000);
        assertTrue(router.received().stream().filter(m -> m.contains("GET")).count() > gets);
        assertFalse(WaitDialog.getInstance().dialog.isShowing());
        assertTrue(a.findViewById(R.id.iv_net_mobile).isSelected());

        // back to automatic: nothing to wait for
        Phone.tap(a, R.id.iv_net_auto);
        Phone.confirm(host);
        assertTrue(a.findViewById(R.id.iv_net_auto).isSelected());
        assertFalse(WaitDialog.getInstance().dialog.isShowing());
    }
}
