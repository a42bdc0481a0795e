/*
 * Checks the device-control screen. Power saving is switched on and the router stub records 1800
 * for `powermode`. Restart is sent only after the confirmation dialog is accepted, and power off
 * needs no confirmation. Each action is checked by its toast.
 */
package jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.device.DeviceControlActivity;
import stubs.router.RouterStub;

/** Job 2: power saving on, restart after the confirmation, power off. */
@RunWith(VariantRunner.class)
public class DeviceControlTest {

    @Test
    public void powerSavingRestartAndPowerOff() throws Exception {
        RouterStub router = AppHost.joinRouter();
        AppHost host = new AppHost(System.out);
        Activity a = Phone.screen(host, DeviceControlActivity.class);
        // Power saving starts off, as the stub reports it.
        assertTrue(!a.findViewById(R.id.tv_power).isSelected());

        Phone.tap(a, R.id.tv_power);
        host.settle(2000);
        assertEquals(1800, router.field("powermode"));
        assertTrue(a.findViewById(R.id.tv_power).isSelected());
        assertEquals(a.getString(R.string.activity_device_control_success), Phone.toast());

        Phone.tap(a, R.id.tv_ensure_restart);
        // Before confirmation no `initdev` message reached the router, which shows the restart
        // waits for the dialog.
        assertTrue(router.received().stream().noneMatch(m -> m.contains("initdev")));
        Phone.confirm(host);
        host.settle(2000);
        assertEquals(1, router.field("initdev"));
        assertEquals(a.getString(R.string.activity_device_reboot_success), Phone.toast());

        // Power off is sent on tap, with no `Phone.confirm`.
        Phone.tap(a, R.id.tv_ensure_close);
        host.settle(2000);
        assertTrue(router.isOff());
        assertEquals(a.getString(R.string.activity_device_close_success), Phone.toast());
        // Leaves the screen after the router has been powered off.
        Phone.done(host);
    }
}
