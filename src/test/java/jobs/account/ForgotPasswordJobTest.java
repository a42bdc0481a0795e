/*
 * Follows password recovery from the login screen. The typed number carries into RegisterActivity
 * in its retrieve-password mode, which hides the parent-number row, asks the stub for a code and
 * hands off to VerificationActivity. The code, read back from CloudServer.lastCode under the
 * 86-prefixed id, unlocks SetPasswordActivity. Saving a new password lands on MainActivity with
 * the stub holding the new MD5.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.util.Md5Utils;
import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifi.ui.setup.RegisterActivity;
import net.zaltatro.uuwifi.ui.setup.SetPasswordActivity;
import net.zaltatro.uuwifi.ui.setup.VerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/** Forgot password: LoginActivity → RegisterActivity ("pwd") → code → VerificationActivity → SetPasswordActivity → MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {
    @Test
    public void forgottenPasswordIsReplacedThroughACode() {
        CloudServer cloud = CloudServer.start();
        cloud.addAccount("8613900139010", Md5Utils.md5("lost1234"), 0);
        AppHost host = Account.host();
        LoginActivity login = Account.login(host);
        Account.type(login, R.id.et_login_phonenumber, "13900139010");
        Account.click(host, login, R.id.tv_forget_pwd);

        RegisterActivity forgot = host.until(RegisterActivity.class);
        assertEquals(forgot.getString(R.string.retrieve_password), Account.text(forgot, R.id.tv_title));
        assertEquals("13900139010", Account.text(forgot, R.id.et_phone));
        assertFalse("no parent row", forgot.findViewById(R.id.ll_parent_num).isShown());
        Account.click(host, forgot, R.id.bt_register_next);
        // The dialog shown after the code request has to be accepted before VerificationActivity
        // opens.
        host.confirm();

        VerificationActivity verify = host.until(VerificationActivity.class);
        // The stub stores the code under the full id, the 86 prefix plus the typed number.
        Account.type(verify, R.id.et_verification_mes, CloudServer.lastCode("8613900139010"));
        Account.click(host, verify, R.id.bt_verification_next);

        SetPasswordActivity setPwd = host.until(SetPasswordActivity.class);
        Account.type(setPwd, R.id.et_setpassword_pwd, "found5678");
        Account.type(setPwd, R.id.et_setpassword_pwd_again, "found5678");
        Account.click(host, setPwd, R.id.bt_setpassword_contain);
        host.until(MainActivity.class);
        assertEquals(Md5Utils.md5("found5678"), cloud.account("8613900139010").pwd);
    }
}
