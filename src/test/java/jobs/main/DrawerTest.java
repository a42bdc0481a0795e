package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.util.Md5Utils;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import stubs.cloud.CloudServer;
import stubs.sip.SipPeer;

/** The side drawer (main_ui_drawer): locked while logged out, opened with the account once a login succeeds, locked at logout. */
@RunWith(VariantRunner.class)
public class DrawerTest {
    @Test
    public void lockedUntilLoginThenOpensWithTheAccount() throws Exception {
        CloudServer cloud = CloudServer.start();
        cloud.addAccount("8613900139003", Md5Utils.md5("secret88"), 5600);
        SipPeer.start(uid -> cloud.account(uid) == null ? null : cloud.account(uid).pwd);
        AppHost host = new AppHost(System.out);
        MainActivity before = Main.start(host);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, before.drawerLayout.getDrawerLockMode(Gravity.START));

        Main.click(host, before.fourthTab);
        Main.click(host, before.findViewById(R.id.ll_unbind));
        assertTrue(host.top() instanceof LoginActivity);
        MainActivity main = Main.login(host, "13900139003", "secret88");
        // the login brings the same main screen back (singleTask), unlocked by the login success
        assertSame(before, main);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(Gravity.START));

        // the user's swipe (no frames are drawn here, so without the animation)
        main.drawerLayout.openDrawer(Gravity.START, false);
        host.settle(2000);
        View drawer = main.findViewById(R.id.fragment_drawer);
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals("8613900139003", ((TextView) drawer.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("5.60元", ((TextView) drawer.findViewById(R.id.tv_account_balance)).getText().toString());
        assertTrue(drawer.findViewById(R.id.tv_logout).isShown());
        // and the login's SIP line, by name, once registered
        ViewGroup lines = drawer.findViewById(R.id.ll_sip);
        host.until(() -> lines.getChildCount() == 1 && "在线".equals(
                ((TextView) lines.getChildAt(0).findViewById(R.id.tv_sip_state)).getText().toString()), "the SIP line online");
        assertEquals("8613900139003", ((TextView) lines.getChildAt(0).findViewById(R.id.tv_sip)).getText().toString());

        // logging out (account tab) locks it again and empties it
        main.drawerLayout.closeDrawer(Gravity.START, false);
        Main.click(host, main.fourthTab);
        Main.click(host, main.findViewById(R.id.tv_logout));
        host.settle(3000);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(Gravity.START));
        assertEquals("--", ((TextView) drawer.findViewById(R.id.tv_account)).getText().toString());
        assertTrue(main.findViewById(R.id.ll_unbind).isShown());
    }
}
