/*
 * Checks the factory self-test screen. A single case shows the router's value and turns green;
 * running all cases fills every button. A case sent after the router powers off turns red once the
 * app's real-time wait for an answer runs out.
 */
package jobs.device;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.device.DeviceFactoryActivity;
import stubs.router.RouterStub;

/** Job 11: the router's self tests, one case or all, shown with their values, green when answered, red when not. */
@RunWith(VariantRunner.class)
public class DeviceFactoryTest {

    @Test
    public void oneCaseAllCasesAndARouterThatDoesNotAnswer() throws Exception {
        RouterStub router = AppHost.joinRouter();
        // These case values are what the buttons must show, in the form "name: value".
        router.setCase("wifi_dbm", -47);
        router.setCase("2gcsq", 18);
        AppHost host = new AppHost(System.out);
        Activity a = Phone.screen(host, DeviceFactoryActivity.class);

        Phone.tap(a, R.id.btn_test_1);
        host.settle(2000);
        assertEquals("wifi_dbm: -47", Phone.text(a, R.id.btn_test_1));
        assertEquals(a.getResources().getColor(R.color.verified_name), colour(a, R.id.btn_test_1));

        // Charging is set before the run of all cases so that button 16 shows 1.
        router.setField("charging", 1);
        Phone.tap(a, R.id.btn_test_all);
        host.settle(2000);
        assertEquals("2gcsq: 18", Phone.text(a, R.id.btn_test_5));
        assertEquals("gps: 1", Phone.text(a, R.id.btn_test_15));
        assertEquals("charging: 1", Phone.text(a, R.id.btn_test_16));
        assertEquals("discharge: 1", Phone.text(a, R.id.btn_test_18));

        router.powerOff();
        Phone.tap(a, R.id.btn_test_15);
        // Steps the host for 15 seconds, well past the app's 2-second real-time wait for an
        // answer.
        Phone.run(host, 15000); // the app waits 2 s (real time) for an answer
        assertEquals(a.getResources().getColor(R.color.not_verify), colour(a, R.id.btn_test_15));
        Phone.done(host);
    }

    /**
     * Reads the button's background colour; this throws if the background is not a plain
     * ColorDrawable.
     */
    private static int colour(Activity a, int id) {
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }
}
