/*
 * Walks the password change from the account tab into AlterPasswordActivity. A wrong old password
 * brings back the server's error text as a dialog. The screen's own mismatch and length checks
 * then raise toasts without changing the stub. A valid change updates the stub and causes a new
 * login. The last checks confirm that only the MD5 of the new password is stored and that no plain
 * copy is kept.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util.Md5Utils;
import app.util.PreferenceUtil;
import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/** Change password: account tab → AlterPasswordActivity (old, new, repeat) → PUT v2/account → log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class AlterPasswordJobTest {
    @Test
    public void passwordIsChangedAndTheAppLogsInWithTheNewOne() {
        CloudServer cloud = CloudServer.start();
        cloud.addAccount("8613900139040", Md5Utils.md5("old12345"), 0);
        AppHost host = Account.host();
        MainActivity main = Account.startLoggedIn(host, "8613900139040", Md5Utils.md5("old12345"));
        main.fourthTab.performClick();
        host.settle(2000);
        // ll_pwd_change is inside the account tab, so the fourth tab has to be opened and settled
        // first.
        main.findViewById(R.id.ll_pwd_change).performClick();
        AlterPasswordActivity alter = host.until(AlterPasswordActivity.class);

        // a wrong old password: the server's reason, through getErrorMessage
        Account.type(alter, R.id.et_alterpassword_oldpwd, "nope12345");
        Account.type(alter, R.id.et_alterpassword_newpwd, "new12345");
        Account.type(alter, R.id.et_alterpassword_newpwd_again, "new12345");
        Account.click(host, alter, R.id.bt_alterpassword_contain);
        assertEquals(alter.getString(R.string.code_message_pwd_error), host.dialog());
        // The shared DialogHelper dialog is closed before the next attempt is typed.
        app.util.DialogHelper.getInstance().dismiss();
        // the screen's own checks
        Account.type(alter, R.id.et_alterpassword_oldpwd, "old12345");
        // Only the repeat field changes here, so the new and repeat values differ (new12345
        // against new12346) and tip3 is shown.
        Account.type(alter, R.id.et_alterpassword_newpwd_again, "new12346");
        Account.click(host, alter, R.id.bt_alterpassword_contain);
        assertEquals(alter.getString(R.string.activity_alterpassword_tip3), Account.toast());
        // new1 has four characters and the repeat still holds new12346. Both checks fail, and
        // tip19 is the toast shown, so the length check is reported ahead of the mismatch.
        Account.type(alter, R.id.et_alterpassword_newpwd, "new1");
        Account.click(host, alter, R.id.bt_alterpassword_contain);
        assertEquals(alter.getString(R.string.activity_alterpassword_tip19), Account.toast());
        // None of the refused attempts changed the hash stored on the stub.
        assertEquals(Md5Utils.md5("old12345"), cloud.account("8613900139040").pwd);

        // The login count is taken just before the valid change, so the later comparison catches
        // the re-login that the change causes.
        int logins = cloud.count("POST /UUWiFiWSv2/v2/session");
        Account.type(alter, R.id.et_alterpassword_newpwd, "new12345");
        Account.type(alter, R.id.et_alterpassword_newpwd_again, "new12345");
        Account.click(host, alter, R.id.bt_alterpassword_contain);
        host.until(MainActivity.class);
        assertEquals(Md5Utils.md5("new12345"), cloud.account("8613900139040").pwd);
        assertTrue("logged in with the new password", cloud.count("POST /UUWiFiWSv2/v2/session") > logins);
        assertEquals(Md5Utils.md5("new12345"), PreferenceUtil.getString2("pwd", ""));
        assertEquals("the typed password is kept nowhere", "", PreferenceUtil.getString2("PWD_NOT_MD5", ""));
    }
}
