/*
 * Covers what the login screen checks before and after calling the server. The first test shows
 * that the button needs 11 digits for +86. A wrong password brings the tip122 dialog and empties
 * the password field, and an unknown number brings tip121 and empties the number, leaving the app
 * logged out. The second test sets a random MAC and marks the app as already created, so the stub
 * does not know it; login must then create the app once and still succeed.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** What the login job rests on: the phone length the button waits for, the server's refusals, and the app created on demand. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    @Test
    public void wrongPasswordAndUnknownNumberShowTheServersReason() {
        CloudServer.start().addAccount("8613900139020", Md5Utils.md5("right123"), 0);
        AppHost host = Account.host();
        LoginActivity login = Account.login(host);
        Account.type(login, R.id.et_login_phonenumber, "1390013902");
        assertFalse("10 digits for +86: disabled", login.loginButton.isEnabled());
        Account.type(login, R.id.et_login_phonenumber, "13900139020");
        assertTrue(login.loginButton.isEnabled());

        Account.type(login, R.id.et_login_pwd, "wrong123");
        Account.click(host, login, R.id.bt_login_contain);
        // the server's 122 reason (getErrorMessage) names its code: the screen's own text for it
        assertTrue(login.getString(R.string.pwd_wrong).contains("122"));
        assertEquals(login.getString(R.string.actvity_login_tip122), host.dialog());
        // After the refusal, the password field is emptied.
        assertEquals("", Account.text(login, R.id.et_login_pwd));
        app.util.DialogHelper.getInstance().dismiss();

        Account.type(login, R.id.et_login_phonenumber, "13900139029");
        Account.type(login, R.id.et_login_pwd, "right123");
        Account.click(host, login, R.id.bt_login_contain);
        // An unknown number is refused with tip121, the screen's text for that server code.
        assertEquals(login.getString(R.string.actvity_login_tip121), host.dialog());
        // For an unknown number, the phone field is emptied and the screen stays on LoginActivity.
        assertEquals("", Account.text(login, R.id.et_login_phonenumber));
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals(0, PreferenceUtil.getInt2("is_login", 0));
    }

    @Test
    public void loginToAServerThatDoesNotKnowTheAppCreatesItAndRetries() {
        CloudServer cloud = CloudServer.start();
        cloud.addAccount("8613900139021", Md5Utils.md5("right123"), 0);
        AppHost host = Account.host();
        // The random MAC gives an app id the stub has never seen, for example 02:AC:00:00:3F:A1.
        // Each of the two random bytes is formatted as two hex digits.
        PreferenceUtil.putString2("mac", "02:AC:00:00:" + String.format("%02X:%02X", (int) (Math.random() * 256), (int) (Math.random() * 256)));
        PreferenceUtil.putInt2("is_first_create", 1); // created once, but this server has no such app
        LoginActivity login = Account.login(host);
        Account.type(login, R.id.et_login_phonenumber, "13900139021");
        Account.type(login, R.id.et_login_pwd, "right123");
        int created = cloud.count("POST /UUWiFiWSv2/v2/app");
        Account.click(host, login, R.id.bt_login_contain);
        host.until(MainActivity.class);
        // Exactly one create request follows the click, which shows the app was created during
        // this login and the login then went through.
        assertEquals(created + 1, cloud.count("POST /UUWiFiWSv2/v2/app"));
        assertEquals(1, PreferenceUtil.getInt2("is_login", 0));
    }
}
