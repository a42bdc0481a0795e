/*
 * Covers the default build's main screen, started fresh for each test. Home is shown in the centre
 * with four labelled tabs, and the other four fragments are added but hidden. Each tab switches
 * the shown fragment, and the dialer tab toggles the dialpad and the tab bar. Further tests cover
 * the SIP status popup, the banner pager that turns only while home is shown, and exiting on a
 * second back press. The security manager is saved before each test and restored after it, because
 * the back test installs one that refuses the exit.
 */
package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.VariantRunner;
import net.zaltatro.app.view.AutoPlayViewPager;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountFragment;
import net.zaltatro.uuwifi.ui.fragment.ContactFragment;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragment;
import net.zaltatro.uuwifi.ui.fragment.DialerFragment;
import net.zaltatro.uuwifi.ui.fragment.HomeFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

/** The default build (main_fun_type 2): home in the centre, dialer, contacts, device and account tabs. */
@RunWith(VariantRunner.class)
public class FullTabTest {
    private AppHost host;
    private MainActivity main;
    private SecurityManager before;

    @Before
    public void start() {
        before = System.getSecurityManager();
        host = new AppHost(System.out);
        main = Main.start(host);
    }

    @After
    public void restore() {
        System.setSecurityManager(before);
    }

    @Test
    public void startShowsHomeWithFourTabsAndAddsTheOthersHidden() {
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("拨号", "联系人", "设备", "账户")));
        assertEquals(View.VISIBLE, main.negativeBar.getVisibility());
        assertTrue(main.homeFrame.isSelected());
        List<Fragment> shown = Main.shown(main);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof HomeFragment);
        for (String tag : new String[] {"tag_dialer", "tag_contact", "tag_device", "tag_account"}) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            assertNotNull(tag, f);
            // Every other tab's fragment must already be attached, yet hidden, right after start.
            assertTrue(tag, f.isAdded() && f.isHidden());
        }
    }

    @Test
    public void tabsShowTheirFragmentAndTheDialerTabTogglesTheDialpad() {
        Main.click(host, main.secondTab);
        assertTrue(Main.shown(main).get(0) instanceof ContactFragment);
        assertTrue(main.secondTab.isSelected() && !main.homeFrame.isSelected());

        Main.click(host, main.thirdTab);
        assertTrue(Main.shown(main).get(0) instanceof DeviceFragment);

        Main.click(host, main.fourthTab);
        List<Fragment> shown = Main.shown(main);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof AccountFragment);
        // logged out: the account page offers the login entry
        assertTrue(main.findViewById(R.id.ll_unbind).isShown());

        Main.click(host, main.firstTab);
        DialerFragment dialer = (DialerFragment) Main.shown(main).get(0);
        // shown again, the dialer opens its pad and the tab bar gives way
        assertTrue(dialer.isDialpadShown());
        assertEquals(View.GONE, main.negativeBar.getVisibility());
        // The dialer's ll_right closes the pad, and the tab bar returns with it.
        Main.click(host, dialer.getView().findViewById(R.id.ll_right));
        assertFalse(dialer.isDialpadShown());
        assertEquals(View.VISIBLE, main.negativeBar.getVisibility());
        // a second tap on the dialer tab opens the pad again
        Main.click(host, main.firstTab);
        assertTrue(dialer.isDialpadShown());
        assertTrue(Main.shown(main).get(0) == dialer);
    }

    @Test
    public void sipPopupFromTheDialerShowsTheStateAndLeadsToLogin() {
        Main.click(host, main.firstTab);
        DialerFragment dialer = (DialerFragment) Main.shown(main).get(0);
        Main.click(host, dialer.getView().findViewById(R.id.iv_left));
        assertTrue(main.sipStatusPopup.isShowing());
        // While the popup is up, the window is dimmed to alpha 0.7.
        assertEquals(0.7f, main.getWindow().getAttributes().alpha, 0.01f);
        View popup = main.sipStatusPopup.getContentView();
        // Under the test host the network reads as 2G and the logged-out account as 未登录.
        assertEquals("2G", ((TextView) popup.findViewById(R.id.tv_network)).getText().toString());
        assertEquals("未登录", ((TextView) popup.findViewById(R.id.tv_account)).getText().toString());
        // (tv_sip shows SipHelper's registration state: the SIP issue's)
        // logged out with a network: the state row leads to the login screen
        Main.click(host, popup.findViewById(R.id.rl_sip_state));
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void homeBannersTurnOnlyWhileTheHomeTabIsShown() {
        AutoPlayViewPager pager = main.findViewById(R.id.vp_autoplay);
        // The page before any turn. It is expected to stay the same while home is hidden, and to
        // advance by exactly one after home has been shown for 3 s.
        int page = pager.getCurrentItem();
        Main.click(host, main.secondTab);
        // shown again, the next turn is due in the pager's show time; hidden before it, no turn comes
        main.homeFrame.performClick();
        host.settle(1000);
        // Home is hidden again after 1 s, before its turn was due. The following 6 s pass with no
        // turn, because turning only runs while home is shown.
        main.secondTab.performClick();
        host.settle(6000);
        assertEquals(page, pager.getCurrentItem());
        Main.click(host, main.homeFrame);
        host.settle(3000);
        assertEquals(page + 1, pager.getCurrentItem());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        // NoExit turns the exit into a SecurityException whose message is REFUSED; the last press
        // catches it, which keeps the JVM running.
        System.setSecurityManager(new Main.NoExit());
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // after 2 s the first press is forgotten
        Thread.sleep(2300);
        main.onBackPressed();
        // More than 2 s after the first press, this press counts as a new first press, so the
        // activity keeps running.
        assertFalse(main.isFinishing());
        String exit = null;
        try {
            // Coming within 2 s of the previous press, this press finishes the activity and
            // attempts the exit.
            main.onBackPressed();
        } catch (SecurityException e) {
            exit = e.getMessage();
        }
        // the second press finishes and ends the process
        assertEquals(Main.NoExit.REFUSED, exit);
        assertTrue(main.isFinishing());
    }
}
