/*
 * Runs the account flows of the "old" build variant, which sends cmd= requests to the stub. The
 * first test types a company code on the login screen. An unknown code is refused at login, while
 * a known one shows the company name and stores the redirect URL and the encoded company name. The
 * second logs in and checks the cmd=IN request, the stored H5 page URLs and the corporate contacts
 * synced into ContactDatabase. It then logs out and checks that cmd=OUT was sent and that the
 * contacts and phone number were emptied. The third changes the password through cmd=PWD and opens
 * the about screen to check cmd=VER and the version tip.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.contact.db.ContactDatabase;
import app.util.Md5Utils;
import app.util.PreferenceUtil;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.AboutSettingActivity;
import net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.cloud.CloudServer;

/**
 * The old cmd= interface (variant "old"): the company code's redirect (cmd=APPRDT) names the server,
 * then log in (IN) with its SIP accounts, H5 pages and corporate contacts, log out (OUT), password (PWD), version (VER).
 */
@RunWith(VariantRunner.class)
@VariantRunner.Variant("old")
public class OldInterfaceTest {
    /**
     * This is the redirect URL the stub returns for a known company code: the stub's host and API
     * port with the v2 path.
     */
    private static final String V2 = "https://" + CloudServer.HOST + ":" + CloudServer.API_PORT + "/UUWiFiWSv2/v2/";

    /** Company code, phone and password typed on the login screen; settled on the main screen. */
    private static MainActivity login(AppHost host, String phone, String pwd) {
        LoginActivity login = Account.login(host);
        // The company code has to resolve before login, so the helper waits after typing it.
        Account.type(login, R.id.et_redirect, "6001");
        host.settle(3000);
        Account.type(login, R.id.et_login_phonenumber, phone);
        Account.type(login, R.id.et_login_pwd, pwd);
        Account.click(host, login, R.id.bt_login_contain);
        MainActivity main = host.until(MainActivity.class);
        host.settle(2000);
        return main;
    }

    @Test
    public void companyCodeNamesTheCompanyAndItsServer() {
        CloudServer.start().addCompany("6001", "星海科技");
        AppHost host = Account.host();
        LoginActivity login = Account.login(host);
        assertTrue(login.redirectEdit.isShown());

        // an unknown code: the login button says so
        Account.type(login, R.id.et_redirect, "6999");
        Account.type(login, R.id.et_login_phonenumber, "13900139060");
        Account.type(login, R.id.et_login_pwd, "pass1234");
        Account.click(host, login, R.id.bt_login_contain);
        // The unknown code 6999 is reported only when the login button is pressed, as a dialog.
        assertEquals(login.getString(R.string.request_redirect_fail_check_number), host.dialog());
        app.util.DialogHelper.getInstance().dismiss();

        Account.type(login, R.id.et_redirect, "6001");
        host.settle(3000);
        assertEquals("星海科技", Account.text(login, R.id.tv_company_name));
        assertEquals(V2, PreferenceUtil.getString2("redirect_url", ""));
        // The company name is stored URL-encoded, so it is decoded before the comparison.
        assertEquals("星海科技", android.net.Uri.decode(PreferenceUtil.getString2("company_name", "")));
        // getLoginRedirectUrl returns the stored redirect URL with "?" appended, ready for the
        // cmd= query.
        assertEquals(V2 + "?", app.api.AppUtils.getLoginRedirectUrl());
    }

    @Test
    public void oldLoginBringsSipH5AndContactsAndLogoutClearsThem() {
        CloudServer cloud = CloudServer.start();
        cloud.addCompany("6001", "星海科技");
        cloud.addAccount("8613900139061", Md5Utils.md5("pass1234"), 0);
        cloud.putContact(501, "王工", "星海科技", "研发部", "工程师", "13900000501", "");
        AppHost host = Account.host();
        MainActivity main = login(host, "13900139061", "pass1234");
        // At least one IN request must have reached the stub.
        assertTrue(cloud.count("GET /UUWiFiWSv2/v2/ cmd=IN") >= 1);
        assertEquals(1, PreferenceUtil.getInt2("is_login", 0));
        String h5 = "https://" + CloudServer.HOST + ":" + CloudServer.API_PORT + "/UUWiFiWSv2/h5";
        // The H5 page URLs stored at login point to the stub's h5 path, one page each for home,
        // help and service.
        assertEquals(h5 + "/index.html", PreferenceUtil.getString2("home_url", ""));
        assertEquals(h5 + "/help.html", PreferenceUtil.getString2("help_url", ""));
        assertEquals(h5 + "/service.html", PreferenceUtil.getString2("service_url", ""));
        // Contacts arrive after MainActivity opens, so the loop steps the host until the table has
        // rows or 10 s of wall time pass.
        long deadline = System.currentTimeMillis() + 10000;
        while (new ContactDatabase().getRowCount() == 0 && System.currentTimeMillis() < deadline) host.step();
        assertTrue("corporate contacts synced", new ContactDatabase().getRowCount() > 0);

        AccountFragment tab = Account.accountTab(host, main);
        tab.logoutText.performClick();
        // Logout waits up to 20 s of wall time for the logged-out view.
        deadline = System.currentTimeMillis() + 20000;
        while (!tab.unbindLayout.isShown() && System.currentTimeMillis() < deadline) host.step();
        assertEquals(1, cloud.count("GET /UUWiFiWSv2/v2/ cmd=OUT"));
        assertTrue(tab.unbindLayout.isShown());
        // Logging out empties the contact table that the login filled.
        assertEquals(0, new ContactDatabase().getRowCount());
        assertEquals("", PreferenceUtil.getString2("phonenum", ""));
    }

    @Test
    public void passwordAndVersionGoThroughTheOldInterface() throws Exception {
        CloudServer cloud = CloudServer.start();
        cloud.addCompany("6001", "星海科技");
        cloud.addAccount("8613900139062", Md5Utils.md5("pass1234"), 0);
        // The stub offers version 1.2 for the APPADR type, and the about screen's cmd=VER query
        // receives it.
        cloud.offerVersion("APPADR", "1.2", "新版本", "A", "app-old-1.2.apk", new byte[]{1, 2});
        AppHost host = Account.host();
        MainActivity main = login(host, "13900139062", "pass1234");

        // AlterPasswordActivity is started directly here, not reached through the account tab.
        host.start(new Intent(main, AlterPasswordActivity.class));
        host.settle(1000);
        AlterPasswordActivity alter = (AlterPasswordActivity) host.top();
        Account.type(alter, R.id.et_alterpassword_oldpwd, "pass1234");
        Account.type(alter, R.id.et_alterpassword_newpwd, "next1234");
        Account.type(alter, R.id.et_alterpassword_newpwd_again, "next1234");
        Account.click(host, alter, R.id.bt_alterpassword_contain);
        host.until(MainActivity.class);
        assertEquals(1, cloud.count("GET /UUWiFiWSv2/v2/ cmd=PWD"));
        assertEquals(Md5Utils.md5("next1234"), cloud.account("8613900139062").pwd);
        // After the old-interface change, the stub and the stored preference both hold the MD5 of
        // the new password.
        assertEquals(Md5Utils.md5("next1234"), PreferenceUtil.getString2("pwd", ""));

        host.start(new Intent(main, AboutSettingActivity.class));
        host.settle(3000);
        AboutSettingActivity about = (AboutSettingActivity) host.top();
        // Opening the about screen sends at least one VER request.
        assertTrue(cloud.count("GET /UUWiFiWSv2/v2/ cmd=VER") >= 1);
        assertEquals(about.getString(R.string.activity_about_setting_version_tip3), Account.text(about, R.id.tv_version_tip));
    }
}
