/*
 * Exercises the device tab as the first thing a user opens: the router stub supplies the live
 * status and the cloud stub supplies usage, versions and accounts. The first test reads the tab's
 * fields, follows one 5 s poll and is refused the settings because the router is not bound. The
 * other tests cover a router of another brand, a bound router reached after logging in, and a
 * phone off the router's Wi-Fi.
 */
package jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.content.Intent;
import android.widget.EditText;

import app.util.Md5Utils;
import host.AppHost;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.device.DeviceWiFiActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import stubs.cloud.CloudServer;
import stubs.router.RouterStub;

/** Job 1: the device tab shows the router's status, polled every 5 s, or that the phone is not on its Wi-Fi. */
@RunWith(VariantRunner.class)
public class DeviceTabTest {
    /**
     * The cloud keeps the account under "86" plus this number and the password as its md5, while
     * the login form takes both as typed.
     */
    private static final String PHONE = "13900139001";
    private static final String PASSWORD = "router88";

    @Test
    public void showsTheRoutersStatusAndFollowsIt() throws Exception {
        RouterStub router = AppHost.joinRouter();
        router.setField("battery", 66);
        CloudServer cloud = CloudServer.start();
        cloud.addDevice(RouterStub.DEVICE, "");
        // Today's usage is 300 MB and two days ago 100 MB. The tab shows "300.0" with unit "M", so
        // the older entry does not count toward the figure.
        cloud.addDayUsage(RouterStub.DEVICE, System.currentTimeMillis(), 300, 0);
        cloud.addDayUsage(RouterStub.DEVICE, System.currentTimeMillis() - 2 * 86400000L, 100, 0);
        // The cloud offers 1.0.2 for "D" while the stub reports 1.0.1, which is what makes the
        // version dot visible.
        cloud.offerVersion("D", "1.0.2", "fixes", "U3", "U3-1.0.2.tgz", "version=1.0.2\n".getBytes());
        AppHost host = new AppHost(System.out);
        Activity main = Phone.openDeviceTab(host);
        assertEquals("UUWIFI12345678", Phone.text(main, R.id.tv_title));
        assertEquals("WiFi：MiFi-345678", Phone.text(main, R.id.tv_device_wifi));
        assertEquals("66", Phone.text(main, R.id.tv_power));
        assertEquals("2", Phone.text(main, R.id.tv_wifi));
        assertEquals("1.0.1", Phone.text(main, R.id.tv_version));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_version_red_point).getVisibility());
        assertEquals("300.0", Phone.text(main, R.id.tv_flow_data)); // today's usage from the cloud (MB)
        assertEquals("M", Phone.text(main, R.id.tv_flow_data_unit));

        router.setField("battery", 41);
        // 6000 ms spans one 5 s poll, so the changed battery of 41 is read and shown.
        host.settle(6000);
        assertEquals("41", Phone.text(main, R.id.tv_power));

        Phone.tap(main, R.id.ll_device_wifi); // the settings screens need the router bound to the account
        // An unbound router gets the bind_device_first toast instead of opening the Wi-Fi screen.
        assertEquals(main.getString(R.string.bind_device_first), Phone.toast());
    }

    @Test
    public void aRouterOfAnotherBrandIsNotTaken() {
        // With a different oemname the router is not taken: the title falls back to the plain tab
        // title, the empty notice shows and the log entry asks to connect first.
        AppHost.joinRouter().setField("oemname", "OTHERWIFI");
        AppHost host = new AppHost(System.out);
        Activity main = Phone.openDeviceTab(host);
        assertEquals(main.getString(R.string.activity_device_title), Phone.text(main, R.id.tv_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_device_info_empty).getVisibility());
        Phone.tap(main, R.id.ll_device_log);
        assertEquals(main.getString(R.string.conect_device_first), Phone.toast());
        Phone.done(host);
    }

    @Test
    public void theBoundRoutersSettingsOpenFromTheTab() throws Exception {
        AppHost.joinRouter();
        CloudServer cloud = CloudServer.start();
        cloud.addAccount("86" + PHONE, Md5Utils.md5(PASSWORD), 0);
        // Setting the device's owner to the account binds the router, which lets the settings
        // screens open.
        cloud.addDevice(RouterStub.DEVICE, "").owner = "86" + PHONE;
        AppHost host = new AppHost(System.out);
        Activity login = host.start(new Intent(AppHost.app(), LoginActivity.class));
        host.settle(3000);
        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(PASSWORD);
        Phone.tap(login, R.id.bt_login_contain);
        // Login finishes after an unknown number of steps, so the loop steps until MainActivity is
        // on top or 30 s of wall time pass.
        long deadline = System.currentTimeMillis() + 30000;
        while (!(host.top() instanceof MainActivity) && System.currentTimeMillis() < deadline) host.step();
        Activity main = host.settle(5000);
        // The tab is found by its visible text, and the nearest clickable ancestor is tapped.
        Phone.tap(main, "设备");
        host.settle(3000);

        Phone.tap(main, R.id.ll_device_wifi);
        host.settle(2000);
        assertTrue(host.top() instanceof DeviceWiFiActivity);
        // The Wi-Fi screen shows the stub's band, so the status read on the tab was handed over in
        // the intent.
        assertEquals("1", Phone.text(host.top(), R.id.tv_wifi_bands)); // the router's status came with it
    }

    @Test
    public void offTheRoutersWifiSaysItIsNotConnected() {
        RouterStub.start().reset();
        RouterStub.get().powerOff(); // on this machine "no gateway" still reaches it: the router is out of reach
        // The Wi-Fi is reported off as well, so the tab takes the not-connected path.
        AppHost.wifi(false, null);
        AppHost host = new AppHost(System.out);
        Activity main = Phone.openDeviceTab(host);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_device_info_empty).getVisibility());
        // The info panel is GONE, not merely hidden, and the version row then refuses with
        // conect_device_first.
        assertEquals(View.GONE, main.findViewById(R.id.ll_device_info).getVisibility());
        Phone.tap(main, R.id.rl_version);
        assertEquals(main.getString(R.string.conect_device_first), Phone.toast());
        Phone.done(host);
    }
}
