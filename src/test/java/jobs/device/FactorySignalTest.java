/*
 * Runs the factory signal survey against a faked Wi-Fi scan. FactorySignalActivity turns the
 * router hotspots in the scan into reports to the router stub and lists them. The test then checks
 * the reported ids shown by tv_success, and that a scan a minute later does not send them again.
 */
package jobs.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;
import host.VariantRunner;
import host.VariantRunner.Variant;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.device.FactorySignalActivity;
import stubs.router.RouterStub;

/** Job 12b: the signal survey: routers' hotspots in the scan reported to the factory's test server. */
@RunWith(VariantRunner.class)
@Variant("factory")
public class FactorySignalTest {

    @Test
    public void routersInTheScanAreReportedOnce() throws Exception {
        RouterStub router = AppHost.joinRouter();
        WifiManager wm = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
        // Two of the SSIDs are routers' and "Cafe" is not. Only the first two may be reported or
        // listed.
        shadowOf(wm).setScanResults(Arrays.asList(scan("MiFi-345678", -55), scan("UUWIFI_88776655", -61), scan("Cafe", -40)));
        AppHost host = new AppHost(System.out);
        Activity a = host.start(new Intent(AppHost.app(), FactorySignalActivity.class));
        Phone.run(host, 10000);

        List<Map<String, String>> reports = router.signalReports();
        assertEquals(2, reports.size());
        // "did" is the SSID's number after its prefix: "MiFi-345678" gives "345678" and
        // "UUWIFI_88776655" gives "88776655". "swifi" is the scan level as text.
        assertEquals("345678", reports.get(0).get("did"));
        assertEquals("-55", reports.get(0).get("swifi"));
        assertEquals("88776655", reports.get(1).get("did"));
        assertEquals(2, ((ListView) a.findViewById(R.id.lst_view)).getAdapter().getCount()); // "Cafe" is not a router

        // The list of reported ids is compared as a set, so its order does not matter.
        Phone.tap(a, R.id.tv_success);
        ListView done = a.findViewById(R.id.lst_msg);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < done.getAdapter().getCount(); i++) shown.add(done.getAdapter().getItem(i));
        assertEquals(new HashSet<>(Arrays.asList("345678", "88776655")), new HashSet<>(shown));

        Phone.run(host, 61000); // the next scan a minute later: reported ones are not sent again
        // The count stays at 2 after the next scan, so ids already reported are remembered between
        // scans.
        assertEquals(2, router.signalReports().size());
    }

    /**
     * Only the SSID and level are set, the two fields the survey reads.
     */
    private static ScanResult scan(String ssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.level = level;
        return r;
    }
}
