/*
 * Drives the router Wi-Fi screen: each change goes through a dialog and Phone.confirm, and is then
 * checked both on the stub's field and on the screen. The SSID rename happens on a separate
 * screen, and the first screen shows the new name after the user comes back. The second test feeds
 * three bad passwords and checks that none of them leaves the phone.
 */
package jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.device.DeviceAlertSSIDActivity;
import net.zaltatro.uuwifi.ui.device.DeviceWiFiActivity;
import stubs.router.RouterStub;

/** Job 3: the router's Wi-Fi password, band, hidden SSID and SSID name. */
@RunWith(VariantRunner.class)
public class DeviceWiFiTest {

    @Test
    public void passwordBandHiddenAndName() throws Exception {
        RouterStub router = AppHost.joinRouter();
        AppHost host = new AppHost(System.out);
        Activity a = Phone.screen(host, DeviceWiFiActivity.class);
        assertEquals("MiFi-345678", Phone.text(a, R.id.tv_ssid_name));
        assertEquals("1", Phone.text(a, R.id.tv_wifi_bands));

        Phone.tap(a, R.id.tv_setting_pwd);
        // Phone.dialog() returns the latest dialog, which is the password dialog the tap just
        // opened.
        Dialog d = Phone.dialog();
        ((EditText) d.findViewById(R.id.et_pwd)).setText("Abc12345");
        ((EditText) d.findViewById(R.id.et_repeat_pwd)).setText("Abc12345");
        Phone.confirm(host);
        assertEquals("Abc12345", router.field("wifipwd"));
        assertEquals(a.getString(R.string.activity_device_wifi_set_pwd_success), Phone.toast());

        // Spinner position 3 becomes wififreq 3 and the label "3", so the position is the value
        // sent. The 500 ms settle lets the selection be taken before the confirm.
        Phone.tap(a, R.id.tv_setting_bands);
        ((Spinner) Phone.dialog().findViewById(R.id.sp_bands)).setSelection(3);
        host.settle(500);
        Phone.confirm(host);
        assertEquals(3, router.field("wififreq"));
        assertEquals("3", Phone.text(a, R.id.tv_wifi_bands));

        Phone.tap(a, R.id.tv_hide_ssid);
        Phone.confirm(host);
        assertEquals(1, router.field("ssidhide"));
        // Hiding the SSID sets ssidhide to 1, and the row shows the selected state.
        assertTrue(a.findViewById(R.id.tv_hide_ssid).isSelected());

        Phone.tap(a, R.id.tv_setting_ssid_name);
        host.settle(2000);
        Activity rename = host.top();
        assertTrue(rename instanceof DeviceAlertSSIDActivity);
        ((EditText) rename.findViewById(R.id.ev_ssid_name)).setText("Home_Net-1");
        Phone.tap(rename, R.id.btn_ensure);
        host.settle(2000);
        assertEquals("Home_Net-1", router.field("ssidname"));
        // Leaving the rename screen with its back arrow makes the Wi-Fi screen show the stub's new
        // name.
        Phone.tap(rename, R.id.iv_left);
        host.settle(1000);
        assertEquals("Home_Net-1", Phone.text(a, R.id.tv_ssid_name));
    }

    @Test
    public void passwordMustBe8To15LettersOrDigitsTwice() throws Exception {
        RouterStub router = AppHost.joinRouter();
        AppHost host = new AppHost(System.out);
        Activity a = Phone.screen(host, DeviceWiFiActivity.class);
        // Each case is password, repeat and expected toast. 7 characters gives the length toast, a
        // '-' gives the letters-and-digits toast, and two different entries give the mismatch
        // toast.
        String[][] cases = {{"Abc1234", "Abc1234", a.getString(R.string.wifi_pwd_length)},
                {"Abc-12345", "Abc-12345", a.getString(R.string.pwd_contain_letter_number)},
                {"Abc12345", "Abc12346", a.getString(R.string.activity_setpassword_tip4)}};
        for (String[] c : cases) {
            Phone.tap(a, R.id.tv_setting_pwd);
            Dialog d = Phone.dialog();
            ((EditText) d.findViewById(R.id.et_pwd)).setText(c[0]);
            ((EditText) d.findViewById(R.id.et_repeat_pwd)).setText(c[1]);
            Phone.confirm(host);
            assertEquals(c[2], Phone.toast());
        }
        // The stub keeps its default password and received no message with "wifipwd", so all three
        // were rejected before any request.
        assertEquals("12345678", router.field("wifipwd"));
        assertTrue(router.received().stream().noneMatch(m -> m.contains("wifipwd")));
    }
}
