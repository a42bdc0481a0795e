/*
 * Tests the firmware screen end to end. The cloud stub offers a version for module type "U3" with
 * a given image, and the screen reads it and downloads the file. The upgrade button then sends it
 * to the router stub. Every test goes through downloaded() first, which asserts each step up to an
 * enabled upgrade button. It then either checks the router's new firmware, the low battery
 * refusal, or a failed upgrade that pulls the router's logs.
 */
package jobs.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.util.DialogHelper;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.device.DeviceVersionActivity;
import stubs.cloud.CloudServer;
import stubs.router.RouterStub;

/** Job 7: the server's firmware for the router's module type, downloaded (md5 checked) and put on the router. */
@RunWith(VariantRunner.class)
public class DeviceVersionTest {
    /**
     * The upgrade with these bytes leaves the stub reporting 1.0.2. The other bytes used below
     * leave it at 1.0.1 and fail with the reason "bad image".
     */
    private static final byte[] IMAGE = "version=1.0.2\nfirmware for U3\n".getBytes();

    @Test
    public void downloadAndUpgradeToTheServersVersion() throws Exception {
        RouterStub router = AppHost.joinRouter();
        AppHost host = new AppHost(System.out);
        Activity a = downloaded(host);

        Phone.tap(a, R.id.btn_version_upgrade);
        // Phone.run steps the app for the whole 8000 ms whether or not screens change, which the
        // upload, reboot notice and version refresh need.
        Phone.run(host, 8000);
        assertArrayEquals(IMAGE, router.firmware());
        assertEquals("1.0.2", router.field("version"));
        assertEquals(a.getString(R.string.device_reboot), DialogHelper.getInstance().messageView.getText().toString());
        assertEquals("1.0.2", Phone.text(a, R.id.tv_current_version));
    }

    @Test
    public void refusedBelow20PercentWhenNotCharging() throws Exception {
        RouterStub router = AppHost.joinRouter();
        // 19 is one below the 20 in the test's name. The upgrade stops at the device_battery
        // toast, and firmware() stays null because nothing was sent.
        router.setField("battery", 19);
        AppHost host = new AppHost(System.out);
        Activity a = downloaded(host);

        Phone.tap(a, R.id.btn_version_upgrade);
        Phone.run(host, 3000);
        assertEquals(a.getString(R.string.device_battery), Phone.toast());
        assertNull(router.firmware());
    }

    @Test
    public void aFailedUpgradeIsShownAndTheRoutersLogsArePulled() throws Exception {
        RouterStub router = AppHost.joinRouter();
        AppHost host = new AppHost(System.out);
        Activity a = downloaded(host, "not a firmware image\n".getBytes());

        Phone.tap(a, R.id.btn_version_upgrade);
        Phone.run(host, 15000);
        // The failure text is upgrade_fail, then ",reason:", then the reason the stub reported.
        assertEquals(a.getString(R.string.upgrade_fail) + ",reason:bad image", DialogHelper.getInstance().messageView.getText().toString());
        assertEquals("1.0.1", router.field("version"));
        // After a failed upgrade the app pulls the router's logs into the auto device folder, and
        // messages-1.log is one of them.
        assertTrue(new java.io.File(app.api.AppUtils.getAutoDeviceDir(), "messages-1.log").isFile());
    }

    /**
     * The default image, so the router accepts the upgrade.
     */
    private static Activity downloaded(AppHost host) throws Exception {
        return downloaded(host, IMAGE);
    }

    /** The screen, the server's version asked for and its file downloaded. */
    private static Activity downloaded(AppHost host, byte[] image) throws Exception {
        // The offer is made before the screen starts, so the version query finds it. Only the
        // image bytes differ between tests.
        CloudServer.start().offerVersion("D", "1.0.2", "修复问题", "U3", "U3.2026.10.tgz", image);
        Activity a = Phone.screen(host, DeviceVersionActivity.class);
        assertEquals("1.0.1", Phone.text(a, R.id.tv_current_version));
        // Tapping the server version asks the cloud, whose answer fills both the version and its
        // description.
        Phone.tap(a, R.id.tv_server_version);
        host.settle(3000);
        assertEquals("1.0.2", Phone.text(a, R.id.tv_server_version));
        assertEquals("修复问题", Phone.text(a, R.id.tv_version_desc));
        Phone.tap(a, R.id.btn_download_package);
        host.settle(3000);
        assertEquals(a.getString(R.string.activity_device_update_download_success), Phone.toast());
        // The upgrade button is enabled once the download has succeeded.
        assertTrue(a.findViewById(R.id.btn_version_upgrade).isEnabled());
        return a;
    }
}
