/*
 * Tests the default build's account tab after the login in @Before, which adds an account to the
 * cloud, logs in by phone number and opens the fourth tab. The tests check the balance, its
 * refresh on pull and the real-name badge. They check that buying is refused until a device is
 * bound, then cover binding, buying and unbinding through dialogs. They also check that a password
 * changed on the cloud sends the next start to the login screen and clears the stored password.
 */
package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.Md5Utils;
import app.util.PreferenceUtil;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.ui.account.VerifyNameActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import stubs.cloud.CloudServer;

/** The account tab of the default build, logged in against the cloud replacement. */
@RunWith(VariantRunner.class)
public class AccountPageTest {
    private static final String PHONE = "13900139001";
    /**
     * The account id is the phone number prefixed with "86"; the page's account text must end with
     * this full id.
     */
    private static final String UID = "86" + PHONE;
    private AppHost host;
    private MainActivity main;
    private CloudServer cloud;

    @Before
    public void login() {
        cloud = CloudServer.start();
        // The stored password is an MD5 of the clear one. The balance appears on the page divided
        // by 1000: 12340 is shown as 12.34元, and the later 99990 as 99.99元.
        cloud.addAccount(UID, Md5Utils.md5("secret88"), 12340);
        host = new AppHost(System.out);
        main = Main.login(host, PHONE, "secret88");
        Main.click(host, main.fourthTab);
    }

    /** A view of the account page (the hidden tabs hold views under some of the same ids). */
    private TextView text(int id) {
        return main.getSupportFragmentManager().findFragmentByTag("tag_account").getView().findViewById(id);
    }

    @Test
    public void accountShowsPhoneBalanceRefreshedByPullAndBadgeLeadingToRealName() {
        assertTrue(Main.shown(main).get(0) instanceof AccountFragment);
        assertTrue(text(R.id.tv_account).getText().toString().endsWith(UID));
        assertEquals("12.34元", text(R.id.tv_balance).getText().toString());
        assertEquals("未实名", text(R.id.tv_verified_name).getText().toString());
        // pulled down, the page asks again
        cloud.account(UID).balance = 99990;
        SmartRefreshLayout refresh = (SmartRefreshLayout) main.getSupportFragmentManager().findFragmentByTag("tag_account")
                .getView().findViewById(R.id.refresh_layout);
        // Starts the refresh as a pull would; the 3 s settle gives the page time to fetch the
        // balance again.
        refresh.startRefresh();
        host.settle(3000);
        assertEquals("99.99元", text(R.id.tv_balance).getText().toString());

        Main.click(host, text(R.id.tv_verified_name));
        assertTrue(host.top() instanceof VerifyNameActivity);
        // The badge hands on the real-name state as 0 for this account; -1 would mean the extra
        // was absent.
        assertEquals(0, host.top().getIntent().getIntExtra("realauth_state", -1));
    }

    @Test
    public void buyingWaitsForABoundDeviceThenBindBuyAndUnbind() {
        // The device is registered but not yet bound to this account, so the first tap on the buy
        // row only shows a toast and stays on the main screen.
        cloud.addDevice("AB12CD34", "123456");
        Main.click(host, text(R.id.tv_buy_package));
        assertEquals("请先绑定设备再购买套餐", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() == main);

        Main.click(host, text(R.id.tv_bind_or_unbind));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_device)).setText("AB12CD34");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five seconds let the bind reply arrive, after which the cloud records the owner and the
        // page's bind row changes to offer unbinding.
        host.settle(5000);
        assertEquals(UID, cloud.device("AB12CD34").owner);
        assertTrue(text(R.id.tv_bind_account).getText().toString().endsWith("AB12CD34"));
        assertEquals("解除绑定", text(R.id.tv_bind_or_unbind).getText().toString());
        Main.click(host, text(R.id.tv_buy_package));
        assertTrue(host.top() instanceof PackageListActivity);
        assertEquals("AB12CD34", host.top().getIntent().getStringExtra("EXTRA_PACK_DEVICE"));
        // Closing the package list returns to the account page before the unbind.
        host.top().finish();
        host.settle(3000);

        Main.click(host, text(R.id.tv_bind_or_unbind));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The unbind dialog only needs confirming; afterwards the cloud's owner is null and the
        // row offers binding again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(5000);
        assertNull(cloud.device("AB12CD34").owner);
        assertEquals("绑定设备", text(R.id.tv_bind_or_unbind).getText().toString());
    }

    @Test
    public void passwordChangedElsewhereSendsTheNextStartToLogin() {
        // The cloud now holds a different password hash, so the login saved on the phone no longer
        // matches.
        cloud.account(UID).pwd = Md5Utils.md5("changed99");
        // the next start of the app (a new process: the main screen is built anew)
        host = new AppHost(System.out);
        host.launch();
        // Up to 30 s are allowed for the fresh launch to end on the login screen.
        host.settle(30000);
        assertTrue(host.top() instanceof LoginActivity);
        // the stored login is dropped
        assertEquals("", PreferenceUtil.getString2("pwd", ""));
    }
}
