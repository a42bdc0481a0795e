package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.util.Md5Utils;
import app.util.PreferenceUtil;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.ContactToggleFragment;
import net.zaltatro.uuwifi.ui.fragment.DialerFragment;
import net.zaltatro.uuwifi.ui.fragment.MyFragment;
import net.zaltatro.uuwifi.ui.fragment.WebViewFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import stubs.cloud.CloudServer;
import stubs.sip.SipPeer;

/** main_fun_type 3: dialer first, contacts with the corporate tab, announcements, my page, home web page. */
@RunWith(VariantRunner.class)
@VariantRunner.Variant("main3")
public class DialerTabsTest {
    private AppHost host;
    private MainActivity main;

    @Before
    public void start() {
        host = new AppHost(System.out);
    }

    @Test
    public void startShowsTheDialerAndAddsTheOtherTabsHidden() {
        main = Main.start(host);
        List<Fragment> shown = Main.shown(main);
        assertEquals(1, shown.size());
        DialerFragment dialer = (DialerFragment) shown.get(0);
        assertTrue(main.firstTab.isSelected());
        // the dialer's own bottom bar stands in for the tab bar
        assertEquals(View.GONE, main.negativeBar.getVisibility());
        assertTrue(dialer.getView().findViewById(R.id.ll_left).isShown());
        assertEquals(Arrays.asList("拨号", "联系人", "公告", "我的"), Arrays.asList(main.firstLabel.getText().toString(),
                main.secondLabel.getText().toString(), main.thirdLabel.getText().toString(), main.fourthLabel.getText().toString()));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_contact") instanceof ContactToggleFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_my") instanceof MyFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_announce") instanceof WebViewFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_home") instanceof WebViewFragment);
        for (String tag : new String[] {"tag_contact", "tag_my", "tag_announce", "tag_home"}) {
            assertTrue(tag, main.getSupportFragmentManager().findFragmentByTag(tag).isHidden());
        }
    }

    @Test
    public void dialerBarLeadsToTheTabsAndTheLoggedOutMyPageOffersLogin() {
        main = Main.start(host);
        // the dialer bar's contacts entry switches to the contacts tab and brings the tab bar back
        DialerFragment dialer = (DialerFragment) Main.shown(main).get(0);
        Main.click(host, dialer.getView().findViewById(R.id.ll_left));
        assertTrue(Main.shown(main).get(0) instanceof ContactToggleFragment);
        assertTrue(main.secondTab.isSelected());
        Main.click(host, main.thirdTab);
        assertTrue(Main.shown(main).get(0) == main.getSupportFragmentManager().findFragmentByTag("tag_announce"));
        Main.click(host, main.fourthTab);
        MyFragment my = (MyFragment) Main.shown(main).get(0);
        assertEquals(View.GONE, my.accountLoginLayout.getVisibility());
        Main.click(host, my.accountLogoutLayout);
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void loggedInTheWebTabsShowTheLoginsPagesAndMyPageLogsOut() throws Exception {
        CloudServer cloud = CloudServer.start();
        cloud.addCompany(Main.COMPANY, "星海科技");
        cloud.addAccount("8613900139005", Md5Utils.md5("secret88"), 0);
        SipPeer.start(uid -> cloud.account(uid) == null ? null : cloud.account(uid).pwd);
        main = Main.login(host, "13900139005", "secret88");
        host.until(() -> SipHelper.get().getSipState() == 1, "the login's SIP lines registered");

        DialerFragment dialer = (DialerFragment) Main.shown(main).get(0);
        Main.click(host, dialer.getView().findViewById(R.id.ll_left));
        // the contacts tab's SIP status popup: logged in and registered
        View contacts = Main.shown(main).get(0).getView();
        Main.click(host, contacts.findViewById(R.id.iv_left));
        View popup = main.sipStatusPopup.getContentView();
        assertEquals("8613900139005", ((TextView) popup.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("在线", ((TextView) popup.findViewById(R.id.tv_sip)).getText().toString());
        Main.click(host, contacts.findViewById(R.id.iv_left));
        assertFalse(main.sipStatusPopup.isShowing());
        Main.click(host, main.fourthTab);
        MyFragment my = (MyFragment) Main.shown(main).get(0);
        assertTrue(my.accountLoginLayout.isShown());
        // one row per line at a valid address (both lines are at 127.0.0.1:5060: one address)
        assertEquals("在线", my.accountInfoText.getText().toString());
        assertEquals(1, my.sipAccountLayout.getChildCount());
        TextView line = my.sipAccountLayout.getChildAt(0).findViewById(R.id.tv_name);
        assertTrue(line.getText().toString(), line.getText().toString().endsWith("外网  (在线) "));
        assertEquals("账号:  8613900139005", my.accountText.getText().toString());
        assertEquals("2G", my.netInfoText.getText().toString());

        // the tabs take the pages of the login's reply when the main screen is made, which after the login may
        // come before the reply: the next start has them
        host = new AppHost(System.out);
        main = Main.start(host);
        String announce = PreferenceUtil.getString2("announce_url", "");
        assertTrue(announce.endsWith("/announce.html"));
        assertEquals(announce, loadedUrl("tag_announce"));
        assertEquals(PreferenceUtil.getString2("home_url", ""), loadedUrl("tag_home"));
        // logging out leaves for the login screen
        Main.click(host, ((DialerFragment) Main.shown(main).get(0)).getView().findViewById(R.id.ll_left));
        Main.click(host, main.fourthTab);
        Main.click(host, ((MyFragment) Main.shown(main).get(0)).logoutText);
        host.settle(3000);
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void myPageShowsOnlyTheLinesAtAValidAddress() throws Exception {
        CloudServer cloud = CloudServer.start();
        cloud.addCompany(Main.COMPANY, "星海科技");
        // the second line is handed out under a host name: registered, but not an IP the page shows
        cloud.addAccount("8613900139012", Md5Utils.md5("secret88"), 0).sipIps = new String[] {"127.0.0.1", "server.example"};
        SipPeer.start(uid -> cloud.account(uid) == null ? null : cloud.account(uid).sipPwd);
        main = Main.login(host, "13900139012", "secret88");
        Main.click(host, myPage().logoutText);
        // the next login of this install takes the old interface, whose reply hands out both lines
        main = Main.login(host, "13900139012", "secret88");
        host.until(() -> SipHelper.get().getSipState() == 1, "the login's SIP lines registered");
        assertEquals(2, SipHelper.get().getSipStateByUri().size());
        MyFragment my = myPage();
        assertEquals(1, my.sipAccountLayout.getChildCount());
        TextView line = my.sipAccountLayout.getChildAt(0).findViewById(R.id.tv_name);
        assertTrue(line.getText().toString(), line.getText().toString().startsWith("8613900139012外网"));
    }

    /** The my page, reached as a user does: the dialer bar's contacts entry brings back the tab bar. */
    private MyFragment myPage() {
        Main.click(host, Main.shown(main).get(0).getView().findViewById(R.id.ll_left));
        Main.click(host, main.fourthTab);
        return (MyFragment) Main.shown(main).get(0);
    }

    private String loadedUrl(String tag) {
        WebView web = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.web_view);
        return shadowOf(web).getLastLoadedUrl();
    }
}
