/*
 * Drives the factory variant's SIM switch screen against a joined router. The screen polls the
 * router, asks it to move to another carrier, and records each step both in its list and in
 * SwitchSim.txt under the app's base path. The first test checks a successful switch and the poll
 * pace. The second test holds back the router's first reply, then powers the router off so the
 * switch gets no answer, and expects the error to be logged and a later poll to switch.
 */
package jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui.base.BaseApplication;
import host.AppHost;
import host.VariantRunner;
import host.VariantRunner.Variant;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.device.DeviceSwitchSimTestActivity;
import stubs.router.RouterStub;

/** Job 12d: the SIM switch soak: the router polled every 10 s, switched to another carrier, each step in the list and the file. */
@RunWith(VariantRunner.class)
@Variant("factory")
public class SwitchSimTest {

    @Test
    public void switchesTheRoutersCarrierAndLogsIt() throws Exception {
        RouterStub router = AppHost.joinRouter();
        AppHost host = new AppHost(System.out);
        Activity a = host.start(new Intent(AppHost.app(), DeviceSwitchSimTestActivity.class));
        // Three seconds of host time cover one poll and one switch, which is why the list is later
        // expected to hold exactly two entries.
        Phone.run(host, 3000);

        // The router records the carrier code it was switched to; either of two codes other than
        // the starting 46001 is accepted.
        int mnc = (Integer) router.field("firstmnc");
        assertTrue("switched to " + mnc, mnc == 46000 || mnc == 46003); // from 46001: China Unicom
        ListView list = a.findViewById(R.id.lst_info);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith("switch current sim is -> 46001, next sim -> " + mnc));
        assertTrue(((String) list.getAdapter().getItem(1)).endsWith("vpxNetSelected success"));
        String file = new String(Files.readAllBytes(new File(BaseApplication.getBasePath() + "SwitchSim.txt").toPath()));
        assertTrue(file, file.contains("next sim -> " + mnc) && file.contains("vpxNetSelected success"));

        // Counts the GET requests seen so far and then lets 10 s pass; exactly one more GET must
        // arrive in that window.
        int gets = (int) router.received().stream().filter(m -> m.contains("GET")).count();
        Phone.run(host, 10000);
        assertEquals(gets + 1, router.received().stream().filter(m -> m.contains("GET")).count());
    }

    @Test
    public void aSwitchWithNoAnswerIsLoggedAndTheNextPollSwitchesAgain() throws Exception {
        RouterStub router = AppHost.joinRouter();
        AppHost host = new AppHost(System.out);
        Activity a;
        synchronized (router) { // the router answers the screen's first poll only once the screen is up
            a = host.start(new Intent(AppHost.app(), DeviceSwitchSimTestActivity.class));
        }
        // Waits at most about 2 s (100 tries of 20 ms) for the screen's first poll to reach the
        // router before powering it off.
        for (int i = 0; i < 100 && router.received().stream().noneMatch(m -> m.contains("GET")); i++) Thread.sleep(20);
        router.powerOff(); // the device info is answered (the screen reads it at its next step), the switch is not
        ListView list = a.findViewById(R.id.lst_info);
        host.until(() -> logged(list).contains("vpxNetSelected error"), "the failed switch in the list");
        router.powerOn();
        host.until(() -> logged(list).endsWith("vpxNetSelected success"), "switched at a later poll");
    }

    /**
     * Joins every list entry with a newline and trims the trailing one, so endsWith tests the
     * newest entry and contains tests any entry.
     */
    private static String logged(ListView list) {
        String all = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) all += list.getAdapter().getItem(i) + "\n";
        return all.trim();
    }
}
