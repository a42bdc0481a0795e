/*
 * Drives the device internet screen against the router stub. It opens in local mode with the
 * stub's APN, switches to remote and fills in the APN form, then goes back to auto. Each mode
 * switch is sent only after Phone.confirm answers the dialog. A 2000 ms settle then lets the
 * request reach the stub before its fields are read, so the checked box and the stub's datatype
 * are compared after the same step.
 */
package jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.device.DeviceInternetActivity;
import stubs.router.RouterStub;

/** Job 4: the internet mode (auto, remote, local, start) and the APN of the L/R modes. */
@RunWith(VariantRunner.class)
public class DeviceInternetTest {

    @Test
    public void remoteModeWithItsApnThenAuto() throws Exception {
        RouterStub router = AppHost.joinRouter();
        AppHost host = new AppHost(System.out);
        Activity a = Phone.screen(host, DeviceInternetActivity.class);
        // The starting state: the mode label is the activity_deivce_string7 text, the local box is
        // checked and the APN field shows the stub's "3gnet".
        assertEquals(a.getString(R.string.activity_deivce_string7), Phone.text(a, R.id.tv_mode_val));
        assertTrue(((CheckBox) a.findViewById(R.id.cb_select_local)).isChecked());
        assertEquals("3gnet", Phone.text(a, R.id.et_point));

        Phone.tap(a, R.id.rl_mode_remote);
        Phone.confirm(host);
        host.settle(2000);
        assertEquals("R", router.field("datatype"));
        assertTrue(((CheckBox) a.findViewById(R.id.cb_select_remote)).isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_apn_set).getVisibility());
        // Entering remote mode empties the APN field rather than carrying over the local value.
        assertEquals("", Phone.text(a, R.id.et_point));

        ((EditText) a.findViewById(R.id.et_point)).setText("cmnet");
        ((EditText) a.findViewById(R.id.et_phone)).setText("*98#");
        ((EditText) a.findViewById(R.id.et_account)).setText("user1");
        ((EditText) a.findViewById(R.id.et_pwd)).setText("pass1");
        // One tap sends the whole form. The stub also records type "R", so the APN is stored for
        // the mode in effect.
        Phone.tap(a, R.id.btn_apn_sure);
        host.settle(2000);
        assertEquals(a.getString(R.string.local_apn_set_success), Phone.toast());
        assertEquals("R", router.field("type"));
        assertEquals("cmnet", router.field("apn"));
        assertEquals("*98#", router.field("apnnum"));
        assertEquals("user1", router.field("apnusr"));
        assertEquals("pass1", router.field("apnpwd"));

        Phone.tap(a, R.id.rl_mode_auto);
        Phone.confirm(host);
        host.settle(2000);
        assertEquals("A", router.field("datatype"));
        assertTrue(((CheckBox) a.findViewById(R.id.cb_select_auto)).isChecked());
        // Tested with != VISIBLE so that either GONE or INVISIBLE passes.
        assertTrue(a.findViewById(R.id.ll_apn_set).getVisibility() != View.VISIBLE);
    }
}
