/*
 * Starts the main0 variant's main screen before each test and checks, through Main's helpers, the
 * tab bar with only its second and third tabs, the fragments shown and hidden in the main
 * container, the local broadcasts that switch tabs and the negative bar, and the account page
 * logged out, logged in and logged out again. Each step that starts asynchronous work is followed
 * by a settle call so the assertions see its result.
 */
package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.util.IntentUtils;
import app.util.Md5Utils;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountMoudleFragment;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragment;
import net.zaltatro.uuwifi.ui.fragment.HomeFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import stubs.cloud.CloudServer;

/** main_fun_type 0: home, device and the account module (with its data-account children). */
@RunWith(VariantRunner.class)
@VariantRunner.Variant("main0")
public class HomeAccountTest {
    private AppHost host;
    private MainActivity main;

    /**
     * Runs before every test, so each test begins on a newly launched main screen; Main.start
     * fails the test if the app does not settle on MainActivity within its wait.
     */
    @Before
    public void start() {
        host = new AppHost(System.out);
        main = Main.start(host);
    }

    @Test
    public void startShowsHomeWithDeviceAndAccountTabs() {
        assertEquals(View.GONE, main.firstTab.getVisibility());
        assertEquals(View.GONE, main.fourthTab.getVisibility());
        assertEquals("设备", main.secondLabel.getText().toString());
        assertEquals("账户", main.thirdLabel.getText().toString());
        assertTrue(main.secondTab.isShown() && main.thirdTab.isShown());
        // Main.shown keeps only fragments in the fly container that are added and not hidden, so
        // exactly one entry means home is the visible page while the device and account fragments,
        // found below by tag, exist but are hidden.
        List<Fragment> shown = Main.shown(main);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof HomeFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_device").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_account").isHidden());
    }

    @Test
    public void otherScreensSwitchTheTabByBroadcast() {
        // Hiding the bar first makes the VISIBLE check after the account broadcast prove that
        // switching to a tab brings the bar back.
        main.hideNegativeBar();
        IntentUtils.sendBroadcast("ACTION_SHOW_ACCOUNT");
        host.settle(3000);
        assertTrue(Main.shown(main).get(0) instanceof AccountMoudleFragment);
        assertTrue(main.thirdTab.isSelected());
        assertEquals(View.VISIBLE, main.negativeBar.getVisibility());

        IntentUtils.sendBroadcast("ACTION_SHOW_DEVICE");
        host.settle(3000);
        assertTrue(Main.shown(main).get(0) instanceof DeviceFragment);

        IntentUtils.sendBroadcast("ACTION_HIDE_NAGATIVE_BAR");
        host.settle(3000);
        assertEquals(View.GONE, main.negativeBar.getVisibility());
        IntentUtils.sendBroadcast("ACTION_SHOW_HOME");
        host.settle(3000);
        assertTrue(Main.shown(main).get(0) instanceof HomeFragment);
        assertEquals(View.VISIBLE, main.negativeBar.getVisibility());
    }

    @Test
    public void accountModuleLoggedOutLoggedInAndLoggedOutAgain() {
        // The balance 8880 is what the account page later shows as 8.88元, so the stored value
        // counts thousandths of a yuan: 8880 / 1000 = 8.88.
        CloudServer.start().addAccount("8613900139004", Md5Utils.md5("secret88"), 8880);
        Main.click(host, main.thirdTab);
        View page = Main.shown(main).get(0).getView();
        assertTrue(page.findViewById(R.id.frl_unlogin).isShown());
        assertFalse(page.findViewById(R.id.frl_info).isShown());
        assertFalse(page.findViewById(R.id.ll_logout).isShown());
        Main.click(host, page.findViewById(R.id.ll_unlogin));
        assertTrue(host.top() instanceof LoginActivity);

        // main is reassigned because Main.login returns whichever MainActivity is on top once the
        // login screen closes; the number is passed without the 86 prefix the account row later
        // shows.
        main = Main.login(host, "13900139004", "secret88");
        Main.click(host, main.thirdTab);
        page = Main.shown(main).get(0).getView();
        assertTrue(page.findViewById(R.id.frl_info).isShown() && page.findViewById(R.id.ll_logout).isShown());
        assertEquals("账号:  8613900139004", ((TextView) page.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("未实名", ((TextView) page.findViewById(R.id.tv_verified_name)).getText().toString());
        assertEquals("8.88元", ((TextView) page.findViewById(R.id.tv_balance)).getText().toString());
        assertTrue(page.findViewById(R.id.tv_buy_package).isShown());

        Main.click(host, page.findViewById(R.id.tv_logout));
        host.settle(3000);
        assertTrue(page.findViewById(R.id.frl_unlogin).isShown());
        assertFalse(page.findViewById(R.id.frl_info).isShown());
    }
}
