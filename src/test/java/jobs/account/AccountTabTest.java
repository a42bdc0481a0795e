/*
 * Drives the account tab against the CloudServer stub through Robolectric. Each test seeds the
 * stub with an account, and in one case a device, starts the app already logged in through the
 * Account helpers, then acts on AccountFragment's views. It checks both what the views show and
 * what the stub recorded. The first test compares session POST counts from before and after start
 * to prove a fresh login, then logs out and checks the stored preferences. The second reads the
 * balance and real-name state, pulls to refresh after changing the server state, and runs the bind
 * dialog with a refused id and an accepted one before unbinding.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.util.Md5Utils;
import app.util.PreferenceUtil;
import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.cloud.CloudServer;

/** The account tab of the default build: log in again at start, log out, account info, bind and unbind a device. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {
    @Test
    public void storedAccountLogsInAgainAtStartAndLogsOut() {
        CloudServer cloud = CloudServer.start();
        cloud.addAccount("8613900139030", Md5Utils.md5("pass1234"), 0);
        // The count is read before the app starts, so only session requests made by this start can
        // raise it.
        int sessions = cloud.count("POST /UUWiFiWSv2/v2/session");
        AppHost host = Account.host();
        MainActivity main = Account.startLoggedIn(host, "8613900139030", Md5Utils.md5("pass1234"));
        assertTrue("logged in again at start", cloud.count("POST /UUWiFiWSv2/v2/session") > sessions);

        AccountFragment tab = Account.accountTab(host, main);
        assertTrue(tab.bindInfoLayout.isShown());
        assertTrue(tab.accountText.getText().toString().endsWith("8613900139030"));
        tab.logoutText.performClick();
        // Logout goes over the network, so the test waits for the view to switch instead of
        // asserting right after the click.
        host.until(() -> tab.unbindLayout.isShown(), "logged-out view");
        assertFalse(tab.bindInfoLayout.isShown());
        assertEquals(1, cloud.count("DELETE /UUWiFiWSv2/v2/session"));
        // The default of 1 is the opposite of the expected value, so a 0 proves is_login was
        // written as 0 and is not just missing.
        assertEquals(0, PreferenceUtil.getInt2("is_login", 1));
        assertEquals("", PreferenceUtil.getString2("phonenum", ""));
    }

    @Test
    public void accountInfoShowsBalanceAndRealNameAndBindsAndUnbindsADevice() {
        CloudServer cloud = CloudServer.start();
        // A balance of 12500 and a realauthState of 1 set up the two fields checked next. With
        // state 1 the tab shows the is_verifing text until the server's check passes.
        CloudServer.Account a = cloud.addAccount("8613900139031", Md5Utils.md5("pass1234"), 12500);
        a.realauthState = 1;
        cloud.addDevice("UU0000000087654321", "123456");
        AppHost host = Account.host();
        MainActivity main = Account.startLoggedIn(host, "8613900139031", Md5Utils.md5("pass1234"));
        AccountFragment tab = Account.accountTab(host, main);
        // The stub's 12500 reads as "12.50" followed by the unit string, so the tab divides the
        // stored amount by a thousand and keeps two decimals.
        assertEquals("12.50" + main.getString(R.string.unit_yuan), tab.balanceText.getText().toString());
        assertEquals(main.getString(R.string.is_verifing), tab.verifiedNameText.getText().toString());

        // the review passes on the server; a pull refreshes the page
        cloud.reviewRealName("8613900139031", true, "");
        // A pull is what makes the tab fetch the account again, and the settle gives that request
        // time to return.
        tab.refreshLayout.startRefresh();
        host.settle(5000);
        assertEquals(main.getString(R.string.has_verified_name), tab.verifiedNameText.getText().toString());

        // bind: the dialog refuses a short id, then binds a full one
        tab.bindOrUnbindText.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_device)).setText("1234567");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1000);
        // The seven-character id is refused on the screen with the length-error toast, before any
        // bind happens.
        assertEquals(main.getString(R.string.fragment_account_bind_device_vid_length_error), Account.toast());
        tab.bindOrUnbindText.performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_device)).setText("UU0000000087654321");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Binding counts as done once the application's SIP domain equals the device id. The extra
        // settle lets the tab redraw before the checks.
        host.until(() -> "UU0000000087654321".equals(UUWiFiDataApplication.getSipDomain()), "the device bound");
        host.settle(2000);
        assertEquals("8613900139031", cloud.device("UU0000000087654321").owner);
        assertEquals("UU0000000087654321", UUWiFiDataApplication.getSipDomain());
        // The bound row shows the oemname string followed by the last eight characters of the id,
        // here 87654321.
        assertEquals(main.getString(R.string.oemname) + "87654321", tab.bindAccountText.getText().toString());
        assertEquals(main.getString(R.string.cancel_bind), tab.bindOrUnbindText.getText().toString());

        // unbind, confirmed
        tab.bindOrUnbindText.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The unbind is confirmed in its dialog. The wait is on the stub clearing the owner, and
        // then the button text and the SIP domain are checked for their reset values.
        host.until(() -> cloud.device("UU0000000087654321").owner == null, "the device unbound");
        host.settle(3000);
        assertEquals(null, cloud.device("UU0000000087654321").owner);
        assertEquals(main.getString(R.string.bind_device), tab.bindOrUnbindText.getText().toString());
        assertEquals("", UUWiFiDataApplication.getSipDomain());
    }
}
