/*
 * Runs under the shop variant. A router joins and reports a device id, and the cloud registers
 * that same id. The device tab, opened on a fresh host, is then expected to show "--" in its
 * package field.
 */
package jobs.device;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;
import host.VariantRunner;
import host.VariantRunner.Variant;
import net.zaltatro.shanyu.R;
import stubs.cloud.CloudServer;
import stubs.router.RouterStub;

/** The shop build's device tab: the router's package from the cloud's device API. */
@RunWith(VariantRunner.class)
@Variant("shop")
public class ShopDeviceTabTest {

    @Test
    public void aRouterWithoutPackageShowsNoPackage() {
        RouterStub router = AppHost.joinRouter();
        // This id is kept equal to the one registered with the cloud two lines below, so both
        // sides describe one device.
        router.setField("device", "UU0000000087650001");
        CloudServer cloud = CloudServer.start();
        cloud.addDevice("UU0000000087650001", "");
        Activity main = Phone.openDeviceTab(new AppHost(System.out));
        assertEquals("--", Phone.text(main, R.id.tv_pack_info));
    }
}
