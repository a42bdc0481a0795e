package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.cloud.CloudServer;
import stubs.router.RouterStub;
import stubs.sip.SipPeer;

/**
 * The start: `mvn test -Dtest=AppStart` (README), -Dvariant=NAME for a variant. It starts the stand-ins of
 * stubs/ (the cloud API, the router, the SIP server) and puts the phone on the router's Wi-Fi; then Android's
 * part is played by Robolectric: the manifest's Application is created, then the launcher activity, and every
 * screen the app reaches is printed until it settles. Not a test (its name keeps it out of the default run).
 */
@RunWith(VariantRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        CloudServer cloud = CloudServer.start();
        RouterStub router = RouterStub.start();
        SipPeer.start(uid -> cloud.account(uid) == null ? null : cloud.account(uid).pwd);
        joinWifi((String) router.field("wifissid"));

        AppHost host = new AppHost(System.out);
        host.launch();
        host.settle(Long.getLong("start.millis", 60000));
        System.out.println("-- settled on " + host.top().getClass().getName());
    }

    /** The phone's Wi-Fi is connected to the router: its DHCP gateway is this machine. */
    private static void joinWifi(String ssid) {
        WifiManager wm = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, little-endian as Android gives it
        shadowOf(wm).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
