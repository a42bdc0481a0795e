package host;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.cloud.CloudServer;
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
        SipPeer.start(uid -> cloud.account(uid) == null ? null : cloud.account(uid).pwd);
        AppHost.joinRouter();

        AppHost host = new AppHost(System.out);
        host.launch();
        host.settle(Long.getLong("start.millis", 60000));
        System.out.println("-- settled on " + host.top().getClass().getName());
    }
}
