/*
 * Runs the shop build's account flows against CloudServer on the shop's user, sms and order paths.
 * phoneLogin launches the app to the main screen and opens a login screen over it with the phone
 * option chosen. Registration goes from an SMS code through verification to a new password. The
 * other tests cover a refused then accepted login, a password change from the third tab, and the
 * account tab's order counts and profile after a pull-down refresh. Each test checks both the
 * cloud's account record and what PreferenceUtil stored.
 */
package jobs.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.Md5Utils;
import app.util.PreferenceUtil;
import host.AppHost;
import host.VariantRunner;
import host.VariantRunner.Variant;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountOrderFragment;
import net.zaltatro.uuwifi.ui.fragment.AccountWxInfoFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifi.ui.setup.RegisterActivity;
import net.zaltatro.uuwifi.ui.setup.SetPasswordActivity;
import net.zaltatro.uuwifi.ui.setup.VerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.cloud.CloudServer;

/** The shop build's account jobs through ShopImpl against the shop's paths (…/eoubss/app/v1/user, sms, order). */
@RunWith(VariantRunner.class)
@Variant("shop")
public class ShopAccountTest {

    /**
     * Sets the text of an EditText found by id on the given activity.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The login screen with the phone login chosen (the first choice is WeChat's). */
    private static LoginActivity phoneLogin(AppHost host) {
        // The main screen is reached first, so the login screen is started on top of it.
        host.launch();
        host.until(MainActivity.class);
        LoginActivity login = (LoginActivity) host.start(new android.content.Intent(AppHost.app(), LoginActivity.class));
        // Index 1 picks phone login. The short settle lets the selection change the form before
        // fields are typed.
        login.loginTypeSpinner.setSelection(1);
        host.settle(1000);
        return login;
    }

    @Test
    public void registerWithTheShopsSmsCodeSetsPasswordAndLandsOnMain() {
        CloudServer cloud = CloudServer.start();
        AppHost host = Pack.host();
        PreferenceUtil.putBoolean2("is_agree_protocol", true);
        LoginActivity login = phoneLogin(host);
        Pack.click(host, login, R.id.tv_register);
        RegisterActivity register = host.until(RegisterActivity.class);
        type(register, R.id.et_phone, "13900139081");
        // The parent id typed here is checked later as the account's parentId in the cloud.
        type(register, R.id.et_parent, "1001");
        Pack.click(host, register, R.id.bt_register_next);
        // Accepts the dialog raised after "next" so that the SMS request goes out.
        host.confirm();
        assertTrue(cloud.requests().contains("POST /eoubss/app/v1/sms"));

        VerificationActivity verify = host.until(VerificationActivity.class);
        // The code is looked up under the 86-prefixed number, the same form accounts take in
        // Pack.account.
        String code = CloudServer.lastCode("8613900139081");
        type(verify, R.id.et_verification_mes, code);
        Pack.click(host, verify, R.id.bt_verification_next);
        SetPasswordActivity setPwd = host.until(SetPasswordActivity.class);
        // After verification the account's password is the md5Hex of the SMS code, until the user
        // sets a password of their own.
        assertEquals(Md5Utils.md5Hex(code), cloud.account("8613900139081").pwd);
        type(setPwd, R.id.et_setpassword_pwd, "abc12345");
        type(setPwd, R.id.et_setpassword_pwd_again, "abc12345");
        Pack.click(host, setPwd, R.id.bt_setpassword_contain);
        host.until(MainActivity.class);
        assertEquals(Md5Utils.md5("abc12345"), cloud.account("8613900139081").pwd);
        assertEquals("1001", cloud.account("8613900139081").parentId);
        assertTrue(app.api.AppUtils.isLoggedIn());
        // The phone is stored without the 86 prefix.
        assertEquals("13900139081", PreferenceUtil.getString2("phonenum", ""));
    }

    @Test
    public void phoneLoginWrongPasswordThenRight() {
        CloudServer cloud = CloudServer.start();
        Pack.account("13900139082", 0, null);
        AppHost host = Pack.host();
        PreferenceUtil.putBoolean2("is_agree_protocol", true);
        LoginActivity login = phoneLogin(host);
        type(login, R.id.et_login_phonenumber, "13900139082");
        type(login, R.id.et_login_pwd, "wrong999");
        // The user request count is taken before both attempts, so the check below can require at
        // least the wrong and the right login.
        int logins = cloud.count("GET /eoubss/app/v1/user");
        Pack.click(host, login, R.id.bt_login_contain);
        // the main screen under it hears the 122 as well and opens a fresh login screen (MainActivity
        // .handleAppVersionIntent); the dialog stands on the first
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The failure message is checked in the dialog's tv_msg view.
        assertEquals(login.getString(R.string.actvity_login_tip122), Pack.text(shown.getWindow().getDecorView(), R.id.tv_msg));
        shown.dismiss();
        // The login screen on top is the fresh one the main screen opened, so phone login must be
        // chosen again on it.
        login = (LoginActivity) host.top();
        login.loginTypeSpinner.setSelection(1);
        type(login, R.id.et_login_phonenumber, "13900139082");
        type(login, R.id.et_login_pwd, Pack.PASSWORD);
        Pack.click(host, login, R.id.bt_login_contain);
        host.until(MainActivity.class);
        assertTrue(cloud.count("GET /eoubss/app/v1/user") >= logins + 2);
        assertTrue(app.api.AppUtils.isLoggedIn());
        // After the second login the stored password is the md5 of the right one.
        assertEquals(Md5Utils.md5(Pack.PASSWORD), PreferenceUtil.getString2("pwd", ""));
    }

    @Test
    public void passwordChangedFromTheShopTab() {
        CloudServer cloud = CloudServer.start();
        String uid = Pack.account("13900139083", 0, null);
        AppHost host = Pack.host();
        MainActivity main = Pack.start(host, uid);
        // In the shop build the third tab holds the password-change entry.
        Pack.click(host, main.thirdTab);
        Pack.click(host, main, R.id.ll_pwd_change);
        AlterPasswordActivity alter = host.until(AlterPasswordActivity.class);
        type(alter, R.id.et_alterpassword_oldpwd, Pack.PASSWORD);
        type(alter, R.id.et_alterpassword_newpwd, "new12345");
        type(alter, R.id.et_alterpassword_newpwd_again, "new12345");
        Pack.click(host, alter, R.id.bt_alterpassword_contain);
        host.until(MainActivity.class);
        // The new password is updated both in the cloud account and in the stored credentials.
        assertEquals(Md5Utils.md5("new12345"), cloud.account(uid).pwd);
        assertEquals(Md5Utils.md5("new12345"), PreferenceUtil.getString2("pwd", ""));
    }

    @Test
    public void accountTabShowsOrderCountsAndProfile() {
        CloudServer cloud = CloudServer.start();
        String uid = Pack.account("13900139084", 0, "SHOPDV84");
        // Two shop orders for the account give the payment count of "2" checked below.
        cloud.addShopOrder("SHOP-8401", uid, 59000);
        cloud.addShopOrder("SHOP-8402", uid, 12000);
        AppHost host = Pack.host();
        MainActivity main = Pack.start(host, uid);
        Pack.click(host, main.thirdTab);
        // the user pulls the account tab down (the start's login was over before the tab was made)
        android.view.View tab = main.getSupportFragmentManager().findFragmentByTag("tag_account").getView();
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) tab.findViewById(R.id.refresh_layout)).startRefresh();
        // Waits for the refresh's order request, then settles so the counts are drawn.
        host.until(() -> cloud.count("GET /eoubss/app/v1/order") > 0, "the shop's order counts");
        host.settle(3000);
        android.support.v4.app.FragmentManager fm = main.getSupportFragmentManager()
                .findFragmentByTag("tag_account").getChildFragmentManager();
        AccountOrderFragment orders = (AccountOrderFragment) fm.findFragmentByTag("TAG_ENTRANCE");
        AccountWxInfoFragment info = (AccountWxInfoFragment) fm.findFragmentByTag("TAG_INFO");
        assertEquals(View.VISIBLE, orders.binding.paymentCount.getVisibility());
        assertEquals("2", orders.binding.paymentCount.getText().toString());
        // No cart items exist, so the cart badge stays hidden.
        assertEquals(View.GONE, orders.binding.cartCount.getVisibility());
        String shown = ((TextView) info.binding.infoLayout.getChildAt(0)).getText().toString();
        // The first line is empty because a phone account has no nickname. The next lines are the
        // membership level, 0 here, and the phone.
        assertEquals("\n" + main.getString(R.string.level_membership) + ": 0\n"
                + main.getString(R.string.cellphone_number) + ": " + uid, shown);
        // The contact names hold exactly the device bound by Pack.account.
        assertEquals(java.util.List.of("SHOPDV84"), net.zaltatro.uuwifi.UUWiFiDataApplication.getContactNames());
    }
}
