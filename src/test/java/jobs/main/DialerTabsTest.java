package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.ContactToggleFragment;
import net.zaltatro.uuwifi.ui.fragment.DialerFragment;
import net.zaltatro.uuwifi.ui.fragment.MyFragment;
import net.zaltatro.uuwifi.ui.fragment.WebViewFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

/** main_fun_type 3: dialer first, contacts with the corporate tab, announcements, my page, home web page. */
@RunWith(VariantRunner.class)
@VariantRunner.Variant("main3")
public class DialerTabsTest {
    private AppHost host;
    private MainActivity main;

    @Before
    public void start() {
        host = new AppHost(System.out);
        main = Main.start(host);
    }

    @Test
    public void startShowsTheDialerAndAddsTheOtherTabsHidden() {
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
}
