/*
 * Walks a new user through registration against the stub cloud. The user enters a phone number and
 * parent id, confirms the number and types the code the server sent. The user then chooses a
 * password and lands on MainActivity logged in. Between steps the test reads the server's account
 * to check that the code acts as the first password and is then replaced.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util.Md5Utils;
import app.util.PreferenceUtil;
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

/**
 * Register: LoginActivity → RegisterActivity (phone, parent) → the server sends a code →
 * VerificationActivity → SetPasswordActivity (the new password twice) → log in → MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    @Test
    public void newUserRegistersSetsPasswordAndLandsOnMain() {
        CloudServer cloud = CloudServer.start();
        AppHost host = Account.host();
        LoginActivity login = Account.login(host);
        Account.click(host, login, R.id.tv_register);

        RegisterActivity register = host.until(RegisterActivity.class);
        assertEquals(login.getString(R.string.register), Account.text(register, R.id.tv_title));
        Account.type(register, R.id.et_phone, "13900139001");
        Account.type(register, R.id.et_parent, "1001");
        Account.click(host, register, R.id.bt_register_next);
        // The confirm dialog ends with the number as it will be sent: 86 in front of the 11 typed
        // digits.
        assertTrue(host.dialog().endsWith("+8613900139001"));
        host.confirm();

        VerificationActivity verify = host.until(VerificationActivity.class);
        // The code is read from the stub server, as an SMS would carry it.
        String code = CloudServer.lastCode("8613900139001");
        Account.type(verify, R.id.et_verification_mes, code);
        Account.click(host, verify, R.id.bt_verification_next);

        SetPasswordActivity setPwd = host.until(SetPasswordActivity.class);
        // Once the code is accepted the account already exists, with md5Hex of the code as its
        // password.
        assertEquals(Md5Utils.md5Hex(code), cloud.account("8613900139001").pwd);
        assertEquals("the code, the first password, is kept nowhere", "", PreferenceUtil.getString2("PWD_NOT_MD5", ""));
        Account.type(setPwd, R.id.et_setpassword_pwd, "abc12345");
        Account.type(setPwd, R.id.et_setpassword_pwd_again, "abc12345");
        Account.click(host, setPwd, R.id.bt_setpassword_contain);
        // The dialog shown after the password is set is read; its text is not checked.
        host.dialog();

        host.until(MainActivity.class);
        // The new password replaces the code on the server, stored as md5 of the plain text.
        assertEquals(Md5Utils.md5("abc12345"), cloud.account("8613900139001").pwd);
        // The parent id typed on the first screen is kept on the account.
        assertEquals("1001", cloud.account("8613900139001").parentId);
        // is_login 1 and phonenum with the 86 prefix show the app logged itself in after
        // registering.
        assertEquals(1, PreferenceUtil.getInt2("is_login", 0));
        assertEquals("8613900139001", PreferenceUtil.getString2("phonenum", ""));
    }
}
