/*
 * Checks the device debug screen. It reads the router's fields, re-reads the battery after a pull
 * to refresh, and edits which networks the router may use. A change shows finish and revert
 * controls: revert restores the router's value, while finish sends the choice and shows a result
 * dialog.
 */
package jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.device.DeviceDebugActivity;
import stubs.router.RouterStub;

/** Job 10: the router's fields, pull to refresh, the networks it may use set (and reverted before setting). */
@RunWith(VariantRunner.class)
public class DeviceDebugTest {

    @Test
    public void fieldsRefreshAndTheNetworksSet() throws Exception {
        RouterStub router = AppHost.joinRouter();
        AppHost host = new AppHost(System.out);
        Activity a = Phone.screen(host, DeviceDebugActivity.class);
        // These values come from the router stub's defaults.
        assertEquals("80 %", Phone.text(a, R.id.tv_device_power));
        assertEquals("1.0.1", Phone.text(a, R.id.tv_apk_version));
        assertEquals("860000000000001", Phone.text(a, R.id.tv_imei));
        assertTrue(a.findViewById(R.id.iv_flow_4G).isSelected());

        router.setField("battery", 52);
        // Only the battery changed on the router, so the refreshed text shows that a new read took
        // place.
        Phone.pull(host, a.findViewById(R.id.refresh_view));
        host.settle(2000);
        assertEquals("52 %", Phone.text(a, R.id.tv_device_power));

        Phone.tap(a, R.id.iv_flow_2G); // a change shows finish and revert; revert brings the router's value back
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_delete).getVisibility());
        Phone.tap(a, R.id.tv_delete);
        assertTrue(a.findViewById(R.id.iv_flow_2G).isSelected());
        // After a revert, the finish control is hidden again.
        assertTrue(a.findViewById(R.id.tv_finish).getVisibility() != View.VISIBLE);

        // Clearing 2G and starting 3G sends `netenb` "3;4" and `gnetenb` "2" to the router.
        Phone.tap(a, R.id.iv_flow_2G);
        Phone.tap(a, R.id.iv_start_3G);
        Phone.tap(a, R.id.tv_finish);
        host.settle(2000);
        assertEquals("3;4", router.field("netenb"));
        assertEquals("2", router.field("gnetenb"));
        assertEquals(a.getString(R.string.str_activity_devicesetting_tip_success),
                ((TextView) Phone.dialog().findViewById(R.id.tv_message)).getText().toString().replaceFirst("^\\d S", ""));
        assertFalse(a.findViewById(R.id.iv_flow_2G).isSelected());
    }
}
