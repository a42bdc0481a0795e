/*
 * Drives WeChat login in the shop build against CloudServer and the WeChatApi stub. installWeChat
 * registers a com.tencent.mm package with the signature found inside the SDK's own class file, so
 * the SDK's installed-app check passes. The first test catches the SendAuth intent, hands
 * WXEntryActivity the agreed answer, and expects the token exchange, user info and the account
 * tab's profile. The second test stores an expired token and expects a refresh at start before
 * user info is fetched. Both tests wait for is_login to become 2.
 */
package jobs.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.util.PreferenceUtil;
import host.AppHost;
import host.VariantRunner;
import host.VariantRunner.Variant;
import net.zaltatro.shanyu.R;
import net.zaltatro.shanyu.wxapi.WXEntryActivity;
import net.zaltatro.uuwifi.bean.WXInfoBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountWxInfoFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.cloud.CloudServer;
import stubs.wechat.WeChatApi;

/**
 * WeChat login in the shop build (login_fun_wx_login): the login screen sends SendAuth to WeChat's app
 * through the served SDK; WeChat's answer (handed to WXEntryActivity by the test, as WeChat's app is not
 * rebuilt) → token exchange, user info against the stand-in of WeChat's API → the account tab shows the user.
 * At a later start an expired token is renewed through its refresh token.
 */
@RunWith(VariantRunner.class)
@Variant("shop")
public class ShopWeChatLoginTest {

    /** WeChat's app on the phone, signed as the served SDK checks (the signature it holds in its class file). */
    private static void installWeChat() throws Exception {
        // Reads the SDK's class file bytes as a resource next to IWXAPI.
        byte[] b;
        try (InputStream in = com.tencent.mm.opensdk.openapi.IWXAPI.class.getResourceAsStream("WXApiImplComm.class")) {
            b = in.readAllBytes();
        }
        // ISO-8859-1 maps each byte to one char, so the string index of the marker is also its
        // byte offset.
        int i = new String(b, StandardCharsets.ISO_8859_1).indexOf("308202eb");
        // The two bytes before the marker are read as an unsigned big-endian length. For example,
        // 0x01 and 0x10 give 256 + 16 = 272.
        int len = (b[i - 2] & 0xff) << 8 | b[i - 1] & 0xff;
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        // Takes len bytes from the marker on. Signature's String constructor reads them as hex
        // text.
        info.signatures = new Signature[] {new Signature(new String(b, i, len, StandardCharsets.ISO_8859_1))};
        // Registering the package makes the SDK treat WeChat as installed and signed as it
        // expects.
        shadowOf(AppHost.app().getPackageManager()).installPackage(info);
    }

    /**
     * Returns the last n entries as a view. It throws if fewer than n requests were made.
     */
    private static List<String> tail(List<String> l, int n) {
        return l.subList(l.size() - n, l.size());
    }

    @Test
    public void weChatLoginFromTheLoginScreen() throws Exception {
        CloudServer.start();
        WeChatApi wx = WeChatApi.start();
        wx.addUser("o-wx-81", "小鱼");
        wx.addCode("code-81", "o-wx-81");
        installWeChat();
        AppHost host = Pack.host();
        PreferenceUtil.putBoolean2("is_agree_protocol", true);
        host.launch();
        MainActivity main = host.until(MainActivity.class);
        LoginActivity login = (LoginActivity) host.start(new Intent(AppHost.app(), LoginActivity.class));
        host.settle(2000);
        // Clears earlier started intents so the next one read is the SendAuth request.
        shadowOf(AppHost.app()).clearNextStartedActivities();

        // WeChat login is the default choice, so no spinner change is needed.
        assertEquals("微信登录", login.loginTypeSpinner.getSelectedItem());
        login.findViewById(R.id.bt_login_contain).performClick(); // the request leaves at once, before the host runs on
        Intent sent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("shop app", sent.getStringExtra("_wxapi_sendauth_req_state"));
        assertEquals("snsapi_userinfo", sent.getStringExtra("_wxapi_sendauth_req_scope"));

        // WeChat's app answers: the user agreed
        WXEntryActivity entry = (WXEntryActivity) host.start(new Intent(AppHost.app(), WXEntryActivity.class));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code-81";
        resp.state = "shop app";
        entry.onResp(resp);
        // In both tests is_login reaches 2 once WeChat user info has arrived.
        host.until(() -> PreferenceUtil.getInt2("is_login", 0) == 2, "WeChat user info");
        host.settle(3000);
        // The last two calls are the code-for-token exchange followed by user info.
        assertEquals(List.of("oauth2/access_token", "userinfo"), tail(wx.requests(), 2));
        assertEquals("o-wx-81", PreferenceUtil.getString2("EXTRA_ACCESS_OPENID", ""));
        // The stored access token must be one the stub issued and still accepts.
        assertTrue(wx.valid(PreferenceUtil.getString2("EXTRA_ACCESS_TOKEN", "")));

        // Backing out of the login screen leaves the original main screen on top.
        login.onBackPressed();
        host.settle(2000);
        assertTrue(host.top() == main);
        Pack.click(host, main.thirdTab);
        AccountWxInfoFragment info = (AccountWxInfoFragment) main.getSupportFragmentManager()
                .findFragmentByTag("tag_account").getChildFragmentManager().findFragmentByTag("TAG_INFO");
        assertTrue(info.getView().isShown());
        // the shop's account of the WeChat user (ShopImpl.getAccountInfo): no phone yet
        String shown = ((android.widget.TextView) info.binding.infoLayout.getChildAt(0)).getText().toString();
        // The first line is the WeChat nickname, and verify_phone stands in the last line because
        // the account has no phone yet.
        assertEquals("小鱼\n" + main.getString(R.string.level_membership) + ": 0\n" + main.getString(R.string.verify_phone), shown);
    }

    @Test
    public void expiredTokenIsRenewedAtStart() {
        CloudServer.start();
        WeChatApi wx = WeChatApi.start();
        wx.addUser("o-wx-82", "老周");
        // The stored tokens are set up so that only the refresh token can still work.
        wx.addTokens("old-token-82", "refresh-82", "o-wx-82");
        wx.expire("old-token-82");
        AppHost host = Pack.host();
        PreferenceUtil.putString2("EXTRA_ACCESS_TOKEN", "old-token-82");
        PreferenceUtil.putString2("EXTRA_ACCESS_OPENID", "o-wx-82");
        PreferenceUtil.putString2("EXTRA_REFRESH_ACCESS_TOKEN", "refresh-82");
        host.launch();
        host.until(MainActivity.class);
        host.until(() -> PreferenceUtil.getInt2("is_login", 0) == 2, "WeChat user info after the refresh");
        // At start the token is checked first, refreshed second and used for user info third.
        assertEquals(List.of("auth", "oauth2/refresh_token", "userinfo"), tail(wx.requests(), 3));
        // The fetched user info is also cached to a file, read back here by title and key.
        WXInfoBean cached = (WXInfoBean) PreferenceUtil.getObjectFromFile("TITLE_WX_INFO", "EXTRA_WX_INFO");
        assertEquals("老周", cached.getNickname());
    }
}
