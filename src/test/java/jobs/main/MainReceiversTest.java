package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import app.util.IntentUtils;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.call.CallActivity;

/** What the main screen does with the local broadcasts other parts of the app send it (default build). */
@RunWith(VariantRunner.class)
public class MainReceiversTest {
    private AppHost host;
    private MainActivity main;

    @Before
    public void start() {
        host = new AppHost(System.out);
        main = Main.start(host);
    }

    @Test
    public void callingTipShowsTheBarThatLeadsBackToTheCall() {
        IntentUtils.sendBroadcast("ACTION_CALLING_TIP_SHOW");
        host.settle(2000);
        assertTrue(main.callBackShown && main.callBackView.isAttachedToWindow());
        IntentUtils.sendBroadcast("ACTION_CALLING_TIP_HIDE");
        host.settle(2000);
        assertFalse(main.callBackShown || main.callBackView.isAttachedToWindow());

        IntentUtils.sendBroadcast("ACTION_CALLING_TIP_SHOW");
        host.settle(2000);
        main.callBackView.performClick();
        // the call screen opens (and, with no call running here, closes itself again)
        Intent next = shadowOf(AppHost.app()).peekNextStartedActivity();
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        host.settle(3000);
        assertFalse(main.callBackShown || main.callBackView.isAttachedToWindow());
    }

    @Test
    public void wechatTokenFailuresAskForTheWechatLogin() {
        for (String action : new String[] {"ACTION_CHECK_ACCESS_TOKEN_FAIL", "ACTION_REFRESH_ACCESS_TOKEN_FAIL"}) {
            ShadowToast.reset();
            IntentUtils.sendBroadcast(action);
            host.settle(2000);
            // no WeChat on this phone: the WeChat login says so
            assertEquals(action, "请先安装微信", ShadowToast.getTextOfLatestToast());
        }
    }
}
