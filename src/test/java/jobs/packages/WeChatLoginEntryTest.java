package jobs.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import app.util.PreferenceUtil;
import host.AppHost;
import net.zaltatro.shanyu.wxapi.WXEntryActivity;
import net.zaltatro.uuwifi.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat's answer to the login request (SendAuth) in the app's .wxapi.WXEntryActivity, handed to it by the
 * test as WeChat's app is not rebuilt: a refusal asks for nothing; an authorisation asks WeChat for the
 * token, and where WeChat refuses the code (or can't be reached) the app hears ACTION_ACCESS_TOKEN_FAIL and asks
 * for the WeChat login again (here: no WeChat app), storing no token.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginEntryTest {

    private static void answer(AppHost host, int errCode, String code) {
        WXEntryActivity entry = (WXEntryActivity) host.start(new Intent(AppHost.app(), WXEntryActivity.class));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "shop app";
        entry.onResp(resp);
        host.settle(5000);
    }

    @Test
    public void refusedAsksNothingAndAnUnknownCodeFails() {
        AppHost host = Pack.host();
        PreferenceUtil.putString2("EXTRA_ACCESS_TOKEN", "");
        host.launch();
        MainActivity main = host.until(MainActivity.class);
        ShadowToast.reset();

        answer(host, BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(host.top() == main);

        answer(host, BaseResp.ErrCode.ERR_OK, "wx-code-1");
        assertEquals("请先安装微信", Pack.toast());
        assertEquals("", PreferenceUtil.getString2("EXTRA_ACCESS_TOKEN", ""));
    }
}
