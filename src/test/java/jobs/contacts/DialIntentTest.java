/*
 * Opens the splash screen with another app's ACTION_DIAL `tel:` intent and checks that the number
 * ends up in the dialer's digits field. The app's exit path would end the JVM, so the test
 * installs a SecurityManager that refuses `System.exit` and restores the previous one in
 * `finally`.
 */
package jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import host.AppHost;
import host.VariantRunner;

import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.DialerFragment;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Variant 3 (dialer first): another app's "dial this number" opens the app with the number in the dialpad. */
@RunWith(VariantRunner.class)
@VariantRunner.Variant("main3")
public class DialIntentTest {
    @Test
    public void aTelDialIntentPutsTheNumberIntoTheDialer() {
        SecurityManager before = System.getSecurityManager();
        // BaseApplication.exitApp ends the process: under test, the exit is refused
        System.setSecurityManager(new SecurityManager() {
            // Left empty so that every permission check other than exit passes and the app runs
            // normally.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns `System.exit` into a SecurityException, so the process survives and the
                // test can keep asserting.
                throw new SecurityException("exit refused under test");
            }
        });
        try {
            run();
        } finally {
            // Restores the previous manager even when `run` fails, so later tests in the same JVM
            // can exit normally.
            System.setSecurityManager(before);
        }
    }

    private void run() {
        AppHost host = new AppHost(System.out);
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02088886666"));
        // Sends the dial intent explicitly to the splash screen, the app's entry point.
        dial.setClass(AppHost.app(), SplashActivity.class);
        host.start(dial);
        host.settle(60000);
        assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
        DialerFragment dialer = (DialerFragment) ((MainActivity) host.top()).getSupportFragmentManager().findFragmentByTag("tag_dialer");
        // The digits match the URI with its `tel:` scheme removed.
        assertEquals("02088886666", dialer.binding.dialpad.getDigits().getText().toString());
    }
}
