/*
 * Runs the whole phone-and-password login through LoginActivity against the CloudServer stub,
 * stepping the host by hand instead of using the Account helpers. After the click it steps until
 * MainActivity is on top or 30 s of wall time pass, and prints the visible texts for diagnosis. It
 * then checks the preferences the login writes: the login flag, the 86-prefixed id, the MD5
 * password and the first-create flag.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import app.util.Md5Utils;
import app.util.PreferenceUtil;

import host.AppHost;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/**
 * The login job through the app's own code: LoginActivity → AccountManager.createApp (POST v2/app)
 * → login (POST v2/session, Basic auth) → authenticate (APPAUTH0) → MainActivity, against the
 * cloud API's replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private static final String PHONE = "13800138000";
    /**
     * The stub keys accounts by country code plus number, while the screen takes the bare 11-digit
     * number.
     */
    private static final String UID = "86" + PHONE;
    private static final String PASSWORD = "secret88";

    @Test
    public void loginWithPhoneAndPasswordReachesMainActivity() {
        CloudServer cloud = CloudServer.start();
        cloud.addAccount(UID, Md5Utils.md5(PASSWORD), 50000);

        AppHost host = new AppHost(System.out);
        Activity login = host.start(new Intent(AppHost.app(), LoginActivity.class));
        host.settle(5000);

        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(PASSWORD);
        Button button = login.findViewById(R.id.bt_login_contain);
        assertTrue("login button enabled for an 11-digit number", button.isEnabled());
        button.performClick();

        // A wall-clock deadline bounds the loop, so a stuck login fails the assertion below
        // instead of hanging the test.
        long deadline = System.currentTimeMillis() + 30000;
        while (!(host.top() instanceof MainActivity) && System.currentTimeMillis() < deadline) {
            host.step();
        }
        host.settle(5000);
        System.out.println("-- texts: " + AppHost.texts(host.top()));

        assertTrue("reached " + host.top().getClass().getName(), host.top() instanceof MainActivity);
        assertEquals(1, PreferenceUtil.getInt2("is_login", 0));
        assertEquals(UID, PreferenceUtil.getString2("phonenum", ""));
        // Only the MD5 of the typed password is stored, never the plain text.
        assertEquals(Md5Utils.md5(PASSWORD), PreferenceUtil.getString2("pwd", ""));
        assertEquals(1, PreferenceUtil.getInt2("is_first_create", 0));
    }
}
